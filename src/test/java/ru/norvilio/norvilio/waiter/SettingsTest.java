/*
 * Covers registering the device with the CafeServer stub, the settings and catalogue that
 * registration loads into the database, local settings that must survive a restart, and the
 * catalogue rebuild at start. start() launches the app without logging in. staff() lists the
 * operator logins joined with commas. registered() records the current count of the catalogue
 * toast and waits for it to grow, so the catalogue load that follows registration is told apart
 * from the one at startup.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.norvilio.norvilio.waiter.models.Cafe;
import ru.norvilio.norvilio.waiter.models.DatabaseHelper;
import ru.norvilio.norvilio.waiter.models.Equipment;
import ru.norvilio.norvilio.waiter.models.Item;
import ru.norvilio.norvilio.waiter.models.Klient;
import ru.norvilio.norvilio.waiter.models.Markup;
import ru.norvilio.norvilio.waiter.models.Personal;
import ru.norvilio.norvilio.waiter.models.Room;
import ru.norvilio.norvilio.waiter.models.Skidka;
import stubs.CafeServer;

// Регистрация устройства, загрузка настроек, местные настройки, каталог
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost().startPeers();
        host.start();
    }

    @After
    public void stop() throws Exception {
        host.stop();
    }

    private String staff() {
        return Personal.getFromBaseListOperators(host.activity).stream().map(Personal::getLogin).collect(Collectors.joining(","));
    }

    private void registered(String password) {
        // The startup load may already have shown this toast, so the count taken before
        // registering is the baseline.
        int loaded = host.toasts("Каталог обновлен");
        host.register(password);
        host.waitFor("каталог после регистрации", () -> host.toasts("Каталог обновлен") > loaded);
    }

    @Test
    public void registrationRefusedOrFillsSettings() throws Exception {
        Context c = host.activity;
        host.register("wrong");
        host.waitToast("Ошибка связи. Проверьте пароль");
        // A refused registration leaves the token empty and only the built-in operator.
        assertEquals("", new Cafe().getFromBase(c).getToken());
        assertEquals("Администратор", staff());

        // пароль кафе кириллицей, его md5 начинается с нуля
        host.server.stop();
        File data = File.createTempFile("cafe", ".json");
        // The stub data is copied to a temporary file with the password in Cyrillic.
        Files.writeString(data.toPath(), Files.readString(Path.of("stubs/cafe.json")).replace("\"demo\"", "\"демо2\""));
        // The new server gets port 0, and its actual port is read back through getPort().
        host.server = new CafeServer(data, 0);
        host.server.start();
        // The app reads the server address from this property, and restart() picks it up.
        System.setProperty("norvilio.server", "http://127.0.0.1:" + host.server.getPort());
        host.restart();
        registered("демо2");
        // Registration stores a token longer than one character.
        assertTrue(new Cafe().getFromBase(c).getToken().length() > 1);
        assertTrue(host.shows("Демо-кафе"));
        assertEquals("Администратор,Анна", staff());
        assertEquals("Зал,Веранда", Room.getFromBaseList(c).stream().map(Room::getName).collect(Collectors.joining(",")));
        assertEquals(5, Equipment.getFromBaseList(c).size());
        assertTrue(Skidka.getFromBaseList(c).stream().anyMatch(s -> s.getName().equals("Скидка 10%")));
        assertEquals("Обслуживание 10%", Markup.getFromBaseList(c).get(0).getName());
        // The client is found by phone with the plus prefix.
        assertEquals("Иванов Иван", new Klient().findByPhone("+79270000010", c).getName());
    }

    @Test
    public void reloadReplacesLocalEquipment() {
        registered("demo");
        host.click(R.id.btBack);
        host.menu(R.id.action_settings);
        host.equipAddress("Бар").setText("127.0.0.9");
        // Editing the address field writes it to the database at once, without any save.
        assertEquals("127.0.0.9", Equipment.getFromBaseList(host.activity).get(0).getAddress());
        int loaded = host.toasts("Каталог обновлен");
        host.click(R.id.btReload);
        host.waitFor("каталог после обновления", () -> host.toasts("Каталог обновлен") > loaded);
        // Reloading takes equipment from the server, so the local edit is replaced by the server's
        // address.
        assertEquals("127.0.0.1", host.equipAddress("Бар").getText().toString());
        assertEquals("Администратор,Анна", staff());
    }

    @Test
    public void localSettingsKeptAfterRestart() throws Exception {
        host.login("Администратор", "1234");
        host.menu(R.id.action_settings);
        ((EditText) host.activity.findViewById(R.id.etIPCash)).setText("127.0.0.5");
        ((EditText) host.activity.findViewById(R.id.etIPCook)).setText("127.0.0.6");
        host.click(R.id.btSave);
        assertTrue(host.toast("Настройки сохранены"));
        ((Spinner) host.activity.findViewById(R.id.spPrinter)).setSelection(1);
        host.equipAddress("Бар").setText("127.0.0.1");
        // Idling lets the spinner and address edits reach the database before the app is closed.
        host.idle();

        // без сервера: каталог при запуске переписал бы адреса кассы и кухни адресами сервера
        host.server.stop();
        // The app is closed and launched instead of restarted, so all settings come from storage.
        host.closeApp();
        host.launch();
        host.login("Администратор", "1234");
        host.menu(R.id.action_settings);
        assertEquals("127.0.0.5", ((EditText) host.activity.findViewById(R.id.etIPCash)).getText().toString());
        assertEquals("127.0.0.6", ((EditText) host.activity.findViewById(R.id.etIPCook)).getText().toString());
        // The saved selection at position 1 comes back as the kitchen printer.
        assertEquals("Кухня", ((Spinner) host.activity.findViewById(R.id.spPrinter)).getSelectedItem());
        assertEquals("127.0.0.1", host.equipAddress("Бар").getText().toString());
    }

    @Test
    public void catalogueRebuiltAtStart() {
        Context c = host.activity;
        Item salad = new Item().getFromBase(201, c);
        assertEquals("Салат Цезарь", salad.getName());
        assertEquals(2, salad.getOption().size());
        // Option index 1 is the second of the two options, priced at 17000 kopecks.
        assertEquals(Integer.valueOf(17000), salad.getOption().get(1).getPrice());
        assertEquals("127.0.0.1", new Cafe().getFromBase(c).getCashIp());

        // товар, которого больше нет в меню, уходит при следующем обновлении
        ContentValues gone = new ContentValues();
        // A row with a site ID that the server menu does not have is inserted directly into the
        // items table.
        gone.put("siteid", 999);
        gone.put("name", "Старый товар");
        new DatabaseHelper(c).getWritableDatabase().insert("items", null, gone);
        host.restart();
        // After the restart the catalogue rebuild has removed the extra row, so no name is found
        // for it, while the server's items remain.
        assertEquals(null, new Item().getFromBase(999, c).getName());
        assertEquals("Салат Цезарь", new Item().getFromBase(201, c).getName());
    }
}
