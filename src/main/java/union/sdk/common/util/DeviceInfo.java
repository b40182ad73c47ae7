/*
 * Builds a flat JSON object of device fields. The fields are read on the calling thread from
 * Build, the display metrics and the secure settings.
 */
package union.sdk.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    /**
     * The device fields that need no permission, as a JSON object string.
     */
    public static String collect(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
            // Width and height are in pixels from the current display metrics, for example
            // "1080x1920".
            json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            json.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (JSONException e) {
            Logger.error("DeviceInfo", e.getMessage());
        }
        return json.toString();
    }
}
