/*
 * Shows a view as a floating panel attached to the current activity's window, one at a time.
 * Builder-style setters configure the LayoutParams and the view before show. show adds the window,
 * or queues this banner in BannerQueue when another one is showing. dismiss removes the window and
 * shows the next queued banner. The static showing and animated flags are shared by every
 * instance. Helpers slide the banner in from off-screen, run a per-second countdown that closes
 * it, and schedule a delayed show or dismiss on the main looper.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.Prefs2;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.StatusBarHelper;

/**
 * 包装了悬浮窗口常用的逻辑，包括显示和消失时的动画。
 */
public class BannerNotification {
    /**
     * Shared by all instances: at most one banner is counted as showing, and any other banner
     * passed to show waits in the queue.
     */
    private static boolean showing;
    /**
     * Holds the flag of the most recent show call; dismiss reuses it for the next queued banner.
     */
    private static boolean animated;

    private View view;
    /**
     * Set by showAfter; it skips the default x offset and gives a banner shown from the queue a
     * 5-second auto-close.
     */
    private boolean delayed;
    /**
     * True only between a successful addView and dismiss, for this instance.
     */
    private boolean added;
    private final WindowManager.LayoutParams params;

    private WindowManager windowManager;

    private BannerNotification() {
        params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With END or START gravity, WindowManager treats x as an offset from that edge, so a
        // negative x pushes the window past the right edge.
        params.gravity = Gravity.END | Gravity.TOP;
        params.windowAnimations = ResourceHelper.getStyleId("m4399AnimBanner");
    }

    /**
     * Example: width 320 and target 24 start at x = -320 and add 40 per tick: -280 through -40,
     * then 0, which snaps to 24. That is 8 updates: the first after 10 ms, then every 20 ms. new
     * Handler() binds to the calling thread's Looper.
     */
    private void slideIn(final int initialX, final int expectedX) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                params.x = params.x + initialX / 8;
                // Snapping once x reaches -1 or more avoids stepping past the target position.
                params.x = params.x >= -1 ? expectedX : params.x;

                try {
                    // updateViewLayout throws if the view is no longer attached; the error is
                    // printed and the loop goes on.
                    windowManager.updateViewLayout(view, params);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (params.x < -1) {
                    // 间隔 20ms 将视图右移，直到进入指定区域之内
                    handler.postDelayed(this, 20);
                } else {
                    handler.removeCallbacks(this);
                }
            }
        }, 10);
    }

    public static BannerNotification create() {
        return new BannerNotification();
    }

    /**
     * 设置窗口弹出点，即相对于屏幕的位置，重力。
     *
     * @param gravity 窗口的弹出位置。
     * @return {@link BannerNotification}.
     */
    public BannerNotification setGravity(int gravity) {
        params.gravity = gravity;
        return this;
    }

    /**
     * Does nothing when no view is set or the id is not found, so setView must come first.
     */
    public BannerNotification setButtonListener(int rid, View.OnClickListener listener) {
        View btn;
        if (view != null && (btn = view.findViewById(rid)) != null) {
            btn.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Posts to the main looper. dismiss returns at once if the banner was already removed.
     */
    public BannerNotification dismissAfter(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
        return this;
    }

    public BannerNotification setPositiveListener(View.OnClickListener listener) {
        setButtonListener(ResourceHelper.getViewId("m4399_ope_id_banner_action_positive"),
                listener);
        return this;
    }

    /**
     * 设置嵌入窗口中的视图内容。
     *
     * @param view 实现视图内容的组件实例。
     * @return {@link BannerNotification}.
     */
    public BannerNotification setView(View view) {
        this.view = view;
        return this;
    }

    /**
     * Requires setView first, since view is used without a null check. Example: with 5000 ms it
     * shows 5 at once, then 4, 3, 2, 1 at one-second steps. At 5 s it shows the close text, and
     * dismissAfter removes the banner at 6 s. Only one branch of each ternary runs, so remaining
     * drops by one per tick.
     */
    public BannerNotification setCountdown(final String format, long millis,
                                           final boolean closeable) {
        final TextView counter = view.findViewById(
                ResourceHelper.getViewId("m4399_ope_id_banner_action_negative"));
        if (counter == null) {
            return this;
        }
        final long seconds = millis / 1000;
        counter.setText(TextUtils.isEmpty(format) ? ResourceHelper.getFormattedString(
                ResourceHelper.getStringId("m4399_ope_close_count"), seconds) : Html.fromHtml(
                String.format(format, seconds)));

        final Runnable runnable = new Runnable() {
            long remaining = seconds;

            @Override
            public void run() {
                if (remaining > 1) {
                    counter.setText(TextUtils.isEmpty(format) ? ResourceHelper.getFormattedString(
                            ResourceHelper.getStringId("m4399_ope_close_count"), --remaining) : Html.fromHtml(
                            String.format(format, --remaining)));
                    // Posting through the view runs each tick on the UI thread.
                    counter.postDelayed(this, 1000);
                } else if (remaining == 1) {
                    counter.setText(ResourceHelper.getStringId("m4399_ope_close"));
                    counter.removeCallbacks(this);
                    dismissAfter(1000);
                }
            }
        };
        counter.postDelayed(runnable, 1000);
        /**
         * 立即点击状态下，同样累积计数器
         */
        counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 记录点击跳过浮窗的次数
                if (closeable && Prefs2.getInt("KEY_CLOSE_COUNTER", 0) < 3) {
                    Prefs2.putInt("KEY_CLOSE_COUNTER", Prefs2.getInt("KEY_CLOSE_COUNTER", 0) + 1);
                }
                // 取消定时任务
                counter.removeCallbacks(runnable);
                dismiss();
            }
        });

        return this;
    }

    public BannerNotification show(boolean animated) {
        try {
            // Stored even when this call returns early, and later reused by dismiss for queued
            // banners.
            BannerNotification.animated = animated;

            Activity topActivity = SdkContext.getInstance().getActivity();
            // With no view or a dead activity, the banner is neither shown nor queued.
            if (view == null || !ActivityUtils.isAlive(topActivity)) {
                return this;
            }

            windowManager = (WindowManager) topActivity.getSystemService(Context.WINDOW_SERVICE);
            // Queued banners call show again from dismiss, which fetches the window manager anew.
            if (showing) {
                BannerQueue.getInstance().offerBanner(this);
                return this;
            }

            if (windowManager != null) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.format = PixelFormat.TRANSLUCENT;
                // A TYPE_APPLICATION_PANEL window needs the token of the window it attaches to,
                // here the top activity's decor view.
                params.token = topActivity.getWindow().getDecorView().getWindowToken();

                // 根据浮窗宽度设置初始位置，并记录滑入动画的最终位置
                int expectedX;
                int bannerWidth = topActivity.getResources()
                        .getDimensionPixelOffset(
                                ResourceHelper.getDimenId("m4399_ope_banner_width"));
                // Only an x of 0 on a non-delayed banner gets the default margin; a value from
                // setOffsetX is kept.
                if (params.x == 0 && !delayed) {  // 非延迟弹出时设置默认横向位置
                    params.x = topActivity.getResources()
                            .getDimensionPixelOffset(
                                    ResourceHelper.getDimenId("m4399_ope_bind_input_margin_left"));
                }
                // The target x is recorded before animation moves the start off-screen.
                expectedX = params.x;
                // 动画从窗口外滑入
                if (animated) {
                    params.x = -bannerWidth;
                }

                // The vertical margin reads the same dimension resource as the default horizontal
                // offset.
                int marginV = topActivity.getResources()
                        .getDimensionPixelOffset(
                                ResourceHelper.getDimenId(
                                        "m4399_ope_bind_input_margin_left"));
                // The status bar height is added only when the SDK listener asks for an offset and
                // StatusBarHelper is enabled.
                params.y = SdkManager.getInstance().getListener().shouldOffsetBanner()
                        && StatusBarHelper.isEnabled()
                        ? marginV + StatusBarHelper.getStatusBarHeight(topActivity)
                        : marginV;
                // The timestamp gives each added window a distinct title.
                params.setTitle("BannerNotification:" + System.currentTimeMillis());
                windowManager.addView(view, params);

                if (animated) {
                    slideIn(bannerWidth, expectedX);
                }

                // Set only after addView succeeds. If addView throws, the catch leaves both flags
                // false, so later banners are not queued behind this one.
                showing = true;
                added = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The queue is cleared first so the following dismiss finds no next banner to show.
     */
    public void dismissAll() {
        BannerQueue.getInstance().clear();
        dismiss();
    }

    public void setPositiveButton(Spanned message, View.OnClickListener listener) {
        TextView button;
        if (view != null
                && (button = view.findViewById(
                ResourceHelper.getViewId("m4399_ope_id_banner_action_positive"))) != null) {
            // An empty message keeps the button's text from the layout and only sets the listener.
            if (!TextUtils.isEmpty(message)) {
                button.setText(message);
            }
            button.setOnClickListener(listener);
        }
    }

    /**
     * 关闭悬浮窗口，并显示队列中的下一个。
     *
     * @return {@link BannerNotification}.
     */
    public BannerNotification dismiss() {
        // Repeated calls, such as a countdown timer and a click, have no effect after the first
        // and pop nothing extra from the queue.
        if (!added) {
            return this;
        }
        if (windowManager != null && view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // showing is reset before polling so next.show adds its window instead of going back into
        // the queue.
        showing = false;
        added = false;
        BannerNotification next = BannerQueue.getInstance().poll();
        if (next != null) {
            next.show(animated);
            // 延迟弹出的浮窗，5 秒后自动关闭
            if (next.delayed) {
                final BannerNotification bn = next;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bn.added) {
                            bn.dismiss();
                        }
                    }
                }, 5 * 1000);
            }
        }
        return this;
    }

    public BannerNotification setAnimationStyle(int animRes) {
        params.windowAnimations = animRes;
        return this;
    }

    /**
     * The delayed show runs without animation. If another banner is showing at that time, this one
     * is queued.
     */
    public BannerNotification showAfter(long delayMillis) {
        this.delayed = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                show(false);
            }
        }, delayMillis);
        return this;
    }

    public BannerNotification setWidth(int width) {
        params.width = width;
        return this;
    }

    /**
     * A non-zero value bypasses the default margin in show; with END gravity it is measured from
     * the right edge.
     */
    public BannerNotification setOffsetX(int xOffset) {
        params.x = xOffset;
        return this;
    }
}
