/*
 * Covers three ad formats against AdBackendStub. Full-screen video goes through BannerAd and
 * AdStrategyLoader, reward video through InterstitialAd, RewardVideoAd and RewardListener, and
 * native feed through FeedAd and NativeAdRequestHandler. Setup starts a new backend, runs init,
 * and waits for onOpen and both device reports, then clears events so every test starts from an
 * empty list. Each listener field turns its callbacks into short event strings. stats gathers the
 * media.log entries for one ad type as sorted "source channel" strings, so the tests compare them
 * without depending on arrival order.
 */
package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdk.entry.SdkInitializerTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import ad.fullscreen.AdStrategyLoader;
import ad.mediation.reward.RewardListener;
import ad.mediation.reward.RewardVideoAd;
import ads.nativead.adapter.NativeAdRequestHandler;
import app.ad.listener.AdStateListener;
import app.ad.listener.BannerAdListener;
import app.ad.listener.RewardVideoListener;
import app.ad.listener.VideoAdCallback;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import app.net.HttpClient;
import backend.AdBackendStub;
import mob.union.ad.size.AdSizeConfig;
import union.sdk.stat.AppLifecycleStat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ad formats 2 as the host calls them: full-screen video (BannerAd), reward video
 * (InterstitialAd) and native feed (FeedAd), over the vendor stand-ins and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAndFeedAdTest {

    private AdBackendStub backend;
    private Activity activity;
    /**
     * Shared by init's listener and by the three ad listeners; cleared at the end of setup.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = new AdBackendStub(new File("example/positions.json"));
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
        SdkInitializer.init(RuntimeEnvironment.getApplication(), "demo-app", false,
                new AdStateListener() {
                    @Override
                    public void onOpen() {
                        events.add("open");
                    }

                    @Override
                    public void onFail(String errMessage) {
                        events.add("fail");
                    }
                });
        await(() -> events.contains("open"));
        // Waiting for both device reports means init's background requests are done before a
        // test's own events and stats begin.
        await(() -> backend.requests("device.log").size() == 2);
        events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Stopped after each test for the same reason as in SdkInitializerTest, since
        // AdLifecycleStat is shared through getInstance.
        AppLifecycleStat.getInstance().stop();
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
        backend.stop();
    }

    /**
     * Used where a reload adds a second "ready" or "loaded", which contains alone cannot tell
     * apart.
     */
    private int count(String event) {
        return Collections.frequency(events, event);
    }

    /**
     * Waits for the stats of one ad type and gives them sorted, as "source channel".
     */
    private List<String> stats(String adType, int expected) throws Exception {
        List<String> list = new ArrayList<>();
        await(() -> {
            // Rebuilt on every poll from a new copy of the recorded queries, so no entry is
            // counted twice.
            list.clear();
            for (Map<String, String> stat : backend.requests("media.log")) {
                if (adType.equals(stat.get("adType"))) {
                    list.add(stat.get("source") + " " + stat.get("channel"));
                }
            }
            // Uses >= so that extra entries do not stall the wait. The sleep below lets late
            // entries arrive, so an unexpected extra still shows up in the sorted comparison.
            return list.size() >= expected;
        });
        Thread.sleep(100);
        Collections.sort(list);
        return list;
    }

    /**
     * The user clicks the full-screen ad, then closes it.
     */
    private static void clickAndClose() {
        // Reads the latest dialog, so this must be called only after the ad has been shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog.findViewById(android.R.id.closeButton);
        ((View) close.getParent()).performClick();
        close.performClick();
    }

    /**
     * Maps callbacks to the events the full-screen tests expect: onComplete records "ready",
     * onSkip records "closed", and onMuteChanged records "video end" with its flag, which is false
     * after a normal play.
     */
    private final RewardVideoListener fullScreenListener = new RewardVideoListener() {
        @Override
        public void onStart() {
            events.add("shown");
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }

        @Override
        public void onComplete() {
            events.add("ready");
        }

        @Override
        public void onSkip() {
            events.add("closed");
        }

        @Override
        public void onAdVideoBarClick() {
            events.add("click");
        }

        @Override
        public void onMuteChanged(boolean skipped) {
            events.add("video end " + skipped);
        }
    };

    /**
     * Maps callbacks to the events the reward tests expect: onPause records "loaded", onResume
     * "closed", onSkip "click" and onVideoAdComplete "reward".
     */
    private final VideoAdCallback rewardCallback = new VideoAdCallback() {
        @Override
        public void onStart() {
            events.add("shown");
        }

        @Override
        public void onError(String msg) {
            events.add("error");
        }

        @Override
        public void onResume() {
            events.add("closed");
        }

        @Override
        public void onPause() {
            events.add("loaded");
        }

        @Override
        public void onSkip() {
            events.add("click");
        }

        @Override
        public void onVideoAdComplete() {
            events.add("reward");
        }
    };

    /**
     * Keeps every view given to onViewBound, in order, so a test can attach the first and reach
     * the later ones by index.
     */
    private final List<View> views = new ArrayList<>();
    private final BannerAdListener feedListener = new BannerAdListener() {
        @Override
        public void onShow() {
            events.add("shown");
        }

        @Override
        public void onError(String error) {
            events.add("error");
        }

        @Override
        public void onClose() {
            events.add("closed");
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onViewBound(View view) {
            views.add(view);
            events.add("view");
        }
    };

    @Test
    public void fullScreenVideoLoadsShowsAndLoadsAgainAfterClose() throws Exception {
        BannerAd ad = new BannerAd(activity, "fullscreen-1", 2, fullScreenListener);
        await(() -> events.contains("ready"));
        assertTrue(ad.isReady());

        ad.show();
        // The click and close are done only after the video has ended.
        await(() -> events.contains("video end false"));
        clickAndClose();
        // Closing starts another load, whose callback is the second "ready"; the test checks that
        // isReady is true again afterwards.
        await(() -> count("ready") == 2);
        assertEquals("[ready, shown, video end false, click, closed, ready]", events.toString());
        assertTrue(ad.isReady());
        // Sorted stats for ad type 6: two requests (the first load and the reload after close),
        // one show and one click, all on channel 1.
        assertEquals("[click 1, req 1, req 1, show 1]", stats("6", 4).toString());
    }

    @Test
    public void fullScreenVideoFallsToTheOtherPositionsOnFailure() throws Exception {
        // An empty position id makes the first position fail. The second has an id, so the first
        // load falls over to it.
        AdPosition gdt = new AdPosition("1", "", "fs-x", "");
        AdPosition tt = new AdPosition("5", "tt-fs", "fs-x", "");
        AdStrategyLoader loader = new AdStrategyLoader(new AdPositionGroup("", Arrays.asList(gdt, tt)));
        loader.load(activity, 1, fullScreenListener);
        await(() -> events.contains("ready"));
        assertTrue(loader.isLoading());
        // The expected stats are a request and a video_error on channel 1, then a request on
        // channel 5 that loads.
        assertEquals("[req 1, req 5, video_error 1]", stats("6", 3).toString());

        // The next load resumes at the last position; when it fails the first one is tried.
        gdt.positionId = "gdt-fs";
        // The roles swap: the second position now fails and the first has an id. The retry must
        // wrap to the first to reach a second "ready" with no error.
        tt.positionId = "";
        loader.load(activity, 1, fullScreenListener);
        await(() -> count("ready") == 2);
        assertEquals(0, count("error"));
    }

    @Test
    public void rewardVideoLoadsShowsRewardsAndLoadsAgainAfterClose() throws Exception {
        InterstitialAd ad = new InterstitialAd(activity, "reward-1", rewardCallback);
        await(() -> events.contains("loaded"));
        assertTrue(ad.isReady());

        ad.show();
        await(() -> events.contains("reward"));
        clickAndClose();
        // The reload after close gives the second "loaded".
        await(() -> count("loaded") == 2);
        assertEquals("[loaded, shown, reward, click, closed, loaded]", events.toString());
        assertEquals("[click 1, req 1, req 1, show 1]", stats("5", 4).toString());
    }

    @Test
    public void rewardVideoFallsToTheNextPositionAndAllFailingReportsOneError() throws Exception {
        // The first position is expected to fail and the second to load.
        AdPosition ks = new AdPosition("6", "0", "rw-x", "");
        AdPosition mtg = new AdPosition("3", "mtg-rw", "rw-x", "mtg-pl");
        RewardVideoAd ad = new RewardVideoAd(new AdPositionGroup("", Arrays.asList(ks, mtg)));
        ad.load(activity, rewardCallback);
        await(() -> events.contains("loaded"));
        assertTrue(ad.isLoading());

        // With the second id emptied, every position fails, and only one "error" may reach the
        // callback.
        mtg.positionId = "";
        ad.load(activity, rewardCallback);
        await(() -> events.contains("error"));
        // Runs any callback still posted to the main looper, so a second error would appear before
        // the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, error]", events.toString());
        assertFalse(ad.isLoading());
    }

    @Test
    public void closeWithoutRewardIsReportedAsVideoNotComplete() throws Exception {
        // No ad is involved: the listener's callbacks are called by hand.
        RewardListener listener = new RewardListener(true);
        listener.setPosition(new AdPosition("1", "gdt-reward", "reward-1", ""));
        // A close before the reward is reported as video_not_complete. The close after
        // onVideoAdComplete must add no second entry, hence the single expected stat.
        listener.onResume();
        listener.onVideoAdComplete();
        listener.onResume();
        assertEquals("[video_not_complete 1]", stats("5", 1).toString());
    }

    @Test
    public void feedAdViewShowsClicksAndStaysUntilTheNextArrives() throws Exception {
        new FeedAd(activity, "native-1", new AdSizeConfig(AdSizeConfig.FULL_WIDTH, 200), feedListener);
        await(() -> events.contains("view"));
        ViewGroup view = (ViewGroup) views.get(0);
        // 340 is the width FULL_WIDTH is expected to give here; the height is kept as given.
        assertEquals(340, view.getLayoutParams().width);
        assertEquals(200, view.getLayoutParams().height);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        await(() -> events.contains("shown"));
        view.performClick();

        // A second FeedAd with no size config. The first view must keep its children while the
        // next view is on its way.
        new FeedAd(activity, "native-1", null, feedListener);
        assertTrue(view.getChildCount() > 0);
        await(() -> count("view") == 2);
        // The close button inside the second view gives the closed event.
        views.get(1).findViewById(android.R.id.closeButton).performClick();
        await(() -> events.contains("closed"));
        assertEquals("[view, shown, click, view, closed]", events.toString());
        assertEquals("[click 1, req 1, req 1, show 1]", stats("4", 4).toString());
    }

    @Test
    public void feedAdFallsToTheNextPosition() throws Exception {
        AdPosition ks = new AdPosition("6", "0", "feed-x", "");
        AdPosition tt = new AdPosition("5", "tt-feed", "feed-x", "");
        // The first position is expected to fail and the second to deliver the view. Sorted, this
        // gives requests on channels 5 and 6 and a show on 5.
        new NativeAdRequestHandler(new AdPositionGroup("", Arrays.asList(ks, tt))).start(activity, null, feedListener);
        await(() -> events.contains("view"));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(views.get(0));
        await(() -> events.contains("shown"));
        assertEquals("[view, shown]", events.toString());
        assertEquals("[req 5, req 6, show 5]", stats("4", 3).toString());
    }
}
