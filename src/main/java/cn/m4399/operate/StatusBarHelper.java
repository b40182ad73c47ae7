/*
 * Adjusts SDK activities, dialogs and window params for the status bar and display cutouts. A
 * DisplayCutoutHelper exists only on API 28 and later, and isEnabled additionally requires the
 * listener's isCutoutEnabled; each adjust method returns without effect when it is false. In
 * portrait, a view with id m4399_navigation_bar gets a top margin derived from the status bar
 * height. loadNavigationBarHeight queries the cutout size for the current activity once and keeps
 * it in a static field read by getCachedHeight.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarHelper {
    /**
     * Null below API 28; each use is guarded by isEnabled or a null check.
     */
    private final static DisplayCutoutHelper impl = createImpl();
    /**
     * Zero means not yet loaded, so a loaded value of 0 lets later calls query again.
     */
    private static int cachedHeight = 0;

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the framework's own dimen; if the id is 0, getDimensionPixelSize throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    public static void adjustActivity(final Activity activity) {
        // Applies when either the activity requests portrait or the SDK listener reports portrait.
        boolean isVerticalScreen = (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT == activity.getRequestedOrientation());
        if (isVerticalScreen || SdkManager.getInstance().getListener().isPortrait()) {
            applyNavigationMargin(activity.getWindow());
        }
    }

    public static void queryNavigationBarHeight(final Activity activity, final Callback<Integer> callback) {
        if (impl != null) {
            impl.getCutoutSize(activity, callback);
        } else {
            // 不处理刘海屏，回调高度为 0
            callback.onResult(new Result<>(Result.SUCCESS, 0));
        }
    }

    public static void adjustDialog(Dialog dialog) {
        if (SdkManager.getInstance().getListener().isPortrait()) {
            applyNavigationMargin(dialog.getWindow());
        }
    }

    private static void applyNavigationMargin(Window window) {
        if (!isEnabled()) {
            return;
        }
        View rootView = window.findViewById(android.R.id.content);
        // Only layouts containing this view change; its parent must use LinearLayout.LayoutParams
        // or the cast throws.
        View navigationBar = rootView.findViewById(ResourceHelper.getViewId("m4399_navigation_bar"));
        if (navigationBar != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navigationBar.getLayoutParams();
            int statusBarHeight = getStatusBarHeight(window.getContext());
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, window.getContext().getResources().getDisplayMetrics());
            // Top margin is the status bar height less 10 dp: a 72 px bar at density 3 gives 72 -
            // 30 = 42.
            lp.setMargins(0, statusBarHeight - offset, 0, 0);
            navigationBar.setLayoutParams(lp);
        }
    }

    public static void adjustWindowParams(WindowManager.LayoutParams params) {
        if (!isEnabled()) {
            return;
        }
        impl.enableCutoutMode(params);
    }

    public static int getCachedHeight() {
        return cachedHeight;
    }

    public static void adjustActivityByImpl(Activity activity) {
        if (!isEnabled()) {
            return;
        }
        impl.applyFullScreen(activity);
    }

    public static void adjustDialogByImpl(Dialog dialog) {
        if (!isEnabled()) {
            return;
        }

        impl.applyFullScreenDialog(dialog);
    }

    private static DisplayCutoutHelper createImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return new DisplayCutoutHelper();
        }
        return null;
    }

    public static boolean isEnabled() {
        return impl != null && isConfigEnabled();
    }

    private static boolean isConfigEnabled() {
        return SdkManager.getInstance().getListener().isCutoutEnabled();
    }

    public void loadNavigationBarHeight() {
        // This checks the config flag only, not impl; without impl the query reports 0, which
        // leaves the cache unset.
        if (!isConfigEnabled() || cachedHeight != 0) {
            return;
        }
        queryNavigationBarHeight(SdkContext.getInstance().getActivity(), new Callback<Integer>() {
            @Override
            public void onResult(Result<Integer> result) {
                if (result.isSuccess()) {
                    // Failed queries leave the cached value at its previous state.
                    cachedHeight = result.getData();
                }
            }
        });
    }

}
