/*
 * Prefixes a relative path with the fixed ad service base, appending the path unchanged.
 */
package union.sdk.config;

public final class UrlBuilder {

    public static String buildUrl(String path) {
        return "https://ads.example/" + path;
    }


}
