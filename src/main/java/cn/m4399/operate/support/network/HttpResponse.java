/*
 * Carries what HttpExecutor learned about a request and turns it into a Result of a JsonModel.
 * parseAs first checks whether the request finished. If it did not and its error code has a
 * message, that failure is returned. Otherwise the body is decoded with the charset from
 * Content-Type and parsed as JSON. parseResponse then lets the model validate the JSON and fill
 * itself. The package-private setters are written by HttpExecutor while it builds the response.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.FragmentFactory;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ParamMap;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.Result;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    // Messages of the error codes HttpExecutor sets, read by parseAs for a failed request.
    private static final ParamMap<Integer, Integer> errorCodeMap = new ParamMap<>();

    static {
        errorCodeMap.putParam(181, ResourceHelper.getStringId("m4399_network_error_auth_failure"));
        errorCodeMap.putParam(182, ResourceHelper.getStringId("m4399_network_error_client"));
        errorCodeMap.putParam(184, ResourceHelper.getStringId("m4399_network_error_no_connection"));
        errorCodeMap.putParam(183, ResourceHelper.getStringId("m4399_network_error_network"));
        errorCodeMap.putParam(185, ResourceHelper.getStringId("m4399_network_error_parse"));
        errorCodeMap.putParam(186, ResourceHelper.getStringId("m4399_network_error_server"));
        errorCodeMap.putParam(187, ResourceHelper.getStringId("m4399_network_error_timeout"));
    }

    /**
     * Set only after the headers, and the body if one is expected, were read; getJson returns null
     * while it is false.
     */
    private boolean completed = false;
    private int errorCode;
    private int statusCode;
    private Map<String, String> headers;
    private long contentLength = 0;
    private byte[] body = new byte[0];

    /**
     * For example, {"code":0,"message":"ok","result":{...}} that the model accepts gives a success
     * Result with code 0, message "ok", and the model filled from the inner "result" object.
     * Without a "result" object, the whole JSON is passed to fromJson.
     */
    static <T extends JsonModel> Result<T> parseResponse(int statusCode, JSONObject resultJson,
                                                         Class<T> clazz) {
        T result = FragmentFactory.create(clazz);

        // A null JSON covers an unfinished request, an empty body, an unknown charset, or text
        // that is not a JSON object.
        if (result == null || resultJson == null) {
            return new Result<>(188, false,
                    ResourceHelper.getStringId("m4399_network_error_parse"));
        }

        if (result.isValid(statusCode, resultJson)) {
            JSONObject resultData = resultJson.optJSONObject("result");
            if (resultData == null) {
                resultData = resultJson;
            }

            result.fromJson(resultData);
            String message = resultJson.optString("message", "success");
            return new Result<>(resultJson.optInt("code"), true, message, result);
        } else {
            String message = resultJson.optString("message", ResourceHelper.getString(ResourceHelper.getStringId("m4399_network_error_normal")));
            // isNull is true both for a missing "code" and for an explicit JSON null, so either
            // case gives 188.
            int code = !resultJson.isNull("code") ?
                    resultJson.optInt("code") : 188;
            return new Result<>(code, false, message);
        }
    }

    private String getContentType() {
        if (headers != null) {
            // The lookup is an exact, case-sensitive key, so a header stored as "content-type" is
            // not found and getCharset falls back to UTF-8.
            String contentType = headers.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
        }
        return "";
    }

    public <T extends JsonModel> Result<T> parseAs(Class<T> clazz) {
        // For example, status 500 maps to 186 and returns the server error message. A code without
        // an entry falls through, and getJson then gives null, so parseResponse returns 188.
        if (!completed && errorCodeMap.containsKey(errorCode)) {
            return new Result<>(errorCode, false, errorCodeMap.get(errorCode));
        }
        return parseResponse(statusCode, getJson(), clazz);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    HttpResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    HttpResponse setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    HttpResponse setCompleted(boolean completed) {
        this.completed = completed;
        return this;
    }

    HttpResponse setBody(byte[] body, long length) {
        this.body = body;
        this.contentLength = length;
        return this;
    }

    /**
     * For "application/json; charset=utf-8", the parts after the first ';' are trimmed and split
     * on '=', giving "utf-8". The parameter name is matched case-sensitively, and a value is
     * returned as written.
     */
    String getCharset() {
        String contentType = getContentType();
        String defCharset = "UTF-8";
        if (contentType == null || TextUtils.isEmpty(contentType)) {
            return defCharset;
        }

        String[] params = contentType.split(";", 0);
        for (int i = 1; i < params.length; i++) {
            String[] keyValue = params[i].trim().split("=", 0);
            if (keyValue.length != 2) {
                continue;
            }
            if (keyValue[0].equals("charset")) {
                return keyValue[1];
            }
        }
        return defCharset;
    }

    HttpResponse setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    /**
     * An unsupported charset name yields null, which getJson treats as no JSON.
     */
    public String getBodyText() {
        try {
            return body != null ? new String(body, getCharset()) : null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getJson() {
        if (isCompleted()) {
            try {
                // A null body text yields no JSON.
                String bodyText = getBodyText();
                return bodyText != null ? new JSONObject(bodyText) : null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Image content types skip the body text so that binary data is not decoded into the log.
     */
    public void log() {
        if (getContentType().contains("image")) {
            Logger.logDebugFormatted(
                    "\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s",
                    errorCode, contentLength, body.length, headers);
        } else {
            Logger.logDebugFormatted(
                    "\nResponse: %s, \n\tContent-length: %s(%s) \n\tHeaders:%s \n\tBody: %s",
                    errorCode, contentLength, body.length,
                    headers, getBodyText());
        }

    }

    boolean isCompleted() {
        return completed;
    }

    @Override
    public String toString() {
        return "Response{" +
                "mStatusCode=" + errorCode +
                ", mHeaders=" + headers +
                ", mContentLength=" + contentLength +
                '}';
    }
}
