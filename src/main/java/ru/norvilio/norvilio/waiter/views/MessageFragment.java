/*
 * Lists the messages stored for the open order and adds new ones. onCreateView fills the header
 * from MainActivity and wires the back and send buttons, then calls reloadView. Sending builds a
 * Chut from the current order, the waiter's last name and the current time, stores it with
 * addToBase and rebuilds the list. reloadView reads the order's messages from the base again each
 * time, so the list always matches what is stored. onCreate must run first, since everything reads
 * mainActivity.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;
import ru.norvilio.norvilio.waiter.models.Chut;
import ru.norvilio.norvilio.waiter.utils.DateUtils;

/**
 * Сообщения открытого заказа (таблица chut) и новое сообщение к нему. Сообщения официанта
 * печатаются на кухонном чеке. The host activity must implement OnFragmentInteractionListener.
 */
public class MessageFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private MainActivity mainActivity;
    private Context context;
    private LinearLayout linMessage;

    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which reads the open order, the numerator and the total through
        // it.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        TextView tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        TextView tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        // This screen expects an open order: its number must contain a dash, and the second part
        // is shown.
        tvNumOrder.setText("Заказ: " + mainActivity.numerator.getNumBasOpen().split("-")[1]);
        tvSumOrder.setText(mainActivity.StringSumItogo);
        ImageButton btBack = (ImageButton) view.findViewById(R.id.btBack);
        btBack.setOnClickListener(v -> onButtonPressed("back"));
        linMessage = (LinearLayout) view.findViewById(R.id.linMessage);
        EditText etMessage = (EditText) view.findViewById(R.id.etMessage);
        Button btSend = (Button) view.findViewById(R.id.btSend);
        btSend.setOnClickListener(v -> {
            String text = etMessage.getText().toString();
            // Empty text is ignored; nothing is stored.
            if (text.length() > 0) {
                Chut c = new Chut();
                // Index, order number and status are copied from the current order, so the message
                // is bound to it and appears in reloadView.
                c.setIndex(mainActivity.order.getInet());
                c.setOrder(mainActivity.order.getOrder());
                c.setStatus(mainActivity.order.getState());
                c.setText(text);
                c.setPrint(true);
                c.setTip(2); //статус продавца
                c.setDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                c.setName(mainActivity.numerator.getWaiterLastName());
                // The message is stored before the field is cleared and the list rebuilt, so the
                // rebuilt list already includes it.
                c.addToBase(context);
                etMessage.setText("");
                reloadView();
            }
        });
        reloadView();
        return view;
    }

    public void reloadView() {
        LayoutInflater ltInflater = getLayoutInflater();
        // Old rows are removed first so each stored message appears once per reload.
        linMessage.removeAllViews();
        for (Chut chut : Chut.getFromBaseByOrder(mainActivity.order.getOrder(), context)) {
            // Each row header joins the sender name and the stored date with a space.
            View item = ltInflater.inflate(R.layout.message_item, linMessage, false);
            ((TextView) item.findViewById(R.id.tvChutName)).setText(chut.getName() + " " + chut.getDate());
            ((TextView) item.findViewById(R.id.tvChutText)).setText(chut.getText());
            linMessage.addView(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener makes attach throw.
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
     * Only navigation messages such as "back" go to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message);
    }
}
