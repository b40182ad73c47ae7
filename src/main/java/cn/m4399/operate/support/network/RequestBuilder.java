/*
 * Describes one HTTP request: method, URL, query and body parameters, and headers. Instances are
 * created by get, head or post. A request is run synchronously by execute or executeSync through
 * HttpExecutor, or handed to NetworkRequests or BinaryRequests by the two enqueue overloads.
 * Headers start from HttpHeaders defaults. The fields are package-private so that HttpMethod can
 * read them when it opens the connection. getUrl applies the backend override and appends the
 * query parameters through HttpMethod.buildUrl.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RequestBuilder {
    final HttpMethod method;
    final HttpHeaders headers;
    String url;
    Map<String, String> queryParams;
    Map<String, String> bodyParams;

    private RequestBuilder(HttpMethod method) {
        this.method = method;
        headers = HttpHeaders.createDefaultHeaders();
    }

    /**
     * Renders bodyParams as JSON-like text for log. Digits-only values stay bare, and all others
     * are quoted. For example, name "a b", age "12" and note "" become {"name":"a b", "age":12,
     * "note":""}, in HashMap iteration order.
     */
    private static String encodeJsonBody(RequestBuilder r) {
        Map<String, String> bodyParams = r.bodyParams;
        if (bodyParams == null) {
            return "{}";
        }

        Iterator<Map.Entry<String, String>> it = bodyParams.entrySet().iterator();
        if (!it.hasNext()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // The separator is appended only when another entry follows, so there is no trailing
        // comma.
        for (; ; ) {
            Map.Entry<String, String> e = it.next();
            String value = e.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "\"\"";
            } else {
                if (!TextUtils.isDigitsOnly(value)) {
                    value = "\"" + value + "\"";
                }
            }
            sb.append('"').append(e.getKey()).append('"')
                    .append(':')
                    .append(value);
            if (!it.hasNext()) {
                break;
            }
            sb.append(',').append(' ');
        }
        return sb.append('}').toString();
    }

    /**
     * The map is created on first use and returned, so callers must store the result back in their
     * field.
     */
    static Map<String, String> putParam(Map<String, String> params,
                                        String field, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // Should not use a empty string for a empty key.
        if (!TextUtils.isEmpty(field)) {
            params.put(field, TextUtils.isEmpty(value) ? "" : value);
        }
        return params;
    }

    /**
     * The entries are copied without putParam's filtering, so empty keys and null values from
     * otherParams are kept as they are.
     */
    static Map<String, String> putAllParams(Map<String, String> params, Map<String, String> otherParams) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (otherParams != null) {
            params.putAll(otherParams);
        }
        return params;
    }

    public static RequestBuilder get() {
        return new RequestBuilder(HttpMethod.GET);
    }

    public static RequestBuilder head() {
        return new RequestBuilder(HttpMethod.HEAD);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(HttpMethod.POST);
    }

    /**
     * Blocks the calling thread for the whole request and parse.
     */
    public <T extends JsonModel> Result<T> execute(Class<T> model) {
        return new HttpExecutor().execute(this).parseAs(model);
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder addParam(String name, String value) {
        // A null value drops the parameter entirely, while addQueryParam stores it as an empty
        // string.
        if (!TextUtils.isEmpty(name) && value != null) {
            bodyParams = putParam(bodyParams, name, value);
        }
        return this;
    }

    public RequestBuilder addParams(Map<String, String> params) {
        bodyParams = putAllParams(bodyParams, params);
        return this;
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public <T extends JsonModel> void enqueue(Class<T> model, Callback<T> callback) {
        new NetworkRequests().<T>execute(this, model, callback);
    }

    public void enqueue(Callback<HttpResponse> callback) {
        new BinaryRequests().request(this, callback);
    }

    public RequestBuilder addQueryParam(String name, String value) {
        queryParams = putParam(queryParams, name, value);
        return this;
    }

    /**
     * The same form-encoded type is returned whatever the method.
     */
    String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public HttpResponse executeSync() {
        return new HttpExecutor().execute(this);
    }

    public Map<String, String> getHeaders() {
        return headers.getHeaders();
    }

    public RequestBuilder addHeader(String field, String value) {
        headers.addHeader(field, value);
        return this;
    }

    public int getMethod() {
        return method.getCode();
    }

    public void log() {
        Map<String, String> headers = this.headers.getHeaders();
        // Only POST logs a body, rendered by encodeJsonBody.
        if (method.equals(HttpMethod.POST)) {
            Logger.logDebugFormatted("\n%s %s\n \tHeaders:%s\n \tBody: %s",
                    method.name, getUrl(),
                    headers,
                    encodeJsonBody(this));
        } else {
            Logger.logDebugFormatted("\n%s %s\n \tHeaders:%s",
                    method.name, getUrl(), headers);
        }
    }

    public String getUrl() {
        // The setting operate.sdk.backend (unset by default) sends every request to that base
        // URL, the stand-in server of a run or test, keeping the path.
        String target = url;
        String backend = System.getProperty("operate.sdk.backend");
        if (backend != null && target != null && target.contains("://")) {
            int path = target.indexOf('/', target.indexOf("://") + 3);
            target = backend + (path < 0 ? "" : target.substring(path));
        }
        return HttpMethod.buildUrl(target, queryParams);
    }
}
