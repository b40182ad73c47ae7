package com.ss.android.download.api.clean;

import org.json.JSONObject;

/**
 * A clean entry that is saved to and read back from JSON.
 */
public interface JsonSerializable {

    void fromJson(JSONObject jsonObject);

    /**
     * What toJson writes must read back through fromJson to the same entry.
     */
    JSONObject toJson();
}
