/*
 * Walks the client directory from the basket of a one-borscht order. Clients are saved with a
 * phone check, edited and deleted, and groups are created, nested and protected from deletion
 * while not empty. Search runs on phone digits and on names. Choosing a client binds it and its
 * discount to the order. A second test checks that a discount needs a client and applies
 * percentage, credit and fixed discounts to the basket total.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Klient;
import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.models.Skidka;

// Клиенты (группы, новый клиент и проверка телефона, правка, удаление, поиск, выбор) и скидка заказа
@RunWith(RobolectricTestRunner.class)
public class KlientTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Every test starts with one borscht in the basket of order 1o1-1, opened at the basket
        // screen.
        host = new AppHost().startPeers();
        host.waiterWithShift();
        host.newOrderAtTable();
        host.clickText("Горячее");
        host.clickText("Борщ");
        host.click(R.id.btOpenOrder);
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * setText fires the screen's text listeners, and idle() lets the list filters and searches
     * they start finish before the next assert.
     */
    private void type(int id, String text) {
        ((EditText) host.root().findViewById(id)).setText(text);
        host.idle();
    }

    // значок строки клиента открывает правку
    private void editRow(String name) {
        // Rows are matched by exact name text, and only the first match is clicked. The ivKlient
        // icon opens the edit form rather than selecting the client.
        ViewGroup list = (ViewGroup) host.root().findViewById(R.id.linKlientList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvKlientName)).getText().toString().equals(name)) {
                row.findViewById(R.id.ivKlient).performClick();
                host.idle();
                return;
            }
        }
        // A missing row fails the test here instead of letting later asserts run on the wrong
        // screen.
        throw new AssertionError("нет в списке: " + name);
    }

    /**
     * Asserts the dialog text is shown, then dismisses it with the positive button so the form
     * stays usable.
     */
    private void dialogSays(String message) {
        assertTrue(host.shows(message));
        host.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void klientsGroupsSearchAndChoice() {
        host.click(R.id.btKlient);
        assertTrue(host.shows("Иванов Иван") && host.shows("сотрудники"));
        host.clickText("сотрудники");
        host.click(R.id.btNewKlient);
        assertTrue(host.shows("Новый клиент"));
        type(R.id.etNameKlient, "Сидоров Петр");
        // An 8-digit number is rejected. The 10-digit 9270000010 already belongs to a seeded
        // client, so only 9270000012 saves, and it is shown with the +7 prefix.
        type(R.id.etPhoneKlient, "92700000");
        host.click(R.id.btSave);
        dialogSays("Проверьте введенный номер.");
        type(R.id.etPhoneKlient, "9270000010");
        host.click(R.id.btSave);
        dialogSays("Введенный номер уже назначен другому клиенту.");
        type(R.id.etPhoneKlient, "9270000012");
        host.click(R.id.btSave);
        assertTrue(host.shows("Сидоров Петр") && host.shows("+79270000012"));

        editRow("Сидоров Петр");
        assertTrue(host.shows("Редактирование"));
        type(R.id.etNameKlient, "Сидоров Павел");
        host.click(R.id.btSave);
        assertTrue(host.shows("Сидоров Павел"));
        // The rename is checked in the database by phone, so the edit updated the existing row
        // rather than adding one.
        assertEquals("Сидоров Павел", new Klient().findByPhone("+79270000012", host.activity).getName());

        // группа в корне; непустая группа не удаляется, клиент удаляется
        host.click(R.id.btBack);
        host.click(R.id.btNewKlient);
        assertTrue(host.shows("Новая группа"));
        type(R.id.etNameKlient, "Банкеты");
        host.click(R.id.btSave);
        assertTrue(host.shows("Банкеты"));
        // из подгруппы "Назад" дважды - в корень
        host.clickText("Банкеты");
        host.click(R.id.btNewKlient);
        // In the root the form opens as a new group. Inside Банкеты the checkbox is clicked so
        // that Свадьбы is created as a group and can be entered.
        host.click(R.id.chIsGroup);
        type(R.id.etNameKlient, "Свадьбы");
        host.click(R.id.btSave);
        host.clickText("Свадьбы");
        host.click(R.id.btBack);
        assertTrue(host.shows("Свадьбы"));
        host.click(R.id.btBack);
        assertTrue(host.shows("сотрудники") && host.shows("Банкеты"));
        editRow("сотрудники");
        host.click(R.id.btDeleteKlient);
        dialogSays("Группа не пустая");
        host.click(R.id.btBack);
        host.clickText("сотрудники");
        editRow("Сидоров Павел");
        host.click(R.id.btDeleteKlient);
        assertTrue(!host.shows("Сидоров Павел"));
        // After deletion the lookup still returns an object, only with a null name.
        assertNull(new Klient().findByPhone("+79270000012", host.activity).getName());

        // поиск по цифрам телефона и по имени, выбор клиента для заказа
        host.click(R.id.btBack);
        // A digit fragment filters by phone and a text fragment by name, each hiding the other
        // client.
        type(R.id.etKlient, "0000011");
        assertTrue(host.shows("Петрова Мария") && !host.shows("Иванов Иван"));
        type(R.id.etKlient, "Иванов");
        assertTrue(host.shows("Иванов Иван") && !host.shows("Петрова Мария"));
        host.clickText("Иванов Иван");
        assertTrue(host.toast("Иванов Иван"));
        Order order = new Order();
        order.getFromBase("1o1-1", host.activity);
        // The chosen client is stored on the order as id 10, with discount 2 taken from the
        // client. The basket shows 250 + 25 service = 275, 10% off = 27.50, so 247.50.
        assertEquals(Integer.valueOf(10), order.getKlient());
        assertEquals(Integer.valueOf(2), order.getSkidka());
        assertEquals("247.50р (27.50р)", host.basketSum());
    }

    @Test
    public void discountNeedsKlient() {
        // With no client on the order, the discount button first asks for one. Picking the client
        // here applies no discount, so the sum stays 275.00.
        host.click(R.id.btSkidka);
        dialogSays("Выберите клиента");
        host.clickText("Петрова Мария");
        assertEquals("275.00р", host.basketSum());

        host.click(R.id.btSkidka);
        host.dialogItem("Скидка 10%");
        assertEquals("247.50р (27.50р)", host.basketSum());
        host.click(R.id.btSkidka);
        // The credit entry keeps the full sum and sets the activity's isKredit flag.
        host.dialogItem("В долг");
        assertEquals("275.00р", host.basketSum());
        assertTrue(host.activity.isKredit);

        // 50р при сумме от 100р (ввод теста)
        Skidka fixed = new Skidka();
        // Amounts are in hundredths: col 5000 is 50.00 off and level 10000 is the 100.00
        // threshold. The discount applies because 275 ≥ 100, giving 275 - 50 = 225.00.
        fixed.setId(4);
        fixed.setName("50р от 100р");
        fixed.setVid(4);
        fixed.setCol(5000);
        fixed.setLevel(10000);
        fixed.setPostpay(0);
        fixed.saveToBase(host.activity);
        host.click(R.id.btSkidka);
        host.dialogItem("50р от 100р");
        assertEquals("225.00р (50.00р)", host.basketSum());
    }
}
