/*
 * Runs the checkout screen where the order total is split between cash and card and the change due
 * is shown. onCreate converts MainActivity's total into kopecks (sumCheck), splits it into whole
 * rubles and kopecks, and resets the shared payment fields on MainActivity. The click handlers
 * built in onCreateView switch among cash (tipOperation 0), card (1) and mixed (2) modes and send
 * keypad digits to inputSumma. Each edit ends in setSdacha, which writes intNal, intBeznal,
 * intVnes, intSdacha and intOkrugl back to MainActivity. The enter button then either passes those
 * to basketFragment.makePayment or, when there is a card share and the 2can reader is on, opens a
 * terminal dialog and waits for twoCanPay.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ibox.pro.sdk.external.PaymentContext;
import ibox.pro.sdk.external.PaymentController;
import ibox.pro.sdk.external.PaymentControllerException;
import ibox.pro.sdk.external.entities.TransactionItem;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

public class PaymentFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private Context context;
    private MainActivity mainActivity;
    private BasketFragment basketFragment;
    private TextView tvNal;
    private TextView tvKarta;
    private Button num0;
    private Button num1;
    private Button num2;
    private Button num3;
    private Button num4;
    private Button num5;
    private Button num6;
    private Button num7;
    private Button num8;
    private Button num9;
    private Button btDel;
    private Button btEnter;
    private ImageButton btBack;
    private Switch swPay;
    private Switch swSBP;
    private TextView tvSdacha;
    private TextView tvNumOrder;
    private TextView tvSumOrder;
    /**
     * Payment mode: 0 cash, 1 card only, 2 cash plus card; only the swPay switch ever sets 2.
     */
    private Integer tipOperation;
    /**
     * Digit strings of whole rubles typed on the keypad, empty when nothing is entered; in
     * card-only mode sumKarta holds the rubles of the full total.
     */
    private String sumKarta;
    private String sumNal;
    /**
     * Which field receives keypad digits and deletes: 0 the cash line, 1 the card line.
     */
    private Integer activText;
    private Integer sumCheck;
    private Integer sumOper;
    private Integer sumOperBeznal;
    private Integer sumPayBackBeznal;

    /**
     * Rubles and kopecks of sumCheck, for example 12346 gives 123 and 46.
     */
    private Integer sumToPayRub;
    private Integer sumToPayCop;


    private PaymentContext paymentContext;



    public PaymentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be MainActivity, whose public fields this fragment reads and
        // writes throughout.
        mainActivity = (MainActivity) getActivity();
        context = mainActivity.getApplicationContext();
        tipOperation = 0; // по умолчанию форма оплаты равна 0 - наличные
        sumKarta = "";
        sumNal = "";
        activText = 0; // 0 - line Nal, 1 - line Karta
        basketFragment = mainActivity.basketFragment;
        // The activity total is divided by 10 and rounded to the nearest unit, for example 123456
        // becomes 12346, which the code then treats as rubles*100 + kopecks.
        sumCheck = (int) Math.round((double) mainActivity.sumCheck/10); // сумма заказа с учетом скидок
        if (sumCheck == null) {sumCheck = 0;}
        sumToPayRub = sumCheck/ 100;
        sumToPayCop = sumCheck % 100;
        mainActivity.intNal = 0;
        mainActivity.intBeznal = 0;
        // Change starts negative (the whole ruble total is owed), which keeps btEnter blocked
        // until setSdacha shows enough has been paid.
        mainActivity.intSdacha = -sumToPayRub;
        mainActivity.intVnes = 0;
        mainActivity.intOkrugl = 0;
        sumOper = 0;
        sumOperBeznal = 0;
        sumPayBackBeznal = 0;
        mainActivity.isSBP = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_payment, container, false);
        tvNumOrder = (TextView) view.findViewById(R.id.tvNumOrder);
        tvSumOrder = (TextView) view.findViewById(R.id.tvSumOrder);
        // A stored open-basket id is expected to contain a "-", and only the segment after it is
        // shown as the order number.
        if (mainActivity.numerator.getNumBasOpen().length() > 0) {
            tvNumOrder.setText("Заказ: " + mainActivity.numerator.getNumBasOpen().split("-")[1]);
        } else {
            tvNumOrder.setText("Заказ: новый");
        }
        tvSumOrder.setText(mainActivity.StringSumItogo);
        tvNal = (TextView) view.findViewById(R.id.tvNal);
        tvNal.setBackgroundColor(getResources().getColor(R.color.payBack));
        tvKarta = (TextView) view.findViewById(R.id.tvKarta);
        tvSdacha = (TextView) view.findViewById(R.id.tvSdacha);
        num0 = (Button) view.findViewById(R.id.button0);
        num1 = (Button) view.findViewById(R.id.button1);
        num2 = (Button) view.findViewById(R.id.button2);
        num3 = (Button) view.findViewById(R.id.button3);
        num4 = (Button) view.findViewById(R.id.button4);
        num5 = (Button) view.findViewById(R.id.button5);
        num6 = (Button) view.findViewById(R.id.button6);
        num7 = (Button) view.findViewById(R.id.button7);
        num8 = (Button) view.findViewById(R.id.button8);
        num9 = (Button) view.findViewById(R.id.button9);
        btDel = (Button) view.findViewById(R.id.buttonDel);
        btEnter = (Button) view.findViewById(R.id.buttonEnter);
        btBack = (ImageButton) view.findViewById(R.id.btBack);
       swPay = (Switch) view.findViewById(R.id.swNalBeznal);
        swSBP = (Switch) view.findViewById(R.id.swSbp);
        swSBP.setChecked(mainActivity.isSBP);
        // The SBP switch stays locked until the card field is tapped.
        swSBP.setClickable(false);
        // Matches the starting intSdacha; change is always shown in whole rubles with ".00".
        tvSdacha.setText(String.format("%d.%02d", -sumToPayRub, 0));
        tvSdacha.setBackgroundColor(getResources().getColor(R.color.sdachaBad));

        // Outside mixed mode this tap resets to plain cash mode and drops any card amount; in
        // mixed mode it only moves input to the cash field and keeps both amounts.
        tvNal.setOnClickListener(v -> {
            // Re-enables the enter button that a submit attempt disabled.
            btEnter.setClickable(true);
            mainActivity.isSBP = false;
            swSBP.setChecked(false);
            swSBP.setClickable(false);
            if (tipOperation < 2) {
                tvNal.setBackgroundColor(getResources().getColor(R.color.payBack));
                tvKarta.setBackgroundColor(getResources().getColor(R.color.menuBack));
                sumNal = "";
                sumKarta = "";
                tvNal.setText("");
                tvKarta.setText(sumKarta);
                tipOperation = 0;
                activText = 0;
            } else {
                tvNal.setBackgroundColor(getResources().getColor(R.color.payBack));
                tvKarta.setBackgroundColor(getResources().getColor(R.color.payBack2));
                activText = 0;
            }
            setSdacha();
        });

        // Outside mixed mode this preloads the whole total as the card amount; in mixed mode it
        // only moves input to the card field.
        tvKarta.setOnClickListener((v) -> {
                btEnter.setClickable(true);
                mainActivity.isSBP = false;
                swSBP.setChecked(false);
                swSBP.setClickable(true);
                // Re-registered on each tap and replaces the previous listener; turning the switch
                // on asks the activity to build the QR code.
                swSBP.setOnClickListener((sbp) ->{
                    mainActivity.isSBP = swSBP.isChecked();
                    if (mainActivity.isSBP) {
                        mainActivity.createQR();
                    }

                });
                if (tipOperation < 2) {
                    tvNal.setBackgroundColor(getResources().getColor(R.color.menuBack));
                    tvKarta.setBackgroundColor(getResources().getColor(R.color.sdachaGood));
                    sumKarta = String.valueOf(sumToPayRub);
                    tvKarta.setText(String.format("%d.%02d", sumToPayRub, sumToPayCop));
                    sumNal = "";
                    tvNal.setText("");
                    tipOperation = 1;
                    activText = 1;
                } else {
                    tvNal.setBackgroundColor(getResources().getColor(R.color.payBack2));
                    tvKarta.setBackgroundColor(getResources().getColor(R.color.sdachaGood));
                    activText = 1;
                }
                setSdacha();

        });

        // Turning the switch on enters mixed mode, and turning it off returns to an empty cash
        // mode.
        swPay.setOnClickListener(v -> {
            // Is the view now checked?
            boolean checked = ((Switch) v).isChecked();
            if (checked) {
                tipOperation = 2;
                tvNal.setBackgroundColor(getResources().getColor(R.color.payBack));
                tvKarta.setBackgroundColor(getResources().getColor(R.color.sdachaGood));
                if (sumNal.length() > 0) {
                    // Cash is scaled to kopecks here only to prefill the card share with the
                    // remainder, because setSdacha at the end recomputes intNal and intBeznal. For
                    // example, with 12346 and cash "50", the card shows 73.46 and setSdacha then
                    // gives change 0. When the cash already covers the total, the card field stays
                    // empty.
                    mainActivity.intNal = Integer.valueOf(sumNal) * 100;
                    if (mainActivity.intNal < sumCheck) {
                        mainActivity.intBeznal = sumCheck - mainActivity.intNal;
                        sumKarta = String.format("%d", mainActivity.intBeznal / 100);
                        tvKarta.setText(String.format("%d.%02d", mainActivity.intBeznal / 100, mainActivity.intBeznal % 100));
                        mainActivity.isSBP = false;
                        swSBP.setChecked(false);
                        swSBP.setClickable(true);
                        swSBP.setOnClickListener((sbp) ->{
                            mainActivity.isSBP = swSBP.isChecked();
                            if (mainActivity.isSBP) {
                                mainActivity.createQR();
                            }
                        });
                    }
                }
                // Input stays on the cash field after the switch is turned on.
                activText = 0;
            } else {
                tipOperation = 0;
                tvNal.setBackgroundColor(getResources().getColor(R.color.payBack));
                tvKarta.setBackgroundColor(getResources().getColor(R.color.menuBack));
                sumNal = "";
                sumKarta = "";
                tvNal.setText("");
                tvKarta.setText("");
                tvSdacha.setText("");
                activText = 0;
                mainActivity.isSBP = false;
                swSBP.setChecked(false);
                swSBP.setClickable(false);
            }
            setSdacha();
        });

        // Each key appends its own label text, so the layout's button text is the digit that is
        // typed.
        num0.setOnClickListener(view1 -> inputSumma(num0.getText().toString()));
        num1.setOnClickListener(view1 -> inputSumma(num1.getText().toString()));
        num2.setOnClickListener(view1 -> inputSumma(num2.getText().toString()));
        num3.setOnClickListener(view1 -> inputSumma(num3.getText().toString()));
        num4.setOnClickListener(view1 -> inputSumma(num4.getText().toString()));
        num5.setOnClickListener(view1 -> inputSumma(num5.getText().toString()));
        num6.setOnClickListener(view1 -> inputSumma(num6.getText().toString()));
        num7.setOnClickListener(view1 -> inputSumma(num7.getText().toString()));
        num8.setOnClickListener(view1 -> inputSumma(num8.getText().toString()));
        num9.setOnClickListener(view1 -> inputSumma(num9.getText().toString()));

        // On the cash line this drops the last digit. On the card line it acts only in mixed mode,
        // and it clears the last remaining digit instead of trimming it, so Integer.valueOf is
        // never given an empty string.
        btDel.setOnClickListener(view1 -> {
            if (activText == 0) {
                if (sumNal.length() > 0) {
                    sumNal = sumNal.substring(0, sumNal.length() - 1);
                    tvNal.setText(sumNal);
                } else {
                    sumNal = "";
                }
            } else {
                if (tipOperation == 2) {
                    if (sumKarta.length() > 1) {
                        sumKarta = sumKarta.substring(0, sumKarta.length() - 1);
                        tvKarta.setText(String.format("%d.%02d", Integer.valueOf(sumKarta), sumToPayCop));
                    } else {
                        sumKarta = "";
                        tvKarta.setText("");
                    }
                }
            }
        setSdacha();
        });

        btEnter.setOnClickListener(view1 -> {
            // Card-only mode always has change 0; cash and mixed modes need the typed cash to
            // cover the cash share.
            if (mainActivity.intSdacha >= 0) {
                // нажал ОПЛАТИТЬ, надо завблокировать
                // если это безнал, а мы на втором канале, то сначала убеждаемся что оплата безнала состоялась, потом продолжаем
                // иначе пишем чек оплаты
                btEnter.setClickable(false);
                // With the 2can card reader on and a card share due, the receipt waits for the
                // terminal. twoCanPay writes it once the transaction arrives.
                if (mainActivity.set2can && mainActivity.intBeznal > 0) {
                    paymentContext = new PaymentContext();

                    paymentContext.setMethod(PaymentController.PaymentMethod.CARD);
                    // The card share is converted from kopecks to rubles, for example 7346 becomes
                    // 73.46.
                    paymentContext.setAmount(((double) mainActivity.intBeznal)/100);
                    paymentContext.setCurrency(MainActivity.CURRENCY);
                    paymentContext.setDescription("Заказ "+ mainActivity.order.getOrder() +" " + mainActivity.cafeInfo.getNamecafe());
                    paymentContext.setDeferred(false);
                    try {
                        mainActivity.paymentController.initPaymentSession();
                    } catch (PaymentControllerException e) {
                        // A failure to open the session is only printed, and the dialog is still
                        // shown.
                        e.printStackTrace();
                    }

                    // twoCanPay accepts a transaction only while this flag is set.
                    mainActivity.waitTerminalAnswer = true;
                    showPaymentDialog(paymentContext);
                } else {
                    // значит или уже только безнал, или 2канал не надо
                    onButtonPressed("basket");
                    // Records the payment with the amounts last computed by setSdacha, after
                    // asking the host to switch back to the basket screen.
                    basketFragment.makePayment(1, mainActivity.intNal, mainActivity.intBeznal, mainActivity.intVnes, mainActivity.intSdacha, mainActivity.intOkrugl, "оплата", 1);
                }
            }
        });

        btBack.setOnClickListener(view1 -> onButtonPressed("back"));
        return view;
    }

    // принимаем подтверждение что оплата прошла
    public void twoCanPay (TransactionItem transactionItem) {
        // The flag is cleared before the payment is recorded, so any further transaction arriving
        // after the first is ignored.
        if (mainActivity.waitTerminalAnswer) {
            mainActivity.waitTerminalAnswer = false;
            mainActivity.transactionItem = transactionItem;

            onButtonPressed("basket");
            basketFragment.makePayment(1, mainActivity.intNal, mainActivity.intBeznal, mainActivity.intVnes, mainActivity.intSdacha, mainActivity.intOkrugl, "оплата", 1);
        }
    }

    /**
     * Finds the views again through getView, so this must be called only while the fragment's view
     * exists.
     */
    public void inputSumma(String number) {
        View view = getView();
        tvNal = (TextView) view.findViewById(R.id.tvNal);
        tvKarta = (TextView) view.findViewById(R.id.tvKarta);
        if (activText == 0) {
            if (sumNal.length() == 0) {
                // A cash amount cannot start with "0" or ".", so there is no leading zero.
                if (!number.equals("0") && !number.equals(".")) {
                    sumNal = sumNal + number;
                    tvNal.setText(sumNal);
                }
            } else {
                // The length is checked before appending, so the cash amount is capped at 8
                // digits, which always fits in an int.
                if (sumNal.length() < 8) {
                    sumNal = sumNal + number;
                    tvNal.setText(sumNal);
                }
            }
            setSdacha();
        } else {
            // Card digits count only in mixed mode; in card-only mode the card amount stays the
            // fixed total.
            if (tipOperation == 2) {
                sumKarta = sumKarta + number;
                // Caps the card rubles at the total's rubles. For example, with a total of 123
                // rubles, "12" plus "5" gives 125, which is reset to "123".
                if (Integer.valueOf(sumKarta) > sumToPayRub) {
                    sumKarta = String.valueOf(sumToPayRub);
                }
                tvKarta.setText(String.format("%d.%02d", Integer.valueOf(sumKarta), sumToPayCop));
                setSdacha();
            }

        }
    }

    /**
     * Units differ: intVnes, intNal and intSdacha are whole rubles, while intBeznal and intOkrugl
     * are kopecks.
     */
    private void setSdacha() {
        View view = getView();
        tvSdacha = (TextView) view.findViewById(R.id.tvSdacha);
        // This default is left in place if tipOperation is outside 0 to 2.
        mainActivity.intSdacha = -sumToPayRub;
        if (sumNal.length() > 0) {
            mainActivity.intVnes = Integer.valueOf(sumNal);
        } else {
            mainActivity.intVnes = 0;
        }
        mainActivity.intNal = 0;
        mainActivity.intBeznal = 0;
        switch (tipOperation) {
            case 0:
                // нал
                mainActivity.intSdacha = mainActivity.intVnes - sumToPayRub;
                mainActivity.intNal = sumToPayRub;
                mainActivity.intOkrugl = sumToPayCop;
                break;
            case 1:
                // карта
                mainActivity.intSdacha = 0;
                mainActivity.intBeznal = sumCheck;
                mainActivity.intOkrugl = 0;
                break;
            case 2:
                // нал+карта
                if (sumKarta.length() > 0) {
                    // The card share carries the order's kopecks, so the cash share is whole
                    // rubles. For example, with 12346 and card "100", intBeznal is 10046 and
                    // intNal is 23. Typing 50 in cash gives change 27. With the card field empty,
                    // intNal is sumCheck / 100 and the kopecks are rounded off, as in cash mode.
                    mainActivity.intBeznal = Integer.valueOf(sumKarta) * 100 + sumToPayCop;
                }
                mainActivity.intNal = (sumCheck - mainActivity.intBeznal)/100;
                mainActivity.intSdacha = mainActivity.intVnes - mainActivity.intNal;
                mainActivity.intOkrugl = sumKarta.length() > 0 ? 0 : sumToPayCop;
                break;
        }
        // The background is neutral at exactly 0, good when change is due, and bad while money is
        // still owed.
        if (mainActivity.intSdacha == 0) {
            tvSdacha.setBackgroundColor(getResources().getColor(R.color.menuBack));
        } else if (mainActivity.intSdacha > 0) {
            tvSdacha.setBackgroundColor(getResources().getColor(R.color.sdachaGood));
        } else {
            tvSdacha.setBackgroundColor(getResources().getColor(R.color.sdachaBad));
        }
        tvSdacha.setText(String.format("%d.%02d", mainActivity.intSdacha, 0));
    }

    /**
     * Passes this fragment to the dialog together with the activity and the payment context.
     */
    private void showPaymentDialog(PaymentContext paymentContext){
        this.paymentContext = paymentContext;
        new PaymentDialog(mainActivity,paymentContext,PaymentFragment.this).show();
    }

    /**
     * Forwards the command string to the host, and does nothing while the fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String string);
    }
}
