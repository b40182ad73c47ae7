/*
 * A bubble view added directly to the WindowManager that shows text messages one at a time next to
 * a touch point. enqueue makes a message current at once when the auto-hide timer is idle, and
 * otherwise appends it to pendingQueue. When the five-second timer finishes, or onNextClick or
 * onCountClick runs, the next queued message takes over. When the queue is empty, notifyClick
 * clears all state and removes the view. moveTo places the bubble against the screen edge nearest
 * the touch point, adds the view on first use and updates its layout after that. onSizeChanged
 * keeps the screen size current for later placements.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FloatingWindow extends BallPopView implements ActivityWatcher.SizeCallback {
    private final AutoHideTimer autoHideTimer;
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    /**
     * Messages waiting behind the current model, oldest first; cleared on every reset.
     */
    private final List<QueuedShow> pendingQueue;
    private int screenWidth;
    private int screenHeight;
    /**
     * The last point given to moveTo, reused to place each next queued message at the same spot.
     */
    private int touchX;
    private int touchY;
    private int touchSize;
    /**
     * Whether this view is currently added to windowManager. It decides between addView and
     * updateViewLayout, and guards removal.
     */
    private boolean attached;

    // 计时结束后显示下一条或关闭.
    private class AutoHideTimer extends CountDownTimer {
        /**
         * Starts true, so an idle timer means no message is counting down. startTimer clears it,
         * and stopTimer and onFinish set it again.
         */
        private boolean stopped;

        AutoHideTimer() {
            // Runs 5000 ms with 1000 ms ticks; ticks do nothing, only the finish matters.
            super(5000, 1000);
            this.stopped = true;
        }

        void startTimer() {
            this.stopped = false;
            start();
        }

        void stopTimer() {
            this.stopped = true;
            cancel();
        }

        boolean isStopped() {
            return this.stopped;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The flag is set before advancing, so if onCountClick finds the queue empty and tears
            // down, the timer already reads as idle.
            this.stopped = true;
            FloatingWindow.this.onCountClick(false);
        }
    }

    // 等待弹出的文本
    final class QueuedShow {
        PopMessages.TextModel info;
        PopMessages.ClickListener callback;

        QueuedShow(PopMessages.TextModel info, PopMessages.ClickListener cb) {
            this.info = info;
            this.callback = cb;
        }
    }

    FloatingWindow(Context context) {
        // The style is taken from a separate BallPopView.create(context) instance.
        super(context, BallPopView.create(context).getStyle());
        this.pendingQueue = new ArrayList<>();
        this.autoHideTimer = new AutoHideTimer();
        this.layoutParams = WindowHelper.createLayoutParams(context);
        // "window" is the value of Context.WINDOW_SERVICE.
        this.windowManager = (WindowManager) context.getSystemService("window");
        int[] screen = WindowHelper.getScreenSize(context);
        this.screenWidth = screen[0];
        this.screenHeight = screen[1];
    }

    /**
     * Edge codes are 3 top, 4 bottom, 2 right, and 1 left as the fallback. Top and bottom are
     * tested first, so a corner point counts as top or bottom. For a 1080x1920 screen and size
     * 100: y=50 gives 3; y=1850 gives 4 (since 1850 >= 1820); x=1000, y=900 gives 2; x=500, y=900
     * gives 1.
     */
    private int resolveEdge(int x, int y, int size) {
        int edge = 1;
        if (y <= size) {
            edge = 3;
        } else if (y >= this.screenHeight - size) {
            edge = 4;
        } else if (x >= this.screenWidth - size) {
            edge = 2;
        }
        return edge;
    }

    @Override
    int getCount() {
        // Equals pendingQueue.size(); the current model is not counted.
        int count = 0;
        for (QueuedShow queue : this.pendingQueue) {
            count++;
        }
        return count;
    }

    @Override
    boolean isExpanded() {
        // True when the current model is not sticky or nothing is queued, so a sticky message with
        // others waiting is not expanded. Needs a non-null model.
        return !this.model.sticky || !isCountVisible();
    }

    @Override
    boolean isCountVisible() {
        return getCount() > 0;
    }

    void moveTo(int x, int y, int size) {
        if (this.model != null) {
            // Nonzero only in portrait once a status bar height has been cached. It is then the
            // left limit used in the top and bottom cases and the minimum for layoutParams.x.
            int visibleStatusBarHeight =
                    StatusBarHelper.getCachedHeight() != 0 && !SdkManager.getInstance().getListener().isLandscape() ? StatusBarHelper.getStatusBarHeight((Context) SdkContext.getInstance().getContext()) : 0;
            this.touchX = x;
            this.touchY = y;
            this.touchSize = size;
            // The bubble's width and its arrow depth (the margin on the arrow's side) are its
            // style's sizes.
            int ballSize = style.sizes.width;

            // The edge test uses a margin 5 wider than the touch size.
            int edge = resolveEdge(x, y, size + 5);
            float offsetPercent;
            if (edge == 2) {
                // 贴右边
                layout.setOffset(0.5f, 0.5f);
                // Against the right edge the bubble sits left of the point, centred on it
                // vertically. For example, y=900, size=100 and a measured height of 200 give
                // y=850.
                layoutParams.x = x - ballSize;
                layoutParams.y = y + (size / 2) - (measureHeight() / 2);
            } else if (edge == 1) {
                // 贴左边
                layout.setOffset(0.5f, 0.5f);
                // Against the left edge it sits just right of the touched area, centred on it
                // vertically the same way.
                layoutParams.x = x + size;
                layoutParams.y = y + (size / 2) - (measureHeight() / 2);
            } else if (edge == 3) {
                // 贴上边
                int centerX = x + (size / 2);
                // Chooses by the point's horizontal centre. Near the left, the bubble goes to x=0
                // and the arrow offset is (centerX - status bar height) / ballSize, but at least
                // 1.5 arrow widths; e.g. centerX 100, ballSize 400, arrowWidth 20 gives 100/400 =
                // 0.25. In the middle, the bubble is centred with the arrow at 0.5. Near the
                // right, it is pinned to screenWidth - ballSize with the arrow at 1 - (screenWidth
                // - centerX) / ballSize; e.g. 1080, 1000, 400 gives 0.8 and x = 680.
                if (centerX < (ballSize / 2) + visibleStatusBarHeight) {
                    offsetPercent = ((float) (centerX - visibleStatusBarHeight)) * 1.0f;
                    float arrowOffset = ((float) (style.sizes.arrowWidth * 3)) / 2.0f;
                    if (offsetPercent < arrowOffset) {
                        layout.setOffset((arrowOffset * 1.0f) / ((float) ballSize), 0.0f);
                    } else {
                        layout.setOffset(offsetPercent / ((float) ballSize), 0.0f);
                    }
                    layoutParams.x = 0;
                } else if (centerX <= this.screenWidth - (ballSize / 2)) {
                    layout.setOffset(0.5f, 0.5f);
                    layoutParams.x = centerX - (ballSize / 2);
                } else {
                    offsetPercent = 1.0f - ((((float) (this.screenWidth - centerX)) * 1.0f) / ((float) ballSize));
                    layout.setOffset(offsetPercent, offsetPercent);
                    layoutParams.x = this.screenWidth - ballSize;
                }
                // For the top edge the bubble goes below the touched area.
                layoutParams.y = y + size;
            } else {
                // 贴下边
                int centerX = x + (size / 2);
                // Same three horizontal cases as the top edge.
                if (centerX < (ballSize / 2) + visibleStatusBarHeight) {
                    offsetPercent = ((float) (centerX - visibleStatusBarHeight)) * 1.0f;
                    float arrowOffset = ((float) (style.sizes.arrowWidth * 3)) / 2.0f;
                    if (offsetPercent < arrowOffset) {
                        layout.setOffset((arrowOffset * 1.0f) / ((float) ballSize), 0.0f);
                    } else {
                        layout.setOffset(offsetPercent / ((float) ballSize), 0.0f);
                    }
                    layoutParams.x = 0;
                } else if (centerX <= this.screenWidth - (ballSize / 2)) {
                    layout.setOffset(0.5f, 0.5f);
                    layoutParams.x = centerX - (ballSize / 2);
                } else {
                    offsetPercent = 1.0f - ((((float) (this.screenWidth - centerX)) * 1.0f) / ((float) ballSize));
                    layout.setOffset(offsetPercent, offsetPercent);
                    layoutParams.x = this.screenWidth - ballSize;
                }
                // For the bottom edge the bubble goes above the point, by its measured height.
                layoutParams.y = y - measureHeight();
            }
            layout.setSideMargin(edge, style.sizes.arrowWidth);
            // Keeps the bubble from starting left of the status bar height.
            if (layoutParams.x < visibleStatusBarHeight) {
                layoutParams.x = visibleStatusBarHeight;
            }
            requestLayout();
            // attached is set before addView is tried. Exceptions from either window call are only
            // printed.
            if (this.attached) {
                try {
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                this.attached = true;
                try {
                    this.windowManager.addView(this, this.layoutParams);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Null info is ignored. Text metrics are computed for every message as it arrives, queued or
     * not, using the shared paint. Placement and attaching happen only in moveTo.
     */
    void enqueue(PopMessages.TextModel info, PopMessages.ClickListener cb) {
        if (info != null) {
            QueuedShow queue = new QueuedShow(info, cb);
            setupTitlePaint();
            BallPopView.computeHintOffset(info, style.sizes);
            setupBodyPaint();
            BallPopView.layoutLines(info, this.paint, style.sizes);
            if (this.autoHideTimer.isStopped()) {
                setListener(cb);
                this.model = info;
                this.autoHideTimer.startTimer();
                return;
            }
            this.pendingQueue.add(queue);
        }
    }

    @Override
    void onNextClick(boolean auto) {
        super.onNextClick(auto);
        // If the current model is sticky, queued non-sticky messages are dropped before advancing,
        // so only sticky ones follow.
        if (this.model.sticky) {
            Iterator<QueuedShow> it = this.pendingQueue.iterator();
            while (it.hasNext()) {
                if (!it.next().info.sticky) {
                    it.remove();
                }
            }
        }
        onCountClick(false);
    }

    @Override
    void onCountClick(boolean auto) {
        super.onCountClick(auto);
        // With nothing queued, this tears everything down through notifyClick.
        if (this.pendingQueue.isEmpty()) {
            notifyClick();
            return;
        }
        // Takes the oldest message, places it at the last touch point and restarts the five-second
        // countdown.
        QueuedShow queue = this.pendingQueue.get(0);
        this.pendingQueue.remove(0);
        this.model = queue.info;
        setListener(queue.callback);
        moveTo(this.touchX, this.touchY, this.touchSize);
        this.autoHideTimer.stopTimer();
        this.autoHideTimer.startTimer();
        invalidate();
    }

    /**
     * Resets the model, timer and queue but, unlike notifyClick, leaves the view attached.
     */
    void contentHeight() {
        this.model = null;
        this.autoHideTimer.stopTimer();
        this.pendingQueue.clear();
    }

    void notifyClick() {
        this.model = null;
        this.autoHideTimer.stopTimer();
        this.pendingQueue.clear();
        if (this.attached) {
            this.attached = false;
            try {
                // removeViewImmediate removes the view synchronously; failures are only printed.
                this.windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // New sizes affect only later moveTo calls; the current position is not recalculated.
        this.screenWidth = width;
        this.screenHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
