package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Dining room from the server, stored in the local "room" table keyed by rid. Columns are read by
 * position: 1 rname, 2 numtable, 4 rid.
 */
public class Room {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("numTables")
    @Expose
    private Integer numTables;
    //Номер первого стола зала, считается при показе залов
    private Integer numFirstTable;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getNumTables() {
        return numTables;
    }

    public Integer getNumFirstTable() {
        return numFirstTable;
    }

    public void setNumFirstTable(Integer numFirstTable) {
        this.numFirstTable = numFirstTable;
    }

    //Все залы в порядке таблицы
    public static ArrayList<Room> getFromBaseList(Context context) {
        ArrayList<Room> rooms = new ArrayList<>();
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from room", null);
        if (cursor.moveToFirst()) {
            do {
                Room room = new Room();
                room.name = cursor.getString(1);
                room.numTables = cursor.getInt(2);
                room.id = cursor.getInt(4);
                rooms.add(room);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return rooms;
    }

    /**
     * Upsert keyed on rid: the first matching row is updated by its _id, otherwise a row is
     * inserted.
     */
    public void saveToBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("rname", name);
        cv.put("numtable", numTables);
        cv.put("rid", id);
        Cursor cursor = db.rawQuery("select * from room where rid = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            db.update("room", cv, "_id = " + cursor.getInt(0), null);
        } else {
            db.insert("room", null, cv);
        }
        cursor.close();
        db.close();
    }
}
