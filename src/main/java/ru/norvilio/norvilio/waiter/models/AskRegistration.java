/*
 * Collects the cafe's stored id, body, name and phone into the registration request that Gson
 * serializes under the @SerializedName keys; the token stays null until setToken gives it.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the device registration (shop/regkassa/), made from the stored cafe settings.
 */
public class AskRegistration {

    @SerializedName("idcafe")
    @Expose
    private String id_cafe;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;
    //Номер кассы (имя устройства)
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phone")
    @Expose
    private String phone;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Reads the cafe record once and copies four of its fields; the token is not filled here, so a
     * caller that needs it sets it afterwards.
     */
    public static AskRegistration getFromBase(Context context) {
        AskRegistration in = new AskRegistration();
        Cafe cafe = new Cafe().getFromBase(context);
        in.id_cafe = cafe.getIdcafe();
        in.body = cafe.getBody();
        in.name = cafe.getName();
        in.phone = cafe.getPhone();
        return in;
    }
}
