package app.http;

import org.json.JSONObject;

/**
 * A response kept as its plain JSON object.
 */
public class DefaultJsonModel {
    private final JSONObject json;

    /**
     * The object is kept as given. getJson() returns that same instance, so changes made through
     * it are seen by every holder.
     */
    public DefaultJsonModel(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
