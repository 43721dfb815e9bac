/*
 * Holds one discount record that arrives as JSON through Gson and is cached in the local SQLite
 * table skidka. Each database method opens its own connection from DatabaseHelper, runs its
 * queries and closes the cursor and the database before returning, so the methods can be called in
 * any order. Rows are read by column position: index 0 is the row key _id, and indices 1 to 6
 * carry the discount id, name, type, amount, client level and pay mode. saveToBase writes by
 * column name and uses the discount id stored in sid to choose between update and insert.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Skidka {

    /**
     * Discount id from the server, stored in the sid column and used as the key for lookups and
     * for the upsert in saveToBase.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;

    //Тип скидки
    @SerializedName("vid")
    @Expose
    private Integer vid;

    //Кол-во скидки
    @SerializedName("col")
    @Expose
    private Integer col;

    //Уровень клиента
    @SerializedName("level")
    @Expose
    private Integer level;

    //Предоплата или постоплата
    @SerializedName("post")
    @Expose
    private Integer postpay;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getVid() {
        return vid;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    public Integer getCol() {
        return col;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public Integer getPostpay() {
        return postpay;
    }

    public void setPostpay(Integer postpay) {
        this.postpay = postpay;
    }

    /**
     * Fills this object from the first row whose sid equals the argument and returns this, so the
     * call can be chained after new Skidka(). If no row matches, the fields keep their previous
     * values. sid must be non-null, since its toString builds the query argument.
     */
    public Skidka getFromBase(Integer sid, Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from skidka where sid=?", new String[]{sid.toString()});
        if (cursor.moveToFirst()) {
            this.id = cursor.getInt(1);
            this.name = cursor.getString(2);
            this.vid = cursor.getInt(3);
            this.col = cursor.getInt(4);
            this.level = cursor.getInt(5);
            this.postpay = cursor.getInt(6);
        }
        cursor.close();
        db.close();
        return this;
    }

    //Позиция скидки в списке всех скидок
    public static Integer getPositionFromBase(Integer sid, Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from skidka", null);
        // Counts rows until it reaches the one whose column 1 matches sid, which gives that row's
        // zero-based index in table order. For example, a match on the third row returns 2. If
        // nothing matches, the loop runs out and the result equals the row count, and an empty
        // table gives 0.
        Integer i = 0;
        if (cursor.moveToFirst()) {
            do {
                if (sid == cursor.getInt(1))
                    break;
                i++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return i;
    }

    /**
     * Upserts this discount. The lookup by sid finds any existing row, and its _id from column 0
     * then targets the update; otherwise a new row is inserted.
     */
    public void saveToBase(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("sid", id);
        contentValues.put("name", name);
        contentValues.put("vid", vid);
        contentValues.put("col", col);
        contentValues.put("lev", level);
        contentValues.put("post", postpay);
        Cursor cursor = db.rawQuery("select * from skidka where sid = ? "
                , new String[]{String.valueOf(id)});
        //Если запись существует то обновить, в противном случае добавить
        if (cursor.moveToFirst()) {
            db.update("skidka", contentValues,
                    "_id" + " = " + String.valueOf(cursor.getInt(0)), null);
        } else {
            db.insert("skidka", null, contentValues);
        }
        cursor.close();
        db.close();
    }

    //Все скидки
    public static ArrayList<Skidka> getFromBaseList(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        // Builds a fresh Skidka per row, in table order, with the same column mapping as
        // getFromBase. An empty table yields an empty list, not null.
        ArrayList<Skidka> skidkaList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from skidka", null);
        if (cursor.moveToFirst()) {
            do {
                Skidka skidka = new Skidka();
                skidka.id = cursor.getInt(1);
                skidka.name = cursor.getString(2);
                skidka.vid = cursor.getInt(3);
                skidka.col = cursor.getInt(4);
                skidka.level = cursor.getInt(5);
                skidka.postpay = cursor.getInt(6);
                skidkaList.add(skidka);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return skidkaList;
    }
}
