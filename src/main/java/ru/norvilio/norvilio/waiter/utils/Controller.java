package ru.norvilio.norvilio.waiter.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import ru.norvilio.norvilio.waiter.MainActivity;

/**
 * Builds the Retrofit client of the cafe server at MainActivity.SERVERADDRESS; the system property
 * norvilio.server (e.g. http://127.0.0.1:8080) replaces it for runs and tests against the local
 * server stand-in. Scalars comes before Gson, so the sbp/ calls get their plain-text bodies as they
 * are and the other calls go through Gson. Answers come on the main thread, as on Android.
 */
public class Controller {

    public static NorvilioApi getApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("norvilio.server", MainActivity.SERVERADDRESS))
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(NorvilioApi.class);
    }
}
