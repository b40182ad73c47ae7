/*
 * Runs a reward video end to end against a local backend stub. The SDK starts with the example
 * positions file, two positions each load their own ad, and the first is shown through its confirm
 * dialog and video page. The test then checks which host callbacks were heard and that only the
 * first material's tracking urls were hit. It also checks that the first slot's video was fetched
 * twice: once for the first load and once for the reload after closing.
 */
package ad.mediation.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ad.listener.AdStateListener;
import app.ad.listener.VideoAdCallback;
import app.net.HttpClient;
import backend.AdBackendStub;
import cn.m4399.ad.ModuleTestBase;
import cn.m4399.ad.advert.video.VideoActivityPort;
import lib.ad.sdk.ResourceIds;
import sdk.entry.InterstitialAd;
import sdk.entry.SdkInitializer;
import union.sdk.stat.AppLifecycleStat;

@RunWith(RobolectricTestRunner.class)
public class AdxRewardAdapterTest extends ModuleTestBase {
    private final List<String> events = new ArrayList<>();
    private final List<String> otherEvents = new ArrayList<>();
    private AdBackendStub backend;

    /** A host callback that writes what it hears into the list. */
    private static VideoAdCallback recorder(final List<String> events) {
        return new VideoAdCallback() {
            public void onStart() {
                events.add("start");
            }

            public void onError(String msg) {
                events.add("error " + msg);
            }

            public void onResume() {
                events.add("closed");
            }

            public void onPause() {
                events.add("loaded");
            }

            public void onSkip() {
                events.add("click");
            }

            public void onVideoAdComplete() {
                events.add("reward");
            }
        };
    }

    /**
     * Stops the lifecycle stat, clears the backend address property and stops the stub, so later
     * tests do not reach this backend.
     */
    @After
    public void stopBackend() {
        AppLifecycleStat.getInstance().stop();
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
        backend.stop();
    }

    @Test
    public void rewardVideosOfPlatform4PlayTheirOwnInHouseAdAndLoadTheirNext() throws Exception {
        backend = new AdBackendStub(new File("example/positions.json"));
        // The stub's address reaches HttpClient through a system property, so it must be set
        // before init.
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitializer.init(host, "demo-app", false, new AdStateListener() {
            public void onOpen() {
                events.add("open");
            }

            public void onFail(String errMessage) {
            }
        });
        // remove both waits for "open" and takes it out, so afterwards the list holds only ad
        // callbacks.
        waitFor(() -> events.remove("open"));
        String action = "{\"type\":1,\"url\":\"https://landing.example/\"}";
        server.setAd("m4399-reward", material(0, action));
        // The second material's tracking paths move from /track/ to /other/, so any hit on /other/
        // would come from the second position's ad.
        server.setAd("m4399-reward-2", material(0, action).replace("/track/", "/other/"));

        // each position keeps its own ad: the first plays its own material and hears its own reload
        InterstitialAd ad = new InterstitialAd(host, "reward-4399", recorder(events));
        new InterstitialAd(host, "reward-4399-2", recorder(otherEvents));
        // Both positions must finish loading before the first is shown.
        waitFor(() -> events.contains("loaded") && otherEvents.contains("loaded"));
        ad.show();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Pressing the dialog's confirm button starts the video page, which is then built from the
        // intent it started.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.m4399ad_id_alert_sure).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        VideoActivityPort video = Robolectric.buildActivity(VideoActivityPort.class, page).setup().get();
        // 3500 ms of looper time passes while the video page runs, before the close button is
        // clicked.
        idle(3500);
        video.findViewById(ResourceIds.m4399ad_id_view_close_ad).performClick();
        waitFor(() -> events.size() == 5);

        // The order is the first load, start, reward, close, then the reload after close. The
        // second position hears only its own load.
        assertEquals("[loaded, start, reward, closed, loaded]", events.toString());
        assertTrue(video.isFinishing());
        assertEquals("[loaded]", otherEvents.toString());
        assertEquals(1, server.requests("/track/37").size());
        assertEquals(0, server.requests("/other/").size());
        // Two video requests for the first slot: the initial load and the reload after close.
        assertEquals(2, server.requests("/video?slot=m4399-reward&media=m4399-media").size());
    }
}
