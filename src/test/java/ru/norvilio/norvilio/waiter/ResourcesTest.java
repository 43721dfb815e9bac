/*
 * Inflates the app's layouts and menus with the app theme and checks that every view and menu ID
 * the code looks up exists with the class the code casts it to. The expected views are packed into
 * string specs, and one loop splits each spec and asserts on every ID in it. Resource IDs are
 * resolved by name through reflection on the R classes, so a name that no longer exists fails the
 * test with an exception.
 */
package ru.norvilio.norvilio.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Макеты и меню: у каждого id, который ищет код, тот класс, к которому код его приводит
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Begins with "|" so it can be appended to a layout spec; it adds one group of twelve keypad
     * IDs that must all be Buttons.
     */
    private static final String KEYS = "|button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,buttonDel,buttonEnter:Button";
    // макет|id,id:класс|... ("." — корень макета, класс без точки — из android.widget)
    private static final String[] LAYOUTS = {
        "activity_main|toolbar:androidx.appcompat.widget.Toolbar|frame1:FrameLayout"
            + "|drawer_layout:androidx.drawerlayout.widget.DrawerLayout|nav_view:com.google.android.material.navigation.NavigationView",
        "sdacha_dialog|.:LinearLayout|tvText,tvSdacha:TextView",
        "loading|.:LinearLayout|tvMessage:TextView|dlg_spinner:ImageView",
        "fragment_amount|tvAmount:TextView" + KEYS,
        "fragment_authorisation|spLogin:Spinner|tvPassword:TextView|img_logo:ImageView" + KEYS,
        "fragment_basket|linBasket,linBasketFooter:LinearLayout|btPayment,btPrechek,btReturn:Button|tvNumOrder,tvSumOrder:TextView"
            + "|btBack,btOrderItems,btKlient,btSkidka,btKomment,btOperation,btTable,btKatalog:ImageButton",
        "basket_banner|tvCheckData,tvCheckKlient,tvCheckKlientPhone:TextView",
        "basket_item|bsProductName,bsOption,bsSumma:TextView|bsCol:Button",
        "markup_item|tvMarkupName,tvMarkupSumma:TextView",
        "fragment_items|linButtonBottom,linButtonTop,linOrders:LinearLayout|btSend,btReject,btReset:Button|tvName:TextView"
            + "|btBack,btOrders,btTable,btNewOrder:ImageButton",
        "items_item|rlayout:RelativeLayout|ivTime:ImageView|tvOrderId,tvTime,tvKlient,tvProductName,tvOption,tvAmount,tvTable:TextView",
        "fragment_klient|etKlient:EditText|linKlientList:LinearLayout|tvNumOrder,tvSumOrder:TextView"
            + "|btBack,btDeleteKlient,btSave,btOpenOrder,btNewKlient:ImageButton",
        "klient_edit|tvTextKlient,tvGroup,tvPhoneKlient,tvSkidkaText,tvAddrKlient:TextView|etNameKlient,etPhoneKlient,etAddrKlient:EditText"
            + "|chIsGroup:CheckBox|spSkidka:Spinner",
        "klient_item|ivKlient:ImageView|tvKlientName,tvKlientPhone:TextView",
        "fragment_orders|tvName:TextView|linOrders:LinearLayout|btTable,btItems,btBack,btOpenOrder,btNewOrder,btReturn,btReturned:ImageButton",
        "order_item|tvStatus,tvOrderId,tvOrderSumma,tvOrderData,tvOrderLine,tvOrderStatus,tvOrderKlient,tvStol:TextView",
        "fragment_payment|tvNumOrder,tvSumOrder,tvNal,tvKarta,tvSdacha:TextView|btBack:ImageButton|swNalBeznal,swSbp:Switch" + KEYS,
        "fragment_qr|imageView:ImageView|btRevoke,btStatus:Button|tvStatus,tvSumma:TextView",
        "fragment_settings|linSettings:LinearLayout|tvNameMenu:TextView|btBack,btSave,btReg,btReload:ImageButton",
        "settings_main|etCafeName:TextView|etIPCash,etIPCook:EditText",
        "settings_line|tvName:TextView",
        "settings_line_spinner|tvPrint:TextView|spPrinter:Spinner",
        "settings_line_checkbox|chSchet:CheckBox",
        "settings_line_button|btButton:Button",
        "equipment_item_name|tvEquipName,tvInterf,etAddress,tvPort,tvPlace:TextView",
        "equipment_item|tvEquipName,tvInterf,tvPort,tvPlace:TextView|etAddress:EditText",
        "settings_reg|etCafeId,etRegPhone,etNumCash:EditText|btRegistr:Button",
        "fragment_katalog|tableMenu:TableLayout|btOpenOrder,btGuest,btHome,btBack:ImageButton|tvNumOrder,tvSumOrder,tvMessage:TextView",
        "menu_room|tvNameGroup,tvNum:TextView",
        "table_item|tvNumTable,tvOrders,tvItems,tvSummaOrders:TextView",
        "fragment_message|btBack:ImageButton|linMessage:LinearLayout|etMessage:EditText|btSend:Button|tvNumOrder,tvSumOrder:TextView",
        "message_item|tvChutName,tvChutText:TextView",
    };

    /**
     * Wrapping the application in AppTheme lets themed attributes resolve while the layouts are
     * inflated.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private static int res(Class<?> type, String name) throws Exception {
        // Reads a static int field, so an unknown resource name throws NoSuchFieldException.
        return type.getField(name).getInt(null);
    }

    @Test
    public void layoutsHoldTheViewsTheCodeCasts() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String line : LAYOUTS) {
            // For example, "sdacha_dialog|.:LinearLayout|tvText,tvSdacha:TextView" splits into the
            // layout name, a root check for LinearLayout and a group of two TextView IDs.
            String[] parts = line.split("\\|");
            // A throwaway parent with attachToRoot false gives the root layout params without
            // attaching it.
            View root = inflater.inflate(res(R.layout.class, parts[0]), new FrameLayout(context), false);
            assertNotNull(parts[0], root.getLayoutParams());
            for (int i = 1; i < parts.length; i++) {
                String[] idsClass = parts[i].split(":");
                Class<?> cls = Class.forName(idsClass[1].contains(".") ? idsClass[1] : "android.widget." + idsClass[1]);
                for (String id : idsClass[0].split(",")) {
                    View v = id.equals(".") ? root : root.findViewById(res(R.id.class, id));
                    // findViewById returns null for a missing ID, isInstance(null) is false, and
                    // the message then shows null as the class.
                    assertTrue(parts[0] + "/" + id + " is " + (v == null ? null : v.getClass()), cls.isInstance(v));
                }
            }
        }
        // клавиатура: цифру код берет из надписи кнопки
        View keypad = inflater.inflate(R.layout.fragment_payment, new FrameLayout(context), false);
        for (int d = 0; d < 10; d++) {
            // The digit on each button's text must match its ID, because the code takes the digit
            // from the text.
            assertEquals(String.valueOf(d), ((Button) keypad.findViewById(res(R.id.class, "button" + d))).getText().toString());
        }
    }

    @Test
    public void menusHoldTheItemsMainActivityHandles() throws Exception {
        // MainActivity берет пункты панели по номеру
        Menu menu = new PopupMenu(context, new View(context)).getMenu();
        new MenuInflater(context).inflate(R.menu.main, menu);
        String[] toolbar = {"action_kassa", "action_cook", "action_moncook", "action_monorder", "action_settings", "action_service"};
        for (int i = 0; i < toolbar.length; i++) {
            // Each position must hold the expected ID, because the toolbar items are taken by
            // index.
            assertEquals(toolbar[i], res(R.id.class, toolbar[i]), menu.getItem(i).getItemId());
            assertNotNull(toolbar[i], menu.getItem(i).getIcon());
        }
        // меню шторки задано в макете activity_main
        View main = LayoutInflater.from(context).inflate(R.layout.activity_main, new FrameLayout(context), false);
        // The drawer items are matched by ID only, so their order is not checked.
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (String id : new String[] {"nav_newoper", "list_order", "list_basket", "smena_order", "back_order", "nav_opensmena", "nav_closesmena", "nav_exit"}) {
            assertNotNull(id, drawer.findItem(res(R.id.class, id)));
        }
    }
}
