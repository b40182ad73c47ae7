package cn.m4399.operate;

import android.widget.TextView;

/**
 * Text measures and colours of views.
 */
public class ViewUtil {
    /**
     * @return the view's text size in sp, rounded half up.
     */
    public static int textSizeInSp(TextView view) {
        float scaledDensity = view.getResources().getDisplayMetrics().scaledDensity;
        return (int) (view.getTextSize() / scaledDensity + 0.5F);
    }

    /**
     * @return the view's link colour.
     */
    public static int getLinkColor(TextView view) {
        return view.getLinkTextColors().getDefaultColor();
    }
}
