/*
 * Holds a video ad's fields on top of the type that AdRequest reads. The tracker, url, duration,
 * reward, closeable flag and size are protected and not set here, so subclasses fill them.
 * resolveVideoSize fills the size from the "video" object when a subclass calls it. The click
 * action is parsed once in the constructor, and performAction sends each event it reports to the
 * tracker, so tracker must be set before any track or action call.
 */
package sdk.ad.core.model.material;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import app.base.sdk.advert.AdAction;
import app.base.sdk.advert.event.ActionListener;
import lib.ad.sdk.ads.request.AdRequest;
import sdk.ad.core.tracking.video.VideoTracker;

/**
 * A video ad's material: the video, its tracking urls and its click action ("action").
 */
public abstract class BaseVideoMaterial extends AdRequest {
    protected VideoTracker tracker;
    protected String videoUrl;
    /**
     * In milliseconds.
     */
    protected int duration;
    protected double reward;
    protected boolean closeable;
    protected int videoWidth;
    protected int videoHeight;

    private final JSONObject data;
    private final AdAction action;

    /**
     * The raw JSON is kept so that resolveVideoSize can read the "video" object later.
     */
    public BaseVideoMaterial(JSONObject data) {
        super(data);
        this.data = data;
        action = AdAction.from(data.optJSONObject("action"));
    }

    /**
     * Reads the video's width and height from its "video" object.
     */
    protected void resolveVideoSize() {
        // optJSONObject returns null when "video" is missing, so the next line needs that key to
        // be present.
        JSONObject video = data.optJSONObject("video");
        videoWidth = video.optInt("width");
        videoHeight = video.optInt("height");
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public AdAction getAdAction() {
        return action;
    }

    /**
     * Tracks with no extras, so the event's urls are requested without added query parameters.
     */
    public void track(int event) {
        tracker.track(event, null);
    }

    public void trackWithExtras(int event, Bundle extras) {
        tracker.track(event, extras);
    }

    /**
     * Runs the click action; its events are tracked with their extras.
     */
    public void performAction(Activity activity) {
        action.execute(activity, new ActionListener() {
            @Override
            public void onEvent(int event, Bundle extras) {
                trackWithExtras(event, extras);
            }
        });
    }
}
