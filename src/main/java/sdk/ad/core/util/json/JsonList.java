package sdk.ad.core.util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array read from an object's key; empty when the key is missing or holds no array.
 */
public class JsonList extends JSONArray {
    private JsonList(String json) throws JSONException {
        super(json);
    }

    public static JsonList parse(JSONObject object, String key) {
        JSONArray array = object.optJSONArray(key);
        try {
            // A missing key or a non-array value gives an empty list, never null. Otherwise the
            // array is copied by reparsing its text.
            return new JsonList(array == null ? "[]" : array.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
