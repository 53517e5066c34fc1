/*
 * Stand-in for the prayer-request web service, which can't be had here. It is not the real
 * service: a small JDK-only HTTP server on this machine that does the same work from each request.
 *
 * GET /prayer_request?email=...&prequest=...&names=...&lang=... keeps an accepted request in
 * memory, prints a line for it and answers {"status":1,"response":"..."}; a request with no email
 * or no text is refused with status 0 and the reason in "response".
 *
 * Run: java stubs/PrayerRequestService.java [port]   (default port 8087, as in AppConfig)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrayerRequestService {
    public static final int DEFAULT_PORT = 8087;

    private final HttpServer server;
    private final List<Map<String, String>> requests = new ArrayList<>();

    /** Starts the service on this machine's loopback address; port 0 takes a free one. */
    public PrayerRequestService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/prayer_request", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The accepted requests, each as its parameters (email, prequest, names, lang). */
    public synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        int status;
        String response;
        if (params.getOrDefault("email", "").isEmpty()) {
            status = 0;
            response = "Walang email ng nagpadala";
        } else if (params.getOrDefault("prequest", "").isEmpty()) {
            status = 0;
            response = "Walang laman ang kahilingan sa panalangin";
        } else {
            int number;
            synchronized (this) {
                requests.add(params);
                number = requests.size();
            }
            System.out.println("prayer request #" + number + " " + params);
            status = 1;
            response = "Natanggap ang kahilingan sa panalangin #" + number;
        }
        byte[] body = ("{\"status\":" + status + ",\"response\":\"" + response + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        PrayerRequestService service = new PrayerRequestService(port);
        System.out.println("prayer-request stand-in listening on http://localhost:" + service.getPort() + "/prayer_request");
    }
}
