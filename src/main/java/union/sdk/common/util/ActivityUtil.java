package union.sdk.common.util;

import android.app.Activity;
import android.content.Context;

public final class ActivityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The root of the task is the app's last activity: once it stops the app is in the background.
     */
    public static boolean isLastActivity(Activity activity) {
        return activity.isTaskRoot();
    }
}
