/*
 * Stand-in for the card-reader SDK's RegistrationCallback (ibox.pro.sdk.external): result of a SoftPOS registration.
 */
package ibox.pro.sdk.external;

public interface RegistrationCallback {
    void onFinished(String accessCode);

    void onFailed(String error);
}
