/*
 * Keeps one set of counters and names and mirrors it to the numer table, which both database
 * methods treat as a single row. getFromBase copies the first row of that table into this
 * instance. saveToBase overwrites that first row, or inserts one when the table is empty. Values
 * changed through the setters reach the table only when saveToBase is called, and no connection
 * stays open between calls.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Numerator {
    private Integer smena;
    private Integer personal;
    private Integer kassirId;
    private String kassirLastName;
    private String numBasOpen;
    private Integer numBasket;
    private Integer numCheck;
    private Integer numReturn;
    private Integer colOrders;
    private String waiterLastName;
    private String smenaDate; //Номер текущей смены - дата
    private Integer smenaSumm; //Номер текущей смены - сумма

    public Integer getSmena() {
        return smena;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    public Integer getPersonal() {
        return personal;
    }

    public void setPersonal(Integer personal) {
        this.personal = personal;
    }

    public Integer getKassirId() {
        return kassirId;
    }

    public void setKassirId(Integer kassirId) {
        this.kassirId = kassirId;
    }

    public String getKassirLastName() {
        return kassirLastName;
    }

    public void setKassirLastName(String kassirLastName) {
        this.kassirLastName = kassirLastName;
    }

    public String getNumBasOpen() {
        return numBasOpen;
    }

    public void setNumBasOpen(String numBasOpen) {
        this.numBasOpen = numBasOpen;
    }

    public Integer getNumBasket() {
        return numBasket;
    }

    public void setNumBasket(Integer numBasket) {
        this.numBasket = numBasket;
    }

    public Integer getNumCheck() {
        return numCheck;
    }

    public void setNumCheck(Integer numCheck) {
        this.numCheck = numCheck;
    }

    public Integer getColOrders() {
        return colOrders;
    }

    public void setColOrders(Integer colOrders) {
        this.colOrders = colOrders;
    }

    public String getWaiterLastName() {
        return waiterLastName;
    }

    public void setWaiterLastName(String waiterLastName) {
        this.waiterLastName = waiterLastName;
    }

    public Integer getNumReturn() {
        return numReturn;
    }

    public void setNumReturn(Integer numReturn) {
        this.numReturn = numReturn;
    }

    public String getSmenaDate() {
        return smenaDate;
    }

    public void setSmenaDate(String smenaDate) {
        this.smenaDate = smenaDate;
    }

    public Integer getSmenaSumm() {
        return smenaSumm;
    }

    public void setSmenaSumm(Integer smenaSumm) {
        this.smenaSumm = smenaSumm;
    }

    public Numerator(){

    }

    /**
     * Sets every field from the arguments except smenaDate and smenaSumm, which start as an empty
     * string and 0. A saveToBase right after this constructor therefore writes those two values
     * instead of null.
     */
    public Numerator(Integer smena, Integer personal, Integer kassirId, String kassirLastName, String numBasOpen, Integer numBasket, Integer numCheck, Integer numReturn, Integer colOrders, String waiterLastName) {
        this.smena = smena;
        this.personal = personal;
        this.kassirId = kassirId;
        this.kassirLastName = kassirLastName;
        this.numBasOpen = numBasOpen;
        this.numBasket = numBasket;
        this.numCheck = numCheck;
        this.numReturn = numReturn;
        this.colOrders = colOrders;
        this.waiterLastName = waiterLastName;
        this.smenaDate = "";
        this.smenaSumm = 0;
    }

    /**
     * Fills all twelve fields from columns 1 to 12 of the first numer row, in field declaration
     * order, and returns this instance; column 0 is not read. When the table is empty, the fields
     * keep whatever they held, which is null after the no-argument constructor.
     */
    public Numerator getFromBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from numer",null);
        if (c.moveToFirst()) {
            this.smena = c.getInt(1);
            this.personal = c.getInt(2);
            this.kassirId = c.getInt(3);
            this.kassirLastName = c.getString(4);
            this.numBasOpen = c.getString(5);
            this.numBasket = c.getInt(6);
            this.numCheck = c.getInt(7);
            this.numReturn = c.getInt(8);
            this.colOrders = c.getInt(9);
            this.waiterLastName = c.getString(10);
            this.smenaDate = c.getString(11);
            this.smenaSumm = c.getInt(12);
        }
        c.close();
        db.close();

        return this;
    }

    /**
     * getFromBase reads by position, so a save followed by a load gives back the same values only
     * if the columns named below sit at indexes 1 to 12 in this order.
     */
    public void saveToBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("smena",this.smena);
        cv.put("pers",this.personal);
        cv.put("kasd",this.kassirId);
        cv.put("kasn",this.kassirLastName);
        cv.put("nopen",this.numBasOpen);
        cv.put("numbas",this.numBasket);
        cv.put("numck",this.numCheck);
        cv.put("nret",this.numReturn);
        cv.put("colord",this.colOrders);
        cv.put("wfname",this.waiterLastName);
        cv.put("smdate",this.smenaDate);
        cv.put("smsumm",this.smenaSumm);

        // Only the first row of the whole table is looked up. If one exists, it is updated by the
        // _id in its column 0, so repeated saves keep changing that one row instead of adding
        // rows.
        Cursor cursor = db.rawQuery("select * from numer",null);
        if(cursor.moveToFirst()) {
            db.update("numer", cv, "_id=" + String.valueOf(cursor.getInt(0)),null);
        }else{
            // The first save on an empty table creates the row that later saves update.
            db.insert("numer", null, cv);
        }
        cursor.close();
        db.close();
    }

}
