package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.RuntimeEnvironment;

import stubs.CafeServer;
import stubs.CashDesk;
import stubs.CookMonitor;
import stubs.Kitchen;
import stubs.OrderMonitor;
import stubs.Printers;

/**
 * Запуск MainActivity так, как это делает Android (с тем, чего Robolectric сам не делает), вместе
 * с заменителями сервера, кассы, кухни, мониторов и принтеров из stubs/, и действия пользователя.
 */
public class AppHost {
    /**
     * Created in startPeers; the other stubs are created with the host and only started there.
     */
    public CafeServer server;
    public CashDesk cash = new CashDesk();
    public Kitchen kitchen = new Kitchen();
    public CookMonitor cookMonitor = new CookMonitor();
    public OrderMonitor orderMonitor = new OrderMonitor();
    public Printers printers;
    public MainActivity activity;
    private ActivityController<MainActivity> controller;

    /** Заменители на 127.0.0.1; приложение идет к серверу через norvilio.server. */
    public AppHost startPeers() throws Exception {
        // новый процесс приложения: статические поля MainActivity в начальном состоянии
        for (Field f : MainActivity.class.getDeclaredFields()) {
            // Only static non-final fields are reset: int to 0, long to 0L, any other type to
            // null. This holds only while the primitive statics are int or long, because setting
            // null on another primitive type throws.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                // The (Object) casts keep 0 and 0L boxed. Without them, `int : Long` promotes to
                // long and unboxes the null branch, throwing NullPointerException for every object
                // field.
                f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == long.class ? (Object) 0L : null);
            }
        }
        File data = new File("stubs/cafe.json");
        // The server starts before the property is written, because the URL needs its port from
        // getPort.
        server = new CafeServer(data, 0);
        server.start();
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getPort());
        cash.start();
        kitchen.start();
        cookMonitor.start();
        orderMonitor.start();
        // The printer stub reads the same cafe.json and writes its jobs into a new temporary
        // directory each run.
        printers = new Printers(data, Files.createTempDirectory("printer-jobs").toFile());
        printers.start();
        return this;
    }

    /** Запуск приложения; ждет, пока оно загрузит каталог с сервера. */
    public MainActivity start() {
        // Toasts from earlier launches in the same test stay in the list, so only a count above
        // this one proves a new load; otherwise a restart would return at once.
        int loaded = toasts("Каталог обновлен");
        launch();
        waitFor("каталог загружен", () -> toasts("Каталог обновлен") > loaded);
        return activity;
    }

    public MainActivity launch() {
        // устройство с включенным Bluetooth (считыватель карт в настройках кафе)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // звук raw/dindin: Robolectric не читает медиафайлы, длительность задается здесь
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // setup runs the activity through create, start and resume, with Bluetooth already on, as
        // set above.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Закрывает приложение (и его соединения), затем заменители. */
    public void stop() throws Exception {
        // Lets stop run after a test that never launched the app or already closed it.
        if (controller != null) closeApp();
        cash.stop();
        kitchen.stop();
        cookMonitor.stop();
        orderMonitor.stop();
        if (printers != null) printers.stop();
        if (server != null) server.stop();
    }

    public void closeApp() throws Exception {
        // The app's outgoing queues are emptied before destroy, so nothing queued here reaches the
        // next test's stubs.
        activity.toCash.clear();
        activity.toCook.clear();
        activity.toMonPovar.clear();
        activity.toMonOrder.clear();
        // очередь печати приложения не переходит к следующему запуску (и к его принтерам)
        activity.rlockPrinter.lock();
        activity.printers.clear();
        activity.rlockPrinter.unlock();
        // Lifecycle steps run in Android's order; the controller is nulled so stop does not close
        // a second time.
        controller.pause().stop().destroy();
        controller = null;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ждет (до 10 с), пока условие не выполнится; ответы сети приходят в главный поток. */
    public void waitFor(String what, BooleanSupplier condition) {
        // Ten-second wall-clock deadline, polled every 50 ms. Each round idles before checking,
        // and the check comes before the time assertion, so a condition met at the deadline still
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("не дождались: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void waitToast(String text) {
        waitFor("сообщение " + text, () -> toast(text));
    }

    /** Было ли сообщение (Toast), в тексте которого есть text. */
    public boolean toast(String text) {
        return toasts(text) > 0;
    }

    public int toasts(String text) {
        int n = 0;
        // Counts substring matches over every toast shown since the app started, so "гость 2" also
        // matches "гость 21".
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString().contains(text)) n++;
        }
        return n;
    }

    /** Окно сверху: открытый диалог или экран приложения. */
    public View root() {
        // getLatestDialog can return a dialog already dismissed, hence the isShowing check before
        // using its window.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    public void click(int id) {
        View view = root().findViewById(id);
        // isShown also rejects views inside hidden parents, so a button of a covered fragment
        // cannot be clicked.
        assertTrue("нет на экране: " + activity.getResources().getResourceEntryName(id), view != null && view.isShown());
        view.performClick();
        idle();
    }

    /** Нажимает видимый view с этим текстом (плитку, строку, кнопку). */
    public void clickText(String text) {
        // The loop below climbs from the matching text to its first clickable ancestor, such as a
        // tile whose listener is on its root. If none is clickable, the topmost View is clicked.
        View view = find(root(), text);
        assertTrue("нет на экране: " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    public boolean shows(String text) {
        return find(root(), text) != null;
    }

    /**
     * Depth-first search that skips hidden subtrees and needs the whole text to be equal; the
     * first match in child order wins.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Кнопки клавиатуры с цифрами и затем "ввод". */
    public void keypad(String digits) {
        for (char c : digits.toCharArray()) {
            // Ids are found by name, "button" plus the character, so '5' clicks button5.
            click(activity.getResources().getIdentifier("button" + c, "id", activity.getPackageName()));
        }
        click(R.id.buttonEnter);
    }

    public void menu(int id) {
        // Goes through the activity's options menu, as a tap on the toolbar item would.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    public void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the item, without opening the drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    public AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("нет диалога", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    public void dialogButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Пункт списка в диалоге (setItems). */
    public void dialogItem(String text) {
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(text)) {
                // The list position is passed both as position and as id.
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("нет пункта " + text);
    }

    /** Вход: сотрудник в списке, PIN на клавиатуре, "ввод". */
    public void login(String login, String pin) {
        Spinner spinner = activity.findViewById(R.id.spLogin);
        for (int i = 0; i < spinner.getCount(); i++) {
            // There is no break, so the last matching entry is selected; with no match the
            // selection stays as it was.
            if (spinner.getItemAtPosition(i).equals(login)) spinner.setSelection(i);
        }
        idle();
        keypad(pin);
    }

    /** Регистрация устройства администратором (кафе 1, пароль demo) и загрузка настроек. */
    public void register(String password) {
        login("Администратор", "1234");
        menu(R.id.action_settings);
        // The form fields below are filled by setText directly, without taps on them.
        click(R.id.btReg);
        ((EditText) activity.findViewById(R.id.etCafeId)).setText("1");
        ((EditText) activity.findViewById(R.id.etNumCash)).setText("1");
        ((EditText) activity.findViewById(R.id.etRegPhone)).setText("9000000000");
        click(R.id.btRegistr);
        // The password goes into the first EditText found in the dialog that btRegistr opened.
        findEdit(dialog().getWindow().getDecorView()).setText(password);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Returns the first EditText in depth-first order, or null if the tree has none.
     */
    static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Устройство зарегистрировано, официант Анна вошел и открыл смену на кассе. */
    public void waiterWithShift() {
        start();
        // Registration loads the catalogue again; counting first means only that new toast
        // satisfies the wait.
        int loaded = toasts("Каталог обновлен");
        register("demo");
        waitFor("каталог после регистрации", () -> toasts("Каталог обновлен") > loaded);
        // A fresh instance starts with the settings stored by registration.
        restart();
        login("Анна", "1111");
        // Confirms the dialog that follows the waiter's login.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Boolean.TRUE.equals stays false while smenaOpen is still null.
        waitFor("смена открыта", () -> Boolean.TRUE.equals(activity.smenaOpen));
    }

    /** Новый заказ за столом 1 зала: номер от кассы, стол, каталог. */
    public void newOrderAtTable() {
        click(R.id.btNewOrder);
        // The table screen appears only after the order number comes back, so it is waited for.
        waitFor("экран столов", () -> shows("Зал"));
        clickText("Зал");
        clickText("1");
    }

    /** Итог на экране корзины (под ней может лежать каталог). */
    public String basketSum() {
        // Looks up the basket by tag, because a catalogue may lie under it and hold its own
        // tvSumOrder.
        View basket = activity.getSupportFragmentManager().findFragmentByTag("basket").getView();
        return ((TextView) basket.findViewById(R.id.tvSumOrder)).getText().toString();
    }

    /** Поле адреса в строке оборудования на экране настроек, по имени оборудования. */
    public EditText equipAddress(String model) {
        ViewGroup rows = activity.findViewById(R.id.linSettings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows without tvEquipName give null and are skipped.
            TextView name = rows.getChildAt(i).findViewById(R.id.tvEquipName);
            if (name != null && name.getText().toString().equals(model)) return rows.getChildAt(i).findViewById(R.id.etAddress);
        }
        throw new AssertionError("нет строки " + model);
    }

    /** Виден ли экран (фрагмент) с этим тегом. */
    public boolean screen(String tag) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // isVisible is true only for an added fragment that is not hidden and whose view is shown.
        return fragment != null && fragment.isVisible();
    }

    /** Задания принтера на этом порту как текст. */
    public java.util.List<String> printed(int port) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        // Iterates a copy of the job list, so the result is fixed at the moment of the call.
        for (byte[] job : new java.util.ArrayList<>(printers.jobs(port))) texts.add(Printers.toText(job));
        return texts;
    }

    /** Касса получила запись кассы (sendkassa) заказа, а приложение - ее ответ с номером чека. */
    public boolean kassaAnswered(String numDok) {
        String line = ru.norvilio.norvilio.waiter.utils.Constants.SEND_KASSA;
        // For numDok "17", a received line must start with SEND_KASSA and contain
        // "\"numDok\":\"17\"", and the key SEND_KASSA + "17" must be gone from toCash.
        return java.util.List.copyOf(cash.received()).stream().anyMatch(l -> l.startsWith(line) && l.contains("\"numDok\":\"" + numDok + "\""))
                && !activity.toCash.containsKey(line + numDok);
    }

    /** Новый экземпляр приложения, как после перезапуска. */
    public void restart() {
        try {
            // Wraps the checked exception so callers such as waiterWithShift need no throws
            // clause.
            closeApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        start();
    }
}
