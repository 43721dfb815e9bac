/*
 * A login dialog that loads operators from Personal.getFromBaseListOperators, lists their logins
 * in a spinner and collects a numeric password of up to ten digits, shown masked. Enter checks
 * that a password was typed and a user was chosen, then compares the MD5 hex of the digits with
 * the chosen Personal's stored password. On a match it puts the Personal on MainActivity, sets
 * adminMode from the post value, writes the id and last name into MainActivity.numerator, saves
 * it, and sends "registered" to the host listener. The host must be a MainActivity that implements
 * OnFragmentInteractionListener.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Personal;

public class AuthorisationFragment extends DialogFragment {

    /**
     * These are argument keys read in onCreate; if there is no arguments bundle, username and
     * registered stay null.
     */
    private static final String USERNAME = "username";
    private static final String REGISTERED = "registered";

    private OnFragmentInteractionListener mListener;

    private List<Personal> personalList;
    private String username;
    private String registered;
    private Context context;
    private MainActivity mainActivity;
    private ArrayList<String> dataArray;
    private String inputText;
    /**
     * This is the masked echo, with "* " per digit, so it is always twice as long as inputText.
     */
    private String passWindow;
    /**
     * Only a spinner selection sets this; until then it is null, and Enter asks the user to choose
     * someone.
     */
    private Personal personalInfo;

    public AuthorisationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            username = getArguments().getString(USERNAME);
            registered = getArguments().getString(REGISTERED);
        }
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        // The empty list is replaced at once by the loaded one.
        personalList = new ArrayList<>();
        personalList = Personal.getFromBaseListOperators(context);
        dataArray = new ArrayList<String>();
        // dataArray is filled in list order, so spinner position i is the login of personalList
        // index i, which onItemSelected relies on.
        for (int i = 0; i < personalList.size(); i++) {
            dataArray.add(personalList.get(i).getLogin());
        }
        inputText = "";
        passWindow = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorisation, container, false);


        Spinner sp = view.findViewById(R.id.spLogin);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                view.getContext(), android.R.layout.simple_spinner_item, dataArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The position is used directly as an index into personalList, because the two
                // lists are in the same order.
                personalInfo = personalList.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The delete lambda captures passText, but inputButton looks the view up again through
        // getView.
        TextView passText = view.findViewById(R.id.tvPassword);
        final Button num0 = view.findViewById(R.id.button0);
        // Each button adds its label text, so the layout decides which digit is typed.
        num0.setOnClickListener(v -> inputButton(num0.getText().toString()));
        final Button num1 = view.findViewById(R.id.button1);
        num1.setOnClickListener(v -> inputButton(num1.getText().toString()));
        final Button num2 = view.findViewById(R.id.button2);
        num2.setOnClickListener(v -> inputButton(num2.getText().toString()));
        final Button num3 = view.findViewById(R.id.button3);
        num3.setOnClickListener(v -> inputButton(num3.getText().toString()));
        final Button num4 = view.findViewById(R.id.button4);
        num4.setOnClickListener(v -> inputButton(num4.getText().toString()));
        final Button num5 = view.findViewById(R.id.button5);
        num5.setOnClickListener(v -> inputButton(num5.getText().toString()));
        final Button num6 = view.findViewById(R.id.button6);
        num6.setOnClickListener(v -> inputButton(num6.getText().toString()));
        final Button num7 = view.findViewById(R.id.button7);
        num7.setOnClickListener(v -> inputButton(num7.getText().toString()));
        final Button num8 = view.findViewById(R.id.button8);
        num8.setOnClickListener(v -> inputButton(num8.getText().toString()));
        final Button num9 = view.findViewById(R.id.button9);
        num9.setOnClickListener(v -> inputButton(num9.getText().toString()));
        Button numDel = view.findViewById(R.id.buttonDel);
        numDel.setOnClickListener(v -> {
            if (inputText.length()>0) {
                // Both strings shrink together: "12" shown as "* * " becomes "1" shown as "* ".
                inputText = inputText.substring(0, inputText.length() - 1);
                // each typed digit is shown as "* "
                passWindow = passWindow.substring(0, passWindow.length() - 2);
            } else {
                // With no digits left, the mask is also reset so the two strings stay in step.
                passWindow = "";
            }
            passText.setText(passWindow);
        });
        Button numEnter = view.findViewById(R.id.buttonEnter);
        numEnter.setOnClickListener(v -> {
            // The checks run in order: empty password, then no user chosen, then the hash
            // comparison.
            if (inputText.equals("")) {
                mainActivity.yellowToast("Введите пароль");
            } else if (personalInfo == null || personalInfo.getLogin().equals("")) {
                mainActivity.yellowToast("Выберите пользователя");
            } else if (toMD5(inputText).equals(personalInfo.getPassword())) {
                mainActivity.personalInfo = personalInfo;
                // A post of "11" turns adminMode on and any other post turns it off, so the flag
                // always matches the last successful login.
                if (personalInfo.getPost().equals("11")) {
                    mainActivity.greenToast("Администратор");
                    mainActivity.adminMode = true;
                } else {
                    mainActivity.greenToast("Добро пожаловать, " + personalInfo.getFirstName());
                    mainActivity.adminMode = false;
                }
                registered = "registered";
                // The same last name goes into both the kassir and waiter fields. The numerator is
                // saved before the host is told, so the saved record is already up to date when it
                // gets the message.
                mainActivity.numerator.setPersonal(personalInfo.getId());
                mainActivity.numerator.setKassirLastName(personalInfo.getLastName());
                mainActivity.numerator.setWaiterLastName(personalInfo.getLastName());
                mainActivity.numerator.saveToBase(context);
                sendMessage(registered);
            } else {
                mainActivity.redToast("Проверьте пароль");
            }
        });

        ImageView imageView = view.findViewById(R.id.img_logo);

        imageView.animate();
        return view;
    }

    public void inputButton(String par) {
        TextView passText = (TextView) getView().findViewById(R.id.tvPassword);
        // After ten digits, further presses change neither the input nor the mask.
        if (inputText.length() < 10) {
            inputText += par;
            // The += inside the argument appends to the field and passes the new value to setText
            // in one step.
            passText.setText(this.passWindow += "* ");
        }
    }

    public void sendMessage(String string) {
        if (mListener != null) {
            mListener.onFragmentInteraction(string);
        }
    }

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
     * The digest bytes become a positive BigInteger (signum 1), whose hex form drops leading
     * zeros; a digest starting with byte 0x0a gives 31 characters, and the loop adds one "0".
     */
    public String toMD5(String text) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        digest.update(text.getBytes(), 0, text.length());
        String hash;
        // left-pad the hex string to 32 characters
        for (hash = new BigInteger(1, digest.digest()).toString(16); hash.length() < 32; hash = "0" + hash) {}
        return hash;
    }

    /**
     * The host receives the string given to sendMessage, which is "registered" after a good login.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
