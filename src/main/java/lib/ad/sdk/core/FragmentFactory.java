package lib.ad.sdk.core;

import android.support.v4.app.Fragment;

import lib.ad.sdk.ads.AdBuilder;
import lib.ad.sdk.ads.AdSdk;

/**
 * Creates the fragment that plays the prepared video session.
 */
public class FragmentFactory {
    /**
     * A null config yields null rather than a fragment. newInstance needs a public no-argument
     * constructor on the fragment class.
     */
    public static Fragment create(AdBuilder config) throws ReflectiveOperationException {
        if (config == null) {
            return null;
        }
        return AdSdk.getInstance().getVideoSession().fragmentClass.newInstance();
    }
}
