package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.utils.DateUtils;

/**
 * Client or client group, stored in the local "klient" table. id is the local _id (orders keep it
 * as buyer); groups nest through parent_id (column inid), 0 is the root. Columns are read by
 * position: 1 klname, 2 phone, 3 inid, 4 isgr, 5 skid, 6 date, 7 addr.
 */
public class Klient {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("parent_id")
    @Expose
    private Integer parent_id;
    @SerializedName("isgroup")
    @Expose
    private Integer isgroup;
    @SerializedName("skidka_id")
    @Expose
    private Integer skidka_id;
    @SerializedName("address")
    @Expose
    private String address;

    public Klient() {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getParent_id() {
        return parent_id;
    }

    public void setParent_id(Integer parent_id) {
        this.parent_id = parent_id;
    }

    public Integer getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(Integer isgroup) {
        this.isgroup = isgroup;
    }

    public Integer getSkidka_id() {
        return skidka_id;
    }

    public void setSkidka_id(Integer skidka_id) {
        this.skidka_id = skidka_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private void read(Cursor cursor) {
        this.id = cursor.getInt(0);
        this.name = cursor.getString(1);
        this.phone = cursor.getString(2);
        this.parent_id = cursor.getInt(3);
        this.isgroup = cursor.getInt(4);
        this.skidka_id = cursor.getInt(5);
        this.address = cursor.getString(7);
    }

    /**
     * Fills this instance from the first row the query finds and returns it. When nothing
     * matches, the fields keep their previous values (a fresh instance keeps a null name and id).
     */
    private Klient getFromBase(String query, String arg, Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{arg});
        if (cursor.moveToFirst()) read(cursor);
        cursor.close();
        db.close();
        return this;
    }

    public Klient getFromBase(Integer id, Context context) {
        return getFromBase("select * from klient where _id = ?", id.toString(), context);
    }

    //Поиск клиента по телефону в виде "+7" и 10 цифр
    public Klient findByPhone(String phone, Context context) {
        return getFromBase("select * from klient where phone = ?", phone, context);
    }

    //Клиент интернет-заказа: если такого телефона нет, он добавляется в группу "интернет" (_id 3)
    public Klient findOrCreateByPhone(String phone, String name, Context context) {
        findByPhone(phone, context);
        if (id == null) {
            this.name = name;
            this.phone = phone;
            this.parent_id = 3;
            this.isgroup = 0;
            this.skidka_id = 0;
            this.address = "";
            insertToBase(context);
            findByPhone(phone, context);
        }
        return this;
    }

    private static ArrayList<Klient> getFromBaseList(String query, String arg, Context context) {
        ArrayList<Klient> klients = new ArrayList<>();
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{arg});
        if (cursor.moveToFirst()) {
            do {
                Klient klient = new Klient();
                klient.read(cursor);
                klients.add(klient);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return klients;
    }

    //Клиенты и группы одного уровня (0 - корень)
    public static ArrayList<Klient> getListByParent(Context context, Integer parent) {
        return getFromBaseList("select * from klient where inid = ?", parent.toString(), context);
    }

    //Поиск по части телефона (только цифры) или по части имени
    public static ArrayList<Klient> getFromBaseList(Context context, Editable text, boolean digitsOnly) {
        if (digitsOnly)
            return getFromBaseList("select * from klient where phone like ?", "%" + text + "%", context);
        return getFromBaseList("select * from klient where klname like ?", "%" + text + "%", context);
    }

    private ContentValues getValues() {
        ContentValues cv = new ContentValues();
        cv.put("klname", name);
        cv.put("phone", phone);
        cv.put("inid", parent_id);
        cv.put("isgr", isgroup);
        cv.put("skid", skidka_id);
        cv.put("addr", address);
        return cv;
    }

    //Новый клиент или группа: _id выдает база
    public void insertToBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues cv = getValues();
        cv.put("date", DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        db.insert("klient", null, cv);
        db.close();
    }

    //Изменения клиента, _id остается тем же
    public void saveToBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.update("klient", getValues(), "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Client from the settings download: stored under the server's id as _id, updating the row
     * when it is already there.
     */
    public void setupToBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues cv = getValues();
        cv.put("_id", id);
        Cursor cursor = db.rawQuery("select * from klient where _id = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            db.update("klient", cv, "_id = " + cursor.getInt(0), null);
        } else {
            db.insert("klient", null, cv);
        }
        cursor.close();
        db.close();
    }

    public void deleteFromBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        db.delete("klient", "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }
}
