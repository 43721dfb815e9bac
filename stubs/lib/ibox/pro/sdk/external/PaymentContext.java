/*
 * Stand-in for the card-reader SDK's PaymentContext (ibox.pro.sdk.external): what a card payment is for.
 */
package ibox.pro.sdk.external;

public class PaymentContext {
    PaymentController.PaymentMethod method;
    double amount;
    PaymentController.Currency currency;
    String description;
    boolean deferred;

    public void setMethod(PaymentController.PaymentMethod method) {
        this.method = method;
    }

    // в рублях, например 73.46
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCurrency(PaymentController.Currency currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }
}
