package cn.m4399.operate;

import android.content.Context;
import android.widget.Toast;

/**
 * The SDK's one toast helper; it shows on the SdkCore app context unless a context is given.
 */
public class ToastUtil {
    public static void show(int resId) {
        show(ResourceHelper.getString(resId));
    }

    public static void show(String text) {
        // A zero duration gives the short toast; the app context needs no live activity.
        show(SdkCore.getAppContext(), text, 0);
    }

    /**
     * A duration over 2000 ms shows the long toast, else the short one.
     */
    public static void show(Context context, String text, int durationMillis) {
        Toast.makeText(context, text, durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
