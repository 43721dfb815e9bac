/*
 * Holds the settings of one cafe and moves them between JSON and the local SQLite database. Gson
 * fills the @Expose fields, which include nested lists of rooms, sklads, equipment, personals,
 * skidkas, markups and klients. getFromBase loads the scalar settings from the first row of the
 * sets table and replaces every list with an empty one. saveToBase writes the scalar settings as
 * that row and then has each nested object store itself. The nested loops in saveToBase need all
 * seven lists to be non-null, so an instance must come from getFromBase or from JSON that contains
 * every list.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cafe {

    @Expose
    @SerializedName("order")
    private Integer order;
    @Expose
    @SerializedName("rooms")
    private ArrayList<Room>  rooms;
    @Expose
    @SerializedName("sklads")
    private ArrayList<Sklad> sklads;
    @Expose
    @SerializedName("equipments")
    private ArrayList<Equipment> equipments;
    @Expose
    @SerializedName("personals")
    private ArrayList<Personal> personals;
    @Expose
    @SerializedName("skidkas")
    private ArrayList<Skidka> skidkas;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("namecafe")
    private String namecafe;
    @Expose
    @SerializedName("klients")
    private ArrayList<Klient> klients;
    @Expose
    @SerializedName("nalog")
    private Integer nalog;
    @Expose
    @SerializedName("oooip")
    private String oooip;
    @Expose
    @SerializedName("inn")
    private String inn;
    @Expose
    @SerializedName("tclogin")
    private String tclogin;
    @Expose
    @SerializedName("tcpass")
    private String tcpass;
    /**
     * The token is also persisted locally: getFromBase reads it from column 4 and saveToBase
     * writes it under the key "code".
     */
    @Expose
    @SerializedName("token")
    private String token;

    private String idcafe;
    private String name;
    private String phone;
    private String accessCode;
    private String body;
    private Integer numCol;
    private Integer printer;
    private Boolean stat;
    private Boolean schet;

    @Expose
    @SerializedName("markups")
    private ArrayList<Markup> markups;
    @Expose
    @SerializedName("cookIp")
    private String cookIp;
    @Expose
    @SerializedName("cashIp")
    private String cashIp;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcafe() {
        return idcafe;
    }

    public void setIdcafe(String idcafe) {
        this.idcafe = idcafe;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNamecafe() {
        return namecafe;
    }

    public void setNamecafe(String namecafe) {
        this.namecafe = namecafe;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getPrinter() {
        return printer;
    }

    public void setPrinter(Integer printer) {
        this.printer = printer;
    }

    public ArrayList<Room> getRooms() {
        return rooms;
    }

    public void setRooms(ArrayList<Room> rooms) {
        this.rooms = rooms;
    }

    public ArrayList<Sklad> getSklads() {
        return sklads;
    }

    public void setSklads(ArrayList<Sklad> sklads) {
        this.sklads = sklads;
    }

    public ArrayList<Equipment> getEquipments() {
        return equipments;
    }

    public void setEquipments(ArrayList<Equipment> equipments) {
        this.equipments = equipments;
    }

    public ArrayList<Personal> getPersonals() {
        return personals;
    }

    public void setPersonals(ArrayList<Personal> personals) {
        this.personals = personals;
    }

    public ArrayList<Skidka> getSkidkas() {
        return skidkas;
    }

    public void setSkidkas(ArrayList<Skidka> skidkas) {
        this.skidkas = skidkas;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Integer getNumCol() {
        return numCol;
    }

    public void setNumCol(Integer numCol) {
        this.numCol = numCol;
    }

    public ArrayList<Klient> getKlients() {
        return klients;
    }

    public void setKlients(ArrayList<Klient> klients) {
        this.klients = klients;
    }

    public Integer getNalog() {
        return nalog;
    }

    public void setNalog(Integer nalog) {
        this.nalog = nalog;
    }

    public String getOooip() {
        return oooip;
    }

    public void setOooip(String oooip) {
        this.oooip = oooip;
    }

    public String getInn() {
        return inn;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public ArrayList<Markup> getMarkups() {
        return markups;
    }

    public void setMarkups(ArrayList<Markup> markups) {
        this.markups = markups;
    }


    public Boolean getStat() {
        return stat;
    }

    public void setStat(Boolean stat) {
        this.stat = stat;
    }

    public String getCashIp() {
        return cashIp;
    }

    public void setCashIp(String cashIp) {
        this.cashIp = cashIp;
    }

    public String getCookIp() {
        return cookIp;
    }

    public void setCookIp(String cookIp) {
        this.cookIp = cookIp;
    }

    public String getTclogin() {
        return tclogin;
    }

    public void setTclogin(String tclogin) {
        this.tclogin = tclogin;
    }

    public String getTcpass() {
        return tcpass;
    }

    public void setTcpass(String tcpass) {
        this.tcpass = tcpass;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public Boolean getSchet() {
        return schet;
    }

    public void setSchet(Boolean schet) {
        this.schet = schet;
    }


    /**
     * Fills this instance in place and returns it, so that callers can chain calls. Columns are
     * read by position from 1 to 19, and column 0 is left to the row id that saveToBase uses. The
     * mapping therefore depends on the column order of the sets table, not on the column names.
     */
    public Cafe getFromBase(Context context)
    {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase dbd = dh.getReadableDatabase();
        // Only the first row is read. If the table is empty, every scalar field keeps the value it
        // had before the call.
        Cursor cursor = dbd.rawQuery("select * from sets", null);
        if(cursor.moveToFirst())
        {
            name = cursor.getString(1);
            phone = cursor.getString(2);
            body = cursor.getString(3);
            token = cursor.getString(4);
            idcafe = cursor.getString(5);
            namecafe = cursor.getString(6);
            address = cursor.getString(7);
            printer = cursor.getInt(8);
            numCol = cursor.getInt(9);
            nalog = cursor.getInt(10);
            oooip = cursor.getString(11);
            inn = cursor.getString(12);
            // Flags are stored as integers and any non-zero value counts as true, so a stored 2
            // also gives stat = true. The same rule applies to schet below.
            if(cursor.getInt(13) == 0) stat = false;
            else stat = true;
            cashIp = cursor.getString(14);
            cookIp = cursor.getString(15);
            tclogin = cursor.getString(16);
            tcpass = cursor.getString(17);
            accessCode = cursor.getString(18);
            if(cursor.getInt(19) == 0) schet = false;
            else schet = true;
        }

        // The cursor and the connection are closed before the lists are reset, because the lists
        // are not loaded from the database at all.
        cursor.close();
        dbd.close();

        // The nested lists are always replaced by new empty lists, which drops whatever they held.
        // A saveToBase call right after getFromBase therefore writes only the settings row and no
        // nested objects.
        rooms = new ArrayList<>();
        sklads = new ArrayList<>();
        equipments = new ArrayList<>();
        personals = new ArrayList<>();
        skidkas = new ArrayList<>();
        markups = new ArrayList<>();
        klients = new ArrayList<>();

        return this;
    }


    /**
     * Writes the settings row first and closes that connection, then saves each nested list in
     * this order: personals, rooms, sklads, equipment, skidkas, markups, klients. Each list is
     * dereferenced without a null check, so a null list throws NullPointerException after the
     * settings row has already been written.
     */
    public void saveToBase(Context context)
    {
        DatabaseHelper dh = new DatabaseHelper(context);
        SQLiteDatabase dbd = dh.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("sename", name);
        cv.put("phone", phone);
        cv.put("body", body);
        cv.put("code", token);
        cv.put("cid", idcafe);
        cv.put("cname", namecafe);
        cv.put("addr", address);
        cv.put("print",printer);
        cv.put("stolb", numCol);
        cv.put("nalog", nalog);
        cv.put("oooip", oooip);
        cv.put("inn", inn);
        // A null flag is stored as 0, so it reads back as false. The schet flag below is handled
        // the same way.
        if(stat != null)
        {
            if(stat)
            {
                cv.put("stat", 1);
            }else{
                cv.put("stat", 0);
            }
        }else cv.put("stat", 0);
        cv.put("caship", cashIp);
        cv.put("cookip", cookIp);
        cv.put("tlog", tclogin);
        cv.put("tpas", tcpass);
        cv.put("tap2go", accessCode);
        if(schet != null)
        {
            if(schet){
                cv.put("schet",1);
            }else{
                cv.put("schet",0);
            }
        }else cv.put("schet", 0);

        // This keeps sets at a single row. If a row exists, the first row is updated by its _id
        // from column 0. Otherwise a new row is inserted. Further rows that are already in the
        // table are never touched.
        Cursor cursor = dbd.rawQuery("select * from sets", null);
        if(cursor.moveToFirst()){
            dbd.update("sets", cv,"_id=" + String.valueOf(cursor.getInt(0)), null);
        }else{
            dbd.insert("sets", null, cv);
        }


        cursor.close();
        dbd.close();

        // Only some personals are stored. An entry whose post is the string "11" is saved with
        // isgroup 0 and its id forced to 4. Any other entry is saved with isgroup 0 only when its
        // parent is above 0, so entries with a parent of 0 or less are skipped. A null post throws
        // NullPointerException.
        if(personals.size() > 0)
        {
            for (Personal personal : personals) {
                if(personal.getPost().equals("11"))
                {
                    personal.setIsgroup(0);
                    personal.setId(4);
                    personal.saveToBaseByID(context);
                }else{
                    if(personal.getParent() > 0)
                    {
                        personal.setIsgroup(0);
                        personal.saveToBaseByID(context);
                    }
                }
            }
        }


        // Добавляем в базу помещения
        if(rooms.size() > 0)
        {
            // Each room saves itself, so the rows and keys depend on Room.saveToBase.
            for(Room room : rooms)
            {
                room.saveToBase(context);
            }
        }
        //Добавляем склады
        if(sklads.size() > 0)
        {
            for(Sklad sklad : sklads)
            {
                sklad.saveToBase(context);
            }
        }
        //Добавляем оборудование
        if(equipments.size() > 0)
        {
            for (Equipment equipment : equipments)
            {
                equipment.saveToBase(context);
            }
        }
        // Добавляем скидки
        if(skidkas.size() > 0)
        {
            for(Skidka skidka : skidkas)
            {
                skidka.saveToBase(context);
            }
        }
        // Markups follow the same pattern as skidkas and are saved one by one.
        if(markups.size() > 0)
        {
            for(Markup markup : markups)
            {
                markup.saveToBase(context);
            }
        }
        // Klients are stored through setupToBase rather than saveToBase.
        if(klients.size() > 0)
        {
            for(Klient klient : klients)
            {
                klient.setupToBase(context);
            }
        }
    }
}
