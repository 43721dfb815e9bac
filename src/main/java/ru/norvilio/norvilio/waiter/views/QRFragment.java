/*
 * Shows the SBP payment QR code encoded from MainActivity.messageQr, along with the card amount.
 * Its buttons ask MainActivity to revoke the QR or check its status. setStatusSbpText writes the
 * status text and depends on onCreateView having already assigned tvStatus.
 */
package ru.norvilio.norvilio.waiter.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGEncoder;

import androidx.fragment.app.Fragment;

import ru.norvilio.norvilio.waiter.MainActivity;
import ru.norvilio.norvilio.waiter.R;

public class QRFragment extends Fragment {
    private MainActivity mainActivity;
    private Button btRevoke;
    private Button btStatus;
    private TextView tvStatus;
    private TextView tvSumma;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_qr, container, false);
        ImageView mImage;
        mImage = view.findViewById(R.id.imageView);
        btRevoke = view.findViewById(R.id.btRevoke);
        btStatus = view.findViewById(R.id.btStatus);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvSumma = view.findViewById(R.id.tvSumma);
        btRevoke.setOnClickListener((v) ->{
            // Marks SBP as off on the activity before asking the activity to revoke it.
            mainActivity.isSBP = false;
            mainActivity.setSbpRevoked();
        });
        btStatus.setOnClickListener((v) ->{
            // проверить статус СБП
            mainActivity.getSbpStatus();
        });
        // intBeznal is kopecks, e.g. 7346 -> "73.46р".
        tvSumma.setText(String.format("%d.%02d",mainActivity.intBeznal / 100,mainActivity.intBeznal % 100) + "р");

        WindowManager manager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // The code is a square at three quarters of the shorter screen side, for example 1080x1920
        // gives 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;

        //Encode with a QR Code image
        QRGEncoder qrgEncoder = new QRGEncoder(mainActivity.messageQr, null, "TEXT_TYPE", smallerDimension);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);
        // Setting Bitmap to ImageView
        mImage.setImageBitmap(qrgEncoder.getBitmap());

        return view;

    }

    /**
     * Works only after onCreateView has run, because tvStatus is assigned there.
     */
    public void setStatusSbpText (String statusSbpText) {
        tvStatus.setText(statusSbpText);
    }

}
