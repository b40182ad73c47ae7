package ad.cache;

import android.os.SystemClock;

import com.network.sdk.data.model.AdInfo;

/**
 * A loaded ad in a unit's cache; it expires a fixed time after its load.
 */
public class CachedAd {

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes. An ad exactly that old is not yet
     * expired.
     */
    static final long EXPIRE_MS = 30 * 60 * 1000;

    private final AdInfo adInfo;
    /**
     * Uses elapsed realtime, so changes to the wall clock do not move the expiry.
     */
    private final long loadTime = SystemClock.elapsedRealtime();

    CachedAd(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public int getPrice() {
        return adInfo.getPrice();
    }

    boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadTime > EXPIRE_MS;
    }
}
