/*
 * Builds orders from JSON and checks the order lists. The lists cover open orders, orders finished
 * in the shift, orders open for return, and returns. Orders the cash desk pushes must be stored
 * and acknowledged. They must also update the open basket, and the cook monitor's state changes
 * pass to the order lines and back to the cash desk. Fixtures go through Gson into the app's own
 * Order model and are saved the way the app saves them.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Order;

// Списки заказов (открытые, завершенные в смене, на возврат, возвраты) и заказы, присланные кассой
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
        host.waiterWithShift();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** Заказ в виде JSON приложения: строки - борщ с данными статусами. */
    private static String json(String ord, int state, int pay, int klient, int table, int... statuses) {
        // Every line is the same borscht at price 25000 (250.00), one per given status, indexed by
        // bindex from 0.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            lines.append(i > 0 ? "," : "").append("{\"pid\":101,\"optionId\":1001,\"amount\":1,\"name\":\"Борщ\",\"option\":\"порция\",\"portion\":300,"
                    + "\"unit\":\"шт\",\"price\":25000,\"timeCook\":15,\"ordid\":\"" + ord + "\",\"sklad\":2,\"srasch\":1,\"prasch\":4,\"nds\":0,"
                    + "\"gtin\":\"\",\"serial\":\"\",\"bindex\":" + i + ",\"blindex\":1,\"status\":" + statuses[i] + ",\"discont\":0,\"mark\":\"\"}");
        }
        // summa is 25000 × line count, so two lines show 500.00. The minute of date is the table
        // digit: table 2 gives 12:02:00. dend gets a time only for state 6 or more.
        return "{\"order\":\"" + ord + "\",\"inet\":0,\"smena\":1,\"klient\":" + klient + ",\"skidka\":0,"
                + "\"date\":\"2026-01-05 12:0" + table + ":00\",\"dead\":\"2026-01-05 12:30:00\",\"dend\":\"" + (state >= 6 ? "2026-01-05 13:00:00" : "0") + "\","
                + "\"summa\":" + 25000 * statuses.length + ",\"state\":" + state + ",\"time\":15,\"table\":" + table + ",\"gosti\":1,\"waiter\":5,\"pay\":" + pay + ","
                + "\"deliver\":0,\"sumDelivery\":0,\"sumService\":0,\"sumTimer\":0,\"deliverer\":0,\"sumSkidka\":0,\"products\":[" + lines + "]}";
    }

    /** Заказ в базе, как его сохраняет приложение: строки пишутся, пока состояние < 4. */
    private void order(String ord, int state, int pay, int klient, int table, int... statuses) {
        // Saved with state 0 so the lines are written, then the real state is set and updated.
        Order o = new Gson().fromJson(json(ord, 0, pay, klient, table, statuses), Order.class);
        o.saveToBase(host.activity);
        o.setState(state);
        o.updateInBase(host.activity);
    }

    @Test
    public void listsShowOrdersAndOpenBasket() {
        // Fixtures: 1o1-1 is open at table 2 with client 10. Orders 1o1-2 and 1o1-3 are finished,
        // and 1o1-3 has two lines. в1o1-3 is its return with state 7.
        order("1o1-1", 3, 0, 10, 2, 1);
        order("1o1-2", 6, 1, 1, 3, 4);
        order("1o1-3", 6, 1, 11, 4, 4, 5);
        order("в1o1-3", 7, 1, 11, 4, 5);

        host.drawer(R.id.list_order);
        assertTrue(host.shows("открытые заказы") && host.shows("приготовление") && host.shows("250.00"));
        // Only state-3 order 1o1-1 is open, shown with its date, table and client name with phone.
        assertTrue(host.shows("2026-01-05 12:02:00") && host.shows("стол 2") && host.shows("Иванов Иван/+79270000010"));
        assertFalse(host.shows("стол 3") || host.shows("стол 4"));

        // из открытого списка через меню - завершенные в смене; клиент "--" не подписан
        host.drawer(R.id.smena_order);
        assertTrue(host.shows("завершенные заказы") && host.shows("стол 3") && host.shows("стол 4") && !host.shows("стол 2"));
        // Client 1 shows no name/phone pair, while client 11 shows one.
        assertTrue(host.shows("завершен") && host.shows("500.00") && host.shows("Петрова Мария/+79270000011") && !host.shows("--/"));
        host.click(R.id.btReturn);
        assertTrue(host.shows("заказы на возврат") && host.shows("стол 4") && !host.shows("стол 3"));
        host.click(R.id.btReturned);
        // The returns list shows the return of table 4 without the 500.00 total of its original.
        assertTrue(host.shows("возвраты") && host.shows("возврат") && host.shows("стол 4") && !host.shows("500.00"));
        host.drawer(R.id.back_order);
        assertTrue(host.shows("заказы на возврат") && host.shows("500.00"));

        host.drawer(R.id.list_order);
        host.clickText("стол 2");
        assertEquals("1o1-1", host.activity.numerator.getNumBasOpen());
        assertTrue(host.shows("Заказ: 1") && host.shows("Иванов Иван") && host.shows("Борщ"));
    }

    @Test
    public void pushedOrderStoredAnsweredAndStatusFromCookMonitor() {
        assertFalse(host.activity.mPlayer.isPlaying());
        // A pushed order with state 1 is acknowledged with reciveorder plus its number and starts
        // the sound.
        assertTrue(host.cash.pushOrder(json("1o1-7", 1, 0, 11, 5, 0)));
        host.waitFor("ответ кассе, звонок", () -> host.cash.received().contains("reciveorder1o1-7") && host.activity.mPlayer.isPlaying());
        Order o = new Order().getFromBase("1o1-7", host.activity);
        assertEquals(Integer.valueOf(1), o.getState());
        assertEquals("Борщ", o.getProducts().get(0).getName());

        // открытая корзина обновляется новым состоянием заказа с кассы
        host.drawer(R.id.list_order);
        host.clickText("стол 5");
        assertTrue(host.shows("Заказ: 7") && host.shows("Петрова Мария") && host.shows("приготовить"));
        // A second push of the same number with state 3 replaces the open basket's order, turning
        // its button to payment.
        host.cash.pushOrder(json("1o1-7", 3, 0, 11, 5, 1));
        host.waitFor("корзина обновлена", () -> host.shows("оплатить"));
        assertEquals(Integer.valueOf(3), host.activity.order.getState());

        // монитор повара: заказ готов, позиции к выдаче, состояние уходит на кассу
        host.menu(R.id.action_moncook);
        host.waitFor("монитор повара на связи", () -> host.cookMonitor.received().contains("login_name5"));
        // State 4 from the cook monitor sets the order to 4, its line status to 2, and resends the
        // order to the cash desk.
        host.cookMonitor.statusOrder("1o1-7", 4);
        host.waitFor("касса получила состояние", () -> new ArrayList<>(host.cash.received()).stream()
                .anyMatch(l -> l.startsWith("sendorder{\"order\":\"1o1-7\"") && l.contains("\"state\":4")));
        o = new Order().getFromBase("1o1-7", host.activity);
        assertEquals(Integer.valueOf(4), o.getState());
        assertEquals(Integer.valueOf(2), o.getProducts().get(0).getStatus());
        assertEquals(Integer.valueOf(4), host.activity.order.getState());

        // возврат (7) с монитора повара: позиции - замена, состояние 7 остается
        host.cookMonitor.statusOrder("1o1-7", 7);
        // State 7 from the monitor is kept on the order, and its line gets status 5.
        host.waitFor("касса получила возврат", () -> new ArrayList<>(host.cash.received()).stream()
                .anyMatch(l -> l.startsWith("sendorder{\"order\":\"1o1-7\"") && l.contains("\"state\":7")));
        o = new Order().getFromBase("1o1-7", host.activity);
        assertEquals(Integer.valueOf(7), o.getState());
        assertEquals(Integer.valueOf(5), o.getProducts().get(0).getStatus());
    }
}
