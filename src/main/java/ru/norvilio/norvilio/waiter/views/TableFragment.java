/*
 * Shows a grid of hall buttons, or of the tables of one hall, two cells per row, inside the
 * layout's tableMenu container. onCreate loads the halls and gives each a consecutive range of
 * table numbers. onCreateView and reloadView build the hall grid when there is more than one hall;
 * otherwise showTables draws the single hall's tables directly. Taps write the chosen table into
 * shared MainActivity fields (numselect, openOrdersParam, openOrdersTip) before calling the
 * activity or sending a string message to the host listener. selectRoom tells the back button
 * whether to return to the hall list or report "back" to the host.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Room;
import ru.norvilio.norvilio.waiter.models.Stol;

public class TableFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private LayoutInflater ltInflater;
    private View view;
    private MainActivity mainActivity;
    private TextView tvNumOrder;
    private TextView tvSumOrder;
    /**
     * widthview is the root view's declared layout width; widthtab is that width divided by
     * COLUMNS, and every hall or table cell is given widthtab as its width.
     */
    private Integer widthview, widthtab;
    private ArrayList<Stol> stols;
    /**
     * Null while the hall list is shown or before any hall is opened; holds the tapped hall's id
     * once its tables are displayed.
     */
    private Integer selectRoom;
    private ArrayList<Room> rooms;
    private Context context;
    SQLiteDatabase db;
    Cursor query;
    private TableLayout tabLayout;
    private LinearLayout linLayout;

    int ROWS = 4;
    /**
     * Drives every grid here: cell (i, j) holds item i*COLUMNS + j, so with 2 columns row 1 holds
     * items 2 and 3.
     */
    int COLUMNS = 2;

    public TableFragment() {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        selectRoom = null;

        // Список залов
        rooms = Room.getFromBaseList(context);
        // Running total of tables in earlier halls; for halls with 5 and 3 tables the first
        // numbers become 1 and 6, and the total ends at 8.
        Integer nFirstTable = 0;
        for (Room room : rooms) {
            room.setNumFirstTable(nFirstTable+1);
            nFirstTable = nFirstTable + room.getNumTables();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_katalog, container, false);
        widthview = view.getLayoutParams().width;
        widthtab = widthview/COLUMNS;
        tabLayout = (TableLayout) view.findViewById(R.id.tableMenu);
        // Clears any children declared in the layout, so only the rows built below appear.
        tabLayout.removeAllViews();
        tabLayout.setShrinkAllColumns(true); // растягивание ячеек,
        tabLayout.setStretchAllColumns(true); // чтоб заполнить всё место
        ImageButton btOpen = (ImageButton) view.findViewById(R.id.btOpenOrder);
        btOpen.setVisibility(View.INVISIBLE);
        ImageButton btGuest = (ImageButton) view.findViewById(R.id.btGuest);
        btGuest.setVisibility(View.INVISIBLE);
        ImageButton btHome = (ImageButton) view.findViewById(R.id.btHome);
        btHome.setVisibility(View.INVISIBLE);
        ImageButton btBack = (ImageButton) view.findViewById(R.id.btBack);
        // With a hall open, the same button rebuilds the hall list instead of leaving the
        // fragment.
        btBack.setOnClickListener(view -> {
            if (selectRoom==null) {
                onButtonPressed("back");
            } else {
                selectRoom = null;
                reloadView();
            }
        });
        tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        // A non-empty open number means an order is already open; the header shows the segment
        // after the first hyphen, so "12-345" displays "345".
        if (mainActivity.numerator.getNumBasOpen().length() > 0) {
            tvNumOrder.setText("Заказ: "+mainActivity.numerator.getNumBasOpen().split("-")[1]);
            tvSumOrder.setText(mainActivity.StringSumItogo);
        } else {
            tvNumOrder.setText("Заказ: новый");
            tvSumOrder.setText("");
        }

        // Кнопки залов
        if (rooms.size() > 1) {
            for (int i = 0; i<rooms.size(); i++) {
                TableRow row = new TableRow(tabLayout.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < COLUMNS; j++) {
                    int ii = i*COLUMNS + j;
                    if (ii < rooms.size()) {
                        Room room = rooms.get(ii);
                        // инфлейтим макет кнопки
                        View rview = inflater.inflate(R.layout.menu_room, row, false);
                        rview.getLayoutParams().width = widthtab;
                        TextView tvNameGroup = (TextView) rview.findViewById(R.id.tvNameGroup);
                        tvNameGroup.setText(room.getName());
                        TextView tvNum = (TextView) rview.findViewById(R.id.tvNum);
                        tvNum.setText(room.getNumTables().toString());
                        // showTables replaces the grid first, then selectRoom is set so the back
                        // button knows a hall is open.
                        rview.setOnClickListener(view -> {
                            showTables(room);
                            selectRoom = room.getId();
                        });
                        // добавляем кнопку в строку
                        row.addView(rview, j);
                    }
                }
                tabLayout.addView(row, i);
            }
        } else {
            // Precondition: at least one hall was loaded, since get(0) on an empty list throws
            // IndexOutOfBoundsException.
            showTables(rooms.get(0));
        }
        return view;
    }

    /**
     * Rebuilds the hall grid the same way onCreateView does, but through the fragment's own layout
     * inflater; the back button calls it after clearing selectRoom.
     */
    public void reloadView() {
        ltInflater = getLayoutInflater();
        tabLayout.removeAllViews();
        if (rooms.size()>1) {
            for (int i = 0; i<rooms.size(); i++) {
                TableRow row = new TableRow(tabLayout.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < COLUMNS; j++) {
                    int ii = i*COLUMNS + j;
                    if (ii < rooms.size()) {
                        Room room = rooms.get(ii);
                        // инфлейтим макет кнопки
                        View rview = ltInflater.inflate(R.layout.menu_room, row, false);
                        rview.getLayoutParams().width = widthtab;
                        TextView tvNameGroup = (TextView) rview.findViewById(R.id.tvNameGroup);
                        tvNameGroup.setText(room.getName());
                        TextView tvNum = (TextView) rview.findViewById(R.id.tvNum);
                        tvNum.setText(room.getNumTables().toString());
                        rview.setOnClickListener(view -> {
                            showTables(room);
                            selectRoom = room.getId();
                        });
                        // добавляем кнопку в строку
                        row.addView(rview, j);
                    }
                }
                tabLayout.addView(row, i);
            }
        } else {
            showTables(rooms.get(0));
        }
    }

    /**
     * Loads the hall's tables starting from the number assigned in onCreate, presets numselect to
     * the open order's table (or 0 when none is open) so that table is highlighted, then fills the
     * grid.
     */
    private void showTables(Room room) {
        Integer nFirstTable = room.getNumFirstTable();
        Integer numTables = room.getNumTables();
        stols = Stol.getFromBase(nFirstTable, numTables, context);
        if (mainActivity.numerator.getNumBasOpen().length() > 0) {
            mainActivity.numselect = mainActivity.order.getTable();
        } else {
            mainActivity.numselect = 0;
        }
        ltInflater = getLayoutInflater();
        // Ceiling division: 5 tables give 5/2 = 2 plus 1 for the remainder, so 3 rows, the last
        // with a single cell.
        Integer rows = numTables/COLUMNS;
        if (numTables%COLUMNS>0) {
            rows++;
        }
        tabLayout.removeAllViews();
        for (int i = 0; i < rows; i++) {
            TableRow row = new TableRow(tabLayout.getContext());
            row.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            for (int j = 0; j < COLUMNS; j++) {
                int ii = i*COLUMNS + j;
                if (ii < numTables) {
                    // инфлейтим макет кнопки
                    View item = ltInflater.inflate(R.layout.table_item, row, false);
                    item.getLayoutParams().width = widthtab;
                    // Relies on the loaded list holding at least numTables entries in the same
                    // order as the grid cells.
                    Stol stol = stols.get(ii);
                    TextView tvNumTable = (TextView) item.findViewById(R.id.tvNumTable);
                    TextView tvOrders = (TextView) item.findViewById(R.id.tvOrders);
                    TextView tvItems = (TextView) item.findViewById(R.id.tvItems);
                    TextView tvSummaOrders = (TextView) item.findViewById(R.id.tvSummaOrders);
                    tvNumTable.setText(stol.getNumber().toString());
                    // Only tables with orders get badges, a background and the action dialog; a
                    // free table is selected with a single tap.
                    if (stol.getNumOrders() > 0) {
                        tvNumTable.setOnClickListener(view -> {
                            mainActivity.numselect = stol.getNumber();
                            mainActivity.selectTable();
                        });
                        tvOrders.setVisibility(View.VISIBLE);
                        // The table matching numselect, set above from the open order, gets the
                        // selected background; other occupied tables get the closed one.
                        if (mainActivity.numselect == stol.getNumber()) {
                            item.setBackground(getResources().getDrawable(R.drawable.table_select));
                        } else {
                            item.setBackground(getResources().getDrawable(R.drawable.table_close));
                        }
                        tvOrders.setText(stol.getNumOrders().toString());
                        // The orders badge opens the order list filtered by this table; the
                        // activity reads openOrdersParam and openOrdersTip, so both are set before
                        // the host is notified.
                        tvOrders.setOnClickListener(view -> {
                            mainActivity.openOrdersParam = stol.getNumber().toString();
                            mainActivity.openOrdersTip = "table";
                            onButtonPressed("orders");
                        });
                        // The items badge stays in its layout default state unless the table has
                        // items.
                        if (stol.getNumItems()>0) {
                            tvItems.setText(stol.getNumItems().toString());
                            tvItems.setVisibility(View.VISIBLE);
                            tvItems.setOnClickListener(view -> {
                                mainActivity.openOrdersParam = stol.getNumber().toString();
                                mainActivity.openOrdersTip = "table";
                                mainActivity.openFragmentItems();
                            });
                        }
                        // The sum is kept in hundredths: 12345 is shown as "123.45".
                        tvSummaOrders.setText(String.format("%d.%02d", stol.getSumOrders()/100, stol.getSumOrders()%100));
                        item.setOnClickListener(view -> menuSetStol(stol));
                    } else {
                        item.setOnClickListener(view -> {
                            mainActivity.numselect = stol.getNumber();
                            mainActivity.selectTable();
                        });
                    }
                    // добавляем в строку
                    row.addView(item, j);
                }
            }
            tabLayout.addView(row);
        }
    }

    /**
     * The dialog's item index maps to actions: 0 selects the table, 1 shows its orders through the
     * host, 2 opens its items, 3 only closes the dialog.
     */
    public void menuSetStol(Stol stol) {
        // создаем список пунктов
        String[] pmStol = {"Выбрать стол","Показать заказы","Показать выдачу","Назад"};
        AlertDialog.Builder ad = new AlertDialog.Builder(mainActivity);
        ad.setTitle("Стол №"+stol.getNumber()+" занят").setIcon(R.drawable.layers).setItems(pmStol, (dialog, item) -> {
            switch (item) {
                case 0:
                    mainActivity.numselect = stol.getNumber();
                    mainActivity.selectTable();
                    break;
                case 1:
                    mainActivity.openOrdersParam = stol.getNumber().toString();
                    mainActivity.openOrdersTip = "table";
                    onButtonPressed("orders");
                    break;
                case 2:
                    mainActivity.openOrdersParam = stol.getNumber().toString();
                    mainActivity.openOrdersTip = "table";
                    mainActivity.openFragmentItems();
                    break;
                case 3:
                    break;
            }
        });
        // Not cancelable, so the dialog can only be closed by picking one of the four items.
        ad.setCancelable(false);
        ad.create();
        ad.show();
    }

    /**
     * The hosting activity is the only listener; it is captured here and used by onButtonPressed.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails early, so that onButtonPressed never meets a host without the listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Dropping the reference turns onButtonPressed into a no-op once the fragment is detached.
     */
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Forwards "back" and "orders" commands to the host, and only while it is attached.
     */
    public void onButtonPressed(String message) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }

    /**
     * Implemented by the hosting activity to react to the string commands this fragment sends.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
