package union.sdk.common.util;

import android.net.Uri;

import java.util.Map;

public final class QueryBuilder {

    /**
     * URL-encoded k=v pairs joined by '&', in the map's order; a null value is sent empty.
     */
    public static String build(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs follow the map's iteration order, with no leading or trailing '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            // Keys and values are both encoded, so {"q": "a b"} gives q=a%20b.
            sb.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(value));
        }
        return sb.toString();
    }
}
