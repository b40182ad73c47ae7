package app.net.request.util;

import org.apache.http.Header;

public final class HttpUtils {

    /**
     * Whether the Content-Encoding header names gzip.
     */
    public static boolean isGzip(Header[] headers) {
        for (Header header : headers) {
            if ("Content-Encoding".equalsIgnoreCase(header.getName())
                    && header.getValue().toLowerCase().contains("gzip")) {
                return true;
            }
        }
        return false;
    }
}
