package lib.ad.sdk.ads.request;

import org.json.JSONObject;

/**
 * An ad as the server sends it; its type picks the presenter that shows it.
 */
public class AdRequest {
    private final int type;

    public AdRequest(JSONObject data) {
        // A missing "type" key gives 0.
        type = data.optInt("type");
    }

    public int getType() {
        return type;
    }
}
