/*
 * Builds the request envelope that carries the cafe's identity. Both factories read the stored
 * Cafe, copy its id and body, fix the IP field to "0", stamp the current time as yyyy-MM-dd
 * HH:mm:ss and record the app version name. getCode passes the stored token unchanged. getToken
 * replaces it with an MD5 hex digest of today's yyyyMMdd date followed by that token, so the value
 * it sends changes each day.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.norvilio.norvilio.waiter.BuildConfig;
import ru.norvilio.norvilio.waiter.utils.DateUtils;

public class CodeSend {


    @SerializedName("idcafe")
    @Expose
    private String id_cafe;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;

    private String ver;
    private String date;
    private String myIp;


    public String getId_cafe() {
        return id_cafe;
    }

    public void setId_cafe(String id_cafe) {
        this.id_cafe = id_cafe;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    public String getMyIp() {
        return myIp;
    }

    public void setMyIp(String myIp) {
        this.myIp = myIp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public static CodeSend getCode(Context context){
        CodeSend in = new CodeSend();

        Cafe cafe = new Cafe().getFromBase(context);
        in.setId_cafe(cafe.getIdcafe());
        in.setBody(cafe.getBody());
        in.setToken(cafe.getToken());
        in.setMyIp("0");
        in.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        in.ver = BuildConfig.VERSION_NAME;
        return in;
    }

    public static CodeSend getToken(Context context){
        CodeSend in = new CodeSend();
        Cafe cafe = new Cafe().getFromBase(context);
        String token = cafe.getToken();
        String string = DateUtils.getCurrentDate("yyyyMMdd")+ token;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.update(string.getBytes(), 0, string.length());
        // BigInteger with signum 1 reads the 16 digest bytes as a non-negative number, and
        // toString(16) drops leading zeros; for example a digest whose first byte is 0x0a gives 31
        // hex digits, so the loop below adds one "0".
        String md5 = (new BigInteger(1, md.digest()).toString(16));
        // left-pad the hex digest to 32 characters
        Integer md5len = 32 - md5.length();
        for(int i=0; i<md5len;i++){
            md5 ="0"+md5;
        }
        in.setId_cafe(cafe.getIdcafe());
        in.setBody(cafe.getBody());
        in.setToken(md5);
        in.setMyIp("0");
        in.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        in.ver = BuildConfig.VERSION_NAME;
        return in;
    }
}
