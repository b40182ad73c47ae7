package cn.m4399.operate.pay.net.http;

import java.util.Map;

/**
 * A cookie session: the requesters that share it send back the cookies the server set, so that,
 * for example, a captcha check matches the captcha image fetched before it.
 */
public class RequestSession {
    private String cookie;

    void keep(Map<String, String> headers) {
        String setCookie = headers == null ? null : headers.get("Set-Cookie");
        if (setCookie != null) {
            // Keeps only name=value: "sid=ab; Path=/" is kept as "sid=ab". An answer without
            // Set-Cookie leaves the old cookie.
            cookie = setCookie.split(";")[0];
        }
    }

    String getCookie() {
        return cookie;
    }
}
