/*
 * Drives the waiter screens through Robolectric against stub peers that stand in for the cash
 * desk, kitchen, printers and two monitors. Each test starts from the same basket and checks what
 * each peer receives as the order moves on. The basket holds borscht and a cranberry mors in a
 * glass. The tests cover sending the order to the kitchen, with one printed ticket per warehouse.
 * They also cover the printed pre-check and the serving queue after the kitchen marks lines ready.
 * Helpers poll the stubs and the order stored in the database until delivery has settled, then
 * assert on it.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Order;
import stubs.Printers;

// Заказ на кухню с кухонными чеками, предварительный счет, очередь выдачи
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {
    /**
     * Fresh host per test: it is built and its peers started in start(), and it is stopped in
     * stop().
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Every test begins here: a waiter with an open shift, a new order at a table, and two
        // lines. Borscht is picked from the hot dishes, and mors from the drinks with the glass
        // option. The test then returns to the open basket.
        host = new AppHost().startPeers();
        host.waiterWithShift();
        host.newOrderAtTable();
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btHome);
        host.clickText("Напитки");
        host.clickText("Морс клюквенный");
        host.dialogItem("стакан");
        host.click(R.id.btOpenOrder);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * Waits until the printer stub on this port has at least one job, then renders only the first
     * job as text. A later print on the same port is never read here.
     */
    private String ticket(int port) {
        host.waitFor("чек на " + port, () -> host.printers.jobs(port).size() > 0);
        return Printers.toText(host.printers.jobs(port).get(0));
    }

    /** Строка заменителя, в которой есть все части. */
    private static boolean got(List<String> received, String... parts) {
        // Holds the list's lock while streaming over it. A line matches only if it contains every
        // part, so several fragments of one JSON message can be required together.
        synchronized (received) {
            return received.stream().anyMatch(l -> Arrays.stream(parts).allMatch(l::contains));
        }
    }

    /** Ждет, пока заменители получат строки и подтвердят их (очереди приложения пусты). */
    private void sent(BooleanSupplier received) {
        // The condition alone is not enough. Delivery counts only when the stubs hold the expected
        // lines and the app's four outgoing queues to cash, cook, cook monitor and order monitor
        // are empty. An empty queue shows each message was acknowledged and will not be resent.
        host.waitFor("кассе, кухне и мониторам доставлено", () -> received.getAsBoolean() && host.activity.toCash.isEmpty()
                && host.activity.toCook.isEmpty() && host.activity.toMonPovar.isEmpty() && host.activity.toMonOrder.isEmpty());
    }

    private int status(String ord, int i) {
        // Reads the order anew from the database on each call, so it sees status changes made by
        // network handlers. The index i is the line's position in the stored product list.
        return new Order().getFromBase(ord, host.activity).getProducts().get(i).getStatus();
    }

    @Test
    public void orderGoesToKitchenWithTicketPerWarehouse() {
        host.click(R.id.btKomment);
        ((EditText) host.activity.findViewById(R.id.etMessage)).setText("без сметаны");
        host.click(R.id.btSend);
        host.click(R.id.btBack);
        host.clickText("приготовить");
        // One message per peer must arrive before the other checks run. The cash desk gets the
        // order with state 3. The kitchen gets the full order with the mors and the comment. The
        // cook monitor gets the borscht, and the order monitor gets a summary line.
        sent(() -> got(host.cash.received(), "sendorder{\"order\":\"1o1-1\"", "\"state\":3")
                && got(host.kitchen.received(), "cookorder{\"order\":\"1o1-1\"", "Морс клюквенный", "без сметаны")
                && got(host.cookMonitor.received(), "moncook", "Борщ") && host.orderMonitor.received().contains("monorder1,15,1"));
        // монитору повара только блюда его склада
        assertFalse(got(host.cookMonitor.received(), "moncook", "Морс"));

        // Tickets are split by warehouse and go to different printer ports. The borscht with the
        // comment goes to the kitchen printer on 9102, and the mors with its option goes to the
        // bar printer on 9101.
        String kitchen = ticket(9102);
        assertTrue(kitchen, kitchen.contains("Кухня") && kitchen.contains("1-1.БОРЩ") && kitchen.contains("без сметаны"));
        assertFalse(kitchen.contains("МОРС"));
        String bar = ticket(9101);
        assertTrue(bar, bar.contains("Бар") && bar.contains("1-2.МОРС КЛЮКВЕННЫЙ") && bar.contains("(стакан) x 1"));
        assertFalse(bar.contains("БОРЩ"));

        // кухня отменила морс: его количество в корзине предлагает замену
        host.kitchen.readyPos("1o1-1", 1, 3);
        // The kitchen stub marks line index 1 (the mors) with 3, and the app stores that status
        // asynchronously, hence the wait.
        host.waitFor("морс отменен", () -> status("1o1-1", 1) == 3);
        // Basket child 2 is the mors row, because child 0 is the order header. Tapping its amount
        // on a line with status 3 offers a replacement instead of the keypad.
        host.drawer(R.id.nav_newoper);
        ((ViewGroup) host.root().findViewById(R.id.linBasket)).getChildAt(2).findViewById(R.id.bsCol).performClick();
        host.idle();
        assertTrue(host.shows("Замена Морс клюквенный"));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the replacement sets the mors line to status 5 in the database right away,
        // with no wait.
        assertEquals(5, status("1o1-1", 1));
    }

    @Test
    public void precheckListsLinesDiscountTotal() {
        host.click(R.id.btKlient);
        ((EditText) host.activity.findViewById(R.id.etKlient)).setText("Иванов");
        host.idle();
        host.clickText("Иванов Иван");
        host.click(R.id.btPrechek);
        String check = ticket(9101);
        assertTrue(check, check.contains("предварительный счет") && check.contains("Иванов Иван"));
        assertTrue(check, check.contains("1.Борщ") && check.contains("(порция) 300шт-250.00 x 1") && check.contains("=250.00"));
        assertTrue(check, check.contains("2.Морс клюквенный") && check.contains("=90.00"));
        // Lines add up to 250 + 90 = 340, and the 10% service gives 374. The chosen client has a
        // 10% discount, 374 × 0.10 = 37.40, so the total is 374 - 37.40 = 336.60.
        assertTrue(check, check.contains("СКИДКА:           37.40") && check.contains("ИТОГ:          336.60"));
        assertTrue(check, check.contains("{B1o1-1"));
    }

    @Test
    public void servingQueueReadySendReject() {
        host.clickText("приготовить");
        sent(() -> host.orderMonitor.received().contains("monorder1,15,1"));
        host.kitchen.readyPos("1o1-1", 0, 4);
        host.waitFor("борщ готов, звонок", () -> status("1o1-1", 0) == 2 && host.activity.mPlayer.isPlaying());
        host.idle();
        // While a line waits to be served, the service toolbar icon switches to its yellow
        // drawable.
        assertEquals(R.drawable.service_yellow, shadowOf(host.activity.btService.getIcon()).getCreatedFromResId());

        host.drawer(R.id.list_basket);
        assertTrue(host.shows("очередь выдачи заказ: 1") && host.shows("Борщ") && host.shows("Морс клюквенный"));

        // отметка кухни не теряется, когда официант уходит из корзины заказа
        host.menu(R.id.action_service);
        // Opening the service list resets the icon. Only lines marked ready are listed, so the
        // mors is absent while the borscht's ready mark survived leaving the basket.
        assertEquals(R.drawable.service, shadowOf(host.activity.btService.getIcon()).getCreatedFromResId());
        assertTrue(host.shows("готовы к выдаче") && host.shows("Борщ") && !host.shows("Морс клюквенный"));
        host.clickText("Борщ");
        host.click(R.id.btSend);
        // Sending a served line goes to both the kitchen and the cook monitor as a cookbasket
        // message carrying status 4.
        sent(() -> got(host.kitchen.received(), "cookbasket", "Борщ", "\"status\":4")
                && got(host.cookMonitor.received(), "cookbasket", "Борщ", "\"status\":4"));
        assertEquals(4, status("1o1-1", 0));
        // The order state stays 3 because the mors is still open.
        assertEquals(Integer.valueOf(3), new Order().getFromBase("1o1-1", host.activity).getState());
        host.drawer(R.id.list_basket);
        assertTrue(host.shows("очередь выдачи") && host.shows("Морс клюквенный"));

        // выдача стола: морс отклонен, все позиции закрыты - заказ к оплате
        host.click(R.id.btTable);
        // Opening the serving queue from the table screen lists the table's remaining lines.
        host.clickText("Зал");
        host.click(R.id.tvItems);
        assertTrue(host.shows("очередь выдачи стол: 1") && host.shows("Морс клюквенный"));
        host.clickText("Морс клюквенный");
        // Rejecting the last open line closes every line. The order moves to state 5 and is resent
        // to the cash desk and the order monitor.
        host.click(R.id.btReject);
        sent(() -> got(host.cash.received(), "sendorder{\"order\":\"1o1-1\"", "\"state\":5") && host.orderMonitor.received().contains("monorder1,15,3"));
        assertEquals(5, status("1o1-1", 1));
        assertEquals(Integer.valueOf(5), new Order().getFromBase("1o1-1", host.activity).getState());
    }
}
