/*
 * Shared helpers for the close-broadcast dialogs. A single action string ties the receivers'
 * filter to the sent intent. applyPadding places a dialog's content in a band of the screen chosen
 * by orientation, and it reads the screen size anew on each call.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkManager;

public class DialogHelper {

    /**
     * Converts density-independent pixels to pixels with the current display metrics, truncating
     * the float result toward zero.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResourceHelper.getResources().getDisplayMetrics());
    }

    public static IntentFilter createCloseFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action in sendCloseBroadcast, or the registered receivers never fire.
        intentFilter.addAction("close.user.center.html.dialog");
        return intentFilter;
    }

    public static void sendCloseBroadcast(Activity activity) {
        activity.sendBroadcast(new Intent("close.user.center.html.dialog"));
    }

    public static void applyPadding(View parentLayout, int padding) {
        // Consumes clicks on the content so they do not reach the parent layout
        parentLayout.findViewById(ResourceHelper.getViewId("m4399_ope_id_ll_container")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Width and height are reordered by orientation, so the result is the same whether or not
        // the reported screen size already matches the orientation.
        boolean isPortrait = isPortrait();
        int width = ResourceHelper.getScreenWidth();
        int height = ResourceHelper.getScreenHeight();
        final int w = isPortrait ? Math.min(width, height) : Math.max(width, height);
        final int h = isPortrait ? Math.max(width, height) : Math.min(width, height);

        // Example: a 1080x1920 screen in landscape gives w=1920 and h=1080, so the left padding is
        // 1920*7/16=840 px; in portrait w=1080 and h=1920, so the top padding is 1920*3/16=360 px.
        // Multiplying before dividing keeps the integer result exact.
        int marginLeft = w * 7 / 16 - padding;
        int marginTop = h * 3 / 16 - padding;
        parentLayout.setPadding(isPortrait ? 0 : marginLeft, isPortrait ? marginTop : 0, 0, 0);
    }

    /**
     * Only orientation values 1 and 7 from the SDK listener count as portrait; every other value
     * is treated as landscape.
     */
    public static boolean isPortrait() {
        int orientation = SdkManager.getInstance().getListener().getOrientation();
        return orientation == 1 || orientation == 7;
    }
}
