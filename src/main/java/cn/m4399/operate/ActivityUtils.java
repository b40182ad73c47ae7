package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Activity liveness and intent checks.
 */
public class ActivityUtils {
    /**
     * True for an activity that is neither finishing nor destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isIntentResolvable(Intent intent) {
        PackageManager pm = SdkCore.getAppContext().getPackageManager();
        // Flags 0: a matching activity counts even without CATEGORY_DEFAULT.
        return !pm.queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isIntentAvailable(String action, String pkg) {
        // Only activities of pkg count.
        return isIntentResolvable(new Intent(action).setPackage(pkg));
    }

    /**
     * True for a live activity that is not held in portrait yet.
     */
    public static boolean needsPortrait(Activity activity) {
        // Any other orientation, sensorPortrait included, counts as not portrait.
        return isAlive(activity) && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
