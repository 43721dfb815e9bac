/*
 * Shows a waiting dialog that cannot be cancelled, runs a terminal operation on a background
 * thread and passes its result to a callback on the UI thread. The operation and the callback come
 * in as Transaction and Finish. The public constructor binds them to startPayment and
 * PaymentFragment.twoCanPay; ReversePaymentDialog uses the package constructor with reversePayment
 * and BasketFragment.twoCanPay. On success the dialog closes before Finish runs. On
 * PaymentControllerException it stays open with the error text, and only "Назад" closes it.
 */
package ru.norvilio.norvilio.waiter.views;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ibox.pro.sdk.external.PaymentContext;
import ibox.pro.sdk.external.PaymentControllerException;
import ibox.pro.sdk.external.entities.TransactionItem;
import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

/**
 * Окно оплаты картой через терминал: проводит платеж и передает транзакцию в PaymentFragment.twoCanPay.
 * При отказе терминала показывает его и дает вернуться назад.
 */
public class PaymentDialog {
    /**
     * A blocking terminal call; it is only run on the background thread in show.
     */
    interface Transaction {
        TransactionItem run() throws PaymentControllerException;
    }
    /**
     * Receives the finished transaction on the UI thread.
     */
    interface Finish {
        void twoCanPay(TransactionItem transactionItem);
    }
    private final MainActivity mainActivity;
    private final String message;
    private final Transaction transaction;
    private final Finish finish;

    public PaymentDialog(MainActivity mainActivity, PaymentContext paymentContext, PaymentFragment paymentFragment) {
        this(mainActivity, "Оплата картой\nприложите карту",
                () -> mainActivity.paymentController.startPayment(mainActivity, paymentContext), paymentFragment::twoCanPay);
    }

    /**
     * Package-private so subclasses in this package can supply their own message, operation and
     * callback.
     */
    PaymentDialog(MainActivity mainActivity, String message, Transaction transaction, Finish finish) {
        this.mainActivity = mainActivity;
        this.message = message;
        this.transaction = transaction;
        this.finish = finish;
    }

    public void show() {
        LinearLayout viewScreen = (LinearLayout) mainActivity.getLayoutInflater().inflate(R.layout.loading, null);
        TextView tvMessage = viewScreen.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        // Not cancelable, so the back key and outside touches do not close it; the negative button
        // closes it and sets mainActivity.waitTerminalAnswer to false.
        AlertDialog dialog = new AlertDialog.Builder(mainActivity).setView(viewScreen).setCancelable(false)
                .setNegativeButton("Назад", (d, which) -> mainActivity.waitTerminalAnswer = false).create();
        dialog.show();
        // The blocking call runs on its own thread so the UI thread stays free; view changes go
        // back through runOnUiThread.
        new Thread(() -> {
            try {
                TransactionItem transactionItem = transaction.run();
                // The dialog is dismissed before the callback, so the callback's screen is not
                // hidden under it.
                mainActivity.runOnUiThread(() -> {
                    dialog.dismiss();
                    finish.twoCanPay(transactionItem);
                });
            } catch (PaymentControllerException e) {
                // отказ терминала: операция не проведена
                mainActivity.runOnUiThread(() -> tvMessage.setText("Отказ: " + e.getMessage()));
            }
        }).start();
    }
}
