/*
 * Holds a server reply with menu categories and their products, price options, cash and kitchen IP
 * addresses and a stat flag, and writes it into local SQLite. saveToBase clears and refills the
 * items and option tables, keying each upsert by the server id, then stores the IPs and stat on
 * the Cafe record. clearAllBase is separate: it empties most local tables, keeps some personal,
 * skidka and klient rows, and resets the cash state with a blank Kassa.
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

public class DataResive {


    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("ipkassa")
    @Expose
    private String ipkassa;
    @SerializedName("ipcook")
    @Expose
    private String ipcook;
    @SerializedName("stat")
    @Expose
    private String stat;
    /**
     * The JSON key is prices but the field holds Option objects, which saveToBase writes to the
     * option table.
     */
    @SerializedName("prices")
    @Expose
    private ArrayList<Option> options = null;
    @SerializedName("cafemenu")
    @Expose
    private ArrayList<CafeMenu> cafemenu = null;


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

    public ArrayList<CafeMenu> getCafeMenu() {
        return cafemenu;
    }

    public void setCafeMenu(ArrayList<CafeMenu> cafemenu) {
        this.cafemenu = cafemenu;
    }

    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    /**
     * Precondition: cafemenu, options and stat must be non-null, since each is dereferenced
     * without a check.
     */
    public void saveToBase(Context context){
        ArrayList<CafeMenu> categories = this.cafemenu;
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getWritableDatabase();

        // The old items and option rows are deleted only when the reply carries at least one
        // category; with an empty menu the existing rows stay and only options are upserted.
        if(categories.size()>0) {
            Cursor cursor = db.rawQuery("select * from items",null);
            if (cursor.moveToFirst()){
                do {
                    // Rows are deleted one by one by _id while the cursor walks the full table,
                    // which empties it.
                    db.delete("items", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
                }while (cursor.moveToNext());
            }
            cursor.close();
            cursor = db.rawQuery("select * from option",null);
            if (cursor.moveToFirst()){
                do {
                    db.delete("option", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
                }while (cursor.moveToNext());
            }
            cursor.close();
        }

        // One ContentValues is reused for every row; clear() before each fill keeps product-only
        // keys such as sale or nds out of the next category's row.
        ContentValues values = new ContentValues();
        //записываем в items
        for (int i = 0; i < categories.size(); i++) {
            CafeMenu category = categories.get(i);
            values.clear();
            // Categories are stored as items with isgroup 1 and pid taken from the category's
            // parent; coli -1 and colw 0 are written for every category and product row.
            values.put("siteid", category.getCategoryId());
            values.put("pid",  category.getParent());
            values.put("isgroup",1);

            values.put("name",category.getCategory());
            values.put("photo", category.getPhoto());
            values.put("posit", category.getPos());
            values.put("coli",-1);
            values.put("colw",0);
            // Categories and products share the siteid lookup, so an upsert updates the first
            // items row with that siteid, group or not, and inserts only when none exists.
            Cursor cursor = db.rawQuery("select * from items where siteid=?", new String[] {String.valueOf(category.getCategoryId())});
            if(cursor.moveToFirst()) {
                db.update("items", values, "_id=" + String.valueOf(cursor.getInt(0)), null);
            }else{
                db.insert("items", null, values);
            }
            cursor.close();

            ArrayList<Item> products = category.getProducts();
            // getProducts must return a non-null list for every category.
            for (int j = 0; j < products.size(); j++) {
                Item product = products.get(j);
                values.clear();
                values.put("siteid", product.getId());
                // pid links each product to its category's site id, not to the category's local
                // _id.
                values.put("pid", category.getCategoryId());
                values.put("isgroup", 0);
                values.put("name", product.getName());
                values.put("photo", product.getPhoto());
                values.put("posit", product.getPos());
                values.put("sale", product.getSale());
                values.put("time", product.getTime());
                values.put("sklad", product.getSklad());
                values.put("unit", product.getUnit());
                values.put("nds", product.getNds());
                values.put("prasch", product.getPrasch());
                values.put("srasch", product.getSrasch());
                values.put("make", product.getMake());
                values.put("akcis", product.getAkcis());
                values.put("coli", -1);
                values.put("colw", 0);
                values.put("isum", product.getSum());
                Cursor productCursor = db.rawQuery("select * from items where siteid=?", new String[]{String.valueOf(product.getId())});
                if (productCursor.moveToFirst()) {
                    db.update("items", values, "_id=" + String.valueOf(productCursor.getInt(0)), null);
                } else {
                    db.insert("items", null, values);
                }
                productCursor.close();

            }
        }


        //записываем опции
        ArrayList<Option> opt = this.options;
        // Options are upserted by optid, so a local option missing from the reply survives unless
        // the categories branch above already cleared the table.
        for (int i = 0; i < opt.size(); i++) {
            Option option = opt.get(i);
            values.clear();
            values.put("idprod", option.getPid());
            values.put("opt",  option.getOpt());
            values.put("optid",option.getOptid());
            values.put("port", option.getPort());
            values.put("price", option.getPrice());
            Cursor cursor = db.rawQuery("select * from option where optid=?", new String[] {String.valueOf(option.getOptid())});
            if(cursor.moveToFirst()) {
                db.update("option", values, "_id=" + String.valueOf(cursor.getInt(0)), null);
            }else{
                db.insert("option", null, values);
            }
            cursor.close();
        }
        Cafe in = new Cafe().getFromBase(context);
        // Only the exact string "False" sets stat false; any other value, including "false", sets
        // it true.
        if(stat.equals("False")){
            in.setStat(false);
        }else{
            in.setStat(true);
        }
        in.setCashIp(ipkassa);
        in.setCookIp(ipcook);
        // The Cafe is saved while this method's own connection is still open; that connection is
        // closed only afterwards.
        in.saveToBase(context);
        db.close();
    }

    /**
     * Wipes local data table by table, deleting rows one at a time by _id as each cursor is
     * walked; most tables are emptied entirely, with the exceptions noted below.
     */
    public static void clearAllBase(Context context){
        DatabaseHelper sqlHelper = new DatabaseHelper(context);
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from items",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("items", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from option",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("option", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from sklad",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("sklad", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from room",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("room", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from equipment",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("equipment", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from personal",null);
        if (cursor.moveToFirst()){
            do {
                // In personal, only rows whose column 11 is greater than 4 are deleted; the rest
                // survive the wipe.
                if(cursor.getInt(11)>4) {
                    Log.e("pers del",String.valueOf(cursor.getInt(11)));
                    db.delete("personal", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from skidka",null);
        if (cursor.moveToFirst()){
            do {
                // In skidka, rows whose column 1 is 0 or less are kept.
                if(cursor.getInt(1)>0) {
                    db.delete("skidka", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from markup",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("markup", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from orders",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("orders", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from klient",null);
        if (cursor.moveToFirst()){
            do {
                // In klient the test uses column 0, the _id, so rows with _id 3 or less are kept;
                // the log prints column 1, not the id.
                if(cursor.getInt(0)>3) {
                    Log.e("klient del", String.valueOf(cursor.getInt(1)));
                    db.delete("klient", "_id = ?", new String[]{String.valueOf(cursor.getInt(0))});
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from smenaprod",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("smenaprod", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from basket",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("basket", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from kassa",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("kassa", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();

        // Right after the kassa table is emptied, a Kassa built from zeros and empty strings is
        // saved through Kassa.saveToBase, so the table then holds whatever that method writes for
        // a blank record.
        Kassa kassa = new Kassa(0,0,"",0,"",
                0,0,0,0,"",0,
                "","","",0);
        kassa.saveToBase(context);
        // chut is cleared last, after the Kassa save, with the same row-by-row deletion.
        cursor = db.rawQuery("select * from chut",null);
        if (cursor.moveToFirst()){
            do {
                db.delete("chut", "_id = ?", new String[] {String.valueOf(cursor.getInt(0))});
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }


}
