/*
 * Represents a product both as a Gson-mapped object and as a row of the local SQLite items table.
 * getFromBase fills the instance it is called on from the row whose siteid matches. It then
 * attaches that product's options from the option table, queried through the same open database.
 * InetOrder.saveToBase relies on this to fill basket lines with name, cook time, unit, store name
 * and option prices.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Item {
        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("sale")
        @Expose
        private String sale;
        @SerializedName("pos")
        @Expose
        private Integer pos;
        @SerializedName("photo")
        @Expose
        private String photo;
        /**
         * Has no Gson annotations. getFromBase sets it only when at least one option row exists,
         * so on a fresh Item it can stay null.
         */
        private ArrayList<Option> option = null;
        @SerializedName("time")
        @Expose
        private Integer time;
        @SerializedName("sklad")
        @Expose
        private String sklad;
        @SerializedName("unit")
        @Expose
        private String unit;
        @SerializedName("nds")
        @Expose
        private Integer nds;
        @SerializedName("prasch")
        @Expose
        private Integer prasch;
        @SerializedName("srasch")
        @Expose
        private Integer srasch;
        /**
         * Has no Gson annotations and, unlike col_wroff and col_inventar, is not filled by
         * getFromBase.
         */
        private Integer col;
        @SerializedName("make")
        @Expose
        private String make;
        @SerializedName("akcis")
        @Expose
        private String akcis;
        private Integer col_wroff;
        private Integer col_inventar;
        @SerializedName("sum")
        @Expose
        private String sum;

    public Item() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(Integer pos) {

        this.pos = pos;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public ArrayList<Option> getOption() {
        return option;
    }

    public void setOption(ArrayList<Option> option) {
        this.option = option;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getSklad() {
        return sklad;
    }

    public void setSklad(String sklad) {
        this.sklad = sklad;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public Integer getCol() {
        return col;
    }

    public void setCol(Integer col) {
        this.col = col;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getAkcis() {
        return akcis;
    }

    public void setAkcis(String akcis) {
        this.akcis = akcis;
    }

    public Integer getCol_wroff() {
        return col_wroff;
    }

    public void setCol_wroff(Integer col_wroff) {
        this.col_wroff = col_wroff;
    }

    public Integer getCol_inventar() {
        return col_inventar;
    }

    public void setCol_inventar(Integer col_inventar) {
        this.col_inventar = col_inventar;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    /**
     * Mutates and returns this instance. When no items row has the given siteid, every field keeps
     * its previous value. siteId.toString() throws NullPointerException on null.
     */
    public Item getFromBase(Integer siteId, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from items where siteid = ? ", new String[]{siteId.toString()});
        if(cursor.moveToFirst()){
            // Columns are read by fixed position, skipping 0, 2 and 3, so id comes from column 1
            // and not from the siteid that was matched.
            this.id=cursor.getInt(1);
            this.pos=cursor.getInt(4);
            this.name=cursor.getString(5);
            this.photo=cursor.getString(6);
            this.sale=cursor.getString(7);
            this.time = cursor.getInt(8);
            this.sklad= cursor.getString(9);
            this.unit=cursor.getString(10);
            this.nds=cursor.getInt(11);
            this.prasch=cursor.getInt(12);
            this.srasch=cursor.getInt(13);
            this.make=cursor.getString(14);
            this.akcis=cursor.getString(15);
            this.col_wroff=cursor.getInt(16);
            this.col_inventar=cursor.getInt(17);
            this.sum=cursor.getString(18);
            ArrayList<Option> options = new ArrayList<Option>();
                // Options are looked up with the same siteId value, so idprod in the option table
                // is compared against the site id, not against the id just read from column 1.
                Cursor optionCursor=db.rawQuery("select * from option where idprod = ? ", new String[]{siteId.toString()});
                if(optionCursor.moveToFirst()){
                    Option option;
                    do{
                        option = new Option();
                        // Option columns 2 to 5 map to opt, optid, port and price; columns 0 and 1
                        // are not read.
                        option.setOpt(optionCursor.getString(2));
                        option.setOptid(optionCursor.getInt(3));
                        option.setPort(optionCursor.getInt(4));
                        option.setPrice(optionCursor.getInt(5));
                        options.add(option);
                    }while (optionCursor.moveToNext());
                    // The list is assigned only after at least one row was read, so a product with
                    // no options leaves this.option as it was.
                    this.option = options;
                }
                // The option cursor is closed inside the branch that opened it, before the items
                // cursor and the database are closed.
                optionCursor.close();
        }
        cursor.close();
        db.close();
    return this;
    }
}
