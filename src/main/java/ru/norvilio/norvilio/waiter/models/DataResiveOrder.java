/*
 * Gson container for a reply with internet orders under inet and chut rows under chut. saveToBase
 * stores every InetOrder first, then every Chut, so each chut's parent-order update runs after all
 * InetOrder saves.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DataResiveOrder {

    @SerializedName("inet")
    @Expose
    private ArrayList<InetOrder> inetOrders = null;
    @SerializedName("chut")
    @Expose
    private ArrayList<Chut> chuts = null;

    public void saveToBase(Context context) {
        for(InetOrder order : inetOrders){
            order.saveToBase(context);
        }
        for(Chut chut : chuts){
            chut.saveToBase(context);
        }
    }
}
