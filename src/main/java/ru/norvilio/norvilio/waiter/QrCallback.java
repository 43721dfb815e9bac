/*
 * Handles the reply to a request for an SBP QR code: a valid body is kept in messageQr and the QR
 * screen is opened, while an empty or failed reply shows a red toast.
 */
package ru.norvilio.norvilio.waiter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class QrCallback implements Callback<String> {
    final MainActivity mainActivity;
    QrCallback(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        mainActivity.closeAlertWait();
        mainActivity.ChanalFree = true;
        if (response.body() == null || !response.isSuccessful()) {
            mainActivity.redToast("Ошибка получения QR");
            return;
        }
        // The body is stored before openFragmentQR is posted, so it is already set when that runs.
        mainActivity.messageQr = response.body();
        mainActivity.runOnUiThread(() -> mainActivity.openFragmentQR());
    }
    @Override
    public void onFailure(Call<String> call, Throwable e) {
        mainActivity.ChanalFree = true;
        mainActivity.closeAlertWait();
        mainActivity.redToast("ошибка " + e.toString());
    }
}
