package union.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ActivityUtil {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 + 0.5, giving 28
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The root of the task is the app's last activity when nothing else of the app is on top of it:
     * once it stops the app is in the background.
     */
    public static boolean isLastActivity(Activity activity) {
        if (!activity.isTaskRoot()) {
            return false;
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only.
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        // When the top task cannot be read, being the task root is enough to count as last.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return true;
        }
        // Last only if this activity is also the one on top of that task.
        return activity.getComponentName().equals(tasks.get(0).topActivity);
    }
}
