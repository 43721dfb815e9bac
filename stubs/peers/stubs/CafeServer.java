/*
 * Serves all requests on one loopback HttpServer through handle, which dispatches by path: GET
 * shop/menuwaiter/<id> nests each product under its category and moves its options into a flat
 * prices list tagged with pid, and other non-POST requests get 404. A device is keyed by idcafe
 * plus body. Registration accepts md5(yyyyMMdd date + md5(password)) and stores a random token;
 * settings then need md5(current date + that token), so regkassa must come first. SBP payments are
 * kept by order number; cancel refunds a paid payment in parts up to its sum, and revocation
 * changes only a CREATED payment.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the cafe server behind the app's utils.NorvilioApi (HTTP on 127.0.0.1): the menu
 * (shop/menuwaiter), the device registration (shop/regkassa), the settings for a registered device
 * (shop/setwaiter) and the SBP QR payments (sbp/...), all from the data file (stubs/cafe.json).
 * It never grants the SBP switch ("stat" is always "False"), and an SBP payment stays CREATED
 * unless test code calls markPaid.
 */
public class CafeServer {
    private static final String[] SETTINGS = {"namecafe", "address", "nalog", "inn", "oooip", "tclogin", "tcpass", "order",
            "rooms", "sklads", "equipments", "personals", "skidkas", "markups", "klients"};
    private final JsonObject cafe;
    private final int port;
    private HttpServer http;
    // выданные токены: idcafe/body устройства -> токен
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    private final Map<String, Sbp> sbp = new ConcurrentHashMap<>();

    private static class Sbp {
        String status = "CREATED";
        int summa;
        int refunded;
    }

    /** port 0: any free port (see getPort). */
    public CafeServer(File data, int port) throws IOException {
        cafe = JsonParser.parseString(Files.readString(data.toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
        this.port = port;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        Peers.log("server слушает http://127.0.0.1:" + getPort());
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Marks the SBP payment of an order (one created by sbp/creation) as paid; for test code only. */
    public boolean markPaid(String orderNumber) {
        Sbp p = sbp.get(orderNumber);
        if (p == null || !p.status.equals("CREATED")) return false;
        p.status = "PAID";
        return true;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Peers.log("server < " + ex.getRequestMethod() + " " + path + " " + body);
        String json = "application/json; charset=utf-8";
        String text = "text/plain; charset=utf-8";
        if (path.startsWith("/shop/menuwaiter/") && ex.getRequestMethod().equals("GET")) {
            if (path.substring("/shop/menuwaiter/".length()).equals(cafe.get("id").getAsString()))
                reply(ex, 200, json, menu().toString());
            else reply(ex, 404, text, "нет такого кафе");
            return;
        }
        if (!ex.getRequestMethod().equals("POST")) {
            reply(ex, 404, text, "нет такого адреса");
            return;
        }
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String device = str(in, "idcafe") + "/" + str(in, "body");
        switch (path) {
            case "/shop/regkassa/":
                String md5Pass = md5hex32(cafe.get("password").getAsString());
                if (str(in, "idcafe").equals(cafe.get("id").getAsString()) && str(in, "token").equals(md5hex32(today() + md5Pass))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    devices.put(device, token);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("token", token);
                    reply(ex, 200, json, answer.toString());
                } else {
                    // отказ - ответ без токена: вызов приложения кончается ошибкой (onFailure, "Проверьте пароль")
                    reply(ex, 200, text, "неверный пароль");
                }
                return;
            case "/shop/setwaiter/":
                String issued = devices.get(device);
                if (issued != null && str(in, "token").equals(md5hex32(today() + issued))) {
                    JsonObject settings = new JsonObject();
                    for (String key : SETTINGS) settings.add(key, cafe.get(key));
                    reply(ex, 200, json, settings.toString());
                } else reply(ex, 403, text, "устройство не зарегистрировано");
                return;
        }
        String order = str(in, "order_number");
        int summa = in.has("order_summa") ? in.get("order_summa").getAsInt() : 0;
        Sbp p = sbp.get(order);
        switch (path) {
            case "/sbp/creation/":
                if (order.isEmpty() || summa <= 0) {
                    reply(ex, 400, text, "нет заказа или суммы");
                    return;
                }
                if (p == null || !p.status.equals("PAID")) {
                    p = new Sbp();
                    p.summa = summa;
                    sbp.put(order, p);
                }
                reply(ex, 200, text, "sbp://127.0.0.1/qr?cafe=" + URLEncoder.encode(str(in, "idcafe"), StandardCharsets.UTF_8)
                        + "&order=" + URLEncoder.encode(order, StandardCharsets.UTF_8) + "&sum=" + p.summa);
                return;
            case "/sbp/status/":
            case "/sbp/cancel/":
            case "/sbp/revocation/":
                break;
            default:
                reply(ex, 404, text, "нет такого адреса");
                return;
        }
        if (p == null) {
            reply(ex, 404, text, "нет такого заказа");
            return;
        }
        synchronized (p) {
            if (path.equals("/sbp/cancel/")) {
                // возврат оплаченного, не больше суммы оплаты
                if ((p.status.equals("PAID") || p.status.equals("REFUNDED")) && summa > 0 && p.refunded + summa <= p.summa) {
                    p.refunded += summa;
                    p.status = "REFUNDED";
                    reply(ex, 200, text, p.status);
                } else reply(ex, 200, text, "DECLINED");
                return;
            }
            if (path.equals("/sbp/revocation/") && p.status.equals("CREATED")) p.status = "REVOKED";
            reply(ex, 200, text, p.status);
        }
    }

    /** DataResive: the categories with their products, the prices of all product options. */
    private JsonObject menu() {
        JsonArray cafemenu = new JsonArray();
        JsonArray prices = new JsonArray();
        for (JsonElement c : cafe.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject().deepCopy();
            JsonArray products = new JsonArray();
            for (JsonElement e : cafe.getAsJsonArray("products")) {
                JsonObject product = e.getAsJsonObject().deepCopy();
                if (!product.get("category_id").equals(category.get("category_id"))) continue;
                product.remove("category_id");
                for (JsonElement o : product.remove("options").getAsJsonArray()) {
                    JsonObject price = o.getAsJsonObject().deepCopy();
                    price.add("pid", product.get("id"));
                    prices.add(price);
                }
                products.add(product);
            }
            category.add("products", products);
            cafemenu.add(category);
        }
        JsonObject m = new JsonObject();
        m.add("id", cafe.get("id"));
        m.add("name", cafe.get("namecafe"));
        m.add("ipkassa", cafe.get("ipkassa"));
        m.add("ipcook", cafe.get("ipcook"));
        m.addProperty("stat", "False");
        m.add("cafemenu", cafemenu);
        m.add("prices", prices);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** md5 as 32 hex digits, as the app pads it. */
    private static String md5hex32(String s) {
        return String.format("%032x", new BigInteger(1, md5(s)));
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        Peers.log("server > " + code + " " + body);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
