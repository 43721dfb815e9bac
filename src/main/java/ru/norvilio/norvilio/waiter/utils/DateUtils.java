package ru.norvilio.norvilio.waiter.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Local date and time of the device as text in the given pattern.
 */
public class DateUtils {

    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(Calendar.getInstance().getTime());
    }

    //Текущее время плюс минуты (срок готовности заказа)
    public static String getDatePlus(String pattern, Integer minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
    }
}
