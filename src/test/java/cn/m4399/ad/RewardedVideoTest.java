/*
 * Tests the rewarded video flow against the test ad server. It covers loading a slot through
 * AdLoader, showing it after the mobile-data prompt (ModuleTestBase sets the prompt to Always),
 * and the player page's close button, mute and volume restore. It also covers the skip
 * confirmation, an instant ad the page loads itself, and the countdown's timing across pause and
 * resume. The load listener and the show listener append to one shared events list, so order
 * assertions compare the whole sequence, from "loaded" to "closed".
 */
package cn.m4399.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.ad.ad4399.video.VideoAdFragment;
import cn.m4399.ad.advert.video.CountdownView;
import cn.m4399.ad.advert.video.RewardedVideoAd;
import cn.m4399.ad.advert.video.VideoActivityLand;
import cn.m4399.ad.advert.video.VideoActivityPort;
import cn.m4399.ad.api.AdLoader;
import cn.m4399.ad.api.AdPresenter;
import cn.m4399.ad.api.VideoAdLoader;
import cn.m4399.ad.api.VideoAdListener;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ads.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest extends ModuleTestBase {
    /**
     * Shared by the load and show listeners; its first entry is always the load outcome.
     */
    private final List<String> events = new ArrayList<>();
    private final AdLoader loader = new AdLoader();

    private final VideoAdListener listener = new VideoAdListener() {
        @Override
        public void onError(String message) {
            events.add("error " + message);
        }

        @Override
        public void onVideoStart() {
            events.add("start");
        }

        @Override
        public void onVideoFinish() {
            events.add("finish");
        }

        @Override
        public void onShown() {
            events.add("shown");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }
    };

    private void load(String slot) throws Exception {
        loader.load(new RewardedVideoAd.Builder().withSlotId(slot),
                new VideoAdLoader.LoadListener() {
                    @Override
                    public void onLoaded(AdPresenter ad) {
                        events.add("loaded");
                    }

                    @Override
                    public void onError(String message) {
                        events.add("load error");
                    }
                });
        // Waits only for a non-empty list, so it relies on load being called once per test, before
        // any show.
        waitFor(() -> !events.isEmpty());
    }

    private Activity host(int orientation) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's orientation chooses the player page: landscape gives VideoActivityLand and
        // portrait gives VideoActivityPort.
        host.setRequestedOrientation(orientation);
        return host;
    }

    /** Confirms or declines the mobile-data prompt. */
    private void answerPrompt(boolean play) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Sure confirms playing over mobile data; cancel declines it.
        prompt.findViewById(play ? ResourceIds.m4399ad_id_alert_sure : ResourceIds.m4399ad_id_alert_cancel)
                .performClick();
    }

    /**
     * Loads an ad of slot-1, shows it from a host of the given orientation with mobile data
     * confirmed, and opens the player page the host starts, which must be of the given class.
     */
    private <T extends VideoActivityLand> ActivityController<T> play(int closeable, int orientation,
                                                                    Class<T> pageClass) throws Exception {
        server.setAd("slot-1", material(closeable, "{\"type\":1,\"url\":\"https://landing.example/\"}"));
        load("slot-1");
        Activity host = host(orientation);
        loader.show(host, listener);
        answerPrompt(true);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(pageClass.getName(), started.getComponent().getClassName());
        // Returns the controller rather than the activity, so a test can later drive pause, stop
        // and destroy.
        return Robolectric.buildActivity(pageClass, started).setup();
    }

    @Test
    public void rewardedVideoPlaysToItsEndAndReportsEachStep() throws Exception {
        // Closeable 0, so the close button must stay hidden until the video ends.
        ActivityController<VideoActivityLand> page = play(0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                VideoActivityLand.class);
        idle(100);
        View close = page.get().findViewById(ResourceIds.m4399ad_id_view_close_ad);
        assertEquals("a non-closeable ad hides its close button while playing", View.GONE, close.getVisibility());

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Sets a known volume of 7, so both the mute and the later restore can be checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        page.get().findViewById(ResourceIds.m4399ad_id_fl_sound_control_container).performClick();
        assertEquals("the first tap mutes", 0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // 3500 ms passes the 3000 ms video length, after which the close button shows.
        idle(3500);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(page.get().isFinishing());
        // Running the page through destroy is what restores the volume muted by the first tap.
        page.pause().stop().destroy();
        assertEquals("leaving restores the volume", 7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        assertEquals("[loaded, shown, start, finish, closed]", events.toString());
        waitFor(() -> server.requests("/track/37").size() == 1);
        assertEquals(1, server.requests("/track/11").size());
        assertEquals(1, server.requests("/track/33").size());
        // The load request carries the slot and the media id "media-1" that ModuleTestBase
        // registers.
        assertTrue(server.requests("/video?slot=slot-1&media=media-1").size() == 1);
    }

    @Test
    public void decliningMobileDataReportsAnErrorAndShowsNothing() throws Exception {
        server.setAd("slot-1", material(1, "{\"type\":1,\"url\":\"https://landing.example/\"}"));
        load("slot-1");
        Activity host = host(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loader.show(host, listener);
        answerPrompt(false);
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        // Index 0 is "loaded", so the decline must be reported as the next event.
        assertTrue(events.get(1).startsWith("error "));
    }

    @Test
    public void aSlotWithoutAdFailsToLoadAndShowReportsNoAd() throws Exception {
        // No ad is set for this slot on the server.
        load("empty-slot");
        assertEquals("[load error]", events.toString());
        loader.show(host(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT), listener);
        // Showing with nothing loaded reports an error right after the load error.
        assertTrue(events.get(1).startsWith("error "));
    }

    @Test
    public void skippingACloseableAdAsksFirstThenCloses() throws Exception {
        VideoActivityLand page = play(1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, VideoActivityPort.class).get();
        // One second into a 3000 ms video, the countdown is still running.
        idle(1000);

        page.onBackPressed();
        assertFalse("back while the countdown runs asks first", page.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.m4399ad_id_alert_sure).performClick();
        assertTrue(page.isFinishing());
        // No "finish" event, because the video was skipped before its end.
        assertEquals("[loaded, shown, start, closed]", events.toString());
    }

    @Test
    public void anInstantAdIsLoadedByThePlayerPageItself() throws Exception {
        server.setAd("slot-2", material(1, "{\"type\":1,\"url\":\"https://landing.example/\"}"));
        // A null material with true makes the player page request slot-2 itself.
        AdSdk.getInstance().prepare(null, new RewardedVideoAd.Builder().withSlotId("slot-2"), true, VideoAdFragment.class);
        AdSdk.getInstance().setListener(listener);
        Robolectric.buildActivity(VideoActivityLand.class).setup();
        waitFor(() -> events.contains("start"));
        waitFor(() -> server.requests("/track/11").size() == 1);
    }

    @Test
    public void pausingTheCountdownCostsNoSecond() {
        // A one-element array lets the anonymous subclass set the flag.
        final boolean[] finished = {false};
        CountdownView countdown = new CountdownView(new TextView(RuntimeEnvironment.getApplication()), 3000) {
            @Override
            protected void onFinish() {
                finished[0] = true;
            }
        };
        countdown.start();
        // 1500 ms run, then pause and resume at once. After 2400 ms more (3900 ms in all) the 3000
        // ms countdown must not have finished; after 700 ms more (4600 ms) it must have.
        idle(1500);
        countdown.pause();
        countdown.resume();
        idle(2400);
        assertFalse(finished[0]);
        idle(700);
        assertTrue(finished[0]);
    }

    @Test
    public void aPageOpenedWithoutAnAdStillClosesOnBack() {
        // No ad is prepared for this page; back must still finish it.
        VideoActivityLand page = Robolectric.buildActivity(VideoActivityLand.class).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
