/*
 * Holds one option record that Gson can fill from JSON, using the key names in the field
 * annotations, or that getFromBase can fill from the local option table.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Option {

    /**
     * Each field maps to the JSON key named in its SerializedName annotation, and Expose includes
     * it when Gson is set to handle only exposed fields.
     */
    @SerializedName("pid")
    @Expose
    private Integer pid;
    @SerializedName("opt")
    @Expose
    private String opt;
    @SerializedName("optid")
    @Expose
    private Integer optid;
    @SerializedName("port")
    @Expose
    private Integer port;
    @SerializedName("price")
    @Expose
    private Integer price;

    /**
     *
     * @return
     * The opt
     */
    public String getOpt() {
        return opt;
    }

    /**
     *
     * @param opt
     * The opt
     */
    public void setOpt(String opt) {
        this.opt = opt;
    }

    /**
     *
     * @return
     * The pid
     */
    public Integer getPid() {
        return pid;
    }

    /**
     *
     * @param pid
     * The pid
     */
    public void setPid(Integer pid) {
        this.pid = pid;
    }

    /**
     *
     * @return
     * The optid
     */
    public Integer getOptid() {
        return optid;
    }

    /**
     *
     * @param optid
     * The optid
     */
    public void setOptid(Integer optid) {
        this.optid = optid;
    }

    /**
     *
     * @return
     * The port
     */
    public Integer getPort() {
        return port;
    }

    /**
     *
     * @param port
     * The port
     */
    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     *
     * @return
     * The price
     */
    public Integer getPrice() {
        return price;
    }

    /**
     *
     * @param price
     * The price
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    public Option(){

    }

    /**
     * Finds the first option row whose optid equals the given text, copies columns 1 to 5 into
     * pid, opt, optid, port and price, and returns this same instance. The argument is bound as a
     * query parameter. With no match nothing is set, so the fields keep their previous values.
     */
    public Option getFromBase(String optid,Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] strings={optid};
        Cursor c = db.rawQuery("select * from option where optid=?",strings);

        if (c.moveToFirst()) {
            setPid(c.getInt(1));
            setOpt(c.getString(2));
            setOptid(c.getInt(3));
            setPort(c.getInt(4));
            setPrice(c.getInt(5));
        }
        c.close();
        db.close();
        return this;
    }

}
