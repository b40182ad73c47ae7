/*
 * Wraps the caller's ViewAdListener, logs each banner event under one tag and forwards it
 * unchanged. A null callback is allowed and turns every event into logging only.
 */
package ad.banner;

import android.view.View;

import ad.base.AdListenerBase;
import app.ad.listener.ViewAdListener;
import union.sdk.common.util.Logger;

/**
 * Banner 监听器
 */
public class BannerListener extends AdListenerBase implements ViewAdListener {

    private ViewAdListener callback;

    public BannerListener(ViewAdListener callback) {
        this.callback = callback;
    }

    @Override
    public void onViewClick(View view) {
        Logger.info("au4399-banner", "Banner ad loaded");
        if (callback != null) {
            callback.onViewClick(view);
        }
    }

    @Override
    public void onFailed(String message) {
        // The failure message is logged as given and passed on as the same string.
        Logger.info("au4399-banner", message);
        if (callback != null) {
            callback.onFailed(message);
        }
    }

    @Override
    public void onLoaded() {
        Logger.info("au4399-banner", "Banner ad clicked");
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public void onDismiss() {
        Logger.info("au4399-banner", "Banner ad closed");
        if (callback != null) {
            callback.onDismiss();
        }
    }



}
