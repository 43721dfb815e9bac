/*
 * Drives the waiter app inside Robolectric through AppHost to pay one order in several ways, then
 * checks the stored Kassa sale, the order's pay flag and the captured receipt text. Every test
 * starts from the state built in start(): a waiter with an open shift, and a table order with one
 * borscht that has been sent to cooking and is now on the payment screen. The database holds money
 * in kopecks (27500 is 275.00) and the screen and receipts show rubles.
 * PaymentController.testApproves is a static switch shared by all tests, and stop() resets it so
 * that card payments are declined again in the next test.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ibox.pro.sdk.external.PaymentController;
import ru.norvilio.norvilio.waiter.models.DatabaseHelper;
import ru.norvilio.norvilio.waiter.models.Kassa;
import ru.norvilio.norvilio.waiter.models.Markup;
import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.models.Skidka;

// Оплата заказа: наличные, карта через считыватель, нал+карта, СБП, в долг и нулевая сумма, доставка
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Recreated in start() for every test; it owns the running activity, the cash desk and server
     * stubs (cash, server) and the list of printed output.
     */
    private AppHost host;

    @Before
    public void start() throws Exception {
        // The peers come up before the waiter logs in, so the stubs already exist when the shift
        // and the order are created.
        host = new AppHost().startPeers();
        host.waiterWithShift();
        host.newOrderAtTable();
        // These clicks leave a payment screen for 275.00, which is the 250.00 dish plus 25.00
        // service.
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        host.clickText("приготовить");
        host.clickText("оплатить");
    }

    @After
    public void stop() throws Exception {
        // The static switch would otherwise carry approvals into the next test, whichever order
        // the tests run in.
        PaymentController.testApproves = false;
        host.stop();
    }

    @Test
    public void cashWithChangeAndReceipt() {
        // The order number is read before paying because every later lookup of the sale and the
        // order goes by it.
        String num = host.activity.order.getOrder();
        host.keypad("100");
        // 100 is short of 275, so the keypad entry pays nothing and pay stays 0.
        assertEquals(Integer.valueOf(0), host.activity.order.getPay());
        // Three deletes clear the three typed digits, so the next entry is 300 and not 100300.
        for (int i = 0; i < 3; i++) host.click(R.id.buttonDel);
        host.keypad("300");

        // 300 tendered minus 275 due gives 25.00 change.
        assertTrue(host.shows("сдача") && host.shows("25.00р"));
        Kassa sale = new Kassa().getFromBaseByCheck(num, 1, host.activity);
        // The sale stores the amount due (27500), not the 300 tendered; the 2500 difference goes
        // into the change field.
        assertEquals(Integer.valueOf(27500), sale.getSumNal());
        assertEquals(Integer.valueOf(2500), sale.getSumSdacha());
        // Reads the order back from the database, so the check covers the saved flag and not only
        // the in-memory order.
        assertEquals(Integer.valueOf(1), new Order().getFromBase(num, host.activity).getPay());
        // касса получила продажу и ответила номером чека
        host.waitFor("чек от кассы", () -> host.kassaAnswered(num));
        // чек: строки заказа, итог, внесено, сдача, денежный ящик; один на оплату
        host.waitFor("чек напечатан", () -> host.printed(9101).size() == 1 && host.activity.printers.isEmpty());
        String check = host.printed(9101).get(0);
        // The item line shows the dish at 250.00, while the total of 275.00 includes service; a
        // cash payment must also include the drawer command.
        assertTrue(check, check.contains("1.Борщ (порция)") && check.contains("=250.00"));
        assertTrue(check, check.contains("ИТОГ:") && check.contains("275.00") && check.contains("НАЛИЧНЫМИ: 300.00")
                && check.contains("СДАЧА:   25.00") && check.contains("<ESC p"));
    }

    @Test
    public void cardByReaderDeclinedThenApproved() {
        // Card plus Enter sends the full sum to the reader, which declines because testApproves is
        // still false after the previous stop().
        host.click(R.id.tvKarta);
        host.click(R.id.buttonEnter);
        host.waitFor("отказ терминала", () -> host.shows("Отказ: Оплата отклонена"));
        // The negative button dismisses the decline dialog and returns to payment without a sale.
        host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Integer.valueOf(0), host.activity.order.getPay());
        // A declined attempt leaves no numbered sale for the order.
        assertNull(new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity).getNum());

        PaymentController.testApproves = true;
        host.click(R.id.tvKarta);
        host.click(R.id.buttonEnter);
        // The approval arrives asynchronously, so the test polls the pay flag instead of asserting
        // right after the click.
        host.waitFor("оплата картой", () -> host.activity.order.getPay() == 1);
        Kassa sale = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        assertEquals(Integer.valueOf(27500), sale.getSumBeznal());
        assertEquals(Integer.valueOf(0), sale.getSumNal());
        // The sale carries the ID of activity.transactionItem, which ties the record to the
        // terminal transaction.
        assertEquals(host.activity.transactionItem.getID(), sale.getTransactionID());
        // слип терминала, затем чек без денежного ящика
        host.waitFor("слип и чек", () -> host.printed(9101).size() == 2);
        // The slip comes first (index 0) and the receipt second (index 1).
        assertTrue(host.printed(9101).get(0).contains("Статус: УСПЕШНО"));
        String check = host.printed(9101).get(1);
        assertTrue(check, check.contains("1.Борщ (порция)") && check.contains("ЭЛЕКТРОННО: 275.00") && !check.contains("<ESC p"));
    }

    @Test
    public void splitCashAndCardThenCardWithoutReader() {
        PaymentController.testApproves = true;
        // Digits typed without Enter are held as the cash part of the payment.
        type("100");
        host.click(R.id.swNalBeznal);
        // With 100 in cash, 275 minus 100 leaves 175.00 for the card.
        assertTrue(host.shows("175.00"));
        host.click(R.id.buttonEnter);
        host.waitFor("оплата нал+карта", () -> host.activity.order.getPay() == 1);
        Kassa sale = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        assertEquals(Integer.valueOf(10000), sale.getSumNal());
        // 10000 in cash plus 17500 by card makes the full 27500.
        assertEquals(Integer.valueOf(17500), sale.getSumBeznal());
        assertEquals(host.activity.transactionItem.getID(), sale.getTransactionID());
        host.waitFor("слип и чек", () -> host.printed(9101).size() == 2 && host.activity.printers.isEmpty());
        assertTrue(host.printed(9101).get(1).contains("НАЛИЧНЫМИ: 100.00") && host.printed(9101).get(1).contains("ЭЛЕКТРОННО: 175.00"));

        // считыватель убран из оборудования; после перезапуска карта идет без терминала
        new DatabaseHelper(host.activity).getWritableDatabase().delete("equipment", "tip = ?", new String[]{"11"});
        // The restart makes the app read the equipment table again, so the reader deletion takes
        // effect.
        host.restart();
        host.login("Анна", "1111");
        // Uses table 2 so this is a fresh order after the restart.
        orderWithBorsch("2");
        host.click(R.id.tvKarta);
        host.click(R.id.buttonEnter);
        // Without a reader no terminal round trip happens, so pay is already 1 right after Enter
        // and no wait is needed.
        assertEquals(Integer.valueOf(1), host.activity.order.getPay());
        sale = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        assertEquals(Integer.valueOf(27500), sale.getSumBeznal());
        // There is no terminal transaction, so the sale has no transaction ID.
        assertNull(sale.getTransactionID());
        // The captured output survives the restart, so this receipt is the third entry, at index
        // 2.
        host.waitFor("чек", () -> host.printed(9101).size() == 3 && host.activity.printers.isEmpty());
        // No terminal slip is printed for a card payment made without a reader.
        assertFalse(host.printed(9101).get(2).contains("Статус: УСПЕШНО"));
    }

    @Test
    public void sbpQrCreatedRevokedThenPaid() throws Exception {
        // СБП включает настройка кафе stat на устройстве (сервер ее не дает)
        host.activity.cafeInfo.setStat(true);
        host.activity.cafeInfo.saveToBase(host.activity);
        // клиент со скидкой 10%: сумма с копейками
        host.click(R.id.btBack);
        // A client with a 10% discount turns 275.00 into 247.50, which is 24750 kopecks.
        klient("79270000010", "Иванов Иван");
        // The client screen was reached with btBack, so payment is opened again from the basket.
        host.clickText("оплатить");
        String num = host.activity.order.getOrder();
        host.click(R.id.tvKarta);
        host.click(R.id.swSbp);
        host.waitFor("экран QR", () -> host.screen("QR"));
        assertTrue(host.shows("247.50р"));
        // Decodes the QR image on screen and compares it with activity.messageQr, so the image
        // really encodes the message.
        assertEquals(host.activity.messageQr, qrText());
        // The payload carries the order number and the sum in kopecks.
        assertTrue(host.activity.messageQr.contains("order=" + num + "&sum=24750"));
        host.click(R.id.btStatus);
        host.waitFor("статус", () -> host.shows("Создан"));
        // After revocation the app goes back to payment, and the server then refuses to mark the
        // revoked order paid.
        host.click(R.id.btRevoke);
        host.waitFor("отмена СБП", () -> host.screen("payment"));
        assertFalse(host.server.markPaid(num));

        host.click(R.id.tvKarta);
        host.click(R.id.swSbp);
        host.waitFor("экран QR", () -> host.screen("QR"));
        // A second QR for the same order can be paid, so marking it paid succeeds this time.
        assertTrue(host.server.markPaid(num));
        // The payment is found only through the status request, which then closes the order.
        host.click(R.id.btStatus);
        host.waitFor("оплата СБП", () -> host.activity.order.getPay() == 1);
        Kassa sale = new Kassa().getFromBaseByCheck(num, 1, host.activity);
        assertEquals(Integer.valueOf(24750), sale.getSumBeznal());
        assertEquals("оплата СБП", sale.getComment());
        host.waitFor("чек", () -> host.printed(9101).size() == 1 && host.activity.printers.isEmpty());
        assertTrue(host.printed(9101).get(0).contains("ЭЛЕКТРОННО: 247.50"));
    }

    @Test
    public void creditClientThenZeroSumClose() {
        // постоплата: клиент и скидка "В долг"
        host.click(R.id.btBack);
        // The credit option is chosen only after a client is attached to the order.
        klient("79270000011", "Петрова Мария");
        host.click(R.id.btSkidka);
        host.dialogItem("В долг");
        host.clickText("оплатить");
        Kassa sale = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        // в долг записана сумма строк (без обслуживания), без наличных
        assertEquals(Integer.valueOf(25000), sale.getSumKredit());
        assertEquals(Integer.valueOf(0), sale.getSumNal());
        // A credit close sets pay to 1 as soon as "оплатить" is clicked, with no payment screen in
        // between.
        assertEquals(Integer.valueOf(1), host.activity.order.getPay());

        // нулевая сумма: скидка 100% (ввод теста), заказ закрывается без оплаты
        Skidka all = new Skidka();
        all.setId(3);
        all.setName("Сотрудникам");
        all.setVid(2);
        all.setCol(100);
        all.setLevel(0);
        all.setPostpay(0);
        all.saveToBase(host.activity);
        // Goes back to the order list before starting the second order.
        host.drawer(R.id.list_order);
        orderWithBorsch("2");
        host.click(R.id.btBack);
        klient("79270000011", "Петрова Мария");
        host.click(R.id.btSkidka);
        host.dialogItem("Сотрудникам");
        // The screen shows the discounted 0.00 with the undiscounted 275.00 in brackets.
        assertTrue(host.shows("0.00р (275.00р)"));
        host.clickText("оплатить");
        // A zero-sum close leaves pay at 2, a different value from the 1 used by paid orders.
        assertEquals(Integer.valueOf(2), host.activity.order.getPay());
        Kassa zero = new Kassa().getFromBaseByCheck(host.activity.order.getOrder(), 1, host.activity);
        // The zero sale records the discount name as its comment.
        assertEquals("Сотрудникам", zero.getComment());
        assertEquals(Integer.valueOf(0), zero.getSumNal());
        host.waitFor("чеки", () -> host.printed(9101).size() == 2 && host.activity.printers.isEmpty());
        // The credit receipt totals the 250.00 of the lines, and the zero receipt totals 0.00.
        assertTrue(host.printed(9101).get(0).contains("ИТОГ:          250.00") && host.printed(9101).get(1).contains("ИТОГ:            0.00"));
    }

    @Test
    public void deliveryOrderFromCashDeskIsPaid() {
        // наценка за доставку 100р (ввод теста), действует после перезапуска
        Markup delivery = new Markup();
        delivery.setId(2);
        delivery.setName("Доставка");
        delivery.setTip(2);
        delivery.setVid(1);
        delivery.setCol(10000);
        delivery.setLevel(0);
        delivery.setAlways("True");
        delivery.saveToBase(host.activity);
        // The existing comment requires a restart before the markup applies, so the app restarts
        // and the waiter logs in again.
        host.restart();
        host.login("Анна", "1111");
        // pushOrder makes the cash desk stub send order 1o1-9 as JSON, with deliver set to 1,
        // table 0 and client 11, as if it had been taken at the cash desk.
        assertTrue(host.cash.pushOrder("{\"order\":\"1o1-9\",\"inet\":0,\"smena\":1,\"klient\":11,\"skidka\":0,"
                + "\"date\":\"2026-01-01 12:00:00\",\"dead\":\"2026-01-01 12:30:00\",\"dend\":\"0\",\"summa\":25000,\"state\":0,"
                + "\"time\":15,\"table\":0,\"gosti\":1,\"waiter\":5,\"pay\":0,\"deliver\":1,\"sumDelivery\":0,\"sumService\":0,"
                + "\"sumTimer\":0,\"deliverer\":0,\"sumSkidka\":0,\"products\":[{\"pid\":101,\"optionId\":1001,\"amount\":1,"
                + "\"name\":\"Борщ\",\"option\":\"порция\",\"portion\":300,\"unit\":\"шт\",\"price\":25000,\"timeCook\":15,"
                + "\"ordid\":\"1o1-9\",\"sklad\":2,\"srasch\":1,\"prasch\":4,\"nds\":0,\"gtin\":\"\",\"serial\":\"\",\"bindex\":0,"
                + "\"blindex\":1,\"status\":0,\"timeElapsed\":15,\"table\":0,\"discont\":0,\"summa\":250000,\"ves\":false,\"mark\":\"\"}],\"chut\":[]}"));
        // The pushed order reaches the app asynchronously, so the test waits until it is stored.
        host.waitFor("заказ от кассы", () -> Order.exists("1o1-9", host.activity));
        host.drawer(R.id.list_order);
        // The order appears in the list by its number 9.
        host.clickText("9");
        host.clickText("приготовить");
        host.clickText("в доставку");
        // 250 + обслуживание 25 + доставка 100
        assertTrue(host.screen("payment") && host.shows("375.00р"));
        // Exactly 375 is entered, so there is no change.
        host.keypad("375");
        assertEquals(Integer.valueOf(1), new Order().getFromBase("1o1-9", host.activity).getPay());
        host.waitFor("чек", () -> host.printed(9101).size() == 1 && host.activity.printers.isEmpty());
        // The receipt names the buyer from the client ID in the pushed order.
        assertTrue(host.printed(9101).get(0).contains("НАЛИЧНЫМИ: 375.00") && host.printed(9101).get(0).contains("Покупатель: Петрова Мария"));
    }

    /** Клавиши суммы без "ввода". */
    private void type(String digits) {
        // Each character is mapped to a keypad button ID by its resource name "button" + digit; a
        // character with no such button resolves to ID 0.
        for (char c : digits.toCharArray()) {
            host.click(host.activity.getResources().getIdentifier("button" + c, "id", host.activity.getPackageName()));
        }
    }

    /** Клиент из корзины: поиск по номеру, выбор. */
    private void klient(String phone, String name) {
        host.click(R.id.btKlient);
        ((EditText) host.activity.findViewById(R.id.etKlient)).setText(phone);
        // Idling lets the search fill the client list before the name is clicked.
        host.idle();
        host.clickText(name);
    }

    /** Новый заказ за столом зала: борщ, "приготовить", "оплатить". */
    private void orderWithBorsch(String table) {
        host.click(R.id.btNewOrder);
        // The table screen may not be ready right after the click, so the test waits until the
        // hall name is shown.
        host.waitFor("экран столов", () -> host.shows("Зал"));
        host.clickText("Зал");
        host.clickText(table);
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
        host.clickText("приготовить");
        host.clickText("оплатить");
    }

    /** Текст QR на экране оплаты СБП. */
    private String qrText() throws Exception {
        // Assumes the QR ImageView holds a BitmapDrawable; any other drawable fails on the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) host.activity.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the ARGB pixels row by row, with the bitmap width as the stride.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing binarizes and decodes the image and throws if no QR code is found, which fails the
        // calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
