/*
 * Holds one product line (product id, option id and count) as Gson-mapped strings, with no
 * database access.
 */
package ru.norvilio.norvilio.waiter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemSend {
    @SerializedName("prodid")
    @Expose
    private String prodid;
    @SerializedName("optid")
    @Expose
    private String optid;
    /**
     * Kept as a string like the ids, so any numeric conversion happens outside this class.
     */
    @SerializedName("count")
    @Expose
    private String count;

    public ItemSend() {
    }

    public String getProdid() {
        return prodid;
    }

    public void setProdid(String prodid) {
        this.prodid = prodid;
    }

    public String getOptid() {
        return optid;
    }

    public void setOptid(String optid) {
        this.optid = optid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
