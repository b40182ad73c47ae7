package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.ad.listener.ViewAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Banner (ad type 1): the listener gets the loaded view as onViewClick, a click as onLoaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAdTest extends EntryAdTestBase {

    private FrameLayout container;

    private ActivityAd banner(String posId) {
        container = new FrameLayout(activity);
        activity.setContentView(container);
        return new ActivityAd(activity, posId, new ViewAdListener() {
            @Override
            public void onLoaded() {
                events.add("clicked");
            }

            @Override
            public void onFailed(String errorMsg) {
                events.add("failed: " + errorMsg);
            }

            @Override
            public void onViewClick(View view) {
                container.addView(view);
                events.add("loaded");
            }

            @Override
            public void onDismiss() {
                container.removeAllViews();
                events.add("closed");
            }
        });
    }

    @Test
    public void bannerViewGoesToHostAndItsClickAndCloseAreReported() throws Exception {
        banner("banner-1").show();
        await(() -> events.contains("loaded"));
        container.getChildAt(0).performClick();
        close(container);
        assertEquals("[loaded, clicked, closed]", events.toString());
        awaitStats("1", "req gdt-banner", "show gdt-banner", "click gdt-banner");
    }

    @Test
    public void failedPlatformFallsToNextAndAClosedBannerLoadsAgain() throws Exception {
        ActivityAd banner = banner("banner-2");
        banner.show();
        await(() -> events.contains("loaded"));
        close(container);
        banner.show();
        await(() -> events.size() == 3);
        assertEquals("[loaded, closed, loaded]", events.toString());
        awaitStats("1", "req ", "req mtg-banner", "show mtg-banner", "req mtg-banner", "show mtg-banner");
    }

    @Test
    public void anUnknownBannerWithoutAListenerFailsWithoutACrash() {
        new ActivityAd(activity, "no-such-banner", null).show();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
