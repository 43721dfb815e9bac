/*
 * Holds the data of one fiscal check: the place and tax details, the cashier and customer
 * contacts, the payment split and the line items in cashProducts. The payment amounts are kept as
 * Doubles, and each getter converts one of them to long hundredths through CashProduct.amountLong.
 * For example, a Cash value of 150.5 gives 15050.
 */
package ru.norvilio.norvilio.waiter.models;

import java.util.ArrayList;

public class CashCheck {

    /**
     * Место расчётов
     */
    public String PlaceSettle;

    public String AddressSettle;

    /**
     * Email отправителя
     */
    public String SenderEmail;

    /**
     * Система налогообложения (номер бита; getTaxVariant() возвращает маску)
     */
    public int TaxVariant;

    /**
     * ИНН кассира
     */
    public String CashierVATIN;

    /**
     * ФИО кассира
     */
    public String CashierName;

    /**
     * Email покупателя
     */
    public String CustomerEmail;

    public String CustomerPhone;

    public Boolean Electronic;

    /**
     * Тип оплаты
     */
    public int PaymentType;

    public Double Cash;

    public Double ElectronicPayment;

    public Double AdvancePayment;

    public Double Credit;

    public Double CashProvision;

    /**
     * Позиции чека
     */
    public ArrayList<CashProduct> cashProducts;



    public CashCheck(){
        // Every payment amount starts at 0.0, so the long getters give 0 instead of failing on a
        // null unboxing unless a caller later assigns null.
        Cash = ElectronicPayment = AdvancePayment = Credit = CashProvision = 0.0;
    }

    public int getTaxVariant() {
        // TaxVariant is a bit index that becomes a one-bit mask, so a TaxVariant of 2 gives 4 and
        // 0 gives 1.
        return 0x1 << TaxVariant;
    }

    public long getCash() {
        return CashProduct.amountLong(Cash);
    }

    public long getElectronicPayment() {
        return CashProduct.amountLong(ElectronicPayment);
    }

    public long getAdvancePayment() {
        return CashProduct.amountLong(AdvancePayment);
    }

    public long getCredit() {
        return CashProduct.amountLong(Credit);
    }

    public long getCashProvision() {
        return CashProduct.amountLong(CashProvision);
    }
}
