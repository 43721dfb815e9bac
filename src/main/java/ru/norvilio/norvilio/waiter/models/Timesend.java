/*
 * Stores a single timestamp string in the tstamp table, which the code treats as holding at most
 * one row. getFromBase loads the first row's second column into this object. saveToBase writes the
 * field back by updating that row, or by inserting a row when the table is empty.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Timesend {

    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Timesend getFromBase(Context context){
        DatabaseHelper mDBHelper = new DatabaseHelper(context);
        SQLiteDatabase mDb = mDBHelper.getReadableDatabase();
        Cursor cursor = mDb.rawQuery("select * from tstamp", null);
        // With an empty table the field keeps its current value.
        if (cursor.moveToFirst())  this.setTimestamp(cursor.getString(1));
        cursor.close();
        mDb.close();
        return this;
    }

    public void saveToBase(Context context){
        DatabaseHelper mDBHelper = new DatabaseHelper(context);
        SQLiteDatabase mDb = mDBHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("stamp",this.getTimestamp());
        Cursor cursor = mDb.rawQuery("select * from tstamp",null);
        if (cursor.moveToFirst()){
            // The row is addressed by its _id from column 0, so only the first row is ever
            // changed.
            mDb.update("tstamp",cv, "_id=" + String.valueOf(cursor.getInt(0)), null);
        }else{
            mDb.insert("tstamp", null, cv);
        }
        cursor.close();
        mDb.close();

    }
}
