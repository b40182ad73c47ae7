/*
 * Holds the headers of one RequestBuilder, starting with a User-Agent made from the system
 * http.agent property, with the SDK's own user agent appended after a space when it is set. Values
 * pass through RequestBuilder.putParam, so empty field names are dropped and null values are
 * stored as empty strings.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.SdkCore;

import java.util.HashMap;

public class HttpHeaders {
    private HashMap<String, String> headers;

    static HttpHeaders createDefaultHeaders() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.headers = new HashMap<String, String>();

        String defUserAgent = System.getProperty("http.agent");
        String userAgent = SdkCore.getOptions().userAgent;
        httpHeaders.addHeader("User-Agent",
                TextUtils.isEmpty(userAgent) ? defUserAgent : defUserAgent + " " + userAgent);
        return httpHeaders;
    }

    public HttpHeaders addHeader(String field, String value) {
        RequestBuilder.putParam(headers, field, value);
        return this;
    }

    HashMap<String, String> getHeaders() {
        return headers;
    }
}
