/*
 * Handles the reply to an SBP refund request. Only the body REFUNDED changes anything: the current
 * order gets pay value 1 and is saved, and a visible basket screen runs paybackOrder; any other
 * successful body is ignored without a message.
 */
package ru.norvilio.norvilio.waiter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RefundCallback implements Callback<String> {
    final MainActivity mainActivity;
    RefundCallback(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        mainActivity.closeAlertWait();
        // ChanalFree is set true on every reply and on failure, before the body is checked.
        mainActivity.ChanalFree = true;
        if (response.body() == null || !response.isSuccessful()) {
            mainActivity.redToast("Ошибка получения QR");
            return;
        }
        if(response.body().equals("REFUNDED")){
            mainActivity.greenToast("Возврат выполнен");
            mainActivity.order.setPay(1);
            mainActivity.order.saveToBase(mainActivity.context);
            if (mainActivity.basketFragment != null && mainActivity.basketFragment.isVisible()) {
                mainActivity.basketFragment.paybackOrder();
            }
        }
    }
    @Override
    public void onFailure(Call<String> call, Throwable e) {
        mainActivity.ChanalFree = true;
        mainActivity.closeAlertWait();
        mainActivity.redToast("ошибка " + e.toString());
    }
}
