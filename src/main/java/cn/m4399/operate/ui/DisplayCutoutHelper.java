package cn.m4399.operate.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayCutoutHelper {
    // 为 Activity 的 Window 添加 Cutout 处理，只在 28 及以上，且是全屏模式下的 Window 才生效。
    public static void applyCutout(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28 /* P */) {
            applyCutoutMode(activity.getWindow());
        }
    }

    // 为 Dialog 的 Window 添加 Cutout 处理，只在 28 及以上，且是全屏模式下的 Window 才生效。
    public static void applyCutout(Dialog dialog) {
        if (Build.VERSION.SDK_INT >= 28 /* P */) {
            applyCutoutMode(dialog.getWindow());
        }
    }

    /**
     * True only when the window theme sets windowFullscreen as a boolean true; any other type
     * counts as not fullscreen.
     */
    private static boolean isFullscreen(Window window) {
        TypedValue value = new TypedValue();
        Resources.Theme theme = window.getContext().getTheme();
        theme.obtainStyledAttributes(new int[]{android.R.attr.windowFullscreen}).getValue(0, value);
        return value.type == TypedValue.TYPE_INT_BOOLEAN && value.data != 0;
    }

    // 为全屏 Window 设置 LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES 模式，并添加
    // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 和 SYSTEM_UI_FLAG_LAYOUT_STABLE 标志位，让内容延伸到 Cutout 区域。
    private static void applyCutoutMode(Window window) {
        // The SDK check is repeated so this method stays safe if called from a new path; a null
        // window is skipped.
        if (Build.VERSION.SDK_INT < 28 /* P */ || window == null || !isFullscreen(window)) {
            return;
        }

        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The attributes must be written back, since changing the returned LayoutParams alone does
        // not update the window.
        window.setAttributes(attributes);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
