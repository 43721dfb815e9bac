/*
 * Shows the client directory as a tree of groups and clients, with search, create, edit and
 * delete, and lets the waiter pick a client for the current order. The fields klients, parent and
 * preparent hold the list on screen, the group being viewed and the group above it. Every action
 * reloads klients from the Klient model and then calls reloadView to redraw. onCreateView draws
 * only the first screen, and each later screen rebinds the shared Back, New, Save and Delete
 * buttons for itself. Picking a client passes its id to MainActivity and sends "back" to the host
 * through OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Klient;
import ru.norvilio.norvilio.waiter.models.Skidka;

/**
 * The host activity must be a MainActivity, since onCreate casts to it, and must also implement
 * OnFragmentInteractionListener.
 */
public class KlientFragment extends Fragment {

    /**
     * Root of the inflated layout, kept so that reloadView can find the list container again on
     * every redraw.
     */
    private View view;
    /**
     * Records shown at the current level or as search results; handlers replace it before they
     * call reloadView.
     */
    private ArrayList<Klient> klients;
    /**
     * Discounts loaded once in onCreate, in the same order as dataArray, so a spinner position p
     * maps to skidkas.get(p).
     */
    private ArrayList<Skidka> skidkas;
    private LinearLayout linLayout;
    private MainActivity mainActivity;
    private Context context;
    /**
     * Id of the group whose children are listed; 0 is the top level, and the search field is shown
     * only there.
     */
    private Integer parent;
    /**
     * Id of the group one level above parent, read by the Back handler that reloadView installs; 0
     * at and just below the top level.
     */
    private Integer preparent;
    private Klient parentKlient;
    /**
     * Refreshed at the start of each reloadView and used for every row and form that pass
     * inflates.
     */
    private LayoutInflater ltInflater;
    private TextView tvNumOrder;
    private TextView tvSumOrder;
    private ImageButton btBack;
    private ImageButton btSave;
    private ImageButton btNew;
    private ImageButton btOrder;
    private ImageButton btDel;
    private EditText etFindKlient;
    /**
     * Live Editable of the search field, read again on every change.
     */
    private Editable searchText;
    /**
     * Discount names for the spinner adapter, index-aligned with skidkas.
     */
    private String[] dataArray;
    /**
     * Created once in onCreateView and shared by every new-client and edit form spinner drawn
     * later.
     */
    private ArrayAdapter adapter;
    /**
     * The host as listener; set in onAttach and null after onDetach, in which case onButtonPressed
     * does nothing.
     */
    private OnFragmentInteractionListener mListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast fails with ClassCastException if the host is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        // The application context is the one passed to every Klient and Skidka database call in
        // this fragment.
        context = mainActivity.getApplicationContext();
        // Start at the top level, with no group above it.
        parent =0;
        preparent=0;
        // Loads the top-level records, those with parent id 0, for the first screen.
        klients = Klient.getListByParent(context, 0);
        skidkas = Skidka.getFromBaseList(context);
        dataArray = new String[skidkas.size()];
        // Copies discount names in list order, so spinner index i and skidkas index i refer to the
        // same discount.
        for(int i = 0; i<skidkas.size();i++){dataArray[i]=skidkas.get(i).getName();}
    }

    /**
     * Builds the first screen. Every later screen is rebuilt by reloadView, which replaces the
     * list and the Back and New listeners set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_klient, container, false);
        // Built here rather than in onCreate because it needs the view's context; later spinners
        // reuse it.
        adapter = new ArrayAdapter (view.getContext(),  android.R.layout.simple_spinner_item, dataArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        etFindKlient = view.findViewById(R.id.etKlient);
        etFindKlient.setHint("поиск клиента по имени или номеру");
        // Every keystroke re-queries the database and redraws the whole list.
        etFindKlient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText = etFindKlient.getText();
                // An all-digit query, such as "123", is passed with flag true and any other query
                // with false; an empty field counts as digits-only, so clearing it also queries
                // with true.
                if (TextUtils.isDigitsOnly(searchText)){
                    klients = Klient.getFromBaseList(context, searchText,true );
                } else {
                    klients = Klient.getFromBaseList(context, searchText,false );
                }
                    // parent is not changed by searching, and the field is only visible at the top
                    // level, so reloadView keeps the search field shown.
                    reloadView();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        linLayout = (LinearLayout) view.findViewById(R.id.linKlientList);
        tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        // The header shows the order number and total held by MainActivity; reloadView refreshes
        // both on each redraw.
        tvNumOrder.setText("Заказ: " + mainActivity.order.getOrder());
        tvSumOrder.setText(mainActivity.StringSumItogo);
        btBack = view.findViewById(R.id.btBack);
        btDel = view.findViewById(R.id.btDeleteKlient);
        btSave= view.findViewById(R.id.btSave);
        btOrder= view.findViewById(R.id.btOpenOrder);
        // On the first screen Back simply reports "back"; reloadView installs its own Back handler
        // later.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonPressed("back");
            }
        });
        // Bound only here and never rebound, so the basket button works the same on every screen.
        btOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openFragmentBasket();
            }
        });
        btNew = (ImageButton) view.findViewById(R.id.btNewKlient);

        // This first-screen New handler stays until reloadView replaces it. It builds a form that
        // can only create a top-level group: client fields are hidden and Save stores isgroup 1
        // with parent id 0.
        btNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the search field stops a keystroke from redrawing the list over the open
                // form.
                etFindKlient.setVisibility(View.GONE);
                linLayout.removeAllViews();
                Klient newklient =new Klient();
                View editView = inflater.inflate(R.layout.klient_edit, linLayout, false);
                TextView tvTextKlient= editView.findViewById(R.id.tvTextKlient);
                TextView tvGroup= editView.findViewById(R.id.tvGroup);
                TextView tvPhoneKlient = editView.findViewById(R.id.tvPhoneKlient);
                TextView tvSkidkaText = editView.findViewById(R.id.tvSkidkaText);
                TextView tvAddress = editView.findViewById(R.id.tvAddrKlient);

                tvTextKlient.setText("Новый клиент");
                EditText etName = editView.findViewById(R.id.etNameKlient);
                EditText etPhone = editView.findViewById(R.id.etPhoneKlient);
                CheckBox isGroup = editView.findViewById(R.id.chIsGroup);
                EditText etAddress = editView.findViewById(R.id.etAddrKlient);
                Spinner spinner = editView.findViewById(R.id.spSkidka);

                    // Whatever the level, this form is titled and laid out as a new-group form.
                    tvTextKlient.setText("Новая группа");
                    isGroup.setVisibility(View.INVISIBLE);
                    etPhone.setVisibility(View.INVISIBLE);
                    etAddress.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    tvGroup.setVisibility(View.INVISIBLE);
                    tvPhoneKlient.setVisibility(View.INVISIBLE);
                    tvSkidkaText.setVisibility(View.INVISIBLE);
                    tvAddress.setVisibility(View.INVISIBLE);


                // Back from the form discards the input and redraws the current level.
                btBack.setOnClickListener(new View.OnClickListener(
                ) {
                    @Override
                    public void onClick(View v) {
                        klients = Klient.getListByParent(context, parent);
                        reloadView();
                    }
                });
                // New and Save swap, so only one is visible at a time; reloadView swaps them back.
                btNew.setVisibility(View.GONE);
                btSave.setVisibility(View.VISIBLE);
                btSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = etName.getText().toString();
                        // An empty name saves nothing and leaves the form open.
                        if (s.length() == 0) {
                        } else {
                            // Groups carry no address or phone, so both are stored as empty
                            // strings.
                            newklient.setIsgroup(1);
                            newklient.setParent_id(0);
                            newklient.setAddress("");
                            newklient.setName(etName.getText().toString());
                            newklient.setPhone("");
                            newklient.insertToBase(context);
                            // Re-query after the insert so the new group appears; reloadView also
                            // restores the buttons.
                            klients = Klient.getListByParent(context, parent);
                            reloadView();
                        }
                    }
                });
                linLayout.addView(editView);

            }
        });


        // In this first pass, as in reloadView, a client (getIsgroup 0) gets the person icon and is
        // selectable; a group is shown and opened as a folder.
        for(int i = 0; i < klients.size(); i++) {
            // Each row's listeners capture this klient, so a later click acts on the record the
            // row was built from.
            Klient klient = klients.get(i);
            // используем шаблон
            View itemView = inflater.inflate(R.layout.klient_item, linLayout, false);

            ImageView icon = (ImageView) itemView.findViewById(R.id.ivKlient);
            TextView nameView = (TextView) itemView.findViewById(R.id.tvKlientName);
            TextView phoneView = (TextView) itemView.findViewById(R.id.tvKlientPhone);
            // заполняем текстовые поля
            nameView.setText(klient.getName());
                // On this first screen every row is upper-cased, clients too; reloadView
                // upper-cases only groups.
                nameView.setAllCaps(true);
                if(klient.getIsgroup()==0) {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.user));
                }else
                {
                    icon.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                }
                // A row click selects a client or opens a group.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(klient.getIsgroup()==0){
                            // Hands the chosen client id to MainActivity; the redraw and "back"
                            // that follow close the picker.
                            mainActivity.selectedKlient(klient.getId());
                            // Resetting to the top level means the list starts there again the
                            // next time it is redrawn.
                            parent =0;
                            klients = Klient.getListByParent(context, parent);
                            reloadView();
                            onButtonPressed("back");

                        }else {
                            // Search is hidden below the top level, as reloadView also enforces.
                            etFindKlient.setVisibility(View.GONE);
                            // preparent must take the old parent before parent is overwritten; in
                            // the other order both would hold the group's own id.
                            preparent = parent;
                            parent = klient.getId();
                            klients = Klient.getListByParent(context, parent);
                            reloadView();
                        }
                    }

                });
                // The icon opens the edit form, but only for ids above 1; ids 0 and 1 ignore the
                // tap. Id 1 is also what MainActivity.selectedKlient receives after a client is
                // deleted.
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(klient.getId()>1){
                            etFindKlient.setVisibility(View.GONE);
                            linLayout.removeAllViews();
                            // The list is cleared first so the form replaces the rows instead of
                            // being appended below them.
                            View editView = inflater.inflate(R.layout.klient_edit, linLayout, false);
                            TextView tvTextKlient= editView.findViewById(R.id.tvTextKlient);
                            tvTextKlient.setText("Редактирование");
                            EditText etName = editView.findViewById(R.id.etNameKlient);
                            EditText etPhone = editView.findViewById(R.id.etPhoneKlient);
                            CheckBox isGroup = editView.findViewById(R.id.chIsGroup);
                            EditText etAddress = editView.findViewById(R.id.etAddrKlient);
                            Spinner spinner = editView.findViewById(R.id.spSkidka);
                            TextView tvGroup= editView.findViewById(R.id.tvGroup);
                            TextView tvPhoneKlient = editView.findViewById(R.id.tvPhoneKlient);
                            TextView tvSkidkaText = editView.findViewById(R.id.tvSkidkaText);
                            TextView tvAddress = editView.findViewById(R.id.tvAddrKlient);

                            // In this first-screen form only the name field is shown, for clients
                            // and groups alike, so Save here changes only the name.
                            isGroup.setVisibility(View.INVISIBLE);
                            etPhone.setVisibility(View.INVISIBLE);
                            etAddress.setVisibility(View.INVISIBLE);
                             spinner.setVisibility(View.INVISIBLE);
                            tvGroup.setVisibility(View.INVISIBLE);
                            tvPhoneKlient.setVisibility(View.INVISIBLE);
                            tvSkidkaText.setVisibility(View.INVISIBLE);
                            tvAddress.setVisibility(View.INVISIBLE);


                            etName.setText(klient.getName());
                            btNew.setVisibility(View.GONE);
                            btSave.setVisibility(View.VISIBLE);
                            btSave.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String s = etName.getText().toString();
                                    // An empty name leaves the record unchanged and the form open.
                                    if (s.length() == 0) {
                                    } else {
                                        klient.setName(etName.getText().toString());
                                        // saveToBase updates the existing record, unlike
                                        // insertToBase, which the New forms use.
                                        klient.saveToBase(context);
                                        klients = Klient.getListByParent(context, parent);
                                        reloadView();
                                    }
                                }
                            });

                            btBack.setOnClickListener(new View.OnClickListener(
                            ) {
                                @Override
                                public void onClick(View v) {
                                    // Back lists the level that holds the edited record, taken
                                    // from its parent id rather than from the current parent.
                                    parent=klient.getParent_id();
                                    klients = Klient.getListByParent(context, parent);
                                    reloadView();
                                }
                            });

                            // Delete is shown only while an edit form is open; every reloadView
                            // hides it again.
                            btDel.setVisibility(View.VISIBLE);
                            btDel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A group is deleted only when getListByParent finds no
                                    // children; otherwise a dialog explains and nothing changes.
                                    if (klient.getIsgroup()==1){
                                        ArrayList<Klient> children = Klient.getListByParent(context, klient.getId());
                                        if(children.size()>0){
                                            showAlertFolder();
                                        } else
                                        {
                                            klient.deleteFromBase(context);
                                            klients = Klient.getListByParent(context, parent);
                                            reloadView();
                                        }
                                    } else{
                                        klient.deleteFromBase(context);
                                        klients = Klient.getListByParent(context, parent);
                                        reloadView();
                                        // After a client is deleted, MainActivity is told to
                                        // select id 1.
                                        mainActivity.selectedKlient(1);

                                    }
                                }
                            });
                            linLayout.addView(editView);
                        }
                    }
                });
                // добавляем в просмотр вид на основе itemView
                linLayout.addView(itemView);

           }
        // Returns the root view; later screens are drawn into its list container by reloadView.
        return view;
    }
    /**
     * Rebuilds the current level from klients, re-binds Back and New and hides Save and Delete.
     * Every screen change ends here.
     */
    public void reloadView(){
        // Taken fresh on each call because the handlers below inflate rows and forms with it.
        ltInflater = getLayoutInflater();
        // Refreshed so the header reflects any order changes made since the last redraw.
        tvNumOrder.setText("Заказ: "+ mainActivity.order.getOrder());
        tvSumOrder.setText(mainActivity.StringSumItogo);
        btDel.setVisibility(View.INVISIBLE);
        // Search is offered only at the top level; inside a group the list shows only that group's
        // children.
        if (parent ==0)etFindKlient.setVisibility(View.VISIBLE);
        else etFindKlient.setVisibility(View.GONE);
        // Looked up again from the saved root view before the old rows are removed.
        linLayout = (LinearLayout) view.findViewById(R.id.linKlientList);
        linLayout.removeAllViews();
        btBack.setOnClickListener(new View.OnClickListener(
        ) {
            @Override
            public void onClick(View v) {
                    // At the root, Back leaves the fragment through the host. Below it, Back goes
                    // to preparent, which then moves up to that group's own parent.
                    if (parent==0) {
                    onButtonPressed("back");} else {
                // Example: top level, then group A (id 5), then group B (id 9) gives parent 9 and
                // preparent 5; Back sets parent to 5 and preparent to A's parent id, 0, and a
                // further Back sets parent to 0.
                parent = preparent;
                preparent = new Klient().getFromBase(parent, context).getParent_id();
                klients = Klient.getListByParent(context, parent);
                reloadView();
            }
        }
    });
        // Leaving a form always returns the button bar to its list state: New shown, Save and
        // Delete hidden.
        btSave.setVisibility(View.GONE);
        btNew.setVisibility(View.VISIBLE);
        // This New handler builds the full form, in which the checkbox chooses between a group and
        // a client.
        btNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFindKlient.setVisibility(View.GONE);
                linLayout.removeAllViews();
                Klient newklient =new Klient();
                View editView = ltInflater.inflate(R.layout.klient_edit, linLayout, false);
                TextView tvTextKlient= editView.findViewById(R.id.tvTextKlient);
                tvTextKlient.setText("Новый клиент");
                EditText etName = editView.findViewById(R.id.etNameKlient);
                EditText etPhone = editView.findViewById(R.id.etPhoneKlient);
                CheckBox isGroup = editView.findViewById(R.id.chIsGroup);
                EditText etAddress = editView.findViewById(R.id.etAddrKlient);
                Spinner spinner = editView.findViewById(R.id.spSkidka);
                TextView tvGroup= editView.findViewById(R.id.tvGroup);
                TextView tvPhoneKlient = editView.findViewById(R.id.tvPhoneKlient);
                TextView tvSkidkaText = editView.findViewById(R.id.tvSkidkaText);
                TextView tvAddress = editView.findViewById(R.id.tvAddrKlient);
                // At the root the form is titled as a new group, with client-only fields and the
                // group checkbox hidden (and checked).
                if (parent ==0) {
                    tvTextKlient.setText("Новая группа");
                    // Save reads isChecked, so the hidden but checked box makes every top-level
                    // save take the group branch.
                    isGroup.setChecked(true);
                    isGroup.setVisibility(View.INVISIBLE);
                    etPhone.setVisibility(View.INVISIBLE);
                    etAddress.setVisibility(View.INVISIBLE);
                    spinner.setVisibility(View.INVISIBLE);
                    tvGroup.setVisibility(View.INVISIBLE);
                    tvPhoneKlient.setVisibility(View.INVISIBLE);
                    tvSkidkaText.setVisibility(View.INVISIBLE);
                    tvAddress.setVisibility(View.INVISIBLE);
                }
                // Spinner positions index skidkas, so a selection is turned into that discount's
                // id.
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        newklient.setSkidka_id( skidkas.get(position).getId());

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // With nothing selected, the discount id is stored as 0.
                        newklient.setSkidka_id(0);
                    }
                });

                // Ticking the box hides the client-only fields and retitles the form; unticking
                // restores them. The group label itself stays visible.
                isGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isGroup.isChecked ()) {
                            etPhone.setVisibility(View.INVISIBLE);
                            etAddress.setVisibility(View.INVISIBLE);
                            spinner.setVisibility(View.INVISIBLE);
                            tvPhoneKlient.setVisibility(View.INVISIBLE);
                            tvSkidkaText.setVisibility(View.INVISIBLE);
                            tvAddress.setVisibility(View.INVISIBLE);
                            tvTextKlient.setText("Новая группа");
                        } else {
                            etPhone.setVisibility(View.VISIBLE);
                            etAddress.setVisibility(View.VISIBLE);
                            spinner.setVisibility(View.VISIBLE);
                            tvPhoneKlient.setVisibility(View.VISIBLE);
                            tvSkidkaText.setVisibility(View.VISIBLE);
                            tvAddress.setVisibility(View.VISIBLE);
                            tvTextKlient.setText("Новый клиент");
                        }
                    }
                });
                btNew.setVisibility(View.GONE);
                btSave.setVisibility(View.VISIBLE);
                btSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s = etName.getText().toString();
                        // An empty name saves nothing; no dialog is shown.
                        if (s.length() == 0) {

                        } else {
                            // A new group is placed under the current level, so groups can nest.
                            if(isGroup.isChecked ()){
                                newklient.setIsgroup(1);
                                // The new record goes under whatever group is open, so it appears
                                // in the list reloaded just after.
                                newklient.setParent_id(parent);
                                newklient.setAddress("");
                                newklient.setName(etName.getText().toString());
                                newklient.setPhone("");
                                newklient.insertToBase(context);
                                klients = Klient.getListByParent(context, parent);
                                reloadView();
                            } else
                            {
                                // A client needs a phone number: 10 digits typed without a prefix.
                                newklient.setIsgroup(0);

                                s =etPhone.getText().toString();
                                    if(s.length()>0){
                                        if (TextUtils.isDigitsOnly(s)){
                                            if(s.length()==10) {
                                                // The number is stored with "+7" in front, so input
                                                // "0123456789" is saved as "+70123456789"; this is
                                                // also the form findByPhone searches.
                                                s = "+7" + s;
                                                Klient klientTmp = new Klient();
                                                // findByPhone's result having a null name is what
                                                // this code treats as "no client has this number".
                                                String sName = klientTmp.findByPhone(s, context).getName();
                                                if (sName == null) {
                                                    newklient.setParent_id(parent);
                                                    newklient.setAddress(etAddress.getText().toString());
                                                    newklient.setName(etName.getText().toString());
                                                    newklient.setPhone(s);
                                                    newklient.insertToBase(context);
                                                    klients = Klient.getListByParent(context, parent);
                                                    reloadView();
                                                } else {
                                                    // The number belongs to an existing client, so
                                                    // nothing is inserted.
                                                    showAlertPhoneExist();
                                                }
                                            }else {  showAlertNumPhone();}
                                        }

                                    }else {showAlertVoidPhone();}

                                }
                        }
                    }
                });

                // Back from the new form discards it and redraws the current level.
                btBack.setOnClickListener(new View.OnClickListener(
                ) {
                    @Override
                    public void onClick(View v) {
                        klients = Klient.getListByParent(context, parent);
                        reloadView();
                    }
                });
                linLayout.addView(editView);
            }
        });


        // Builds one row per record in klients; an empty list leaves the container empty.
        for(int i = 0; i < klients.size(); i++) {
            Klient klient = klients.get(i);
            // используем шаблон
            View itemView = ltInflater.inflate(R.layout.klient_item, linLayout, false);

            ImageView icon = (ImageView) itemView.findViewById(R.id.ivKlient);
            TextView nameView = (TextView) itemView.findViewById(R.id.tvKlientName);
            TextView phoneView = (TextView) itemView.findViewById(R.id.tvKlientPhone);
            // заполняем текстовые поля
            nameView.setText(klient.getName());
            // Clients get the person icon, and groups get the folder icon with an upper-cased
            // name.
            if (klient.getIsgroup()==0){
                icon.setImageDrawable(getResources().getDrawable(R.drawable.user));
                // The phone is shown only when longer than 2 characters, more than the "+7" prefix
                // alone.
                if(klient.getPhone().length()>2){
                    phoneView.setText(klient.getPhone() );
                }
            }
            else{
                icon.setImageDrawable(getResources().getDrawable(R.drawable.folder));
                nameView.setAllCaps(true);}


            // Same behaviour as the first-screen row click; here reloadView hides the search field
            // once parent is non-zero.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A client is picked; a group is opened.
                    if(klient.getIsgroup()==0){
                        mainActivity.selectedKlient(klient.getId());
                        parent =0;
                        klients = Klient.getListByParent(context, parent);
                        reloadView();
                        onButtonPressed("back");

                    }else {
                        // preparent is saved before parent changes, so Back can return to this
                        // level.
                        preparent = parent;
                        parent = klient.getId();
                        klients = Klient.getListByParent(context, parent);
                        reloadView();
                    }
                }

            });
            // Edit form for records with id above 1, now with discount, address and phone for
            // clients.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(klient.getId()>1){
                        // The list is cleared first so the form replaces the rows instead of being
                        // appended below them.
                        linLayout.removeAllViews();
                        View editView = ltInflater.inflate(R.layout.klient_edit, linLayout, false);
                        TextView tvTextKlient= editView.findViewById(R.id.tvTextKlient);
                        tvTextKlient.setText("Редактирование");
                        EditText etName = editView.findViewById(R.id.etNameKlient);
                        EditText etPhone = editView.findViewById(R.id.etPhoneKlient);
                        CheckBox box = editView.findViewById(R.id.chIsGroup);
                        EditText etAddress = editView.findViewById(R.id.etAddrKlient);
                        Spinner spinner = editView.findViewById(R.id.spSkidka);
                        spinner.setAdapter(adapter);
                        // Pre-selects the record's current discount; the position comes from
                        // Skidka.getPositionFromBase.
                        spinner.setSelection(Skidka.getPositionFromBase(klient.getSkidka_id(), context));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Changes only the in-memory record; it reaches the database only
                                // if Save passes its checks and calls saveToBase.
                                klient.setSkidka_id(skidkas.get(position).getId());
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                klient.setSkidka_id(0);
                            }
                        });
                        TextView tvGroup= editView.findViewById(R.id.tvGroup);
                        TextView tvPhoneKlient = editView.findViewById(R.id.tvPhoneKlient);
                        TextView tvSkidkaText = editView.findViewById(R.id.tvSkidkaText);
                        TextView tvAddress = editView.findViewById(R.id.tvAddrKlient);

                        // The group checkbox and its label are hidden, so a record cannot switch
                        // between client and group here.
                        tvGroup.setVisibility(View.INVISIBLE);
                        box.setVisibility(View.INVISIBLE);

                        etName.setText(klient.getName());
                        // Groups show only their name; clients also show their address and phone.
                        if(klient.getIsgroup()==1) {

                            etPhone.setVisibility(View.INVISIBLE);
                            etAddress.setVisibility(View.INVISIBLE);
                            spinner.setVisibility(View.INVISIBLE);
                            tvPhoneKlient.setVisibility(View.INVISIBLE);
                            tvSkidkaText.setVisibility(View.INVISIBLE);
                            tvAddress.setVisibility(View.INVISIBLE);
                        }else {
                            etAddress.setText(klient.getAddress());
                            if(klient.getPhone().length()>2){
                                // Drops the first two characters, the "+7", so "+70123456789"
                                // appears as "0123456789", matching the 10-digit input rule.
                                etPhone.setText(klient.getPhone().substring(2));
                            }
                        }
                        btNew.setVisibility(View.GONE);
                        btSave.setVisibility(View.VISIBLE);
                        btSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                    String s = etName.getText().toString();
                                    // An empty name saves nothing and leaves the form open.
                                    if (s.length() == 0)
                                    {
                                    } else
                                    {

                                        // Groups are only renamed.
                                        if(klient.getIsgroup()==1){
                                            klient.setName(etName.getText().toString());
                                            klient.saveToBase(context);
                                            klients = Klient.getListByParent(context, parent);
                                            reloadView();
                                        } else {
                                            String phone = etPhone.getText().toString();
                                            if (phone.length() > 0) {
                                                if (TextUtils.isDigitsOnly(phone)) {
                                                    // Same phone rule as for a new client: 10 digits,
                                                    // saved with "+7" prepended.
                                                    if (phone.length() == 10) {
                                                        phone = "+7" + phone;
                                                        Klient klientTmp = new Klient();
                                                        String sName = klientTmp.findByPhone(phone, context).getName();
                                                        // No client has this number, so the phone is saved
                                                        // along with the name and address.
                                                        if (sName == null) {
                                                            klient.setAddress(etAddress.getText().toString());
                                                            klient.setName(etName.getText().toString());
                                                            klient.setPhone(phone);
                                                            klient.saveToBase(context);
                                                            klients = Klient.getListByParent(context, parent);
                                                            reloadView();
                                                        } else if (klientTmp.findByPhone(phone, context).getId().toString()
                                                                .equals(String.valueOf(klient.getId()))){
                                                            klient.setAddress(etAddress.getText().toString());
                                                            klient.setName(etName.getText().toString());
                                                            klient.saveToBase(context);
                                                            klients = Klient.getListByParent(context, parent);
                                                            reloadView();
                                                        }
                                                        else {
                                                            // Another record owns the number, so nothing is
                                                            // saved.
                                                            showAlertPhoneExist();
                                                        }
                                                    } else {
                                                        showAlertNumPhone();
                                                    }
                                                }

                                            } else {
                                                showAlertVoidPhone();
                                            }

                                        }
                                    }
                                }

                        });

                        // Back discards the edits and redraws the current level. A discount
                        // already picked in the spinner stays on the in-memory record until the
                        // list is reloaded.
                        btBack.setOnClickListener(new View.OnClickListener(
                        ) {
                            @Override
                            public void onClick(View v) {
                                klients = Klient.getListByParent(context, parent);
                                reloadView();
                            }
                        });

                        btDel.setVisibility(View.VISIBLE);
                        // Delete rules are the same as on the first screen: only empty groups can
                        // be removed, and deleting a client moves MainActivity's selection to id
                        // 1.
                        btDel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (klient.getIsgroup()==1){
                                    // Emptiness is judged by loading the group's direct children.
                                    ArrayList<Klient> children = Klient.getListByParent(context, klient.getId());
                                    if(children.size()>0){
                                        showAlertFolder();
                                    } else
                                    {
                                        klient.deleteFromBase(context);
                                        klients = Klient.getListByParent(context, parent);
                                        reloadView();
                                    }
                                } else{
                                    klient.deleteFromBase(context);
                                    klients = Klient.getListByParent(context, parent);
                                    reloadView();
                                    // Moves MainActivity's selection to id 1 once the client is
                                    // gone.
                                    mainActivity.selectedKlient(1);

                                }
                            }
                        });
                        linLayout.addView(editView);
                    }
                }
            });

            // добавляем в просмотр вид на основе itemView
            linLayout.addView(itemView);

        }
    }

    /**
     * Shown when the phone field is empty; the single button only closes the dialog and leaves the
     * form as it was.
     */
    public void showAlertVoidPhone(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Введите номер")
                .setMessage("Введите номер телефона клиента.")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Создаем и отображаем AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shown when the digits entered are not exactly 10; closing it returns to the unchanged form.
     */
    public void showAlertNumPhone(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Введите номер")
                .setMessage("Проверьте введенный номер.")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Создаем и отображаем AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shown when findByPhone finds the number on another record; closing it returns to the form.
     */
    public void showAlertPhoneExist(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Введите номер")
                .setMessage("Введенный номер уже назначен другому клиенту.")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Создаем и отображаем AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Shown when deleting a group that still has children; nothing is deleted.
     */
    public void showAlertFolder(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Группа не пустая")
                .setMessage("Перед удалением группы удалите клиентов.")
                .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Создаем и отображаем AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Forwards a message to the host while attached; this fragment sends only "back", on leaving
     * the top level or after a client is picked.
     */
    public void onButtonPressed(String message) {

        if (mListener != null) {
            mListener.onFragmentInteraction(message);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once, before
        // onCreate runs.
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
        // Cleared so that a late click after detaching is dropped by onButtonPressed.
        mListener = null;
    }

    /**
     * The host's callback for messages from this fragment, such as "back".
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns the digest as
     * lowercase hex.
     */
    public String toMD5(String toEncrypt) {
        MessageDigest md=null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        }
        md.update(toEncrypt.getBytes());
        // Sign 1 makes the digest a positive number, and toString(16) drops leading zeros, so a
        // digest starting with byte 0x0f yields a 31-character string instead of 32.
        return new BigInteger(1, md.digest()).toString(16);
    }

}
