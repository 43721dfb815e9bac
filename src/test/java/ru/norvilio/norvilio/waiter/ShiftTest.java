/*
 * Drives the whole waiter app through AppHost to check the shift life cycle. The first test covers
 * the state before any shift is open. After login, the drawer's open-shift item and the new-order
 * button each ask "Открыть смену?". Declining all of them sends nothing containing "numorder" to
 * the cash peer. The cart path then leads to opening shift 1. The second test sells one dish and
 * leaves a second order open. It then closes the shift and checks the takings, the reset shift
 * number and the "tabelclose" message, and finally opens shift 2. Each test gets fresh peers from
 * start() and drops them in stop().
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Numerator;

// Смена: открытие (меню, действия с заказом без смены, корзина) и закрытие с выручкой
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void openShiftAskedByOrderActions() {
        host.start();
        // The toast count is taken before registering, so the wait below needs a catalogue update
        // that comes after registration, not the one from start-up.
        int loaded = host.toasts("Каталог обновлен");
        host.register("demo");
        host.waitFor("каталог после регистрации", () -> host.toasts("Каталог обновлен") > loaded);
        // After the restart the login finds no open shift, so the app asks to open one straight
        // away.
        host.restart();
        host.login("Анна", "1111");
        assertTrue(host.shows("Открыть смену?"));
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);

        host.drawer(R.id.nav_opensmena);
        assertTrue(host.shows("Открыть смену?"));
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        host.click(R.id.btNewOrder);
        assertTrue(host.shows("Открыть смену?"));
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // None of the three refusals may have reached the cash peer with an order-number request.
        assertFalse(host.cash.received().contains("numorder"));

        // корзина без смены просит открыть ее, "Да" ведет к открытию смены
        host.drawer(R.id.nav_newoper);
        assertTrue(host.shows("смена закрыта."));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.shows("Открыть смену?"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.waitToast(" СМЕНА 1 ");
        assertTrue(host.activity.smenaOpen);
        // The shift number stored in the database, read back through Numerator, must match the
        // toast.
        assertEquals(Integer.valueOf(1), new Numerator().getFromBase(host.activity).getSmena());
    }

    @Test
    public void closeShiftShowsTakings() {
        host.waiterWithShift();
        host.newOrderAtTable();
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        host.clickText("приготовить");
        host.clickText("оплатить");
        host.keypad("300");
        // 300 is keyed in as the payment; the wait ends only once the order's pay flag has turned
        // to 1.
        host.waitFor("оплата", () -> host.activity.order.getPay() == 1);
        host.dialog().cancel();
        host.drawer(R.id.list_order);
        // A second, unpaid order is left at the table, so the shift is closed while an order is
        // still open.
        host.newOrderAtTable();

        host.drawer(R.id.nav_closesmena);
        assertTrue(host.shows("Завершить смену ?"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.shows("выручка") && host.shows("275р"));
        assertFalse(host.activity.smenaOpen);
        // Closing resets the stored shift number to 0, while smenaOpen on the activity turns
        // false.
        assertEquals(Integer.valueOf(0), new Numerator().getFromBase(host.activity).getSmena());
        host.waitToast(" закрыта смена на кассе ");
        assertTrue(host.cash.received().contains("tabelclose"));

        // смена закрыта при открытом заказе: новая открывается
        host.drawer(R.id.nav_opensmena);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.waitToast(" СМЕНА 2 ");
    }
}
