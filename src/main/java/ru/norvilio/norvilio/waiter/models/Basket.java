/*
 * Represents one order line both as a Gson-annotated record and as a row of the local SQLite
 * basket table, and holds the static loaders and writers for that table. Loaders run select *
 * queries, copy each column by position into a new Basket and call setBasketSumma to derive summa.
 * The cook, ready, table and order loaders also read rows with bstat 5 first and subtract their
 * amounts from the active rows that have the same ordid (with "в" removed) and the same bindex.
 * Each database method opens its own DatabaseHelper connection and closes it before returning, so
 * no handle is shared between calls.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Basket implements Comparable<Basket> {

    @SerializedName("pid")
    @Expose
    private Integer pid;
    @SerializedName("optionId")
    @Expose
    private Integer optionId;
    @SerializedName("amount")
    @Expose
    private Integer amount;



    /**
     * None of the fields below is annotated. The loaders set them from fixed column positions of
     * the basket table.
     */
    private String name;
    private String option;
    private Integer portion;
    private String unit;
    private Integer price;
    private Integer timeCook;
    private String ordid;
    private Integer sklad;
    private Integer srasch;
    private Integer prasch;
    private Integer nds;
    private String gtin;
    private String serial;
    private Integer bindex;
    private Integer blindex;
    private Integer status;
    private Integer timeElapsed;
    private Integer timeStatus;
    private Integer table;
    private Integer discont;
    /**
     * Derived by setBasketSumma as price * amount * 10, divided by portion for the weighed option.
     * It stays null until that method runs.
     */
    private Long summa;
    /**
     * Starts false and is rewritten by both setBasketSumma and getVes from the current option
     * text.
     */
    private Boolean ves = false;
    private String mark;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOptionId() {
        return optionId;
    }

    public void setOptionId(Integer optionId) {
        this.optionId = optionId;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public Integer getPortion() {
        return portion;
    }

    public void setPortion(Integer portion) {
        this.portion = portion;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getTimeCook() {
        return timeCook;
    }

    public void setTimeCook(Integer timeCook) {
        this.timeCook = timeCook;
    }

    public String getOrdid() {
        return ordid;
    }

    public void setOrdid(String ordid) {
        this.ordid = ordid;
    }

    public Integer getSklad() {
        return sklad;
    }

    public void setSklad(Integer sklad) {
        this.sklad = sklad;
    }

    public Integer getNds() {
        return nds;
    }

    public void setNds(Integer nds) {
        this.nds = nds;
    }

    public Integer getPrasch() {
        return prasch;
    }

    public void setPrasch(Integer prasch) {
        this.prasch = prasch;
    }

    public Integer getSrasch() {
        return srasch;
    }

    public void setSrasch(Integer srasch) {
        this.srasch = srasch;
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

    public Integer getBindex() {
        return bindex;
    }

    public void setBindex(Integer bindex) {
        this.bindex = bindex;
    }

    public Integer getBlindex() {
        return blindex;
    }

    public void setBlindex(Integer blindex) {
        this.blindex = blindex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTimeElapsed() {
        return timeElapsed;
    }

    public void setTimeElapsed(Integer timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public Integer getTable() {
        return table;
    }

    public void setTable(Integer table) {
        this.table = table;
    }

    public Integer getDiscont() {
        return discont;
    }

    public void setDiscont(Integer discont) {
        this.discont = discont;
    }

    public Long getSumma() {
        return summa;
    }

    public void setSumma(Long summa) {
        this.summa = summa;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * Recomputes summa and ves from price, amount, option and portion. Call it again after
     * changing any of these, because nothing updates summa automatically.
     */
    public void setBasketSumma() {

        // The cast makes the whole product long, so price * amount * 10 cannot overflow int. For
        // example, price 150 and amount 3 give 4500. A null price, amount or option throws
        // NullPointerException on unboxing or on equals.
        Long val = (long) (this.price) * this.amount * 10;
        // Reset first so that a line whose option no longer matches the weighed option does not
        // keep a stale true.
        this.ves = false;
        this.summa = val;

        // весовая позиция: сумма делится на порцию
        if (this.option.equals("весовой")) {
            // For a weighed line the amount is taken per portion and the result is rounded. For
            // example, price 500, amount 250 and portion 1000 give 1250000 / 1000 = 1250. A
            // portion of 0 makes the double division infinite, and Math.round then returns
            // Long.MAX_VALUE.
            this.summa =  Math.round((double) val / this.portion);
            this.ves = true;
        }

    }

    /**
     * Computed on each call from timeCook and timeElapsed and not read from the timeStatus field.
     * A null timeCook or timeElapsed throws on unboxing.
     */
    public Integer getTimeStatus() {
        // процент наработанного времени от времени приготовления
        if (this.timeCook > 0) {
            // With elapsed 3 and cook time 10 the result is round(300 / 10) = 30. Because
            // timeTicket lowers elaps, the percentage can shrink or become negative.
            return  Math.round((this.timeElapsed * 100.0f) / this.timeCook);
        }

        return 0;
    }

    /**
     * Works like setBasketSumma's check, but it also overwrites the ves field as a side effect and
     * throws if option is null.
     */
    public Boolean getVes() {
        ves = false;
        if (this.option.equals("весовой")) {
            ves = true;
        }
        return ves;
    }


    /**
     * Orders lines by blindex only, in ascending order. Lines with equal blindex compare as 0 even
     * if the other fields differ, and a null blindex on either side throws on unboxing.
     */
    @Override
    public int compareTo(Basket o) {

        // 1 - больше
        // -1 - меньше
        // 0 - равно

        if (this.blindex > o.blindex) {
            return 1;
        } else if (this.blindex < o.blindex) {
            return -1;
        }
        return 0;
    }


    // формирование списка ордера из бд
    public static ArrayList<Basket> getFromBaseList(Integer ordid, Context context)
    {
        // A new helper and connection are made per call and closed at the end, so a caller may run
        // these loaders one after another without managing the database.
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Basket r;
        ArrayList<Basket> bl = new ArrayList<>();

        // The Integer ordid is turned into a String for the bind argument, so a null ordid throws
        // before the query runs.
        Cursor cursor = database.rawQuery("select * from basket where ordid = ? ",
                new String[] { ordid.toString()});

        // moveToFirst returns false on an empty result, and the method then returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                r = new Basket();

                // Columns are read by position from select *. Reordering the basket table's
                // columns breaks every loader in this file. The names used in queries are: 0 _id,
                // 8 col, 10 ordid, 17 bind, 20 elaps, 21 btable, and bstat.
                r.setPid(cursor.getInt(1));
                r.setName(cursor.getString(2));
                r.setOptionId(cursor.getInt(3));
                r.setOption(cursor.getString(4));
                r.setPortion(cursor.getInt(5));
                r.setUnit(cursor.getString(6));
                r.setPrice(cursor.getInt(7));
                r.setAmount(cursor.getInt(8));
                r.setTimeCook(cursor.getInt(9));
                r.setOrdid(cursor.getString(10));
                r.setSklad(cursor.getInt(11));
                r.setNds(cursor.getInt(12));
                r.setPrasch(cursor.getInt(13));
                r.setSrasch(cursor.getInt(14));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                r.setBlindex(cursor.getInt(18));
                r.setStatus(cursor.getInt(19));
                r.setTimeElapsed(cursor.getInt(20));
                r.setTable(cursor.getInt(21));
                r.setDiscont(cursor.getInt(22));
                r.setMark(cursor.getString(23));
                // Must follow the setters above, because it reads price, amount, option and
                // portion.
                r.setBasketSumma();
                bl.add(r);

            }
            while (cursor.moveToNext());
        }
        // The cursor is closed before the database, and both are closed before the list is
        // returned, so the Basket objects hold no database references.
        cursor.close();
        database.close();

        return bl;
    }

    /**
     * Builds the active lines (bstat below 4) for every order and lowers each amount by the
     * amounts already recorded in closed rows (bstat 5). Rows with bstat 4 appear in neither
     * query.
     */
    public static ArrayList<Basket> getFromBaseCookList(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Basket r, sr;
        ArrayList<Basket> bl = new ArrayList<>();

        // сначала закрытые
        ArrayList<Basket> slaveBl = new ArrayList<>();

        // Only amount, ordid and bindex of closed rows are kept, as they are all that the matching
        // step below needs.
        Cursor slaveCursor = database.rawQuery("select * from basket where bstat = ? ",
                new String[] { String.valueOf(5)});

        if (slaveCursor.moveToFirst()) {
            do {
                sr = new Basket();
                sr.setAmount(slaveCursor.getInt(8));
                // replace removes every "в" from the stored ordid, so "в12" becomes "12" and can
                // equal an active row's ordid. A NULL ordid in a closed row throws
                // NullPointerException here.
                sr.setOrdid(slaveCursor.getString(10).replace("в",""));
                sr.setBindex(slaveCursor.getInt(17));
                slaveBl.add(sr);
            }
            while (slaveCursor.moveToNext());
        }
        slaveCursor.close();

        // Active rows are those with bstat 0 to 3; the cursor reads the same column layout as
        // getFromBaseList.
        Cursor cursor = database.rawQuery("select * from basket where bstat < ? ",
                new String[] { String.valueOf(4)});

        if (cursor.moveToFirst()) {
            do {
                r = new Basket();

                r.setPid(cursor.getInt(1));
                r.setName(cursor.getString(2));
                r.setOptionId(cursor.getInt(3));
                r.setOption(cursor.getString(4));
                r.setPortion(cursor.getInt(5));
                r.setUnit(cursor.getString(6));
                r.setPrice(cursor.getInt(7));
                r.setAmount(cursor.getInt(8));
                r.setTimeCook(cursor.getInt(9));
                r.setOrdid(cursor.getString(10));
                r.setSklad(cursor.getInt(11));
                r.setNds(cursor.getInt(12));
                r.setPrasch(cursor.getInt(13));
                r.setSrasch(cursor.getInt(14));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                r.setBlindex(cursor.getInt(18));
                r.setStatus(cursor.getInt(19));
                r.setTimeElapsed(cursor.getInt(20));
                r.setTable(cursor.getInt(21));
                r.setDiscont(cursor.getInt(22));
                r.setMark(cursor.getString(23));

                // summa is computed here, before the subtraction below, so it reflects the amount
                // stored in the row and not the reduced one.
                r.setBasketSumma();
                // если ордер есть в списке slaveBl
                // то уменьшить зоказ на число в slaveBl
                for (Basket s: slaveBl
                ) {
                    // The active row's ordid is used as stored, without removing "в". bindex
                    // values are compared as text, so equal numbers always match. Every matching
                    // closed row is subtracted, not just the first.
                    if (s.getOrdid().equals(r.getOrdid()) &&
                            s.getBindex().toString().equals(r.getBindex().toString())
                    ) {
                        // For example, an active amount 4 and two matching closed rows of 1 each
                        // leave 2. Nothing stops the result from going below zero.
                        r.setAmount(r.getAmount() - s.getAmount());
                    }
                }

                bl.add(r);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return bl;
    }

    /**
     * Same as getFromBaseCookList, but the active set is only rows whose bstat is 2 or 3.
     */
    public static ArrayList<Basket> getFromBaseReadyList(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Basket r, sr;
        ArrayList<Basket> bl = new ArrayList<>();

        // сначала закрытые
        ArrayList<Basket> slaveBl = new ArrayList<>();

        Cursor slaveCursor = database.rawQuery("select * from basket where bstat = ? ",
                new String[] { String.valueOf(5)});

        if (slaveCursor.moveToFirst()) {
            do {
                sr = new Basket();
                sr.setAmount(slaveCursor.getInt(8));
                sr.setOrdid(slaveCursor.getString(10).replace("в",""));
                sr.setBindex(slaveCursor.getInt(17));
                slaveBl.add(sr);
            }
            while (slaveCursor.moveToNext());
        }
        slaveCursor.close();


        // Status 0, 1 and 4 rows are left out here, unlike the cook list, which takes every bstat
        // below 4.
        Cursor cursor = database.rawQuery("select * from basket where bstat  = ? or bstat  = ? ",
                new String[] { String.valueOf(2),  String.valueOf(3)});

        if (cursor.moveToFirst()) {
            do {
                r = new Basket();

                r.setPid(cursor.getInt(1));
                r.setName(cursor.getString(2));
                r.setOptionId(cursor.getInt(3));
                r.setOption(cursor.getString(4));
                r.setPortion(cursor.getInt(5));
                r.setUnit(cursor.getString(6));
                r.setPrice(cursor.getInt(7));
                r.setAmount(cursor.getInt(8));
                r.setTimeCook(cursor.getInt(9));
                r.setOrdid(cursor.getString(10));
                r.setSklad(cursor.getInt(11));
                r.setNds(cursor.getInt(12));
                r.setPrasch(cursor.getInt(13));
                r.setSrasch(cursor.getInt(14));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                r.setBlindex(cursor.getInt(18));
                r.setStatus(cursor.getInt(19));
                r.setTimeElapsed(cursor.getInt(20));
                r.setTable(cursor.getInt(21));
                r.setDiscont(cursor.getInt(22));
                r.setMark(cursor.getString(23));

                r.setBasketSumma();

                // если ордер есть в списке slaveBl
                // то уменьшить зоказ на число в slaveBl
                for (Basket s: slaveBl
                     ) {
                    if (s.getOrdid().equals(r.getOrdid()) &&
                      s.getBindex().toString().equals(r.getBindex().toString())
                    ) {
                        r.setAmount(r.getAmount() - s.getAmount());
                    }
                }
                bl.add(r);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();

        return bl;
    }

     /**
      * table is passed as text and compared with the btable column in both queries, so only closed
      * and active rows of that one table are matched against each other.
      */
     public static ArrayList<Basket> getFromBaseListByTable(String table, Context context)
    {
        // получение списка блюд стола
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Basket r, sr;
        ArrayList<Basket> bl = new ArrayList<>();

        // сначала закрытые
        ArrayList<Basket> slaveBl = new ArrayList<>();

        // Closed rows are limited to the same table, so a closed row from another table never
        // reduces this table's lines.
        Cursor slaveCursor = database.rawQuery("select * from basket where btable = ? and bstat = ? ",
                new String[] {table, String.valueOf(5)});

        if (slaveCursor.moveToFirst()) {
            do {
                sr = new Basket();
                sr.setAmount(slaveCursor.getInt(8));
                sr.setOrdid(slaveCursor.getString(10).replace("в",""));
                sr.setBindex(slaveCursor.getInt(17));
                slaveBl.add(sr);
            }
            while (slaveCursor.moveToNext());
        }
        slaveCursor.close();

        // Active rows of the table with bstat below 4, loaded in the same column order as the
        // other loaders.
        Cursor cursor = database.rawQuery("select * from basket where btable = ? and bstat < ? ",
                new String[] {table, String.valueOf(4)});

        if (cursor.moveToFirst()) {
            do {
                r = new Basket();

                r.setPid(cursor.getInt(1));
                r.setName(cursor.getString(2));
                r.setOptionId(cursor.getInt(3));
                r.setOption(cursor.getString(4));
                r.setPortion(cursor.getInt(5));
                r.setUnit(cursor.getString(6));
                r.setPrice(cursor.getInt(7));
                r.setAmount(cursor.getInt(8));
                r.setTimeCook(cursor.getInt(9));
                r.setOrdid(cursor.getString(10));
                r.setSklad(cursor.getInt(11));
                r.setNds(cursor.getInt(12));
                r.setPrasch(cursor.getInt(13));
                r.setSrasch(cursor.getInt(14));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                r.setBlindex(cursor.getInt(18));
                r.setStatus(cursor.getInt(19));
                r.setTimeElapsed(cursor.getInt(20));
                r.setTable(cursor.getInt(21));
                r.setDiscont(cursor.getInt(22));
                r.setMark(cursor.getString(23));

                r.setBasketSumma();
                // если ордер есть в списке slaveBl
                // то уменьшить зоказ на число в slaveBl
                for (Basket s: slaveBl
                ) {
                    if (s.getOrdid().equals(r.getOrdid()) &&
                            s.getBindex().toString().equals(r.getBindex().toString())
                    ) {
                        r.setAmount(r.getAmount() - s.getAmount());
                    }
                }

                bl.add(r);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();


        return bl;
    }

    /**
     * ordid is expected without the "в" prefix. The closed-row query adds the prefix itself and
     * the active-row query uses ordid as given.
     */
    public static ArrayList<Basket> getFromBaseListByOrder(String ordid, Context context)
    {
        // получение списка блюд заказа
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Basket r, sr;
        ArrayList<Basket> bl = new ArrayList<>();

        // сначала закрытые
        ArrayList<Basket> slaveBl = new ArrayList<>();

        // Closed rows are looked up under "в" + ordid. For ordid "12" the query matches "в12", and
        // the replace below turns it back into "12" for comparison.
        Cursor slaveCursor = database.rawQuery("select * from basket where ordid = ? and bstat = ? ",
                new String[] {"в" + ordid, String.valueOf(5)});

        if (slaveCursor.moveToFirst()) {
            do {
                sr = new Basket();
                sr.setAmount(slaveCursor.getInt(8));
                sr.setOrdid(slaveCursor.getString(10).replace("в",""));
                sr.setBindex(slaveCursor.getInt(17));
                slaveBl.add(sr);
            }
            while (slaveCursor.moveToNext());
        }
        slaveCursor.close();

        // String.valueOf on a String returns the same text, so active rows are matched on the
        // plain ordid.
        Cursor cursor = database.rawQuery("select * from basket where ordid = ? and bstat < ? ",
                new String[] {String.valueOf(ordid), String.valueOf(4)});

        if (cursor.moveToFirst()) {
            do {
                r = new Basket();

                r.setPid(cursor.getInt(1));
                r.setName(cursor.getString(2));
                r.setOptionId(cursor.getInt(3));
                r.setOption(cursor.getString(4));
                r.setPortion(cursor.getInt(5));
                r.setUnit(cursor.getString(6));
                r.setPrice(cursor.getInt(7));
                r.setAmount(cursor.getInt(8));
                r.setTimeCook(cursor.getInt(9));
                r.setOrdid(cursor.getString(10));
                r.setSklad(cursor.getInt(11));
                r.setNds(cursor.getInt(12));
                r.setPrasch(cursor.getInt(13));
                r.setSrasch(cursor.getInt(14));
                r.setGtin(cursor.getString(15));
                r.setSerial(cursor.getString(16));
                r.setBindex(cursor.getInt(17));
                r.setBlindex(cursor.getInt(18));
                r.setStatus(cursor.getInt(19));
                r.setTimeElapsed(cursor.getInt(20));
                r.setTable(cursor.getInt(21));
                r.setDiscont(cursor.getInt(22));
                r.setMark(cursor.getString(23));

                r.setBasketSumma();
                // если ордер есть в списке slaveBl
                // то уменьшить зоказ на число в slaveBl
                for (Basket s: slaveBl
                ) {
                    if (s.getOrdid().equals(r.getOrdid()) &&
                            s.getBindex().toString().equals(r.getBindex().toString())
                    ) {
                        r.setAmount(r.getAmount() - s.getAmount());
                    }
                }

                bl.add(r);

            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();


        return bl;
    }

    /**
     * Writes this object's status into bstat of every row with this ordid and bindex. ordid and
     * bindex must be set first, and a null bindex throws on toString.
     */
    public void saveBasketStatus(Context context)
    {
         DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("bstat", status);


        // The rows are found first and then updated one by one by _id while the cursor stays open.
        Cursor c = database.rawQuery("select * from basket where ordid = ? and bind = ?",
                new String[] {ordid, bindex.toString()});

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(0);
                // All matching rows are updated, whereas BasketCook.setBasketStatus updates only
                // the first match.
                database.update("basket", cv, "_id = ? ", new String[]{String.valueOf(id)});
            } while (c.moveToNext());
        }

        c.close();
        database.close();
    }

    /**
     * Every call lowers elaps by exactly one for each row with bstat below 4, so the number of
     * calls sets how far the counter moves.
     */
    public static void timeTicket(Context context)
    {
        // у позиций с bstat < 4 наработанное время уменьшается на 1

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Rows with bstat 4 or higher keep their elaps unchanged.
        Cursor c = database.rawQuery("select * from basket where bstat < ? ",
                new String[] { String.valueOf(4)});

        if (c.moveToFirst()) {
            do {
                // The same ContentValues is reused, so it is cleared before each row to hold only
                // the new elaps value.
                cv.clear();
                int id = c.getInt(0);
                // Column 20 is elaps. A row holding 10 is written back as 9.
                int bt = c.getInt(20);
                bt--;
                cv.put("elaps", bt );
                database.update("basket", cv, "_id = ? ", new String[]{String.valueOf(id)});
            } while (c.moveToNext());
        }

        c.close();
        database.close();

    }

    /**
     * Deletes every basket row whose ordid equals the given text exactly, so a prefixed ordid such
     * as one starting with "в" is only removed when passed with that prefix.
     */
    public static void clearBaseByOrder(String ordid, Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        Cursor cursor = database.rawQuery("select * from basket where ordid= ?",
                 new String[] { ordid});


        if (cursor.moveToFirst()) {

            do {
                // Each row is deleted by its _id while the select cursor is still being walked. An
                // empty result deletes nothing.
                database.delete("basket", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
            } while (cursor.moveToNext());

        }

        cursor.close();
        database.close();

    }

    /**
     * Removes the rows that have this object's ordid and bindex, which must both be set before the
     * call.
     */
    public void deleteFromBase(Context context)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase database = databaseHelper.getReadableDatabase();

        // The pair ordid and bind is what identifies a line here. Duplicate rows with the same
        // pair are all deleted.
        Cursor cursor = database.rawQuery("select * from basket where ordid= ? and bind = ? ",
                new String[] { ordid, bindex.toString()});


        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                database.delete("basket", "_id = ?", new String[]{String.valueOf(id)});
            } while (cursor.moveToNext());

        }

        cursor.close();
        database.close();

    }

    /**
     * Mirrors setBasketSumma using discont instead of price, but it stores nothing and leaves
     * summa and ves unchanged.
     */
    public Long getSummaDiscont() {
        // The long cast keeps discont * amount * 10 from overflowing int. For example, discont 50
        // and amount 300 give 150000.
        Long val = (long)(discont) * amount * 10;
        if (this.option.equals("весовой")) {
            // Long division drops the remainder instead of rounding: 150000 / 1000 gives 150, and
            // 1999 / 1000 gives 1. A portion of 0 throws ArithmeticException.
            val =  val / portion;
        }
        return val;
    }





}
