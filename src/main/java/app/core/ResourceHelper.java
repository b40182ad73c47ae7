package app.core;

import android.content.Context;
import android.content.res.Resources;

/**
 * Get resource
 */
public class ResourceHelper {

    public static int getColor3(int resId) {
        return getResources3().getColor(resId);
    }

    private static Context getAppContext() {
        return SdkCore.getAppContext();
    }

    public static String getString4(int resId, Object... formatArgs) {
        return getAppContext().getString(resId, formatArgs);
    }

    public static Resources getResources3() {
        return getAppContext().getResources();
    }
}
