/*
 * Stand-in for the card-reader SDK's ReversePaymentContext (ibox.pro.sdk.external): cancel or return of a card payment.
 */
package ibox.pro.sdk.external;

public class ReversePaymentContext {
    String transactionID;
    PaymentController.ReverseAction action;
    double returnAmount;
    PaymentController.Currency currency;
    /**
     * extID, currency, suppressSignatureWaiting and nfc are stored but never read by this stub's
     * reversePayment, unlike the SDK's reverse request.
     */
    String extID;
    boolean suppressSignatureWaiting;
    boolean nfc;

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setAction(PaymentController.ReverseAction action) {
        this.action = action;
    }

    public void setReturnAmount(double returnAmount) {
        this.returnAmount = returnAmount;
    }

    public void setCurrency(PaymentController.Currency currency) {
        this.currency = currency;
    }

    public void setExtID(String extID) {
        this.extID = extID;
    }

    public void setSuppressSignatureWaiting(boolean suppressSignatureWaiting) {
        this.suppressSignatureWaiting = suppressSignatureWaiting;
    }

    public void setNFC(boolean nfc) {
        this.nfc = nfc;
    }
}
