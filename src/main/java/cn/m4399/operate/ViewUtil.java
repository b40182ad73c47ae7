package cn.m4399.operate;

import android.widget.TextView;

/**
 * Small view lookups.
 */
public class ViewUtil {
    /**
     * @return the colour the view draws its links in.
     */
    public static int getLinkColor(TextView view) {
        // The colour for the default state, not the pressed or focused one.
        return view.getLinkTextColors().getDefaultColor();
    }
}
