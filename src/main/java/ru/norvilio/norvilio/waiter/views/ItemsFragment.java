/*
 * Shows a list of baskets, loaded through Basket's static getFromBase* methods, and lets the user
 * select some of them or act on them. Which set is shown depends on state kept on MainActivity: an
 * open order number, a table, the ready list, or the full cook queue. onCreate picks the list and
 * a mode string; onCreateView inflates the layout, wires the buttons and builds one row per
 * basket. reloadView repeats that selection and row building after each change. The selection
 * lives in MainActivity.selectedBaskets, which the activity's send and reject actions also read.
 * Navigation requests go to the host through OnFragmentInteractionListener, which onAttach
 * requires the host to implement.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Basket;
import ru.norvilio.norvilio.waiter.models.Numerator;
import ru.norvilio.norvilio.waiter.models.Order;

/**
 * Both onCreateView and reloadView build rows from the same baskets list and the same mode, so any
 * change to row building has to be made in both places.
 */
public class ItemsFragment extends Fragment {

    private Context context;
    private Numerator numerator;
    private MainActivity mainActivity;
    ImageButton btBack, btOrders, btTable, btNewOrder;
    Button btSend, btReject, btReset;

    /**
     * Holds the baskets that are currently rendered; it is replaced on each reload, and its source
     * depends on the checks in onCreate.
     */
    private ArrayList<Basket> baskets;
    private OnFragmentInteractionListener mListener;
    private LayoutInflater ltInflater;
    private LinearLayout linBasket, linButtonBottom, linButtonTop;
    private TextView tvName;
    /**
     * One of "order", "table", "ready" or "all"; the header switch matches on these exact strings.
     */
    private String mode;
    private View view;
    private Integer smena_id;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

    public ItemsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, and a different host fails here with
        // ClassCastException; the numerator and every shared field below are read from it.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        numerator = mainActivity.numerator;
        smena_id = numerator.getSmena() ;

        // A non-empty open basket number takes precedence over openOrdersTip, so with
        // getNumBasOpen "5-12" the mode is "order" even if openOrdersTip is "table".
        if (mainActivity.numerator.getNumBasOpen().length()>0) {
            baskets = Basket.getFromBaseListByOrder(mainActivity.numerator.getNumBasOpen(), context);
            mode = "order";
        } else if (mainActivity.openOrdersTip.equals("table")) {
            baskets = Basket.getFromBaseListByTable(mainActivity.openOrdersParam, context);
            mode = "table";
        } else if (mainActivity.openOrdersTip.equals("ready")) {
            baskets = Basket.getFromBaseReadyList(context);
            mode = "ready";
        } else {
            baskets = Basket.getFromBaseCookList(context);
            mode = "all";
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_items, container, false);
        linButtonBottom = view.findViewById(R.id.linButtonBottom);
        linButtonTop = view.findViewById(R.id.linButtonTop);

        btSend = view.findViewById(R.id.btSend);
        btSend.setOnClickListener(v ->
                mainActivity.sendBaskets());

        btReject = view.findViewById(R.id.btReject);
        btReject.setOnClickListener(v ->
                mainActivity.rejectBaskets());

        btReset = view.findViewById(R.id.btReset);
        btReset.setOnClickListener(v -> {
                    // Emptying the shared selection and rebuilding removes every highlight and
                    // swaps the button bars back.
                    mainActivity.selectedBaskets.clear();
                    reloadView();
                }
        );

        tvName = view.findViewById(R.id.tvName);
        // mode is always one of the four cases, so a header is always set; the header is set only
        // here and in reloadView.
        switch (mode) {
            case "all":
                tvName.setText("очередь выдачи");
                break;
            case "order":
                // Shows the part after the first dash, so "5-12" displays "12"; an order number
                // with no dash would throw ArrayIndexOutOfBoundsException.
                tvName.setText("очередь выдачи заказ: " + mainActivity.numerator.getNumBasOpen().split("-")[1]);
                break;
            case "ready":
                tvName.setText("готовы к выдаче");
                break;
            case "table":
                tvName.setText("очередь выдачи стол: " + mainActivity.openOrdersParam);
                break;
        }

        btBack = view.findViewById(R.id.btBack);
        btBack.setOnClickListener(v ->
                onButtonPressed("back"));

        btOrders = view.findViewById(R.id.btOrders);
        // The selection is dropped and openOrdersTip is set to "open" before the host receives
        // "orders".
        btOrders.setOnClickListener(v -> {
            mainActivity.selectedBaskets.clear();
            mainActivity.openOrdersTip = "open";
            onButtonPressed("orders");
        });

        btTable = view.findViewById(R.id.btTable);
        btTable.setOnClickListener(v -> {
            mainActivity.selectedBaskets.clear();
            // Clearing the open basket number and openOrdersTip means the next list selection no
            // longer takes the "order" or "table" branch.
            mainActivity.numerator.setNumBasOpen("");
            mainActivity.openOrdersTip = "";
            onButtonPressed("open table");
        });

        btNewOrder = view.findViewById(R.id.btNewOrder);
        btNewOrder.setOnClickListener(v -> {
            mainActivity.selectedBaskets.clear();
            mainActivity.numselect=0;
            mainActivity.openOrdersTip = "";
            // This goes straight to the activity rather than through the listener, after resetting
            // numselect and the selection.
            mainActivity.getNumOrder();
        });

        linBasket = view.findViewById(R.id.linOrders);

        for (int i = 0; i < baskets.size(); i++) {

            Basket bask = baskets.get(i);
            View item = inflater.inflate(R.layout.items_item, linBasket, false);

            RelativeLayout rlItem = item.findViewById(R.id.rlayout);

            // The selection key joins bindex and order id as text, so bindex 3 with order id
            // "5-12" gives "35-12". A selected row is highlighted first. Otherwise status 2 and
            // status 3 each get their own background, and any other status keeps the layout's
            // default.
            if (mainActivity.selectedBaskets.containsKey(bask.getBindex().toString() + bask.getOrdid()))
                rlItem.setBackground(getResources().getDrawable(R.drawable.status_select));
            else if (bask.getStatus() == 2)
                rlItem.setBackground(getResources().getDrawable(R.drawable.status2));
            else if (bask.getStatus() == 3)
                rlItem.setBackground(getResources().getDrawable(R.drawable.status4));

            ImageView imageView = item.findViewById(R.id.ivTime);

            Integer timeStatus = bask.getTimeStatus();

            // Thresholds are checked from high to low: 75 gives status0, 45 gives status1, 10
            // gives status3, and 0 or any negative value gives status9. The last branch catches
            // every value that remains.
            if (timeStatus > 60) imageView.setBackgroundColor(getResources().getColor(R.color.status0));
            else if (timeStatus > 30)
                imageView.setBackgroundColor(getResources().getColor(R.color.status1));
            else if (timeStatus > 0)
                imageView.setBackgroundColor(getResources().getColor(R.color.status3));
            else if (timeStatus <= 0)
                imageView.setBackgroundColor(getResources().getColor(R.color.status9));


            TextView tOrdId = item.findViewById(R.id.tvOrderId);
            TextView tTime = item.findViewById(R.id.tvTime);
            TextView tKlient = item.findViewById(R.id.tvKlient);
            TextView tName = item.findViewById(R.id.tvProductName);
            TextView tOption = item.findViewById(R.id.tvOption);
            TextView tAmount = item.findViewById(R.id.tvAmount);
            TextView tTable = item.findViewById(R.id.tvTable);

            // The order column uses the same text after the first dash that the header uses.
            tOrdId.setText(bask.getOrdid().split("-")[1]);
            tTime.setText(bask.getTimeElapsed().toString());
            tName.setText(bask.getName());
            tOption.setText(bask.getOption());
            // For the weighted option the unit is appended with no space, so an amount of 2 with a
            // unit of "kg" displays "2kg"; for any other option only the amount is shown.
            tAmount.setText((bask.getOption().equals("весовой")) ? bask.getAmount().toString()+bask.getUnit() : bask.getAmount().toString());
            tKlient.setText(bask.getBlindex().toString());
            tTable.setText(bask.getTable().toString());

            // Rows with status below 3 toggle selection. Rows with status 3 or higher open a
            // dialog instead, and they can never be selected.
            if (bask.getStatus() < 3)
                item.setOnClickListener(v -> {
                    updateSelectedbasket(bask);
                });
            else {
                // The order is loaded while the row is built, so the pay check reflects the moment
                // of building, not the moment of the click.
                Order order = new Order().getFromBase(bask.getOrdid(),context);
                if (order.getPay() > 0)
                    item.setOnClickListener(v -> {
                        // The basket is stored on the activity before the dialog opens, so the
                        // dialog's handlers know which row was tapped.
                        mainActivity.basketSelect = bask;
                        mainActivity.showAlertBack();
                    });
                else
                    item.setOnClickListener(v -> {
                        mainActivity.basketSelect = bask;
                        mainActivity.showAlertResell();
                    });

            }

            linBasket.addView(item);
        }

        // This must run after the rows are built, so that the bars match the selection as shown.
        setVisibilityButtons();

        return view;
    }

    /**
     * Relies on tvName, linBasket and the button bars set in onCreateView, so it must only run
     * after the view exists. It repeats the list choice from onCreate, so a change to MainActivity
     * state takes effect here.
     */
    public void reloadView() {
        ltInflater = getLayoutInflater();
        // Existing rows are removed first; without this every reload would append a second copy of
        // the list.
        linBasket.removeAllViews();

        if (mainActivity.numerator.getNumBasOpen().length()>0) {
            baskets = Basket.getFromBaseListByOrder(mainActivity.numerator.getNumBasOpen(), context);
            mode = "order";
        } else if (mainActivity.openOrdersTip.equals("table")) {
            baskets = Basket.getFromBaseListByTable(mainActivity.openOrdersParam, context);
            mode = "table";
        } else if (mainActivity.openOrdersTip.equals("ready")) {
            baskets = Basket.getFromBaseReadyList(context);
            mode = "ready";
        } else {
            baskets = Basket.getFromBaseCookList(context);
            mode = "all";
        }

        switch (mode) {
            case "all":
                tvName.setText("очередь выдачи");
                break;
            case "order":
                tvName.setText("очередь выдачи заказ: " + mainActivity.numerator.getNumBasOpen().split("-")[1]);
                break;
            case "ready":
                tvName.setText("готовы к выдаче");
                break;
            case "table":
                // Unlike onCreateView, the table header here has no colon after the label.
                tvName.setText("очередь выдачи стол " + mainActivity.openOrdersParam);
                break;
        }

        for (int i = 0; i < baskets.size(); i++) {

            Basket bask = baskets.get(i);
            View item = ltInflater.inflate(R.layout.items_item, linBasket, false);

            RelativeLayout rlItem = item.findViewById(R.id.rlayout);

            if (mainActivity.selectedBaskets.containsKey(bask.getBindex().toString() + bask.getOrdid()))
                rlItem.setBackground(getResources().getDrawable(R.drawable.status_select));
            else if (bask.getStatus() == 2)
                rlItem.setBackground(getResources().getDrawable(R.drawable.status2));
            else if (bask.getStatus() == 3)
                rlItem.setBackground(getResources().getDrawable(R.drawable.status4));

            ImageView imageView = item.findViewById(R.id.ivTime);

            Integer timeStatus = bask.getTimeStatus();

            if (timeStatus > 60)
                imageView.setBackgroundColor(getResources().getColor(R.color.status0));
            else if (timeStatus > 30)
                imageView.setBackgroundColor(getResources().getColor(R.color.status1));
            else if (timeStatus > 0)
                imageView.setBackgroundColor(getResources().getColor(R.color.status3));
            else if (timeStatus <= 0)
                imageView.setBackgroundColor(getResources().getColor(R.color.status9));

            TextView tOrdId = item.findViewById(R.id.tvOrderId);
            TextView tTime = item.findViewById(R.id.tvTime);
            TextView tKlient = item.findViewById(R.id.tvKlient);
            TextView tName = item.findViewById(R.id.tvProductName);
            TextView tOption = item.findViewById(R.id.tvOption);
            TextView tAmount = item.findViewById(R.id.tvAmount);
            TextView tTable = item.findViewById(R.id.tvTable);

            tOrdId.setText(bask.getOrdid().split("-")[1]);
            tTime.setText(bask.getTimeElapsed().toString());
            tName.setText(bask.getName());
            tOption.setText(bask.getOption());
            tAmount.setText((bask.getOption().equals("весовой")) ? bask.getAmount().toString()+bask.getUnit() : bask.getAmount().toString());
            tKlient.setText(bask.getBlindex().toString());
            tTable.setText(bask.getTable().toString());

            if (bask.getStatus() < 3)
                item.setOnClickListener(v ->
                        updateSelectedbasket(bask));
            else {
                Order order = new Order().getFromBase(bask.getOrdid(),context);
                if (order.getPay() > 0)
                    item.setOnClickListener(v -> {
                        mainActivity.basketSelect = bask;
                        mainActivity.showAlertBack();
                    });
                else
                    item.setOnClickListener(v -> {
                        mainActivity.basketSelect = bask;
                        mainActivity.showAlertResell();
                    });

            }

            linBasket.addView(item);
        }

        setVisibilityButtons();
    }

    private void setVisibilityButtons() {

        // A non-empty selection shows the bottom bar and hides the top bar; an empty selection
        // does the reverse.
        if (mainActivity.selectedBaskets.size() > 0) {
            linButtonBottom.setVisibility(View.VISIBLE);
            linButtonTop.setVisibility(View.GONE);
        } else {
            linButtonBottom.setVisibility(View.GONE);
            linButtonTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the basket under the same key format used for highlighting, then rebuilds the whole
     * list so both the highlight and the button bars update. Every click reloads the baskets
     * through the Basket getters.
     */
    private void updateSelectedbasket(Basket bask) {
        if (mainActivity.selectedBaskets.containsKey(bask.getBindex().toString() + bask.getOrdid()))
            mainActivity.selectedBaskets.remove(bask.getBindex().toString() + bask.getOrdid());
        else
            mainActivity.selectedBaskets.put(bask.getBindex().toString() + bask.getOrdid(), bask);

        reloadView();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException, instead of failing silently on the first button press.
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
        // Once this is cleared, onButtonPressed does nothing after the fragment is detached.
        mListener = null;
    }

    /**
     * Forwards plain command strings to the host; this fragment sends "back", "orders" and "open
     * table".
     */
    public void onButtonPressed(String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(data);
        }
    }
}
