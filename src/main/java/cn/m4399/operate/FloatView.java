/*
 * Keeps a 48 dp ball in a window of the activity's WindowManager and moves it by rewriting one
 * LayoutParams object. The touch handler, show, hide and onSizeChanged all share that params
 * object and the shown flag. show adds the view once and asks for user info; hide removes it and
 * clears the hints and the drop zone; ActivityWatcher calls hide when the activity is destroyed. A
 * gesture counts as a drag only after it passes the system touch slop, so the start values saved
 * on ACTION_DOWN must come before the moves and the release.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating ball over the game, shown after login when the game config turns the game
 * assistant on. A tap opens the user centre; a drag shows the drop zone (FloatingBallView) at the
 * bottom, where a drop hides the ball, and anywhere else the ball goes to the nearer side. Its
 * hints show beside it in a FloatingWindow.
 */
public class FloatView implements View.OnTouchListener, ActivityWatcher.LifecycleCallback {
    final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final TextView ball;
    private final FloatingBallView dropZone;
    private final FloatingWindow hints;
    private final int size;
    /**
     * Distance in pixels a finger may move before the gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private int screenWidth;
    private boolean shown;
    private boolean dragged;
    private float downX;
    private float downY;
    /**
     * Finger and ball positions at ACTION_DOWN. Each move adds the finger's offset to these, so
     * the ball keeps its grip point instead of jumping under the finger.
     */
    private int downParamsX;
    private int downParamsY;

    FloatView(Activity activity) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        params = WindowHelper.createLayoutParams(activity);
        size = ResourceHelper.dpToPx(48);
        params.width = size;
        params.height = size;
        int[] screen = WindowHelper.getScreenSize(activity);
        screenWidth = screen[0];
        // It starts on the left side, a third of the way down.
        params.y = screen[1] / 3;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(ResourceHelper.getColor(ResourceHelper.getColorId("m4399_color_primary")));
        ball = new TextView(activity);
        ball.setBackground(round);
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(Color.WHITE);
        ball.setText(ResourceHelper.getStringId("m4399_ope_fab_ball"));
        ball.setOnTouchListener(this);

        dropZone = FloatingBallView.newBuilder(activity).build();
        hints = new FloatingWindow(activity);
        new ActivityWatcher(activity).register(this);
    }

    /**
     * Shows the ball when the game config turns the game assistant on, and a hint when the user
     * has unread messages.
     */
    void show() {
        // The shown flag keeps a second call from adding the same view to the window again.
        if (shown || !SdkContext.getInstance().getServerConfig().getPopupConfig().gameAssistEnabled) {
            return;
        }
        shown = true;
        windowManager.addView(ball, params);
        new UserInfoRequest().send(new Callback<JsonResponse>() {
            @Override
            public void onResult(Result<JsonResponse> result) {
                // The reply can arrive after hide, so shown is checked again before any hint is
                // put up.
                if (shown && result.isSuccess()
                        && !new RedDotStore().hasRead(result.getData().getJson().optString("id"))) {
                    showHint(new PopMessages.TextModel(
                            ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_uc_information_center")),
                            ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_fab_unread_messages")),
                            true, false), new PopMessages.ClickListener() {
                        @Override
                        public void onClick() {
                            SdkManager.getInstance().openUserCenter(activity);
                        }
                    });
                }
            }
        });
    }

    void showHint(PopMessages.TextModel hint, PopMessages.ClickListener listener) {
        // The hint window is placed against the ball's current corner and size, so a hint shown
        // after a drag follows the new position.
        hints.enqueue(hint, listener);
        hints.moveTo(params.x, params.y, size);
    }

    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        hints.notifyClick();
        dropZone.hide();
        windowManager.removeViewImmediate(ball);
    }

    /**
     * @return the ball's top left corner on the screen, or (0, 0) while it is hidden.
     */
    public Pair<Integer, Integer> getPosition() {
        return shown ? Pair.create(params.x, params.y) : Pair.create(0, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downParamsX = params.x;
                downParamsY = params.y;
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets from the down point, cut to whole pixels. With a slop of 8, a move of
                // (5, 3) is still a tap, while (9, 0) starts the drag.
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (!dragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                if (!dragged) {
                    dragged = true;
                    // Runs only on the first move past the slop: the hints get notifyClick, as in
                    // hide, and the drop zone is shown.
                    hints.notifyClick();
                    dropZone.show();
                }
                params.x = downParamsX + dx;
                params.y = downParamsY + dy;
                windowManager.updateViewLayout(ball, params);
                dropZone.updateCloseHighlight((int) event.getRawX(), (int) event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                // dragged is still false only when every move stayed inside the slop.
                if (!dragged) {
                    SdkManager.getInstance().openUserCenter(activity);
                } else if (dropZone.isHighlighted()) {
                    hide();
                } else {
                    dropZone.hide();
                    // Snaps to the side that holds the ball's centre, and y stays where the ball
                    // was dropped. With a width of 1080 and a size of 144, a ball at x=400 (centre
                    // 472 < 540) goes to 0, and one at x=500 (centre 572) goes to 936.
                    params.x = params.x + size / 2 < screenWidth / 2 ? 0 : screenWidth - size;
                    windowManager.updateViewLayout(ball, params);
                }
                break;
            default:
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // The new width is used at the next snap; the ball itself is not moved here.
        screenWidth = width;
        dropZone.onSizeChanged(width, height);
        hints.onSizeChanged(width, height);
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }

    @Override
    public void onDestroyed(Activity activity) {
        // Taking the ball down here keeps its view from outliving the activity whose WindowManager
        // holds it.
        hide();
    }
}
