/*
 * Drives NativeAdRenderer's splash flow and records each SplashAdListener callback as a string in
 * the inherited events list, so a test can compare the whole sequence at once. show builds a new
 * container and waits for the first callback. The tests then click the ad view, advance the main
 * looper's clock, check the container's children, and check the stats that awaitStats gets for ad
 * type 2.
 */
package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import app.ad.listener.SplashAdListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Splash (ad type 2).
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdRendererTest extends EntryAdTestBase {

    /**
     * Replaced on every show call, so after a second show it holds only the latest container.
     */
    private FrameLayout container;

    private void show(String posId) throws Exception {
        // Each call makes a new container the activity's content, so a second show starts with no
        // view left over from the first.
        container = new FrameLayout(activity);
        activity.setContentView(container);
        new NativeAdRenderer().show(activity, container, posId, new SplashAdListener() {
            @Override
            public void onSplashLoadFailed(String errorMessage) {
                events.add("failed: " + errorMessage);
            }

            @Override
            public void onSplashExposure() {
                events.add("shown");
            }

            @Override
            public void onSplashClicked() {
                events.add("clicked");
            }

            @Override
            public void onSplashDismissed() {
                events.add("dismissed");
            }
        });
        // Returns once any callback is recorded; the test itself triggers later ones such as click
        // and dismiss.
        await(() -> !events.isEmpty());
    }

    @Test
    public void splashShowsInContainerReportsClickAndDismissesAfterFiveSeconds() throws Exception {
        show("splash-1");
        assertEquals(1, container.getChildCount());
        // The container's only child is the view the renderer added, and clicking it is what
        // records "clicked".
        container.getChildAt(0).performClick();
        // The test name gives a five-second display; advancing six seconds of main-looper time
        // passes it, so the dismiss callback fires and the view is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[shown, clicked, dismissed]", events.toString());
        assertEquals(0, container.getChildCount());
        awaitStats("2", "req gdt-splash", "show gdt-splash", "click gdt-splash");
    }

    @Test
    public void failedPlatformFallsToNextPosition() throws Exception {
        show("splash-2");
        assertEquals("[shown]", events.toString());
        // The "req " entry has an empty position id. The first position fails, then the next one
        // is requested and shown.
        awaitStats("2", "req ", "req tt-splash", "show tt-splash");
    }

    @Test
    public void unknownPosIdAndLastFailedPositionReachListener() throws Exception {
        show("splash-9");
        assertEquals("[failed: Can not load ad,please check the posId is correct]", events.toString());
        // show does not clear events itself, so without this the second await would return at once
        // on the old failure.
        events.clear();
        // Here the group's last position fails, so the failure text comes from the platform's
        // error rather than from the posId lookup.
        show("splash-3");
        assertEquals("[failed: Splash ad load failed, error code = 40003, message = posId is invalid]", events.toString());
    }
}
