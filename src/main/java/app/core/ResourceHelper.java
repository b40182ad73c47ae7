/*
 * Thin static accessors for colors, formatted strings and the Resources object, all taken from the
 * context SdkCore returns, so callers need no Context of their own.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

/**
 * Get resource
 */
public class ResourceHelper {

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    private static Context getAppContext() {
        return SdkCore.getAppContext();
    }

    public static String getString(int resId, Object... formatArgs) {
        return getAppContext().getString(resId, formatArgs);
    }

    public static Resources getResources() {
        return getAppContext().getResources();
    }
}
