/*
 * A single shared instance keeps the options and media given to init, the listener, the
 * orientation and the ad session built by prepare. isInitialized needs both init and an app
 * context from SdkCore; the package and cache helpers read that context directly and fail without
 * it. prepare replaces any earlier session, cacheMaterial fills the material of the current one
 * and release drops it, so cacheMaterial belongs between prepare and release.
 */
package lib.ad.sdk.ads;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import app.callback.ResponseHandler;
import app.core.SdkCore;
import cn.m4399.ad.api.AdListener;
import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.MediaInfo;
import cn.m4399.ad.api.WifiPrompt;
import lib.ad.sdk.ads.request.AdRequest;

/**
 * The ad sdk's state: its options once started, and the video session being shown.
 */
public class AdSdk {
    /**
     * The ad being shown: its material (null until an instant ad is loaded), its builder, whether
     * it loads at show time, and the fragment that plays it.
     */
    public static class CachedAd {
        /**
         * The only mutable field, set later through cacheMaterial.
         */
        public AdRequest material;
        public final AdBuilder config;
        public final boolean instant;
        public final Class<? extends Fragment> fragmentClass;

        CachedAd(AdRequest material, AdBuilder config, boolean instant,
                 Class<? extends Fragment> fragmentClass) {
            this.material = material;
            this.config = config;
            this.instant = instant;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final AdSdk instance = new AdSdk();

    private AdOptions options;
    private MediaInfo media;
    private CachedAd session;
    private AdListener listener;
    private int orientation;

    public static AdSdk getInstance() {
        return instance;
    }

    public void init(AdOptions options, MediaInfo media) {
        this.options = options;
        this.media = media;
    }

    public boolean isInitialized() {
        // Both conditions must hold; options come from init, the context from SdkCore's own setup,
        // in either order.
        return options != null && SdkCore.getAppContext() != null;
    }

    public AdOptions getOptions() {
        return options;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public String getPackageName() {
        return SdkCore.getAppContext().getPackageName();
    }

    public String getCacheDir() {
        return SdkCore.getAppContext().getCacheDir().getPath();
    }

    /**
     * The host's own downloader; none is handed in, so the sdk downloads by itself.
     */
    public ResponseHandler getResponseHandler() {
        return null;
    }

    public boolean needsWifiPrompt() {
        // False before init; only the Always setting asks for a prompt.
        return options != null && options.getWifiPrompt() == WifiPrompt.Always;
    }

    public ImageLoader getImageSource() {
        return SdkCore.getRequestQueue();
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }

    public void prepare(AdRequest request, AdBuilder builder, boolean instant,
                        Class<? extends Fragment> fragmentClass) {
        // Overwrites any earlier session; one ad session exists at a time.
        session = new CachedAd(request, builder, instant, fragmentClass);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns the same object as getCachedAd.
     */
    public CachedAd getVideoSession() {
        return session;
    }

    public CachedAd getCachedAd() {
        return session;
    }

    public void cacheMaterial(AdRequest material) {
        // Needs a prepared session: before prepare or after release this throws
        // NullPointerException.
        session.material = material;
    }

    public void release() {
        // Options, media and listener survive release; only the session is cleared.
        session = null;
    }
}
