/*
 * Builds the list of order lines to send to a server from the local basket table, reading pid,
 * optionId, amount, order, gtin, serial and bindex for each row with a given ordid. pid, optionId,
 * amount and order have @SerializedName and @Expose. bindex, gtin and serial are plain fields, so
 * they stay out of the JSON when Gson is set to serialize only exposed fields.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BasketToServer {
    // класс для формирования json запроса
    // заказ, позиция, количество

    @SerializedName("pid")
    @Expose
    private Integer pid;
    @SerializedName("optionId")
    @Expose
    private Integer optionId;
    @SerializedName("amount")
    @Expose
    private Integer amount;
    @SerializedName("order")
    @Expose
    private String order;
    private Integer bindex;
    private String gtin;
    private String serial;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Integer getBindex() {
        return bindex;
    }

    public void setBindex(Integer bindex) {
        this.bindex = bindex;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }


    // собирает список из бд, по номеру ордера ( ordid)
    public static ArrayList<BasketToServer> getFromBaseList(String ordid, Context context) {

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        BasketToServer r;
        ArrayList<BasketToServer> bl = new ArrayList<>();


        // An empty ordid skips the query and returns an empty list, although the database is still
        // opened and closed. A null ordid throws here.
        if (ordid.length() > 0) {

            Cursor cursor = database.rawQuery("select * from basket where ordid = ?",
                    new String[] {ordid});

            if (cursor.moveToFirst()) {
            do {
                r = new BasketToServer();
                // Columns are read by position from select *, in the same layout used by Basket: 1
                // pid, 3 option id, 8 amount, 10 ordid, 15 gtin, 16 serial, 17 bind.
                r.setPid(cursor.getInt(1));
                r.setOptionId(cursor.getInt(3));
                r.setAmount(cursor.getInt(8));
                r.setOrder(cursor.getString(10));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                bl.add(r);

            }
            while (cursor.moveToNext());
        }

        cursor.close();

    }

        database.close();
        return bl;
    }





}
