/*
 * Holds the ordid, bindex and status of one basket line and writes that status into the bstat
 * column of the local basket table. ordid, bindex and status must be set before setBasketStatus is
 * called.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BasketCook {

    private  String ordid;
    private  Integer bindex;
    private  Integer status;

    public String getOrdid() {
        return ordid;
    }

    public void setOrdid(String ordid) {
        this.ordid = ordid;
    }

    public Integer getBindex() {
        return bindex;
    }

    public void setBindex(Integer bindex) {
        this.bindex = bindex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setBasketStatus(Context context ) {

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bstat", status);


        // A null bindex throws on toString before the query runs.
        Cursor c = database.rawQuery("select * from basket where ordid = ? and bind = ?",
                new String[] {ordid, bindex.toString()});

        // Only the first row matching ordid and bind is updated. Further duplicates keep their old
        // bstat, and no match changes nothing.
        if (c.moveToFirst()) {
                database.update("basket", cv, "_id = ? ", new String[]{String.valueOf(c.getInt(0))});
        }

        c.close();
        database.close();
    }
}
