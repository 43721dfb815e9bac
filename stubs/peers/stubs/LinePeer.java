package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.norvilio.norvilio.waiter.utils.Constants;

/**
 * Common part of the TCP stand-ins for the app's peers (cash desk, kitchen, monitors): the line
 * protocol of the app's utils.SocketClient, UTF-8 lines ending in "\n", one connection per app,
 * kept open until the app closes it.
 */
public abstract class LinePeer {
    private final String name;
    private final String host;
    private ServerSocket server;
    private Thread acceptor;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());

    LinePeer(String name, String host) {
        this.name = name;
        this.host = host;
    }

    /** The port, read from the app's Constants at start (tests may reassign it). */
    abstract int port();

    /** Answers one line from the app. */
    abstract void answer(Socket s, String line);

    /** Line sent when the app connects, or null. */
    String hello() {
        return null;
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port()));
        Peers.log(name + " слушает " + host + ":" + port());
        acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    Thread r = new Thread(() -> serve(s), name + "-conn");
                    r.setDaemon(true);
                    r.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        if (server != null) server.close();
        awaitEnd(acceptor);
        // закрывая связь, шлет closeconn, как SocketClient.stopClient приложения
        for (Socket s : clients) {
            send(s, Constants.CLOSED_CONNECTION);
            s.close();
        }
        clients.clear();
    }

    /** Every line received from the app, in order. */
    public List<String> received() {
        return received;
    }

    /** Sends a line to every connected app; false when none is connected. */
    public boolean send(String line) {
        for (Socket s : clients) send(s, line);
        return !clients.isEmpty();
    }

    void send(Socket s, String line) {
        Peers.log(name + " > " + line);
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                Peers.log(name + ": " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String h = hello();
            if (h != null) send(s, h);
            String line;
            while ((line = in.readLine()) != null) {
                Peers.log(name + " < " + line);
                received.add(line);
                try {
                    answer(s, line);
                } catch (RuntimeException e) {
                    // unreadable line: no answer, the connection stays open
                    Peers.log(name + ": " + e);
                }
            }
        } catch (IOException ignored) {
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Waits (bounded) until a listener's thread has ended: a listener closed while accepting frees its port only then. */
    static void awaitEnd(Thread t) {
        try {
            if (t != null) t.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
