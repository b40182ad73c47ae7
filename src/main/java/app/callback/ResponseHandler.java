package app.callback;

import org.json.JSONObject;

/**
 * Receives a parsed JSON response for a named resource.
 */
public interface ResponseHandler {
    /**
     * @param response response json object.
     * @param listener the progress listener.
     */
    void onResponse(final String resource, final JSONObject response, final ProgressListener listener);
}
