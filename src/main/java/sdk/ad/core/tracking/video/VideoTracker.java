/*
 * Fires tracking GETs through RequestManager. track looks up the event code as a string key, and
 * for each url in that array it appends every extra as a query parameter before queuing the
 * request. Responses are ignored, and a failure only logs its url.
 */
package sdk.ad.core.tracking.video;

import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Logger;
import app.http.RequestManager;

/**
 * The tracking urls of a material, per event code ({"11":[url,...],...}); tracking an event GETs
 * each of its urls, with the extras added as query parameters.
 */
public class VideoTracker {
    private final JSONObject urls;

    public VideoTracker(JSONObject urls) {
        // A null map becomes an empty object, so track finds no list and sends nothing.
        this.urls = urls == null ? new JSONObject() : urls;
    }

    public void track(int event, Bundle extras) {
        JSONArray list = urls.optJSONArray(String.valueOf(event));
        // A missing key gives a null list, so the loop runs zero times.
        for (int i = 0; list != null && i < list.length(); i++) {
            Uri.Builder url = Uri.parse(list.optString(i)).buildUpon();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // String.valueOf turns a null extra into the text "null". For example, extras
                    // {pos: 3} turn url u into u?pos=3.
                    url.appendQueryParameter(key, String.valueOf(extras.get(key)));
                }
            }
            final String target = url.toString();
            RequestManager.add(new StringRequest(Request.Method.GET, target,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.printErrorFormat("Tracking failed: %s", target);
                        }
                    }));
        }
    }
}
