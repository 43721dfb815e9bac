/*
 * Request body for the SBP QR calls: getForSend fills in the cafe identity, then the caller sets
 * the order's creation time, number and sum before Gson serializes it under the snake_case keys.
 */
package ru.norvilio.norvilio.waiter.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the SBP requests (sbp/creation, cancel, revocation, status): the cafe's identity, as
 * CodeSend.getToken gives it, plus the order.
 */
public class SendQueryQrSbp {

    @SerializedName("idcafe")
    @Expose
    private String id_cafe;
    @SerializedName("body")
    @Expose
    private String body;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("order_created")
    @Expose
    private String order_created;
    @SerializedName("order_number")
    @Expose
    private String order_number;
    //Сумма в копейках
    @SerializedName("order_summa")
    @Expose
    private Integer order_summa;

    public void setOrder_created(String order_created) {
        this.order_created = order_created;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public void setOrder_summa(Integer order_summa) {
        this.order_summa = order_summa;
    }

    /**
     * Each call reads CodeSend.getToken afresh and copies the id, body and token; the three order
     * fields stay null until their setters run, and Gson by default leaves null fields out of the
     * JSON.
     */
    public static SendQueryQrSbp getForSend(Context context) {
        SendQueryQrSbp in = new SendQueryQrSbp();
        CodeSend codeSend = CodeSend.getToken(context);
        in.id_cafe = codeSend.getId_cafe();
        in.body = codeSend.getBody();
        in.token = codeSend.getToken();
        return in;
    }
}
