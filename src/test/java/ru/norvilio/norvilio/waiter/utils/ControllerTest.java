/*
 * Starts a local HTTP server from the JDK with two canned answers and points the app's API at it
 * through the norvilio.server system property. The test then checks two conversions. The SBP QR
 * endpoint's text/plain body must come back as a plain string, and the registration endpoint's
 * JSON must be parsed into a model with its token.
 */
package ru.norvilio.norvilio.waiter.utils;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.norvilio.norvilio.waiter.models.AskRegistration;
import ru.norvilio.norvilio.waiter.models.SendQueryQrSbp;

// Ответы сервера: sbp/ приходят простым текстом, остальные как JSON-модели
public class ControllerTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when the property is
        // set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/sbp/creation/", "text/plain", "https://qr.example/AD10?type=02&sum=7346");
        answer("/shop/regkassa/", "application/json", "{\"token\":\"4f1c\"}");
        server.start();
        // The property is set before the test calls Controller.getApi, so the API is built against
        // this server.
        System.setProperty("norvilio.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        // Cleared after each test so later code does not reach a server that has been stopped.
        System.clearProperty("norvilio.server");
        server.stop(0);
    }

    private void answer(String path, String type, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The declared length is that of the UTF-8 bytes, not of the string, so non-ASCII
            // bodies are not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void parsesPlainTextAndJsonAnswers() throws Exception {
        NorvilioApi api = Controller.getApi();
        assertEquals("https://qr.example/AD10?type=02&sum=7346",
                api.creationSbpQr(new SendQueryQrSbp()).execute().body());
        assertEquals("4f1c", api.regCafe(new AskRegistration()).execute().body().getToken());
    }
}
