/*
 * Sells three orders in one shift (cash, card through the reader and SBP) and then refunds each
 * one from the shift's completed orders. Refunds are looked up under the order number with the
 * prefix "в", and the test checks their sums, the refund order's pay flag and the refund receipts.
 * start() turns card approvals and the device-side SBP setting on, and stop() resets the static
 * approval switch. The single test runs in sequence and relies on the captured output growing from
 * four sale outputs to seven, so each step reads its receipt at the next index.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ibox.pro.sdk.external.PaymentController;
import ru.norvilio.norvilio.waiter.models.Kassa;
import ru.norvilio.norvilio.waiter.models.Order;

// Возврат оплаченного в смене заказа: наличными, на карту через терминал, по СБП через сервер
@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
        host.waiterWithShift();
        // Approval stays on for the whole test, so both the card sale and the card refund succeed
        // at the terminal.
        PaymentController.testApproves = true;
        // СБП включает настройка кафе stat на устройстве (сервер ее не дает)
        host.activity.cafeInfo.setStat(true);
        host.activity.cafeInfo.saveToBase(host.activity);
    }

    @After
    public void stop() throws Exception {
        PaymentController.testApproves = false;
        host.stop();
    }

    @Test
    public void cashCardAndSbpRefunds() throws Exception {
        // продажи: два борща наличными (550р), борщ картой, борщ по СБП
        servedOrder("1", 2);
        // Two borscht at 275.00 each make 550, so the cash is exact.
        host.keypad("550");
        host.drawer(R.id.list_order);
        servedOrder("2", 1);
        host.click(R.id.tvKarta);
        host.click(R.id.buttonEnter);
        host.waitFor("оплата картой", () -> host.activity.order.getPay() == 1);
        host.drawer(R.id.list_order);
        servedOrder("3", 1);
        host.click(R.id.tvKarta);
        host.click(R.id.swSbp);
        host.waitFor("экран QR", () -> host.screen("QR"));
        // The server stub marks the third order paid before the status request picks it up.
        assertTrue(host.server.markPaid("1o1-3"));
        host.click(R.id.btStatus);
        host.waitFor("оплата СБП", () -> host.activity.order.getPay() == 1);
        // Four outputs: the cash receipt, the card slip and receipt, and the SBP receipt.
        host.waitFor("чеки продаж", () -> host.printed(9101).size() == 4 && host.activity.printers.isEmpty());

        // после перезапуска возврат наличными, пока касса недоступна: из завершенных, один борщ из двух, причина
        host.restart();
        host.login("Анна", "1111");
        // Set again on the cafe info loaded after the restart.
        host.activity.cafeInfo.setStat(true);
        ret("1");
        // Selects the two-portion line, and keypad "1" returns one of the two.
        host.clickText("300шт x 2");
        host.keypad("1");
        // The cash desk is stopped before the refund is confirmed, so the refund is made while it
        // is unreachable.
        host.cash.stop();
        reason("не понравилось");
        // The refund is one line portion, 250.00, without service.
        assertTrue(host.shows("возврат") && host.shows("250.00р"));
        host.dialog().cancel();
        // The refund is stored under "в" plus the original order number.
        Kassa back = new Kassa().getFromBaseByCheck("в1o1-1", 4, host.activity);
        assertEquals(Integer.valueOf(25000), back.getSumNal());
        // The comment is the fixed prefix followed by the reason typed in the dialog.
        assertEquals("возврат покупки не понравилось", back.getComment());
        assertEquals(Integer.valueOf(1), new Order().getFromBase("в1o1-1", host.activity).getPay());
        host.waitFor("чек возврата", () -> host.printed(9101).size() == 5);
        String check = host.printed(9101).get(4);
        assertTrue(check, check.contains("возврат: 1") && check.contains("Покупатель: -- ") && check.contains("Чек #" + back.getNum())
                && check.contains("ВЫДАНО:  НАЛИЧНЫМИ: 250.00") && check.contains("<ESC p"));
        // касса снова на связи: получает возврат и отвечает номером чека; чек не печатается второй раз
        host.cash.start();
        // Once the cash desk is back, it receives the queued refund and answers with a check
        // number.
        host.waitFor("возврат в кассе", () -> host.kassaAnswered("в1o1-1") && host.activity.printers.isEmpty());
        // Sending the refund later does not print its receipt a second time, so the count stays at
        // 5.
        assertEquals(5, host.printed(9101).size());

        // возврат на карту через терминал
        ret("2");
        reason("холодный");
        // The card refund goes through the terminal asynchronously, so the test polls the refund
        // order's pay flag.
        host.waitFor("возврат на карту", () -> new Order().getFromBase("в1o1-2", host.activity).getPay() == 1);
        assertEquals(Integer.valueOf(25000), new Kassa().getFromBaseByCheck("в1o1-2", 4, host.activity).getSumBeznal());
        host.waitFor("чек возврата на карту", () -> host.printed(9101).size() == 6);
        assertTrue(host.printed(9101).get(5).contains("ЭЛЕКТРОННО: 250.00"));

        // возврат оплаты СБП через сервер
        ret("3");
        reason("холодный");
        // The SBP refund goes through the server and is confirmed only by a toast.
        host.waitFor("возврат СБП", () -> host.toast("Возврат выполнен"));
        assertEquals(Integer.valueOf(25000), new Kassa().getFromBaseByCheck("в1o1-3", 4, host.activity).getSumBeznal());
        assertEquals(Integer.valueOf(1), new Order().getFromBase("в1o1-3", host.activity).getPay());
        host.waitFor("чек возврата СБП", () -> host.printed(9101).size() == 7);
    }

    /** Завершенные заказы смены: заказ, "возврат". */
    private void ret(String num) {
        // Opens the shift's completed orders, picks the order by its number and starts a refund.
        host.drawer(R.id.smena_order);
        host.clickText(num);
        host.clickText("возврат");
    }

    /** "Возврат" еще раз: причина, "Ввод". */
    private void reason(String text) {
        host.clickText("возврат");
        // The reason field is found by searching the dialog's view tree for an EditText.
        AppHost.findEdit(host.dialog().getWindow().getDecorView()).setText(text);
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Заказ за столом: борщи, "приготовить", выдача всех строк, "оплатить". */
    private void servedOrder(String table, int borsch) {
        host.click(R.id.btNewOrder);
        host.waitFor("экран столов", () -> host.shows("Зал"));
        host.clickText("Зал");
        host.clickText(table);
        host.clickText("Горячее");
        for (int i = 0; i < borsch; i++) host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        host.clickText("приготовить");
        // Issues the borscht line through the items screen before payment.
        host.click(R.id.btOrderItems);
        host.clickText("Борщ");
        host.click(R.id.btSend);
        // Returns to the current operation through the drawer to reach "оплатить".
        host.drawer(R.id.nav_newoper);
        host.clickText("оплатить");
    }
}
