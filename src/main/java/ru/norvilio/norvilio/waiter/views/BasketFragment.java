/*
 * Shows and drives the currently open order on a waiter's basket screen. onCreate loads the order
 * named by mainActivity.numerator into mainActivity.order. onCreateView and reloadView then render
 * its lines, markup rows and total, wire each row's taps and choose which buttons show from the
 * order's state and pay flag. Button handlers move the order through its states, split lines
 * between guests, record payments and refunds in mainActivity.kassa, print kitchen tickets and
 * send records on through MainActivity. Most actions save the order and then call reloadView,
 * which rebuilds the whole list; navigation leaves as command strings through onButtonPressed to
 * the host activity.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.ReversePaymentContext;
import ibox.pro.sdk.external.entities.TransactionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.UUID;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Basket;
import ru.norvilio.norvilio.waiter.models.Cafe;
import ru.norvilio.norvilio.waiter.models.Chut;
import ru.norvilio.norvilio.waiter.models.Kassa;
import ru.norvilio.norvilio.waiter.models.Klient;
import ru.norvilio.norvilio.waiter.models.OpenOrder;
import ru.norvilio.norvilio.waiter.models.Order;
import ru.norvilio.norvilio.waiter.models.Personal;
import ru.norvilio.norvilio.waiter.models.Printer;
import ru.norvilio.norvilio.waiter.models.Skidka;
import ru.norvilio.norvilio.waiter.models.Sklad;
import ru.norvilio.norvilio.waiter.models.StatusBasket;
import ru.norvilio.norvilio.waiter.utils.DateUtils;

public class BasketFragment extends Fragment {
    /**
     * Lines of the open order as returned by mainActivity.order.getProducts(), replaced on every
     * render; numBasket and selectBasket hold positions in this list, so they are only valid until
     * the next rebuild or sort.
     */
    private ArrayList<Basket> basketList;
    private LayoutInflater ltInflater;
    LinearLayout linBasket;
    LinearLayout linFooter;
    private View view;
    private Context context;
    private AlertDialog skanMark;
    private Basket product;
    /**
     * Line whose amount button was tapped last; changeAmount edits or removes it, together with
     * numBasket, which must hold the same line's position in basketList.
     */
    private Basket basket;
    private ArrayList<OpenOrder> openOrders;
    /**
     * Stock locations loaded once in onCreate; printBasket walks them to build one kitchen ticket
     * per location that has a printer.
     */
    private ArrayList<Sklad> sklads;
    private Cafe cafe;
    private Personal waiter;
    private Integer delProduct;
    /**
     * Return order built by makeReturn, or the original sale that calcReturnSumm reloads by
     * stripping the one-character prefix from the return's number.
     */
    public Order backOrder;
    public Klient klient;
    private String dateQr;
    private Integer numGuest;
    /**
     * Labels for whichever list dialog is being built; the index passed to each click handler is a
     * position in this array, so each menu fills it just before showing.
     */
    private String[] dataArray;
    /**
     * Longest cooking time among the rendered lines, recomputed as a maximum from 0 on each
     * render; a value above 0 means at least one line must go to the kitchen, which changes the
     * pay button's label and action.
     */
    private Integer timeCook;
    private MessageFragment messageFragment;
    private ImageButton btBack, btOrderItems, btSkidka,
            btKlient, btOperation, btKomment, btTable, btKatalog ;
    private Button btPay, btReturn, btPrecheck;
    /**
     * Position of the tapped line in basketList; changeAmount removes the element at this index
     * when the amount is set to 0.
     */
    private int numBasket;

    /**
     * edit is recomputed by orderIsOpen and is false only while the order is in state 6; smenaOpen
     * comes from checkOpenSmena and gates every open-order check.
     */
    private Boolean edit, smenaOpen;
    /**
     * Set to false by makePayment once a payment is recorded, which stops the amount, client,
     * discount, comment and menu actions that test it.
     */
    public Boolean baseOpen;
    /**
     * Smallest bindex among the selected lines, or -1 with nothing selected; any value from 0 up
     * makes the operations button open the guest-split menu instead of the order menu.
     */
    private int numIndexSelect;
    /**
     * Positions in basketList picked by tapping product names for a guest split; no two picked
     * lines share an option id. reloadView clears it.
     */
    private ArrayList<Integer> selectBasket;

    private TextView tvNumOrder, tvSumOrder;

    private MainActivity mainActivity;

    /**
     * Host activity cast in onAttach and cleared in onDetach; onButtonPressed sends nothing while
     * it is null.
     */
    private OnFragmentInteractionListener mListener;

    public BasketFragment() {

    }

    /**
     * Loads the open order before any view exists. The host must be a MainActivity, as the cast
     * shows, because the order, numerator, client and guest count are all read from or written to
     * its fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        basketList = new ArrayList<>();
        openOrders = OpenOrder.getFromBase(context);
        klient = new Klient();
        dateQr ="";
        smenaOpen = true;
        edit = true;
        // Must run before the order is read: it sets smenaOpen, and with shift number 0 it shows
        // the open-shift dialog and the order load below is skipped.
        checkOpenSmena();
        if (smenaOpen) {
            // An empty open-order number means no order is open, so basketList stays empty and
            // klient stays a new Klient.
            if (mainActivity.numerator.getNumBasOpen().length()>0) {
                mainActivity.order.getFromBase(mainActivity.numerator.getNumBasOpen(),context);
                mainActivity.order.checkOrderStatus(context);
                basketList = mainActivity.order.getProducts();
                // The order stores a client id; the full client record is loaded so its name and
                // phone can be shown and used for discount and payment checks.
                klient = new Klient().getFromBase(mainActivity.order.getKlient(), context);
                if (mainActivity.order.getState()<4) {
                    edit = true;
                }
                // Copies the saved guest count to the activity, where menuOperationBasket reads it
                // to list the guests a line can go to.
                mainActivity.numGuest = mainActivity.order.getGosti();
            }
        }
        sklads = Sklad.getFromBaseList(context);
        cafe = mainActivity.cafeInfo;
        waiter = new Personal();
        delProduct = -1;
        baseOpen = true;
        numIndexSelect =-1;
        selectBasket = new ArrayList<>();
        numGuest = 1;
        // Refund sums start at 0 and the ids at "", so makePayBack and calcReturnSumm begin from
        // known values even when no sale record is found.
        payNal = 0;
        payBeznal = 0;
        payKredit = 0;
        transactionID = "";
        klientPhone = "";
    }

    /**
     * Inflates the basket layout, binds the buttons, wires their listeners and renders the open
     * order the same way reloadView does. It keeps the inflater in ltInflater, and reloadView
     * relies on that and on the bound views, so reloadView can only run after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // timeCook is rebuilt below as a maximum over the rendered lines, so it has to start from
        // 0 or a previous order's value would remain.
        timeCook = 0; //забываем про время приготовления
        view = inflater.inflate(R.layout.fragment_basket, container, false);
        ltInflater = getLayoutInflater();
        //view
        linBasket = view.findViewById(R.id.linBasket);
        linFooter = view.findViewById(R.id.linBasketFooter);
        //кнопки
        btBack = (ImageButton) view.findViewById(R.id.btBack);
        btOrderItems = (ImageButton) view.findViewById(R.id.btOrderItems);
        btKlient = (ImageButton) view.findViewById(R.id.btKlient);
        btSkidka = (ImageButton) view.findViewById(R.id.btSkidka);
        btKomment = (ImageButton) view.findViewById(R.id.btKomment);
        btOperation = (ImageButton) view.findViewById(R.id.btOperation);
        btPay = (Button) view.findViewById(R.id.btPayment);
        btPrecheck = (Button) view.findViewById(R.id.btPrechek);
        btReturn = (Button) view.findViewById(R.id.btReturn);
        btTable = (ImageButton) view.findViewById(R.id.btTable);
        btKatalog = (ImageButton) view.findViewById(R.id.btKatalog);
        tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        // Without an open order, the table and catalog buttons ask the activity for a new order
        // number instead of navigating; numselect is reset to 0 for that request.
        if (mainActivity.numerator.getNumBasOpen().length()>0) {
            btTable.setOnClickListener(view -> onButtonPressed("open table"));
            btKatalog.setOnClickListener(view -> {
                mainActivity.openOrdersParam = "";
                mainActivity.openOrdersTip = "open";
                onButtonPressed("katalog");});
        } else {
            mainActivity.numselect = 0;
            btTable.setOnClickListener(view -> mainActivity.getNumOrder());
            btKatalog.setOnClickListener(view -> mainActivity.getNumOrder());
        }
        btBack.setOnClickListener(view -> onButtonPressed("back"));
        // Both open-orders parameters are cleared so the items screen opens without a leftover
        // filter; the catalog button instead sets the tip to "open".
        btOrderItems.setOnClickListener(view -> {
            mainActivity.openOrdersParam = "";
            mainActivity.openOrdersTip = "";
            onButtonPressed("items");});
        btPay.setOnClickListener(view -> pressButtonPay());

        // setButtons registers the table and catalog listeners again with the same choice and also
        // sets the other buttons and their visibility.
        setButtons();

        //если открыт заказ
        if (orderIsOpen()) {
            basketList = mainActivity.order.getProducts();
            // Totals are computed before rendering because the markup sums and StringSumItogo
            // shown below come from these two calls.
            mainActivity.calcBsItogo(basketList);
            mainActivity.calculateItogo(mainActivity.bsItogoSumma);
            LayoutInflater lI = inflater;
            View root = lI.inflate(R.layout.basket_banner, linBasket, false);
            if (mainActivity.numerator.getNumBasOpen().length()>0) {
                // The order number is split on "-" and the second part shown, so "5-17" displays
                // as order 17; a number without a hyphen would make split[1] throw
                // ArrayIndexOutOfBoundsException.
                String[] split = mainActivity.numerator.getNumBasOpen().split("-");
                tvNumOrder.setText("Заказ: " + split[1]);
            }
            else tvNumOrder.setText("Заказ: новый");
            TextView tv = (TextView) root.findViewById(R.id.tvCheckData);
            tv.setText(mainActivity.order.getDate());
            klient = new Klient().getFromBase(mainActivity.order.getKlient(),context);
            tv = (TextView) root.findViewById(R.id.tvCheckKlient);
            tv.setText(klient.getName());
            tv = (TextView) root.findViewById(R.id.tvCheckKlientPhone);
            // The phone is shown only when it is longer than 2 characters, so a placeholder of up
            // to 2 characters leaves the field as laid out.
            if (klient.getPhone().length()>2)
                tv.setText(klient.getPhone());
            linBasket.addView(root);
            if (basketList.size() > 0) {
                for (int i = 0; i < basketList.size(); i++) {
                    Basket bsk = basketList.get(i);
                    root = lI.inflate(R.layout.basket_item, linBasket, false);
                    TextView tvProduct = (TextView) root.findViewById(R.id.bsProductName);
                    // With more than one guest each line is prefixed by its guest number, so a
                    // line of guest 2 reads "2. " followed by the name.
                    if (mainActivity.order.getGosti() > 1)
                        tvProduct.setText(bsk.getBlindex() + ". " + bsk.getName());
                    else
                        tvProduct.setText(bsk.getName());
                    tv = (TextView) root.findViewById(R.id.bsOption);
                    tv.setText(bsk.getOption());
                    bsk.getPrice();
                    bsk.getAmount();
                    tv = (TextView) root.findViewById(R.id.bsSumma);
                    // Same scaling as the line sums in reloadView: a stored 999 becomes 99.9,
                    // rounds to 100 kopecks and prints as "1.00".
                    Long kop = Math.round(bsk.getSumma() / 10.0);
                    tv.setText(String.format("%d.%02d", kop / 100, kop % 100));

                    Integer timeProduct = bsk.getTimeCook();
                    // Keeps the largest cooking time; lines with 3, 15 and 0 leave timeCook at 15.
                    if (timeProduct>timeCook) timeCook = timeProduct;

                    // StatusBasket turns the line's status into the background color of the amount
                    // button, so each line shows its kitchen progress.
                    StatusBasket sb = new StatusBasket();
                    sb.setMainActivity(mainActivity);
                    sb.setStatus(bsk.getStatus());
                    Button btAmount = (Button) root.findViewById(R.id.bsCol);
                    btAmount.setBackgroundColor(sb.getColor());
                    btAmount.setAllCaps(false);
                    // Weighed lines show the amount with its unit, such as 350 followed by the
                    // unit; portion lines show portion, unit, " x " and the count.
                    if (bsk.getVes())
                        btAmount.setText(bsk.getAmount().toString() + bsk.getUnit());
                    else
                        btAmount.setText(bsk.getPortion().toString() + bsk.getUnit() + " x " + bsk.getAmount().toString());
                    // Up to state 2 every line's amount button opens the amount editor; after
                    // that, only returns and lines with status 5 or 3 get an action, and other
                    // lines get no listener.
                    if (mainActivity.order.getState() > 2) {
                        if (mainActivity.order.getState()==7) { //в чеке возврата можно менять количество
                            int n = i;
                            btAmount.setOnClickListener(v -> {
                                // The state is tested again at tap time because the order may have
                                // moved on since this row was rendered.
                                if (mainActivity.order.getState()<3 || mainActivity.order.getState()==7) {
                                    if (baseOpen) {
                                        basket = bsk;
                                        numBasket = n;
                                        onButtonPressed("open amount basket");
                                    }
                                }
                            });
                        } else {
                            // Status 5 on an unpaid order: the tap sets the amount to "0", which
                            // removes the line unless it has a GTIN, and redraws.
                            if (bsk.getStatus() == 5) {
                                if (mainActivity.order.getPay() == 0) {
                                    int n = i;
                                    btAmount.setOnClickListener(v -> {
                                        basket = bsk;
                                        numBasket = n;
                                        changeAmount("0");
                                        reloadView();
                                    });
                                }
                                else {
                                    btAmount.setOnClickListener(v -> {
                                        mainActivity.basketSelect = bsk;
                                        mainActivity.showAlertBack();
                                    });
                                }
                            } else {
                                // Status 3 lines open the resell prompt on an unpaid order and the
                                // return prompt once paid; the chosen line goes to the activity
                                // through basketSelect.
                                if (bsk.getStatus() == 3) {
                                    if (mainActivity.order.getPay() == 0) {
                                        btAmount.setOnClickListener(v -> {
                                            mainActivity.basketSelect = bsk;
                                            mainActivity.showAlertResell();
                                        });
                                    }
                                    else {
                                        btAmount.setOnClickListener(v -> {
                                            mainActivity.basketSelect = bsk;
                                            mainActivity.showAlertBack();
                                        });
                                    }
                                }
                            }
                        }
                    }
                    else {
                        int n = i;
                        btAmount.setOnClickListener(v -> {
                            if (mainActivity.order.getState()<3 || mainActivity.order.getState()==7) {
                                if (baseOpen) {
                                    basket = bsk;
                                    numBasket = n;
                                    onButtonPressed("open amount basket");
                                }
                            }
                        });
                    }
                    // Lines of guest 1 are picked with a plain tap and lines already moved to
                    // another guest only with a long press. The first pick sets numIndexSelect;
                    // later picks must carry an option id not yet picked, and lower numIndexSelect
                    // when their bindex is smaller, so picks with bindex 4 and then 2 leave it at
                    // 2.
                    if (bsk.getBlindex()==1) {
                        int n = i;
                        tvProduct.setOnClickListener(v -> {
                            if (selectBasket.size()==0) {
                                selectBasket.add(n);
                                numIndexSelect = bsk.getBindex();
                                tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                            }
                            else { //не выделяем строки с уже выбранной опцией
                                Boolean newOption = true;
                                for (int k : selectBasket) {
                                    // A line is rejected if any picked line has the same option
                                    // id, so two variants of one option never go to the same split
                                    // together.
                                    if (basketList.get(k).getOptionId().equals(bsk.getOptionId())) {
                                        newOption = false;
                                    }
                                }
                                if (newOption) {
                                    selectBasket.add(n);
                                    tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                                    if (bsk.getBindex() < numIndexSelect) numIndexSelect = bsk.getBindex();
                                }
                            }
                        });
                    }
                    else {
                        int n = i;
                        tvProduct.setOnLongClickListener(v -> {
                            if (selectBasket.size()==0) {
                                selectBasket.add(n);
                                numIndexSelect = bsk.getBindex();
                                tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                            }
                            else { //не выделяем строки с уже выбранной опцией
                                Boolean newOption = true;
                                for (int k : selectBasket) {
                                    if (basketList.get(k).getOptionId().equals(bsk.getOptionId())) {
                                        newOption = false;
                                    }
                                }
                                if (newOption) {
                                    selectBasket.add(n);
                                    tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                                    if (bsk.getBindex() < numIndexSelect) numIndexSelect = bsk.getBindex();
                                }
                            }
                            // Returning false leaves the long press unconsumed, so Android may
                            // still deliver the following click to the view.
                            return false;
                        });
                    }
                    linBasket.addView(root);
                }
                // Service, delivery and time markups each get a row only when positive and use the
                // same scaling as the line sums; they are added only when the order has at least
                // one line.
                if (mainActivity.sumService>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Обслуживание");
                    Long kop = Math.round(mainActivity.sumService / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }
                if (mainActivity.sumDelivery>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Доставка");
                    Long kop = Math.round(mainActivity.sumDelivery / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }
                if (mainActivity.sumTimer>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Оплата времени");
                    Long kop = Math.round(mainActivity.sumTimer / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }


            }
            // StringSumItogo was produced by calculateItogo above, so the total includes the
            // markups counted there.
            tvSumOrder.setText(mainActivity.StringSumItogo);
            setButtonPay();
        }

        //обновляем количество открытых заказов
        mainActivity.numerator.setColOrders(OpenOrder.getFromBase(context).size());
        mainActivity.numerator.saveToBase(context);


        return view;
    }

    /**
     * Registers every button listener and sets which buttons show. It runs from onCreateView and
     * from each reloadView, so listeners and visibility always follow the order's current state
     * and pay flag.
     */
    private void setButtons() {
        if (mainActivity.numerator.getNumBasOpen().length()>0) {
            btTable.setOnClickListener(view -> onButtonPressed("open table"));
            btKatalog.setOnClickListener(view -> {
                mainActivity.openOrdersParam = "";
                mainActivity.openOrdersTip = "open";
                onButtonPressed("katalog");});
        } else {
            btTable.setOnClickListener(view -> mainActivity.getNumOrder());
            btKatalog.setOnClickListener(view -> mainActivity.getNumOrder());
        }
        // Without edit rights or with the base closed, the client button first asks for a new
        // order number and then still opens the client screen.
        btKlient.setOnClickListener(view -> {
            if (edit && baseOpen) onButtonPressed("klient");
            else {
                mainActivity.getNumOrder();
                onButtonPressed("klient");
            }
        });
        btSkidka.setOnClickListener(view -> {
            if (edit && baseOpen) {
                if (orderIsOpen()) {
                    // Client id 1 stands for no chosen client, so a discount first requires
                    // choosing one through showAlertOpenKlient.
                    if (mainActivity.order.getKlient() == 1) showAlertOpenKlient();
                    else {
                        // The dialog rows come from the discounts in stored order; the picked
                        // index maps back to the same list and only the discount's id is stored on
                        // the order.
                        ArrayList<Skidka> skidkas = Skidka.getFromBaseList(context);
                        dataArray = new String[skidkas.size()];
                        for (int i = 0; i < skidkas.size(); i++) {
                            dataArray[i] = skidkas.get(i).getName();
                        }
                        AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
                        build.setTitle("Выбор скидки")
                                .setIcon(R.drawable.percent)
                                .setItems(dataArray, (di, which) -> {
                                    mainActivity.order.setSkidka(skidkas.get(which).getId());
                                    mainActivity.order.saveToBase(context);
                                    reloadView();

                                });
                        // The dialog cannot be dismissed by back or outside taps, so it closes
                        // only by picking a discount.
                        build.setCancelable(false);
                        AlertDialog dialog = build.create();
                        dialog.show();
                    }
                } else showAlertOpenOrder();
            }
        });
        btKomment.setOnClickListener(view -> {
            if (edit && baseOpen) {
                if (orderIsOpen()) onButtonPressed("open chut");
                else showAlertOpenOrder();
            }
        });
        // The operations button picks its menu: guest split while lines are selected, otherwise
        // the order menu for normal or online orders; without edit rights the close menu is
        // offered for states other than 6.
        btOperation.setOnClickListener(view -> {
            if (orderIsOpen()) {
                if (edit) {
                    if (numIndexSelect>=0) menuOperationBasket();
                    else {
                        if (mainActivity.order.getInet()==0) menuOperation();
                        else menuOperationInet();
                    }
                }
                else {
                    if (mainActivity.order.getState()!=6) menuOperationClose();
                }
            }
        });
        btPrecheck.setOnClickListener(view -> mainActivity.printPrechek());
        // State 6 and paid: makeReturn creates a return order. State 7 and unpaid: asks for a
        // reason and records the refund. State 7 and paid: reloads the refund record of type 4 and
        // continues paybackOrder.
        btReturn.setOnClickListener(view -> {
            if (orderIsOpen()) {
                switch (mainActivity.order.getState()) {
                    case 6:
                        if (mainActivity.order.getPay()>0) makeReturn();
                        break;
                    case 7:
                        if (mainActivity.order.getPay()==0) showBackAlert();
                        else {
                            // getFromBaseByCheck fills mainActivity.kassa with this order's type 4
                            // record, which paybackOrder reads for the cash and non-cash amounts.
                            mainActivity.kassa.getFromBaseByCheck(mainActivity.order.getOrder(),4,context);
                            paybackOrder();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // Visibility depends on payment. On a paid order everything is hidden, then return shows
        // for state 6 or when openOrdersTip is "back", and operations shows for state 7. On an
        // unpaid return only return and operations show. Otherwise pay, client, comment and
        // discount show. States below 6 also show operations and precheck.
        if (orderIsOpen()) {
            if (baseOpen) {
                if (mainActivity.order.getPay() > 0) {
                    btKlient.setVisibility(View.GONE);
                    btKomment.setVisibility(View.GONE);
                    btSkidka.setVisibility(View.GONE);
                    btOperation.setVisibility(View.GONE);
                    btPay.setVisibility(View.GONE);
                    btReturn.setVisibility(View.GONE);
                    btPrecheck.setVisibility(View.GONE);
                    if (mainActivity.order.getState() == 6) {
                        btReturn.setVisibility(View.VISIBLE);
                    }
                    if (mainActivity.order.getState() == 7) {
                        btOperation.setVisibility(View.VISIBLE);
                    } else {
                        // The return button appears on a paid order that is not a return only when
                        // the orders list was opened with tip "back".
                        if (mainActivity.openOrdersTip.equals("back")) btReturn.setVisibility(View.VISIBLE);
                    }
                } else {
                    btOperation.setVisibility(View.VISIBLE);
                    if (mainActivity.order.getState() == 7) { //если возврат и чек открыт
                        btReturn.setVisibility(View.VISIBLE);
                        btPay.setVisibility(View.GONE);
                        btPrecheck.setVisibility(View.GONE);
                        btKlient.setVisibility(View.GONE);
                        btKomment.setVisibility(View.GONE);
                        btSkidka.setVisibility(View.GONE);
                    } else {
                        btReturn.setVisibility(View.GONE);
                        btPay.setVisibility(View.VISIBLE);
                        btKlient.setVisibility(View.VISIBLE);
                        btKomment.setVisibility(View.VISIBLE);
                        btSkidka.setVisibility(View.VISIBLE);
                    }
                }
                if (mainActivity.order.getState() < 6) {
                    btOperation.setVisibility(View.VISIBLE);
                    btPrecheck.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Finishes a refund for the return order using the refund record in mainActivity.kassa, whose
     * sums are in kopecks while the shift cash in numerator is in rubles. While the order is
     * unpaid, non-cash goes back first through SBP or the terminal; cash is paid out only if the
     * shift holds enough. The method calls itself once pay is set, so the second pass reaches the
     * closing branch.
     */
    public void paybackOrder() { //если полный возврат чека
        // A refund with no cash and no non-cash part, such as a credit sale, is marked paid at
        // once and sent, so the branch below closes it.
        if (mainActivity.kassa.getSumNal()==0 && mainActivity.kassa.getSumBeznal()==0) {
            mainActivity.order.setPay(1);
            mainActivity.order.saveToBase(context);
            mainActivity.sendOrderToCash(mainActivity.order);
        }
        if (mainActivity.order.getPay()==0) {
            // Non-cash is refunded first, but only when the cash part will also fit in the shift:
            // cash 15000 kopecks against a shift of 200 rubles passes because 15000 is at most
            // 20000.
            if (mainActivity.kassa.getSumBeznal()>0 && mainActivity.kassa.getSumNal()<=mainActivity.numerator.getSmenaSumm()*100) { //при возврате сначала возвращаем безнал
                if (mainActivity.isSBP) mainActivity.cancelSBP(mainActivity.kassa.getSumBeznal());
                else makeReturnBeznal();
            }
            else {
                // With no non-cash part left, the cash refund is allowed only when the shift can
                // pay it; if not, neither branch runs and the order stays unpaid.
                if (mainActivity.kassa.getSumNal()<=mainActivity.numerator.getSmenaSumm()*100) {
                    mainActivity.order.setPay(1);
                    mainActivity.order.saveToBase(context);
                    mainActivity.sendOrderToCash(mainActivity.order);
                    // The second call sees pay set to 1 and takes the closing branch.
                    paybackOrder();
                }

            }
        } else {
            // The refunded cash leaves the shift in rubles: a shift of 200 with cash 15000 kopecks
            // becomes 200 - 150 = 50.
            mainActivity.numerator.setSmenaSumm(mainActivity.numerator.getSmenaSumm() - mainActivity.kassa.getSumNal()/100);
            mainActivity.order.saveToBase(context);
            mainActivity.sendOrderToCash(mainActivity.order);
            mainActivity.createBackCheck();
            // Clearing the open-order number before leaving means the next basket screen opens
            // with no order.
            mainActivity.numerator.setNumBasOpen("");
            mainActivity.openFragmentOrders();
        }
    }

    public void calcReturnSumm(){
        mainActivity.isSBP = false;
        // The return's number is the sale's number with a one-character prefix added by
        // makeReturn, so dropping the first character finds the sale.
        String num = mainActivity.order.getOrder().substring(1);
        backOrder = new Order().getFromBase(num, context);
        // The sale's payment is read from its kassa record of type 1; a record without a number
        // counts as not found and all refund sums fall back to 0.
        Kassa kassa = new Kassa().getFromBaseByCheck(backOrder.getOrder(), 1, context);
        if (kassa.getNum()!=null) {
            payNal = kassa.getSumNal();
            payBeznal = kassa.getSumBeznal();
            payKredit = kassa.getSumKredit();
            // The else belongs to the inner if: SBP is flagged when the comment contains "СБП";
            // otherwise the terminal transaction id is kept only with set2can on. Neither happens
            // without a non-cash part.
            if (payBeznal>0) if (kassa.getComment().contains("СБП")) mainActivity.isSBP = true;
            else if (mainActivity.set2can) transactionID = kassa.getTransactionID();
        } else {
            payNal = 0;
            payBeznal = 0;
            payKredit = 0;
            transactionID = "";
        }

        klientPhone = klient.getPhone();
    }

    /**
     * Builds and records the refund entry of type 4 for the open return, split between cash,
     * non-cash and credit from how the sale was paid. It saves the entry only when the shift holds
     * enough cash for the cash part and then hands over to paybackOrder; otherwise it shows the
     * shortfall and records nothing.
     */
    private void makePayBack(String status) { //запись возврата
        // A fresh record replaces any previous one, so paybackOrder works on this refund's sums.
        mainActivity.kassa = new Kassa();
        mainActivity.kassa.setTip(4);
        mainActivity.kassa.setComment("возврат покупки "+status);
        mainActivity.kassa.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        mainActivity.kassa.setSmena(mainActivity.numerator.getSmena());
        mainActivity.kassa.setSumNal(0);
        mainActivity.kassa.setSumBeznal(0);
        mainActivity.kassa.setSumSkidka(0);
        mainActivity.kassa.setSumKredit(0);
        mainActivity.kassa.setUuid(UUID.randomUUID().toString());
        // Must run before the split below because it fills payNal, payBeznal and payKredit from
        // the original sale.
        calcReturnSumm(); //расчитываем сумму касс для возврата
        // The refund equals the return order's sum less its discount, so only the lines kept in
        // the return count.
        Integer sumAll = mainActivity.order.getSumma() - mainActivity.order.getSumSkidka(); //сумма покупки со скидкой
        if (mainActivity.order.getSumSkidka()>0) mainActivity.kassa.setSumSkidka(mainActivity.order.getSumSkidka());
        // Split rule, all in kopecks: if sale cash covers the refund it is all cash; else if
        // non-cash covers it, all non-cash; else all of the non-cash plus the rest in cash. With
        // refund 50000, cash 20000 and non-cash 40000: 40000 non-cash and 10000 cash. A sale with
        // neither is refunded as credit.
        if (payNal>0 || payBeznal>0) { //если в чеке есть наличка возвращаем всегда наличками сначала
            if (payNal>=sumAll) { //если хватает наложки
                mainActivity.kassa.setSumNal(sumAll);
                mainActivity.kassa.setSumBeznal(0);
            }
            else {
                if (payBeznal>=sumAll) {
                    mainActivity.kassa.setSumNal(0);
                    mainActivity.kassa.setSumBeznal(sumAll);
                }
                else { //если не хватает и безнал - закрываем по безналу полностью и сдачу дополняем наличкой
                    mainActivity.kassa.setSumBeznal(payBeznal);
                    mainActivity.kassa.setSumNal(sumAll - payBeznal); //дополняем по нал если нет в безнале
                }
            }
        }
        else {
            mainActivity.kassa.setSumKredit(sumAll);
            mainActivity.kassa.setSumNal(0);
            mainActivity.kassa.setSumBeznal(0);
        }

        mainActivity.kassa.setNumDok(mainActivity.order.getOrder());
        mainActivity.kassa.setIdKontragent(mainActivity.numerator.getKassirId());
        // The cash part in kopecks is compared with the shift cash in rubles times 100; only when
        // it fits does the record get the next check number and get saved.
        if (mainActivity.kassa.getSumNal()<= mainActivity.numerator.getSmenaSumm()*100) {//проверка на достаточность сдачи
            mainActivity.kassa.setNum(mainActivity.numerator.getNumCheck()+1);
            mainActivity.numerator.setNumCheck(mainActivity.kassa.getNum());
            mainActivity.kassa.saveToBase(context);
            mainActivity.sendKassaToCash(mainActivity.kassa);
            // The change message shows whole rubles: the %02d is fed a literal 0, so 15050 kopecks
            // display as "150.00р".
            if (mainActivity.kassa.getSumNal()>0) mainActivity.showAlertSdacha(String.format("%d.%02d", mainActivity.kassa.getSumNal() / 100, 00) + "р", "возврат");

            if (mainActivity.setMonitorCook) mainActivity.sendToCookMonitor(mainActivity.order);
            if (mainActivity.setPovar) mainActivity.sendOrderToCook(mainActivity.order);

            paybackOrder();
        }
        else {
            // The shortfall is computed in rubles: a cash refund of 30000 kopecks with 200 in the
            // shift shows "100.00р".
            Integer cashReturn = mainActivity.kassa.getSumNal()/100 - mainActivity.numerator.getSmenaSumm();
            mainActivity.showAlertSdacha(String.format("%d.%02d", cashReturn, 00)+"р","недостача");
        }
    }

    /**
     * Uses CANCEL when the refund equals the sale's whole non-cash sum and RETURN for a partial
     * one. The amount goes to the terminal in whole units with a fraction, so 12345 becomes
     * 123.45.
     */
    private void showPaymentDialog() {
        //First Instantiate ReversePaymentContext
        ReversePaymentContext reverseContext = new ReversePaymentContext();
        // transactionID comes from calcReturnSumm and is set only for a terminal non-cash sale
        // with set2can on; otherwise it keeps its previous value or "".
        reverseContext.setTransactionID(transactionID);
        if (Objects.equals(payBeznal, mainActivity.kassa.getSumBeznal()))
            reverseContext.setAction(PaymentController.ReverseAction.CANCEL); //отмена
        else
            reverseContext.setAction(PaymentController.ReverseAction.RETURN); //возврат
        reverseContext.setReturnAmount((double)mainActivity.kassa.getSumBeznal()/100);
        reverseContext.setCurrency(MainActivity.CURRENCY);
        reverseContext.setExtID("norvilio");
        // The terminal is told not to wait for a signature and not to use NFC for this refund.
        reverseContext.setSuppressSignatureWaiting(true);
        reverseContext.setNFC(false);

        //Show Payment Dialog
        ReversePaymentDialog paymentDialog = new ReversePaymentDialog(mainActivity, reverseContext,this);
        paymentDialog.show();
    }

    public void showBackAlert() { //задаем причину возврата
        final EditText commentInput = new EditText(getActivity());
        commentInput.setInputType(InputType.TYPE_CLASS_TEXT);
        commentInput.setMaxLines(2);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(commentInput)
                .setTitle("Введите причину возврата")
                .setPositiveButton("Ввод", (dialog, which) -> {
                    String status = commentInput.getText().toString();
                    // The reason is cut to its first 32 characters, so a 40-character entry keeps
                    // only 32; an empty reason is still accepted and the refund proceeds.
                    if (status.length()>0) {
                        if (status.length()<=32) makePayBack(status);
                        else makePayBack(status.substring(0,32));
                    }
                    else makePayBack(status);
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    public void makeReturnBeznal() {
        // With set2can on, the refund waits for the terminal and twoCanPay resumes it; the flag is
        // set before the dialog so a fast answer is not dropped.
        if (mainActivity.set2can) {
            mainActivity.waitTerminalAnswer = true;
            showPaymentDialog();
            // через 2can а после получения - twoCanPay устанавливает оплату и продолжает возврат
        }
        else {
            // Without a terminal the non-cash part is treated as returned at once and paybackOrder
            // closes the refund.
            mainActivity.order.setPay(1);
            paybackOrder();// имитируем возврат
        }
    }

    public void twoCanPay(TransactionItem ti) {
        //если методом terminalSDK получен запрос
        if (mainActivity.waitTerminalAnswer) {
            mainActivity.waitTerminalAnswer = false;
            mainActivity.transactionItem = ti;
            mainActivity.order.setPay(1);
            paybackOrder();// имитируем возврат
        }
    }

    public void changeAmount(String s) {
        // "0" or an empty entry removes the line, but only when it has no GTIN; marked goods stay
        // and a warning is shown.
        if (s.equals("0") || s.length()==0) {
            // Removal relies on numBasket matching basket's position; both are set together by the
            // tapped row's listener.
            if (basket.getGtin().isEmpty()) {
                basketList.remove(numBasket);
                basket.deleteFromBase(context); //удаляем продукт из базы
            }
            else {
                //сообщение и не удаляем
                mainActivity.yellowToast("Маркированный товар");
            }
        }
        else {
            if (basket.getGtin().isEmpty()) {
                Integer amount = Integer.valueOf(s);
                // In a return the amount can only go down or stay: 3 to 2 is applied, 3 to 5 is
                // ignored. Integer.valueOf throws NumberFormatException for non-numeric input.
                if (mainActivity.order.getState()==7) { //в чеке возврата количество только уменьшаем
                    if (basket.getAmount()>=amount) {
                        basket.setAmount(amount);
                        basket.setBasketSumma();
                    }
                } else {
                    basket.setAmount(amount);
                    basket.setBasketSumma();
                }
            } else {
                //сообщение и ничего не делаем
                mainActivity.yellowToast("Маркированный товар");
            }
        }
        // The order is saved and redrawn even when nothing changed, so the list always matches
        // what is stored.
        mainActivity.order.setProducts(basketList);
        mainActivity.order.saveToBase(context);
        reloadView();
    }

    /**
     * Sets the pay button's label to the action pressButtonPay will take for the same state,
     * cooking time and delivery flag. Online orders have their own per-state labels; states
     * outside 0 to 6 keep the previous label.
     */
    public void setButtonPay() {
        if (mainActivity.order.getInet()==0) {
            // In a normal order any line with cooking time turns the button into "приготовить"
            // until the order reaches state 3.
            if (timeCook>0 && mainActivity.order.getState()<3) btPay.setText("приготовить");
            else {
                if (mainActivity.order.getState() == 6) btPay.setText("печать чека"); //если напечатан чек
                else {
                    if (mainActivity.order.getDeliver() == 0) btPay.setText("оплатить");
                    else btPay.setText("в доставку");
                }
            }
        }
        else {
            // Online orders go through 0 accepted, 1 to kitchen or handover, 2 correction, 3 to
            // handover or delivery, 4 payment, 5 delivery and 6 print.
            switch (mainActivity.order.getState()) {
                case 0 : btPay.setText("принять"); break;
                case 1 :
                    if (timeCook>0) btPay.setText("приготовить");
                    else {
                        if (mainActivity.order.getDeliver() == 1) btPay.setText("в доставку");
                        else btPay.setText("на выдачу");
                    }
                    break;
                case 2 : btPay.setText("согласовать"); break;
                case 3 :
                    if (mainActivity.order.getDeliver() == 1) btPay.setText("в доставку");
                    else btPay.setText("на выдачу");
                    break;
                case 4 : btPay.setText("оплатить"); break;
                case 5 : btPay.setText("доставка"); break;
                case 6 : btPay.setText("печать чека"); break; //если напечатан чек
                default :
                    break;
            }
        }
    }

    /**
     * Runs the pay button's action for the open order, matching the label from setButtonPay.
     * Normal orders send cooking lines to the kitchen or go to payment, delivery or a zero-sum
     * close. Online orders step through their states and log each step with createChut. Closed
     * states print the receipt or finish a refund. Nothing happens without an open order or while
     * baseOpen is false.
     */
    public void pressButtonPay() {
        if (orderIsOpen() && baseOpen) {
            if (edit) {
                if (mainActivity.order.getInet() == 0) {
                    if (basketList.size() > 0) {
                        // First press with lines to cook: state 3 marks cooking lines, the order's
                        // time becomes the longest cooking time and its deadline is now plus that
                        // time.
                        if (mainActivity.order.getState() < 3 && timeCook > 0) { //если есть товар на приготовление и заказ не подтвержден
                            setStatusOrder(3);
                            // The order is saved before sending it so the cash desk, monitors and
                            // cook receive the new state and deadline.
                            mainActivity.order.setTime(timeCook);
                            mainActivity.order.setDead(DateUtils.getDatePlus("yyyy-MM-dd HH:mm:ss", timeCook));
                            mainActivity.order.saveToBase(context);
                            mainActivity.sendOrderToCash(mainActivity.order);
                            if (mainActivity.setMonitorOrder)
                                mainActivity.sendToOrderMonitor(mainActivity.order);
                            if (mainActivity.setPovar)
                                mainActivity.sendOrderToCook(mainActivity.order);
                            if (mainActivity.setMonitorCook)
                                mainActivity.sendToCookMonitor(mainActivity.order);
                            printBasket();
                            reloadView();
                        } else { //выдача, список, оплата и т.д.
                            // A zero-sum or credit check is closed at once through makePayment with
                            // every sum 0. This needs a client other than 1.
                            if (mainActivity.sumCheck == 0 || mainActivity.isKredit) { //если сумма чека = 0 или кредит
                                if (mainActivity.order.getKlient() == 1) //если клиент не указан
                                    showAlertOpenKlient(); //вызвать окно выбора клиента
                                else {
                                    if (mainActivity.order.getDeliver() == 1) //если доставка
                                        onButtonPressed("open delivery"); //показать доставку
                                    else { //иначе закрываем с нулевой суммой
                                        Skidka skidka = new Skidka().getFromBase(mainActivity.order.getSkidka(), context); //вид скидки
                                        // The receipt's staff id starts at 1; if the client's
                                        // phone matches a staff record, that person's id is used,
                                        // and makePayment replaces a remaining 1 with the shift's
                                        // staff or cashier.
                                        Integer personalId = 1; //кассир по умолчанию
                                        Integer klientOrder = mainActivity.order.getKlient(); //клиент заказа
                                        if (klientOrder > 1) {
                                            Klient kl = new Klient();
                                            kl = kl.getFromBase(klientOrder, context);
                                            Personal p = new Personal();
                                            p = p.getFromBaseByPhone(kl.getPhone(), context);
                                            if (p.getId() != null) {
                                                personalId = p.getId();
                                            }
                                        }
                                        // The host is sent home before the payment is written, so
                                        // the zero-sum receipt is made from this fragment's state.
                                        onButtonPressed("goHome");
                                        makePayment(1, 0, 0, 0, 0, 0, skidka.getName(), personalId);
                                    }
                                }
                            } else {
                                // A non-zero check goes to delivery when the order is a delivery
                                // and to the payment screen otherwise.
                                if (mainActivity.order.getDeliver() == 1) //если доставка, показываем окно со стоимостью доставки
                                    onButtonPressed("open delivery");
                                else
                                    onButtonPressed("payment");
                            }
                        }
                    }
                } else { //если это обработка инета
                    if (basketList.size() > 0) {
                        switch (mainActivity.order.getState()) {
                            // Each step sets and saves the state before createChut, so the message
                            // records the new state.
                            case 0: //принимаем заказ
                                mainActivity.order.setState(1); //принят
                                mainActivity.order.saveToBase(context);
                                reloadView();
                                createChut("заказ принят");
                                break;
                            case 1: //из принят в работу
                                // An accepted online order goes to the kitchen when any line needs
                                // cooking, otherwise straight to ready.
                                if (timeCook > 0) { //если есть товар  на приготовлении
                                    mainActivity.order.setState(3); //передан на кухню
                                    mainActivity.order.saveToBase(context);
                                    mainActivity.sendOrderToCook(mainActivity.order); //отправка на кухню
                                    printBasket();
                                    reloadView();
                                    createChut("заказ приготавливается");
                                } else { //если только холодные - ждут выдачу
                                    mainActivity.order.setState(4); //готов
                                    mainActivity.order.saveToBase(context);
                                    reloadView();
                                    createChut("заказ готов, ожидает на выдаче");
                                }
                                break;
                            // Correction only writes a message; the state stays 2 until changed
                            // elsewhere.
                            case 2: //коррект
                                createChut("корректировка заказа");
                                break;
                            case 3:
                                mainActivity.order.setState(4); //готов
                                mainActivity.order.saveToBase(context);
                                reloadView();
                                // Ready delivery orders also open the delivery screen; pickup
                                // orders only log that they wait at the counter.
                                if (mainActivity.order.getDeliver() == 1) {
                                    createChut("заказ готов, передан в доставку");
                                    onButtonPressed("open delivery");
                                } else {
                                    createChut("заказ готов, ожидает на выдаче");
                                }
                                break;
                            case 4: //оплата
                                onButtonPressed("payment");
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            else { //если режим чек
                // Without edit rights: state 6 prints the receipt; an unpaid return asks for the
                // refund sum; a paid return reloads its refund record and prints the return
                // receipt.
                if (mainActivity.order.getState()==6) mainActivity.createPayCheck(); //если напечатан чек
                else { //если чек возврат
                    if (mainActivity.order.getState()==7) {
                        if (mainActivity.order.getPay() == 0) //не проведен - просим сумму возврата
                            onButtonPressed("set summa cashback");
                        else { //отмечаем то что проведен возврат
                            // Loads the type 4 record into mainActivity.kassa so createBackCheck
                            // prints the right sums.
                            mainActivity.kassa.getFromBaseByCheck(mainActivity.order.getOrder(), 4, context);
                            mainActivity.createBackCheck();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the order's state and raises line statuses to match, never lowering them. State 3 sets
     * cooking lines from 0 to 1; state 4 sets cooking lines below 2 to 2; states 5 and 6 set every
     * line below 4 to 4; state 7 sets every line below 5 to 5. A line at 3 keeps 3 under state 4,
     * and lines with no cooking time keep their status under states 3 and 4.
     */
    public void setStatusOrder(Integer status) {
        mainActivity.order.setState(status);
        ArrayList<Basket> products = mainActivity.order.getProducts();
        if (status==3) { //если приготовление, то ставим всем 1 приготовление
            for (Basket f : products) {
                if (f.getStatus()<1 && f.getTimeCook()>0) f.setStatus(1);
            }
        } else { if (status==4) { //если готов, то ставим всем 2 готов
                for (Basket f : products) {
                    if (f.getStatus()<2 && f.getTimeCook()>0) f.setStatus(2);
                }
            } else { if (status==5) { //если доставка, то ставим всем 4 в доставке
                    for (Basket f : products) {
                        if (f.getStatus()<4) f.setStatus(4);
                    }
                } else { if (status==6) { //если чек на печать, то ставим всем 4 в доставке
                        // State 6 also stamps the order's end time, which printing and reports can
                        // read.
                        mainActivity.order.setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        for (Basket f : products) {
                            if (f.getStatus()<4) f.setStatus(4);
                        }
                    } else { if (status==7) { //если чек возврат то ставим всем статус 5 (отменен)
                            for (Basket f : products) {
                                if (f.getStatus()<5) f.setStatus(5);
                            }
                        }
                    }
                }
            }
        }
        // The lines are edited in the list from getProducts and then set back, and the order is
        // saved so the new statuses persist.
        mainActivity.order.setState(status);
        mainActivity.order.setProducts(products); //обновляем все статусы товаров
        mainActivity.order.saveToBase(context);
    }

    /**
     * Creates a return order from the open sale and makes it the open order. It is a stored copy
     * with "в" added before the number, the current shift, now as date and deadline, state 7,
     * unpaid and the cashier as waiter. Lines already marked 5 are returned alone; with none
     * marked, every line is returned.
     */
    public void makeReturn() { //возврат чека (товара)
        backOrder = new Order();
        // The sale is reloaded from storage rather than copied from mainActivity.order, so unsaved
        // edits on screen are not carried over.
        backOrder = backOrder.getFromBase(mainActivity.order.getOrder(), context); //получаем заказ из базы
        // calcReturnSumm strips exactly one character to find the sale again, so this prefix must
        // stay one character long.
        backOrder.setOrder("в" + backOrder.getOrder());
        backOrder.setSmena(mainActivity.numerator.getSmena());
        backOrder.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        backOrder.setDead(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        backOrder.setState(7); //чек открыт
        backOrder.setPay(0); //не закрыт
        backOrder.setWaiter(mainActivity.numerator.getKassirId()); //кассир ставит себя
        ArrayList<Basket> productsBack = backOrder.getProducts();
        ArrayList<Basket> productsReturn = new ArrayList<>();
        // Every line is moved to the return's number, including lines left out, so all of them
        // point at the new order.
        for (Basket f : productsBack) { //пробегаем все товары заказа
            f.setOrdid(backOrder.getOrder());
            if (f.getStatus()==5) { // ТОЛЬКО для возвращаемых товаров
                productsReturn.add(f);
            }
        }
        // Only lines with status 5 go into the return; when none have it, the whole sale is
        // returned with all lines set to 5.
        if (productsReturn.size()>0) { //если что-то вернулось
            backOrder.setProducts(productsReturn); //обновляем все статусы товаров
        }
        else { //если ничего не вернулось - ставим всем статус возврат
            for (Basket f : productsBack) {
                f.setStatus(5);
            }
            backOrder.setProducts(productsBack); //обновляем все статусы товаров
        }
        // The return must be stored and set as the open number before it becomes the current
        // order, so reloadView and later saves find it.
        backOrder.saveToBase(context);
        mainActivity.numerator.setNumBasOpen(backOrder.getOrder());
        mainActivity.numerator.saveToBase(context);
        mainActivity.order = backOrder;
        mainActivity.calcBsItogo(mainActivity.order.getProducts()); //расчет итого
        mainActivity.calculateItogo(mainActivity.bsItogoSumma);
        // Saved again after the totals are recalculated so the stored return carries the new sums.
        mainActivity.order.saveToBase(context);
        reloadView();
    }

    /**
     * Order menu for a normal order. Items map by index: 0 clears all lines before state 3, 1
     * cancels the order into state 9, 2 puts an order below state 4 into correction, 3 opens table
     * choice, 4 changes the guest count and 5 does nothing. Every choice ends in reloadView.
     */
    public void menuOperation() {
        if (orderIsOpen() && baseOpen) {
            dataArray = new String[] {"Очистить заказ", "Отменить заказ", "Корректировка",
                    "Сменить стол", "Количество гостей", "Назад"};
            AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
            build.setTitle("Операции")
                    .setIcon(R.drawable.layers)
                    .setItems(dataArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            switch (i) {
                                case 0 : if (mainActivity.order.getState()<3) {
                                    basketList = new ArrayList<>();
                                    mainActivity.order.setProducts(basketList);
                                    mainActivity.order.saveToBase(context);
                                } break;
                                // Cancelling stamps the end time and clears the open-order number,
                                // so the following reloadView shows an empty basket.
                                case 1 :
                                    mainActivity.order.setState(9); //статус закрыт
                                    mainActivity.order.setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                                    mainActivity.order.saveToBase(context);
                                    mainActivity.numerator.setNumBasOpen("");
                                    mainActivity.numerator.saveToBase(context);
                                    break;
                                case 2 :if (mainActivity.order.getState()<4) {
                                    mainActivity.order.setState(2); //корректировка
                                    mainActivity.order.saveToBase(context);
                                } break;
                                case 3 :
                                    onButtonPressed("open table");
                                    break;
                                case 4 :
                                    changeGosti();
                                    break;
                                default: break;
                            }
                            reloadView();
                        }
                    });
            build.setCancelable(false);
            AlertDialog dialog = build.create();
            dialog.show();
        } else showAlertOpenOrder();
    }

    /**
     * Order menu for an online order, without the clear option. Cancelling also writes a message
     * for the customer and correction is allowed up to state 4; reloadView runs after every
     * choice, and some branches call it once more.
     */
    public void menuOperationInet() {
        if (orderIsOpen() && baseOpen) {
            dataArray = new String[] {"Отменить заказ", "Корректировка",
                    "Сменить стол", "Количество гостей", "Назад"};
            AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
            build.setTitle("Операции")
                    .setIcon(R.drawable.layers)
                    .setItems(dataArray, (di, i) -> {
                        switch (i) {
                            case 0 :
                                mainActivity.order.setState(9); //статус закрыт
                                mainActivity.order.setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                                mainActivity.order.saveToBase(context);
                                mainActivity.numerator.setNumBasOpen("");
                                mainActivity.numerator.saveToBase(context);
                                reloadView();
                                // The message is written after the order is closed, so it records
                                // state 9.
                                createChut("заказ отменен продавцом");
                                break;
                            case 1 :if (mainActivity.order.getState()<5) {
                                mainActivity.order.setState(2); //корректировка
                                mainActivity.order.saveToBase(context);
                                reloadView();
                            } break;
                            case 2 : onButtonPressed("open table"); break;
                            case 3 : changeGosti(); break;
                            default: break;
                        }
                        reloadView();
                    });
            build.setCancelable(false);
            AlertDialog dialog = build.create();
            dialog.show();
        } else showAlertOpenOrder();
    }

    /**
     * Assigns the selected lines to a guest. The list holds one row per current guest, then a row
     * for one more guest, then undo and back; with 2 guests the rows are guest 1, guest 2, guest
     * 3, undo and back. Picking guest 2 sets the lines' bindex to 2; picking the extra row raises
     * numGuest to 3 first.
     */
    public void menuOperationBasket() {
        if (orderIsOpen() && baseOpen) {
            dataArray = new String[mainActivity.numGuest+3];
            //записываем гостей (стулья)
            for (int i = 0; i <mainActivity.numGuest; i++) dataArray[i] = "Гость " + String.valueOf(i+1);
            dataArray[mainActivity.numGuest] = "Гость" + String.valueOf(mainActivity.numGuest+1);
            dataArray[mainActivity.numGuest+1] = "Отменить разделение";
            dataArray[mainActivity.numGuest+2] = "Назад";
            //записываем выбор
            AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
            build.setTitle("Операции")
                    .setIcon(R.drawable.layers)
                    .setItems(dataArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // Rows below numGuest are existing guests, so index 1 means guest 2.
                            if (i<mainActivity.numGuest) { //получатели
                                for (int k : selectBasket) {
                                    basketList.get(k).setBlindex(i + 1);
                                }
                                // Sorting with Basket's own ordering moves lines, which makes the
                                // selected positions stale; reloadView clears the selection right
                                // after.
                                Collections.sort(basketList); //сортируем по гостям
                                mainActivity.order.setProducts(basketList);
                                mainActivity.order.setGosti(mainActivity.numGuest);
                            } else {
                                // The extra row adds a guest only when at least one line is moved
                                // to it.
                                if (i == mainActivity.numGuest) { //добавить получателя
                                    mainActivity.numGuest = mainActivity.numGuest + 1;
                                    for (int k : selectBasket) {
                                        basketList.get(k).setBlindex(mainActivity.numGuest);
                                    }
                                    Collections.sort(basketList); //сортируем по гостям
                                    mainActivity.order.setProducts(basketList);
                                    mainActivity.order.setGosti(mainActivity.numGuest);
                                } else {
                                    // Undo puts every line back on guest 1 and sets both counts to
                                    // 1.
                                    if (i == mainActivity.numGuest + 1) { //обнуляем - получатель 1
                                        for (Basket k : basketList) {
                                            k.setBlindex(1);
                                        }
                                        mainActivity.order.setProducts(basketList);
                                        mainActivity.order.setGosti(1);
                                        mainActivity.numGuest = 1;
                                    }
                                }
                            }
                            // The order is not saved here; reloadView saves it through
                            // saveOpenOrder before redrawing.
                            reloadView();
                        }
                    });
            build.setCancelable(false);
            AlertDialog dialog = build.create();
            dialog.show();
        } else showAlertOpenOrder();
    }

    /**
     * Menu for an order that can no longer be edited: cancel closes it into state 9 and clears the
     * open number; correction returns it to state 2, drops delivery and deliverer, and sets edit
     * true so editing buttons return.
     */
    public void menuOperationClose() {
        if (orderIsOpen() && baseOpen) {
            dataArray = new String[] {"Отменить", "Корректировка", "Назад"};
            AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
            build.setTitle("Операции")
                    .setIcon(R.drawable.layers)
                    .setItems(dataArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            switch (i) {
                                case 0 :
                                    mainActivity.order.setState(9); //статус закрыт
                                    mainActivity.order.setDend(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                                    mainActivity.order.saveToBase(context);
                                    mainActivity.numerator.setNumBasOpen("");
                                    mainActivity.numerator.saveToBase(context);
                                    reloadView();
                                    break;
                                case 1 :
                                    mainActivity.order.setState(2); //корректировка
                                    mainActivity.order.setDeliver(0); //доставка
                                    mainActivity.order.setDeliverer(0);
                                    mainActivity.order.saveToBase(context);
                                    edit = true;
                                    reloadView();
                                    break;
                                default: break;
                            }
                            reloadView();
                        }
                    });
            build.setCancelable(false);
            AlertDialog dialog = build.create();
            dialog.show();
        } else showAlertOpenOrder();
    }

    /**
     * Stores a message about the open order for the order's message log, stamped with the order's
     * current state, the time and the waiter's last name. Callers set the new state first so the
     * message records it.
     */
    public void createChut(String msg) {
        Chut c = new Chut();
        // The index field carries the order's online value, linking the message to that order
        // source.
        c.setIndex(mainActivity.order.getInet());
        c.setOrder(mainActivity.order.getOrder());
        c.setStatus(mainActivity.order.getState());
        c.setText(msg);
        c.setPrint(false);
        c.setTip(2); //статус продавца
        c.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        c.setName(mainActivity.numerator.getWaiterLastName());
        c.saveToBase(context);
    }

    /**
     * Lets the user pick 1 to 10 guests: row i sets i + 1 guests, saves and redraws. Only the
     * order's count changes here.
     */
    public void changeGosti() {
        if (orderIsOpen()) {
            dataArray = new String[] { " 1 - * ", " 2 - * * ", " 3 - * * * ", " 4 - * * * * ", " 5 - * * * * * ",
                    " 6 - * * * * * * ", " 7 - * * * * * * * ", " 8 - * * * * * * * * ", " 9 - * * * * * * * * * ",
                    "10 - * * * * * * * * * * "};
            AlertDialog.Builder build = new AlertDialog.Builder(mainActivity);
            build.setTitle("Количество гостей")
                    .setIcon(R.drawable.users)
                    .setItems(dataArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            mainActivity.order.setGosti(i+1);
                            mainActivity.order.saveToBase(context);
                            reloadView();
                        }
                    });
            build.setCancelable(false);
            AlertDialog dialog = build.create();
            dialog.show();
        } else showAlertOpenOrder();
    }

    /**
     * Saves the open order and rebuilds the whole screen from it: numerator reloaded, selection
     * and cooking time reset, lists emptied, buttons rewired, then banner, lines, markups and
     * total redrawn. Most handlers end here, so any state changed before the call is what the
     * screen shows.
     */
    public void reloadView() {
        // Saving first keeps in-memory edits, such as a guest split, before anything is reread.
        saveOpenOrder(); //сохраняем в базе заказ
        // The numerator is reread because handlers may have cleared or changed the open-order
        // number in storage.
        mainActivity.numerator.getFromBase(context);
        // Selection is dropped because line positions can change on rebuild.
        numIndexSelect =-1;
        selectBasket.clear();
        timeCook = 0; //забываем про время приготовления
        linBasket.removeAllViews();
        linFooter.removeAllViews();
        setButtons();
        if (orderIsOpen()) {
            basketList = mainActivity.order.getProducts();
            mainActivity.calcBsItogo(basketList);
            mainActivity.calculateItogo(mainActivity.bsItogoSumma);
            // Uses the inflater kept by onCreateView; this method therefore must not run before
            // the view exists.
            LayoutInflater lI = ltInflater;
            View root = lI.inflate(R.layout.basket_banner, linBasket, false);
            if (mainActivity.numerator.getNumBasOpen().length()>0) {
                String[] split = mainActivity.numerator.getNumBasOpen().split("-");
                tvNumOrder.setText("Заказ: " + split[1]);
            }
            else tvNumOrder.setText("Заказ: новый");
            TextView tv = (TextView) root.findViewById(R.id.tvCheckData);
            tv.setText(mainActivity.order.getDate());
            klient = new Klient().getFromBase(mainActivity.order.getKlient(),context);
            tv = (TextView) root.findViewById(R.id.tvCheckKlient);
            tv.setText(klient.getName());
            tv = (TextView) root.findViewById(R.id.tvCheckKlientPhone);
            if (klient.getPhone().length()>2)
            tv.setText(klient.getPhone());
            linBasket.addView(root);
            if (basketList.size() > 0) {
                for (int i = 0; i < basketList.size(); i++) {
                    Basket bsk = basketList.get(i);
                    root = lI.inflate(R.layout.basket_item, linBasket, false);
                    TextView tvProduct = (TextView) root.findViewById(R.id.bsProductName);
                    // Guest numbers appear only with more than one guest, same as on first render.
                    if (mainActivity.order.getGosti()>1) tvProduct.setText(bsk.getBlindex() + ". " + bsk.getName());
                    else tvProduct.setText(bsk.getName());
                    tv = (TextView) root.findViewById(R.id.bsOption);
                    tv.setText(bsk.getOption());
                    bsk.getPrice();
                    bsk.getAmount();
                    tv = (TextView) root.findViewById(R.id.bsSumma);
                    // Line sums are divided by 1000 for display. For example, 12345 shows as
                    // "12.35": 1234.5 kopecks round to 1235.
                    Long kop = Math.round(bsk.getSumma() / 10.0);
                    tv.setText(String.format("%d.%02d", kop / 100, kop % 100));

                    Integer timeProduct = bsk.getTimeCook();
                    // timeCook ends as the longest cooking time of all lines, which setButtonPay
                    // and pressButtonPay read.
                    if (timeProduct>timeCook) timeCook = timeProduct;

                    StatusBasket sb = new StatusBasket();
                    sb.setMainActivity(mainActivity);
                    sb.setStatus(bsk.getStatus());
                    Button btAmount = (Button) root.findViewById(R.id.bsCol);
                    btAmount.setBackgroundColor(sb.getColor());
                    btAmount.setAllCaps(false);
                    if (bsk.getVes())
                        btAmount.setText(bsk.getAmount().toString() + bsk.getUnit());
                    else
                        btAmount.setText(bsk.getPortion().toString() + bsk.getUnit() + " x " + bsk.getAmount().toString());
                    // From state 3 on, the amount button's action depends on the line. In a return
                    // (7) it opens the amount editor. A line with status 5 on an unpaid order is
                    // removed on tap, and on a paid order it opens the return prompt. A line with
                    // status 3 opens the resell prompt, or the return prompt on a paid order.
                    if (mainActivity.order.getState() > 2) {
                        if (mainActivity.order.getState()==7) { //в чеке возврата можно менять количество
                            int n = i;
                            btAmount.setOnClickListener(v -> {
                                if (mainActivity.order.getState()<3 || mainActivity.order.getState()==7) {
                                    if (baseOpen) {
                                        basket = bsk;
                                        numBasket = n;
                                        onButtonPressed("open amount basket");
                                    }
                                }
                            });
                        } else {
                            if (bsk.getStatus() == 5) {
                                if (mainActivity.order.getPay() == 0) {
                                    int n = i;
                                    btAmount.setOnClickListener(v -> {
                                        basket = bsk;
                                        numBasket = n;
                                        changeAmount("0");
                                        reloadView();
                                    });
                                }
                                else {
                                    btAmount.setOnClickListener(v -> {
                                        mainActivity.basketSelect = bsk;
                                        mainActivity.showAlertBack();
                                    });
                                }
                            } else {
                                if (bsk.getStatus() == 3) {
                                    if (mainActivity.order.getPay() == 0) {
                                        btAmount.setOnClickListener(v -> {
                                            mainActivity.basketSelect = bsk;
                                            mainActivity.showAlertResell();
                                        });
                                    }
                                    else {
                                        btAmount.setOnClickListener(v -> {
                                            mainActivity.basketSelect = bsk;
                                            mainActivity.showAlertBack();
                                        });
                                    }
                                }
                            }
                        }
                    }
                    else {
                        int n = i;
                        btAmount.setOnClickListener(v -> {
                            if (mainActivity.order.getState()<3 || mainActivity.order.getState()==7) {
                                if (baseOpen) {
                                    basket = bsk;
                                    numBasket = n;
                                    onButtonPressed("open amount basket");
                                }
                            }
                        });
                    }
                    // Same selection rule as on first render: guest 1 lines by tap, others by long
                    // press, no duplicate option ids.
                    if (bsk.getBlindex()==1) {
                        int n = i;
                        tvProduct.setOnClickListener(v -> {
                            if (selectBasket.size()==0) {
                                selectBasket.add(n);
                                numIndexSelect = bsk.getBindex();
                                tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                            }
                            else { //не выделяем строки с уже выбранной опцией
                                Boolean newOption = true;
                                for (int k : selectBasket) {
                                    if (basketList.get(k).getOptionId().equals(bsk.getOptionId())) {
                                        newOption = false;
                                    }
                                }
                                if (newOption) {
                                    selectBasket.add(n);
                                    tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                                    if (bsk.getBindex() < numIndexSelect) numIndexSelect = bsk.getBindex();
                                }
                            }
                        });
                    }
                    else {
                        int n = i;
                        tvProduct.setOnLongClickListener(v -> {
                            if (selectBasket.size()==0) {
                                selectBasket.add(n);
                                numIndexSelect = bsk.getBindex();
                                tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                            }
                            else { //не выделяем строки с уже выбранной опцией
                                Boolean newOption = true;
                                for (int k : selectBasket) {
                                    if (basketList.get(k).getOptionId().equals(bsk.getOptionId())) {
                                        newOption = false;
                                    }
                                }
                                if (newOption) {
                                    selectBasket.add(n);
                                    tvProduct.setBackgroundColor(getResources().getColor(R.color.lightOrange));
                                    if (bsk.getBindex() < numIndexSelect) numIndexSelect = bsk.getBindex();
                                }
                            }
                            return false;
                        });
                    }

                    linBasket.addView(root);

                }
                // Markup rows use the totals computed by calcBsItogo and calculateItogo at the top
                // of this method.
                if (mainActivity.sumService>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Обслуживание");
                    Long kop = Math.round(mainActivity.sumService / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }
                if (mainActivity.sumDelivery>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Доставка");
                    Long kop = Math.round(mainActivity.sumDelivery / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }
                if (mainActivity.sumTimer>0) {
                    root = lI.inflate(R.layout.markup_item, linBasket, false);
                    TextView tvName = (TextView) root.findViewById(R.id.tvMarkupName);
                    TextView tvSumma = (TextView) root.findViewById(R.id.tvMarkupSumma);
                    tvName.setText("Оплата времени");
                    Long kop = Math.round(mainActivity.sumTimer / 10D);
                    tvSumma.setText(String.format("%d.%02d", kop / 100, kop % 100));
                    linBasket.addView(root);
                }
            }
            // setButtonPay runs after the loop because it needs the timeCook found there.
            tvSumOrder.setText(mainActivity.StringSumItogo);
            setButtonPay();
        } else {
            // Without an open order the lists stay empty and the total is blanked.
            tvSumOrder.setText("");
        }
    }

    /**
     * A shift number of 0 means no open shift. In that case the open-order checks all fail and
     * the user is asked to open one.
     */
    public void checkOpenSmena() {
        // Read from the numerator, so the result follows the shift number currently loaded from
        // storage.
        if (mainActivity.numerator.getSmena() == 0) {
            smenaOpen = false;
            showAlertOpenSmena();
        }
        else smenaOpen = true;
    }

    /**
     * True only with an open shift and a non-empty open-order number. It also sets edit: false in
     * state 6, true in any other state, unchanged when the order or its state is null. Being
     * called by almost every handler, it keeps edit current.
     */
    public Boolean orderIsOpen() {
        if (smenaOpen) if (mainActivity.numerator.getNumBasOpen().length()>0) {
            if (mainActivity.order != null && mainActivity.order.getState()!=null) {
                if (mainActivity.order.getState()==6) edit = false;
                else edit = true;
            }
            return true;
        }
        else return false;
        else return false;
    }

    public void reloadNumerator() {
        // Rereads the numerator before redrawing, so a new open-order number from elsewhere takes
        // effect; reloadView reads it again itself.
        mainActivity.numerator.getFromBase(context);
        reloadView();
    }

    /**
     * Saves only when an order is open, so no empty order is written.
     */
    public void saveOpenOrder() {
        if (orderIsOpen()) {
            mainActivity.order.saveToBase(context);
        }
    }

    /**
     * Cannot be dismissed; its only button asks the host to open a shift.
     */
    public void showAlertOpenSmena() {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle("Откройте смену")
                .setMessage("смена закрыта.")
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface din, int i) {
                                onButtonPressed("open smena");
                            }
                        }
                );
        AlertDialog alert = build.create();
        alert.show();
    }

    /**
     * Informational only; the button just closes the dialog.
     */
    public void showAlertOpenOrder() {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle("Откройте заказ")
                .setMessage("нет открытого заказа.")
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface din, int i) {
                            }
                        }
                );
        AlertDialog alert = build.create();
        alert.show();
    }

    /**
     * Cannot be dismissed; confirming opens the client screen so a client other than 1 can be
     * chosen.
     */
    public void showAlertOpenKlient() {
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        build.setTitle("Выберите клиента")
                .setMessage("Для выполнения выбранного действия выберите клиента.")
                .setCancelable(false)
                .setPositiveButton("Да",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface din, int i) {
                                onButtonPressed("klient");
                            }
                        }
                );
        AlertDialog alert = build.create();
        alert.show();
    }

    public String transactionID; //номер ID
    public Integer payNal; //фискальная сумма наличные
    public Integer payBeznal; //фискальная сумма безналичные
    public Integer payKredit; //фискальная сумма кредит
    public Integer inCashSumm;
    /**
     * Client phone copied by calcReturnSumm when a refund is prepared.
     */
    public String klientPhone;

    /**
     * Records a payment for the open order in a new kassa entry. sumNal and sumSdacha are rubles
     * and stored times 100, sumBez and sumSkidka are used as given. Shift cash grows by sumNal at
     * once, rounding is added to the discount, credit gets the sum less discount, and the order
     * becomes pay 2 when nothing is owed and not credit, else pay 1. It then prints the receipt
     * and sends the entry.
     */
    public void makePayment(Integer tip, Integer sumNal, Integer sumBez, Integer sumKred,
                            Integer sumSdacha, Integer sumSkidka, String komment, Integer orderWaiter) {
        // Staff id 1 means none given: it is replaced by the shift's staff member, and if that is
        // also 1, by the cashier below.
        if (orderWaiter == 1) orderWaiter = mainActivity.numerator.getPersonal();
        // Closing the base here blocks edits while the receipt is produced and for the rest of
        // this fragment's life.
        baseOpen = false; //закрываем базу
        Boolean closeOrder;
        if (orderWaiter == 1) orderWaiter = mainActivity.numerator.getKassirId();
        mainActivity.intSdacha = sumSdacha;
        mainActivity.intBeznal = sumBez;
        mainActivity.intOkrugl = sumSkidka;
        // Change is shown in whole rubles, so 50 displays as "50.00р".
        if (mainActivity.intSdacha>0) {
            mainActivity.showAlertSdacha(String.format("%d.%02d", mainActivity.intSdacha, 00)+"р","сдача");
        }
        //механика записи кассы и подготовки чека
        mainActivity.kassa = new Kassa();
        // The check number is taken and stored in the numerator before the entry is saved, so each
        // payment gets the next number.
        mainActivity.kassa.setNum(mainActivity.numerator.getNumCheck()+1);
        mainActivity.numerator.setNumCheck(mainActivity.kassa.getNum());
        // Shift cash is in rubles: paying 500 raises it by 500 while the entry stores 50000.
        mainActivity.numerator.setSmenaSumm(mainActivity.numerator.getSmenaSumm()+sumNal);
        mainActivity.numerator.saveToBase(context); //наличку сразу учитываем в смене
        mainActivity.kassa.setSmena(mainActivity.numerator.getSmena());
        mainActivity.kassa.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        mainActivity.kassa.setTip(tip);
        mainActivity.kassa.setNumDok(mainActivity.order.getOrder());
        mainActivity.kassa.setSumNal(sumNal*100);
        mainActivity.kassa.setSumBeznal(sumBez);
        // Rounding passed as sumSkidka is added to the order's discount, in the entry here and on
        // the order below.
        mainActivity.kassa.setSumSkidka(mainActivity.order.getSumSkidka()+mainActivity.intOkrugl);
        mainActivity.kassa.setSumSdacha(mainActivity.intSdacha*100);

        mainActivity.kassa.setUuid(UUID.randomUUID().toString());
        //если сумма к оплате в нал и безнал равна нолю и не кредит - считаем чек оплаченным и закрываем заказ
        if (sumNal==0 && sumBez==0 && !mainActivity.isKredit) {
            // A payment with no cash, no non-cash and no credit counts as settled and closes the
            // order with pay 2.
            closeOrder = true;
        }
        else closeOrder = false;
        // Credit records the whole sum less discount, since nothing was paid now.
        if (mainActivity.isKredit) {
            mainActivity.kassa.setSumKredit(mainActivity.order.getSumma() - mainActivity.order.getSumSkidka());
        } else mainActivity.kassa.setSumKredit(0);

        mainActivity.kassa.setIdKontragent(orderWaiter);
        mainActivity.kassa.setComment(komment);
        mainActivity.kassa.setFd("");
        mainActivity.kassa.setFp("");
        // A terminal payment keeps the terminal's transaction id so a later refund can reverse it;
        // SBP payments do not.
        if (mainActivity.set2can) { //сохраняем номер транзакции
            if (mainActivity.kassa.getSumBeznal()>0 && !mainActivity.isSBP) {
                mainActivity.kassa.setTransactionID(mainActivity.transactionItem.getID());
            }
        }
        // The entry is saved before the order changes, so checkOrderStatus and the receipt find
        // it.
        mainActivity.kassa.saveToBase(context); //вносим в кассу выручку
        if (closeOrder) mainActivity.order.setPay(2);
        else mainActivity.order.setPay(1);
        mainActivity.order.setSumSkidka(mainActivity.order.getSumSkidka()+mainActivity.intOkrugl);
        mainActivity.order.calcDiscont();
        mainActivity.order.saveToBase(context);
        mainActivity.edit = false; // контроль на редактирование чека
        // The receipt is built after the order is saved with its final discount and pay flag.
        mainActivity.createPayCheck();
        mainActivity.checkOrderStatus(mainActivity.order.getOrder(), context);
        mainActivity.sendKassaToCash(mainActivity.kassa);
    }


    /**
     * Builds one kitchen ticket per stock location that has a printer and at least one line of the
     * order, then prints them all. Tickets are 48 columns wide: header with order number, date,
     * location, waiter, client, table and guests, then that location's lines, a barcode of the
     * order number and the order's printable messages.
     */
    private void printBasket() {
        //получаем - формируем печать
        Boolean printCheck;
        // Locations without a printer flag are skipped, and so are printers with no address.
        for (Sklad sk : sklads) {
            if (sk.getPrinter()){
                printCheck = false;
                Printer pr = new Printer();
                pr= pr.getFromBaseBySklad(sk.getSid(),context);
                if (pr.getAddress()!=null) {
                    pr.clearCommandList();
                    // Shows the part after the hyphen of the order number, as on screen.
                    String s1 = "Заказ: " + mainActivity.order.getOrder().split("-")[1] + "\n";
                    pr.addText(s1, 0x11, "center");
                    s1 = "Дата: " + mainActivity.order.getDate();
                    // probelCheck pads the space between the two texts so the location name ends
                    // at column 48.
                    String s2 = s1+Printer.probelCheck(s1+sk.getName(),48)+sk.getName() +"\n";
                    pr.addText(s2, 0, "left");
                    s1 = "Официант: " + waiter.getFromBase(mainActivity.order.getWaiter(),context).getLastName()
                            + " " + waiter.getFromBase(mainActivity.order.getWaiter(),context).getFirstName() +"\n";
                    pr.addText(s1, 0, "left");
                    pr.addText("------------------------------------------------\n",0,"center");

                    pr.addText(klient.getName() + " " + klient.getPhone() + "\n",0,"right");
                    s1="Стол #" + mainActivity.order.getTable().toString();
                    s2="Гостей #" + mainActivity.order.getGosti();
                    // Table and guest count share one line, padded to 48 columns.
                    s1+=Printer.probelCheck(s1+s2,48)+s2+"\n";
                    pr.addText(s1, 0, "center");
                    pr.addText("------------------------------------------------\n",0,"center");
                    pr.addText(" Блюдо                               Количество \n",0,"center");
                    pr.addText("------------------------------------------------\n",0,"center");

                    for (int i = 0; i < basketList.size(); i++) {
                        Basket bk = basketList.get(i);
                        // Ids are compared as strings, so a line goes to the ticket whose location
                        // id has the same text.
                        if (bk.getSklad().toString().equals(sk.getSid().toString())) {
                            printCheck = true;
                            s1 = String.valueOf(i + 1) + ".";
                            // Weighed lines also print their unit after the amount.
                            if (bk.getOption().equals("весовой")) {
                                s2 = " (" + bk.getOption() + ") x " + bk.getAmount().toString()+bk.getUnit();
                            } else {
                                s2 = " (" + bk.getOption() + ") x " + bk.getAmount().toString();
                            }
                            if (bk.getBlindex()!=0) {
                                s1 = bk.getBlindex().toString()+"-"+s1;
                            }
                            String line = s1+bk.getName()+s2;
                            // Padding is measured on the line before upper-casing and the name
                            // printed upper-case, so the amount part sits at the right edge.
                            s2 = s1+bk.getName().toUpperCase()+Printer.probelCheck(line,48)+s2;
                            pr.addText(s2 + "\n", 0, "");
                        }
                    }

                    pr.addText("------------------------------------------------\n",0,"center");
                    ArrayList<Chut> checkFinish = Chut.getFromBaseForPrint(mainActivity.order.getOrder(), context);
                    pr.addBarcode(mainActivity.order.getOrder());
                    for (Chut ch : checkFinish) {
                        pr.addText(ch.getText()+"\n", 0, "center");
                    }
                    if (pr.getInterf().equals("0")) pr.addPrintCut();
                    // A ticket is queued only when some line matched, so locations with nothing in
                    // this order print nothing.
                    if (printCheck)
                        mainActivity.printers.add(pr);
                }
            }
        }
        // Printing starts once after all tickets are queued.
        mainActivity.makePrint();
    }

    /**
     * Saves the open order and the numerator when the fragment stops, so edits not yet saved by a
     * handler persist.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (orderIsOpen()) {
            if (mainActivity.order.getOrder()!=null) {
                mainActivity.order.saveToBase(context); //сохраняем в базе заказ
            }
            mainActivity.numerator.saveToBase(context);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other context fails at attach
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no commands reach a detached host.
        mListener = null;
    }

    /**
     * Sends a command string such as "payment", "klient" or "open table" to the host, which
     * decides which screen to open.
     */
    public void onButtonPressed(String tip) {
        if (mListener != null) {
            mListener.onFragmentInteraction(tip);
        }
    }

    /**
     * Implemented by the host activity to receive the fragment's command strings.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String tip);
    }
}
