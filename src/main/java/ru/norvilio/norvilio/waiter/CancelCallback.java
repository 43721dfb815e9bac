/*
 * Handles the HTTP reply to an SBP cancel request. On success, on an error reply and on a network
 * failure alike, it closes the wait dialog, sets ChanalFree true and returns to the payment
 * screen.
 */
package ru.norvilio.norvilio.waiter;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CancelCallback implements Callback<String> {
    final MainActivity mainActivity;
    CancelCallback(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        mainActivity.closeAlertWait();
        mainActivity.ChanalFree = true;
        // An error reply is only logged under the SBP tag and is not shown to the user; a network
        // failure shows a red toast instead.
        if (response.body() == null || !response.isSuccessful()) {
            Log.e("SBP", "Error cancel");
        } else {
            Log.d("SBP", "cancel");
        }
        mainActivity.openFragmentPayment();
    }
    @Override
    public void onFailure(Call<String> call, Throwable e) {
        mainActivity.ChanalFree = true;
        mainActivity.closeAlertWait();
        mainActivity.redToast("ошибка " + e.toString());
        mainActivity.openFragmentPayment();
    }
}
