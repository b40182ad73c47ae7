package cn.m4399.ad.api;

import android.app.Activity;

import app.core.ResourceHelper;
import cn.m4399.ad.ad4399.video.VideoAd;
import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdSdk;
import sdk.ad.core.model.material.VideoPreloader;

/**
 * The rewarded video of the app: loads one ad ahead for a builder's slot, shows it, and loads
 * the next one on request.
 */
public class AdLoader {
    private AdBuilder builder;
    private VideoAdLoader.LoadListener listener;
    private AdPresenter ad;

    public void load(AdBuilder builder, VideoAdLoader.LoadListener listener) {
        this.builder = builder;
        this.listener = listener;
        reload();
    }

    public void reload() {
        ad = null;
        VideoAdLoader loader = new VideoAdLoader();
        loader.setTarget(builder);
        loader.setListener(new VideoAdLoader.LoadListener() {
            @Override
            public void onLoaded(AdPresenter loaded) {
                ad = loaded;
                if (AdSdk.getInstance().getOptions().isPreloadVideo()) {
                    VideoPreloader.preload(((VideoAd) loaded).getVideoMaterial().getVideoUrl());
                }
                listener.onLoaded(loaded);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
        loader.loadWithoutCache();
    }

    /**
     * Shows the loaded ad once; without one the listener gets an error.
     */
    public void show(Activity activity, VideoAdListener listener) {
        if (ad == null) {
            listener.onError(ResourceHelper.getString(ResourceStrings.m4399ad_error_video_data));
            return;
        }
        AdPresenter shown = ad;
        ad = null;
        shown.show(activity, listener);
    }
}
