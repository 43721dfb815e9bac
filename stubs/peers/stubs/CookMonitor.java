package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.Socket;

import ru.norvilio.norvilio.waiter.utils.Constants;

/**
 * Stands in for the cook monitor (TCP on 127.0.0.2:Constants.MON_PORT, the equipment row of tip 7).
 * Answers each order and position with the whole-line key the app's CookMonitorSocketListener
 * waits for, and can send an order status.
 */
public class CookMonitor extends LinePeer {

    public CookMonitor() {
        this("127.0.0.2");
    }

    public CookMonitor(String host) {
        super("cookmon", host);
    }

    @Override
    int port() {
        return Constants.MON_PORT;
    }

    @Override
    String hello() {
        return Constants.CONNECTED;
    }

    @Override
    void answer(Socket s, String line) {
        if (line.startsWith(Constants.MON_COOK)) {
            // sorder: JSON заказа строкой внутри JSON
            JsonObject m = JsonParser.parseString(line.substring(Constants.MON_COOK.length())).getAsJsonObject();
            JsonObject o = JsonParser.parseString(m.get("sorder").getAsString()).getAsJsonObject();
            send(s, o.get("state").getAsInt() + Constants.MON_COOK + o.get("order").getAsString());
        } else if (line.startsWith(Constants.COOK_BASKET)) {
            send(s, Constants.COOK_BASKET + Kitchen.basketKey(line.substring(Constants.COOK_BASKET.length())));
        }
    }

    /** Sends "statusorder<order>,<state>" to the app. */
    public boolean statusOrder(String order, int state) {
        return send(Constants.STATUS_ORDER + order + "," + state);
    }
}
