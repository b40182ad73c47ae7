/*
 * Tests the interstitial flow of SplashAd. Constructing it loads an ad, show opens a dialog, and
 * the dialog's views give the click and the close. load records each listener callback in the
 * inherited events list and returns once a load is reported. The stats for ad type 3 are checked
 * through awaitStats.
 */
package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.ContextWrapper;
import android.view.View;

import app.ad.listener.InterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Interstitial (ad type 3): onStop is loaded, onResume a click, onPause a close.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest extends EntryAdTestBase {

    private SplashAd load(String posId) throws Exception {
        // Loading starts from construction alone; nothing else is called before await sees
        // "loaded".
        SplashAd interstitial = new SplashAd(activity, posId, new InterstitialAdListener() {
            @Override
            public void onResume() {
                events.add("clicked");
            }

            @Override
            public void onPause() {
                events.add("closed");
            }

            @Override
            public void onStop() {
                events.add("loaded");
            }

            @Override
            public void onDownloadFail(String fileType) {
                events.add("failed: " + fileType);
            }
        });
        await(() -> events.contains("loaded"));
        return interstitial;
    }

    @Test
    public void interstitialShowsReportsClickAndLoadsTheNextAfterClose() throws Exception {
        load("interstitial-1").show();
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The close button's parent stands for the ad body. Clicking it reports the click, then
        // the close button closes the dialog and starts the next load.
        View closeButton = ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton);
        ((View) closeButton.getParent()).performClick();
        closeButton.performClick();
        // The expected fourth event is the second "loaded", from the reload after close.
        await(() -> events.size() == 4);
        assertEquals("[loaded, clicked, closed, loaded]", events.toString());
        awaitStats("3", "req gdt-interstitial", "show gdt-interstitial", "click gdt-interstitial",
                "req gdt-interstitial");
    }

    @Test
    public void failedPlatformFallsToNextPositionWhoseAdShows() throws Exception {
        load("interstitial-2").show();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("[loaded]", events.toString());
        // The "req " entry with an empty id is the failing first position. The next position is
        // requested and its ad shown.
        awaitStats("3", "req ", "req 1003", "show 1003");
    }

    @Test
    public void anInterstitialLoadedAgainFromANewPageShowsOverThatPage() throws Exception {
        load("interstitial-1");
        events.clear();
        // The first page is finished and replaced, so the second SplashAd must attach its dialog
        // to the new page.
        activity.finish();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        load("interstitial-1").show();
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's context must wrap the new activity, not the finished one.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
