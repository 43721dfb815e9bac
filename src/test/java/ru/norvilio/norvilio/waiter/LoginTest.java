/*
 * Checks PIN login against seeded staff. A wrong PIN is refused, the administrator registers the
 * device, and a waiter gets the items screen and a shift prompt. An empty staff list refuses
 * login. Exit from the drawer restarts MainActivity on top, and orders stay locked behind the
 * login screen.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.DatabaseHelper;

// Вход по PIN и выход
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        // Unlike the other tests, no waiter is logged in: each test starts on the login screen.
        host = new AppHost().startPeers();
        host.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /**
     * The login screen counts as shown only when the user spinner is visible and no "items"
     * fragment has been added.
     */
    private boolean loginScreen() {
        return host.activity.findViewById(R.id.spLogin).isShown()
                && host.activity.getSupportFragmentManager().findFragmentByTag("items") == null;
    }

    @Test
    public void pinLoginGivesAdminOrWaiterAndRefusesTheRest() {
        host.click(R.id.buttonEnter);
        assertTrue(host.toast("Введите пароль"));
        host.login("Администратор", "1111");
        assertTrue(host.toast("Проверьте пароль") && loginScreen());
        // Four delete presses clear the four entered PIN digits before the next entry.
        for (int i = 0; i < 4; i++) host.click(R.id.buttonDel);
        // администратор (вход внутри register) регистрирует устройство
        int loaded = host.toasts("Каталог обновлен");
        // register() logs in as administrator itself. The catalog toast count taken just before
        // lets the wait see a new load.
        host.register("demo");
        assertTrue(host.toast("Администратор") && host.activity.adminMode);
        host.waitFor("каталог после регистрации", () -> host.toasts("Каталог обновлен") > loaded);
        // официант из загрузки настроек: очередь выдачи и вопрос о смене
        host.restart();
        host.login("Анна", "1111");
        assertTrue(host.toast("Добро пожаловать, Анна") && !host.activity.adminMode);
        assertTrue(host.activity.getSupportFragmentManager().findFragmentByTag("items").isVisible());
        assertTrue(host.shows("Открыть смену?"));
        host.dialogButton(android.content.DialogInterface.BUTTON_NEGATIVE);

        // в списке никого нет
        new DatabaseHelper(host.activity).getWritableDatabase().delete("personal", "isgroup = 0", null);
        // Deleting every personal row with isgroup = 0 leaves no user to choose, so the same PIN
        // is refused.
        host.restart();
        host.keypad("1111");
        assertTrue(host.toast("Выберите пользователя") && loginScreen());
    }

    @Test
    public void exitReturnsToLogin() {
        host.login("Администратор", "1234");
        host.drawer(R.id.nav_exit);
        // Exit starts MainActivity again with FLAG_ACTIVITY_CLEAR_TOP set. The restart then
        // reproduces that new instance.
        Intent next = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        host.restart();
        assertTrue(loginScreen());
        host.drawer(R.id.list_order);
        // Before login the orders drawer item does not open the "orders" fragment.
        assertNull(host.activity.getSupportFragmentManager().findFragmentByTag("orders"));
    }
}
