/*
 * Holds one markup record that Gson can fill from JSON, using the key names in the field
 * annotations, or that the database methods can fill from the local markup table. getFromBase
 * loads the row matching a mid value into this instance, and saveToBase writes this instance back
 * as an update or an insert keyed on mid. getFromBaseList builds a fresh instance for every row
 * whose alw column equals True. Each database method opens and closes its own connection, so no
 * connection is shared between calls.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Markup {

    /**
     * Each field is bound to the JSON key named in its SerializedName annotation, and Expose
     * includes it when Gson is set to handle only exposed fields.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("tip")
    @Expose
    private Integer tip;
    @SerializedName("vid")
    @Expose
    private Integer vid;
    @SerializedName("col")
    @Expose
    private Integer col;
    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("always")
    @Expose
    private String always;

    /**
     *
     * @return
     * The id
     */
    public Integer getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @return
     * The tip
     */
    public Integer getTip() {
        return tip;
    }

    /**
     *
     * @param tip
     * The tip
     */
    public void setTip(Integer tip) {
        this.tip = tip;
    }

    /**
     *
     * @return
     * The vid
     */
    public Integer getVid() {
        return vid;
    }

    /**
     *
     * @param vid
     * The vid
     */
    public void setVid(Integer vid) {
        this.vid = vid;
    }

    /**
     *
     * @return
     * The col
     */
    public Integer getCol() {
        return col;
    }

    /**
     *
     * @param col
     * The col
     */
    public void setCol(Integer col) {
        this.col = col;
    }

    /**
     *
     * @return
     * The level
     */
    public Integer getLevel() {
        return level;
    }

    /**
     *
     * @param level
     * The level
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     *
     * @return
     * The always
     */
    public String getAlways() {
        return always;
    }

    /**
     *
     * @param always
     * The always
     */
    public void setAlways(String always) {
        this.always = always;
    }

    public Markup(){

    }

    /**
     * Copies columns 1 through 7 of the first row whose mid equals the argument into this object
     * and returns this same instance; column 0 is not read. When no row matches, nothing is set
     * and the fields keep their earlier values, which are all null on a fresh instance. mid must
     * be non-null, because toString is called on it.
     */
    public Markup getFromBase(Integer mid,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] strings={mid.toString()};
        Cursor c = db.rawQuery("select * from markup where mid=?",strings);

        if (c.moveToFirst()) {
            setId(c.getInt(1));
            setName(c.getString(2));
            setTip(c.getInt(3));
            setVid(c.getInt(4));
            setCol(c.getInt(5));
            setLevel(c.getInt(6));
            setAlways(c.getString(7));
        }
        c.close();
        db.close();
        return this;
    }

    /**
     * Stores this object in the markup table, keyed on mid; the values go to the columns named
     * below, so level is written to lev and always to alw.
     */
    public void saveToBase(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("mid", this.id);
        cv.put("name", this.name);
        cv.put("tip", this.tip);
        cv.put("vid", this.vid);
        cv.put("col", this.col);
        cv.put("lev", this.level);
        cv.put("alw", this.always);

        // The lookup by mid chooses between update and insert. On a match, the update targets only
        // the first matching row, using the _id read from its column 0.
        Cursor cursor = db.rawQuery("select * from markup where mid = ? ",new String[]{String.valueOf(this.id)});
        if(cursor.moveToFirst()) {
            db.update("markup", cv, "_id = " + String.valueOf(cursor.getInt(0)),null);
        }else{
            // With no row for this mid, a new row is added.
            db.insert("markup",null,cv);
        }
        cursor.close();
        db.close();
    }

    /**
     * Returns a new list holding one Markup per row whose alw text is exactly True, in cursor
     * order, or an empty list when nothing matches. Each entry is filled from columns 1 to 7, as
     * in getFromBase.
     */
    public static ArrayList<Markup> getFromBaseList(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Markup> mks = new ArrayList<Markup>();
        Cursor c = db.rawQuery("select * from markup where alw = ?",new String[]{"True"});
        if (c.moveToFirst()) {
            do {
                Markup mk = new Markup();
                // Fields are assigned directly rather than through the setters, which has the same
                // effect here.
                mk.id=c.getInt(1);
                mk.name=c.getString(2);
                mk.tip=c.getInt(3);
                mk.vid=c.getInt(4);
                mk.col=c.getInt(5);
                mk.level=c.getInt(6);
                mk.always=c.getString(7);
                mks.add(mk);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return mks;
    }
}
