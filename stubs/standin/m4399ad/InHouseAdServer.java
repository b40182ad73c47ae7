package standin.m4399ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-house ad server, on 127.0.0.1 at a free port (the JDK's HTTP server).
 * GET /video?slot=... answers {"code":0,"data":material} with the material the run gave for that
 * slot, or {"code":404,...}; any other path answers the file the run gave for it (GET, HEAD and
 * "Range: bytes=n-"), or 404. "{server}" in what it serves becomes its own address, so the
 * material's tracking and download urls come back here. Every request is recorded.
 * Point the module at it with the system property m4399ad.server = url() + "/video".
 */
public class InHouseAdServer {
    private final HttpServer server;
    private final Map<String, String> materials = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public InHouseAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setAd(String slot, String materialJson) {
        materials.put(slot, materialJson);
    }

    public void setFile(String path, byte[] body) {
        files.put(path, body);
    }

    /**
     * The requests received so far whose path and query start with the prefix.
     */
    public List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                if (request.startsWith(prefix)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body;
        if (path.equals("/video")) {
            String material = materials.get(queryValue(query, "slot"));
            body = (material == null ? "{\"code\":404,\"message\":\"no ad for this slot\"}"
                    : "{\"code\":0,\"data\":" + material + "}").replace("{server}", url())
                    .getBytes(StandardCharsets.UTF_8);
        } else if (files.containsKey(path)) {
            body = new String(files.get(path), StandardCharsets.ISO_8859_1)
                    .replace("{server}", url()).getBytes(StandardCharsets.ISO_8859_1);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Math.min(body.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        }
        exchange.close();
    }

    private static String queryValue(String query, String key) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return null;
    }
}
