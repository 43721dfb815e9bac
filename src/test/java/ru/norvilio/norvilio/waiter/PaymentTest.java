package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ibox.pro.sdk.external.PaymentController;
import ru.norvilio.norvilio.waiter.models.Kassa;

// Оплата заказа: наличные, карта через считыватель, СБП, возврат
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
        host.waiterWithShift();
        host.newOrderAtTable();
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        host.clickText("приготовить");
        host.clickText("оплатить");
    }

    @After
    public void stop() throws Exception {
        PaymentController.testApproves = false;
        host.stop();
    }

    @Test
    public void cardApprovedByReader() {
        PaymentController.testApproves = true;
        host.click(R.id.tvKarta);
        host.click(R.id.buttonEnter);
        host.waitFor("оплата картой", () -> host.activity.order.getPay() == 1);
        Kassa sale = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        assertEquals(Integer.valueOf(27500), sale.getSumBeznal());
        assertEquals(Integer.valueOf(0), sale.getSumNal());
        assertEquals(host.activity.transactionItem.getID(), sale.getTransactionID());
    }
}
