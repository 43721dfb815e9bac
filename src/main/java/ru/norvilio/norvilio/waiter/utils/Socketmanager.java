package ru.norvilio.norvilio.waiter.utils;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;

/**
 * Sends one print job (the ESC/POS bytes of a Printer) to a printer: TCP to mAddr:mPort for
 * interf "0", Bluetooth serial to the MAC mAddr for interf "2"; other interfaces send nothing.
 * The job runs inside threadconnectwrite, so getIstate() already tells whether it went out whole.
 */
public class Socketmanager {

    public String mAddr;
    public Integer mPort = 9100;
    public String interf = "0";
    private Context context;
    private volatile Closeable socket;
    private boolean istate = false;
    /**
     * Connect timeout in milliseconds.
     */
    int TimeOut = 2000;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public Socketmanager(Context context) {
        this.context = context;
    }

    public void threadconnectwrite(byte[] command) {
        istate = false;
        try {
            OutputStream out;
            if (interf.equals("0")) {
                Socket tcp = new Socket();
                socket = tcp;
                tcp.connect(new InetSocketAddress(mAddr, mPort), TimeOut);
                out = tcp.getOutputStream();
            } else if (interf.equals("2")) {
                // Bluetooth, последовательный порт (SPP)
                BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothSocket bt = manager.getAdapter().getRemoteDevice(mAddr).createRfcommSocketToServiceRecord(SPP_UUID);
                socket = bt;
                bt.connect();
                out = bt.getOutputStream();
            } else {
                return;
            }
            out.write(command);
            out.flush();
            istate = true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public boolean getIstate() {
        return istate;
    }

    public void close() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }
}
