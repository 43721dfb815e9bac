/*
 * Reads the seeded rows of a fresh database through the model classes. It expects three
 * warehouses, with Кухня at id 2 flagged as having a printer and Склад not. It also expects two
 * equipment rows of type 0, and the one bound to warehouse 2 has port 9100 and interface "0".
 */
package ru.norvilio.norvilio.waiter.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// База, которую создает DatabaseHelper: склады и принтеры по умолчанию
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void seededWarehousesAndPrinters() {
        // Robolectric gives each test a new application with its own database, so the counts here
        // are of seeded rows only.
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Sklad> sklads = Sklad.getFromBaseList(context);
        assertEquals(3, sklads.size());
        Sklad kitchen = new Sklad().getFromBaseByName("Кухня", context);
        assertEquals(Integer.valueOf(2), kitchen.getSid());
        assertTrue(kitchen.getPrinter());
        assertFalse(new Sklad().getFromBaseByName("Склад", context).getPrinter());

        ArrayList<Equipment> printers = Equipment.getFromBaseListByTip(0, context);
        assertEquals(2, printers.size());
        Equipment kitchenPrinter = new Equipment().getFromBaseBySklad(2, context);
        assertEquals("Кухня", kitchenPrinter.getModel());
        assertEquals("9100", kitchenPrinter.getPort());
        assertEquals("0", kitchenPrinter.getInterf());
    }
}
