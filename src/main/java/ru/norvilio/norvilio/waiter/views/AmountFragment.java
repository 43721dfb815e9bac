/*
 * A dialog keypad that builds a numeric string of up to eight digits and shows it in tvAmount
 * after every change. Each digit button sends its own label to inputSumma, Delete trims the last
 * character, and Enter writes the string into MainActivity.inputText and then tells the host
 * "amount edited" through OnFragmentInteractionListener. The host must be a MainActivity, because
 * onCreate casts to it, and must also implement the listener, which onAttach enforces.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

public class AmountFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach; while it is null, onButtonPressed sends nothing.
     */
    private OnFragmentInteractionListener mListener;
    private Context context;
    /**
     * Holds the digits typed so far; onCreate resets it to empty, so each new dialog starts blank.
     */
    private String inputText;
    private MainActivity mainActivity;
    private TextView tvAmount;

    public AmountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host activity that is not MainActivity makes this cast throw ClassCastException.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        inputText = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Removes the dialog's title bar; Android only accepts window features before the dialog's
        // content is added, so this must come first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_amount, container, false);
        // tvAmount must be assigned before showText runs, since showText writes straight into it.
        tvAmount = view.findViewById(R.id.tvAmount);
        showText();

        // The appended digit is the button's label text, so the layout decides which digit each
        // button adds.
        final Button num0 = view.findViewById(R.id.button0);
        num0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num0.getText().toString());
            }
        });

        final Button num1 = view.findViewById(R.id.button1);
        num1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num1.getText().toString());
            }
        });

        final Button num2 = view.findViewById(R.id.button2);
        num2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num2.getText().toString());
            }
        });

        final Button num3 = view.findViewById(R.id.button3);
        num3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num3.getText().toString());
            }
        });

        final Button num4 = view.findViewById(R.id.button4);
        num4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num4.getText().toString());
            }
        });

        final Button num5 = view.findViewById(R.id.button5);
        num5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num5.getText().toString());
            }
        });

        final Button num6 = view.findViewById(R.id.button6);
        num6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num6.getText().toString());
            }
        });

        final Button num7 = view.findViewById(R.id.button7);
        num7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num7.getText().toString());
            }
        });

        final Button num8 = view.findViewById(R.id.button8);
        num8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num8.getText().toString());
            }
        });

        final Button num9 = view.findViewById(R.id.button9);
        num9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputSumma(num9.getText().toString());
            }
        });

        Button numDel = view.findViewById(R.id.buttonDel);
        numDel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Removes one character, so "125" becomes "12"; on an empty string it stays "" and
                // the display still refreshes.
                if (inputText.length()>0) {
                    inputText = inputText.substring(0, inputText.length() - 1);
                } else {
                    inputText = "";
                }
                showText();
            }
        });

        Button numEnter = view.findViewById(R.id.buttonEnter);
        numEnter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The amount reaches the activity through this shared field, and the listener only
                // gets a fixed tag. The field is written first so it already holds the new value
                // when the activity handles the message.
                mainActivity.inputText = inputText;
                onButtonPressed("amount edited");
            }
        });

        return view;
    }

    /**
     * Example: with "0", pressing 5 leaves "0"; with "1234567", pressing 8 gives "12345678", and
     * any later digit is ignored until Delete is pressed.
     */
    public void inputSumma(String par) {
        // A lone leading zero blocks further digits; otherwise at most 8 digits
        if (!(inputText.length() == 1 && inputText.equals("0"))) {
            if (inputText.length() < 8) {
                inputText += par;
                showText();
            }
        } else {
            // The text is unchanged here; it is only shown again.
            showText();
        }
    }

    private void showText() {
        tvAmount.setText(inputText);
    }

    public void onButtonPressed(String string) {
        if (mListener != null) {
            mListener.onFragmentInteraction(string);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails as soon as it attaches, not later when Enter is
        // pressed.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the fixed tag that onButtonPressed is given.
         */
        void onFragmentInteraction(String uri);
    }
}
