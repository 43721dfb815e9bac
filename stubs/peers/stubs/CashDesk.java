package stubs;

import com.google.gson.JsonParser;

import java.net.Socket;

import ru.norvilio.norvilio.waiter.utils.Constants;

/**
 * Stands in for the cash desk app (TCP on 127.0.0.1:Constants.KASSA_PORT). Keeps the shift number
 * and the order and check counters, answers the lines the app's CashSocketListener waits for, and
 * can push an order to the app.
 */
public class CashDesk extends LinePeer {
    private int smena = 1;
    private boolean smenaOpen;
    private int numOrder;
    private int numCheck;

    public CashDesk() {
        super("cash", "127.0.0.1");
    }

    @Override
    int port() {
        return Constants.KASSA_PORT;
    }

    @Override
    String hello() {
        return Constants.CONNECTED;
    }

    @Override
    synchronized void answer(Socket s, String line) {
        if (line.equals(Constants.GET_SMENA)) {
            // открывает смену, если закрыта; номера заказов в смене с 1
            if (!smenaOpen) {
                smenaOpen = true;
                numOrder = 0;
            }
            send(s, Constants.GET_SMENA + smena);
        } else if (line.equals(Constants.GET_NUM_ORDER)) {
            send(s, Constants.GET_NUM_ORDER + (++numOrder));
        } else if (line.startsWith(Constants.SEND_ORDER)) {
            String json = line.substring(Constants.SEND_ORDER.length());
            String order = JsonParser.parseString(json).getAsJsonObject().get("order").getAsString();
            send(s, Constants.RECIVE_ORDER + order);
        } else if (line.startsWith(Constants.SEND_KASSA)) {
            send(s, Constants.GET_CHEK + (++numCheck));
        } else if (line.equals(Constants.TABEL_CLOSE)) {
            if (smenaOpen) {
                smenaOpen = false;
                smena++;
            }
            send(s, Constants.TABEL_CLOSE);
        }
    }

    /** Sends an order (Order JSON) to the app as the cash desk does; false when no app is connected. */
    public boolean pushOrder(String orderJson) {
        return send(Constants.SEND_ORDER + orderJson);
    }
}
