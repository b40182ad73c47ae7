/*
 * Sends a request described by a RequestBuilder through the shared Volley queue and hands back the
 * raw response as an HttpResponse instead of parsed JSON. request logs the builder and queues a
 * BinaryRequest. Volley then pulls headers and body parameters from the builder. It wraps status,
 * headers and body bytes in parseNetworkResponse and reports them through deliverResponse.
 * Transport failures reach the same callback through NetworkRequests.errorToResult, so one
 * callback sees every outcome.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.Result;
import cn.m4399.operate.Callback;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/**
 * An encapsulation of {@code com.android.volley}, which helps request http(s) response by volley.
 */
public class BinaryRequests {
    /**
     * Transport with Volley. All logics to be done are in the external callback.
     */
    private static class BinaryRequest extends Request<HttpResponse> {

        final RequestBuilder params;
        final Callback<HttpResponse> callback;

        BinaryRequest(RequestBuilder params, Callback<HttpResponse> callback) {
            // Volley calls this listener for transport errors; the callback gets the code and
            // message chosen by errorToResult, with no HttpResponse.
            super(params.getMethod(), params.getUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new Result<>(NetworkRequests.errorToResult(error)));
                }
            });

            this.params = params;
            this.callback = callback;

            // Binary requests take the same retry settings as JSON requests.
            setRetryPolicy(NetworkQueue.newRetryPolicy());
        }

        @Override
        protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setErrorCode(response.statusCode);
            // Only status 200 counts as completed, so a 204 or 206 response still parses here but
            // is delivered later as FAILURE with the response attached.
            httpResponse.setCompleted(response.statusCode == 200);
            httpResponse.setHeaders(response.headers);
            httpResponse.setBody(response.data, response.data.length);
            httpResponse.log();

            // Every response that reaches this method is reported to Volley as a success; deciding
            // between success and failure is left to deliverResponse.
            return Response.success(httpResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected synchronized void deliverResponse(HttpResponse response) {
            Result<HttpResponse> result;
            // Both branches pass the HttpResponse along, so a caller can still read headers and
            // body on a non-200 status.
            if (response.isCompleted()) {
                result = new Result<>(Result.SUCCESS, response);
            } else {
                result = new Result<>(Result.FAILURE, response);
            }
            callback.onResult(result);
        }

        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> getHeaders() {
            // A fresh HashMap is returned, so Volley's changes to it do not reach the builder's
            // own header map.
            return new HashMap<>(params.getHeaders());
        }

        /**
         * Body parameters for POST and PUT requests
         */
        @Override
        protected Map<String, String> getParams() {
            // Returned as is; Volley encodes these pairs into the request body.
            return params.getBodyParams();
        }
    }

    public void request(RequestBuilder params, Callback<HttpResponse> callback) {
        params.log();
        NetworkQueue.requestQueue.add(new BinaryRequest(params, callback));
    }
}
