package stubs;

import java.net.Socket;

import ru.norvilio.norvilio.waiter.utils.Constants;

/**
 * Stands in for the customer-facing order monitor (TCP on 127.0.0.3:Constants.MON_PORT, the
 * equipment row of tip 8). Answers "monorder<n>,<time>,<c>" with "<state><n>", the whole-line key
 * the app's OrderMonitorSocketListener waits for.
 */
public class OrderMonitor extends LinePeer {

    public OrderMonitor() {
        this("127.0.0.3");
    }

    public OrderMonitor(String host) {
        super("ordermon", host);
    }

    @Override
    int port() {
        return Constants.MON_PORT;
    }

    @Override
    void answer(Socket s, String line) {
        if (!line.startsWith(Constants.MON_ORDER)) return;
        String[] p = line.substring(Constants.MON_ORDER.length()).split(",");
        // c 1 - состояние 3, c 2 - 4, c 3 - 5 или 6
        switch (p[2]) {
            case "1":
                send(s, "3" + p[0]);
                break;
            case "2":
                send(s, "4" + p[0]);
                break;
            case "3":
                send(s, "5" + p[0]);
                send(s, "6" + p[0]);
                break;
        }
    }
}
