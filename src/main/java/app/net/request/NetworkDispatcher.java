package app.net.request;

import android.content.Context;

import app.net.request.http.HttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import org.apache.http.Header;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs one request on the calling thread over Volley's HTTP stack (HurlStack when none is given):
 * a timeout is retried while the request's retry policy allows, the body is read by the request
 * and parsed by it, and every event goes through the delivery.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class NetworkDispatcher {

    private final HttpStack stack;
    private final RequestOptions delivery;

    NetworkDispatcher(Context context, HttpStack stack, RequestOptions delivery) {
        this.stack = stack != null ? stack : new HurlStack();
        this.delivery = delivery;
    }

    void dispatch(final Request request) {
        request.addDefaultHeaders();
        delivery.post(request::notifyStart);
        Response response;
        while (true) {
            try {
                response = perform(request);
                break;
            } catch (SocketTimeoutException e) {
                try {
                    request.getRetryPolicy().retry(new TimeoutError());
                } catch (VolleyError exhausted) {
                    response = Response.error(new RequestError(0, e));
                    break;
                }
                delivery.post(request::notifyRetry);
            } catch (RequestError e) {
                response = Response.error(e);
                break;
            } catch (IOException | AuthFailureError e) {
                response = Response.error(new RequestError(0, e));
                break;
            }
        }
        delivery.postResponse(request, response);
    }

    private Response perform(Request request) throws IOException, AuthFailureError, RequestError {
        HttpResponse httpResponse = new HttpResponse(
                stack.performRequest(new StackRequest(request), Collections.<String, String>emptyMap()));
        byte[] data = request.performRequest(httpResponse, delivery);
        int status = httpResponse.getStatusCode();
        if (status < 200 || status > 299) {
            throw new RequestError(status, null);
        }
        Map<String, String> headers = new HashMap<>();
        for (Header header : httpResponse.getHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        return request.parseNetworkResponse(
                HttpHeaderParser.parseCacheHeaders(new NetworkResponse(status, data, headers, false)));
    }

    /**
     * The request as Volley's stack reads it: method, URL, headers, body, and its retry policy's
     * timeout.
     */
    private static final class StackRequest extends com.android.volley.Request<Void> {
        private final Request request;

        StackRequest(Request request) {
            super(request.getMethod(), request.getUrl(), null);
            this.request = request;
            setRetryPolicy(request.getRetryPolicy());
        }

        @Override
        public Map<String, String> getHeaders() {
            return request.getHeaders();
        }

        @Override
        public byte[] getBody() {
            return request.getBody();
        }

        @Override
        protected com.android.volley.Response<Void> parseNetworkResponse(NetworkResponse response) {
            return null;
        }

        @Override
        protected void deliverResponse(Void response) {
        }
    }
}
