package d.g.a;

import android.content.Context;

import com.mbridge.msdk.out.w;

import java.util.HashMap;
import java.util.Map;

import thirdparty.AdPlaceholder;

/**
 * Stand-in for the Mintegral (com.mbridge) ad SDK object, the vendor ad service is not rebuilt.
 */
public class b_2 {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    /**
     * Builds the start settings from the app id and key.
     */
    public Map<String, String> a(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    /**
     * Starts the SDK with those settings and answers on the main looper: an empty app id fails.
     */
    public void a(final Map<String, String> map, Context context, final w listener) {
        AdPlaceholder.onMain(() -> {
            String appId = map == null ? null : map.get(APP_ID);
            if (appId == null || appId.isEmpty()) {
                listener.a("app id is empty");
            } else {
                listener.a();
            }
        });
    }
}
