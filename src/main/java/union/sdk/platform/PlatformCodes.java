package union.sdk.platform;

public final class PlatformCodes {

    /**
     * The ad-type codes that the config's adInfo is keyed by: 1 banner, 2 splash, 3 interstitial,
     * 4 native, 5 reward video, 6 full-screen video.
     */
    public static String[] getCodes() {
        // Returns a fresh array on each call, so callers may change it.
        return new String[]{"1", "2", "3", "4", "5", "6"};
    }
}
