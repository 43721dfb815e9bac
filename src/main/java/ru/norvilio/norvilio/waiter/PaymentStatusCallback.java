/*
 * Handles the reply to an SBP payment status request and drives the QR screen from the returned
 * status string. Both a reply and a failure close the wait dialog and set ChanalFree true. The
 * status is acted on only while the fragment tagged QR is visible; PAID completes the payment
 * through the basket screen, while REVOKED and DECLINED return to the payment screen.
 */
package ru.norvilio.norvilio.waiter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.waiter.views.QRFragment;

class PaymentStatusCallback implements Callback<String> {
    final MainActivity mainActivity;
    PaymentStatusCallback(MainActivity activity) {
        mainActivity = activity;
    }
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        mainActivity.closeAlertWait();
        mainActivity.ChanalFree = true;
        if (response.body() == null || !response.isSuccessful()) {
            mainActivity.redToast("Ошибка получения статуса");
            return;
        }
        String s = response.body();
        mainActivity.runOnUiThread(() -> {
            QRFragment fragment = (QRFragment) mainActivity.manager.findFragmentByTag("QR");
            // If the QR screen is closed by the time this runs, the reply is dropped; status
            // strings not listed below are ignored too.
            if (fragment == null || !fragment.isVisible()) return;
            if (s.equals("PAID")) {
                fragment.setStatusSbpText("Оплачен");
                mainActivity.openFragmentBasket();
                // Running pending transactions finishes the switch to the basket screen before
                // makePayment is called on basketFragment.
                mainActivity.manager.executePendingTransactions();
                mainActivity.basketFragment.makePayment(1, mainActivity.intNal, mainActivity.intBeznal, mainActivity.intVnes, mainActivity.intSdacha, mainActivity.intOkrugl, "оплата СБП", 1);
            } else if (s.equals("CREATED")) {
                fragment.setStatusSbpText("Создан");
            } else if (s.equals("REFUNDED")) {
                mainActivity.openFragmentBasket();
            } else if (s.equals("REVOKED")) {
                mainActivity.redToast("QR СБП отменен");
                mainActivity.openFragmentPayment();
            } else if (s.equals("DECLINED")) {
                mainActivity.redToast("QR СБП отклонен");
                mainActivity.openFragmentPayment();
            } else if (s.equals("ON_PAYMENT")) {
                fragment.setStatusSbpText("в процессе");
            }
        });
    }
    @Override
    public void onFailure(Call<String> call, Throwable e) {
        mainActivity.ChanalFree = true;
        mainActivity.closeAlertWait();
        mainActivity.redToast("ошибка " + e.toString());
    }
}
