package operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the operate SDK's servers (game config, sign-in, upgrade, heartbeat, anti-addiction,
 * pay...), which are not rebuilt: a JDK HttpServer on 127.0.0.1 with a free port. Each path is
 * answered by the Endpoint registered for it with {@link #on}; each area registers its endpoints
 * from its own file (StartEndpoints for the start). Starting it sets {@link #BACKEND_PROPERTY},
 * the setting that points the operate SDK's requests here; stopping it clears the setting.
 */
public class OperateServer implements HttpHandler {
    /**
     * The setting, a system property unset by default: when set to a base URL, the operate SDK
     * sends each request to it, keeping the request's path and query.
     */
    public static final String BACKEND_PROPERTY = "operate.sdk.backend";

    /**
     * Answers one path from what the request carries.
     */
    public interface Endpoint {
        /**
         * @param params the query and form parameters of the request.
         * @return the JSON body of the answer, or the bytes of a PNG image.
         */
        Object answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    /**
     * Each request's path, in the order they came.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public OperateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty(BACKEND_PROPERTY, getAddress());
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public OperateServer on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        return this;
    }

    /**
     * @return the endpoint registered for the path, null when none is.
     */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public void stop() {
        System.clearProperty(BACKEND_PROPERTY);
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(readBody(exchange.getRequestBody()), params);

        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        String body;
        byte[] image = null;
        try {
            if (endpoint == null) {
                status = 404;
                body = "{\"code\":404,\"message\":\"no such endpoint\"}";
            } else {
                Object answer = endpoint.answer(params);
                body = String.valueOf(answer);
                image = answer instanceof byte[] ? (byte[]) answer : null;
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"code\":500,\"message\":\"" + e.getMessage() + "\"}";
        }
        byte[] bytes = image != null ? image : body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", image != null ? "image/png" : "application/json; charset=UTF-8");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
