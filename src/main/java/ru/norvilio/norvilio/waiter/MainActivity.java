/*
 * Runs a waiter's point-of-sale screen in which one activity swaps fragments inside frame1, builds
 * and totals orders, and sends them to a cash desk, a cook station and two monitors over sockets,
 * and to printers, a card reader and an SBP QR service. Order and basket changes are first saved
 * through the model classes. They are then queued as messages in per-destination maps keyed by
 * message id, and one sender thread per destination drains each map. A one-minute watchdog
 * reconnects the cash and cook sockets. Totals flow from calcBsItogo into calculateItogo, whose
 * fields the receipt builders read, and PrintJob sends print jobs one at a time.
 */
package ru.norvilio.norvilio.waiter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.PaymentControllerException;
import ibox.pro.sdk.external.entities.APIAuthResult;
import ibox.pro.sdk.external.entities.Account;
import ibox.pro.sdk.external.entities.TransactionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.waiter.models.Basket;
import ru.norvilio.norvilio.waiter.models.Cafe;
import ru.norvilio.norvilio.waiter.models.Chut;
import ru.norvilio.norvilio.waiter.models.DataResive;
import ru.norvilio.norvilio.waiter.models.DatabaseHelper;
import ru.norvilio.norvilio.waiter.models.Equipment;
import ru.norvilio.norvilio.waiter.models.Item;
import ru.norvilio.norvilio.waiter.models.Kassa;
import ru.norvilio.norvilio.waiter.models.Klient;
import ru.norvilio.norvilio.waiter.models.Markup;
import ru.norvilio.norvilio.waiter.models.Numerator;
import ru.norvilio.norvilio.waiter.models.Option;
import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.models.Personal;
import ru.norvilio.norvilio.waiter.models.Printer;
import ru.norvilio.norvilio.waiter.models.SendQueryQrSbp;
import ru.norvilio.norvilio.waiter.models.Skidka;
import ru.norvilio.norvilio.waiter.models.Smena;
import ru.norvilio.norvilio.waiter.models.Timesend;
import ru.norvilio.norvilio.waiter.utils.Constants;
import ru.norvilio.norvilio.waiter.utils.Controller;
import ru.norvilio.norvilio.waiter.utils.DateUtils;
import ru.norvilio.norvilio.waiter.utils.NorvilioApi;
import ru.norvilio.norvilio.waiter.utils.SocketClient;
import ru.norvilio.norvilio.waiter.utils.Socketmanager;
import ru.norvilio.norvilio.waiter.views.AmountFragment;
import ru.norvilio.norvilio.waiter.views.AuthorisationFragment;
import ru.norvilio.norvilio.waiter.views.BasketFragment;
import ru.norvilio.norvilio.waiter.views.ItemsFragment;
import ru.norvilio.norvilio.waiter.views.KatalogFragment;
import ru.norvilio.norvilio.waiter.views.KatalogListFragment;
import ru.norvilio.norvilio.waiter.views.KeyboardFragment;
import ru.norvilio.norvilio.waiter.views.KlientFragment;
import ru.norvilio.norvilio.waiter.views.MessageFragment;
import ru.norvilio.norvilio.waiter.views.OrdersFragment;
import ru.norvilio.norvilio.waiter.views.PaymentFragment;
import ru.norvilio.norvilio.waiter.views.QRFragment;
import ru.norvilio.norvilio.waiter.views.SettingsFragment;
import ru.norvilio.norvilio.waiter.views.TableFragment;

/**
 * Acts as the listener for every fragment it hosts. The three-argument onFragmentInteraction
 * receives a product pick, and the one-argument form receives a command string that this class
 * turns into navigation or an action.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, KatalogFragment.OnFragmentInteractionListener,
        BasketFragment.OnFragmentInteractionListener, AuthorisationFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener, KlientFragment.OnFragmentInteractionListener,
        MessageFragment.OnFragmentInteractionListener, PaymentFragment.OnFragmentInteractionListener,
        OrdersFragment.OnFragmentInteractionListener, TableFragment.OnFragmentInteractionListener,
        KatalogListFragment.OnFragmentInteractionListener, AmountFragment.OnFragmentInteractionListener,
        KeyboardFragment.OnFragmentInteractionListener, ItemsFragment.OnFragmentInteractionListener {

    @SuppressLint("NewApi")
    public String StringSumItogo, editedText, inputText, openOrdersTip, openOrdersParam;
    private String ipPovar, ipMonitorCook, ipMonitorBuyer, ipMonitorOrder;
    /**
     * numselect is the chosen table, and 0 makes newCheck open the table picker instead of the
     * catalog. numGuest is the guest index stamped on new baskets: it is reset to 1 for each new
     * order and raised by selectGuest. intBeznal is the non-cash amount that createQR and
     * createPayCheck check for being above zero.
     */
    public Integer numGuest, numPrints, intNal, intBeznal, intVnes, intOkrugl, intSdacha, menuSelected, skidka_id, numselect;
    private Integer trySendCash, trySendCook;
    public Order order;
    public Kassa kassa;
    public Skidka skidka;
    public Klient klient;
    public TransactionItem transactionItem;
    public Basket basket, basketSelect;
    public Numerator numerator;
    /**
     * Money totals are kept at ten times the unit of the order's summa fields. calcBsItogo
     * multiplies price × amount × 10, and calculateItogo divides each total by 10 with rounding
     * when it copies it into the order. Example: price 15000 and amount 2 give 300000 here, 30000
     * in order.summa, and the text "300.00р".
     */
    public Long bsItogoSumma, sumSkidka, sumCheck , sumService, sumDelivery, sumTimer;
    /**
     * smenaOpen gates newCheck, insertProduct, selectTable, selectedKlient and getNumOrder.
     * setPovar becomes true when the cook IP is at least 8 characters long. setMonitorCook and
     * setMonitorOrder come from network equipment of types 7 and 8, and set2can from equipment of
     * type 11.
     */
    public Boolean goodSend, goodSendCash, goodSendCook, smenaOpen, chanalFreeCash, chanalFreeCook,
            kkmPresent, deliverers, edit, setPovar, setMonitorCook, setMonitorBuyer, setMonitorOrder,
            isRequiresSignature, set2can, printerPresent, waitTerminalAnswer ;
    /**
     * isKredit is recomputed by calculateItogo from the discount's postpay flag (1 means true).
     * isSBP selects the QR payment path and stops card-slip text from being printed.
     */
    public Boolean isKredit = false, isSBP = false;
    boolean ChanalFree;
    FragmentManager manager;
    KatalogFragment katalogFragment;
    /**
     * Holds "basket" or "weight" and decides where the "amount edited" command sends the value
     * typed in the shared AmountFragment dialog.
     */
    private String amountFrag;
    MenuItem btKassa, btCook, btCookMon, btOrderMon, btSett, btService;
    public BasketFragment basketFragment;
    SettingsFragment settingsFragment;
    /**
     * Both timers are created once, guarded by a null check, and fire every 60 s after a first 60
     * s delay. timeTicket advances basket cook times, and myTimer is the socket watchdog.
     */
    private Timer timeTicket;
    private Timer myTimer;
    private String registered;
    public Personal personalInfo;
    public Cafe cafeInfo;
    private Timesend timesend;
    private Equipment monitorCook;
    private DataResive dataResiveInfo;
    private StringBuilder sb;
    private ArrayList<Equipment> equipments, equipmentsEthernet ;
    public static final String SERVERADDRESS = "https://cafe-service.example";
    private static NorvilioApi norvilioApi;
    /**
     * Stays all zeros unless a Bluetooth equipment entry of type 5 supplies an address.
     * forCookMonitor sends it to the cook monitor under the key "scan".
     */
    private String CookScanerAddress = "00:00:00:00:00:00";
    /**
     * Loaded once in onCreate. Every call to calculateItogo walks this list to add service,
     * delivery and timer charges.
     */
    private ArrayList<Markup> markups;

    private FrameLayout frame1;
    private Toolbar toolbar;
    MediaPlayer mPlayer;
    private ImageView imgSpinner;
    private RotateAnimation spinRotation;
    /**
     * Static time of the last back press on the items screen. A second press within 2000 ms of it
     * lets the activity exit.
     */
    private static long back_pressed;
    AuthorisationFragment authorisationFragment;
    FragmentTransaction transaction;
    AmountFragment amountFragment;
    public ArrayList<Order> sendToCook, sendToCash;
    public ArrayList<Kassa> sendToKassa;
    DatabaseHelper databaseHelper;
    public PaymentController paymentController;
    public String transactionID, klientPhone, BankName, ClientName, ClientLegalName, ClientPhone, ClientWeb;
    private AlertDialog alertWait;
    public Account Account;
    private Socketmanager mSockManager;
    public ArrayList<Basket> newList;
    public static final PaymentController.Currency CURRENCY = PaymentController.Currency.RUB;

    private UUID myUUID;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Set to 1 only when Bluetooth equipment is configured. It serves as the flag onStart checks
     * and also as the request code sent with the enable-Bluetooth intent and compared in
     * onActivityResult.
     */
    private static int REQUEST_ENABLE_BT;

    /**
     * isPrinting is true while a PrintJob is working through the queue. goodSendPrinter records
     * whether the last write succeeded. freePrint turns false once the retry passes run out, which
     * stops resendPrinter from retrying.
     */
    private Boolean freeWeight, freePrint, isPrinting, lockPrinters, goodSendPrinter;
    public ArrayList<Printer> printers;
    /**
     * indexMessage is the queue position now being tried. countPrintCicle counts full failed
     * passes over the queue and allows up to three extra passes.
     */
    private int indexMessage = 0;
    private Integer countPrintCicle = 0;
    Printer printer;
    static final String REGISTERED = "registered";
    private String idProd,idOpt;


    /**
     * Guards the printers list, which addPrinter changes from new threads and PrintJob reads on
     * AsyncTask threads.
     */
    ReentrantLock rlockPrinter= new ReentrantLock();

    private APIAuthResult resultpay = null;
    ReentrantLock rlockMonPovar=new ReentrantLock();
    ReentrantLock rlockMonOrder=new ReentrantLock();
    ReentrantLock rlockCash=new ReentrantLock();
    ReentrantLock rlockCook=new ReentrantLock();
    /**
     * Outgoing queues, one per destination, each guarded by the matching lock above. Because they
     * are keyed by message id, a newer message with the same id replaces the queued one. Example:
     * two calls to sendOrderToCash for order "1o5-12" leave one entry that holds the later JSON.
     */
    HashMap<String, String> toCash= new HashMap<>();
    HashMap<String, String> toCook= new HashMap<>();
    HashMap<String, String> toMonPovar= new HashMap<>();
    HashMap<String, String> toMonOrder= new HashMap<>();

    /**
     * A sender holds its send lock for the whole time it drains a queue. addMessageTo checks
     * isLocked so it does not start a second sender, and the watchdog holds the cash and cook send
     * locks while it reconnects.
     */
    ReentrantLock rlockMonPovarSend=new ReentrantLock();
    ReentrantLock rlockMonOrderSend=new ReentrantLock();
    ReentrantLock rlockCashSend=new ReentrantLock();
    ReentrantLock rlockCookSend=new ReentrantLock();
    /**
     * A client is null when no connection exists or after a failed send. The connectTo methods
     * assign clients from a background thread, and the send loops reset them to null so the next
     * pass reconnects.
     */
    SocketClient mTcpClientCash, mTcpClientCook, mTcpClientCookMonitor;
    private SocketClient mTcpClientBuyerMonitor, mTcpClientOrderMonitor;
    Context context;
    public Boolean adminMode = false, goodSendKassa;
    /**
     * sendBaskets and rejectBaskets apply a status to every value here and then clear the map.
     */
    public HashMap<String,Basket> selectedBaskets = new HashMap<>();

    public String messageQr = "";


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon setters use these items by position, so the menu resource must list, in this
        // order: cash, cook, cook monitor, order monitor, settings and service.
        getMenuInflater().inflate(R.menu.main, menu);
        btKassa = menu.getItem(0);
        btCook = menu.getItem(1);
        btCookMon = menu.getItem(2);
        btOrderMon = menu.getItem(3);
        btSett = menu.getItem(4);
        btService = menu.getItem(5);
        return true;
    }
    /**
     * Shows a green or red cash icon. The try block also absorbs the NullPointerException raised
     * when onCreate calls it before onCreateOptionsMenu has bound btKassa.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void setColorKassa(Boolean connected){
        try {
            if (connected) {
                if (Build.VERSION.SDK_INT >= 21) {
                    btKassa.setIcon(getResources().getDrawable(R.drawable.kassa_green, null));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btKassa.setIcon(getResources().getDrawable(R.drawable.kassa_red, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Has three states. When setPovar is false the neutral icon is shown whatever connected says,
     * otherwise green or red.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void setColorCook(Boolean connected){
        try {
            if (setPovar) {
                if (connected) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btCook.setIcon(getResources().getDrawable(R.drawable.cook_green, null));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btCook.setIcon(getResources().getDrawable(R.drawable.cook_red, null));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btCook.setIcon(getResources().getDrawable(R.drawable.cook, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-state scheme as setColorCook, driven by setMonitorCook.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void setColorCookMon(Boolean connected){
        try {
            if (setMonitorCook) {
                if (connected) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btCookMon.setIcon(getResources().getDrawable(R.drawable.moncook_green, null));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btCookMon.setIcon(getResources().getDrawable(R.drawable.moncook_red, null));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btCookMon.setIcon(getResources().getDrawable(R.drawable.moncook, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same three-state scheme, driven by setMonitorOrder.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void setColorOrderMon(Boolean connected){
        try {
            if (setMonitorOrder) {
                if (connected) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btOrderMon.setIcon(getResources().getDrawable(R.drawable.monorder_green, null));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        btOrderMon.setIcon(getResources().getDrawable(R.drawable.monorder_red, null));
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btOrderMon.setIcon(getResources().getDrawable(R.drawable.monorder, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the normal or the dimmed settings icon depending on adminMode. It runs once, from
     * startFirstFrarments.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setVisibleSett(){
        try {
            if (adminMode) {
                if (Build.VERSION.SDK_INT >= 21) {
                    btSett.setIcon(getResources().getDrawable(R.drawable.sett, null));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btSett.setIcon(getResources().getDrawable(R.drawable.sett_none, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns the service icon yellow when ready is true. Tapping the service action calls it with
     * false again.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    final void setColorService(Boolean ready){
        try {
            if (ready) {
                if (Build.VERSION.SDK_INT >= 21) {
                    btService.setIcon(getResources().getDrawable(R.drawable.service_yellow, null));
                }
            } else {
                if (Build.VERSION.SDK_INT >= 21) {
                    btService.setIcon(getResources().getDrawable(R.drawable.service, null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every action needs registered to be "true", and otherwise the authorisation fragment opens
     * and the super call runs. The numerator is reloaded from the database first so that the
     * action sees the current open-order state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (registered.equals("true")) {
            numerator.getFromBase(context);
            // Staff with post "11" can reach only the settings action. All the connection and
            // service actions are in the else branch.
            if (personalInfo.getPost().equals("11")) {
                if (id == R.id.action_settings) openFragmentSettings();
            } else {
                // Clears the open order number so that the items list shows all orders, with
                // openOrdersTip set to "ready".
                if (id == R.id.action_service) {
                    setColorService(false);
                    openOrdersTip = "ready";
                    numerator.setNumBasOpen("");
                    openFragmentItems();
                } else if (id == R.id.action_kassa) {
                    // Restarts only a client that exists but has stopped. A null client is left
                    // for the watchdog or the send loop to create.
                    if (mTcpClientCash != null) {
                        if (!mTcpClientCash.isRunning())connectToCash();
                    }

                } else if (id == R.id.action_cook) {
                    if (mTcpClientCook != null) {
                        if (!mTcpClientCook.isRunning()) connectToCook();
                    }

                } else if (id == R.id.action_moncook) {
                    // The monitor clients are created only when they are null. A stopped but
                    // non-null monitor client is not restarted here.
                    if (setMonitorCook) {
                        if (mTcpClientCookMonitor == null) connectToCookMonitor();
                    }
                } else if (id == R.id.action_monorder) {
                    if (setMonitorOrder) {
                        if (mTcpClientOrderMonitor == null) connectToOrderMonitor();
                    }
                }
            }
            return true;
        } else {
            openFragmentAuthorisation();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves only the login flag, which onCreate reads back, so that a recreated activity skips the
     * login screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(REGISTERED, registered);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Loads cafe settings, counters and equipment from the local database, then sets the per-order
     * state to its defaults. It sets up Bluetooth and the card reader when such equipment exists.
     * Finally it either asks for login or, for a logged-in user, starts the sockets and timers and
     * opens the items list.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        frame1 = findViewById(R.id.frame1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // savedInstanceState is null on a fresh start, so a cold launch always begins
        // unregistered.
        if (savedInstanceState != null) registered = savedInstanceState.getString(REGISTERED);
        else registered = "false";
        context = getApplicationContext();
        norvilioApi = Controller.getApi();

        cafeInfo = new Cafe().getFromBase(context);

        timesend = new Timesend().getFromBase(context);
        order = new Order();
        order.setKlient(1);
        order.setProducts(new ArrayList<Basket>());
        kassa = new Kassa();
        sendToCook = new ArrayList<>();
        sendToCash = new ArrayList<>();
        sendToKassa = new ArrayList<>();
        newList = new ArrayList<>();
        printers = new ArrayList<>();
        chanalFreeCash = true;
        chanalFreeCook = true;
        goodSendCash = false;
        goodSendCook = false;
        isPrinting = false;
        goodSendPrinter = false;
        freePrint = true;
        goodSend = false;
        kkmPresent = false;
        numselect=0;
        trySendCash = 0;
        trySendCook = 0;
        mTcpClientCash = null;
        mTcpClientCook = null;
        mTcpClientCookMonitor = null;
        mTcpClientOrderMonitor = null;
        numerator= new Numerator().getFromBase(context);
        // A missing cafe id means nothing has been saved yet. Defaults are written to the database
        // and the shift number is set to 0, so smenaOpen below comes out false.
        if (cafeInfo.getIdcafe()== null){
            cafeInfo.setIdcafe("1");
            cafeInfo.setName("1");
            cafeInfo.setNamecafe("Пример");
            cafeInfo.setPhone("0");
            cafeInfo.setBody("");
            cafeInfo.setToken("");
            cafeInfo.setPrinter(1);
            cafeInfo.setStat(false);
            cafeInfo.setCashIp("");
            cafeInfo.setCookIp("");
            cafeInfo.saveToBase(context);
            numerator.setSmena(0);
        }

        dataResiveInfo = new DataResive();
        personalInfo = new Personal();
        katalogFragment = new KatalogFragment();
        basketFragment = new BasketFragment();
        klient = new Klient();
        // Clears the open order number at every start, so no order counts as open after a restart
        // until one is chosen again.
        numerator.setNumBasOpen("");
        numerator.saveToBase(context);
        idOpt ="";
        idProd= "";
        freeWeight = true;
        back_pressed = 0;
        ChanalFree = true;
        menuSelected = 0;
        inputText = "";
        amountFrag = "";
        editedText = "";
        openOrdersTip = "";
        openOrdersParam = "";
        skidka_id = 0;
        sumSkidka = 0L;
        sumCheck = 0L;
        sumService = 0L;
        sumDelivery = 0L;
        sumTimer = 0L;

        bsItogoSumma = 0L;
        StringSumItogo = "";
        numGuest = 1;
        numPrints = 0;
        printerPresent = false;
        intNal = 0;
        intBeznal = 0;
        intVnes = 0;
        intSdacha = 0;
        intOkrugl = 0;
        basketSelect = null;
        mSockManager = new Socketmanager(context);
        markups = Markup.getFromBaseList(context);
        setMonitorBuyer=false;
        setMonitorCook=false;
        setMonitorOrder=false;
        setPovar=false;
        ipMonitorBuyer = "0";
        ipMonitorCook = "0";
        ipMonitorOrder = "0";
        ipPovar = "0";

        // deliverers is true when at least one delivery person is stored.
        if (Personal.getFromBaseListDeliverer(context).size()>0){deliverers=true;}else{deliverers=false;}

        // A shift counts as open whenever the stored shift number is above 0.
        if (numerator.getSmena()>0)smenaOpen =true;else smenaOpen =false;
        edit = true;
        if (cafeInfo.getCookIp().length()>=8){
            setPovar=true;
            ipPovar=cafeInfo.getCookIp();
        }
        set2can = false;
        transactionItem = null;
        isRequiresSignature = false;
        transactionID = "";
        klientPhone = "";
        waitTerminalAnswer  = false;
        manager = getSupportFragmentManager();
        updateCafeInfo();
        // Equipment is split by interface code. Entries with code 2 go through Bluetooth checks
        // and setup below, and entries with code 0 are scanned for network devices.
        equipments = Equipment.getFromBaseListByInterf(2, context);
        equipmentsEthernet = Equipment.getFromBaseListByInterf(0, context);
        REQUEST_ENABLE_BT = 0; // поле статическое: Bluetooth нужен, только если оборудование на нем есть сейчас
        // When Bluetooth equipment is configured but the device has no Bluetooth, finish() is
        // called and the return keeps the rest of onCreate from running.
        if (equipments.size()>0){
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                redToast("BLUETOOTH NOT support");
                finish();
                return;
            }
            REQUEST_ENABLE_BT =1;
            myUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                redToast("Bluetooth is not supported on this hardware platform");
                finish();
                return;
            }

            // Type 0 marks that a printer exists, type 5 gives the scanner address, and type 11
            // sets up the card reader. Several type 11 entries would each rerun the setup.
            for (int i = 0; i < equipments.size(); i++) {
                Equipment eq = equipments.get(i);
                if (eq.getTip() == 0) printerPresent = true;
                if (eq.getTip() == 5) CookScanerAddress = eq.getAddress();
                if (eq.getTip() == 11) {
                    paymentController = PaymentController.getInstance();
                    paymentController.onCreate(context, savedInstanceState);
                    paymentController.setSingleStepEMV(true);
                    paymentController.setRepeatOnError(false);
                    // Sets the static retry limits of PaymentController before setCredentials and
                    // setReaderType are called.
                    PaymentController.MAX_EMV_RETRIES = 0;
                    PaymentController.CONNECTION_LOST_RETRIES = 5;
                    PaymentController.CONNECTION_LOST_TIMEOUT = 0;
                    PaymentController.setClientProductCode("YOUR_CLIENT_PRODUCT_CODE");
                    Hashtable<String, Object> customReaderParams = new Hashtable<String, Object>();

                    String address = "";
                    String reader = "";
                    // An address of exactly 17 characters, the length of a colon-separated
                    // Bluetooth address such as "AA:BB:CC:DD:EE:FF", selects the P17 reader at
                    // that address. Any other value selects SOFTPOS with a null address and an
                    // optional access code.
                    if (eq.getAddress().length() == 17) {
                        reader = "P17";
                        address = eq.getAddress();
                        customReaderParams.put("NOTUP", true);
                        set2can = true;
                    } else {
                        reader = "SOFTPOS";
                        address = null;
                        if (cafeInfo.getAccessCode()!=null) customReaderParams.put("AccessCode", cafeInfo.getAccessCode());
                        set2can = true;
                    }
                    // set2can is set to true in both branches above, so this block runs for every
                    // type 11 entry.
                    if (set2can){
                        try {
                            paymentController.setCredentials(cafeInfo.getTclogin(), cafeInfo.getTcpass());
                            paymentController.setReaderType(context, PaymentController.ReaderType.valueOf(reader), address);
                            paymentController.setCustomReaderParams(customReaderParams);
                        } catch (PaymentControllerException ex) {
                            ex.printStackTrace();
                        }

                        // Authorisation runs on its own thread and posts its outcome to the UI
                        // thread. A null resultpay means auth threw or returned nothing. Otherwise
                        // isValid decides between the warning toast and storing the account
                        // fields.
                        new Thread(() -> {
                                    try {
                                        resultpay = paymentController.auth(context);
                                    } catch (PaymentControllerException ex) {
                                        ex.printStackTrace();
                                    }
                                    runOnUiThread(() -> {
                                        if (resultpay == null) {
                                            redToast("Нет соединения");
                                        } else if (!resultpay.isValid()) {
                                            yellowToast(String.format("2can не авторизован\nЛогин: %s", cafeInfo.getTclogin()));
                                        } else {
                                            greenToast(String.format("2can подключен\n%s", cafeInfo.getTclogin()));
                                            // Caches the bank and merchant details that
                                            // createSlip, createPayCheck and createBackCheck print
                                            // above card data.
                                            Account = resultpay.getAccount();
                                            BankName = Account.getBankName();
                                            ClientName = Account.getClientName();
                                            ClientLegalName = Account.getClientLegalName();
                                            ClientPhone = Account.getClientPhone();
                                            ClientWeb = Account.getClientWeb();
                                        }
                                    });

                                }
                        ).start();
                    }

                }
            }
        }
        // On the network interface, type 7 is the cook monitor, whose entry is kept in monitorCook
        // for its warehouse id, and type 8 is the order monitor.
        if (equipmentsEthernet.size()>0){
            for (int i = 0; i < equipmentsEthernet.size(); i++) {
                Equipment eq = equipmentsEthernet.get(i);
                if (eq.getTip() == 0) printerPresent = true;
                if (eq.getTip() == 7) {
                    setMonitorCook = true;
                    ipMonitorCook = eq.getAddress();
                    monitorCook = eq;
                }
                if (eq.getTip() == 8) {
                    setMonitorOrder = true;
                    ipMonitorOrder = eq.getAddress();
                }
            }
        }
        mPlayer = MediaPlayer.create(this, R.raw.dindin);
        // Stops and rewinds the player after each play, so the same MediaPlayer can be started
        // again.
        mPlayer.setOnCompletionListener(mediaPlayer -> stopPlay());
        // Sets the starting icons. The menu may not be inflated yet, and the setters catch that
        // case.
        setColorCook(false);
        setColorKassa(false);
        setColorCookMon(false);
        setColorOrderMon(false);
        if (registered.equals("false")) {
            openFragmentAuthorisation();
        } else {
            // Sockets and timers start only when a token longer than one character is stored and
            // the user's post is not "11".
            if (cafeInfo.getToken().length()>1){
                if (!personalInfo.getPost().equals("11")) {
                    connectToCash();
                    connectToCook();
                    watchDog();
                    timeTicket();
                }
            }
            startFirstFrarments();
        }
    }

    /**
     * Checks run in priority order: open drawer, login screen, items list, then the other screens,
     * each of which goes back to the basket or the items list. Only the items list can exit the
     * app, and only by a second press within 2 s.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        Fragment fragOrders = manager.findFragmentByTag("orders");
        ItemsFragment fragItems = (ItemsFragment) manager.findFragmentByTag("items");
        Fragment fragBasket = manager.findFragmentByTag("basket");
        Fragment fragKlient = manager.findFragmentByTag("klient");
        Fragment fragSettings = manager.findFragmentByTag("settings");
        Fragment fragPayment = manager.findFragmentByTag("payment");
        Fragment fragMessage = manager.findFragmentByTag("chut");
        Fragment fragAutorise = manager.findFragmentByTag("autorise");
        TableFragment fragTable = (TableFragment) manager.findFragmentByTag("table");
        KatalogFragment fragKatalog= (KatalogFragment) manager.findFragmentByTag("katalog");

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragAutorise != null && fragAutorise.isVisible()) {
            this.finish();
        } else if (fragItems != null && fragItems.isVisible()) {
            // On the items list, back first clears the selected order, then leaves table mode, and
            // only then arms the double-press exit.
            if (numerator.getNumBasOpen().length()>0) {
                numerator.setNumBasOpen("");
                fragItems.reloadView();
            }else{
                if (openOrdersTip.equals("table")){
                    openOrdersTip = "";
                    fragItems.reloadView();
                }else {
                    if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
                    else
                        yellowToast(" Нажмите еще раз для выхода! ");
                }
            }
            // Updated in every items-list branch, so the two presses must both happen while no
            // order and no table mode is active.
            back_pressed = System.currentTimeMillis();
        } else if (fragOrders != null && fragOrders.isVisible()) {
            openFragmentItems();
        } else if (fragKlient != null && fragKlient.isVisible()) {
            openFragmentBasket();
        } else if (fragSettings != null && fragSettings.isVisible()) {
            openFragmentItems();
        } else if (fragPayment != null && fragPayment.isVisible()) {
            openFragmentBasket();
        } else if (fragMessage != null && fragMessage.isVisible()) {
            openFragmentBasket();
        } else if (fragTable != null && fragTable.isVisible()) {
            // Leaving the table picker while an order is open and has no table gives that order
            // table 1.
            if (numerator.getNumBasOpen().length()>0 && order.getTable()==0){
                order.setTable(1);
                order.saveToBase(context);
            }
            openFragmentItems();
        } else if (fragBasket != null && fragBasket.isVisible()) {
            openFragmentItems();
        } else if (fragKatalog != null && fragKatalog.isVisible()) {
            // In the catalog, back climbs to the top category first, and only at the top does it
            // return to the basket.
            if (fragKatalog.categoryIndex>0) {
                fragKatalog.goHome();
            }else {
                openFragmentBasket();
            }
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (registered.equals("true")) {
            // Exit relaunches the app's launch activity with CLEAR_TOP, which brings up a fresh
            // instance with registered "false".
            if (id == R.id.nav_exit) {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (id == R.id.nav_newoper) {
                openFragmentBasket();
            } else if (id == R.id.list_order) {
                // Each list entry sets openOrdersTip before opening the orders fragment, so one
                // fragment can show open, closed-shift or returned orders.
                openOrdersTip = "open";
                openFragmentOrders();
            } else if (id == R.id.list_basket) {
                openOrdersTip = "";
                openFragmentItems();
            } else if (id == R.id.smena_order) {
                openOrdersTip = "close";
                openFragmentOrders();
            } else if (id == R.id.back_order) {
                openOrdersTip = "back";
                openFragmentOrders();
            } else if (id == R.id.nav_opensmena) {
                showAlertOpenSmena();
            } else if (id == R.id.nav_closesmena) {
                showAlertCloseSmena();
            }
        } else {
            openFragmentAuthorisation();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Only the watchdog timer is cancelled here. Sockets, the minute ticker and the player are
     * released in onDestroy.
     */
    @Override
    public void onStop() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onStop();
    }
    /**
     * Stops every timer, socket client, the media player and the printer socket manager, and sets
     * the clients to null so that no late send loop reuses them.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        if (timeTicket != null) {
            timeTicket.cancel();
        }
        if (mTcpClientCash != null) {
            mTcpClientCash.stopClient();
            mTcpClientCash = null;
        }
        if (mTcpClientCook != null) {
            mTcpClientCook.stopClient();
            mTcpClientCook = null;
        }
        if (mTcpClientCookMonitor != null) {
            mTcpClientCookMonitor.stopClient();
            mTcpClientCookMonitor = null;
        }
        if (mTcpClientOrderMonitor != null) {
            mTcpClientOrderMonitor.stopClient();
            mTcpClientOrderMonitor = null;
        }
        if (mPlayer != null) mPlayer.release();
        if (mSockManager !=null)mSockManager.close();
        super.onDestroy();
    }

    /**
     * Refusing to turn on Bluetooth closes the activity, because the configured Bluetooth
     * equipment cannot work without it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_ENABLE_BT && resultCode != RESULT_OK) {
            yellowToast("BlueTooth не включён");
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the user to enable Bluetooth on every start, as long as Bluetooth equipment is
     * configured and the adapter is off.
     */
    public void onStart() {
        super.onStart();
        if (REQUEST_ENABLE_BT == 1){
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }
    /**
     * Starts a new order under the number numzak issued by the cash desk. The number is built as
     * cafe name + "o" + shift + "-" + numzak, so name "1", shift 5 and numzak "12" give "1o5-12".
     * An open order with products is saved first. An open order with no products keeps its number,
     * and only the total is reset.
     */
    public void newCheck(String numzak){
        if (smenaOpen){
            if (numerator.getNumBasOpen().length()>0 && order.getProducts().size()>0) {
                order.saveToBase(context);
                numerator.setNumBasket(Integer.valueOf(numzak));
                numerator.setNumBasOpen(cafeInfo.getName() + "o" + numerator.getSmena().toString() + "-" + numzak);
                numerator.setColOrders(numerator.getColOrders() + 1);
                numerator.saveToBase(context);

                order = new Order();
                order.setOrder(numerator.getNumBasOpen());
                order.setSmena(numerator.getSmena());
                order.setInet(0);
                order.setKlient(1);
                order.setSkidka(0);
                order.setDeliver(0);
                order.setDeliverer(0);
                order.setGosti(1);
                order.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                order.setDend("0");
                order.setDead(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                order.setState(0);
                order.setTable(numselect);
                order.setPay(0);
                order.setWaiter(numerator.getPersonal());
                order.setProducts(new ArrayList<>());
                order.setChut(new ArrayList<>());
                order.saveToBase(context);
                klient.getFromBase(order.getKlient(), context);
                numGuest = 1;

                // With a table already chosen the catalog opens directly. Otherwise the table
                // picker opens first.
                if (numselect>0){
                    openFragmentKatalog();
                }else {
                    openFragmentTable();
                }

            } else if (numerator.getNumBasOpen().length() == 0) {
                numerator.setNumBasket(Integer.valueOf(numzak));
                numerator.setNumBasOpen(cafeInfo.getName() + "o" + numerator.getSmena().toString() + "-" + numzak);
                numerator.setColOrders(numerator.getColOrders() + 1);
                numerator.saveToBase(context);

                order = new Order();
                order.setOrder(numerator.getNumBasOpen());
                order.setSmena(numerator.getSmena());
                order.setInet(0);
                order.setKlient(1);
                order.setSkidka(0);
                order.setDeliver(0);
                order.setDeliverer(0);
                order.setGosti(1);
                order.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                order.setDend("0");
                order.setDead(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                order.setState(0);
                order.setTable(numselect);
                order.setPay(0);
                order.setWaiter(numerator.getPersonal());
                order.setProducts(new ArrayList<>());
                order.setChut(new ArrayList<>());
                order.saveToBase(context);
                klient.getFromBase(order.getKlient(), context);
                numGuest = 1;
                if (numselect>0){
                    openFragmentKatalog();
                }else {
                    openFragmentTable();
                }
            }
            // Recalculating with a zero basket sum zeroes the displayed total, and calculateItogo
            // marks the order state as 1.
            edit = true;
            bsItogoSumma = 0L;
            calculateItogo(bsItogoSumma);

        }else{
            showAlertOpenSmena();
        }
    }

    /**
     * Adds amount units of one item option to the open order, for the current guest. amount must
     * be a decimal integer, because Integer.valueOf throws on anything else. An empty amount,
     * state 3 or higher, or a missing option all leave the order unchanged.
     */
    public void insertProduct(String itemId, String optionId, String amount) {
        if (smenaOpen){
            if (amount.length()>0){
                // With no order open, a number is only requested from the cash desk and this
                // product is not added. The user has to pick it again after newCheck runs.
                if (numerator.getNumBasOpen().length() == 0) {
                    getNumOrder();
                } else if (order.getState()<3){
                    Item item = new Item().getFromBase(Integer.valueOf(itemId),context);
                    basket = new Basket();
                    basket.setOrdid(order.getOrder());
                    basket.setPid(item.getId());
                    basket.setName(item.getName());
                    basket.setSklad(Integer.valueOf(item.getSklad()));
                    basket.setUnit(item.getUnit());
                    basket.setAmount(Integer.valueOf(amount));
                    basket.setTimeCook(item.getTime());
                    basket.setTimeElapsed(item.getTime());
                    basket.setNds(item.getNds());
                    basket.setPrasch(item.getPrasch());                            // признак расчета
                    basket.setSrasch(item.getSrasch());                            // признак предмета расчета
                    basket.setStatus(0);                            // признак позиции в отправке на кассу
                    Option option= new Option().getFromBase(optionId,context);
                    if (option != null) {
                        basket.setOptionId(option.getOptid());
                        basket.setOption(option.getOpt());
                        basket.setPortion(option.getPort());
                        basket.setPrice(option.getPrice());

                        boolean saveOrder = true;
                        boolean newBasket = true;

                        ArrayList<Basket> bslist = order.getProducts();
                        // Gives the basket the next free index, one above the highest one present.
                        // Existing indexes 0, 1 and 3 give 4.
                        basket.setBindex(0);
                        for (Basket bas : bslist) if (bas.getBindex() >= basket.getBindex()) basket.setBindex(bas.getBindex() + 1);
                        basket.setBlindex(numGuest);
                        // The first product resets the order's start date, which the timer charge
                        // in calculateItogo measures from.
                        if (bslist.size() == 0) {
                            order.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        }
                        // Items flagged "1" are refused with an alert and never reach the basket.
                        if (item.getAkcis().equals("1")){
                            showAlertAkcis();
                        }else{
                            basket.setGtin("");
                            basket.setSerial("");
                            basket.setMark("");
                            // A line with the same option for the same guest gets its amount
                            // increased instead of a second line being added. The same option for
                            // a different guest stays a separate line.
                            for (Basket bas : bslist) {
                                if (bas.getOptionId().toString().equals(basket.getOptionId().toString())&&bas.getBlindex().equals(numGuest)) {
                                    bas.setAmount(bas.getAmount() + basket.getAmount());
                                    bas.setBasketSumma();
                                    newBasket = false;
                                }
                            }
                            if (newBasket) {
                                basket.setBasketSumma();
                                bslist.add(basket);
                            }
                            order.setProducts(bslist);
                            order.setGosti(numGuest);
                            order.saveToBase(context);
                            calcBsItogo(bslist);
                            calculateItogo(bsItogoSumma);
                            // Refreshes the catalog's total and shows the name, option and amount
                            // of the basket built in this call.
                            katalogFragment = (KatalogFragment) manager.findFragmentByTag("katalog");
                            if (katalogFragment != null) {
                                katalogFragment.setOrderSumma();
                                katalogFragment.setTextMessage(basket.getName() + " " + basket.getOption()+ " "+basket.getAmount());
                            }
                        }

                    }
                }
            }
        }else{
            showAlertOpenSmena();
        }


    }

    /**
     * Shows an information dialog with one button and no action.
     */
    public void showAlertAkcis(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Подакцизный товар")
                .setMessage("Продажа маркированного товара только на кассе.")
                .setCancelable(false)
                .setPositiveButton("Да",(dialog, id) -> {});
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Needs an open shift. With no open order, a number is requested and newCheck later uses
     * numselect. Otherwise the table is saved on the current order.
     */
    public void selectTable() {
        if (smenaOpen){
            yellowToast("стол "+numselect.toString());
            if (numerator.getNumBasOpen().length()==0)getNumOrder();
            else {
                order.setTable(numselect);
                order.saveToBase(context);
                openFragmentKatalog();
            }
        }else{
            showAlertOpenSmena();
        }
    }
    /**
     * Copies the customer's discount id onto the order and recalculates, so the new discount shows
     * in StringSumItogo at once.
     */
    public void selectedKlient(Integer ind) {
        if (smenaOpen){
            order.setKlient(ind);
            klient= new Klient().getFromBase(ind,context);
            order.setSkidka(klient.getSkidka_id());
            order.saveToBase(context);
            calcBsItogo(order.getProducts());
            calculateItogo(bsItogoSumma);
            yellowToast(klient.getName());
        }else{
            showAlertOpenSmena();
        }
    }
    /**
     * Sums price × amount × 10 over all lines. For lines whose option is "весовой" it divides by
     * the portion and rounds. Example: price 15000 per portion 1000 and amount 250 give 37,500,000
     * / 1000 = 37500. Returns 0 for an empty list.
     */
    public long calcBsItogo(ArrayList<Basket> list) {
        bsItogoSumma = 0L;
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Basket bas = list.get(i);
                Long item_sum = Long.valueOf(bas.getPrice()) * Long.valueOf(bas.getAmount())*10;
                if (bas.getOption().equals("весовой"))item_sum = Math.round((double) item_sum / bas.getPortion());
                bsItogoSumma = bsItogoSumma + item_sum;
            }
        }
        return bsItogoSumma;
    }
    /**
     * Takes the scaled basket sum and adds service, delivery and timer charges, then subtracts the
     * discount. It stores the rounded totals on the order, saves it and formats StringSumItogo.
     * Every charge with a threshold compares against the basket sum alone, not against charges
     * added before it.
     */
    public void calculateItogo(Long basket_sum) {
        // Reloads the discount rule from the order's discount id on each call. Postpay 1 marks the
        // order as credit.
        skidka = new Skidka().getFromBase(order.getSkidka(),context);
        if (skidka.getPostpay() ==1)isKredit = true;else isKredit = false;

        sumSkidka = 0L;
        sumService = 0L;
        sumDelivery = 0L;
        sumTimer = 0L;
        sumCheck = basket_sum;
        // Markup vid codes work like this: 1 is a fixed amount, 2 is a percentage, 3 and 4 are a
        // fixed amount below or at/above the level, and 5 and 6 are a percentage below or at/above
        // the level. Amounts and levels are multiplied by 10 to match the scale. Example: vid 2,
        // col 10 on a sum of 300000 adds 30000.
        for (Markup markup : markups){
            if (markup.getTip()==1){
                switch (markup.getVid()){
                    case 1:
                        sumService += (markup.getCol() * 10);
                        break;
                    case 2:
                        sumService += (sumCheck * markup.getCol() / 100);
                        break;
                    case 3:
                        if (sumCheck<markup.getLevel()*10)sumService += (markup.getCol()*10);
                        break;
                    case 4:
                        if (sumCheck>=markup.getLevel()*10)sumService += (markup.getCol()*10);
                        break;
                    case 5:
                        if (sumCheck<markup.getLevel()*10)sumService += (sumCheck * markup.getCol()  / 100);
                        break;
                    case 6:
                        if (sumCheck>=markup.getLevel()*10)sumService += (sumCheck * markup.getCol()/ 100);
                        break;
                }
            }else if (markup.getTip()==2){
                // Delivery markups apply only to orders whose deliver flag is 1.
                if (order.getDeliver()==1) {
                    switch (markup.getVid()) {
                        case 1:
                            sumDelivery += (markup.getCol() * 10);
                            break;
                        case 2:
                            sumDelivery += (sumCheck * markup.getCol() / 100);
                            break;
                        case 3:
                            if (sumCheck < markup.getLevel()*10) sumDelivery += (markup.getCol()*10);
                            break;
                        case 4:
                            if (sumCheck >= markup.getLevel() * 10)
                                sumDelivery += (markup.getCol() * 10);
                            break;
                        case 5:
                            if (sumCheck < markup.getLevel()*10)
                                sumDelivery += (sumCheck * markup.getCol() / 100);
                            break;
                        case 6:
                            if (sumCheck >= markup.getLevel()*10)
                                sumDelivery += (sumCheck * markup.getCol() / 100);
                            break;
                    }
                }
            }else if (markup.getTip()==3){
                Integer minut = 0;
                String dt = order.getDate();
                String dd = order.getDend();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date start = null;
                Date dend = null;
                try {
                    start = df.parse(dt);
                    if (dd.equals("0")){
                        dend=new Date();
                    }else {
                        dend = df.parse(dd);
                    }
                    long dif = dend.getTime() - start.getTime();
                    minut =  (int)dif/ 60000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The timer total is assigned, not added, so with several timer markups the last
                // matching one wins. Vid codes other than 1, 3 and 4 add nothing here.
                switch (markup.getVid()){
                    case 1:sumTimer = (long) minut * markup.getCol() * 10L;
                        break;
                    case 3:
                        if (minut<markup.getLevel())sumTimer = (long) minut * markup.getCol() * 10L;
                        break;
                    case 4:if (minut>=markup.getLevel())sumTimer = (long) minut * markup.getCol() * 10L;
                        break;
                }
            }
        }
        // The discount is worked out on the sum after charges. Example: 300000 plus service 30000
        // with a 10% discount (vid 2 or 7) gives 33000.
        sumCheck = sumCheck+sumDelivery+sumService+sumTimer;
        switch (skidka.getVid()){
            case 1:sumSkidka=skidka.getCol()*10L;
                break;
            case 2:sumSkidka=sumCheck*skidka.getCol()/100L;
                break;
            case 3:if (sumCheck<skidka.getLevel()*10)sumSkidka=skidka.getCol()*10L;
                break;
            case 4:if (sumCheck>=skidka.getLevel()*10)sumSkidka=skidka.getCol()*10L;
                break;
            case 5:if (sumCheck<skidka.getLevel()*10)sumSkidka=sumCheck*skidka.getCol()/100L;
                break;
            case 6:if (sumCheck>=skidka.getLevel()*10)sumSkidka=sumCheck*skidka.getCol()/100L;
                break;
            case 7:sumSkidka=sumCheck*skidka.getCol()/100L;
                break;
        }

        // Converts to the order's unit with rounding, so a discount of 33005 becomes 3301, printed
        // as "(33.01р)".
        Integer skidkaInt = (int) Math.round(sumSkidka/10D);
        String strDiscount = "";
        if (sumSkidka>0) {
            sumCheck = sumCheck - sumSkidka;
            strDiscount = " ("+String.format("%d.%02d", skidkaInt / 100, skidkaInt % 100)+"р)";
        }
        Integer summaInt = (int) Math.round(basket_sum/10D);
        Integer itogInt = (int) Math.round(sumCheck /10D);
        Integer delivery = (int) Math.round(sumDelivery/10D);
        Integer service = (int) Math.round(sumService/10D);
        Integer timer = (int) Math.round(sumTimer/10D);
        order.setSumma(summaInt);
        order.setSumDelivery(delivery);
        order.setSumService(service);
        order.setSumTimer(timer);
        order.setSumSkidka(skidkaInt);
        // An order with an empty basket is set to state 1 on every recalculation.
        if (basket_sum== 0)order.setState(1);
        order.saveToBase(context);
        // itogInt 29700 gives "297.00р", followed by the discount text when there is a discount.
        StringSumItogo = String.format("%d.%02d", itogInt / 100, itogInt % 100)+"р"+strDiscount;
    }
    /**
     * Later baskets are assigned to the next guest. The count is never lowered here, only reset by
     * newCheck.
     */
    public void selectGuest() {
        numGuest=numGuest+1;
        yellowToast("гость "+numGuest.toString());
    }

    /**
     * Created once. Every minute it lets Basket update the elapsed cook times in the database and
     * refreshes the items list if that list is visible.
     */
    private void timeTicket() {
        if (timeTicket == null) {
            timeTicket = new Timer();
            timeTicket.schedule(new TimerTask() {
                @Override
                public void run() {
                    Basket.timeTicket(context);
                    reloadFragmentItems();
                }
            }, 60000, 60000);
        }
    }
    /**
     * Needs a cash IP longer than 6 characters. The client is created and run on a new thread, and
     * the field is assigned there, so callers cannot expect it to be set when this returns.
     */
    private void connectToCash() {
        if (cafeInfo.getCashIp().length()>6){
            new Thread(() -> {
                mTcpClientCash = new SocketClient(cafeInfo.getCashIp(), Constants.KASSA_PORT,  new CashSocketListener(MainActivity.this));
                mTcpClientCash.run();
            }).start();

        }
    }
    /**
     * Every minute it rebuilds a missing or stopped cash client, and also the cook client when
     * setPovar is true. Holding the send locks keeps addMessageTo from starting a sender during
     * the reconnect.
     */
    private void watchDog() {
        if (myTimer == null) {
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                        rlockCashSend.lock();
                        if (mTcpClientCash != null) {
                            if (!mTcpClientCash.isRunning()) {
                                connectToCash();
                            }
                        } else {
                            connectToCash();
                        }
                        rlockCashSend.unlock();
                    if (setPovar) {
                        rlockCookSend.lock();
                        if (mTcpClientCook != null) {
                            if (!mTcpClientCook.isRunning()) {
                                connectToCook();
                            }
                        } else {
                            connectToCook();
                        }
                        rlockCookSend.unlock();
                    }
                }
            }, 60000, 60000);
        }
    }

    /**
     * Shows the cook icon as red before reconnecting. Nothing happens when no cook IP is
     * configured.
     */
    private void connectToCook() {
        if (setPovar) {
            runOnUiThread(() -> setColorCook(false));
            new Thread(() -> {
                mTcpClientCook = new SocketClient(cafeInfo.getCookIp(), Constants.COOK_PORT, new CookSocketListener(MainActivity.this));
                mTcpClientCook.run();
            }).start();

        }
    }

    /**
     * Connects only while no client exists. A failed send sets the field to null, and that lets
     * this method run again.
     */
    private void connectToCookMonitor() {
        runOnUiThread(() -> setColorCookMon(false));
        if (mTcpClientCookMonitor == null) {
            new Thread(() -> {
                mTcpClientCookMonitor = new SocketClient(ipMonitorCook, Constants.MON_PORT, new CookMonitorSocketListener(MainActivity.this));
                mTcpClientCookMonitor.run();
            }).start();

        }

    }

    private void connectToOrderMonitor() {
        runOnUiThread(() -> setColorOrderMon(false));
        if (mTcpClientOrderMonitor == null) {
            new Thread(() -> {
                mTcpClientOrderMonitor = new SocketClient(ipMonitorOrder, Constants.MON_PORT, new OrderMonitorSocketListener(MainActivity.this));
                mTcpClientOrderMonitor.run();
            }).start();
        }
    }

    /**
     * Queues a message for one destination and returns at once. The queue work runs on a new
     * thread. A sender starts only when none holds the send lock, because a running sender takes
     * new keys on its next pass. An unknown tip is ignored.
     */
    public void addMessageTo(String tip, String id, String message){
        switch (tip){
            case "cash":
                        new Thread( () -> {
                            rlockCash.lock();
                            toCash.put(id,message);
                            rlockCash.unlock();
                            if (!rlockCashSend.isLocked()) sendMessageToCash();
                        }).start();
                break;
            case "cook":
                        new Thread( () -> {
                            rlockCook.lock();
                            toCook.put(id,message);
                            rlockCook.unlock();
                            if (!rlockCookSend.isLocked()) sendMessageToCook();
                        }).start();
                break;
            case "monPovar":
                        new Thread( () -> {
                            rlockMonPovar.lock();
                            toMonPovar.put(id,message);
                            rlockMonPovar.unlock();
                            if (!rlockMonPovarSend.isLocked()) sendMessageToMonPovar();
                        }).start();
                break;
            case "monOrder":
                        new Thread( () -> {
                            rlockMonOrder.lock();
                            toMonOrder.put(id,message);
                            rlockMonOrder.unlock();
                            if (!rlockMonOrderSend.isLocked()) sendMessageToMonOrder();
                        }).start();

        }
    }

    /**
     * Runs on the caller's thread and loops while the cash queue is non-empty. Each pass resends
     * every queued message, sleeping 1 s between sends, and a missing client is reconnected with a
     * 1 s wait. A failed send sets the client to null, so the next pass reconnects first.
     */
    public void sendMessageToCash() {
        rlockCashSend.lock();
        while (toCash.size()>0){
            if (mTcpClientCash == null){
                connectToCash();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                if (mTcpClientCash.isRunning()) {
                    rlockCash.lock();
                    // The keys are copied under the lock so that addMessageTo can add entries
                    // during the slow send loop without breaking the iteration.
                    ArrayList<String>keysAsArray = new ArrayList<>(toCash.keySet());
                    rlockCash.unlock();
                    for (int i = 0; i < keysAsArray.size(); i++ ) {
                        rlockCash.lock();
                        String newMessage = toCash.get(keysAsArray.get(i));
                        rlockCash.unlock();
                        try{
                            if (!mTcpClientCash.sendMessage(newMessage)){
                                runOnUiThread(() -> setColorKassa(false));
                                mTcpClientCash=null;
                            }
                        }catch (Exception e){
                            runOnUiThread(() -> setColorKassa(false));
                            mTcpClientCash=null;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // A client that exists but is not running is dropped, so the next pass creates
                    // a new one.
                    runOnUiThread(() -> setColorKassa(false));
                    mTcpClientCash=null;
                }
            }
        }
        rlockCashSend.unlock();
    }

    /**
     * Same drain loop as sendMessageToCash for the cook station, with 500 ms between messages and
     * 200 ms between passes. The reconnect is posted to the UI thread, and the loop waits 1 s for
     * it.
     */
    public void sendMessageToCook(){
        rlockCookSend.lock();
        while (toCook.size()>0) {
            if (mTcpClientCook == null) {
                runOnUiThread(() -> connectToCook());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }else {
                if (mTcpClientCook.isRunning()) {
                    rlockCook.lock();
                    ArrayList<String> keysAsArray = new ArrayList<>(toCook.keySet());
                    rlockCook.unlock();
                    for (int i = 0; i < keysAsArray.size(); i++) {
                        rlockCook.lock();
                        String newMessage = toCook.get(keysAsArray.get(i));
                        rlockCook.unlock();
                        try{
                            if (!mTcpClientCook.sendMessage(newMessage)){
                                runOnUiThread(() -> setColorCook(false));
                                mTcpClientCook=null;
                            }
                        }catch (Exception e){
                            runOnUiThread(() -> setColorCook(false));
                            mTcpClientCook=null;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    runOnUiThread(() -> setColorCook(false));
                    mTcpClientCook=null;
                }

            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        rlockCookSend.unlock();
    }

    /**
     * Drain loop for the cook monitor queue. Messages are 500 ms apart, and a missing client
     * causes a reconnect and a 1 s wait.
     */
    public void sendMessageToMonPovar(){
        rlockMonPovarSend.lock();
        while (toMonPovar.size()>0) {
            if (mTcpClientCookMonitor == null) {
                connectToCookMonitor();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }else {
                if (mTcpClientCookMonitor.isRunning()) {
                    rlockMonPovar.lock();
                    ArrayList<String> keysAsArray = new ArrayList<>(toMonPovar.keySet());
                    rlockMonPovar.unlock();
                    for (int i = 0; i < keysAsArray.size(); i++) {
                        rlockMonPovar.lock();
                        String newMessage = toMonPovar.get(keysAsArray.get(i));
                        rlockMonPovar.unlock();
                        try{
                            if (!mTcpClientCookMonitor.sendMessage(newMessage)){
                                runOnUiThread(() -> setColorCookMon(false));
                                mTcpClientCookMonitor=null;
                            }
                        }catch (Exception e){
                            runOnUiThread(() -> setColorCookMon(false));
                            mTcpClientCookMonitor=null;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    runOnUiThread(() -> setColorCookMon(false));
                    mTcpClientCookMonitor=null;
                }

            }
        }
        rlockMonPovarSend.unlock();

    }

    /**
     * Drain loop for the order monitor queue. Messages are 500 ms apart with a 1 s pause after
     * each pass.
     */
    public void sendMessageToMonOrder(){
        rlockMonOrderSend.lock();
        while (toMonOrder.size()>0) {
            if (mTcpClientOrderMonitor == null) {
                connectToOrderMonitor();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }else {
                if (mTcpClientOrderMonitor.isRunning()) {
                    rlockMonOrder.lock();
                    ArrayList<String> keysAsArray = new ArrayList<>(toMonOrder.keySet());
                    rlockMonOrder.unlock();
                    for (int i = 0; i < keysAsArray.size(); i++) {
                        rlockMonOrder.lock();
                        String newMessage = toMonOrder.get(keysAsArray.get(i));
                        rlockMonOrder.unlock();
                        try{
                            if (!mTcpClientOrderMonitor.sendMessage(newMessage)){
                                runOnUiThread(() -> setColorOrderMon(false));
                                mTcpClientOrderMonitor=null;
                            }
                        }catch (Exception e){
                            runOnUiThread(() -> setColorOrderMon(false));
                            mTcpClientOrderMonitor=null;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    runOnUiThread(() -> setColorOrderMon(false));
                    mTcpClientOrderMonitor=null;
                }

            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        rlockMonOrderSend.unlock();
    }

    /**
     * The key is the prefix plus the order number, so a later state of the same order replaces a
     * copy not yet sent.
     */
    public void sendOrderToCook(Order order){
        String mes = new Gson().toJson(order);
        addMessageTo("cook", Constants.COOK_ORDER+order.getOrder(), Constants.COOK_ORDER + mes);
    }
    /**
     * The key adds the basket index to the order number, so each line of an order is queued on its
     * own.
     */
    public void sendBasketToCook(Basket basket){
        String mes = new Gson().toJson(basket);
        addMessageTo("cook",Constants.COOK_BASKET+basket.getOrdid()+basket.getBindex().toString(), Constants.COOK_BASKET + mes);
    }
    public void sendOrderToCash(Order order){
        String mes = new Gson().toJson(order);
        addMessageTo("cash", Constants.SEND_ORDER+order.getOrder(), Constants.SEND_ORDER + mes);
    }
    public void sendKassaToCash(Kassa kassa){
        String mes = new Gson().toJson(kassa);
        addMessageTo("cash", Constants.SEND_KASSA+kassa.getNumDok(), Constants.SEND_KASSA + mes);
    }

    /**
     * After stop() the player has to be prepared again before it can replay, and seekTo(0) rewinds
     * it. Errors only show a toast.
     */
    private void stopPlay() {
        mPlayer.stop();
        try {
            mPlayer.prepare();
            mPlayer.seekTo(0);
        } catch (Throwable t) {
            yellowToast(t.getMessage());
        }

    }

    /**
     * Builds the cook monitor payload from the stored copy of the order. Its product list is cut
     * down to lines whose warehouse matches the monitor's. Returns null when no cook monitor is
     * configured, when no line matches, or when JSON building fails.
     */
    private String forCookMonitor(Order oz){
        String forRet = null;
        if (monitorCook != null) {
            ArrayList<Basket> list = new ArrayList<>();
            for (Basket bas : oz.getProducts()) {
                if (bas.getSklad().toString().equals(monitorCook.getId_sklad().toString())) {
                    list.add(bas);
                }
            }
            if (list.size()>0){
                try {
                    Order order = new Order().getFromBase(oz.getOrder(),context);
                    order.setProducts(list);
                    Gson gson = new Gson();
                    JSONObject data = new JSONObject();
                    data.put("scan",CookScanerAddress);
                    data.put("monord",ipMonitorOrder);
                    data.put("caship",cafeInfo.getCashIp());
                    data.put("cookip",cafeInfo.getCookIp());
                    data.put("sorder",gson.toJson(order));
                    forRet = data.toString();
                } catch (JSONException e) {
                    Log.e("JSON", "Invalid JSON string");
                }
            }
        }
        return forRet;
    }

    /**
     * The key starts with the order state, so each state change of an order is queued as a
     * separate message.
     */
    public void sendToCookMonitor(Order oz){
        String mess = forCookMonitor(oz);
        if (mess!= null)addMessageTo("monPovar", oz.getState().toString()+Constants.MON_COOK+oz.getOrder(), Constants.MON_COOK + mess);
    }
    public void sendBasketToCookMonitor(Basket basket){
        String mess = new Gson().toJson(basket);
        if (mess!= null)addMessageTo("monPovar",Constants.COOK_BASKET+basket.getOrdid()+basket.getBindex().toString(), Constants.COOK_BASKET + mess);
    }
    /**
     * Sends the part after "-" together with the order time and a code: 1 for state 3, 2 for state
     * 4 and 3 above 4. Example: "1o5-12" in state 4 gives "12,<time>,2". Other states queue an
     * empty message.
     */
    public void sendToOrderMonitor(Order oz){
        String mess = "";
        if (oz.getState()==3){
            mess = Constants.MON_ORDER + oz.getOrder().split("-")[1]+","+oz.getTime()+",1";
        }else if (oz.getState()==4){
            mess = Constants.MON_ORDER + oz.getOrder().split("-")[1]+","+oz.getTime()+",2";
        }else if(oz.getState()>4) {
            mess = Constants.MON_ORDER + oz.getOrder().split("-")[1]+","+oz.getTime()+",3";
        }
        addMessageTo("monOrder", oz.getState().toString()+oz.getOrder().split("-")[1], mess);
    }

    /**
     * Needs SBP selected, a non-cash amount above zero and the cafe stat flag. The order date
     * "yyyy-MM-dd HH:mm:ss" is sent as "yyyy-MM-ddTHH:mm:ssZ", and QrCallback handles the reply.
     */
    public void createQR(){
        if (isSBP && intBeznal>0 && cafeInfo.getStat()) {
        new Thread(() -> {
            showAlertWait("запрос QR кода СБП");
            SendQueryQrSbp forSending = SendQueryQrSbp.getForSend(context);
            forSending.setOrder_created(order.getDate().replace(" ", "T") + "Z");
            forSending.setOrder_number(order.getOrder());
            forSending.setOrder_summa(intBeznal);

            norvilioApi.creationSbpQr(forSending).enqueue(new QrCallback(this));
        }).start();
        }
    }

    /**
     * Drops the first character of the order number, so "1o5-12" is sent as "o5-12". Nothing
     * happens for a zero sum or when the cafe stat flag is false.
     */
    public void cancelSBP(Integer sum){
            if (sum>0 && cafeInfo.getStat()) {
                new Thread(() -> {

                    showAlertWait("запрос QR кода СБП");
                    SendQueryQrSbp forSending = SendQueryQrSbp.getForSend(context);
                    forSending.setOrder_created(order.getDate().replace(" ", "T") + "Z");
                    forSending.setOrder_number(order.getOrder().substring(1));
                    forSending.setOrder_summa(sum);

                    norvilioApi.cancelSbpQr(forSending).enqueue(new RefundCallback(this));
                }).start();
            }

    }

    /**
     * Asks the API to revoke the SBP payment for the current order. CancelCallback handles the
     * reply.
     */
    public void setSbpRevoked(){
            if (cafeInfo.getStat()) {
                new Thread(() -> {

                    showAlertWait("отмена оплаты СБП");
                    SendQueryQrSbp forSending = SendQueryQrSbp.getForSend(context);
                    forSending.setOrder_created(order.getDate().replace(" ", "T") + "Z");
                    forSending.setOrder_number(order.getOrder());

                    norvilioApi.revocationSbpQr(forSending).enqueue(new CancelCallback(this));
                }).start();
            }

    }
    /**
     * Sends only the order number. PaymentStatusCallback handles the reply.
     */
    public void getSbpStatus(){
            if (cafeInfo.getStat()) {
                new Thread(() -> {

                    showAlertWait("запрос статуса СБП");
                    SendQueryQrSbp forSending = SendQueryQrSbp.getForSend(context);
                    forSending.setOrder_number(order.getOrder());

                    norvilioApi.statusSbpQr(forSending).enqueue(new PaymentStatusCallback(this));
                }).start();
            }
    }



    /**
     * The message text doubles as its key, so repeated requests collapse into one queued entry.
     */
    public void closeSmena() {
        addMessageTo("cash", Constants.TABEL_CLOSE, Constants.TABEL_CLOSE);
    }

    /**
     * Asks the cash desk for shift data only while no order is open.
     */
    public void getSmena() {
        if (numerator.getNumBasOpen().length()==0) addMessageTo("cash", Constants.GET_SMENA, Constants.GET_SMENA);
    }
    /**
     * The order number comes back from the cash desk later and is passed to newCheck.
     */
    public void getNumOrder() {
        if (smenaOpen)addMessageTo("cash", Constants.GET_NUM_ORDER, Constants.GET_NUM_ORDER);
        else showAlertOpenSmena();
    }

// все для фрагментов

    public void startFirstFrarments() {
        // Sets the settings icon, then shows the items list as the first screen after login.
        setVisibleSett();
        openFragmentItems();
    }

    /**
     * Adds the login fragment the first time, and after that replaces the container with the
     * existing instance.
     */
    public void openFragmentAuthorisation(){
                transaction = manager.beginTransaction();
                AuthorisationFragment authFragment = (AuthorisationFragment) manager.findFragmentByTag("autorise");
                if (authFragment == null){
                    authFragment = new AuthorisationFragment();
                    transaction.add(R.id.frame1, authFragment, "autorise");
                }else transaction.replace(R.id.frame1, authFragment, "autorise");
        transaction.commit();
    }

    public void openFragmentBasket() {
        transaction = manager.beginTransaction();
        basketFragment = (BasketFragment) manager.findFragmentByTag("basket");
        if (basketFragment == null) {
            basketFragment = new BasketFragment();
            transaction.add(R.id.frame1, basketFragment, "basket");
        } else {
            transaction.replace(R.id.frame1, basketFragment, "basket");
        }

        transaction.commit();
    }

    /**
     * Clears the open order number before showing the list, and refreshes the fragment first when
     * it is already visible.
     */
    public void openFragmentOrders() {
        numerator.setNumBasOpen("");
        OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("orders");
        if (ordersFragment == null) {
            ordersFragment = new OrdersFragment();
        } else if (ordersFragment.isVisible()) ordersFragment.reloadView();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, ordersFragment, "orders");
        transaction.commit();
    }

    /**
     * Reuses the tagged instance and reloads it when it is already on screen, so a repeat tap
     * shows fresh data.
     */
    public void openFragmentItems() {
        ItemsFragment itemsFragment = (ItemsFragment) manager.findFragmentByTag("items");
        if (itemsFragment == null) {
            itemsFragment = new ItemsFragment();
        }else if (itemsFragment.isVisible()){
            itemsFragment.reloadView();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, itemsFragment, "items");
        transaction.commit();
    }

    /**
     * A reused catalog has its status text cleared, so the last added product is no longer shown.
     */
    public void openFragmentKatalog() {
        KatalogFragment katalog = (KatalogFragment) manager.findFragmentByTag("katalog");
        if (katalog == null) {
            katalog = new KatalogFragment();
        }else {
            katalog.setTextMessage("");
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, katalog, "katalog");
        transaction.commit();
    }


    public void openFragmentKlient() {
        Fragment klientFragment = manager.findFragmentByTag("klient");
        if (klientFragment == null) {
            klientFragment = new KlientFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, klientFragment, "klient");
        transaction.commit();
    }

    public void openFragmentSettings() {
        settingsFragment = (SettingsFragment) manager.findFragmentByTag("settings");
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, settingsFragment, "settings");
        transaction.commit();
    }

    public void openFragmentPayment() {
        Fragment paymentFragment = manager.findFragmentByTag("payment");
        if (paymentFragment == null) {
            paymentFragment = new PaymentFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, paymentFragment, "payment");
        transaction.commit();
    }
    /**
     * A new QRFragment is created each time, so any earlier QR state is dropped.
     */
    public void openFragmentQR() {
        QRFragment qrFragment = new QRFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, qrFragment, "QR");
        transaction.commit();
    }

    public void openFragmentChut() {
        Fragment messageFragment = manager.findFragmentByTag("chut");
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, messageFragment, "chut");
        transaction.commit();
    }

    /**
     * A new table picker is created each time, so the layout is rebuilt.
     */
    public void openFragmentTable() {
        TableFragment tableFragment = new TableFragment();
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, tableFragment, "table");
        transaction.commit();
    }

    public void openFragmentKatalogList() {
        Fragment katalogList = manager.findFragmentByTag("kataloglist");
        if (katalogList == null) {
            katalogList = new KatalogListFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, katalogList, "kataloglist");
        transaction.commit();
    }

    /**
     * Shown as a dialog over the current screen. The field is kept so "amount edited" can dismiss
     * it.
     */
    public void openFragmentAmount() {
        amountFragment = new AmountFragment();
        amountFragment.show(getSupportFragmentManager(), "amount");
    }

    public void openFragmentKeyboard() {
        Fragment keyboardFragment = manager.findFragmentByTag("keyboard");
        if (keyboardFragment == null) {
            keyboardFragment = new KeyboardFragment();
        }
        transaction = manager.beginTransaction();
        transaction.replace(R.id.frame1, keyboardFragment, "keyboard");
        transaction.commit();
    }

    /**
     * Reloads the current order from the database by its open number, then refreshes the first
     * visible fragment among basket, orders and items. It is posted to the UI thread because
     * socket threads call it.
     */
    public void reloadFragments() {
        runOnUiThread(() -> {
            order.getFromBase(numerator.getNumBasOpen(), context);
            OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("orders");
            BasketFragment basketFragment = (BasketFragment) manager.findFragmentByTag("basket");
            ItemsFragment itemsFragment = (ItemsFragment) manager.findFragmentByTag("items");
            if (basketFragment != null && basketFragment.isVisible()) {
                basketFragment.reloadView();
            } else if (ordersFragment != null && ordersFragment.isVisible()) {
                ordersFragment.reloadView();
            } else if (itemsFragment != null && itemsFragment.isVisible()) {
                itemsFragment.reloadView();
            }
        });
    }

    public void reloadFragmentItems() {
        runOnUiThread(() -> {
            ItemsFragment itemsFragment = (ItemsFragment) manager.findFragmentByTag("items");
            if (itemsFragment != null && itemsFragment.isVisible()) {
                itemsFragment.reloadView();
            }
        });
    }
    /**
     * Requests the catalog for the stored cafe id when a token exists, and for cafe "1" when none
     * does. A successful reply is saved on a background task, and a failure shows the error as a
     * toast.
     */
    protected void updateCafeInfo(){
        cafeInfo.getFromBase(context);
        String idc = cafeInfo.getIdcafe();
        Call<DataResive> cafeCall = null;

        if (cafeInfo.getToken().length()>1) {
            cafeCall = norvilioApi.getCafe(idc);
            cafeCall.enqueue(new Callback<DataResive>() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onResponse(Call<DataResive> call, Response<DataResive> response) {
                    if (response.isSuccessful()) {
                        dataResiveInfo = response.body();
                        new SaveDataResiveInfo().execute();
                    }
                }
                @Override
                public void onFailure(Call<DataResive> call, Throwable t) {
                    yellowToast(t.getMessage());
                }
            });
        }else{
            cafeCall = norvilioApi.getCafe("1");
            cafeCall.enqueue(new Callback<DataResive>() {
                @SuppressLint("StaticFieldLeak")
                @Override
                public void onResponse(Call<DataResive> call, Response<DataResive> response) {
                    if (response.isSuccessful()) {
                        dataResiveInfo = response.body();
                        new SaveDataResiveInfo().execute();
                    }
                }
                @Override
                public void onFailure(Call<DataResive> call, Throwable t) {
                    yellowToast(t.getMessage());
                }
            });
        }
    }

    /**
     * Saves the downloaded data off the UI thread. The cafe record is then read back from the
     * database so that new settings take effect.
     */
    class SaveDataResiveInfo extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            dataResiveInfo.saveToBase(context);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            greenToast("Каталог обновлен");
            ChanalFree = true;
            cafeInfo.getFromBase(context);
        }
    }

    public void handWeightSend(String summa){
        if (summa.length()>0) {
            insertProductToBasket(idProd,idOpt,summa);
        }
    }

    /**
     * A reading of "FFFFFF", or any value of zero or less, opens manual weight entry. A positive
     * reading is added directly. Text that is not numeric makes Integer.valueOf throw.
     */
    public void setWeightSend(String ves) {
          if (ves.equals("FFFFFF")){
              amountFrag = "weight";
              openFragmentAmount();
          }else if (Integer.valueOf(ves)>0) {
              insertProductToBasket(idProd,idOpt,ves);
          }else{
              amountFrag = "weight";
              openFragmentAmount();
          }
    }


    /**
     * Stores the ids so that a weight typed later can be matched to this product. Products of type
     * "весовой" ask for the weight, and all others are added with amount 1.
     */
    public void sendProductToBasket(String itemId, String optionId, String unitType) {
        idProd = itemId;
        idOpt = optionId;
        if (unitType.equals("весовой")){
            amountFrag = "weight";
            openFragmentAmount();
        }else{
            insertProductToBasket(itemId, optionId, "1");
        }
    }
    public void insertProductToBasket(String itemId, String optionId, String summa) {
        insertProduct(itemId, optionId, summa);
    }

    //slushateli
    @Override
    public void onFragmentInteraction(String itemId,String optionId,String unit) {
        sendProductToBasket(itemId,optionId,unit);
    }

    /**
     * Each command is tested with a separate if and not else-if, so one string can start only its
     * own branch, and an unknown string does nothing.
     */
    @Override
    public void onFragmentInteraction(String optionId) {
        // After login it connects sockets and timers, and prompts for a shift when the shift has
        // no date or when Smena.getLongSmena returns more than 24.
        if (optionId.equals("registered")){
            registered = "true";
            if (cafeInfo.getToken().length()>1){
                if (!personalInfo.getPost().equals("11")) {
                    connectToCash();
                    connectToCook();
                    watchDog();
                    timeTicket();
                    if (numerator.getSmenaDate().equals("")){
                        showAlertOpenSmena();
                    }else if (Smena.getLongSmena(numerator)>24) {
                        showAlertCloseSmena();
                    }
                }
            }
            openFragmentItems();
        }
        if (optionId.equals("save")){
            cafeInfo.getFromBase(context);
            updateCafeInfo();
            openFragmentKatalog();
        }
        if (optionId.equals("back")) onBackPressed();
        if (optionId.equals("open smena")) showAlertOpenSmena();
        if (optionId.equals("katalog")) openFragmentKatalog();
        if (optionId.equals("items")) openFragmentItems();
        if (optionId.equals("klient")) openFragmentKlient();
        if (optionId.equals("basket")) openFragmentBasket();
        // Saves the open basket before showing the orders list, so edits are not lost.
        if (optionId.equals("orders")) {
            basketFragment = (BasketFragment) manager.findFragmentByTag("basket");
            if (basketFragment!= null)basketFragment.saveOpenOrder();
            OrdersFragment ordersFragment = (OrdersFragment) manager.findFragmentByTag("orders");
            if (ordersFragment != null) {
                ordersFragment.reloadView();
                openFragmentOrders();
            }else{
                openFragmentOrders();
            }
        }
        if (optionId.equals("payment")) openFragmentPayment();
        if (optionId.equals("open delivery")) openFragmentPayment();
        if (optionId.equals("goHome")) {
            KatalogFragment katalog = (KatalogFragment) manager.findFragmentByTag("katalog");
            if (katalog != null) {
                katalog.goHome();
            }
        }
        if (optionId.equals("open chut"))openFragmentChut();
        if (optionId.equals("open table")) {
            TableFragment tableFragment = (TableFragment) manager.findFragmentByTag("table");
            if (tableFragment != null) {
                tableFragment.reloadView();
            }else {
                openFragmentTable();
            }
        }
        if (optionId.equals("open amount basket")){
            amountFrag = "basket";
            openFragmentAmount();
        }
        // amountFrag, set when the dialog was opened, decides whether inputText changes a basket
        // amount or becomes a product weight.
        if (optionId.equals("amount edited")){
            if (amountFrag.equals("basket")){
                amountFragment.dismiss();
                basketFragment = (BasketFragment) manager.findFragmentByTag("basket");
                if (basketFragment!= null) basketFragment.changeAmount(inputText);
            }else if (amountFrag.equals("weight")){
                amountFragment.dismiss();
                handWeightSend(inputText) ;
            }

        }

        if (optionId.equals("update katalog"))updateCafeInfo();
        if (optionId.equals("reload basket")) {
            basketFragment = (BasketFragment) manager.findFragmentByTag("basket");
            if (basketFragment!= null) {
                basketFragment.reloadNumerator();
                basketFragment.reloadView();
            }
        }
    }

    /**
     * Adds the job under the printer lock on a new thread, then starts printing if nothing is
     * printing.
     */
    public void addPrinter(Printer printer1) {
        new Thread(() -> {
            rlockPrinter.lock();
            printers.add(printer1);
            rlockPrinter.unlock();
            makePrint();
        }).start();
    }

    /**
     * Called after each PrintJob. After a success it removes the sent job and prints the next one
     * in 100 ms. After a failure it tries the job at the next index in 500 ms while freePrint is
     * still true.
     */
    public void resendPrinter() {
        new Thread(() -> {
            if (printers.size() > indexMessage) {
                if (goodSendPrinter) {
                    rlockPrinter.lock();
                    printers.remove(indexMessage);
                    rlockPrinter.unlock();
                    new PrintJob().execute(100);
                } else if (freePrint) {
                    new PrintJob().execute(500);
                }
            }
        }).start();
    }

    /**
     * Starts a new pass from index 0 only when no job is printing.
     */
    public void makePrint() {
        if (!isPrinting) {
            freePrint = true;
            indexMessage = 0;
            new PrintJob().execute(0);
        }
    }
    /**
     * Each run waits for the given delay, writes the job at indexMessage through the socket
     * manager, and waits 500 ms, or 5 s for interface "2". It then records success and moves the
     * index forward on failure. After the last index a failed pass restarts from the start up to
     * three times, and after that printing stops.
     */
    class PrintJob extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            SystemClock.sleep(params[0]);
            if (printers.size() > indexMessage) {
                isPrinting = true;
                rlockPrinter.lock();
                Printer printLocal = printers.get(indexMessage);
                rlockPrinter.unlock();
                // The port is copied only when the job has one, otherwise the manager keeps its
                // previous port.
                if (printLocal.getPort() != null) {
                    mSockManager.mPort = Integer.valueOf(printLocal.getPort());
                }
                mSockManager.mAddr = printLocal.getAddress();
                mSockManager.interf = printLocal.getInterf();
                mSockManager.threadconnectwrite(printLocal.getListCommand());
                Integer pause = 500;
                if (printLocal.getInterf().equals("2")) pause = 5000;
                try {
                    Thread.sleep(pause);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mSockManager.getIstate()) {
                    goodSendPrinter = true;
                } else {
                    goodSendPrinter = false;
                    indexMessage = indexMessage + 1;
                    if (indexMessage == printers.size()) {
                        if (countPrintCicle < 3) {
                            countPrintCicle = countPrintCicle + 1;
                            isPrinting = false;
                            makePrint();
                        } else {
                            freePrint = false;
                            isPrinting = false;
                            countPrintCicle = 0;
                        }
                    }
                }
            } else {
                isPrinting = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            resendPrinter();
        }
    }

    /**
     * Prints a card slip from the last terminal transaction and the cached account details.
     * transactionItem must be set, because its fields are read without a null check.
     */
    public void createSlip(){
        if (printerPresent) {
            ArrayList<String> message = new ArrayList<>();
            TransactionItem trans = transactionItem;
            message.add(BankName+"\n");
            message.add(ClientName+"\n");
            message.add(ClientLegalName+"\n");
            message.add(ClientPhone+"\n");
            message.add(ClientWeb+"\n");

            message.add("Дата и время операции: "+ trans.getDate()+"\n");
            message.add("Номер терминала: "+ trans.getTerminalName()+"\n");
            message.add("Номер чека: "+ trans.getInvoice()+"\n");
            message.add("Карта: "+ trans.getCard().getIin()+" "+ trans.getCard().getPanMasked()+"\n");

            message.add("Код подтверждения: "+ trans.getApprovalCode()+"\n");
            if (trans.getEMVData()!=null){
                message.add("AID: "+ trans.getEMVData().get("AID")+"\n");
                message.add("TSI: "+ trans.getEMVData().get("TSI")+"\n");
                message.add("TVR: "+ trans.getEMVData().get("TVR")+"\n");
            }
            message.add("Сумма: "+ trans.getAmount()+"\n");
            message.add("Комиссия: 0.00\n");
            message.add("Статус: УСПЕШНО\n");
            // The PIN line is printed only when the transaction did not need a signature.
            if (!isRequiresSignature) message.add("Подтверждено вводом PIN\n");
            Printer printer1 = new Printer().getFromBase(cafeInfo.getPrinter(),context);
            printer1.clearCommandList();
            printer1.setFont(1);
            for (String line : message) printer1.addText(line, 0, "left");
            printer1.addPrintCut();
            addPrinter(printer1);
        }
    }

    /**
     * Prints the paid receipt from the cash record for the order with check type 1, after a card
     * slip when a card payment was made. It always clears the open order number afterwards, even
     * with no printer or record.
     */
    public void createPayCheck(){
        if (set2can && intBeznal>0 && !isSBP)createSlip();
        if (printerPresent) {
            Klient klient = new Klient().getFromBase(order.getKlient(),context);
            Kassa newkassa = new Kassa().getFromBaseByCheck(order.getOrder(), 1, context);
            if (newkassa.getNum() != null) {
                Integer summa=0, priceItog = 0, poziciya = 0;
                String probelline, separator = "", strItog = "", itemCena = "";
                Boolean priceReady = false;
                Printer printer1 = new Printer().getFromBase(cafeInfo.getPrinter(),context);
                printer1.clearCommandList();
                printer1.setFont(1);
                Integer netto = 0;
                Integer font2 = 17;
                Integer font1 = 16;
                // Printers 42 or fewer characters wide use their own width, with large fonts only
                // at exactly 42. Wider printers are laid out at 64 columns.
                if (printer1.getWith()<=42) {
                    netto = printer1.getWith();
                    if (netto == 42) {
                        separator = "------------------------------------------\n";
                        itemCena = " Товар          Цена х Количество = Сумма \n";
                    }else{
                        font2 = 1;
                        font1 = 1;
                        separator = "--------------------------------\n";
                        itemCena = "Товар     Цена х Кол-во = Сумма \n";
                    }
                }else{
                    netto = 64;
                    separator = "----------------------------------------------------------------\n";
                    itemCena = " Товар                                Цена х Количество = Сумма \n";
                }
                printer1.addText(cafeInfo.getNamecafe() + "\n", font2, "center");
                printer1.addText(cafeInfo.getAddress() + "\n", 0, "center");
                printer1.addText("заказ: " + order.getOrder() + "\n", font2, "right");
                printer1.addText("Покупатель: " + klient.getName() + " " + klient.getPhone() + "\n", 0, "left");

                String leftPart = order.getDate();
                // The end date's characters from index 11 onward are its time, so "yyyy-MM-dd
                // HH:mm:ss" adds "-HH:mm:ss" to the start date.
                if (order.getDend().length() > 11) {
                    leftPart = order.getDate() + "-" + order.getDend().substring(11);
                }
                String rightPart;
                rightPart = "Кассир " + numerator.getKassirLastName() + Printer.probelCheck("Кассир " + numerator.getKassirLastName() +leftPart, netto) + leftPart;
                printer1.addText(rightPart + "\n", 0, "left");

                leftPart = "Смена #" + order.getSmena().toString();
                rightPart = "Чек #" + newkassa.getNum().toString();
                String leftPart2 = "Стол #" + order.getTable().toString();
                String centerPart = " ";
                if (order.getGosti()>1)centerPart = "Гостей #" + order.getGosti().toString();
                probelline = Printer.probelCheck(leftPart + rightPart + leftPart2 + centerPart, netto);
                // The last third of the padding for the combined header is used as the gap between
                // each of the four parts.
                String gap = probelline.substring(probelline.length() - probelline.length() / 3);

                printer1.addText(leftPart + gap + rightPart + gap + leftPart2 + gap + centerPart + "\n", 0, "center");
                printer1.addText(separator, 0, "center");
                printer1.addText(itemCena, 0, "center");
                summa = 0;

                newList = order.getProducts();
                for (int i = 0; i < newList.size(); i++) {
                    Basket bask = newList.get(i);
                    priceItog = bask.getPrice();
                    priceItog = priceItog * bask.getAmount();
                    priceReady = false;
                    // The weighted line total uses integer division without rounding: price 15000,
                    // amount 250, portion 1000 give "=37.50".
                    if (bask.getOption().equals("весовой")) {
                        priceItog = priceItog / bask.getPortion();
                        priceReady = true;
                    }
                    itemCena = String.format("=%d.%02d", priceItog / 100, priceItog % 100);
                    summa += priceItog;
                    if (priceReady) {
                        strItog = bask.getPortion() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + "x" + bask.getAmount().toString() + bask.getUnit();
                    } else {
                        strItog = bask.getPortion().toString() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + "x" + bask.getAmount().toString();
                    }
                    poziciya += 1;
                    String bsItog;
                    bsItog = String.valueOf(poziciya) + "." + bask.getName() + " (" + bask.getOption() + ") ";
                    // Lines with a GTIN longer than one character get the "[M]" marker.
                    if (bask.getGtin().length() > 1){
                        bsItog += "[M]";
                    }
                    rightPart = Printer.probelCheck(bsItog + strItog + itemCena, netto);

                    printer1.addText(bsItog + rightPart + strItog + itemCena + "\n", 0, "left");
                }

                if (newkassa.getSumSkidka()>0){
                    itemCena = String.format("%d.%02d", newkassa.getSumSkidka()/100, newkassa.getSumSkidka()% 100);
                        strItog = "СКИДКА:" + Printer.probelCheck("СКИДКА:" + itemCena, 23) + itemCena;
                        printer1.addText(strItog + "\n", font1, "right");
                }

                // The printed total is the sum of non-cash, cash and credit paid, not the
                // recalculated order sum.
                priceItog = newkassa.getSumBeznal()+newkassa.getSumNal()+ newkassa.getSumKredit();
                itemCena = String.format("%d.%02d", priceItog/ 100, priceItog% 100);
                strItog = "ИТОГ:" + Printer.probelCheck("ИТОГ:" + itemCena, 21) + itemCena;
                printer1.addText(strItog + "\n", font2, "right");
                printer1.addText(separator, 0, "center");


                strItog = "ВНЕСЕНО:\n";
                // Cash paid in counts change as well and prints whole rubles with ".00". The cash
                // drawer opens only when cash is present.
                if ((newkassa.getSumNal()+newkassa.getSumSdacha())> 0) {
                    strItog = "ВНЕСЕНО:" + "\n" + "  НАЛИЧНЫМИ: " + String.format("%d.%02d", (newkassa.getSumNal()+newkassa.getSumSdacha()) / 100, 00)+"\n";
                    printer1.addCashboxOpen();
                }
                if (newkassa.getSumBeznal() > 0) {
                    strItog = strItog + " ЭЛЕКТРОННО: " + String.format("%d.%02d", newkassa.getSumBeznal() / 100, newkassa.getSumBeznal() % 100)+"\n";
                }
                if (newkassa.getSumKredit() > 0) {
                    strItog = strItog + " КРЕДИТ: " + String.format("%d.%02d", newkassa.getSumKredit() / 100, newkassa.getSumKredit() % 100)+"\n";
                }
                printer1.addText(strItog + "", 0, "left");

                if (newkassa.getSumSdacha() > 0) {
                    strItog = "СДАЧА:   " + String.format("%d.%02d", newkassa.getSumSdacha() / 100, 00);
                    printer1.addText(strItog + "\n", 0, "left");
                }

                printer1.addText(separator, 0, "center");

                if (set2can && newkassa.getSumBeznal()>0 && !isSBP) {
                    TransactionItem trans = transactionItem;
                    if (trans != null) {
                        printer1.addText(BankName+" ", 0, "left");
                        printer1.addText(ClientName+" ", 0, "left");
                        printer1.addText(ClientLegalName+" ", 0, "left");
                        printer1.addText(ClientPhone+" ", 0, "left");
                        printer1.addText(ClientWeb+"\n", 0, "left");

                        printer1.addText("Дата и время операции: "+ trans.getDate()+"\n", 0, "left");
                        printer1.addText("Номер терминала: "+ trans.getTerminalName()+" ", 0, "left");
                        printer1.addText("Номер чека: "+ trans.getInvoice()+"\n", 0, "left");
                        printer1.addText("Карта: "+ trans.getCard().getIin()+" "+ trans.getCard().getPanMasked()+" ", 0, "left");

                        printer1.addText("Код подтверждения: "+ trans.getApprovalCode()+"\n", 0, "left");
                        if (trans.getEMVData()!=null){
                            printer1.addText("AID: "+ trans.getEMVData().get("AID")+" ", 0, "left");
                            printer1.addText("TSI: "+ trans.getEMVData().get("TSI")+" ", 0, "left");
                            printer1.addText("TVR: "+ trans.getEMVData().get("TVR")+"\n", 0, "left");
                        }
                        printer1.addText("Тип операции: "+ trans.getOperation()+" ", 0, "left");
                        printer1.addText("Сумма: "+ trans.getAmount()+" ", 0, "left");
                        printer1.addText("Комиссия: 0.00\n", 0, "left");
                        printer1.addText("Статус: УСПЕШНО\n", 0, "left");
                    }
                }
                printer1.addPrintCut();
                addPrinter(printer1);
            }
        }
        numerator.setNumBasOpen("");
        numerator.saveToBase(context);
        if (openOrdersTip.equals("open")) openFragmentOrders();
    }
    /**
     * Prints a preliminary bill from sumSkidka and sumCheck, so calculateItogo must have run for
     * this order beforehand. The layout is fixed at 48 columns, and a barcode of the order number
     * is added at the end.
     */
    public void printPrechek(){
        if (printerPresent) {
            Klient klient = new Klient().getFromBase(order.getKlient(),context);
            Integer priceItog = 0, itemCount = 0;
            String probelline, separator = "", strItog = "", poziciya = "";
            Boolean priceReady = false;
            Printer printer1 = new Printer().getFromBase(cafeInfo.getPrinter(),context);
            printer1.clearCommandList();
            printer1.setFont(0);
            Integer font2 = 17;
            Integer font1 = 16;
            if (printer1.getWith()<=42) {
                if (printer1.getWith() == 42) {
                    separator = "------------------------------------------\n";
                    poziciya = " Товар          Цена х Количество = Сумма \n";
                }else{
                    font2 = 1;
                    font1 = 1;
                    separator = "--------------------------------\n";
                    poziciya = "Товар     Цена х Кол-во = Сумма \n";
                }
            }else{
                separator = "------------------------------------------------\n";
                poziciya = " Товар               Цена х Количество = Сумма \n";
            }
            printer1.addText(cafeInfo.getNamecafe() + "\n", font2, "center");
            printer1.addText(separator, 0, "center");
            printer1.addText("предварительный счет\n", font1, "center");
            printer1.addText("Заказ: " + order.getOrder().toString()+"\n", font2, "center");
            printer1.addText(klient.getName() + " " + klient.getPhone() + "\n", 0, "center");
            printer1.addText(separator, 0, "center");

            probelline = "Кассир " + numerator.getKassirLastName() + order.getDate();
            probelline = "Кассир " + numerator.getKassirLastName() + Printer.probelCheck(probelline, 48) + order.getDate();
            printer1.addText(probelline + "\n", 0, "left");
            probelline = "Смена #" + order.getSmena().toString();
            probelline = probelline + Printer.probelCheck(probelline + order.getDend(), 48) + order.getDend();
            printer1.addText(probelline + "\n", 0, "left");
            String stol = "Стол #" + order.getTable().toString();
            String gostiText = " ";
            if (order.getGosti()>1)gostiText = "Гостей #" + order.getGosti().toString();
            probelline = Printer.probelCheck("Счет" + stol + gostiText, 47);
            // Half the padding goes on each side of the table text, between "Счет" and the guest
            // count.
            probelline = probelline.substring(probelline.length() / 2);
            printer1.addText("Счет" + probelline + stol + probelline + gostiText + "\n", 0, "center");
            printer1.addText(separator, 0, "center");
            printer1.addText(poziciya, 0, "center");
            printer1.addText(separator, 0, "center");
            itemCount = 0;
            newList = order.getProducts();
            for (int i = 0; i < newList.size(); i++) {
                itemCount = itemCount + 1;
                Basket bask = newList.get(i);
                String puncPos = String.valueOf(itemCount) + "." ;
                printer1.addText( puncPos  + bask.getName() + "\n", 0, "left");

                priceItog = bask.getPrice();
                priceItog = priceItog * bask.getAmount();
                priceReady = false;
                if (bask.getOption().equals("весовой")) {
                    priceItog = priceItog / bask.getPortion();
                    priceReady = true;
                }
                poziciya = String.format("=%d.%02d", priceItog / 100, priceItog % 100);
                if (priceReady) {
                    strItog = " (" + bask.getOption() + ") " + bask.getPortion() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + " x " + bask.getAmount().toString() + bask.getUnit();
                } else {
                    strItog = " (" + bask.getOption() + ") " + bask.getPortion().toString() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + " x " + bask.getAmount().toString();
                }
                puncPos = strItog + Printer.probelCheck(strItog + poziciya, 48) + poziciya;
                printer1.addText(puncPos + "\n", 0, "right");
            }
            printer1.addText(separator, 0, "center");

            priceItog = (int) Math.round(sumSkidka / 10D);
            strItog = String.format("%d.%02d", priceItog / 100, priceItog % 100);
            poziciya = "СКИДКА:" + Printer.probelCheck("СКИДКА:" + strItog, 23) + strItog;
            printer1.addText(poziciya + "\n", font1, "right");

            priceItog = (int) Math.round(sumCheck / 10D);
            strItog = String.format("%d.%02d", priceItog / 100, priceItog % 100);
            poziciya = "ИТОГ:" + Printer.probelCheck("ИТОГ:" + strItog, 21) + strItog;
            printer1.addText(poziciya + "\n", font2, "right");

            printer1.addText(separator, 0, "center");
            printer1.addBarcode(order.getOrder());
            printer1.addPrintCut();
            addPrinter(printer1);

        }

    }

    /**
     * Prints a return receipt from the order and the kassa field, not from a stored record, so
     * kassa must already hold the return. It always clears the open order number afterwards.
     */
    public void createBackCheck(){
        if (printerPresent) {
            ArrayList<Basket> basketList = order.getProducts();
            Klient klient = new Klient().getFromBase(order.getKlient(),context);
            Integer summa=0,priceItog=0,poziciya=0;
            String probelline, separator = "", strItog = "",  itemCena = "";
            Boolean priceReady = false;
            Printer printer1 = new Printer().getFromBase(cafeInfo.getPrinter(),context);
            printer1.clearCommandList();
            printer1.setFont(1);
            Integer netto = 0;
            Integer font2 = 17;
            Integer font1 = 16;
            if (printer1.getWith()<=42) {
                netto = printer1.getWith();
                if (netto == 42) {
                    separator = "------------------------------------------\n";
                    itemCena = " Товар          Цена х Количество = Сумма \n";
                }else{
                    font2 = 1;
                    font1 = 1;
                    separator = "--------------------------------\n";
                    itemCena = "Товар     Цена х Кол-во = Сумма \n";
                }
            }else{
                netto = 64;
                separator = "----------------------------------------------------------------\n";
                itemCena = " Товар                                Цена х Количество = Сумма \n";
            }
            printer1.addText(cafeInfo.getNamecafe() + "\n", font2, "center");
            printer1.addText(cafeInfo.getAddress() + "\n", 0, "center");
            // Prints only the part of the order number after "-", for example "12" from "1o5-12".
            printer1.addText("возврат: " + order.getOrder().split("-")[1] + "\n", font2, "right");
            printer1.addText("Покупатель: " + klient.getName() + " " + klient.getPhone() + "\n", 0, "left");

            String leftPart = order.getDate();
            if (order.getDend().length() > 11) {
                leftPart = order.getDate()+"-"+order.getDend().substring(11);
            }
            String kassirText = "Кассир " + numerator.getKassirLastName();
            String rightPart = kassirText + Printer.probelCheck(kassirText +leftPart, netto) + leftPart;
            printer1.addText(rightPart + "\n", 0, "left");

            leftPart = "Смена #" + order.getSmena().toString();
            rightPart = "Чек #" + kassa.getNum().toString();
            String leftPart2 = "  Стол #" + order.getTable().toString();
            String centerPart = "  Гостей #" + order.getGosti();
            probelline = Printer.probelCheck(leftPart + rightPart + leftPart2 + centerPart, netto);
            String gap = probelline.substring(probelline.length() - probelline.length() / 3);
            printer1.addText(leftPart + gap +  rightPart+ gap +leftPart2+ gap +centerPart+"\n", 0, "center");
            printer1.addText(separator, 0, "center");
            printer1.addText(itemCena, 0, "center");
            summa = 0;
            for (int i = 0; i < basketList.size(); i++) {
                Basket bask = basketList.get(i);
                priceItog = bask.getPrice();
                priceItog = priceItog * bask.getAmount();
                priceReady = false;
                if (bask.getOption().equals("весовой")) {
                    priceItog = priceItog / bask.getPortion();
                    priceReady = true;
                }
                itemCena = String.format("=%d.%02d", priceItog / 100, priceItog % 100);
                summa += priceItog;
                if (priceReady) {
                    strItog = bask.getPortion() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + "x" + bask.getAmount().toString() + bask.getUnit();
                } else {
                    strItog = bask.getPortion().toString() + bask.getUnit() + "-" + String.format("%d.%02d", bask.getPrice() / 100, bask.getPrice() % 100) + "x" + bask.getAmount().toString();
                }
                poziciya += 1;
                String bsItog;
                bsItog = String.valueOf(poziciya) + "." + bask.getName() + " (" + bask.getOption() + ") ";
                if (bask.getGtin().length() > 1){
                    bsItog += "[M]";
                }
                // A line longer than the width is padded toward two widths so it wraps. A shorter
                // line is padded to the width, and an exact fit gets no padding.
                int allLen = (bsItog + strItog + itemCena).length();
                rightPart = "";
                if (allLen > netto){
                    rightPart = Printer.probelCheck(bsItog + strItog + itemCena, netto*2);
                }else if (allLen < netto) {
                    rightPart = Printer.probelCheck(bsItog + strItog + itemCena, netto);
                }

                printer1.addText(bsItog + rightPart + strItog + itemCena + "\n", 0, "left");
            }

            strItog = String.format("%d.%02d", (kassa.getSumBeznal()+kassa.getSumNal()) / 100, (kassa.getSumBeznal()+kassa.getSumNal()) % 100);
            itemCena = "ИТОГ:" + Printer.probelCheck("ИТОГ:" + strItog, 21) + strItog;
            printer1.addText(itemCena + "\n", font2, "right");
            printer1.addText(separator, 0, "center");

            strItog = "ВЫДАНО:";
            if ((kassa.getSumNal())> 0) {
                strItog = "ВЫДАНО:" + "  НАЛИЧНЫМИ: " + String.format("%d.%02d", (kassa.getSumNal()) / 100, 00);
                printer1.addCashboxOpen();
            }
            if (kassa.getSumBeznal() > 0) {
                strItog = strItog + " ЭЛЕКТРОННО: " + String.format("%d.%02d", kassa.getSumBeznal() / 100, kassa.getSumBeznal() % 100);
            }
            if (kassa.getSumKredit() > 0) {
                strItog = strItog + " КРЕДИТ: " + String.format("%d.%02d", kassa.getSumKredit() / 100, kassa.getSumKredit() % 100);
            }
            printer1.addText(strItog + "\n", 0, "left");
            printer1.addText(separator, 0, "center");
            if (set2can && kassa.getSumBeznal()>0 && !isSBP) {
                TransactionItem trans = transactionItem;
                if (trans != null) {
                    printer1.addText(BankName+" ", 0, "left");
                    printer1.addText(ClientName+" ", 0, "left");
                    printer1.addText(ClientLegalName+" ", 0, "left");
                    printer1.addText(ClientPhone+" ", 0, "left");
                    printer1.addText(ClientWeb+"\n", 0, "left");

                    printer1.addText("Дата и время операции: "+ trans.getDate()+"\n", 0, "left");
                    printer1.addText("Номер терминала: "+ trans.getTerminalName()+" ", 0, "left");
                    printer1.addText("Номер чека: "+ trans.getInvoice()+"\n", 0, "left");
                    printer1.addText("Карта: "+ trans.getCard().getIin()+" "+ trans.getCard().getPanMasked()+" ", 0, "left");

                    printer1.addText("Код подтверждения: "+ trans.getApprovalCode()+"\n", 0, "left");
                    if (trans.getEMVData()!=null){
                        printer1.addText("AID: "+ trans.getEMVData().get("AID")+" ", 0, "left");
                        printer1.addText("TSI: "+ trans.getEMVData().get("TSI")+" ", 0, "left");
                        printer1.addText("TVR: "+ trans.getEMVData().get("TVR")+"\n", 0, "left");
                    }
                    printer1.addText("Тип операции: "+ trans.getOperation()+" ", 0, "left");
                    printer1.addText("Сумма: "+ trans.getAmount()+" ", 0, "left");
                    printer1.addText("Комиссия: 0.00\n", 0, "left");
                    printer1.addText("Статус: УСПЕШНО\n", 0, "left");
                }
            }
            printer1.addPrintCut();
            addPrinter(printer1);
        }
        numerator.setNumBasOpen("");
        numerator.saveToBase(context);
        if (openOrdersTip.equals("back")) openFragmentOrders();
    }

    /**
     * Confirming stamps the shift date, zeroes its revenue, clears stored shift data and the open
     * order, and asks the cash desk for shift data. Declining changes nothing.
     */
    public void showAlertOpenSmena() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Начало работы")
                .setCancelable(false)
                .setMessage("Открыть смену?")
                .setPositiveButton("Да",
                        (dialog, id) -> {
                            numerator.setSmenaDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                            numerator.setSmenaSumm(0);
                            Smena.clearBase(context);
                            numerator.setNumBasOpen("");
                            getSmena();
                        })
                .setNegativeButton("Нет", (dialog, id) -> { });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Confirming zeroes the shift number and date, tells the cash desk, shows the revenue and
     * blocks further order actions through smenaOpen.
     */
    public void showAlertCloseSmena() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Завершение работы")
                .setCancelable(false)
                .setMessage("Завершить смену ?")
                .setPositiveButton("Да",
                        (dialog, id) -> {
                            numerator.setSmena(0);
                            numerator.setSmenaDate("");
                            numerator.saveToBase(context);
                            closeSmena();
                            showAlertSdacha(String.format("%d", numerator.getSmenaSumm(), 0)+"р","выручка");
                            smenaOpen = false;
                        })
                .setNegativeButton("Нет", (dialog, id) -> { });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Marks every selected basket with status 4 and notifies the cook monitor and cook station
     * when configured. Each order touched is checked once for completion before the selection is
     * cleared.
     */
    public void sendBaskets() {
        ArrayList<String> orderIds = new ArrayList<>();
        for (Basket bas : selectedBaskets.values()) {
            bas.setStatus(4);
            bas.saveBasketStatus(context);
            if (setMonitorCook)sendBasketToCookMonitor(bas);
            if (setPovar) sendBasketToCook(bas);
            if ((!orderIds.contains(bas.getOrdid()))) orderIds.add(bas.getOrdid());
        }
        if (orderIds.size()>0){
            for (String ord : orderIds) {
                checkOrderStatus(ord,context);
            }
        }
        selectedBaskets.clear();
        reloadFragments();
    }

    /**
     * Same as sendBaskets but with status 5.
     */
    public void rejectBaskets() {
        ArrayList<String> orderIds = new ArrayList<>();
        for (Basket bas : selectedBaskets.values()) {
            bas.setStatus(5);
            bas.saveBasketStatus(context);
            if (setMonitorCook)sendBasketToCookMonitor(bas);
            if (setPovar) sendBasketToCook(bas);
            if ((!orderIds.contains(bas.getOrdid()))) orderIds.add(bas.getOrdid());
        }
        if (orderIds.size()>0){
            for (String ord : orderIds) {
                checkOrderStatus(ord,context);
            }
        }
        selectedBaskets.clear();
        reloadFragments();
    }

    /**
     * Confirming sets the selected basket to status 5 and checks whether its order is now
     * complete. basketSelect must not be null.
     */
    public void showAlertBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Отмена "+basketSelect.getName())
                .setMessage("Сделайте возврат "+String.format("%d.%02d", basketSelect.getSumma() / 100, basketSelect.getSumma() % 100)+" р.")
                .setCancelable(false)
                .setPositiveButton("Да",
                        (dialog, id) -> {
                            basketSelect.setStatus(5);
                            basketSelect.saveBasketStatus(context);
                            checkOrderStatus(basketSelect.getOrdid(),context);
                            reloadFragments();
                        })
                .setNegativeButton("Нет", (dialog, id) -> { });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void showAlertResell() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Замена "+basketSelect.getName())
                .setMessage("Предложите посетителю замену.")
                .setCancelable(false)
                .setPositiveButton("Да",
                        (dialog, id) -> {
                            basketSelect.setStatus(5);
                            basketSelect.saveBasketStatus(context);
                            checkOrderStatus(basketSelect.getOrdid(),context);
                            reloadFragments();
                        })
                .setNegativeButton("Нет", (dialog, id) -> { });
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * An order is complete when every basket has status 4 or more and its state is not 7. Paid
     * orders then get an end date and state 6, and unpaid ones state 5. An empty product list
     * counts as complete. The cash desk always receives the order, and the result tells whether
     * the state changed.
     */
    public boolean checkOrderStatus(String ordid, Context context) {
        boolean changed;
        Order thisOrder = new Order().getFromBase(ordid,context);
        Integer statOrder = thisOrder.getState();
        Boolean allOk = true;
        for (Basket bsk : thisOrder.getProducts()){
            if (bsk.getStatus()<4)allOk = false;
        }
        if (allOk && statOrder != 7){
            if (thisOrder.getPay()>0) {
                thisOrder.setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                thisOrder.setState(6);
            }else{
                thisOrder.setState(5);
            }
            thisOrder.saveToBase(context);
            if (setPovar) sendOrderToCook(thisOrder);
            if (setMonitorOrder)sendToOrderMonitor(thisOrder);
        }
        sendOrderToCash(thisOrder);
        if (statOrder==thisOrder.getState()){
            changed = false;
        }else{
            changed = true;
        }
        return changed;
    }

    /**
     * Shows a dismissible dialog with a caption and a value, for example "выручка" and the
     * revenue.
     */
    public void showAlertSdacha(String sum, String tip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayout viewScreen = (LinearLayout) getLayoutInflater().inflate(R.layout.sdacha_dialog, null);
        builder.setView(viewScreen).setCancelable(true);
        TextView textSdacha = viewScreen.findViewById(R.id.tvText);
        TextView textValue = viewScreen.findViewById(R.id.tvSdacha);
        textSdacha.setText(tip);
        textValue.setText(sum);
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * The close and the build are both posted to the UI thread in that order, so the old dialog is
     * dismissed before the null check. A new dialog is created only when none is showing.
     */
    public void showAlertWait(String mess) {
        closeAlertWait();
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            LinearLayout viewScreen = (LinearLayout) getLayoutInflater().inflate(R.layout.loading, null);
            builder.setView(viewScreen);
            TextView tvMessage = viewScreen.findViewById(R.id.tvMessage);
            tvMessage.setText(mess);
            imgSpinner = viewScreen.findViewById(R.id.dlg_spinner);
            spinRotation = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spinRotation.setDuration(1200);
            spinRotation.setInterpolator(new LinearInterpolator());
            spinRotation.setRepeatMode(Animation.RESTART);
            spinRotation.setRepeatCount(Animation.INFINITE);
            if (alertWait == null) {
                alertWait = builder.create();
                alertWait.show();
                imgSpinner.startAnimation(spinRotation);
            }
        });
    }
    /**
     * Stops the spinner before dismissing, and sets the field to null so the next showAlertWait
     * can create a dialog.
     */
    public void closeAlertWait() {
        runOnUiThread(() -> {
            if (alertWait != null) {
                imgSpinner.clearAnimation();
                alertWait.dismiss();
                alertWait = null;
            }
        });
    }
    /**
     * A red toast at the top of the screen with white text. The two spaces on each side pad the
     * coloured background.
     */
    public void redToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), "  " + message + "  ", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.RED);
        toast.show();
    }
    public void yellowToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), "  " + message + "  ", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.YELLOW);
        toast.show();
    }
    public void greenToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), "  " + message + "  ", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        View view = toast.getView();
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.GREEN);

        toast.show();
    }

}
