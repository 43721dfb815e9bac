/*
 * Holds one waiter order as Gson reads and writes it, and keeps it in the SQLite tables orders,
 * basket and chut through DatabaseHelper. saveToBase inserts or updates the order row and, for
 * states below 4 or equal to 7, rewrites the order's basket rows from products. updateInBase
 * writes only the order row, and getFromBase fills this object from all three tables.
 * setStatusOrder raises item statuses, saves the order, then calls checkOrderStatus, which may
 * move the order on to state 5 or 6. calcDiscont spreads sumSkidka over the items. Each database
 * method opens its own connection and closes it before returning.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.utils.DateUtils;

public class Order{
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
    /**
     * Item lines of the order. getFullSumma, calcDiscont, setStatusOrder and checkOrderStatus loop
     * over it with no null check, so it must be set first, for example by getFromBase, which
     * always assigns a list, possibly empty.
     */
    @SerializedName("products")
    @Expose
    private ArrayList<Basket> products = null;

    private ArrayList<Chut> chut = null;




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

    public void setSumService(Integer sumService) { this.sumService = sumService; }

    public Integer getSumTimer() {
        return sumTimer;
    }

    public void setSumTimer(Integer sumTimer) { this.sumTimer = sumTimer; }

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
     * Upserts the order row keyed by ordnum. For open states it also replaces the basket rows
     * whose ordid equals order. state must be non-null, because the branch below unboxes it.
     */
    public void saveToBase(Context context){
        SQLiteDatabase db = (new DatabaseHelper(context)).getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ordnum",order);
        cv.put("inet",inet);
        cv.put("sid",smena);
        cv.put("buyer",klient);
        cv.put("skidka",skidka);
        cv.put("date",date);
        cv.put("dead",dead);
        cv.put("dend",dend);
        cv.put("summa",summa);
        cv.put("state",state);
        cv.put("time",time);
        cv.put("stol",table);
        cv.put("gosti",gosti);
        cv.put("waiter",waiter);
        cv.put("pay",pay);
        cv.put("deliv",deliver);
        cv.put("sumdel",sumDelivery);
        cv.put("sumserv",sumService);
        cv.put("sumtimer",sumTimer);
        cv.put("derer",deliverer);
        cv.put("sumskid",sumSkidka);
        // The lookup is by ordnum, not _id, so saving the same order number twice updates one row
        // instead of adding a second.
        Cursor c = db.rawQuery("select * from orders where ordnum = ? ", new String[]{order});
        if (c.moveToFirst()) {
            // Column 0 of the matched row is used as _id. Only the first match is updated if
            // several rows share the order number.
            db.update("orders", cv, "_id = " + String.valueOf(c.getInt(0)), null);
        }else {
            db.insert("orders", null , cv);
        }
        c.close();

        // States 4, 5, 6 and any higher value other than 7 leave the stored basket rows untouched.
        // Below 4, or at exactly 7, they are rebuilt from products.
        if (state >= 4 && state != 7){

        }else {
            // Existing rows are deleted one by one by _id before the reinsert, so an item removed
            // from products also disappears from the table.
            Cursor cB = db.rawQuery("select * from basket where ordid = ? ", new String[]{order});
            if (cB.moveToFirst()) {
                do {
                    db.delete("basket", "_id = " + String.valueOf(cB.getInt(0)), null);
                } while (cB.moveToNext());
            }
            cB.close();
            if (products!=null && products.size() > 0){
                for (int o = 0; o < products.size(); o++){
                    Basket b = products.get(o);
                    // The same ContentValues is reused, so clearing it drops the order columns
                    // before each item row is built.
                    cv.clear();
                    cv.put("pid",b.getPid());
                    cv.put("pname",b.getName());
                    cv.put("opt",b.getOption());
                    cv.put("optid",b.getOptionId());
                    cv.put("port",b.getPortion());
                    cv.put("unit",b.getUnit());
                    cv.put("price",b.getPrice());
                    cv.put("col",b.getAmount());
                    cv.put("time",b.getTimeCook());
                    // The row keeps the item's own ordid, and deletes and loads look rows up by
                    // ordid = order. Each Basket's ordid must therefore equal order, or its row is
                    // never replaced or loaded again.
                    cv.put("ordid",b.getOrdid());
                    cv.put("sklad",b.getSklad());
                    cv.put("nds",b.getNds());
                    cv.put("prasch",b.getPrasch());
                    cv.put("srasch",b.getSrasch());
                    cv.put("gtin",b.getGtin());
                    cv.put("serial",b.getSerial());
                    cv.put("bind",b.getBindex());
                    cv.put("blind",b.getBlindex());
                    cv.put("bstat",b.getStatus());
                    cv.put("mark",b.getMark());
                    // When no elapsed time is set, the cooking time is stored in its place, so
                    // elaps is never written from a null.
                    if (b.getTimeElapsed() != null){
                        cv.put("elaps",b.getTimeElapsed());
                    }else {
                        cv.put("elaps", b.getTimeCook());
                    }
                    // Each item row gets the order's table rather than a per-item value.
                    cv.put("btable",table);
                    cv.put("discont",b.getDiscont());
                    db.insert("basket",null,cv);
                }
            }
        }
        db.close();
    }

    /**
     * Writes only the order row, and only if a row with this ordnum already exists: it never
     * inserts and never touches basket rows.
     */
    public void updateInBase(Context context){
        SQLiteDatabase db = (new DatabaseHelper(context)).getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("ordnum", order);
        cv.put("inet", inet);
        cv.put("sid", smena);
        cv.put("buyer", klient);
        cv.put("skidka", skidka);
        cv.put("date", date);
        cv.put("dead", dead);
        cv.put("dend", dend);
        cv.put("summa", summa);
        cv.put("state", state);
        cv.put("time", time);
        cv.put("stol", table);
        cv.put("gosti", gosti);
        cv.put("waiter", waiter);
        cv.put("pay", pay);
        cv.put("deliv", deliver);
        cv.put("sumdel", sumDelivery);
        cv.put("sumserv", sumService);
        cv.put("sumtimer", sumTimer);
        cv.put("derer", deliverer);
        cv.put("sumskid", sumSkidka);
        Cursor c = db.rawQuery("select * from orders where ordnum = ? ", new String[]{order});
        if (c.moveToFirst()) {
            db.update("orders", cv, "_id = " + String.valueOf(c.getInt(0)), null);
        }
        c.close();
        db.close();
    }

    /**
     * Loads the order row, its basket items and its chut entries for order number od into this
     * object and returns this, so calls can be chained.
     */
    public Order getFromBase(String od, Context context){
        SQLiteDatabase db = (new DatabaseHelper(context)).getReadableDatabase();
        Cursor c = db.rawQuery("select * from orders where ordnum = ? ", new String[]{od});
        // If no row matches, the header fields keep whatever they held before; products and chut
        // below are still replaced.
        if (c.moveToFirst()) {
            // Columns are read by position, with column 0 skipped as the row id. The indexes
            // depend on the table's column order, not on the order used in saveToBase.
            order = c.getString(1);
            inet = c.getInt(2);
            smena = c.getInt(3);
            klient = c.getInt(4);
            skidka = c.getInt(5);
            date = c.getString(6);
            dead = c.getString(7);
            dend = c.getString(8);
            summa = c.getInt(9);
            state = c.getInt(10);
            time = c.getInt(11);
            table = c.getInt(12);
            gosti = c.getInt(13);
            waiter = c.getInt(14);
            pay = c.getInt(15);
            deliver = c.getInt(16);
            sumDelivery = c.getInt(17);
            sumService = c.getInt(18);
            sumTimer = c.getInt(19);
            deliverer = c.getInt(20);
            sumSkidka = c.getInt(21);
        }
        c.close();

        ArrayList<Basket> basketsList = new ArrayList<>();
        c = db.rawQuery("select * from basket where ordid = ? ", new String[]{od});
        if (c.moveToFirst()){
            do{
                Basket b = new Basket();
                b.setPid(c.getInt(1));
                b.setName(c.getString(2));
                // Position 3 is read as the option id and 4 as the option name, the reverse of the
                // order in which saveToBase puts opt and optid.
                b.setOptionId(c.getInt(3));
                b.setOption(c.getString(4));
                b.setPortion(c.getInt(5));
                b.setUnit(c.getString(6));
                b.setPrice(c.getInt(7));
                b.setAmount(c.getInt(8));
                b.setTimeCook(c.getInt(9));
                b.setOrdid(c.getString(10));
                b.setSklad(c.getInt(11));
                b.setNds(c.getInt(12));
                b.setPrasch(c.getInt(13));
                b.setSrasch(c.getInt(14));
                b.setGtin(c.getString(15));
                b.setSerial(c.getString(16));
                b.setBindex(c.getInt(17));
                b.setBlindex(c.getInt(18));
                b.setStatus(c.getInt(19));
                b.setTimeElapsed(c.getInt(20));
                b.setTable(c.getInt(21));
                b.setDiscont(c.getInt(22));
                b.setMark(c.getString(23));
                // Called after every field is set, since the item's sum is derived from them.
                b.setBasketSumma();
                basketsList.add(b);
            }while (c.moveToNext());
        }

        // Assigned even when no rows matched, so products becomes an empty list rather than
        // staying null.
        products = basketsList;
        c.close();

        ArrayList<Chut> chutList = new ArrayList<>();
        c = db.rawQuery("select * from chut where ordid = ? ", new String[]{od});
        if (c.moveToFirst()){
            do {
                Chut chut = new Chut();
                chut.setIndex(c.getInt(1));
                chut.setOrder(c.getString(2));
                chut.setName(c.getString(3));
                chut.setTip(c.getInt(4));
                chut.setText(c.getString(5));
                chut.setDate(c.getString(6));
                chut.setStatus(c.getInt(7));
                chut.setPay(c.getInt(8));
                chut.setDelivery(c.getInt(9));
                // The stored print flag is an integer: any value above 0 counts as true, and 0 or
                // a negative value as false.
                if (c.getInt(10) > 0) {
                    chut.setPrint(true);
                } else {
                    chut.setPrint(false);
                }
                chutList.add(chut);
            }while (c.moveToNext());
        }
        chut = chutList;
        c.close();
        db.close();
        return this;
    }

    /**
     * True when at least one orders row has this ordnum. Both branches close the cursor and the
     * database before returning.
     */
    public static Boolean exists(String ord, Context context){
        SQLiteDatabase db = (new DatabaseHelper(context)).getReadableDatabase();
        Cursor c = db.rawQuery("select * from orders where ordnum = ? ", new String[]{ord});
        if (c.moveToFirst()) {
            c.close();
            db.close();
            return true;
        }else {
            c.close();
            db.close();
            return false;
        }
    }

    /**
     * Adds up every item's getSumma into a Long, starting at 0, so an empty products list gives 0.
     */
    public Long getFullSumma(){
        Long s = 0L;
        for (Basket b : products){
            s = s + b.getSumma();
        }
        return s;
    }

    /**
     * Spreads the discount over the items by scaling each item's sum by one ratio. The running
     * remainder in dSum is charged to the last item, so rounding on earlier items does not change
     * the total. sumSkidka and products must be non-null.
     */
    public void calcDiscont(){
        // sumSkidka is multiplied by 10 before being compared with item sums. A value of 0 or less
        // skips all the work and leaves every item's discount as it was.
        Long dSum = sumSkidka * 10L;
        if (dSum > 0) {
            Long fullSum = getFullSumma();
            // Example: sumSkidka 50 gives dSum 500. With fullSum 5000, koef = (5000 − 500) / 5000
            // = 0.9, so an item summing 3000 gets dd = 2700.
            Double koef = (double)(fullSum - dSum) / fullSum;
            Integer i = products.size();
            for (int d = 0; d < i; d++) {
                Basket b = products.get(d);
                Long dd = Math.round(b.getSumma() * koef);
                // the last item takes whatever discount is left over
                if (d == i - 1) {
                    dd = b.getSumma() - dSum;
                }
                Integer disc = 0;
                // Both branches divide by amount × 10. Weighed items also multiply by portion. For
                // example, dd 2700 with amount 3 gives round(2700 / 30) = 90 for a non-weighed
                // item.
                if (b.getVes()) {
                    disc = (int) Math.round((dd * b.getPortion()) * 1.0 / (b.getAmount() * 10));
                } else {
                    disc = (int) Math.round((dd * 1.0) / (b.getAmount() * 10));
                }
                b.setDiscont(disc);
                products.set(d, b);
                // Subtracts the discount this item actually received, so the last item's dd is
                // worked out from what is still undistributed.
                dSum = dSum - (b.getSumma() - b.getSummaDiscont());
            }
        }
    }

    /**
     * Sets the order state and raises each item's status to a floor tied to that state, saving
     * each raised item on its own. It then saves the order and lets checkOrderStatus promote it.
     * status must be non-null.
     */
    public void setStatusOrder(Integer status, Context context){
        setState(status);
        ArrayList<Basket> basket = getProducts();

        // Floors: 3 raises items to 1, 4 to 2, 5 and 6 to 4, and 7 to 5. An item already at or
        // above the floor is left unchanged, so statuses never go down. Other values change only
        // the state.
        if (status == 3){
            for (Basket b : basket){
                if (b.getStatus() < 1) {
                    b.setStatus(1);
                    b.saveBasketStatus(context);
                }
            }
        }else if (status == 4){
            for (Basket b : basket){
                if (b.getStatus() < 2) {
                    b.setStatus(2);
                    b.saveBasketStatus(context);
                }
            }
        }else if (status == 5){
            for (Basket b : basket){
                if (b.getStatus() < 4) {
                    b.setStatus(4);
                    b.saveBasketStatus(context);
                }
            }
        }else if (status == 6){
            // State 6 stamps the end time with this pattern, the same one checkOrderStatus uses.
            setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            for (Basket b : basket){
                if (b.getStatus() < 4) {
                    b.setStatus(4);
                    b.saveBasketStatus(context);
                }
            }
        }else if (status == 7 ){
            for (Basket b : basket){
                if (b.getStatus() < 5) {
                    b.setStatus(5);
                    b.saveBasketStatus(context);
                }
            }
        }
        setState(status);
        updateInBase(context);
        // Once every item is at status 4 or higher, a state below 7 becomes 5 or 6; a requested
        // 7 stays.
        checkOrderStatus(context);
    }

    /**
     * Once every item has reached status 4, the order becomes 6 with an end time if pay is
     * positive, otherwise 5, and is saved. A return (state 7) keeps its state. pay must be
     * non-null.
     */
    public void checkOrderStatus(Context context) {
        // The loop does not stop early, but one item below 4 is enough to keep st false. With an
        // empty products list st stays true, so the order is promoted straight away.
        Boolean st = true;
        for (Basket b : getProducts()) {
            if (b.getStatus() < 4) {
                st = false;
            }
        }
        if (st && getState() != 7) {
            if (getPay() > 0) {
                setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                setState(6);
            } else {
                setState(5);
            }
            updateInBase(context);
        }
    }

}
