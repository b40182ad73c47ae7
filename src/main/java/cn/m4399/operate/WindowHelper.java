/*
 * Builds window parameters for the SDK's floating windows and measures the screen area they can
 * use. createLayoutParams chooses the window type from the context's kind and the API level, then
 * lets StatusBarHelper adjust the result. getScreenSize starts from the display size. From API 17
 * it uses the real size, then subtracts status and navigation bar heights depending on the
 * orientation reported by the SDK listener. On tall screens below API 28 it also subtracts the
 * system status_bar_height. isTallScreen compares the long side with the short side.
 */
package cn.m4399.operate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import cn.m4399.operate.component.NavigationBarHelper;

class WindowHelper {

    /**
     * Creating the parameters for drawing all popping windows, window type of which is set
     * according to <b>context</b>'s type.
     *
     * @param context An activity gets an application window, any other context an overlay window.
     */
    static WindowManager.LayoutParams createLayoutParams(Context context) {
        // Each call returns a new object, so callers can change position or size without affecting
        // other windows.
        final WindowManager.LayoutParams params =
                new WindowManager.LayoutParams();
        // The window takes no focus, lets touches outside it reach the windows behind, may extend
        // past the screen edges, hides the status bar, and is told about outside touches.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // An activity can host an application-type window. Other contexts have no window token and
        // need an overlay type.
        if (context instanceof Activity) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else {
            // Below API 19 the type is TYPE_PHONE. From 19 through 24 it is TYPE_TOAST, except on
            // Xiaomi. API 25 gets TYPE_PHONE, and 26 and later get TYPE_APPLICATION_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    // Xiaomi devices use TYPE_PHONE instead of TYPE_TOAST
                    if ("Xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                        params.type = 2002;
                    } else {
                        params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
            } else {
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
        }

        params.format = PixelFormat.RGBA_8888;
        // START | TOP makes the params' x and y offsets count from the top-left corner.
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The timestamp gives each created window a distinct title.
        params.setTitle("GameAssistWindow:" + System.currentTimeMillis());

        StatusBarHelper.adjustWindowParams(params);

        return params;
    }

    /**
     * Get the usable size of screen, taking status bar and navigation bar into account.
     *
     * @param context Context used to get the window manager and resources.
     * @return width, height
     */
    public static int[] getScreenSize(Context context) {
        int[] size = new int[2];
        WindowManager wm =
                (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
        // Starting values from the display's width and height, which are kept as they are below
        // API 17.
        int realWidth = wm.getDefaultDisplay().getWidth();
        int realHeight = wm.getDefaultDisplay().getHeight();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Point screenSize = new Point();
            wm.getDefaultDisplay().getRealSize(screenSize);
            // In landscape with StatusBarHelper disabled, the status bar is taken off the real
            // height. For example, a 2340x1080 real size with a 63 px bar gives a height of 1017.
            if (SdkManager.getInstance().getListener().isLandscape() && !StatusBarHelper.isEnabled()) {
                realHeight = screenSize.y - StatusBarHelper
                        .getStatusBarHeight(context);
            } else {
                realHeight = screenSize.y;
            }

            // Only when a non-zero status bar height is cached does the width switch to the real
            // width and the navigation bar get subtracted: from the height in landscape, from the
            // width in portrait.
            if (0 != StatusBarHelper.getCachedHeight()) {
                realWidth = screenSize.x;
                if (SdkManager.getInstance().getListener().isLandscape()) {
                    realHeight -= NavigationBarHelper.getNavBarHeight(context);
                } else {
                    realWidth -= NavigationBarHelper.getNavBarHeight(context);
                }
            }
        }

        // Subtract the status bar on tall screens below API 28
        if (isTallScreen(context) && Build.VERSION.SDK_INT < 28) {
            // The amount is read from the platform dimen, not from StatusBarHelper. Landscape
            // takes it off the height, portrait off the width.
            final Resources resources = context.getResources();
            final int statusBarHeight = resources.getDimensionPixelSize(
                    resources.getIdentifier("status_bar_height", "dimen", "android"));
            if (SdkManager.getInstance().getListener().isLandscape()) {
                realHeight -= statusBarHeight;
            } else {
                realWidth -= statusBarHeight;
            }
        }

        size[0] = realWidth;
        size[1] = realHeight;

        return size;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isTallScreen(Context context) {
        // Below API 21 a screen is never reported as tall.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        final WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();
            Point realDisplaySize = new Point();
            d.getRealSize(realDisplaySize);
            float sizeX, sizeY;
            // Orders the sides so that sizeY is the longer one, which makes the result independent
            // of rotation.
            if (realDisplaySize.x < realDisplaySize.y) {
                sizeX = realDisplaySize.x;
                sizeY = realDisplaySize.y;
            } else {
                sizeY = realDisplaySize.x;
                sizeX = realDisplaySize.y;
            }
            // 1080x2340 gives 2340 / 1080 ≈ 2.17, which counts as tall, while 1080x1920 gives
            // about 1.78, which does not.
            return sizeY / sizeX >= 1.97f;
        }
        return false;
    }

}
