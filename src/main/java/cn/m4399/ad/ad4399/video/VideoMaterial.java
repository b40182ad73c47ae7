/*
 * Parses a video ad's JSON into material fields. It sets the tracker and whether the details page
 * may show. From the optional "video" object it reads the URL, size, duration, reward and
 * closeable flag. createView hands view building to the given ViewBinder, along with the builder's
 * display options.
 */
package cn.m4399.ad.ad4399.video;

import android.view.View;

import app.base.sdk.advert.ViewBinder;
import lib.ad.sdk.ads.AdBuilder;
import sdk.ad.core.model.image.ImageProvider;
import sdk.ad.core.model.material.BaseVideoMaterial;
import sdk.ad.core.tracking.video.VideoTracker;

import org.json.JSONObject;

/**
 * 视频物料。
 */
public class VideoMaterial extends BaseVideoMaterial {

    private final boolean impressDetail;

    public VideoMaterial(JSONObject data) {
        super(data);

        tracker = new VideoTracker(data.optJSONObject("tracker"));

        // A missing impressDetail counts as 1, so details are allowed. Any other value, for
        // example 0 or 2, disables them.
        impressDetail = data.optInt("impressDetail", 1) == 1;

        JSONObject video = data.optJSONObject("video");
        // Without a "video" object, these fields keep whatever values the base class set.
        if (video != null) {
            videoUrl = video.optString("url");
            // 取得视频宽、高。
            resolveVideoSize();
            duration = video.optInt("duration");
            reward = video.optDouble("exchange", 0);
            // closeable is true when the key is absent. Any value other than 1 makes it false.
            closeable = (video.optInt("closeable", 1) == 1) ? true : false;
        }
    }

    public View createView(final View.OnClickListener closeButtonClickListener, ViewBinder viewBinder,
                           ImageProvider imageProvider, AdBuilder loaderConfig) {
        return viewBinder.createView(closeButtonClickListener, this,
                imageProvider, loaderConfig.getDisplayOptions());
    }

    public boolean isImpressDetail() {
        return impressDetail;
    }

    @Override
    public String toString() {
        return "VideoMaterial{" +
                "mDuration=" + duration +
                ", mVideoUrl='" + videoUrl + '\'' +
                ", mVideoHeight=" + videoHeight +
                ", mVideoWidth=" + videoWidth +
                ", mReward=" + reward +
                ", mAdAction=" + getAdAction() +
                '}';
    }

}
