/*
 * Maps a position's platformName to a SplashPlatform class name and gets the instance through
 * getOrCreate, keyed by the position's buildKey. The name table is filled once in a static block.
 * SplashAdController calls createPlatform for each position it tries.
 */
package app.splash;

import ad.base.AdFactoryBase;
import app.ad.model.AdPosition;
import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class SplashPlatformFactory extends AdFactoryBase<SplashPlatform> {
    private final static String TAG = "b";
    private static Map<String, String> platformClassNames = new HashMap<>();

    static {
        platformClassNames.put("1", QqSplashPlatform.class.getName());
        platformClassNames.put("5", PangleSplashPlatform.class.getName());
        platformClassNames.put("3", MintegralSplashPlatform.class.getName());
        platformClassNames.put("6", KsSplashPlatform.class.getName());
    }

    private SplashPlatformFactory() {
    }

    public static SplashPlatformFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public SplashPlatform createPlatform(AdPosition adItem) {
        SplashPlatform adapter = null;

        try {
            // An unlisted platformName gives a null className. Any Exception from the lookup is
            // logged and leaves adapter null, which the controller reports as platform not found.
            String className = platformClassNames.get(adItem.platformName);
            adapter = getOrCreate(adItem.buildKey(), className, SplashPlatform.class);
            Logger.info(TAG, "splash ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "splash ad instantiate failed," + e.getMessage());
        }
        return adapter;
    }

    private static class InstanceHolder {
        public final static SplashPlatformFactory INSTANCE = new SplashPlatformFactory();
    }
}
