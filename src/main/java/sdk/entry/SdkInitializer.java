/*
 * Sets up the SDK statically. init checks that the context is not null and the app id is not
 * empty. It then brings up preferences, the debug flags, the stored application context, the HTTP
 * client and the ad API, and it starts app lifecycle statistics last.
 */
package sdk.entry;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;

import app.ad.listener.AdStateListener;
import app.prefs.store.PrefsManager;
import union.sdk.common.util.CallbackGuard;
import union.sdk.common.util.Logger;
import app.net.HttpClient;
import union.sdk.SdkSettings;
import union.sdk.config.AdApi;
import union.sdk.stat.AppLifecycleStat;

public class SdkInitializer {

    /**
     * Finds the Application behind an Application, Activity or Service; any other Context type
     * leaves lifecycle statistics uninitialised.
     */
    private static void initApplication(Context context) {
        if (context instanceof Application) {
            AppLifecycleStat.getInstance().init((Application) context);
        } else if (context instanceof Activity) {
            AppLifecycleStat.getInstance().init(((Activity) context).getApplication());
        } else if (context instanceof Service) {
            AppLifecycleStat.getInstance().init(((Service) context).getApplication());
        }
    }

    public static void init(Context context, String appId, boolean debug, AdStateListener listener) {
        CallbackGuard.checkNotNull(context, "The context cannot be null");
        CallbackGuard.checkArgument(appId != null && appId.length() > 0, "The AppId cannot be empty");
        PrefsManager.init(context);
        Logger.setDebug(debug);
        SdkSettings.setDebug(debug);
        // Stores the application context rather than the context passed in, so an Activity given
        // to init is not the object SdkSettings keeps.
        SdkSettings.setContext(context.getApplicationContext());
        HttpClient.getInstance().init(context);
        AdApi.initAds(appId, listener);
        initApplication(context);
    }
}
