/*
 * Runs two GET requests through RequestManager against a local JDK HttpServer: one to a path that
 * answers with a gzip-compressed body and one to a path that answers 404. The test then pumps the
 * Robolectric main looper until each Recorder holds three events. It checks that each request
 * reports start, then its result, then finish, all on the main thread. Recorder appends " off
 * main" to any event delivered on another thread, so the plain-string assertions also catch
 * wrong-thread delivery.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Cache;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    static class TextRequest extends Request<String> {
        TextRequest(String url, Listener<String> listener) {
            super(com.android.volley.Request.Method.GET, url, listener);
        }

        @Override
        protected Response<String> parseNetworkResponse(Cache.Entry cacheEntry) {
            // Decodes the entry bytes as UTF-8. The server sends "hello" gzip-compressed, and the
            // test expects "success hello", so the body must already be decompressed when it
            // reaches here.
            return Response.success(new String(cacheEntry.data, StandardCharsets.UTF_8), cacheEntry);
        }
    }

    static class Recorder implements Listener<String> {
        final List<String> events = new ArrayList<>();

        private void add(String event) {
            // Only events delivered on the main looper keep their bare text, which is the form the
            // assertions at the end expect.
            events.add(Looper.getMainLooper().isCurrentThread() ? event : event + " off main");
        }

        @Override
        public void onProgress(long progress, long total) {
        }

        @Override
        public void onError(RequestError error) {
            add("error " + error.getCode());
        }

        @Override
        public void onSuccess(Response<String> response) {
            add("success " + response.result);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onStart() {
            add("start");
        }

        @Override
        public void onFinish() {
            add("finish");
        }

        @Override
        public void onRetry() {
        }
    }

    @Test
    public void deliversGzipBodyAndHttpErrorOnMainLooper() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the base URL.
        // Backlog 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/text")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                    gzip.write("hello".getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                // The declared length is the compressed size, because the gzip bytes are written
                // unchanged as the body.
                exchange.sendResponseHeaders(200, zipped.size());
                try (OutputStream out = exchange.getResponseBody()) {
                    zipped.writeTo(out);
                }
            } else {
                // A length of -1 means no body follows. Close ends the exchange, because no body
                // stream is opened on this branch.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Recorder text = new Recorder();
            Recorder missing = new Recorder();
            // The manager is set up with the Robolectric application before either request is
            // added.
            RequestManager.init(RuntimeEnvironment.getApplication());
            RequestManager.addRequest(new TextRequest(base + "/text", text));
            RequestManager.addRequest(new TextRequest(base + "/missing", missing));

            // Ten-second deadline. The loop ends once both recorders hold their three events
            // (start, result, finish) or time runs out; in that case the assertions show what did
            // arrive.
            long end = System.currentTimeMillis() + 10000;
            while ((text.events.size() < 3 || missing.events.size() < 3) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                // Callbacks posted to the main looper run only when the Robolectric looper is
                // idled. Without this, the recorders would stay empty.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("[start, success hello, finish]", text.events.toString());
            assertEquals("[start, error 404, finish]", missing.events.toString());
        } finally {
            // Stop with no delay, in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
