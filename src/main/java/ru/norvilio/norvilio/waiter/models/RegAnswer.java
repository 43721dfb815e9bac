package ru.norvilio.norvilio.waiter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the device registration: the token the device keeps for later requests.
 */
public class RegAnswer {

    @SerializedName("token")
    @Expose
    private String token;

    public String getToken() {
        return token;
    }
}
