/*
 * Singleton factory that turns a position's platformName into an AdFormatLoader. It looks up a
 * class name and leaves creation and caching to AdFactoryBase under the position's buildKey.
 */
package ad.fullscreen;

import ad.base.AdFactoryBase;

import app.ad.model.AdPosition;

import union.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class FullScreenLoaderFactory extends AdFactoryBase<AdFormatLoader> {
    private static final String TAG = "b";

    private FullScreenLoaderFactory() {
    }

    public static FullScreenLoaderFactory getInstance() {
        return SingletonHolder.instance;
    }

    private static Map<String, String> loaderClasses;

    static {
        loaderClasses = new HashMap<>();
        // Keys are matched against AdPosition.platformName, and each value names a loader class
        // with a no-argument constructor.
        loaderClasses.put("5", ToutiaoFullScreenLoader.class.getName());
        loaderClasses.put("1", GdtInterstitialLoader.class.getName());
        loaderClasses.put("6", KuaishouFullScreenLoader.class.getName());
    }

    public AdFormatLoader create(AdPosition position) {
        AdFormatLoader instance = null;
        try {
            // An unmapped platformName gives null here. Class.forName then throws, and the catch
            // below turns that into a null return, as with any other instantiation failure.
            String className = loaderClasses.get(position.platformName);
            instance = getOrCreate(position.buildKey(), className, AdFormatLoader.class);
            Logger.info(TAG, "full screen video ad instantiate success");
        } catch (Exception e) {
            Logger.error(TAG, "full screen video ad instantiate failed," + e.getMessage());
        }
        return instance;
    }

    private static class SingletonHolder {
        public static final FullScreenLoaderFactory instance = new FullScreenLoaderFactory();
    }
}
