package ru.norvilio.norvilio.waiter.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Staff member (or staff group) from the server, stored in the local "personal" table. id is the
 * idpers column (11), not the row _id: the seeded groups are 1 to 3 and the admin is 4. Columns
 * are read by position: 1 login, 2 passw (md5 of the PIN), 3 post, 4 fname, 5 lname, 7 phone,
 * 8 parent, 9 isgroup, 11 idpers.
 */
public class Personal {

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("login")
    @Expose
    private String login;
    @SerializedName("password")
    @Expose
    private String password;
    //"11" - администратор
    @SerializedName("post")
    @Expose
    private String post;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("parent")
    @Expose
    private Integer parent;
    @SerializedName("isgroup")
    @Expose
    private Integer isgroup;

    public Personal() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getPost() {
        return post;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getParent() {
        return parent;
    }

    public void setIsgroup(Integer isgroup) {
        this.isgroup = isgroup;
    }

    private void read(Cursor cursor) {
        this.login = cursor.getString(1);
        this.password = cursor.getString(2);
        this.post = cursor.getString(3);
        this.firstName = cursor.getString(4);
        this.lastName = cursor.getString(5);
        this.phone = cursor.getString(7);
        this.parent = cursor.getInt(8);
        this.isgroup = cursor.getInt(9);
        this.id = cursor.getInt(11);
    }

    /**
     * Fills this instance from the first matching row and returns it. When nothing matches, the
     * fields keep their previous values (a fresh instance keeps a null id).
     */
    private Personal getFromBase(String query, String arg, Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{arg});
        if (cursor.moveToFirst()) read(cursor);
        cursor.close();
        db.close();
        return this;
    }

    public Personal getFromBase(Integer id, Context context) {
        return getFromBase("select * from personal where idpers = ?", id.toString(), context);
    }

    public Personal getFromBaseByPhone(String phone, Context context) {
        return getFromBase("select * from personal where phone = ?", phone, context);
    }

    private static ArrayList<Personal> getFromBaseList(String query, String[] args, Context context) {
        ArrayList<Personal> personals = new ArrayList<>();
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                Personal personal = new Personal();
                personal.read(cursor);
                personals.add(personal);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return personals;
    }

    //Сотрудники с логином (не группы) - для входа в программу, администратор тоже здесь
    public static ArrayList<Personal> getFromBaseListOperators(Context context) {
        return getFromBaseList("select * from personal where isgroup = ? and login <> ?", new String[]{"0", ""}, context);
    }

    //Курьеры: сотрудники с должностью "курьер"
    public static ArrayList<Personal> getFromBaseListDeliverer(Context context) {
        return getFromBaseList("select * from personal where isgroup = ? and post = ?", new String[]{"0", "курьер"}, context);
    }

    /**
     * Upsert keyed on idpers: the row with this id is updated by its _id, otherwise a row is
     * inserted.
     */
    public void saveToBaseByID(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("login", login);
        cv.put("passw", password);
        cv.put("post", post);
        cv.put("fname", firstName);
        cv.put("lname", lastName);
        cv.put("phone", phone);
        cv.put("parent", parent);
        cv.put("isgroup", isgroup);
        cv.put("idpers", id);
        Cursor cursor = db.rawQuery("select * from personal where idpers = ?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            db.update("personal", cv, "_id = " + cursor.getInt(0), null);
        } else {
            db.insert("personal", null, cv);
        }
        cursor.close();
        db.close();
    }
}
