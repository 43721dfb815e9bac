/*
 * Shows the waiter's orders for the mode held in the activity's openOrdersTip ("open", "table",
 * "close", "back" or "return"), with one inflated order_item row per order in the linOrders
 * container. onCreate takes the host MainActivity, its application context and its shared
 * Numerator. onCreateView builds the first list for the current mode. The mode buttons change
 * openOrdersTip and then call reloadView, which queries the orders again and rebuilds the rows in
 * place. Navigation goes to the host as string messages through OnFragmentInteractionListener, and
 * tapping a row stores that order's id in the Numerator before sending "basket".
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Numerator;
import ru.norvilio.norvilio.waiter.models.OpenOrder;
import ru.norvilio.norvilio.waiter.models.StatusOrder;

public class OrdersFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private LayoutInflater ltInflater;
    private Context context;
    private ArrayList<OpenOrder> openOrders;
    private LinearLayout linBasket;
    private TextView nameOrders;
    private Numerator numerator;
    private Integer smena_id;
    private ImageButton btTable;
    private ImageButton btBack;
    private ImageButton btOpenOrder;
    private ImageButton btReturn;
    private ImageButton btReturned;
    private ImageButton btItems;

    public OrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means the fragment can only be hosted by MainActivity, and openOrdersTip,
        // openOrdersParam and numerator are read from that shared instance on every later render.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        numerator = mainActivity.numerator;
        // The shift is captured once here, but the "close" mode calls numerator.getSmena() again
        // on each render, so a shift change is still picked up there.
        smena_id = numerator.getSmena();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_orders, container, false);

        // Each view field is assigned here because reloadView later reads these fields instead of
        // searching the view again.
        nameOrders = view.findViewById(R.id.tvName);
        btTable = view.findViewById(R.id.btTable);
        btTable.setOnClickListener(v -> onButtonPressed("open table"));
        btItems = view.findViewById(R.id.btItems);
        btItems.setOnClickListener(v -> onButtonPressed("items"));
        btBack = view.findViewById(R.id.btBack);
        btBack.setOnClickListener(v -> onButtonPressed("back"));
        btOpenOrder = view.findViewById(R.id.btOpenOrder);
        // The mode buttons only switch openOrdersTip and rebuild the list in place, so the
        // fragment is not recreated.
        btOpenOrder.setOnClickListener(view1 -> {
            mainActivity.openOrdersTip = "open";
            reloadView();
        });
        ImageButton btNewOrder = view.findViewById(R.id.btNewOrder);
        // Clears numselect and the mode before asking the activity for a new order number, so a
        // later render does not reuse the previous list mode.
        btNewOrder.setOnClickListener(view1 -> {
            mainActivity.numselect = 0;
            mainActivity.openOrdersTip = "";
            mainActivity.getNumOrder();
        });
        btReturn = view.findViewById(R.id.btReturn);
        btReturn.setOnClickListener(v -> {
            mainActivity.openOrdersTip = "back";
            reloadView();
        });
        btReturned = view.findViewById(R.id.btReturned);
        btReturned.setOnClickListener(v -> {
            mainActivity.openOrdersTip = "return";
            reloadView();
        });

        // The mode string picks the data source, the title and which mode buttons show. "table"
        // filters by openOrdersParam and leaves button visibility as it was. A string that matches
        // none of the modes leaves openOrders at its previous value.
        if (mainActivity.openOrdersTip.equals("open")) {
            openOrders = OpenOrder.getOpenOrder(context);
            nameOrders.setText("открытые заказы");
            btOpenOrder.setVisibility(View.GONE);
            btReturn.setVisibility(View.GONE);
            btReturned.setVisibility(View.GONE);
        } else {
            if (mainActivity.openOrdersTip.equals("table")) {
                openOrders = OpenOrder.getFromBaseTable(mainActivity.openOrdersParam, context);
                nameOrders.setText("заказы стол: " + mainActivity.openOrdersParam);
            } else {
                if (mainActivity.openOrdersTip.equals("close")) {
                    openOrders = OpenOrder.getGoodBySmena(numerator.getSmena(), context);
                    nameOrders.setText("завершенные заказы");
                    btReturn.setVisibility(View.VISIBLE);
                    btOpenOrder.setVisibility(View.GONE);
                    btReturned.setVisibility(View.GONE);

                    // Completed, to-return and returned lists hide the items button. Only
                    // reloadView's "open" branch makes it visible again.
                    btItems.setVisibility(View.GONE);
                } else {
                    if (mainActivity.openOrdersTip.equals("back")) {
                        openOrders = OpenOrder.getBack(context);
                        nameOrders.setText("заказы на возврат");
                        btOpenOrder.setVisibility(View.GONE);
                        btReturn.setVisibility(View.GONE);
                        btReturned.setVisibility(View.VISIBLE);

                        btItems.setVisibility(View.GONE);
                    } else {
                        if (mainActivity.openOrdersTip.equals("return")) {
                            openOrders = OpenOrder.getReturn(context);
                            nameOrders.setText("возвраты");
                            btOpenOrder.setVisibility(View.VISIBLE);
                            btReturn.setVisibility(View.GONE);
                            btReturned.setVisibility(View.GONE);

                            btItems.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        linBasket = view.findViewById(R.id.linOrders);
        // A null list renders no rows and leaves the container empty.
        if (openOrders !=null) {
            for (int i = 0; i < openOrders.size(); i++) {
                OpenOrder openOrder = openOrders.get(i);
                // A fresh StatusOrder per row maps that order's status and pay values to the strip
                // colour and the status text.
                StatusOrder statusOrder = new StatusOrder();
                statusOrder.setMainActivity(mainActivity);
                statusOrder.setStatus(openOrder.getStatus());
                statusOrder.setPay(openOrder.getPay());

                View itemOrder = inflater.inflate(R.layout.order_item, linBasket, false);

                TextView tvStatus = itemOrder.findViewById(R.id.tvStatus);
                TextView tvOrderId = itemOrder.findViewById(R.id.tvOrderId);
                TextView tvOrderSumma = itemOrder.findViewById(R.id.tvOrderSumma);
                TextView tvOrderData = itemOrder.findViewById(R.id.tvOrderData);
                TextView tvOrderLine = itemOrder.findViewById(R.id.tvOrderLine);
                TextView tvOrderStatus = itemOrder.findViewById(R.id.tvOrderStatus);
                TextView tvOrderKlient = itemOrder.findViewById(R.id.tvOrderKlient);
                TextView tvStol = itemOrder.findViewById(R.id.tvStol);
                tvStatus.setBackgroundColor(statusOrder.getColor());
                // Shows only the part after the first hyphen of the order id, for example "12-345"
                // shows "345".
                tvOrderId.setText(openOrder.getOrder_id().split("-")[1]);
                // The sum is kept in hundredths, so 12345 is shown as "123.45" (12345 / 100 = 123,
                // 12345 % 100 = 45, padded to two digits).
                tvOrderSumma.setText(String.format("%d.%02d", openOrder.getSumma() / 100, openOrder.getSumma() % 100));
                tvOrderData.setText(openOrder.getDate_open());
                tvOrderLine.setText(openOrder.getDate_dead());
                tvOrderStatus.setText(statusOrder.getTextStatus());
                tvOrderKlient.setText(openOrder.getKlient());
                tvStol.setText("стол " + openOrder.getStol().toString());

                // The lambda captures this iteration's openOrder, so each row opens its own order.
                // The id is saved through the Numerator before the host is told to show the
                // basket.
                itemOrder.setOnClickListener(v -> {
                    numerator.setNumBasOpen(openOrder.getOrder_id());
                    numerator.saveToBase(context);
                    OrdersFragment.this.onButtonPressed("basket");
                });

                linBasket.addView(itemOrder);
            }
        }


        return view;
    }
    /**
     * Repeats onCreateView's mode selection against the current view, so it must only be called
     * while getView() is non-null, that is after onCreateView and before the view is destroyed.
     * Unlike the first render, the "open" branch also makes the items button visible again.
     */
    public void reloadView() {
        if (mainActivity.openOrdersTip.equals("open")) {
            openOrders = OpenOrder.getOpenOrder(context);
            nameOrders.setText("открытые заказы");
            btOpenOrder.setVisibility(View.GONE);
            btReturn.setVisibility(View.GONE);
            btReturned.setVisibility(View.GONE);
            btItems.setVisibility(View.VISIBLE);
        } else {
            if (mainActivity.openOrdersTip.equals("table")) {
                openOrders = OpenOrder.getFromBaseTable(mainActivity.openOrdersParam, context);
                nameOrders.setText("заказы стол: " + mainActivity.openOrdersParam);
            } else {
                if (mainActivity.openOrdersTip.equals("close")) {
                    openOrders = OpenOrder.getGoodBySmena(numerator.getSmena(), context);
                    nameOrders.setText("завершенные заказы");
                    btReturn.setVisibility(View.VISIBLE);
                    btOpenOrder.setVisibility(View.GONE);
                    btReturned.setVisibility(View.GONE);
                    btItems.setVisibility(View.GONE);
                } else {
                    if (mainActivity.openOrdersTip.equals("back")) {
                        openOrders = OpenOrder.getBack(context);
                        nameOrders.setText("заказы на возврат");
                        btOpenOrder.setVisibility(View.GONE);
                        btReturn.setVisibility(View.GONE);
                        btReturned.setVisibility(View.VISIBLE);
                        btItems.setVisibility(View.GONE);
                    } else {
                        if (mainActivity.openOrdersTip.equals("return")) {
                            openOrders = OpenOrder.getReturn(context);
                            nameOrders.setText("возвраты");
                            btOpenOrder.setVisibility(View.VISIBLE);
                            btReturn.setVisibility(View.GONE);
                            btReturned.setVisibility(View.GONE);
                            btItems.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        View view =  getView();
        // The inflater passed to onCreateView is not kept, so a new one is taken from the fragment
        // for the row layouts.
        ltInflater = getLayoutInflater();
        linBasket = view.findViewById(R.id.linOrders);
        // Existing rows are removed first. Otherwise each reload would append a second copy of the
        // list under the old one.
        linBasket.removeAllViews();
        // This loop has no null guard, unlike the one in onCreateView, so it needs openOrders to
        // be set by the mode branch above or by an earlier render.
        for (int i = 0; i < openOrders.size(); i++) {
            OpenOrder openOrder = openOrders.get(i);

            StatusOrder statusOrder = new StatusOrder();
            statusOrder.setMainActivity(mainActivity);
            statusOrder.setStatus(openOrder.getStatus());
            statusOrder.setPay(openOrder.getPay());

            View itemOrder = ltInflater.inflate(R.layout.order_item, linBasket, false);

            TextView tvStatus = itemOrder.findViewById(R.id.tvStatus);
            TextView tvOrderId = itemOrder.findViewById(R.id.tvOrderId);
            TextView tvOrderSumma = itemOrder.findViewById(R.id.tvOrderSumma);
            TextView tvOrderData = itemOrder.findViewById(R.id.tvOrderData);
            TextView tvOrderLine = itemOrder.findViewById(R.id.tvOrderLine);
            TextView tvOrderStatus = itemOrder.findViewById(R.id.tvOrderStatus);
            TextView tvOrderKlient = itemOrder.findViewById(R.id.tvOrderKlient);
            TextView tvStol = itemOrder.findViewById(R.id.tvStol);
            tvStatus.setBackgroundColor(statusOrder.getColor());
            tvOrderId.setText(openOrder.getOrder_id().split("-")[1]);
            tvOrderSumma.setText(String.format("%d.%02d", openOrder.getSumma() / 100, openOrder.getSumma() % 100));
            tvOrderData.setText(openOrder.getDate_open());
            tvOrderLine.setText(openOrder.getDate_dead());
            tvOrderStatus.setText(statusOrder.getTextStatus());
            tvOrderKlient.setText(openOrder.getKlient());
            tvStol.setText("стол " + openOrder.getStol().toString());

            itemOrder.setOnClickListener(v -> {
                numerator.setNumBasOpen(openOrder.getOrder_id());
                numerator.saveToBase(context);
                OrdersFragment.this.onButtonPressed("basket");
            });

            linBasket.addView(itemOrder);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Messages are forwarded only while a listener is attached. Between onDetach and the next
     * onAttach, presses are dropped silently.
     */
    public void onButtonPressed(String inString) {
        if (mListener != null) {
            mListener.onFragmentInteraction(inString);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, not later on the first button press.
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
        // Dropping the reference after detach stops the fragment from calling into, or holding on
        // to, an activity that is no longer its host.
        mListener = null;
    }

    /**
     * The host receives plain strings. This fragment sends "open table", "items", "back" and
     * "basket", and the host picks the next screen from them.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
