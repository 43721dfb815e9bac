package ru.norvilio.norvilio.waiter.views;

import ibox.pro.sdk.external.ReversePaymentContext;
import ru.norvilio.norvilio.waiter.MainActivity;

/**
 * Окно отмены или возврата оплаты картой через терминал: передает транзакцию в BasketFragment.twoCanPay.
 */
public class ReversePaymentDialog extends PaymentDialog {
    public ReversePaymentDialog(MainActivity mainActivity, ReversePaymentContext reverseContext, BasketFragment basketFragment) {
        super(mainActivity, "Возврат на карту",
                () -> mainActivity.paymentController.reversePayment(mainActivity, reverseContext), basketFragment::twoCanPay);
    }
}
