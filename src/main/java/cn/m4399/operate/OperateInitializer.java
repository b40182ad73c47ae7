/*
 * Entry point for SDK start-up. It validates the activity, config, game key and listener, then
 * registers the config and listener with SdkManager and runs SdkInitializer against the activity.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/**
 * OperateCenter init entry.
 */
public class OperateInitializer {

    /**
     * Checks run in order, and only the first failing one is logged. The config and the listener
     * are kept in SdkManager, where SdkInitializer reads them.
     */
    public static void init(final Activity activity, final OpeConfig OpeConfig, final SdkManager.LoginListener listener) {
        // Short-circuit order also keeps getGameKey from being called on a null config.
        if (!isActivityValid(activity)
                || !checkNotNull(OpeConfig, "OpeConfig config")
                || !checkNotEmpty(OpeConfig.getGameKey(), "String OpeConfig.mGameKey")
                || !checkNotNull(listener, "OperateCenter.OnInitGlobalListener listener")) {
            return;
        }

        SdkManager.getInstance().init(OpeConfig, listener);
        SdkInitializer initializer = new SdkInitializer();
        initializer.init(activity, OpeConfig);
    }

    private static boolean isActivityValid(Activity activity) {
        boolean valid = ActivityUtils.isAlive(activity);
        if (!valid) Log.e(SdkContext.TAG, "Activity cannot be null or isFinishing");
        return valid;
    }

    private static boolean checkNotNull(Object obj, String name) {
        boolean valid = obj != null;
        if (!valid) Log.e(SdkContext.TAG, name + " cannot be null");
        return valid;
    }

    private static boolean checkNotEmpty(String str, String name) {
        // TextUtils.isEmpty treats null and "" alike, so both fail.
        boolean valid = !TextUtils.isEmpty(str);
        if (!valid) Log.e(SdkContext.TAG, name + " cannot be empty");
        return valid;
    }
}
