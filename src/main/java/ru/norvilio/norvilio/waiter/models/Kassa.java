/*
 * Maps a cash record both ways: Gson sends the @Expose fields under their serialized names, while
 * getFromBaseByCheck and saveToBase move the same fields to and from the kassa table through a
 * fresh DatabaseHelper, closing the cursor and the database on each call. The uuid links the two
 * sides, since saving looks the row up by it. frTime travels only between the object and the ft
 * column.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payment (tip 1) or refund (tip 4) record of the local "kassa" table, also sent to the cash
 * desk as JSON. Sums are in kopecks; numDok holds the order number; uuid identifies the record.
 * Columns by position: 1 num, 2 smena, 3 date, 4 tip, 5 numdok, 6 sumnal, 7 sumbez, 8 skidsum,
 * 9 komm, 10 kon, 11 sdacha, 12 fd, 13 fp, 14 ft, 15 trid, 16 sumkred, 17 uuid.
 */
public class Kassa {

    //Номер чека
    @SerializedName("num")
    @Expose
    private Integer num;
    @SerializedName("smena")
    @Expose
    private Integer smena;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("tip")
    @Expose
    private Integer tip;
    @SerializedName("numDok")
    @Expose
    private String numDok;
    @SerializedName("sumNal")
    @Expose
    private Integer sumNal;
    @SerializedName("sumBeznal")
    @Expose
    private Integer sumBeznal;
    @SerializedName("sumSkidka")
    @Expose
    private Integer sumSkidka;
    @SerializedName("sumKredit")
    @Expose
    private Integer sumKredit;
    @SerializedName("sumSdacha")
    @Expose
    private Integer sumSdacha;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("idKontragent")
    @Expose
    private Integer idKontragent;
    @SerializedName("fd")
    @Expose
    private String fd;
    @SerializedName("fp")
    @Expose
    private String fp;
    @SerializedName("transactionID")
    @Expose
    private String transactionID;
    /**
     * Key that saveToBase uses to find the existing row; it is also serialized with the record.
     */
    @SerializedName("uuid")
    @Expose
    private String uuid;
    //Время фискализации, только в базе
    private transient String frTime;

    /**
     * Leaves every field null; Gson and getFromBaseByCheck fill such an instance.
     */
    public Kassa() {
    }

    /**
     * Takes every stored field except transactionID and uuid: transactionID stays null and uuid
     * becomes an empty string, so records built this way share one key until setUuid gives each
     * its own.
     */
    public Kassa(Integer num, Integer smena, String date, Integer tip, String numDok, Integer sumNal,
                 Integer sumBeznal, Integer sumSkidka, Integer sumKredit, String comment,
                 Integer idKontragent, String fd, String fp, String frTime, Integer sumSdacha) {
        this.num = num;
        this.smena = smena;
        this.date = date;
        this.tip = tip;
        this.numDok = numDok;
        this.sumNal = sumNal;
        this.sumBeznal = sumBeznal;
        this.sumSkidka = sumSkidka;
        this.sumKredit = sumKredit;
        this.comment = comment;
        this.idKontragent = idKontragent;
        this.fd = fd;
        this.fp = fp;
        this.frTime = frTime;
        this.sumSdacha = sumSdacha;
        this.uuid = "";
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setSmena(Integer smena) {
        this.smena = smena;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTip(Integer tip) {
        this.tip = tip;
    }

    public String getNumDok() {
        return numDok;
    }

    public void setNumDok(String numDok) {
        this.numDok = numDok;
    }

    public Integer getSumNal() {
        return sumNal;
    }

    public void setSumNal(Integer sumNal) {
        this.sumNal = sumNal;
    }

    public Integer getSumBeznal() {
        return sumBeznal;
    }

    public void setSumBeznal(Integer sumBeznal) {
        this.sumBeznal = sumBeznal;
    }

    public Integer getSumSkidka() {
        return sumSkidka;
    }

    public void setSumSkidka(Integer sumSkidka) {
        this.sumSkidka = sumSkidka;
    }

    public Integer getSumKredit() {
        return sumKredit;
    }

    public void setSumKredit(Integer sumKredit) {
        this.sumKredit = sumKredit;
    }

    public Integer getSumSdacha() {
        return sumSdacha;
    }

    public void setSumSdacha(Integer sumSdacha) {
        this.sumSdacha = sumSdacha;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setIdKontragent(Integer idKontragent) {
        this.idKontragent = idKontragent;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public void setFp(String fp) {
        this.fp = fp;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Fills this instance from the first record of the order with this tip and returns it. When
     * there is none, the fields keep their previous values, so a fresh instance keeps num null.
     */
    public Kassa getFromBaseByCheck(String numDok, int tip, Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        // Both parameters are bound as strings, so tip goes through String.valueOf; when several
        // rows match, only the first one is read.
        Cursor cursor = db.rawQuery("select * from kassa where numdok = ? and tip = ?",
                new String[]{numDok, String.valueOf(tip)});
        // Indexes follow the table's column order, not the field order: for example index 11 holds
        // sdacha and 16 holds sumkred, read into sumSdacha and sumKredit.
        if (cursor.moveToFirst()) {
            this.num = cursor.getInt(1);
            this.smena = cursor.getInt(2);
            this.date = cursor.getString(3);
            this.tip = cursor.getInt(4);
            this.numDok = cursor.getString(5);
            this.sumNal = cursor.getInt(6);
            this.sumBeznal = cursor.getInt(7);
            this.sumSkidka = cursor.getInt(8);
            this.comment = cursor.getString(9);
            this.idKontragent = cursor.getInt(10);
            this.sumSdacha = cursor.getInt(11);
            this.fd = cursor.getString(12);
            this.fp = cursor.getString(13);
            // frTime is filled only here, since Gson skips the transient field; saveToBase writes
            // it back as ft.
            this.frTime = cursor.getString(14);
            this.transactionID = cursor.getString(15);
            this.sumKredit = cursor.getInt(16);
            this.uuid = cursor.getString(17);
        }
        // The cursor is closed before the database, and the instance is returned so the call can
        // be chained onto new Kassa().
        cursor.close();
        db.close();
        return this;
    }

    /**
     * Upsert keyed on uuid, so saving one record again (after the cash desk gives its check
     * number) updates the same row.
     */
    public void saveToBase(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        // Every field, null ones included, goes into the values, so an update overwrites all
        // columns of the matched row rather than merging with it.
        ContentValues cv = new ContentValues();
        cv.put("num", num);
        cv.put("smena", smena);
        cv.put("date", date);
        cv.put("tip", tip);
        cv.put("numdok", numDok);
        cv.put("sumnal", sumNal);
        cv.put("sumbez", sumBeznal);
        cv.put("skidsum", sumSkidka);
        cv.put("komm", comment);
        cv.put("kon", idKontragent);
        cv.put("sdacha", sumSdacha);
        cv.put("fd", fd);
        cv.put("fp", fp);
        cv.put("ft", frTime);
        cv.put("trid", transactionID);
        cv.put("sumkred", sumKredit);
        cv.put("uuid", uuid);
        // The lookup runs before the write: with a match, the row is updated through its _id from
        // column 0, which touches only the first row carrying this uuid; with none, a new row is
        // inserted and the database assigns its _id.
        Cursor cursor = db.rawQuery("select * from kassa where uuid = ?", new String[]{uuid});
        if (cursor.moveToFirst()) {
            db.update("kassa", cv, "_id = " + cursor.getInt(0), null);
        } else {
            db.insert("kassa", null, cv);
        }
        // Each call opens and closes its own connection through a new DatabaseHelper; no
        // connection is kept between calls.
        cursor.close();
        db.close();
    }
}
