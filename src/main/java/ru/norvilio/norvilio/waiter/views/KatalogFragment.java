/*
 * Shows the catalogue as a grid of tiles and passes the chosen product to the host activity.
 * onCreateView wires the toolbar buttons, fills the order header and calls reloadView, which
 * rebuilds every tile from CafeMenu for the category held in categoryIndex. A category tile sets
 * categoryIndex and rebuilds; goHome resets it to 0. A product tile goes through selectOption,
 * which sends a single option at once or asks for one in a dialog, and sendProduct hands item id,
 * option id and option name to the listener set in onAttach. onCreate must run before
 * onCreateView, because the header and buttons read mainActivity.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.CafeMenu;
import ru.norvilio.norvilio.waiter.models.Item;
import ru.norvilio.norvilio.waiter.models.Option;

/**
 * Каталог: плитки категорий, затем подкатегории и товары выбранной категории. Выбор товара
 * передается в MainActivity через onFragmentInteraction(itemId, optionId, unit). The host
 * activity must implement OnFragmentInteractionListener.
 */
public class KatalogFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; each callback checks it for null, so clicks after
     * detach are dropped.
     */
    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private Context context;
    private TableLayout tabLayout;
    private TextView tvNumOrder, tvSumOrder, tvMessage;
    private Integer widthtab;
    // выбранная категория, 0 - верхний уровень
    public Integer categoryIndex = 0;

    /**
     * Tiles per table row: newTile starts a new row once the last one holds this many, and the
     * tile width is divided by it.
     */
    int COLUMNS = 2;

    public KatalogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity. The field is set here because
        // onCreateView reads the order number, sum and guest selection through it.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_katalog, container, false);
        // Tile width is the root's layout-params width divided by COLUMNS, computed once per view;
        // a width of 800 with 2 columns gives tiles 400 wide.
        widthtab = view.getLayoutParams().width / COLUMNS;
        tabLayout = (TableLayout) view.findViewById(R.id.tableMenu);
        // With every column set to shrink and stretch, the tiles of a row share its width.
        tabLayout.setShrinkAllColumns(true);
        tabLayout.setStretchAllColumns(true);
        ImageButton btOpen = (ImageButton) view.findViewById(R.id.btOpenOrder);
        btOpen.setOnClickListener(v -> onButtonPressed("basket"));
        ImageButton btGuest = (ImageButton) view.findViewById(R.id.btGuest);
        btGuest.setOnClickListener(v -> mainActivity.selectGuest());
        ImageButton btHome = (ImageButton) view.findViewById(R.id.btHome);
        btHome.setOnClickListener(v -> goHome());
        ImageButton btBack = (ImageButton) view.findViewById(R.id.btBack);
        btBack.setOnClickListener(v -> onButtonPressed("back"));
        tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        setOrderSumma();
        reloadView();
        return view;
    }

    /**
     * Строит плитки: подкатегории выбранной категории, затем ее товары, по COLUMNS в строке.
     */
    public void reloadView() {
        // Every row is removed so the rebuild starts from an empty table, and newTile then opens a
        // fresh first row.
        tabLayout.removeAllViews();
        for (CafeMenu cm : CafeMenu.getListMenuName(context)) {
            // Only entries whose parent equals the current category become category tiles; at 0
            // these are the top-level categories.
            if (cm.getParent().equals(categoryIndex)) {
                View tile = newTile(cm.getCategory(), "");
                // The click only changes categoryIndex and rebuilds the whole table, so moving
                // down the tree keeps no other state.
                tile.setOnClickListener(v -> {
                    categoryIndex = cm.getCategoryId();
                    reloadView();
                });
            }
        }
        if (categoryIndex > 0) {
            for (Item product : CafeMenu.getProductListByCategory(categoryIndex, context)) {
                // Each product is reloaded by id, so the tile and later the option choice use the
                // full record with its options.
                Item item = new Item().getFromBase(product.getId(), context);
                String price = "";
                if (item.getOption() != null) {
                    // The tile shows the first option's price, stored in hundredths: p / 100 and p
                    // % 100 padded to two digits, so 12550 becomes "125.50" and 5 becomes "0.05".
                    // Without options the price stays empty.
                    Integer p = item.getOption().get(0).getPrice();
                    price = String.format("%d.%02d", p / 100, p % 100);
                }
                View tile = newTile(item.getName(), price);
                // The lambda captures this item, so each tile selects its own product after the
                // loop has moved on.
                tile.setOnClickListener(v -> selectOption(item));
            }
        }
    }

    // плитка в последней строке таблицы или в новой, если та заполнена
    private View newTile(String name, String num) {
        // On an empty table the index is -1 and getChildAt gives null, which starts the first row.
        TableRow row = (TableRow) tabLayout.getChildAt(tabLayout.getChildCount() - 1);
        if (row == null || row.getChildCount() == COLUMNS) {
            row = new TableRow(tabLayout.getContext());
            tabLayout.addView(row);
        }
        // The tile is inflated with the row as parent so it gets TableRow layout params, whose
        // width is then overridden.
        View tile = getLayoutInflater().inflate(R.layout.menu_room, row, false);
        tile.getLayoutParams().width = widthtab;
        ((TextView) tile.findViewById(R.id.tvNameGroup)).setText(name);
        ((TextView) tile.findViewById(R.id.tvNum)).setText(num);
        row.addView(tile);
        return tile;
    }

    // товар с одной ценой идет в корзину сразу, с несколькими - после выбора варианта
    private void selectOption(Item item) {
        ArrayList<Option> options = item.getOption();
        // A product without options does nothing when tapped.
        if (options == null) return;
        if (options.size() == 1) {
            sendProduct(item, options.get(0));
        } else {
            // Dialog entries are the option names in list order, so the tapped index `which` picks
            // the same Option back.
            String[] names = new String[options.size()];
            for (int i = 0; i < options.size(); i++) names[i] = options.get(i).getOpt();
            new AlertDialog.Builder(mainActivity).setTitle(item.getName())
                    .setItems(names, (dialog, which) -> sendProduct(item, options.get(which))).show();
        }
    }

    private void sendProduct(Item item, Option option) {
        if (mListener != null) {
            // Ids go out as strings; the unit passed is the option's name.
            mListener.onFragmentInteraction(item.getId().toString(), option.getOptid().toString(), option.getOpt());
        }
    }

    public void goHome() {
        categoryIndex = 0;
        reloadView();
    }

    public void setOrderSumma() {
        // An empty number means no open order. Otherwise the second dash-separated part is shown,
        // so "3-17" shows "Заказ: 17".
        if (mainActivity.numerator.getNumBasOpen().length() > 0) {
            tvNumOrder.setText("Заказ: " + mainActivity.numerator.getNumBasOpen().split("-")[1]);
            tvSumOrder.setText(mainActivity.StringSumItogo);
        } else {
            tvNumOrder.setText("Заказ: новый");
            tvSumOrder.setText("");
        }
    }

    public void setTextMessage(String message) {
        tvMessage.setText(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws at once, not on the first click.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * The one-argument form carries navigation words such as "basket" and "back"; the
     * three-argument form carries a chosen product.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
        void onFragmentInteraction(String itemId, String optionId, String unit);
    }
}
