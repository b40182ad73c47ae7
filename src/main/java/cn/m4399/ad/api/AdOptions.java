package cn.m4399.ad.api;

/**
 * Options of the ad sdk.
 */
public class AdOptions {
    /**
     * A display flag of an ad: whether it may be closed at once, without the skip confirmation.
     */
    public static class BooleanFlag {
        private final boolean value;

        public BooleanFlag(boolean value) {
            this.value = value;
        }

        public boolean isDirectClose() {
            return value;
        }
    }

    private boolean debuggable;
    private boolean preloadVideo;
    private boolean locationEnabled;
    private WifiPrompt wifiPrompt;

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    /**
     * Whether a loaded video starts buffering before it is shown.
     */
    public void setPreloadVideo(boolean preloadVideo) {
        this.preloadVideo = preloadVideo;
    }

    /**
     * Whether ad requests carry the device's last known location.
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setWifiPrompt(WifiPrompt wifiPrompt) {
        this.wifiPrompt = wifiPrompt;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isPreloadVideo() {
        return preloadVideo;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public WifiPrompt getWifiPrompt() {
        return wifiPrompt;
    }
}
