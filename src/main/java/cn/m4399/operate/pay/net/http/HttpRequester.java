/*
 * Adapts support.network's RequestBuilder to the older HttpHandler shape used by the pay code. get
 * and post build a request, and send adds the session cookie and any User-Agent suffix, calls
 * onStart and enqueues it. The queue's callback lets the shared RequestSession keep any new
 * cookie, turns the header map into Header objects and calls onResponse, then onFinish. One
 * RequestSession can be set on several requesters so that their requests carry the same cookie.
 */
package cn.m4399.operate.pay.net.http;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.Callback;
import cn.m4399.operate.Result;
import cn.m4399.operate.support.network.HttpResponse;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Sends the pay requests through support.network's queue and hands each answer to its handler on
 * the main thread.
 */
public class HttpRequester {
    private RequestSession session;
    /**
     * Starts empty, so send adds no User-Agent header until appendSuffix is called; suffixes pile
     * up, so appending "a" then "b" gives "ab".
     */
    private String userAgentSuffix = "";

    public void setSession(RequestSession session) {
        this.session = session;
    }

    /**
     * Appends the suffix to the User-Agent of the requests sent from here.
     */
    public void appendSuffix(String suffix) {
        userAgentSuffix += suffix;
    }

    public void get(String url, HttpHandler handler) {
        send(RequestBuilder.get().setUrl(url), handler);
    }

    public void post(String url, PayRequest params, HttpHandler handler) {
        RequestBuilder request = RequestBuilder.post().setUrl(url);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // A null value is left out, as addParam leaves it.
            request.addParam(param.getKey(), param.getValue() == null ? null : String.valueOf(param.getValue()));
        }
        send(request, handler);
    }

    private void send(RequestBuilder request, final HttpHandler handler) {
        // A Cookie header goes out only when a session is set and it has already kept a cookie
        // from an earlier response.
        if (session != null && session.getCookie() != null) {
            request.addHeader("Cookie", session.getCookie());
        }
        if (!userAgentSuffix.isEmpty()) {
            // Reads the User-Agent the builder already holds and sets it again with the suffix
            // after it.
            request.addHeader("User-Agent", request.getHeaders().get("User-Agent") + userAgentSuffix);
        }
        // onStart runs before enqueue, so it always comes before the response reaches the handler.
        handler.onStart();
        request.enqueue(new Callback<HttpResponse>() {
            @Override
            public void onResult(Result<HttpResponse> result) {
                HttpResponse response = result.getData();
                // On a failure the response can be null; headers are then null, and so is every
                // value derived from them below.
                Map<String, String> headers = response == null ? null : response.getHeaders();
                if (session != null) {
                    // keep runs for failed answers too, so a Set-Cookie header on an error
                    // response still updates the session.
                    session.keep(headers);
                }
                List<Header> headerList = new ArrayList<>();
                if (headers != null) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        headerList.add(new BasicHeader(header.getKey(), header.getValue()));
                    }
                }
                // A success is reported as 200 whatever the real code was; a failure passes
                // result.getCode() and an Exception holding the result's message, so handlers tell
                // the two cases apart by whether error is null.
                handler.onResponse(result.isSuccess() ? 200 : result.getCode(),
                        headerList.toArray(new Header[0]),
                        headers == null ? null : headers.get("Content-Type"),
                        response == null ? null : response.getBody(),
                        result.isSuccess() ? null : new Exception(result.getMessage()));
                handler.onFinish();
            }
        });
    }
}
