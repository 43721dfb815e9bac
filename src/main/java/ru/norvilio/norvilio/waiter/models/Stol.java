/*
 * Builds per-table summaries from the local SQLite database. For each table number in a range it
 * counts the table's open orders, totals their sums and counts its basket rows with bstat below 4.
 * Objects are only filled by getFromBase, since the class has no setters.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Stol {

    private Integer number;
    private Integer numOrders;
    private Integer sumOrders;
    private Integer numItems;


    public Integer getNumber() {
        return number;
    }

    public Integer getNumOrders() {
        return numOrders;
    }

    public Integer getSumOrders() {
        return sumOrders;
    }

    public Integer getNumItems() {
        return numItems;
    }

    /**
     * The range includes both ends, so startnum 1 with qtty 3 yields tables 1, 2, 3 and 4. One
     * readable database is opened per call and closed after the loop.
     */
    public static ArrayList<Stol> getFromBase(Integer startnum, Integer qtty, Context context){
        ArrayList<Stol> stols = new ArrayList<>();
        DatabaseHelper mDBHelper = new DatabaseHelper(context);
        SQLiteDatabase mDb = mDBHelper.getReadableDatabase();
        Stol stol;
        for (int i = startnum; i <= startnum + qtty; i++) {
            stol = new Stol();

            stol.number = i;

            // open orders of the table and their total sum
            Cursor cursor = mDb.rawQuery("select summa from orders where state < '6' and stol=?", new String[]{stol.number.toString()});
            stol.numOrders = cursor.getCount();
            // The total is accumulated from the summa column of each row, so a table with no open
            // orders gets 0 orders and a sum of 0.
            Integer summ = 0;
            if (cursor.moveToFirst()) {
                do {
                    summ += cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            stol.sumOrders = summ;

            // Basket rows are matched by table number i and a bstat below 4, and only their count
            // is kept.
            cursor = mDb.rawQuery("select * from basket where btable = ? and bstat < ? ", new String[]{String.valueOf(i), String.valueOf(4)});
            stol.numItems = cursor.getCount();
            cursor.close();

            stols.add(stol);
        }
        mDb.close();
        return stols;
    }
}
