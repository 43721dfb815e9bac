/*
 * Covers an order's life in the basket. The cash desk assigns the order number, and a table is
 * chosen both after and before creating the order. Basket amounts are edited, which recalculates
 * the service charge and line numbering, and the guest count, table and clearing are changed
 * through the operations dialog. Comments are saved to the order. Results are checked on screen
 * and in the database through a stored-order helper.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Chut;
import ru.norvilio.norvilio.waiter.models.Order;

// Заказ: номер от кассы, выбор стола (свободного и занятого), правка корзины, сообщения к заказу
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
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

    /**
     * Reloads the order from the database each time, so asserts see what was saved and not the
     * activity's copy.
     */
    private Order stored(String number) {
        Order order = new Order();
        order.getFromBase(number, host.activity);
        return order;
    }

    @Test
    public void newOrderNumberAndTable() {
        host.click(R.id.btNewOrder);
        host.waitFor("экран столов", () -> host.shows("Зал") && host.shows("Веранда"));
        // The order number is requested from the cash desk with numorder, and the open basket
        // becomes 1o1-1.
        assertTrue(host.cash.received().contains("numorder"));
        assertEquals("1o1-1", host.activity.numerator.getNumBasOpen());
        assertTrue(host.toast(" ЗАКАЗ № 1 ") && host.shows("Заказ: 1"));
        host.clickText("Зал");
        host.clickText("3");
        assertTrue(host.toast("стол 3") && host.shows("Горячее"));
        assertEquals(Integer.valueOf(3), stored("1o1-1").getTable());

        // стол выбран до заказа: номер от кассы, затем сразу каталог; стол 3 занят - его меню
        host.drawer(R.id.list_basket);
        host.click(R.id.btTable);
        host.clickText("Зал");
        ViewGroup tables = (ViewGroup) host.root().findViewById(R.id.tableMenu);
        ((ViewGroup) tables.getChildAt(1)).getChildAt(0).performClick();
        // Row 1, column 0 of the table grid is table 3, already taken by 1o1-1. Choosing it again
        // creates order 1o1-2 at the same table.
        host.idle();
        assertTrue(host.shows("Стол №3 занят"));
        host.dialogItem("Выбрать стол");
        host.waitFor("каталог нового заказа", () -> host.activity.numerator.getNumBasOpen().equals("1o1-2") && host.shows("Горячее"));
        assertEquals(Integer.valueOf(3), stored("1o1-2").getTable());
    }

    // кнопка количества строки корзины (строка 0 - заголовок заказа)
    private void amountOf(int line, String amount) {
        // Child line + 1 skips the header row. The amount button opens a keypad that takes the new
        // amount.
        ViewGroup lines = (ViewGroup) host.root().findViewById(R.id.linBasket);
        lines.getChildAt(line + 1).findViewById(R.id.bsCol).performClick();
        host.idle();
        host.keypad(amount);
    }

    @Test
    public void editBasket() {
        host.newOrderAtTable();
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btHome);
        host.clickText("Напитки");
        host.clickText("Морс клюквенный");
        host.dialogItem("стакан");
        host.click(R.id.btOpenOrder);
        // 250 for the borscht plus 90 for the mors is 340, and the 10% service charge of 34 gives
        // 374.
        assertEquals("374.00р", host.basketSum());

        // обслуживание 10%: строка наценки этой корзины в рублях
        assertTrue(host.shows("34.00"));

        amountOf(1, "3");
        assertTrue(host.shows("270.00"));
        // Mors set to 3 makes 3 × 90 = 270. Borscht set to 0 removes its line, so 270 + 27 service
        // = 297.
        amountOf(0, "0");
        assertEquals("297.00р", host.basketSum());
        assertTrue(host.shows("27.00"));
        // Only the mors line is left, stored with amount 3.
        assertEquals(1, stored("1o1-1").getProducts().size());
        assertEquals(Integer.valueOf(3), stored("1o1-1").getProducts().get(0).getAmount());
        // строка после удаленной получает номер после наибольшего
        host.click(R.id.btKatalog);
        host.click(R.id.btHome);
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        // The remaining line has bindex 1, so the new borscht gets the next index after the
        // highest, 2, not the freed 0.
        assertEquals(Integer.valueOf(2), stored("1o1-1").getProducts().get(1).getBindex());

        host.click(R.id.btOperation);
        host.dialogItem("Количество гостей");
        // The guest dialog entries are labelled by count with stars, and the fourth stores 4
        // guests.
        host.dialogItem(" 4 - * * * * ");
        assertEquals(Integer.valueOf(4), stored("1o1-1").getGosti());
        host.click(R.id.btOperation);
        host.dialogItem("Сменить стол");
        host.clickText("Веранда");
        host.clickText("12");
        assertTrue(host.shows("Горячее"));
        assertEquals(Integer.valueOf(12), stored("1o1-1").getTable());
        host.click(R.id.btOpenOrder);
        host.click(R.id.btOperation);
        host.dialogItem("Очистить заказ");
        // Clearing removes every line from the screen and from the database.
        assertTrue(!host.shows("Борщ") && stored("1o1-1").getProducts().isEmpty());
    }

    @Test
    public void messagesOfOrder() {
        host.newOrderAtTable();
        host.click(R.id.btOpenOrder);
        host.click(R.id.btKomment);
        ((EditText) host.root().findViewById(R.id.etMessage)).setText("Без лука");
        host.click(R.id.btSend);
        assertTrue(host.shows("Без лука"));
        host.click(R.id.btBack);
        host.click(R.id.btKomment);
        assertTrue(host.shows("Без лука"));
        // The message is stored per order and is read back as the first message of 1o1-1.
        assertEquals("Без лука", Chut.getFromBaseByOrder("1o1-1", host.activity).get(0).getText());
    }
}
