package cn.m4399.operate.component;

import android.content.Context;
import android.content.res.Resources;

/**
 * The system navigation bar's size.
 */
public class NavigationBarHelper {
    /**
     * The framework's own navigation bar height, 0 where it has none.
     */
    public static int getNavBarHeight(Context context) {
        Resources resources = context.getResources();
        // The id is looked up by name; a result of 0 means the framework has no such dimension.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // This is the framework's dimension, whether or not a bar is shown.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
