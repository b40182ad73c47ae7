/*
 * Sends requests through the shared Volley queue, reads each response body as a JSON object, and
 * turns it into a typed JsonModel result. execute logs the builder and queues a JsonRequest. On
 * the network thread, parseNetworkResponse decodes the body, logs it and records the status code.
 * deliverResponse then combines that status code with the JSON object through
 * HttpResponse.parseResponse. errorToResult maps every Volley failure to an SDK code from 181 to
 * 188 with a message resource id. BinaryRequests uses it too, so both request kinds report errors
 * the same way.
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Callback;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An encapsulation of {@code com.android.volley}, which helps request http(s) response by volley.
 */
public class NetworkRequests {
    /**
     * Request with Volley. All logics to be done are in the external callback.
     */
    private static class JsonRequest<T extends JsonModel> extends Request<JSONObject> {

        final RequestBuilder params;
        final Class<T> resultClass;
        final Callback<T> callback;

        /**
         * Written in parseNetworkResponse and read in deliverResponse, which Volley runs only
         * after a successful parse, so it always holds the status of the response being delivered.
         */
        int statusCode;

        JsonRequest(RequestBuilder params, Class<T> resultClass, Callback<T> callback) {
            super(params.getMethod(), params.getUrl(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onResult(new Result<>(errorToResult(error)));
                }
            });

            this.params = params;
            this.resultClass = resultClass;
            this.callback = callback;

            // Every JSON request takes the queue-wide retry settings, so changing them affects all
            // requests.
            setRetryPolicy(NetworkQueue.newRetryPolicy());
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            ParseError error;
            try {
                // The default lets a HEAD response, which has no body, become an empty JSONObject
                // instead of failing to parse.
                String body = "{}";

                // Method 4 is HEAD, which carries no body
                if (params.getMethod() != 4) {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // none is given.
                    body = new String(response.data, HttpHeaderParser.parseCharset(response.headers,
                            "UTF-8"));
                }

                Logger.logDebugFormatted("\nResponse: %s, \n\tContent-length: %s \n\tHeaders:%s \n\tBody: %s",
                        response.statusCode, body.length(), response.headers, body);
                statusCode = response.statusCode;

                // A body that is not a JSON object, such as "[]" or an empty string, throws
                // JSONException here and ends as a ParseError.
                return Response.success(new JSONObject(body),
                        HttpHeaderParser.parseCacheHeaders(response));

            } catch (UnsupportedEncodingException e) {
                error = new ParseError(e);
            } catch (JSONException je) {
                error = new ParseError(je);
            }

            // Volley hands this error to the error listener, where errorToResult maps ParseError
            // to code 185.
            return Response.error(error);
        }

        @Override
        protected synchronized void deliverResponse(JSONObject response) {
            // With no callback the parsed response is dropped.
            if (callback == null) {
                return;
            }

            // The stored status code and the JSON body together decide the typed result.
            Result<T> result = HttpResponse.parseResponse(statusCode, response, resultClass);
            callback.onResult(result);
        }

        /**
         * Passing some request headers
         */
        @Override
        public Map<String, String> getHeaders() {
            return new HashMap<>(params.getHeaders());
        }

        /**
         * Body parameters for POST and PUT requests
         */
        @Override
        protected Map<String, String> getParams() {
            return params.getBodyParams();
        }
    }

    /**
     * Turns a VolleyError into a failed Result holding an SDK code and a string resource id, after
     * logging the response body or the network time. The branches below are tested top to bottom
     * and the first match wins.
     */
    static Result<?> errorToResult(VolleyError error) {
        error.printStackTrace();

        NetworkResponse response = error.networkResponse;
        if (response != null) {
            try {
                // The body is decoded only for logging; any exception is swallowed so logging
                // never stops the mapping.
                String body =
                        new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));

                Logger.logDebugFormatted("\nVolleyError: %s, \n\tContent-length: %s \n\tNetworkTime(ms): %s \n\tHeaders:%s \n\tBody: %s",
                        response.statusCode, body.length(), error.getNetworkTimeMs(), response.headers, body);
            } catch (Exception e) {
                // Ignore it
            }
        } else {
            Logger.logDebugFormatted("VolleyError: NetworkTime %s ms", error.getNetworkTimeMs());
        }

        int code;
        int message;

        // Order matters: in Volley NoConnectionError is a kind of NetworkError, so it is tested
        // before NetworkError. A ServerError with a 4xx status is tested before plain ServerError;
        // for example, status 404 gives 182 and status 503 gives 186.
        if (error instanceof AuthFailureError) {
            code = 181;
            message = ResourceHelper.getStringId("m4399_network_error_auth_failure");
        } else if (error instanceof ServerError && response != null
                && response.statusCode >= 400 && response.statusCode <= 499) {
            code = 182;
            message = ResourceHelper.getStringId("m4399_network_error_client");
        } else if (error instanceof NoConnectionError) {
            code = 184;
            message = ResourceHelper.getStringId("m4399_network_error_no_connection");
        } else if (error instanceof NetworkError) {
            code = 183;
            message = ResourceHelper.getStringId("m4399_network_error_network");
        } else if (error instanceof ParseError) {
            code = 185;
            message = ResourceHelper.getStringId("m4399_network_error_parse");
        } else if (error instanceof ServerError) {
            code = 186;
            message = ResourceHelper.getStringId("m4399_network_error_server");
        } else if (error instanceof TimeoutError) {
            code = 187;
            message = ResourceHelper.getStringId("m4399_network_error_timeout");
        } else {
            code = 188;
            message = ResourceHelper.getStringId("m4399_network_error_normal");
        }

        // The message is a resource id, not text; readers resolve it through ResourceHelper.
        return new Result<>(code, false, message);
    }

    public <T extends JsonModel> void execute(RequestBuilder params, Class<T> resultClz,
                                              Callback<T> callback) {
        params.log();
        NetworkQueue.requestQueue.add(new JsonRequest<>(params, resultClz, callback));
    }
}
