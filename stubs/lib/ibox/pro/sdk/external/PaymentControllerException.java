/*
 * Stand-in for the card-reader SDK's PaymentControllerException (ibox.pro.sdk.external): a declined or failed operation.
 */
package ibox.pro.sdk.external;

public class PaymentControllerException extends Exception {
    public PaymentControllerException(String message) {
        super(message);
    }
}
