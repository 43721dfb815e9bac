/*
 * Checks catalogue behaviour end to end against the local stubs. Before each test the device is
 * registered, the waiter Анна opens a shift and a new order starts at table 1; after it the app
 * and stubs are stopped. The single test walks categories, a weighed product, repeated and
 * per-guest lines, an excise product and the resulting basket.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Basket;

// Каталог: категория открывает свои товары; весовой товар спрашивает вес, другой идет в корзину
// (тот же - добавляет количество), подакцизный не идет; гость начинает свои строки
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Each test gets new stubs and a new app instance, with MainActivity's statics reset.
        host = new AppHost().startPeers();
        host.waiterWithShift();
        host.newOrderAtTable();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void categoryProductsGoToBasketOrAmountDialog() {
        assertTrue(host.shows("Горячее") && host.shows("Напитки"));
        // Products are hidden at the top level; only categories show there.
        assertTrue(!host.shows("Борщ"));
        host.clickText("Горячее");
        assertTrue(host.shows("Борщ") && !host.shows("Морс клюквенный"));

        host.clickText("Шашлык из свинины");
        // A weighed product opens the amount screen and adds nothing to the order yet.
        assertNotNull(host.activity.getSupportFragmentManager().findFragmentByTag("amount"));
        assertEquals(0, host.activity.order.getProducts().size());
        // 500 on the keypad becomes the amount of the weighed line.
        host.keypad("500");
        host.clickText("Борщ");

        // Two lines: the weighed one first, at index 0, then Борщ.
        assertEquals(2, host.activity.order.getProducts().size());
        Basket weighed = host.activity.order.getProducts().get(0);
        assertEquals("весовой", weighed.getOption());
        assertEquals(Integer.valueOf(500), weighed.getAmount());
        assertTrue(host.shows("Борщ порция 1"));

        // тот же товар добавляет количество; следующий гость - своя строка
        host.clickText("Борщ");
        assertEquals(2, host.activity.order.getProducts().size());
        // The second tap raises the amount of the existing Борщ line to 2 and adds no line.
        assertEquals(Integer.valueOf(2), host.activity.order.getProducts().get(1).getAmount());
        host.click(R.id.btGuest);
        assertTrue(host.toast("гость 2"));
        host.clickText("Борщ");
        assertEquals(3, host.activity.order.getProducts().size());
        // After switching guest, the same product makes a third line with guest index 2.
        assertEquals(Integer.valueOf(2), host.activity.order.getProducts().get(2).getBlindex());

        // подакцизный товар: предупреждение, в заказ не идет
        host.click(R.id.btHome);
        host.clickText("Напитки");
        host.clickText("Пиво светлое");
        assertTrue(host.shows("Подакцизный товар"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The product count stays at 3 after the warning is confirmed.
        assertEquals(3, host.activity.order.getProducts().size());

        host.click(R.id.btOpenOrder);
        assertTrue(host.shows("900.00") && host.shows("500.00") && host.shows("2. Борщ") && host.shows("250.00"));
        // The total is compared as displayed text, ruble suffix included.
        assertTrue(host.shows("1815.00р"));
    }
}
