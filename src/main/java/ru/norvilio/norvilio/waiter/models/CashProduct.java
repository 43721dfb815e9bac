package ru.norvilio.norvilio.waiter.models;

public class CashProduct {

    /**
     * Тип кода товара
     */
    public String GoodCodeType;

    /**
     * GTIN код товара
     */
    public String GoodCodeGTIN;

    /**
     * Серийный код товара
     */
    public String GoodCodeSerial;

    /**
     * Наименование позиции в чеке
     */
    public String Name;

    /**
     * Цена за единицу со скидкой
     */
    public Double PriceWithDiscount;

    /**
     * Количество товара; quantityInt() переводит его в тысячные доли
     */
    public Double Quantity;


    /**
     * Признак способа расчёта
     */
    public int SignMethodCalculation;

    /**
     * Признак предмета расчёта
     */
    public int SignCalculationObject;

    /**
     * Ставка НДС; getTaxShtrih() переводит её в код ставки для Штрих
     */
    public Integer Tax;

    public String MeasurementUnit;



    /**
     * Maps Tax 0 to 5 onto the codes 4, 3, 2, 1, 6 and 5. Any other value throws, and a null Tax
     * fails on unboxing.
     */
    public int getTaxShtrih()
    {
        switch (Tax){
            case 0:
                return 4;
            case 1:
                return 3;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
                return 6;
            case 5:
                return 5;
            default:
                throw new UnsupportedOperationException("Неизвестный тип налоговой ставки: "+ Tax);
        }
    }

    /**
     * Amount in hundredths, rounded to the nearest, so 0.29 gives 29 and 12.344 gives 1234.
     */
    public static long amountLong(double amount){
        return (long) Math.rint(amount * 100);
    }

    /**
     * Quantity in thousandths, rounded to the nearest, so 1.5 gives 1500 and 1.001 gives 1001.
     * Values above about 2,147,483 saturate at Integer.MAX_VALUE.
     */
    public static int quantityInt(double quantity){
        return (int) Math.rint(quantity * 1000);
    }



}
