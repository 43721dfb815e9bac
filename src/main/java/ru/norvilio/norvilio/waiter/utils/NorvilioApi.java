/*
 * Retrofit declarations for the remote server's HTTP endpoints: one GET for the waiter menu, POSTs
 * for settings and registration, and four SBP calls. Paths are relative to the base URL of the
 * Retrofit instance that creates the service. Each method returns a Call that runs only when it is
 * executed or enqueued.
 */
package ru.norvilio.norvilio.waiter.utils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.norvilio.norvilio.waiter.models.AskRegistration;
import ru.norvilio.norvilio.waiter.models.Cafe;
import ru.norvilio.norvilio.waiter.models.CodeSend;
import ru.norvilio.norvilio.waiter.models.DataResive;
import ru.norvilio.norvilio.waiter.models.RegAnswer;
import ru.norvilio.norvilio.waiter.models.SendQueryQrSbp;

public interface NorvilioApi {

    /**
     * The kasManual argument is placed into the path in place of {kasManual}.
     */
    @GET("shop/menuwaiter/{kasManual}")
    Call<DataResive> getCafe(@Path("kasManual") String kasManual);

    @POST("shop/setwaiter/")
    Call<Cafe> getSett(
            @Body CodeSend sendCode
    );

    @POST("shop/regkassa/")
    Call<RegAnswer> regCafe(
            @Body AskRegistration body
    );

    /**
     * All four SBP calls send the same SendQueryQrSbp body and return the response body as a
     * String.
     */
    @POST("sbp/creation/")
    Call<String> creationSbpQr(
            @Body SendQueryQrSbp sendQueryQrSbp
    );

    @POST("sbp/cancel/")
    Call<String> cancelSbpQr(
            @Body SendQueryQrSbp sendQueryQrSbp
    );

    @POST("sbp/revocation/")
    Call<String> revocationSbpQr(
            @Body SendQueryQrSbp sendQueryQrSbp
    );

    @POST("sbp/status/")
    Call<String> statusSbpQr(
            @Body SendQueryQrSbp sendQueryQrSbp
    );
}
