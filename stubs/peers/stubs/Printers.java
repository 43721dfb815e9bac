package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the receipt and kitchen ESC/POS printers: one TCP server on 127.0.0.1 per port of
 * the data file's printer rows (equipment tip 0). Each connection, read until the app closes it, is
 * one job: kept in memory and written to its own file ("port-N.bin") in the job directory.
 * toText shows a job as text, ESC/POS commands in angle brackets and Cyrillic decoded from CP866.
 */
public class Printers {
    private static final Charset CP866 = Charset.forName("IBM866");
    private final File jobDir;
    private final Map<Integer, List<byte[]>> jobs = new TreeMap<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private int numJob;

    public Printers(File data, File jobDir) throws IOException {
        this.jobDir = jobDir;
        JsonObject cafe = JsonParser.parseString(Files.readString(data.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : cafe.getAsJsonArray("equipments")) {
            JsonObject eq = e.getAsJsonObject();
            if (eq.get("tip").getAsInt() == 0 && eq.get("address").getAsString().equals("127.0.0.1"))
                jobs.put(eq.get("port").getAsInt(), Collections.synchronizedList(new ArrayList<>()));
        }
    }

    public void start() throws IOException {
        jobDir.mkdirs();
        // номера заданий продолжают файлы прошлых запусков
        numJob = jobDir.list().length;
        for (int port : jobs.keySet()) {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            servers.add(server);
            Peers.log("printer слушает 127.0.0.1:" + port);
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                        byte[] job = in.readAllBytes();
                        if (job.length > 0) store(port, job);
                    } catch (IOException e) {
                        if (server.isClosed()) return;
                    }
                }
            }, "printer-" + port);
            t.setDaemon(true);
            t.start();
            threads.add(t);
        }
    }

    public void stop() throws IOException {
        for (ServerSocket s : servers) s.close();
        servers.clear();
        for (Thread t : threads) LinePeer.awaitEnd(t);
        threads.clear();
    }

    /** The printer ports. */
    public List<Integer> ports() {
        return new ArrayList<>(jobs.keySet());
    }

    /** The jobs the printer on this port received, in order. */
    public List<byte[]> jobs(int port) {
        return jobs.get(port);
    }

    private void store(int port, byte[] job) throws IOException {
        File f;
        synchronized (this) {
            f = new File(jobDir, port + "-" + (++numJob) + ".bin");
        }
        Files.write(f.toPath(), job);
        jobs.get(port).add(job);
        Peers.log("printer " + port + ": " + f + "\n" + toText(job));
    }

    /** A job as text: ESC/POS commands as "<ESC a 1>", "<GS V 66 0>", other control bytes as "<1C>". */
    public static String toText(byte[] b) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int c = b[i] & 0xff;
            if (c >= 0x20 || c == '\n' || c == '\t') {
                text.write(c);
                i++;
                continue;
            }
            sb.append(new String(text.toByteArray(), CP866));
            text.reset();
            if ((c == 0x1b || c == 0x1d) && i + 1 < b.length) {
                char cmd = (char) (b[i + 1] & 0xff);
                sb.append(c == 0x1b ? "<ESC " : "<GS ").append(cmd);
                i += 2;
                int n = argCount(c, cmd, i < b.length ? b[i] & 0xff : 0);
                if (c == 0x1d && cmd == 'k' && i < b.length) {
                    // штрихкод: m, затем данные до NUL (m 0..6) или n байт (m 65..)
                    int m = b[i] & 0xff;
                    int start = m < 65 ? i + 1 : i + 2;
                    int end = start;
                    if (m < 65) while (end < b.length && b[end] != 0) end++;
                    else end = Math.min(b.length, start + (b[i + 1] & 0xff));
                    sb.append(' ').append(m).append(" \"").append(new String(b, start, end - start, CP866)).append('"');
                    i = m < 65 ? end + 1 : end;
                    n = 0;
                }
                for (int k = 0; k < n && i < b.length; k++, i++) sb.append(' ').append(b[i] & 0xff);
                sb.append('>');
            } else {
                if (c != '\r') sb.append(String.format("<%02X>", c));
                i++;
            }
        }
        sb.append(new String(text.toByteArray(), CP866));
        return sb.toString();
    }

    /** Argument bytes of ESC cmd / GS cmd; first is the byte after cmd (GS V m with m >= 65 has one more). */
    private static int argCount(int c, char cmd, int first) {
        if (c == 0x1b) {
            if (cmd == 'p') return 3;
            return "taMEd!-GJ3RrUV".indexOf(cmd) >= 0 ? 1 : 0;
        }
        if (cmd == 'V') return first >= 65 ? 2 : 1;
        if (cmd == 'L' || cmd == 'W') return 2;
        return "!hwHfBab".indexOf(cmd) >= 0 ? 1 : 0;
    }
}
