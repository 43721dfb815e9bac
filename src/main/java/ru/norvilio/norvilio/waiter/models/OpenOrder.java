/*
 * Turns rows of the orders table into OpenOrder objects, with each static query using its own
 * filter and sort. Every query maps the same order columns into the fields. For each row it also
 * runs a second query on the klient table to build the client text, so a list of n orders costs n
 * extra queries. getBack also reads the basket table and keeps only orders whose id appears there
 * with bstat 5. Each method opens its own connection, closes every cursor it opened and closes the
 * connection before returning, and none of them writes to the database.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class OpenOrder {
    private String date_open;
    private String date_dead;
    private String klient;
    private String order_id;
    private Integer stol;
    private Integer inet;
    private Integer deliverer;
    private Integer status;
    private Integer summa;
    private Integer pay;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getDate_open() {
        return date_open;
    }

    public void setDate_open(String date_open) {
        this.date_open = date_open;
    }

    public String getDate_dead() {
        return date_dead;
    }

    public void setDate_dead(String date_dead) {
        this.date_dead = date_dead;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getKlient() {
        return klient;
    }

    public void setKlient(String klient) {
        this.klient = klient;
    }

    public Integer getInet() {
        return inet;
    }

    /**
     * Takes a primitive int, unlike the other setters, so callers cannot pass null here; the field
     * itself stays an Integer.
     */
    public void setInet(int inet) {
        this.inet = inet;
    }

    public Integer getStol() {
        return stol;
    }

    public void setStol(Integer stol) {
        this.stol = stol;
    }

    public Integer getDeliverer() {
        return deliverer;
    }

    public void setDeliverer(Integer deliverer) {
        this.deliverer = deliverer;
    }

    public Integer getSumma() {
        return summa;
    }

    public void setSumma(Integer summa) {
        this.summa = summa;
    }

    public Integer getPay() {
        return pay;
    }

    public void setPay(Integer pay) {
        this.pay = pay;
    }

    /**
     * Returns one OpenOrder per orders row whose dend column is 0, sorted by state ascending. An
     * empty result gives an empty list, not null.
     */
    public static ArrayList<OpenOrder> getFromBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where dend = 0 order by state asc",null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                // Column mapping shared by every query in this class: 1 order id, 2 inet, 6 and 7
                // the two dates, 9 summa, 10 status, 12 stol, 15 pay and 20 deliverer. Column 4 is
                // used only to find the klient row.
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));

                // The client text is set as "<column 1>/<column 2>" of the klient row. This
                // happens only when that row exists and the order row's column 4 is greater than
                // 1; otherwise klient stays null.
                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    // Example: when column 4 holds 1, the lookup still runs but its result is
                    // dropped, because 1 is not greater than 1. When column 4 holds 3 and that
                    // klient row has A and B in columns 1 and 2, the text becomes A/B. The quoted
                    // slash is a char, which string concatenation appends as the slash itself.
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }
                // The inner cursor is closed on every pass before the outer cursor moves on, so at
                // most two cursors are open at once.
                cu.close();
                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Uses the same mapping and client lookup as getFromBase, but filters on state compared with
     * the text '6' instead of on dend. No sort is applied, so rows come back in the order SQLite
     * returns them.
     */
    public static ArrayList<OpenOrder> getOpenOrder(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where state < '6' ",null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));

                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }

                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Lists orders with dend 0 and deliv 1 whose derer column equals the given login. All three
     * values are bound as query parameters, and the mapping and client text are built as in
     * getFromBase.
     */
    public static ArrayList<OpenOrder> getFromBaseDeliver(String login,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where dend = ? and deliv = ? and derer = ? ",new String[]{String.valueOf(0),String.valueOf(1),login});
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));

                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }

                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Lists orders with dend 0 on the given stol, which is passed as a string and bound as a
     * parameter, for example "4" for stol 4. No sort is applied.
     */
    public static ArrayList<OpenOrder> getFromBaseTable(String table,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where dend = ? and stol = ? ",new String[]{String.valueOf(0),table});
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));

                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }

                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Returns every orders row whose sid equals smena, whatever its state or dend, with no sort.
     * smena must be non-null, since toString is called on it to build the SQL text.
     */
    public static ArrayList<OpenOrder> getAllBySmena(Integer smena,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where sid = "+smena.toString(),null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));
                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }
                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Works like getAllBySmena but keeps only rows with state 6 and sorts by _id descending, so
     * rows with higher _id come first.
     */
    public static ArrayList<OpenOrder> getGoodBySmena(Integer smena,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where sid = "+smena.toString()+" AND state = 6 order by _id desc",null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));
                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }
                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    /**
     * Builds its result in three steps. It loads all state 6 orders, highest _id first. It then
     * collects the distinct order ids that basket rows with bstat 5 carry in column 10. Finally it
     * keeps only the orders whose id is among them, still in the same order.
     */
    public static ArrayList<OpenOrder> getBack(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> openorders = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where state = 6 order by _id desc",null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));
                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }
                cu.close();

                openorders.add(openOrder);
            } while (c.moveToNext());
        }
        c.close();

        // distinct order ids of baskets with status 5
        ArrayList<String> backOrderIds = new ArrayList<>();
        // The basket query runs on the connection that is still open, and that connection is
        // closed only after this cursor is done.
        Cursor cBack = db.rawQuery("select * from basket where bstat = ? ",new String[]{String.valueOf(5)});
        if (cBack.moveToFirst()) {
            do {
                String orderUid = cBack.getString(10);
                // The contains check keeps the id list free of duplicates, so an order matched by
                // several baskets is still added only once in the loop below.
                if(!backOrderIds.contains(orderUid))
                    backOrderIds.add(orderUid);
            } while (cBack.moveToNext());
        }
        cBack.close();
        db.close();

        ArrayList<OpenOrder> backOrders = new ArrayList<OpenOrder>();
        // Filtering happens in memory after the database is closed. For example, orders X, Y and Z
        // with basket ids Y, Y and W give the id list Y, W and the result Y. A basket id with no
        // state 6 order simply matches nothing.
        for(OpenOrder order : openorders){
            for(String str : backOrderIds){
                if(order.getOrder_id().equals(str)){
                    backOrders.add(order);
                }
            }
        }
        return backOrders;
    }

    /**
     * Returns all orders with state 7, highest _id first, mapped and given client text as in
     * getFromBase.
     */
    public static ArrayList<OpenOrder> getReturn(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        ArrayList<OpenOrder> list = new ArrayList<OpenOrder>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.rawQuery("select * from orders where state = 7 order by _id desc",null);
        if (c.moveToFirst()) {
            do {
                OpenOrder openOrder = new OpenOrder();
                openOrder.setOrder_id(c.getString(1));
                openOrder.setDate_open(c.getString(6));
                openOrder.setDate_dead(c.getString(7));
                openOrder.setStatus(c.getInt(10));
                openOrder.setInet(c.getInt(2));
                openOrder.setStol(c.getInt(12));
                openOrder.setDeliverer(c.getInt(20));
                openOrder.setSumma(c.getInt(9));
                openOrder.setPay(c.getInt(15));
                Cursor cu = db.rawQuery("select * from klient where _id =?",new String[]{String.valueOf(c.getInt(4))});
                if (cu.moveToFirst()) {
                    if (c.getInt(4) > 1) {
                        openOrder.setKlient(cu.getString(1)+'/'+cu.getString(2));
                    }
                }
                cu.close();

                list.add(openOrder);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }
}
