package operate.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the operate SDK's upgrade server, which is not rebuilt: the upgrade check, quick
 * (versioncode) and full (versioncode and md5File, the MD5 of the installed package), and the
 * download of the APK and of the patch. Registered after StartEndpoints, it answers the check from
 * the version the run offers: a patch made with Debian's xdelta3 goes along only when md5File is
 * the MD5 of the package it was made from. The files are served by a second JDK HttpServer on
 * 127.0.0.1 that answers HEAD with the length and GET with the asked Range.
 */
public class UpgradeEndpoints {
    private final HttpServer files;
    private volatile JSONObject offer;
    private volatile File apk;
    private volatile File patch;
    private volatile String patchSourceMd5;
    /**
     * The Range header of each file GET, "" when there was none.
     */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    public UpgradeEndpoints(OperateServer server) throws IOException {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/files/", this::serveFile);
        files.start();
        server.on("/openapiv2/check-upgrade.html", this::check);
    }

    /**
     * Offers a version: its APK and, when source is given, a patch from source to it.
     */
    public void offer(int versionCode, String versionName, boolean compel, File apk, File source)
            throws IOException, InterruptedException, JSONException {
        this.apk = apk;
        patch = null;
        if (source != null) {
            patch = File.createTempFile("upgrade", ".patch");
            Process xdelta = new ProcessBuilder("xdelta3", "-e", "-f", "-s", source.getPath(),
                    apk.getPath(), patch.getPath()).inheritIO().start();
            if (xdelta.waitFor() != 0) {
                throw new IOException("xdelta3 failed");
            }
            patchSourceMd5 = md5(source);
        }
        offer = new JSONObject()
                .put("id", String.valueOf(versionCode))
                .put("version", versionName)
                .put("versioncode", versionCode)
                .put("dateline", apk.lastModified() / 1000)
                .put("is_compel", compel ? "1" : "0")
                .put("applog", "Version " + versionName)
                .put("packag", "game-" + versionCode)
                .put("md5_file", md5(apk))
                .put("size", apk.length() / 1024 + "K")
                .put("size_byte", apk.length())
                .put("downurl", fileUrl("apk"));
    }

    public void stop() {
        files.stop(0);
    }

    private JSONObject check(Map<String, String> params) throws JSONException {
        JSONObject version = offer;
        if (version == null || version.optInt("versioncode") <= Integer.parseInt(params.get("versioncode"))) {
            return StartEndpoints.answer(10501, "no upgrade", null);
        }
        JSONObject result = new JSONObject(version.toString());
        String md5File = params.get("md5File");
        if (patch != null && md5File != null && md5File.equals(patchSourceMd5)) {
            result.put("patch", fileUrl("patch"))
                    .put("patchSize", patch.length() / 1024 + "K")
                    .put("patchSizeByte", patch.length())
                    .put("patchMd5", md5(patch));
        }
        return StartEndpoints.answer(200, "ok", result);
    }

    private String fileUrl(String name) {
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/files/" + name;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = exchange.getRequestURI().getPath().endsWith("/patch") ? patch : apk;
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            if (!ends[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(ends[1]));
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes, from, to - from + 1);
        exchange.close();
    }

    static String md5(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
