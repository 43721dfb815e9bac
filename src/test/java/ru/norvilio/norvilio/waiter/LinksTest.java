/*
 * Checks the waiter's links to the stub cash desk, kitchen and the two monitors. It also checks
 * the card reader setup. Link state is read from the toolbar icon drawables, and a stopped peer
 * must turn its icon red and stop its TCP client. The link then comes back through the menu
 * buttons. The card reader test switches PaymentController's static testApproves flag to drive
 * authorization and tap2go registration both ways.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ibox.pro.sdk.external.PaymentController;
import ru.norvilio.norvilio.waiter.models.Cafe;
import stubs.CashDesk;
import stubs.Kitchen;

// Связь с кассой, кухней и мониторами; считыватель карт
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
    }

    @After
    public void stop() throws Exception {
        // testApproves is static and outlives the test, so it is cleared before the next one runs.
        PaymentController.testApproves = false;
        host.stop();
    }

    /**
     * Compares the resource id the icon was created from, as Robolectric's shadow records it.
     */
    private boolean icon(MenuItem item, int drawable) {
        return shadowOf(item.getIcon()).getCreatedFromResId() == drawable;
    }

    @Test
    public void linksLoginTurnGreenAndReconnect() throws Exception {
        host.waiterWithShift();
        MainActivity a = host.activity;
        // Login and the shift message go out on connect. The icons turn green asynchronously,
        // hence the wait.
        host.waitFor("касса и кухня зеленые", () -> icon(a.btKassa, R.drawable.kassa_green) && icon(a.btCook, R.drawable.cook_green));
        assertTrue(host.cash.received().contains("login_name5") && host.kitchen.received().contains("login_name5"));
        // setsmena подтвержден кассой: больше не шлется
        assertTrue(a.toCash.isEmpty());

        host.menu(R.id.action_moncook);
        host.menu(R.id.action_monorder);
        host.waitFor("мониторы зеленые", () -> icon(a.btCookMon, R.drawable.moncook_green) && icon(a.btOrderMon, R.drawable.monorder_green));
        assertTrue(host.cookMonitor.received().contains("login_name5"));

        // касса и кухня закрылись и снова работают: связь восстанавливают кнопки
        CashDesk lostCash = host.cash;
        // The old stub is kept to count its messages after the link is rebuilt.
        lostCash.stop();
        host.kitchen.stop();
        host.waitFor("касса красная", () -> icon(a.btKassa, R.drawable.kassa_red));
        host.waitFor("связь потеряна", () -> !a.mTcpClientCash.isRunning() && !a.mTcpClientCook.isRunning());
        host.cash = new CashDesk();
        host.cash.start();
        host.kitchen = new Kitchen();
        host.kitchen.start();
        // The app does not reconnect by itself here. The kassa and cook menu items start new
        // connections to the replaced stubs.
        host.menu(R.id.action_kassa);
        host.menu(R.id.action_cook);
        host.waitFor("вход на новой кассе и кухне", () -> host.cash.received().contains("login_name5") && host.kitchen.received().contains("login_name5"));
        host.waitFor("касса зеленая", () -> icon(a.btKassa, R.drawable.kassa_green));
        // setsmena reached the first cash desk exactly once, so acknowledged messages are not
        // repeated.
        assertEquals(1, Collections.frequency(lostCash.received(), "setsmena"));
    }

    @Test
    public void cardReaderAuthAndSoftposRegistration() {
        // Started without a logged-in waiter. The count of catalog toasts taken before register()
        // lets the wait detect a fresh load.
        host.start();
        int loaded = host.toasts("Каталог обновлен");
        host.register("demo");
        host.waitFor("каталог после регистрации", () -> host.toasts("Каталог обновлен") > loaded);
        host.restart();
        // Without test approval the reader reports it is not authorized, and with it the reader
        // reports connected after a restart.
        host.waitToast("2can не авторизован");
        PaymentController.testApproves = true;
        host.restart();
        host.waitToast("2can подключен");
        PaymentController.testApproves = false;

        // считыватель без MAC-адреса - SOFTPOS: регистрация tap2go с экрана настроек
        host.login("Администратор", "1234");
        host.menu(R.id.action_settings);
        // Setting the reader's address to "0" takes effect after restart, and the settings screen
        // then shows the SOFTPOS mode.
        host.equipAddress("Считыватель карт").setText("0");
        host.restart();
        host.login("Администратор", "1234");
        host.menu(R.id.action_settings);
        assertTrue(host.shows("SOFTPOS"));
        host.clickText("регистрация tap2go");
        assertTrue(host.toast("FAILED: "));
        // A failed registration leaves the cafe's access code null. A successful one stores a
        // non-empty code.
        assertEquals(null, new Cafe().getFromBase(host.activity).getAccessCode());
        PaymentController.testApproves = true;
        host.clickText("регистрация tap2go");
        assertTrue(host.toast("SUCCESS "));
        assertTrue(new Cafe().getFromBase(host.activity).getAccessCode().length() > 0);
    }
}
