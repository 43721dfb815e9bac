/*
 * Android settings screen for a waiter terminal that shows the locally stored cafe settings and
 * equipment, lets the user edit them, registers the device with the server and pulls the full
 * settings set from it. The cafe object comes from the hosting MainActivity and is shared with it,
 * so edits made here are seen there. showMain rebuilds the screen from the local store, and
 * showReg swaps in a registration form whose password dialog leads to sendRegistration, then to
 * firstDownload on success. The reload button calls dowloadSettings instead. Both download paths
 * copy the server reply into the shared cafe, save it, notify the host through
 * OnFragmentInteractionListener with "update katalog" and rebuild the main view.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.RegistrationCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.AskRegistration;
import ru.norvilio.norvilio.waiter.models.Cafe;
import ru.norvilio.norvilio.waiter.models.CodeSend;
import ru.norvilio.norvilio.waiter.models.DataResive;
import ru.norvilio.norvilio.waiter.models.Equipment;
import ru.norvilio.norvilio.waiter.models.Numerator;
import ru.norvilio.norvilio.waiter.models.Personal;
import ru.norvilio.norvilio.waiter.models.Printer;
import ru.norvilio.norvilio.waiter.models.RegAnswer;
import ru.norvilio.norvilio.waiter.models.Sklad;
import ru.norvilio.norvilio.waiter.utils.Controller;
import ru.norvilio.norvilio.waiter.utils.DateUtils;
import ru.norvilio.norvilio.waiter.utils.NorvilioApi;

/**
 * Views are kept as fields because the save, register and reload listeners and the asynchronous
 * network callbacks all work on the same container after onCreateView has returned.
 */
public class SettingsFragment extends Fragment {
    private NorvilioApi norvilioApi;
    Context context;
    MainActivity mainActivity;
    LayoutInflater ltInflater;
    /**
     * Same object as MainActivity.cafeInfo, assigned by reference, so every setter and saveToBase
     * call here changes the activity's cafe as well.
     */
    private Cafe cafe;
    private Numerator numerator;
    private ImageButton btSave;
    private ImageButton btReload;
    private ImageButton btReg;
    private ImageButton btBack;
    private View rootView;
    private LinearLayout linSettings;
    private TextView nameMenu;
    /**
     * Reassigned each time showMain inflates settings_main; the save listener reads these fields,
     * so it always sees the inputs of the latest inflation.
     */
    private EditText etIPCash;
    private EditText etIPCook;
    /**
     * Set in onAttach and cleared in onDetach; sendMessage checks it for null, so messages sent
     * after detach are dropped.
     */
    private OnFragmentInteractionListener mListener;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so cafe and norvilioApi are ready when the view code reads
     * cafe.getToken(); the cast requires the fragment to be hosted by MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        cafe = mainActivity.cafeInfo;
        norvilioApi = Controller.getApi();
        numerator = mainActivity.numerator;
    }


    /**
     * Inflates the layout, wires the header buttons and renders the main settings list. The reload
     * button gets a listener only when the stored token has more than one character, so before
     * registration tapping it does nothing, while the register button works at any time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        linSettings = rootView.findViewById(R.id.linSettings);
        ltInflater = getLayoutInflater();
        nameMenu = rootView.findViewById(R.id.tvNameMenu);
        btBack = rootView.findViewById(R.id.btBack);
        // Back only notifies the host with "back"; what happens next is up to the host.
        btBack.setOnClickListener(v -> sendMessage("back"));
        btSave = rootView.findViewById(R.id.btSave);
        btSave = rootView.findViewById(R.id.btSave);
        btReg = rootView.findViewById(R.id.btReg);
        btReg.setOnClickListener(v -> {
            nameMenu.setText("регистрация");
            showReg();
        });
        btReload = rootView.findViewById(R.id.btReload);
        if (cafe.getToken().length() > 1) {

            btReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameMenu.setText("обновление");
                    dowloadSettings();
                }
            });
        }
        // showMain reads rootView, nameMenu and btSave directly, so it must run after they are set
        // above.
        showMain();
        return rootView;
    }

    /**
     * Clears the container and redraws everything from the local store: it reloads cafe, inflates
     * the general block with the name, cash and cook IPs and the save button, then adds one group
     * per equipment type. It runs at creation and after downloads, so it must be safe to repeat;
     * removeAllViews at the start keeps rows from piling up.
     */
    public void showMain() {
        linSettings = rootView.findViewById(R.id.linSettings);
        ltInflater = getLayoutInflater();
        linSettings.removeAllViews();
        // Reloads cafe from the store so the screen shows saved values rather than unsaved changes
        // held in memory.
        cafe.getFromBase(context);
        View linLine;
        nameMenu.setText("настройки");
        linLine = ltInflater.inflate(R.layout.settings_main, linSettings, false);
        TextView etCafeName = linLine.findViewById(R.id.etCafeName);
        etCafeName.setText(cafe.getNamecafe());
        etIPCash = linLine.findViewById(R.id.etIPCash);
        if (cafe.getCashIp() != null) {
            etIPCash.setText(cafe.getCashIp());
        }
        etIPCook = linLine.findViewById(R.id.etIPCook);
        if (cafe.getCookIp() != null) {
            etIPCook.setText((cafe.getCookIp()));
        }
        // Rebinds the save button on every rebuild; setOnClickListener replaces the previous
        // listener, so only one handler stays attached.
        btSave.setOnClickListener(v -> {
            nameMenu.setText("сохранение настроек");
            String s = etIPCash.getText().toString();
            Boolean IPIsVerify = true;
            if (s.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                String[] parts = s.split("\\.");
                for (int i = 0; i < parts.length; i++) {
                    int num = Integer.valueOf(parts[i]);
                    if (num > 255) {
                        IPIsVerify = false;
                    }
                }
            }
            if (IPIsVerify) {
                cafe.setCashIp(s);
            }
            // Same check for the cook IP, with the flag reset so a rejected cash IP does not block
            // this one.
            s = etIPCook.getText().toString();
            IPIsVerify = true;
            if (s.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                String[] parts = s.split("\\.");
                for (int i = 0; i < parts.length; i++) {
                    int num = Integer.valueOf(parts[i]);
                    if (num > 255) {
                        IPIsVerify = false;
                    }
                }
            }
            if (IPIsVerify) {
                cafe.setCookIp(s);
            }
            // Saves once after both fields are handled; a rejected IP keeps its previous value in
            // cafe, which is written back unchanged.
            cafe.saveToBase(context);
            Toast.makeText(mainActivity, "Настройки сохранены", Toast.LENGTH_SHORT).show();
        });
        linSettings.addView(linLine);

        // A header block is emitted whenever the tip differs from the previous row, so rows of the
        // same tip must come in sequence to share one header. oldTip starts at -1, so the first
        // row always opens a group.
        ArrayList<Equipment> equipArray = Equipment.getFromBaseList(context);
        if (equipArray.size() > 0) {
            Integer oldTip = -1;
            // These flags add extra controls after a group header; each is reset after use, so it
            // only affects the group that set it.
            Boolean isPrinter = false;
            Boolean isSoftpos=false;
            for (Equipment equip : equipArray) {
                if (equip.getTip() != oldTip) {
                    oldTip = equip.getTip();
                    linLine = ltInflater.inflate(R.layout.settings_line, linSettings, false);
                    TextView tvName = linLine.findViewById(R.id.tvName);
                    tvName.setAllCaps(true);
                    switch (oldTip) {
                        case 8:
                            tvName.setText("Монитор заказов");
                            break;
                        case 5:
                            tvName.setText("Сканер ШК кухня");
                            break;
                        case 6:
                            tvName.setText("Дисплей покупателя");
                            break;
                        case 7:
                            tvName.setText("Монитор повара");
                            break;
                        case 11:
                            // A tip 11 address of exactly 17 characters is labelled as a card
                            // reader; any other length is labelled SOFTPOS and sets isSoftpos,
                            // which adds the registration button below.
                            tvName.setText(equip.getAddress().length() == 17 ? "Считыватель карт 2can P17" : "SOFTPOS");
                            if (equip.getAddress().length() != 17)
                                isSoftpos=true;
                            break;
                        case 0:
                            tvName.setText("Принтер");
                            isPrinter = true;
                            break;
                    }
                    linSettings.addView(linLine);
                    // A printer group gets a default-printer spinner and a bill-printing checkbox
                    // before its column header.
                    if (isPrinter) {
                        linLine = ltInflater.inflate(R.layout.settings_line_spinner, linSettings, false);
                        TextView tvPrint=linLine.findViewById(R.id.tvPrint);
                        tvPrint.setText("основной принтер: ");
                        Spinner spPrint = linLine.findViewById(R.id.spPrinter);
                        ArrayList<Printer> listPrinters = Printer.getFromBaseList(context);
                        String[] printersName = new String[listPrinters.size()];
                        // Index of the printer whose id equals cafe.getPrinter(); it stays 0 when
                        // none matches, so the first printer is shown as selected. printersName
                        // and listPrinters share indices, which onItemSelected relies on to map a
                        // position back to a printer id.
                        int printerUse = 0;
                        for (int i = 0; i < listPrinters.size(); i++) {
                            printersName[i] = listPrinters.get(i).getModel();
                            if (cafe.getPrinter() == listPrinters.get(i).getId()) {
                                printerUse = i;
                            }
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(rootView.getContext(),
                                android.R.layout.simple_spinner_item, printersName);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spPrint.setAdapter(adapter);
                        spPrint.setSelection(printerUse);
                        spPrint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Each selection is saved at once; this setting has no separate
                                // save step.
                                cafe.setPrinter(listPrinters.get(position).getId());
                                cafe.saveToBase(context);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        linSettings.addView(linLine);
                        isPrinter = false;
                        linLine = ltInflater.inflate(R.layout.settings_line_checkbox, linSettings, false);
                        CheckBox chSchet=linLine.findViewById(R.id.chSchet);
                        chSchet.setText("печатать счет");
                        chSchet.setChecked(cafe.getSchet());
                        chSchet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checkbox state is persisted on every click, independent of
                                // the save button.
                                cafe.setSchet(chSchet.isChecked());
                                cafe.saveToBase(context);
                            }
                        });
                        linSettings.addView(linLine);
                    }
                    if (isSoftpos) {
                        linLine = ltInflater.inflate(R.layout.settings_line_button, linSettings, false);
                        Button btButton=linLine.findViewById(R.id.btButton);
                        btButton.setText("регистрация tap2go");
                        btButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Registration starts only when the payment controller's reader
                                // type is SOFTPOS; otherwise the tap does nothing. On success the
                                // returned string is stored as the cafe access code and saved,
                                // while a failure is only shown in a toast.
                                if (PaymentController.getInstance().getReaderType() == PaymentController.ReaderType.SOFTPOS) {
                                    try {
                                        PaymentController.getInstance().startSoftposRegistration(new RegistrationCallback() {
                                            @Override
                                            public void onFinished(String s) {
                                                Toast.makeText(context,"SUCCESS " + s,Toast.LENGTH_LONG).show();
                                                cafe.setAccessCode(s);
                                                cafe.saveToBase(context);
                                            }

                                            @Override
                                            public void onFailed(String s) {
                                                Toast.makeText(context,"FAILED: " + s,Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } catch (Exception e) {
                                        // Exceptions from starting registration are only printed,
                                        // and the user sees no message.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        linSettings.addView(linLine);
                        isSoftpos=false;
                    }
                    // Column header row built from the equipment_item_name layout with fixed
                    // labels, shown once per group above its rows.
                    linLine = ltInflater.inflate(R.layout.equipment_item_name, linSettings, false);
                    TextView tvEquipName = linLine.findViewById(R.id.tvEquipName);
                    TextView tvInterf = linLine.findViewById(R.id.tvInterf);
                    TextView etAddress = linLine.findViewById(R.id.etAddress);
                    TextView tvPort = linLine.findViewById(R.id.tvPort);
                    TextView tvPlace = linLine.findViewById(R.id.tvPlace);
                    tvEquipName.setText("имя");
                    tvInterf.setText("инт.");
                    etAddress.setText("адрес");
                    tvPort.setText("порт");
                    tvPlace.setText("место");
                    linSettings.addView(linLine);
                }
                // One row per equipment item, added for every item whether or not it opened a new
                // group.
                linLine = ltInflater.inflate(R.layout.equipment_item, linSettings, false);
                TextView tvEquipName = linLine.findViewById(R.id.tvEquipName);
                TextView tvInterf = linLine.findViewById(R.id.tvInterf);
                EditText etAddress = linLine.findViewById(R.id.etAddress);
                TextView tvPort = linLine.findViewById(R.id.tvPort);
                TextView tvPlace = linLine.findViewById(R.id.tvPlace);
                tvEquipName.setText(equip.getModel());
                // Interface codes "0", "1" and "2" become ETH, USB and BLU; any other code leaves
                // the layout's default text.
                switch (equip.getInterf()) {
                    case "0":
                        tvInterf.setText("ETH");
                        break;
                    case "1":
                        tvInterf.setText("USB");
                        break;
                    case "2":
                        tvInterf.setText("BLU");
                        break;
                }
                etAddress.setText(equip.getAddress());
                // Only afterTextChanged acts. Every edit, keystroke by keystroke, writes the new
                // address into equip and saves it, so address changes need no save button.
                etAddress.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        equip.setAddress(String.valueOf(etAddress.getText()));
                        equip.saveToBase(context);
                    }
                });
                // Tip 1 always shows port 5555 instead of the stored port.
                if (equip.getTip() == 1) {
                    tvPort.setText("5555");
                } else {
                    tvPort.setText(equip.getPort());
                }
                // The place column shows the name of the Sklad looked up by the item's id_sklad.
                Sklad sklad = new Sklad();
                sklad = sklad.getFromBase(equip.getId_sklad(), context);
                tvPlace.setText(sklad.getName());
                linSettings.addView(linLine);
            }
        }
    }

    /**
     * Builds the registration token from the password and sends the stored AskRegistration to the
     * server. Because the current yyyyMMdd date is hashed into the token, the same password gives
     * a different token on another day. On success the returned token is stored in cafe and
     * firstDownload pulls the full settings. An error status or a transport failure shows the same
     * connection and password toast.
     */
    private void sendRegistration(String password) {
        AskRegistration askRegistration = AskRegistration.getFromBase(context);
        String s = null;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // token = md5(current date + md5(password)), left-padded to 32 hex chars
        m.update(password.getBytes());
        // %032x pads with leading zeros, so a digest whose value fits in 31 hex digits gets one
        // leading "0" and md5Pass is always 32 characters long.
        String md5Pass = String.format("%032x", new BigInteger(1, m.digest()));
        s = DateUtils.getCurrentDate("yyyyMMdd");
        s += md5Pass;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The length argument is a char count; it equals the byte count here because the string
        // holds only digits and hex letters.
        m.update(s.getBytes(), 0, s.length());
        // toString(16) drops leading zeros, so the loop below adds them back: a 30-character
        // result gives nol = 2 and becomes 32 characters, matching the form used for the inner
        // hash.
        md5Pass = new BigInteger(1, m.digest()).toString(16);
        Integer nol = 32 - md5Pass.length();
        for (int i = 0; i < nol; i++) {
            md5Pass = "0" + md5Pass;
        }
        askRegistration.setToken(md5Pass);

        // Runs asynchronously, so the callbacks arrive after this method has returned.
        Call<RegAnswer> call = norvilioApi.regCafe(askRegistration);
        call.enqueue(new Callback<RegAnswer>() {
            @Override
            public void onResponse(Call<RegAnswer> call, Response<RegAnswer> response) {
                if (response.isSuccessful()) {
                    // Stored before firstDownload runs, because firstDownload sends a request only
                    // when cafe.getToken() is non-empty.
                    cafe.setToken(response.body().getToken());
                    cafe.saveToBase(context);
                    firstDownload();

                } else Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<RegAnswer> call, Throwable t) {
                Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Reloads settings from the server and does nothing when the stored token is empty. On a
     * successful reply it runs clearAllBase, copies the listed fields from the reply into the
     * shared cafe and saves it. Unlike firstDownload, it leaves the numerator untouched.
     */
    public void dowloadSettings() {
        if (cafe.getToken().length() > 0) {
            CodeSend codeSend = CodeSend.getToken(context);
            Call<Cafe> call = norvilioApi.getSett(codeSend);
            call.enqueue(new Callback<Cafe>() {
                @Override
                public void onResponse(Call<Cafe> call, Response<Cafe> response) {
                    if (response.isSuccessful()) {
                            Log.i(mainActivity.toString(), "Принято: " + response);
                            // clearAllBase runs before cafe.saveToBase, so the save is the last
                            // write to the local store in this handler.
                            DataResive.clearAllBase(context);
                            Cafe cafeNew = response.body();
                            cafe.setNamecafe(cafeNew.getNamecafe());
                            cafe.setAddress(cafeNew.getAddress());
                            cafe.setNalog(cafeNew.getNalog());
                            cafe.setInn(cafeNew.getInn());
                            cafe.setOooip(cafeNew.getOooip());
                            cafe.setTclogin(cafeNew.getTclogin());
                            cafe.setTcpass(cafeNew.getTcpass());
                            cafe.setRooms(cafeNew.getRooms());
                            cafe.setSklads(cafeNew.getSklads());
                            cafe.setEquipments(cafeNew.getEquipments());
                            cafe.setPersonals(cafeNew.getPersonals());
                            cafe.setSkidkas(cafeNew.getSkidkas());
                            cafe.setMarkups(cafeNew.getMarkups());
                            cafe.setKlients(cafeNew.getKlients());
                            cafe.saveToBase(context);
                        }
                        // These two calls sit outside the isSuccessful check, so the host receives
                        // "update katalog" and the screen is redrawn for any HTTP response,
                        // including error statuses.
                        sendMessage("update katalog");
                        showMain();
                }

                @Override
                public void onFailure(Call<Cafe> call, Throwable t) {
                    // Only transport failures reach this method; HTTP error statuses go to
                    // onResponse.
                    Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Settings download run right after registration. It copies the same fields as dowloadSettings
     * and also starts a new numerator whose basket number comes from the server's order value.
     * Unlike dowloadSettings, it notifies the host and redraws only on a successful response.
     */
    public void firstDownload() {
        if (cafe.getToken().length() > 0) {
            CodeSend codeSend = CodeSend.getToken(context);
            Call<Cafe> call = norvilioApi.getSett(codeSend);
            call.enqueue(new Callback<Cafe>() {
                @Override
                public void onResponse(Call<Cafe> call, Response<Cafe> response) {
                    if (response.isSuccessful()) {
                        DataResive.clearAllBase(context);
                        Cafe cafeNew = response.body();
                        cafe.setNamecafe(cafeNew.getNamecafe());
                        cafe.setAddress(cafeNew.getAddress());
                        cafe.setNalog(cafeNew.getNalog());
                        cafe.setInn(cafeNew.getInn());
                        cafe.setOooip(cafeNew.getOooip());
                        cafe.setTclogin(cafeNew.getTclogin());
                        cafe.setTcpass(cafeNew.getTcpass());
                        cafe.setRooms(cafeNew.getRooms());
                        cafe.setSklads(cafeNew.getSklads());
                        cafe.setEquipments(cafeNew.getEquipments());
                        cafe.setPersonals(cafeNew.getPersonals());
                        cafe.setSkidkas(cafeNew.getSkidkas());
                        cafe.setMarkups(cafeNew.getMarkups());
                        cafe.setKlients(cafeNew.getKlients());
                        // New numerator built from constructor defaults; setNumBasket then carries
                        // over cafeNew.getOrder().
                        Numerator newNumerator = new Numerator(0, 0, 0, "0", "", 0, 0, 0, 0, "0");
                        newNumerator.setNumBasket(cafeNew.getOrder());
                        newNumerator.saveToBase(context);
                        cafe.saveToBase(context);
                        // The numerator is saved once with the basket number, then again after the
                        // kassir's last name is copied from the Personal looked up by its kassir
                        // id.
                        Personal personal = new Personal();
                        personal = personal.getFromBase(newNumerator.getKassirId(), context);
                        newNumerator.setKassirLastName(personal.getLastName());
                        newNumerator.saveToBase(context);
                        // Reloads the activity's own numerator from the store so it picks up the
                        // values saved just above.
                        mainActivity.numerator.getFromBase(context);
                        sendMessage("update katalog");
                        showMain();
                    }
                }

                @Override
                public void onFailure(Call<Cafe> call, Throwable t) {
                    Toast.makeText(mainActivity, "Ошибка связи. Проверьте пароль", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Replaces the main list with the registration form, filled in from cafe. The register button
     * saves the id, name and phone, then asks for a password in a dialog.
     */
    public void showReg() {
        // Uses getView(), so this may only be called while the fragment's view exists, as it is
        // from the register button.
        linSettings = getView().findViewById(R.id.linSettings);
        ltInflater = getLayoutInflater();
        linSettings.removeAllViews();
        View linLine = ltInflater.inflate(R.layout.settings_reg, linSettings, false);
        EditText etCafeId = linLine.findViewById(R.id.etCafeId);
        EditText etRegPhone = linLine.findViewById(R.id.etRegPhone);
        EditText etNumCash = linLine.findViewById(R.id.etNumCash);
        etNumCash.setText(cafe.getName());
        etCafeId.setText(cafe.getIdcafe());
        // The stored phone carries the two-character "+7" prefix added on register, and
        // substring(2) shows only the digits after it. A phone of two characters or fewer leaves
        // the field empty.
        if (cafe.getPhone().length() > 2) {
            etRegPhone.setText(cafe.getPhone().substring(2));
        }
        linSettings.addView(linLine);
        Button btRegistr = linLine.findViewById(R.id.btRegistr);
        btRegistr.setOnClickListener(v -> {
            cafe.setIdcafe(etCafeId.getText().toString());
            // An empty number field keeps the previous cafe name instead of clearing it.
            if (etNumCash.getText().toString().length() > 0)
                cafe.setName(etNumCash.getText().toString());
            String s = etRegPhone.getText().toString();
            if (s.length() > 0) {
                // An empty phone field leaves both cafe and the Personal with id 4 unchanged;
                // otherwise "+7" is prepended and the same phone is copied onto that Personal.
                cafe.setPhone("+7" + s);

                Personal personal = new Personal();
                personal = personal.getFromBase(4, context);
                personal.setPhone(cafe.getPhone());
                personal.saveToBaseByID(context);

            }
            // The body gets a random UUID only while it is empty, so later registrations reuse the
            // same value.
            if (cafe.getBody().length() == 0) {
                cafe.setBody(UUID.randomUUID().toString());
            }
            // Saved before the password dialog opens, so the entered id, name and phone persist
            // even if the dialog is dismissed.
            cafe.saveToBase(context);
            final EditText pass = new EditText(v.getContext());
            pass.setInputType(InputType.TYPE_CLASS_TEXT);
            pass.setMaxLines(1);
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setView(pass)
                    .setTitle("Введите пароль")
                    .setPositiveButton("Ввод", (dialog, which) -> {
                        // An empty password or "0" closes the dialog without sending anything.
                        if (pass.getText().length() > 0 && !pass.getText().toString().equals("0")) {
                            sendRegistration((pass.getText().toString()));
                        }
                    });
            builder.create().show();
        });

    }

    /**
     * Forwards a command string to the host activity; it is silently ignored when no listener is
     * attached.
     */
    public void sendMessage(String str) {
        if (mListener != null) {
            mListener.onFragmentInteraction(str);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; attaching to any other context throws
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Callback contract for the host; the strings sent from this fragment are "back" and "update
     * katalog".
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String str);
    }
}
