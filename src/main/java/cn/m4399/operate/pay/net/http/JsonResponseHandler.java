package cn.m4399.operate.pay.net.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Reads a JSON response: onJsonSuccess for a JSON body of a 200 response, onJsonFailure for a JSON
 * body of a failed one, onTextFailure for a body that is not JSON or no response at all.
 */
public class JsonResponseHandler extends HttpHandler {
    @Override
    final void onResponse(int statusCode, Header[] headers, String contentType, byte[] body,
                          Throwable error) {
        String text = null;
        try {
            // With no body, JSONObject throws for the null text, and the catch below sends it to
            // onTextFailure.
            text = body == null ? null : new String(body, "UTF-8");
            JSONObject json = new JSONObject(text);
            if (error == null) {
                onJsonSuccess(statusCode, headers, json);
            } else {
                onJsonFailure(statusCode, headers, error, json);
            }
        } catch (JSONException | NullPointerException | UnsupportedEncodingException e) {
            // The request's own error wins over the parse error, so a failed request with a
            // non-JSON body still reports why it failed.
            onTextFailure(statusCode, headers, text, error != null ? error : e);
        }
    }

    public void onJsonSuccess(int statusCode, Header[] headers, JSONObject response) {
    }

    public void onJsonFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    }

    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }
}
