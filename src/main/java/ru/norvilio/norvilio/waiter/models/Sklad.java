/*
 * Holds a record with a numeric id, a name and two flags; it arrives as JSON and is mirrored in
 * the local SQLite table sklad, where the flags are stored as integers. The readers map columns by
 * position, and this table's order differs from the others: index 0 is _id, 1 the name, 2 the
 * print flag, 3 sid and 4 the terminal flag. Any stored flag value above zero reads as true, and
 * saveToBase writes 1 or 0. Each method opens and closes its own DatabaseHelper connection.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Sklad {

    /**
     * Numeric id, read from column 3 and written to the sid column.
     */
    @SerializedName("sid")
    @Expose
    private Integer sid;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Print flag, stored in the print column as 1 or 0.
     */
    @SerializedName("printer")
    @Expose
    private Boolean printer;

    /**
     * Terminal flag, stored in the term column; haveTerminal also reads it on its own.
     */
    @SerializedName("term")
    @Expose
    private Boolean term;

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getPrinter() {
        return printer;
    }

    public void setPrinter(Boolean printer) {
        this.printer = printer;
    }

    public Boolean getTerm() {
        return term;
    }

    public void setTerm(Boolean term) {
        this.term = term;
    }

    /**
     * Loads the first row with this sid into this object and returns this. If there is no match,
     * the fields stay unchanged. The id is concatenated into the SQL text, so it must be non-null.
     */
    public Sklad getFromBase(Integer sid, Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sklad where sid = " + sid.toString(), null);
        if (cursor.moveToFirst()) {
            // Column 3 holds sid and column 1 the name. The integers in columns 2 and 4 become
            // booleans, where any positive value means true: 0 gives false and 1 gives true.
            this.sid = cursor.getInt(3);
            this.name = cursor.getString(1);
            if (cursor.getInt(2) > 0)
                this.printer = true;
            else
                this.printer = false;
            if (cursor.getInt(4) > 0)
                this.term = true;
            else
                this.term = false;
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Works the same as getFromBase, but matches on the sname column with a bound argument. This
     * is the same key that saveToBase uses.
     */
    public Sklad getFromBaseByName(String sname, Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sklad where sname = ? "
                , new String[]{sname});
        if (cursor.moveToFirst()) {
            this.sid = cursor.getInt(3);
            this.name = cursor.getString(1);
            if (cursor.getInt(2) > 0)
                this.printer = true;
            else
                this.printer = false;
            if (cursor.getInt(4) > 0)
                this.term = true;
            else
                this.term = false;
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Returns one Sklad per row in table order, mapped the same way as getFromBase. An empty table
     * gives an empty list.
     */
    public static ArrayList<Sklad> getFromBaseList(Context context) {
        ArrayList<Sklad> skladList = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from sklad", null);
        if (cursor.moveToFirst()) {
            do {
                Sklad sklad = new Sklad();
                sklad.sid = cursor.getInt(3);
                sklad.name = cursor.getString(1);
                if (cursor.getInt(2) > 0)
                    sklad.printer = true;
                else
                    sklad.printer = false;
                if (cursor.getInt(4) > 0)
                    sklad.term = true;
                else
                    sklad.term = false;
                skladList.add(sklad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return skladList;
    }

    /**
     * Upserts by name rather than by sid: a row with the same sname is updated through its _id,
     * otherwise a new row is inserted. Saving a record under a different name therefore adds a row
     * instead of changing the old one. printer and term are unboxed here, so both must be set
     * before calling.
     */
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sid", sid);
        contentValues.put("sname", name);
        if (printer)
            contentValues.put("print", 1);
        else
            contentValues.put("print", 0);
        if (term)
            contentValues.put("term", 1);
        else
            contentValues.put("term", 0);
        Cursor cursor = db.rawQuery("select * from sklad where sname = ? "
                , new String[]{String.valueOf(name)});
        //Если запись существует то обновить, в противном случае добавить
        if (cursor.moveToFirst()) {
            db.update("sklad", contentValues,
                    "_id" + " = " + String.valueOf(cursor.getInt(0)), null);
        } else {
            db.insert("sklad", null, contentValues);
        }
        cursor.close();
        db.close();
    }

    //использовать ли на кассе терминал
    public static boolean haveTerminal(Integer sid, Context context) {
        // Returns true only when a row with this sid exists and its column 4 is positive. A
        // missing row gives false.
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Boolean terminal = false;
        Cursor cursor = db.rawQuery("select * from sklad where sid = " + sid.toString(), null);
        if (cursor.moveToFirst()) {
            if (cursor.getInt(4) > 0)
                terminal = true;
        }
        cursor.close();
        db.close();
        return terminal;
    }
    //Удалить все записи
    public static void deleteAll(Context context) {
        // Deletes rows one at a time by the _id read from the cursor, which leaves the table
        // empty. An empty table is left as it is.
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from sklad", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("sklad", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }
}
