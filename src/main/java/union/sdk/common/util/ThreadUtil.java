package union.sdk.common.util;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {

    /**
     * Always posts to the main looper, even from the main thread, so the runnable runs after the
     * caller's frame.
     */
    public static void post(Runnable runnable) {
        // A new Handler on every call, but runnables still run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
