package cn.m4399.operate.support.network;

import cn.m4399.operate.Result;
import cn.m4399.operate.Callback;

import d.b.b.k;
import d.b.b.n;
import d.b.b.p;
import d.b.b.u;

import java.util.HashMap;
import java.util.Map;

/**
 * An encapsulation of {@code d.b.b}, which helps request http(s) response by volley.
 */
public class BinaryRequests {
    /**
     * Transport with Volley. All logics to be done are in the external callback.
     */
    private static class BinaryRequest extends n<HttpResponse> {

        final RequestBuilder params;
        final Callback<HttpResponse> callback;

        BinaryRequest(RequestBuilder params, Callback<HttpResponse> callback) {
            super(params.getMethod(), params.getUrl(), new p.a_2() {
                @Override
                public void a(u error) {
                    callback.onResult(new Result<>(NetworkRequests.errorToResult(error)));
                }
            });

            this.params = params;
            this.callback = callback;

            // Binary requests share the same retry policy as JSON requests.
            a(NetworkQueue.retryPolicy);
        }

        @Override
        protected p<HttpResponse> a(k response) {
            HttpResponse httpResponse = new HttpResponse();
            httpResponse.setErrorCode(response.a);
            // Only a status of exactly 200 counts as completed; other 2xx codes are still treated
            // as failures.
            httpResponse.setCompleted(response.a == 200);
            httpResponse.setHeaders(response.c);
            // The whole body is kept in memory at its full length, so large downloads cost that
            // much heap.
            httpResponse.setBody(response.b, response.b.length);
            httpResponse.log();

            return p.a(httpResponse,
                    com.android.volley.toolbox.g.a(response));
        }

        @Override
        protected synchronized void a(HttpResponse response) {
            Result<HttpResponse> result;
            // Non-200 responses still carry the full HttpResponse, so callers can inspect status,
            // headers and body on failure.
            if (response.isCompleted()) {
                result = new Result<>(Result.SUCCESS, response);
            } else {
                result = new Result<>(Result.FAILURE, response);
            }
            // Unlike the JSON request, this has no null check, so the callback must be non-null.
            callback.onResult(result);
        }

        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> f() {
            return new HashMap<>(params.getHeaders());
        }

        /**
         * Body parameters for POST and PUT requests
         */
        @Override
        protected Map<String, String> h() {
            return params.getBodyParams();
        }
    }

    public void request(RequestBuilder params, Callback<HttpResponse> callback) {
        params.log();
        NetworkQueue.requestQueue.a(new BinaryRequest(params, callback));
    }
}
