/*
 * Keeps a shift number and opening date, and offers two static helpers over shift data.
 * getLongSmena measures how many whole hours have passed since the shift opened, taking the
 * opening time from a Numerator. clearBase wipes the local SQLite tables that hold shift data,
 * namely orders, per-product movements, basket, kassa and chut, and then leaves one empty kassa
 * record behind.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.norvilio.norvilio.waiter.utils.DateUtils;

public class Smena {

    //Номер смены
    private Integer numSmena;
    //Дата открытия смены
    private String openDate;
    private Integer sumSmena;

    public Integer getNumSmena() {
        return numSmena;
    }

    public void setNumSmena(Integer numSmena) {
        this.numSmena = numSmena;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    /**
     * Продолжительность смены в часах
     */

    public static Integer getLongSmena(Numerator numerator){
        // Parses the stored opening time and the current time with the same pattern, turns the gap
        // into whole minutes and then into whole hours. For example, opening at 10:00:00 with the
        // current time 12:45:30 gives 165 minutes and returns 2. A gap under an hour, a negative
        // gap or an empty opening date all return 0.
        Integer longSmena = 0;
        String strOpenSmena = numerator.getSmenaDate();
        Date dateNow;
        Date dateOpenSmena = null;
        // The current time is formatted and then parsed back, so both dates are cut to whole
        // seconds in the same pattern.
        String dateNowStr = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if(strOpenSmena.length() > 0) {
            dateNow = null;
            try {
                dateOpenSmena = dateFormat.parse(strOpenSmena);
                dateNow = dateFormat.parse(dateNowStr);
            } catch (Exception e) {
                e.printStackTrace();
                dateOpenSmena = null;
            }
            Integer minuteOpenSmena = (int) (dateNow.getTime() - dateOpenSmena.getTime()) / 60000;
            if(minuteOpenSmena > 0){
                if(minuteOpenSmena >= 60) {
                    longSmena = minuteOpenSmena / 60;
                    minuteOpenSmena = minuteOpenSmena % 60;
                }
                String.format("%d:%02d", longSmena, minuteOpenSmena);
            }
        }
        return longSmena;
    }

    /**
     * Empties each shift table by reading every _id and deleting that row. One writable connection
     * is reused, and each cursor is closed before the next query.
     */
    public static void clearBase(Context context){
        //Удаление всех заказов
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from orders", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("orders", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Удаление всех движений по кол-ву продуктов
        cursor = db.rawQuery("select * from smenaprod", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("smenaprod", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Удаление корзины
        cursor = db.rawQuery("select * from basket", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("basket", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        //Удаление кассы и запись пустой
        cursor = db.rawQuery("select * from kassa", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("kassa", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The new kassa record is saved only after the kassa rows are deleted, because the other
        // order would wipe it as well.
        Kassa kassa = new Kassa(0, 0, "", 0, "", 0, 0, 0, 0, "", 0, "", "", "", 0);
        kassa.saveToBase(context);

        //Удаление чуток
        cursor = db.rawQuery("select * from chut", null);
        if (cursor.moveToFirst()) {
            do {
                db.delete("chut", "_id = ?"
                        , new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
