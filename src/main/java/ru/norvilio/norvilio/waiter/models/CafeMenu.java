/*
 * Describes menu categories and builds them from the local items table, where categories and
 * products share one table. Category rows have isgroup = 1, and a product points to its category
 * through pid. getFullList returns categories, each with a reduced product list. getListMenuName
 * returns categories with parent and photo but leaves products null. getProductListByCategory
 * returns the fuller product data of one category. Columns are read by position, so every method
 * depends on the column order of the items table.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CafeMenu {

    @Expose
    @SerializedName("category")
    private String category;
    @Expose
    @SerializedName("pos")
    private Integer pos;
    @Expose
    @SerializedName("category_id")
    private Integer categoryId;
    @Expose
    @SerializedName("parent")
    private Integer parent;
    @Expose
    @SerializedName("photo")
    private String photo;
    @Expose
    @SerializedName("products")
    private ArrayList<Item> products = null;

    private Integer numObjects;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public Integer getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


    public ArrayList<Item> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Item> products) {
        this.products = products;
    }

    public Integer getNumObjects() {
        return numObjects;
    }

    public void setNumObjects(int numObjects) {
        this.numObjects = numObjects;
    }

    /**
     * Runs one query for the categories and then one query per category, so n categories cost n +
     * 1 queries on the same connection. The deleted argument is not used in the queries.
     */
    public static ArrayList<CafeMenu> getFullList(Context context, Integer deleted)
    {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase dbd = databaseHelper.getReadableDatabase();
        // Categories are ordered by posit ascending. Column 1 holds the id, column 4 the position
        // and column 5 the name.
        Cursor cursor = dbd.rawQuery("select * from items where isgroup= 1  order by posit asc ", null);
        ArrayList<CafeMenu> cafeMenuList = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do{
                CafeMenu cafeMenu = new CafeMenu();
                cafeMenu.setCategoryId(cursor.getInt(1));
                cafeMenu.setPos(cursor.getInt(4));
                cafeMenu.setCategory(cursor.getString(5));
                cafeMenuList.add(cafeMenu);
            }while(cursor.moveToNext());
        }
        cursor.close();
        // The connection stays open through this loop and is closed only after every category has
        // its products, because each iteration runs its own query.
        for(CafeMenu cm : cafeMenuList)
        {
            // Products here are ordered by name and include every row whose pid matches, with no
            // filter on column 3. Only id, name and unit are filled.
            Cursor productCursor = dbd.rawQuery("select * from items where pid=? order by name", new String[] { String.valueOf(cm.getCategoryId()) });
            ArrayList<Item> itemArrayList = new ArrayList<>();
            if(productCursor.moveToFirst())
            {
                do{
                    Item item = new Item();
                    item.setId(productCursor.getInt(1));
                    item.setName(productCursor.getString(5));
                    item.setUnit(productCursor.getString(10));
                    itemArrayList.add(item);
                }while(productCursor.moveToNext());
            }
            productCursor.close();
            cm.products = itemArrayList;
        }
        dbd.close();
        return  cafeMenuList;
    }

    /**
     * Returns the name unchanged when it is no longer than lengh. Otherwise it keeps the first
     * lengh - 1 characters, so ("Espresso", 5) gives "Espr". A null name throws
     * NullPointerException.
     */
    public static String shortName(String name, int lengh)
    {
        String nameShort = "";
        if(name.length() > lengh){
            nameShort = name.substring(0, lengh -1);
        }else nameShort = name;
        return nameShort;
    }
    /**
     * Makes a single query with no product lookups. The same isgroup = 1 rows as in getFullList
     * are returned with parent (column 2) and photo (column 6) added, while products stays null.
     */
    public static ArrayList<CafeMenu> getListMenuName(Context context)
    {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase dbd = dh.getReadableDatabase();
        Cursor cursor = dbd.rawQuery("select * from items where isgroup=?  order by posit asc ", new String[] { String.valueOf(1) });
        ArrayList<CafeMenu> cafeMenuList = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do{
                CafeMenu cafeMenu = new CafeMenu();
                cafeMenu.setCategoryId(cursor.getInt(1));
                cafeMenu.setParent(cursor.getInt(2));
                cafeMenu.setPos(cursor.getInt(4));
                cafeMenu.setCategory(cursor.getString(5));
                cafeMenu.setPhoto(cursor.getString(6));
                cafeMenuList.add(cafeMenu);
            }while(cursor.moveToNext());
        }
        cursor.close();
        dbd.close();
        return cafeMenuList;
    }
    /**
     * Returns the direct children of category idcat ordered by posit. Unlike getFullList, it fills
     * price, time, make and the two count columns (16 and 17).
     */
    public static ArrayList<Item> getProductListByCategory(Integer idcat, Context context)
    {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase dbd = dh.getReadableDatabase();

        Cursor cursor = dbd.rawQuery("select * from items where pid=?  order by posit asc ", new String[] { String.valueOf(idcat) });
        ArrayList<Item> itemArrayList = new ArrayList<>();
        if(cursor.moveToFirst())
        {
            do{
                // Rows whose column 3 is non-zero are skipped, so only rows with 0 there become
                // items.
                if(cursor.getInt(3) == 0)
                {
                    Item item = new Item();
                    item.setId(cursor.getInt(1));
                    item.setPos(cursor.getInt(4));
                    item.setName(cursor.getString(5));
                    item.setPhoto(cursor.getString(6));
                    item.setSale(cursor.getString(7));
                    item.setTime(cursor.getInt(8));
                    item.setUnit(cursor.getString(10));
                    item.setMake(cursor.getString(14));
                    item.setCol_wroff(cursor.getInt(16));
                    item.setCol_inventar(cursor.getInt(17));

                    itemArrayList.add(item);
                }
            }while(cursor.moveToNext());
        }
        cursor.close();
        dbd.close();
        return itemArrayList;
    }
}
