/*
 * Drives the floating ball, its drop zone and the banner queue through synthetic touches and
 * clicks on the main looper. Windows are found through the shadow window manager. Each touch idles
 * the looper so that posted work has run before the asserts. Position pairs are read from the
 * FloatView before and after drags to check snapping and hiding. The banner test resets a static
 * flag by reflection and uses the shared "KEY_CLOSE_COUNTER" preference to check the close count.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.m4399.operate.component.BannerNotification;
import cn.m4399.operate.extension.index.UserCenterDialog;

public class FloatViewTest extends UserCentreTestBase {
    /**
     * Returns the first view of the type that the window manager holds and that is still attached.
     * A view with no parent has been removed, so it is skipped; null means none is showing.
     */
    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view) && view.getParent() != null) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Each event has down time and event time 0 and meta state 0. Idling afterwards runs any
     * handlers the view posted.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The position starts on the left edge, x 0, at some y below the top.
     */
    @Test
    public void theBallShowsAfterLoginWithTheUnreadHintAndATapOpensTheUserCentre() throws Exception {
        FloatView floatView = SdkContext.getInstance().getFloatView();
        Pair<Integer, Integer> position = floatView.getPosition();
        assertEquals(0, (int) position.first);
        assertTrue(position.second > 0);
        // Shown again, it asks for the user's messages again: the hint of the unread ones stays 5 s.
        floatView.hide();
        floatView.show();
        waitFor(() -> window(FloatingWindow.class) != null);
        // After show, the floating window's model reports hasLook, the unread hint.
        assertTrue(window(FloatingWindow.class).model.hasLook);

        TextView ball = window(TextView.class);
        // A down and an up at the same point, with no move between them, count as a tap on the
        // ball.
        touch(ball, MotionEvent.ACTION_DOWN, 10, position.second + 10);
        touch(ball, MotionEvent.ACTION_UP, 10, position.second + 10);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
    }

    /**
     * A drop outside the zone moves the ball to the right edge. A drop inside the zone hides the
     * ball and resets its position to (0, 0).
     */
    @Test
    public void aDropAwayFromTheZoneSnapsToTheNearerSideAndADropInItHidesTheBall() throws Exception {
        FloatView floatView = SdkContext.getInstance().getFloatView();
        TextView ball = window(TextView.class);
        int[] screen = WindowHelper.getScreenSize(activity);
        int y = floatView.getPosition().second;

        touch(ball, MotionEvent.ACTION_DOWN, 10, y);
        // Dragging far from the bottom brings up the zone window, but it is not highlighted.
        touch(ball, MotionEvent.ACTION_MOVE, screen[0] - 100, y);
        FloatingBallView zone = window(FloatingBallView.class);
        assertNotNull(zone);
        assertFalse(zone.isHighlighted());
        touch(ball, MotionEvent.ACTION_UP, screen[0] - 100, y);
        // Snapping to the right side puts x at screen width minus ball width, so a 480-wide screen
        // and a 60-wide ball give 420. The zone window goes once the drop ends.
        assertEquals(screen[0] - ball.getLayoutParams().width, (int) floatView.getPosition().first);
        assertNull(window(FloatingBallView.class));

        int x = floatView.getPosition().first;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // A point at mid-width and within one zone height of the bottom lies inside the zone,
        // which lights up.
        touch(ball, MotionEvent.ACTION_MOVE, screen[0] / 2, screen[1] - zone.getHeight());
        assertTrue(zone.isHighlighted());
        touch(ball, MotionEvent.ACTION_UP, screen[0] / 2, screen[1] - zone.getHeight());
        // No TextView window is left attached, so the ball is gone.
        assertNull(window(TextView.class));
        assertEquals(Pair.create(0, 0), floatView.getPosition());
    }

    /**
     * Builds the smallest banner layout the notification needs: a frame holding one TextView with
     * the negative-action id, where the countdown text is written.
     */
    private View banner() {
        TextView counter = new TextView(activity);
        counter.setId(ResourceHelper.getViewId("m4399_ope_id_banner_action_negative"));
        FrameLayout view = new FrameLayout(activity);
        view.addView(counter);
        return view;
    }

    @Test
    public void bannersWaitInTurnAndAClickOnTheCountdownCountsTheCloseUpToThree() throws Exception {
        // A banner an earlier test of this process left showing is forgotten.
        Field showing = BannerNotification.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.setBoolean(null, false);
        View first = banner();
        View second = banner();
        // The first banner shows at once; the second waits because one banner is already showing.
        BannerNotification.create().setView(first).setCountdown(null, 3000, true).show(false);
        BannerNotification.create().setView(second).setCountdown(null, 2000, true).show(false);
        assertNotNull(first.getParent());
        assertNull(second.getParent());

        TextView counter = second.findViewById(ResourceHelper.getViewId("m4399_ope_id_banner_action_negative"));
        // The waiting banner already shows its close label formatted with 2, from its 2000 ms
        // countdown.
        assertEquals(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_close_count"), 2), counter.getText().toString());
        // Clicking the first banner's counter closes it, raises the close count to 1 and brings in
        // the queued banner.
        first.findViewById(counter.getId()).performClick();
        assertEquals(1, Prefs2.getInt("KEY_CLOSE_COUNTER", 0));
        assertNull(first.getParent());
        assertNotNull(second.getParent());

        // After 2500 ms of its 2000 ms countdown the text has turned to the plain close label. By
        // 3500 ms the banner itself is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_close")), counter.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(second.getParent());

        // With the count already at 3, another click leaves it at 3, so the count stops at three.
        Prefs2.putInt("KEY_CLOSE_COUNTER", 3);
        View third = banner();
        BannerNotification.create().setView(third).setCountdown(null, 3000, true).show(false);
        third.findViewById(counter.getId()).performClick();
        assertEquals(3, Prefs2.getInt("KEY_CLOSE_COUNTER", 0));
    }
}
