/*
 * Stand-in for the card-reader SDK's APIAuthResult (ibox.pro.sdk.external.entities): the answer to auth.
 */
package ibox.pro.sdk.external.entities;

public class APIAuthResult {
    private final boolean valid;
    private final Account account;

    public APIAuthResult(boolean valid, Account account) {
        this.valid = valid;
        this.account = account;
    }

    public boolean isValid() {
        return valid;
    }

    public Account getAccount() {
        return account;
    }
}
