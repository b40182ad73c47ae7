/*
 * Runs the matching SdkInitializer for each supported entry of a platform-data map, using the
 * context held by SdkSettings.
 */
package app.init2;

import app.ad.model.PlatformData;
import union.sdk.SdkSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InitDispatcher {

    private static List<String> supportedIds = Arrays.asList("1", "3", "4", "5", "6");

    public static void initAll(Map<String, PlatformData> platformDataMap) {
        for (String key : platformDataMap.keySet()) {
            // Only map keys are filtered; the factory picks the initializer class by data.name,
            // not by this key.
            if (supportedIds.contains(key)) {
                PlatformData data = platformDataMap.get(key);
                SdkInitializer initializer = InitializerFactory.getInstance().createInitializer(data);
                if (initializer != null) {
                    initializer.initialize(SdkSettings.getContext(), data);
                }
            }
        }
    }

}
