package ru.norvilio.norvilio.waiter.utils;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client of the cafe server. Scalars comes before Gson, so the sbp/ calls get
 * their plain-text bodies as they are and the other calls go through Gson.
 */
public class Controller {

    /**
     * Same as MainActivity.SERVERADDRESS. The system property norvilio.server (e.g.
     * http://127.0.0.1:8080) replaces it for runs and tests against the local server stand-in.
     */
    static final String SERVERADDRESS = "https://cafe-service.example";

    public static NorvilioApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("norvilio.server", SERVERADDRESS))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(NorvilioApi.class);
    }
}
