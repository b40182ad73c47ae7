package cn.m4399.operate.extension.index;

/**
 * Builds the page addresses the user centre opens.
 */
public class UrlBuilder {
    /**
     * Appends a "name=value" query to the url, after "?" or, when it has a query already, "&".
     */
    public static String appendQuery(String url, String query) {
        // The query is appended as it is, with no encoding.
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
