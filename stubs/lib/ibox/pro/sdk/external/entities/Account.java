/*
 * Stand-in for the card-reader SDK's Account (ibox.pro.sdk.external.entities): the merchant printed on card slips.
 */
package ibox.pro.sdk.external.entities;

/**
 * Holds five merchant strings as given to the constructor and returns each one unchanged, with no
 * checks.
 */
public class Account {
    private final String bankName;
    private final String clientName;
    private final String clientLegalName;
    private final String clientPhone;
    private final String clientWeb;

    public Account(String bankName, String clientName, String clientLegalName, String clientPhone, String clientWeb) {
        this.bankName = bankName;
        this.clientName = clientName;
        this.clientLegalName = clientLegalName;
        this.clientPhone = clientPhone;
        this.clientWeb = clientWeb;
    }

    public String getBankName() {
        return bankName;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientLegalName() {
        return clientLegalName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public String getClientWeb() {
        return clientWeb;
    }
}
