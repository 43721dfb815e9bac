/*
 * Stand-in for the card-reader SDK's TransactionItem (ibox.pro.sdk.external.entities): an approved card operation.
 */
package ibox.pro.sdk.external.entities;

import java.util.Map;

/**
 * An immutable card-operation record built only from its constructor arguments, with a nested Card
 * holding the IIN and masked PAN; in this stub getEMVData always returns null, whatever the
 * operation.
 */
public class TransactionItem {
    private final String id;
    private final String date;
    private final String terminalName;
    private final String invoice;
    private final String approvalCode;
    private final double amount;
    private final String operation;
    private final Card card;

    public TransactionItem(String id, String date, String terminalName, String invoice, String approvalCode,
                           double amount, String operation, Card card) {
        this.id = id;
        this.date = date;
        this.terminalName = terminalName;
        this.invoice = invoice;
        this.approvalCode = approvalCode;
        this.amount = amount;
        this.operation = operation;
        this.card = card;
    }

    public String getID() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getInvoice() {
        return invoice;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public double getAmount() {
        return amount;
    }

    public String getOperation() {
        return operation;
    }

    public Card getCard() {
        return card;
    }

    // без EMV-чипа данных нет
    public Map<String, String> getEMVData() {
        return null;
    }

    public static class Card {
        private final String iin;
        private final String panMasked;

        public Card(String iin, String panMasked) {
            this.iin = iin;
            this.panMasked = panMasked;
        }

        public String getIin() {
            return iin;
        }

        public String getPanMasked() {
            return panMasked;
        }
    }
}
