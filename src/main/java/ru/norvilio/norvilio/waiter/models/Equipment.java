/*
 * Maps equipment records between Gson-annotated fields and rows of the local SQLite equipment
 * table. Each loader opens a database through DatabaseHelper, runs one query, and copies cursor
 * columns 1 to 7 into the setters. It then closes the cursor and the database. The static loaders
 * return new lists, while the instance loaders fill and return the object they are called on.
 * saveToBase writes the same fields under partly different column names and chooses update or
 * insert by looking up the ind column, using column 0 as the row key.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Equipment {

    /**
     * Stored in the ind column by saveToBase, which also uses it to find an existing row; the
     * loaders read it back from cursor column 1.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("model")
    @Expose
    private String model;

    @SerializedName("interf")
    @Expose
    private String interf;

    @SerializedName("address")
    @Expose
    private String address;

    /**
     * Stored in the sklad column, the column that getFromBaseBySklad filters on.
     */
    @SerializedName("id_sklad")
    @Expose
    private Integer id_sklad;

    @SerializedName("port")
    @Expose
    private String port;

    /**
     * Filter value for getFromBaseListByTip and getFromBase.
     */
    @SerializedName("tip")
    @Expose
    private Integer tip;

    public Equipment() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getInterf() {
        return interf;
    }

    public void setInterf(String interf) {
        this.interf = interf;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getId_sklad() {
        return id_sklad;
    }

    public void setId_sklad(Integer id_sklad) {
        this.id_sklad = id_sklad;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    /**
     * Returns a fresh list with one new Equipment per matching row, or an empty list when nothing
     * matches. The value is concatenated into the SQL, so ttip 3 gives "select * from equipment
     * where tip= 3".
     */
    public static ArrayList<Equipment> getFromBaseListByTip(Integer ttip, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip= " + ttip, null);
        // moveToFirst is false on an empty result, so the do-while body never runs and the list
        // stays empty.
        if(cursor.moveToFirst()){
            do{
                Equipment equipment = new Equipment();
                // Column 0 is skipped and positions 1 to 7 are read in a fixed order, so
                // reordering the table's columns shifts every field.
                equipment.setId(cursor.getInt(1));
                equipment.setTip(cursor.getInt(2));
                equipment.setModel(cursor.getString(3));
                equipment.setInterf(cursor.getString(4));
                equipment.setAddress(cursor.getString(5));
                equipment.setPort(cursor.getString(6));
                equipment.setId_sklad(cursor.getInt(7));
                equipments.add(equipment);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return equipments;
    }

    /**
     * Same row mapping as getFromBaseListByTip, but it filters on the interf column with the given
     * Integer concatenated into the query.
     */
    public static ArrayList<Equipment> getFromBaseListByInterf(Integer iinterf, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where interf= " + iinterf, null);
        if(cursor.moveToFirst()){
            do{
                Equipment equipment = new Equipment();
                equipment.setId(cursor.getInt(1));
                equipment.setTip(cursor.getInt(2));
                equipment.setModel(cursor.getString(3));
                equipment.setInterf(cursor.getString(4));
                equipment.setAddress(cursor.getString(5));
                equipment.setPort(cursor.getString(6));
                equipment.setId_sklad(cursor.getInt(7));
                equipments.add(equipment);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return equipments;
    }

    /**
     * Fills this object from the first row whose sklad equals ssklad and returns this. When no row
     * matches, the fields keep whatever values they already had. ssklad.toString() throws
     * NullPointerException when ssklad is null.
     */
    public  Equipment getFromBaseBySklad(Integer ssklad, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where sklad = "+ssklad.toString(), null);
        if(cursor.moveToFirst()){
            setId(cursor.getInt(1));
            setTip(cursor.getInt(2));
            setModel(cursor.getString(3));
            setInterf(cursor.getString(4));
            setAddress(cursor.getString(5));
            setPort(cursor.getString(6));
            setId_sklad(cursor.getInt(7));
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Looks up the row matching both tip and ind. For tip 2 and ind 15 the query ends "where tip =
     * 2 and ind= 15". Only the first matching row is copied into this object, and the object is
     * returned unchanged when there is none.
     */
    public  Equipment getFromBase(Integer ttip, Integer iind, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment where tip = "+ttip+" and ind= "+iind.toString(), null);
        if(cursor.moveToFirst()){
            setId(cursor.getInt(1));
            setTip(cursor.getInt(2));
            setModel(cursor.getString(3));
            setInterf(cursor.getString(4));
            setAddress(cursor.getString(5));
            setPort(cursor.getString(6));
            setId_sklad(cursor.getInt(7));
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Upserts this record keyed by ind. If a row with ind equal to id exists, the first such row
     * is updated through its _id value from column 0; otherwise a new row is inserted.
     */
    public void saveToBase(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Field-to-column names differ here: model goes to eqname, address to addr, and id_sklad
        // to sklad.
        cv.put("ind",id);
        cv.put("tip",tip);
        cv.put("eqname",model);
        cv.put("interf",interf);
        cv.put("addr", address);
        cv.put("port",port);
        cv.put("sklad",id_sklad);
        Cursor cursor=db.rawQuery("select * from equipment where ind = "+id, null);
        if(cursor.moveToFirst()){
            db.update("equipment",cv,"_id="+String.valueOf(cursor.getInt(0)), null);
        }else{
            db.insert("equipment", null, cv);
        }
        cursor.close();
        db.close();
    }

    /**
     * Loads every row of the table, with no filter, using the same column positions as the
     * filtered loaders.
     */
    public static ArrayList<Equipment> getFromBaseList(Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from equipment", null);
        if(cursor.moveToFirst()){
            do{
                Equipment equipment = new Equipment();
                equipment.setId(cursor.getInt(1));
                equipment.setTip(cursor.getInt(2));
                equipment.setModel(cursor.getString(3));
                equipment.setInterf(cursor.getString(4));
                equipment.setAddress(cursor.getString(5));
                equipment.setPort(cursor.getString(6));
                equipment.setId_sklad(cursor.getInt(7));
                equipments.add(equipment);
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return equipments;
    }

}
