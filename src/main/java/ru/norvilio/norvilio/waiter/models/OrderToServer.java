/*
 * Carries the header fields of an order, with no item or chut lists, under the same JSON keys as
 * Order, for sending to a server through Gson. getFromBaseByDate builds one instance for each
 * matching row of the orders table, reading columns by position. Apart from that loader, the class
 * holds only getters and setters.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderToServer {

    /**
     * These keys match Order's keys one for one. Because the item lists are absent, the serialized
     * object contains only the order header.
     */
    @SerializedName("order")
    @Expose
    private String order;
    @SerializedName("inet")
    @Expose
    private Integer inet;
    @SerializedName("smena")
    @Expose
    private Integer smena;
    @SerializedName("klient")
    @Expose
    private Integer klient;
    @SerializedName("skidka")
    @Expose
    private Integer skidka;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("dead")
    @Expose
    private String dead;
    @SerializedName("dend")
    @Expose
    private String dend;
    @SerializedName("summa")
    @Expose
    private Integer summa;
    @SerializedName("state")
    @Expose
    private Integer state;
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("table")
    @Expose
    private Integer table;
    @SerializedName("gosti")
    @Expose
    private Integer gosti;
    @SerializedName("waiter")
    @Expose
    private Integer waiter;
    @SerializedName("pay")
    @Expose
    private Integer pay;
    @SerializedName("deliver")
    @Expose
    private Integer deliver;
    @SerializedName("sumDelivery")
    @Expose
    private Integer sumDelivery;
    @SerializedName("sumService")
    @Expose
    private Integer sumService;
    @SerializedName("sumTimer")
    @Expose
    private Integer sumTimer;
    @SerializedName("deliverer")
    @Expose
    private Integer deliverer;
    @SerializedName("sumSkidka")
    @Expose
    private Integer sumSkidka;







    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public Integer getInet() {
        return inet;
    }

    public void setInet(Integer inet) {
        this.inet = inet;
    }

    public Integer getSmena() {
        return smena;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    public Integer getKlient() {
        return klient;
    }

    public void setKlient(Integer klient) {
        this.klient = klient;
    }

    public Integer getSkidka() {
        return skidka;
    }

    public void setSkidka(Integer skidka) {
        this.skidka = skidka;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDead() {
        return dead;
    }

    public void setDead(String dead) {
        this.dead = dead;
    }

    public String getDend() {
        return dend;
    }

    public void setDend(String dend) {
        this.dend = dend;
    }

    public Integer getSumma() {
        return summa;
    }

    public void setSumma(Integer summa) {
        this.summa = summa;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getTable() {
        return table;
    }

    public void setTable(Integer table) {
        this.table = table;
    }

    public Integer getGosti() {
        return gosti;
    }

    public void setGosti(Integer gosti) {
        this.gosti = gosti;
    }

    public Integer getWaiter() {
        return waiter;
    }

    public void setWaiter(Integer waiter) {
        this.waiter = waiter;
    }

    public Integer getPay() {
        return pay;
    }

    public void setPay(Integer pay) {
        this.pay = pay;
    }

    public Integer getDeliver() {
        return deliver;
    }

    public void setDeliver(Integer deliver) {
        this.deliver = deliver;
    }

    public Integer getSumDelivery() {
        return sumDelivery;
    }

    public void setSumDelivery(Integer sumDelivery) {
        this.sumDelivery = sumDelivery;
    }

    public Integer getSumService() {
        return sumService;
    }

    public void setSumService(Integer sumService) {
        this.sumService = sumService;
    }

    public Integer getSumTimer() {
        return sumTimer;
    }

    public void setSumTimer(Integer sumTimer) {
        this.sumTimer = sumTimer;
    }

    public Integer getDeliverer() {
        return deliverer;
    }

    public void setDeliverer(Integer deliverer) {
        this.deliverer = deliverer;
    }

    public Integer getSumSkidka() {
        return sumSkidka;
    }

    public void setSumSkidka(Integer sumSkidka) {
        this.sumSkidka = sumSkidka;
    }


    /**
     * Returns the order rows that match the date filter below, each turned into an OrderToServer.
     * start is compared with the stored dend and date values as a string.
     */
    public static ArrayList<OrderToServer> getFromBaseByDate(String start, Context context){
        // If no row matches, this empty list is returned rather than null.
        ArrayList<OrderToServer> orders = new ArrayList<>();
        SQLiteDatabase db = (new DatabaseHelper(context)).getReadableDatabase();
        // SQL AND binds tighter than OR, so a row matches when dend > start, or when both date >
        // start and state > 4. When start and the stored values share the fixed-width yyyy-MM-dd
        // HH:mm:ss layout that Order writes, string comparison follows time order.
        Cursor c = db.rawQuery("select * from orders where dend > ? or date > ? and state > ?", new String[]{start, start, String.valueOf(4)});
        if (c.moveToFirst()) {
            do {
                OrderToServer order = new OrderToServer();
                // The column positions match those in Order.getFromBase, with column 0 skipped as
                // the row id. A change in the orders table's column order must be made in both
                // places.
                order.order = c.getString(1);
                order.inet = c.getInt(2);
                order.smena = c.getInt(3);
                order.klient = c.getInt(4);
                order.skidka = c.getInt(5);
                order.date = c.getString(6);
                order.dead = c.getString(7);
                order.dend = c.getString(8);
                order.summa = c.getInt(9);
                order.state = c.getInt(10);
                order.time = c.getInt(11);
                order.table = c.getInt(12);
                order.gosti = c.getInt(13);
                order.waiter = c.getInt(14);
                order.pay = c.getInt(15);
                order.deliver = c.getInt(16);
                order.sumDelivery = c.getInt(17);
                order.sumService = c.getInt(18);
                order.sumTimer = c.getInt(19);
                order.deliverer = c.getInt(20);
                order.sumSkidka = c.getInt(21);
                orders.add(order);
            }while (c.moveToNext());
        }
        c.close();
        // The connection is opened and closed inside this call, so the returned objects hold no
        // database resources.
        db.close();
        return orders;
    }
}
