package app.net;

import android.content.Context;

import app.net.error.HttpError;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

/**
 * The ad SDK's HTTP GET client, over Volley.
 */
public final class HttpClient {

    /**
     * Setting, off by default: a base such as http://127.0.0.1:8080 that replaces the scheme and
     * host of every URL, so the requests reach a backend on this machine.
     */
    public static final String BACKEND_PROPERTY = "union.sdk.backend";

    private static final HttpClient INSTANCE = new HttpClient();

    private RequestQueue queue;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the request queue once; config and stats answers are never cached.
     */
    public void init(Context context) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
    }

    public void get(String url, final ResponseCallback<String> callback) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend != null) {
            url = backend + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        queue.add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = error.networkResponse != null
                        ? "HTTP " + error.networkResponse.statusCode : String.valueOf(error.getMessage());
                callback.onError(new HttpError(message));
            }
        }));
    }
}
