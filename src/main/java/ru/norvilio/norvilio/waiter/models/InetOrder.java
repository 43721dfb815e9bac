/*
 * Holds an online order received through Gson, together with its product lines, and persists it
 * into the local orders and basket tables. saveToBase first resolves the buyer by phone and name,
 * and reads the cashier id from Numerator, before opening one writable database. It upserts the
 * order row by ordnum, then enriches each Basket from the Item stored under its pid and upserts it
 * as a basket row tied to the order number. The database is closed only after every product line
 * has been written.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InetOrder {

    @SerializedName("order")
    @Expose
    private String order;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("name")
    @Expose
    private String name;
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
    @SerializedName("pay")
    @Expose
    private Integer pay;
    @SerializedName("deliver")
    @Expose
    private Integer deliver;
    /**
     * saveToBase calls size() on this list, so it must be non-null before saving.
     */
    @SerializedName("products")
    @Expose
    private ArrayList<Basket> products = null;

    /**
     * Unlike the other fields it has no Gson annotations, and saveToBase does not read it.
     */
    private ArrayList<Chut> chut = null;

    @SerializedName("smena")
    @Expose
    private Integer smena;

    public InetOrder() {
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public ArrayList<Basket> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Basket> products) {
        this.products = products;
    }

    public ArrayList<Chut> getChut() {
        return chut;
    }

    public void setChut(ArrayList<Chut> chut) {
        this.chut = chut;
    }

    public Integer getSmena() {
        return smena;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    /**
     * The order row is written before any basket rows. All of them go through the same open
     * database, and each cursor is closed right after its lookup.
     */
    public void saveToBase(Context context){
        // Both lookups run before the database is opened here. The client's id and skidka_id
        // become the buyer and skidka columns, and the Numerator's kassir id becomes waiter.
        Klient klient = new Klient().findOrCreateByPhone(phone,name, context);
        Numerator numerator = new Numerator().getFromBase(context);
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ordnum",order);
        // Every order saved here gets inet, stol and gosti set to 1, whatever the incoming data
        // holds.
        cv.put("inet",1);
        cv.put("sid",smena);
        cv.put("buyer",klient.getId());
        cv.put("skidka",klient.getSkidka_id());
        cv.put("date",date);
        cv.put("dead",dead);
        cv.put("dend",dend);
        cv.put("summa",summa);
        cv.put("state",state);
        cv.put("time",time);
        cv.put("stol",1);
        cv.put("gosti",1);
        cv.put("waiter", numerator.getKassirId());
        cv.put("pay",pay);
        cv.put("deliv",deliver);
        // ordnum is passed as a bound argument. When rows match, the first one's _id from column 0
        // is updated; otherwise a new order row is inserted.
        Cursor cursor = db.rawQuery("select * from orders where ordnum=?", new String[] {order});
        if(cursor.moveToFirst()) {
            db.update("orders",cv,"_id = "+String.valueOf(cursor.getInt(0)),null);
        }else {
            db.insert("orders", null, cv);
        }
        cursor.close();
            if (products.size() > 0) {
                for (int i = 0; i < products.size(); i++)
                {
                    Item item = new Item();
                    Basket basket = products.get(i);
                    // Each Basket takes its name, cook time, unit and store from the Item whose
                    // siteid equals the basket's pid. The order number is copied in so the basket
                    // row links back to the order.
                    item = item.getFromBase(basket.getPid(), context);
                    basket.setName(item.getName());
                    basket.setTimeCook(item.getTime());
                    basket.setOrdid(order);
                    basket.setUnit(item.getUnit());
                    // A non-empty store name other than "None" is resolved to its id through
                    // Sklad; an empty name or "None" sends the line to store 1.
                    if (item.getSklad().length()!=0 && !item.getSklad().equals("None")) {
                        Sklad sklad = new Sklad().getFromBaseByName(item.getSklad(), context);
                        basket.setSklad(sklad.getSid());
                    }else{
                        basket.setSklad(1);
                    }
                    // Options are matched by comparing the string forms of the ids. If several
                    // match, the last one wins. If none match, the basket keeps the option, price
                    // and portion it arrived with.
                    for (Option option : item.getOption()){
                        if(option.getOptid().toString().equals(basket.getOptionId().toString())){
                            basket.setOption(option.getOpt());
                            basket.setPrice(option.getPrice());
                            basket.setPortion(option.getPort());
                        }
                    }

                    // The same ContentValues held the order columns, so it is cleared first to
                    // keep them out of the basket row.
                    cv.clear();
                    cv.put("pid", basket.getPid());
                    cv.put("pname", basket.getName());
                    cv.put("opt", basket.getOption());
                    cv.put("optid", basket.getOptionId());
                    cv.put("port", basket.getPortion());
                    cv.put("unit", basket.getUnit());
                    cv.put("price", basket.getPrice());
                    cv.put("col", basket.getAmount());
                    cv.put("time", basket.getTimeCook());
                    cv.put("ordid", basket.getOrdid());
                    cv.put("sklad", basket.getSklad());
                    // Basket rows are matched on optid within this order. A match is updated in
                    // place.
                    Cursor basketCursor=db.rawQuery("select * from basket where optid=? and ordid=?", new String[] {String.valueOf(basket.getOptionId()), order});
                        if(basketCursor.moveToFirst()) {
                            db.update("basket",cv,"_id="+String.valueOf(basketCursor.getInt(0)),null);
                        }else {
                            db.insert("basket", null, cv);
                        }
                    basketCursor.close();
                    }
            }

        db.close();
    }
}
