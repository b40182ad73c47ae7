/*
 * Each constant carries Volley's method number for the queued path and its HTTP name for
 * HttpURLConnection. encode and buildUrl turn a parameter map into a URL-encoded query.
 * openConnection builds a connection from a RequestBuilder, with its headers and, for POST, its
 * form body, and returns it before any response is read.
 */
package cn.m4399.operate.support.network;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP methods with Volley's method codes, and the plain connection the synchronous executor uses.
 */
public enum HttpMethod {
    /**
     * The numbers skip 2 and 3 so that each one matches Volley's code for the same method.
     */
    GET(0, "GET"), POST(1, "POST"), HEAD(4, "HEAD");

    private final int code;
    public final String name;

    HttpMethod(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    /**
     * Keys and values are form-encoded as UTF-8, in the map's iteration order, so {a: "1 2", b:
     * "x&y"} gives "a=1+2&b=x%26y".
     */
    static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is reached only if that
            // guarantee fails.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String buildUrl(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + encode(params);
    }

    HttpURLConnection openConnection(RequestBuilder request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setRequestMethod(name);
        // The same timeout as the Volley retry policy of NetworkQueue.
        conn.setConnectTimeout(NetworkQueue.retryPolicy.getCurrentTimeout());
        conn.setReadTimeout(NetworkQueue.retryPolicy.getCurrentTimeout());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        // Only a POST with body parameters gets a body; every other method sends none.
        if (this == POST && request.bodyParams != null) {
            byte[] body = encode(request.bodyParams).getBytes("UTF-8");
            conn.setDoOutput(true);
            // Set after the loop above, so the builder's content type replaces any Content-Type
            // header it also holds.
            conn.setRequestProperty("Content-Type", request.getContentType());
            // Getting the output stream opens the connection, so the headers must all be in place
            // before this line.
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        return conn;
    }
}
