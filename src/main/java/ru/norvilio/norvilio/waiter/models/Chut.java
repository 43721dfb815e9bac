/*
 * Chut rows mirror a local SQLite table named chut. Gson fills the annotated fields from server
 * JSON, and the static readers build lists of Chut from query rows. saveToBase upserts one row
 * keyed by order id and index. For a positive status it also copies status, delivery, pay and
 * sometimes the end date onto the parent Order, while addToBase always inserts a new row. Each
 * method opens its own DatabaseHelper connection and closes it before returning, so no connection
 * is shared between calls.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Chut {

    @SerializedName("index")
    @Expose
    private Integer index;
    @SerializedName("order")
    @Expose
    private String order;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("pay")
    @Expose
    private Integer pay;
    @SerializedName("delivery")
    @Expose
    private Integer delivery;
    @SerializedName("tip")
    @Expose
    private Integer tip;
    @SerializedName("status")
    @Expose
    private Integer status;
    private String body;
    private String token;
    /**
     * A null print is stored as prn 0, the same as false, by both saveToBase and addToBase.
     */
    private Boolean print;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getPay() {
        return pay;
    }

    public void setPay(Integer pay) {
        this.pay = pay;
    }

    public Integer getDelivery() {
        return delivery;
    }

    public void setDelivery(Integer delivery) {
        this.delivery = delivery;
    }

    public Integer getTip() {
        return tip;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Boolean getPrint() {
        return print;
    }

    public void setPrint(Boolean print) {
        this.print = print;
    }



    /**
     * Returns rows whose date column is greater than startDate and whose ind column is 1, in
     * whatever order the query yields, since it has no ORDER BY.
     */
    public static ArrayList<Chut> getFromBaseByDate(String startDate,Context context){
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        ArrayList<Chut> out = new ArrayList<>();

        // startDate is bound as a string, so for text dates the comparison is lexical; with one
        // fixed-width date format, greater means later.
        Cursor cursor = db.rawQuery("select * from chut where date> ? and ind = ?", new String[] {startDate,"1"});
        if (cursor.moveToFirst()) {
            do {
                Chut chut = new Chut();
                // Column 0 is the row's _id and is skipped; positions 1 to 10 fill index, order,
                // name, tip, text, date, status, pay, delivery and the print flag, so these reads
                // depend on the table's column order.
                chut.setIndex(cursor.getInt(1));
                chut.setOrder(cursor.getString(2));
                chut.setName(cursor.getString(3));
                chut.setTip(cursor.getInt(4));
                chut.setText(cursor.getString(5));
                chut.setDate(cursor.getString(6));
                chut.setStatus(cursor.getInt(7));
                chut.setPay(cursor.getInt(8));
                chut.setDelivery(cursor.getInt(9));
                int prn = cursor.getInt(10);
                // Only a stored 1 yields print true; 0 or any other number yields false.
                if(prn == 1){
                    chut.setPrint(true);
                }else {
                    chut.setPrint(false);
                }
                out.add(chut);
            } while (cursor.moveToNext());
        }
        // Cursor and database are closed before returning, so the returned objects hold no
        // database state.
        cursor.close();
        db.close();
        return out;
    }



    /**
     * The order id is matched exactly against ordid. Every row of that order is returned, not
     * only ind 1.
     */
    public static ArrayList<Chut> getFromBaseByOrder(String ordid,Context context){
        // Same column layout and print-flag mapping as getFromBaseByDate.
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        ArrayList<Chut> out = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from chut where ordid= ?", new String[] {ordid});
        if (cursor.moveToFirst()) {
            do {
                Chut chut = new Chut();
                chut.setIndex(cursor.getInt(1));
                chut.setOrder(cursor.getString(2));
                chut.setName(cursor.getString(3));
                chut.setTip(cursor.getInt(4));
                chut.setText(cursor.getString(5));
                chut.setDate(cursor.getString(6));
                chut.setStatus(cursor.getInt(7));
                chut.setPay(cursor.getInt(8));
                chut.setDelivery(cursor.getInt(9));
                int prn = cursor.getInt(10);
                if(prn == 1){
                    chut.setPrint(true);
                }else {
                    chut.setPrint(false);
                }
                // Logs each row's text at error level; String.valueOf turns a null text into
                // "null" instead of throwing.
                Log.e("chut", String.valueOf(chut.text));
                out.add(chut);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return out;
    }

    /**
     * Returns only the rows of the order whose prn is 1, so every returned Chut has print set to
     * true.
     */
    public static ArrayList<Chut> getFromBaseForPrint(String ordid,Context context){
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        ArrayList<Chut> out = new ArrayList<>();

        Cursor cursor = db.rawQuery("select * from chut where ordid =? and prn =? ", new String[] {ordid,"1"});
        if (cursor.moveToFirst()) {
            do {
                Chut chut = new Chut();
                chut.setIndex(cursor.getInt(1));
                chut.setOrder(cursor.getString(2));
                chut.setName(cursor.getString(3));
                chut.setTip(cursor.getInt(4));
                chut.setText(cursor.getString(5));
                chut.setDate(cursor.getString(6));
                chut.setStatus(cursor.getInt(7));
                chut.setPay(cursor.getInt(8));
                chut.setDelivery(cursor.getInt(9));
                int prn = cursor.getInt(10);
                if(prn == 1){
                    chut.setPrint(true);
                }else {
                    chut.setPrint(false);
                }
                out.add(chut);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return out;
    }

    /**
     * Writes this object to the chut table as an upsert keyed by the ordid and ind pair, then may
     * push its status onto the parent Order.
     */
    public void saveToBase(Context context){
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ind",index);
        values.put("ordid",order);
        values.put("chname",name);
        values.put("tip",tip);
        values.put("text",text);
        values.put("date",date);
        values.put("status",status);
        values.put("pay",pay);
        values.put("deliv",delivery);
        // The null check comes first because unboxing a null Boolean in the condition would throw;
        // null and false both give prn 0.
        if(print !=null) {
            if (print) {
                values.put("prn", 1);
            } else {
                values.put("prn", 0);
            }
        }else {
            values.put("prn", 0);
        }
        // Looks for an existing row with the same order id and index; index must be non-null here
        // because toString is called on it.
        Cursor cursor = db.rawQuery("select * from chut where ordid =? and ind =? ", new String[] {order,index.toString()});
        if (cursor.moveToFirst()) {
            // Only the first matching row is updated, by its _id; if several rows share the pair,
            // the rest stay unchanged. With no match a new row is inserted.
            db.update("chut",values, "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
        }else {
            db.insert("chut", null, values);
        }
        cursor.close();
        db.close();
        // status must be non-null, as it is unboxed here; a status of 0 or less leaves the parent
        // Order untouched. This runs after the chut connection is closed.
        if(status>0){
            Order parentOrder = new Order().getFromBase(order,context);;
            // The Order is changed only when getFromBase returned one with a non-null date.
            if(parentOrder.getDate()!=null){
                parentOrder.setState(status);
                parentOrder.setDeliver(delivery);
                parentOrder.setPay(pay);
                // Example: status 3 copies state, delivery and pay only; status 6 also sets the
                // order's dend to this row's date.
                if(status>5)
                parentOrder.setDend(date);
                parentOrder.saveToBase(context);
            }


        }
    }
    /**
     * Inserts a new row without checking for an existing ordid and ind pair, so calling it twice
     * yields two rows; unlike saveToBase it never updates the parent Order.
     */
    public void addToBase(Context context){

        DatabaseHelper sqlHelper = new DatabaseHelper (context);
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("ind",index);
        values.put("ordid",order);
        values.put("chname",name);
        values.put("tip",tip);
        values.put("text",text);
        values.put("date",date);
        values.put("status",status);
        values.put("pay",pay);
        values.put("deliv",delivery);
        if(print !=null) {
            if (print) {
                values.put("prn", 1);
            } else {
                values.put("prn", 0);
            }
        }else {
            values.put("prn", 0);
        }

        long rowID = db.insert("chut", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so the log line appears only when a row was
        // added.
        if(rowID > 0)
            Log.e("chut","добавлена запись");
        db.close();
    }

    /**
     * Deletes every chut row of the given order one at a time by _id while walking the query
     * cursor; an order with no rows leaves the table as it was.
     */
    public static void clearBaseByOrder(String ordid,Context context){
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from chut where ordid= ?", new String[] {ordid});
        if (cursor.moveToFirst()) {
            do {
                db.delete("chut", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
