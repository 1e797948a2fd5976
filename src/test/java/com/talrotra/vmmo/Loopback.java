package com.talrotra.vmmo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the game's servers and VK's API in tests: a server on 127.0.0.1 that answers a
 * path with what the test gave it (404 otherwise) and records each request as
 * "METHOD uri digest body".
 */
public class Loopback implements AutoCloseable {
    /**
     * These are concurrent collections because the server's handler thread writes while the test
     * thread reads.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final HttpServer server;

    public Loopback() throws IOException {
        // Port 0 lets the system pick a free port, and url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Talrotra-Digest") + " " + body);
            // Answers are looked up by path only, so a query string does not matter. For example,
            // /groups.join?group_id=5 gets the /groups.join answer.
            byte[] answer = answers.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body with the 404. Otherwise the exact byte count is
            // declared before writing.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
            if (answer != null) {
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        server.start();
        // Publishes the server root as the vk.api.url system property.
        System.setProperty("vk.api.url", url(""));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Loopback answer(String path, String body) {
        return answer(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public Loopback answer(String path, byte[] body) {
        // A later answer for the same path replaces the earlier one. Tests use this to switch a
        // call from success to an error.
        answers.put(path, body);
        return this;
    }

    /** Sends plain HTTP for other hosts here, as a proxy would. */
    public void proxyForAllHosts() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Idles the main looper until the condition holds, while background work runs on its threads. */
    public static void await(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep cap the wait at about 10 seconds, plus the time spent
        // idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    public static boolean logged(String tag, String text) {
        // True if any entry under the tag contains the text, such as an error code like 15.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }
}
