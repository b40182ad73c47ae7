package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ad SDK's backend (the ad config server and the stats server), which is not
 * rebuilt. It serves on 127.0.0.1 at a free port:
 * - service/sdk/config/env: the "env" list of the positions file;
 * - service/sdk/config/home?app_id=..: that app's entry under "apps" (its channels and adInfo), or
 *   code 10001 for an app the file does not hold;
 * - any *.log (media.log, device.log): records the query, to be read back with requests(name).
 * The SDK's requests reach it through the HttpClient.BACKEND_PROPERTY setting.
 */
public final class AdBackendStub implements HttpHandler {

    private final JSONObject positions;
    private final Map<String, List<Map<String, String>>> logs = new LinkedHashMap<>();
    private HttpServer server;

    public AdBackendStub(File positionsFile) throws IOException, JSONException {
        positions = new JSONObject(new String(Files.readAllBytes(positionsFile.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Returns the base URL, e.g. http://127.0.0.1:40123.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The queries recorded for one log, e.g. "media.log", oldest first.
     */
    public synchronized List<Map<String, String>> requests(String logName) {
        List<Map<String, String>> list = logs.get(logName);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        System.out.println("[ad backend] " + exchange.getRequestURI());
        String body;
        try {
            body = answer(path, query);
        } catch (JSONException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String answer(String path, Map<String, String> query) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 10000).put("message", "ok");
        if (path.endsWith("/service/sdk/config/env")) {
            JSONArray env = positions.optJSONArray("env");
            return reply.put("data", env == null ? new JSONArray() : env).toString();
        }
        if (path.endsWith("/service/sdk/config/home")) {
            String appId = query.get("app_id");
            JSONObject apps = positions.optJSONObject("apps");
            JSONObject app = apps == null || appId == null ? null : apps.optJSONObject(appId);
            if (app == null) {
                return reply.put("code", 10001).put("message", "unknown app_id " + appId).toString();
            }
            return reply.put("data", app).toString();
        }
        if (path.endsWith(".log")) {
            synchronized (this) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (!logs.containsKey(name)) {
                    logs.put(name, new ArrayList<Map<String, String>>());
                }
                logs.get(name).add(query);
            }
            return reply.toString();
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }
}
