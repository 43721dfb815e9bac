/*
 * Exercises two models against the seeded database. For Klient it covers lookup by phone, search
 * by digits or by name, editing, deleting, and the find-or-create used for internet orders. For
 * Kassa it covers a payment row found by order number and type, which Smena.clearBase then wipes.
 */
package ru.norvilio.norvilio.waiter.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KlientKassaTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Клиенты: проверка телефона перед записью, поиск, правка, клиент интернет-заказа
    @Test
    public void clientsByPhoneAndSearch() {
        // With no match, findByPhone still returns an object, only with a null name, so callers
        // test the fields rather than the reference.
        assertNull(new Klient().findByPhone("+79123456789", context).getName());
        Klient klient = new Klient();
        klient.setName("Мария");
        klient.setPhone("+79123456789");
        klient.setParent_id(0);
        klient.setIsgroup(0);
        klient.setSkidka_id(0);
        klient.setAddress("");
        klient.insertToBase(context);

        Klient found = new Klient().findByPhone("+79123456789", context);
        assertEquals("Мария", found.getName());
        // With true the text is matched against phone digits ("2345" is inside +79123456789); with
        // false it is matched against the name, as "Мар" below shows.
        ArrayList<Klient> byDigits = Klient.getFromBaseList(context, new SpannableStringBuilder("2345"), true);
        assertEquals(1, byDigits.size());
        assertEquals(found.getId(), byDigits.get(0).getId());
        assertEquals("Мария", Klient.getFromBaseList(context, new SpannableStringBuilder("Мар"), false).get(0).getName());
        // A fragment absent from every phone gives an empty list, not null.
        assertEquals(0, Klient.getFromBaseList(context, new SpannableStringBuilder("777"), true).size());

        found.setName("Мария Ивановна");
        found.saveToBase(context);
        assertEquals("Мария Ивановна", new Klient().getFromBase(found.getId(), context).getName());
        // Four clients sit under parent 0 after the insert, so the seeded database already holds
        // three others there.
        assertEquals(4, Klient.getListByParent(context, 0).size());

        Klient inet = new Klient().findOrCreateByPhone("+79001234567", "Олег", context);
        // A client created from an internet order is placed under parent 3; calling again with the
        // same phone returns the same id instead of adding a row.
        assertEquals(Integer.valueOf(3), inet.getParent_id());
        assertEquals(inet.getId(), new Klient().findOrCreateByPhone("+79001234567", "Олег", context).getId());
        assertEquals(1, Klient.getListByParent(context, 3).size());

        found.deleteFromBase(context);
        assertNull(new Klient().findByPhone("+79123456789", context).getName());
    }

    // Оплата: запись находится по номеру заказа; номер чека от кассы пишется в ту же строку
    @Test
    public void paymentFoundByOrder() {
        Kassa kassa = new Kassa();
        kassa.setTip(1);
        kassa.setNumDok("1o5-17");
        kassa.setSumNal(50000);
        kassa.setSumBeznal(0);
        kassa.setComment("оплата");
        kassa.setUuid("u-1");
        kassa.saveToBase(context);
        // The second save after setNum updates the row from the first save; the count of 2 below
        // means only one row exists for this payment.
        kassa.setNum(12);
        kassa.saveToBase(context);

        Kassa sale = new Kassa().getFromBaseByCheck("1o5-17", 1, context);
        assertEquals(Integer.valueOf(12), sale.getNum());
        assertEquals(Integer.valueOf(50000), sale.getSumNal());
        // The number matches but type 4 does not, so the lookup yields an empty object with a null
        // receipt number.
        assertNull(new Kassa().getFromBaseByCheck("1o5-17", 4, context).getNum());
        assertEquals(2, count());

        // закрытие смены: в кассе остается одна нулевая запись
        Smena.clearBase(context);
        assertEquals(1, count());
        assertNull(new Kassa().getFromBaseByCheck("1o5-17", 1, context).getNum());
    }

    /**
     * Counts rows straight from the kassa table, bypassing the model, so duplicate or leftover
     * rows show up.
     */
    private int count() {
        Cursor c = new DatabaseHelper(context).getReadableDatabase().rawQuery("select * from kassa", null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
