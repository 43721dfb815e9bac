/*
 * Records per-shift, per-product counts: the opening quantity, the closing quantity and the
 * amounts moved in and out, mirrored in the local SQLite table smenaprod. A row is identified by
 * the pair of shift number and product id. The two-key getFromBase and saveToBase both search on
 * that pair, so loading an object, changing it and saving it updates a single row. Columns are
 * read by position: index 0 is _id, and 1 to 6 are shift, product, open, close, in and out. Each
 * method opens and closes its own DatabaseHelper connection.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SmenaProduct {

    @SerializedName("numSmena")
    @Expose
    private Integer numSmena;

    @SerializedName("idProduct")
    @Expose
    private Integer idProduct;

    /**
     * Quantity at the start of the shift, stored in the spopen column.
     */
    @SerializedName("openCol")
    @Expose
    private Integer openCol;

    /**
     * Current or closing quantity, stored in the spclose column; getCol reads only this value.
     */
    @SerializedName("closeCol")
    @Expose
    private Integer closeCol;

    /**
     * Amount brought in during the shift, stored in the spin column.
     */
    @SerializedName("inCol")
    @Expose
    private Integer inCol;

    /**
     * Amount given out during the shift, stored in the spout column. The shift-list query filters
     * and sorts on it.
     */
    @SerializedName("outCol")
    @Expose
    private Integer outCol;

    /**
     * All six values start at 0 rather than null, so a default object can be passed to saveToBase,
     * whose query calls toString on the two keys.
     */
    public SmenaProduct(){
        this.numSmena = 0;
        this.idProduct = 0;
        this.openCol = 0;
        this.closeCol = 0;
        this.inCol = 0;
        this.outCol = 0;
    }

    /**
     * The arguments come in the order shift, opening count, then product. closeCol starts equal to
     * openCol, so opening with 12 units gives closeCol 12 and zero movement.
     */
    public SmenaProduct(Integer numSmena, Integer openCol, Integer idProduct){
        this.numSmena = numSmena;
        this.idProduct = idProduct;
        this.openCol = openCol;
        this.closeCol = openCol;
        this.inCol = 0;
        this.outCol = 0;
    }

    public Integer getNumSmena() {
        return numSmena;
    }

    public void setNumSmena(Integer numSmena) {
        this.numSmena = numSmena;
    }

    public Integer getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(Integer idProduct) {
        this.idProduct = idProduct;
    }

    public Integer getOpenCol() {
        return openCol;
    }

    public void setOpenCol(Integer openCol) {
        this.openCol = openCol;
    }

    public Integer getCloseCol() {
        return closeCol;
    }

    public void setCloseCol(Integer closeCol) {
        this.closeCol = closeCol;
    }

    public Integer getInCol() {
        return inCol;
    }

    public void setInCol(Integer inCol) {
        this.inCol = inCol;
    }

    public Integer getOutCol() {
        return outCol;
    }

    public void setOutCol(Integer outCol) {
        this.outCol = outCol;
    }

    /**
     * Loads the row for this shift and product and returns this. When no row exists, the object
     * gets those two keys and zero counts, so a following saveToBase inserts it.
     */
    public SmenaProduct getFromBase(Integer smena, Integer product, Context context){
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from smenaprod where smena = "
                + smena.toString() + " and prod = " + product.toString(), null);
        if(cursor.moveToFirst()) {
            this.numSmena = cursor.getInt(1);
            this.idProduct = cursor.getInt(2);
            this.openCol = cursor.getInt(3);
            this.closeCol = cursor.getInt(4);
            this.inCol = cursor.getInt(5);
            this.outCol = cursor.getInt(6);
        } else {
            this.numSmena = smena;
            this.idProduct = product;
            this.openCol = 0;
            this.closeCol = 0;
            this.inCol = 0;
            this.outCol = 0;
        }
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Reads only column 4, the closing quantity, and returns 0 when the pair has no row.
     */
    public static Integer getCol(Integer smena, Integer product, Context context){
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Integer col = 0;
        Cursor cursor = db.rawQuery("select * from smenaprod where smena = "
                + smena.toString() + " and prod = " + product.toString(), null);
        if(cursor.moveToFirst()) {
            col = cursor.getInt(4);
        }
        cursor.close();
        db.close();
        return col;
    }

    /**
     * This overload differs by argument count. It returns only the shift's products with a
     * positive out amount, largest first: out values 5, 0 and 9 give two entries, 9 and then 5.
     */
    public static ArrayList<SmenaProduct> getFromBase(Integer smena, Context context){
        ArrayList<SmenaProduct> smenaProductList = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from smenaprod where spout > 0  and smena = "
                + smena.toString() + " order by spout DESC", null);
        if(cursor.moveToFirst()){
            do{
                SmenaProduct smenaProduct = new SmenaProduct();
                smenaProduct.numSmena = cursor.getInt(1);
                smenaProduct.idProduct = cursor.getInt(2);
                smenaProduct.openCol = cursor.getInt(3);
                smenaProduct.closeCol = cursor.getInt(4);
                smenaProduct.inCol = cursor.getInt(5);
                smenaProduct.outCol = cursor.getInt(6);
                smenaProductList.add(smenaProduct);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return smenaProductList;
    }

    /**
     * Upserts on the pair of shift and product: an existing row is updated through its _id,
     * otherwise a new row is inserted. Both keys must be non-null, since their toString builds the
     * query.
     */
    public void saveToBase(Context context){
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("smena", numSmena);
        contentValues.put("prod", idProduct);

        contentValues.put("spopen", openCol);
        contentValues.put("spclose", closeCol);

        contentValues.put("spin", inCol);
        contentValues.put("spout", outCol);
        Cursor cursor = db.rawQuery("select * from smenaprod where smena = "
                + numSmena.toString() + " and prod = " + idProduct.toString(), null);
        if (cursor.moveToFirst()) {
            db.update("smenaprod", contentValues,
                    "_id" + " = " + String.valueOf(cursor.getInt(0)), null);
        } else {
            db.insert("smenaprod", null, contentValues);
        }
        cursor.close();
        db.close();
    }

    //Все продукты смены
    public static ArrayList<SmenaProduct> getFromBaseBySmena(Integer numSmena, Context context){
        // Unlike the filtered overload, returns every row of the shift in table order, including
        // rows with no out amount. An unknown shift gives an empty list.
        ArrayList<SmenaProduct> smenaProductList = new ArrayList<>();
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(context);
        db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from smenaprod where smena = "
                + numSmena.toString(), null);
        if(cursor.moveToFirst()){
            do{
                SmenaProduct smenaProduct = new SmenaProduct();
                smenaProduct.numSmena = cursor.getInt(1);
                smenaProduct.idProduct = cursor.getInt(2);
                smenaProduct.openCol = cursor.getInt(3);
                smenaProduct.closeCol = cursor.getInt(4);
                smenaProduct.inCol = cursor.getInt(5);
                smenaProduct.outCol = cursor.getInt(6);
                smenaProductList.add(smenaProduct);
            }while(cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return smenaProductList;
    }

}
