package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import ru.norvilio.norvilio.waiter.utils.Constants;

/**
 * Stands in for the kitchen app (TCP on 127.0.0.1:Constants.COOK_PORT). Acknowledges the orders and
 * positions the app sends with the keys its CookSocketListener waits for, sends "ping" on connect
 * and every 30 s, and can report a position ready.
 */
public class Kitchen extends LinePeer {
    private Timer timer;

    public Kitchen() {
        super("kitchen", "127.0.0.1");
    }

    @Override
    int port() {
        return Constants.COOK_PORT;
    }

    @Override
    String hello() {
        return Constants.PING;
    }

    @Override
    void answer(Socket s, String line) {
        if (line.startsWith(Constants.COOK_ORDER)) {
            JsonObject o = JsonParser.parseString(line.substring(Constants.COOK_ORDER.length())).getAsJsonObject();
            send(s, Constants.COOK_ORDER + o.get("order").getAsString());
        } else if (line.startsWith(Constants.COOK_BASKET)) {
            send(s, Constants.COOK_BASKET + basketKey(line.substring(Constants.COOK_BASKET.length())));
        }
    }

    /** ordid and bindex of a Basket JSON, as the app keys its pending positions. */
    static String basketKey(String json) {
        JsonObject b = JsonParser.parseString(json).getAsJsonObject();
        return b.get("ordid").getAsString() + b.get("bindex").getAsInt();
    }

    @Override
    public void start() throws IOException {
        super.start();
        timer = new Timer("kitchen-ping", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                send(Constants.PING);
            }
        }, 30000, 30000);
    }

    @Override
    public void stop() throws IOException {
        if (timer != null) timer.cancel();
        super.stop();
    }

    /** Reports position bindex of order ordid with a cook status (the app stores 4 as 2). */
    public boolean readyPos(String ordid, int bindex, int status) {
        JsonObject p = new JsonObject();
        p.addProperty("ordid", ordid);
        p.addProperty("bindex", bindex);
        p.addProperty("status", status);
        return send(Constants.READY_POSITION + p);
    }
}
