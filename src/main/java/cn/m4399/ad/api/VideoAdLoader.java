package cn.m4399.ad.api;

import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import app.core.NetUtils;
import app.core.ResourceHelper;
import app.core.SdkCore;
import app.http.RequestManager;
import cn.m4399.ad.ad4399.video.VideoMaterial;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdFactory;
import lib.ad.sdk.ads.AdSdk;

/**
 * Asks the in-house ad server for a video ad of the target's slot: GET ?slot=&media=&pkg=, answered
 * by {"code":0,"data":material} or {"code":n,"message":...}.
 */
public class VideoAdLoader {
    public interface LoadListener {
        void onLoaded(AdPresenter ad);

        void onError(String message);
    }

    /**
     * The ad server. The system property "m4399ad.server" (unset by default) points the requests
     * at another one, such as the stand-in on this machine.
     */
    static String serverUrl() {
        return System.getProperty("m4399ad.server", "https://mobads.example/api/v1/video");
    }

    private LoadListener listener;
    private AdBuilder target;

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setTarget(AdBuilder target) {
        this.target = target;
    }

    public void loadWithoutCache() {
        AdSdk sdk = AdSdk.getInstance();
        Uri.Builder url = Uri.parse(serverUrl()).buildUpon()
                .appendQueryParameter("slot", target.getSlotId())
                .appendQueryParameter("media", sdk.getMedia().getId())
                .appendQueryParameter("pkg", sdk.getPackageName());
        if (sdk.getOptions().isLocationEnabled()) {
            double[] location = NetUtils.getLocation();
            if (location != null) {
                url.appendQueryParameter("lat", String.valueOf(location[0]))
                        .appendQueryParameter("lng", String.valueOf(location[1]));
            }
        }
        RequestManager.add(new JsonObjectRequest(url.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (response.optInt("code", -1) != 0 || data == null) {
                            listener.onError(response.optString("message",
                                    ResourceHelper.getString(ResourceStrings.m4399ad_error_video_data)));
                        } else if (AdFactory.forType(data.optInt("type")) == null) {
                            listener.onError(ResourceHelper.getString(ResourceStrings.m4399ad_error_video_data));
                        } else {
                            listener.onLoaded(target.build(new VideoMaterial(data)));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(SdkCore.getAppContext().getString(
                                ResourceStrings.m4399ad_error_video_unreachable));
                    }
                }));
    }
}
