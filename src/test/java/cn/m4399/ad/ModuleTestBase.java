package cn.m4399.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.m4399.ad.api.AdOptions;
import cn.m4399.ad.api.MediaInfo;
import cn.m4399.ad.api.MobileAds;
import cn.m4399.ad.api.WifiPrompt;
import standin.m4399ad.InHouseAdServer;

/**
 * Starts the module as its host does, with its requests pointed at the ad server stand-in.
 */
public abstract class ModuleTestBase {
    protected InHouseAdServer server;

    @Before
    public void startModule() throws Exception {
        // FileProvider keeps the first app's paths for good; each test's app has its own dirs.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is reached by reflection.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        server = new InHouseAdServer();
        // Cleared again in stopServer so the url does not leak into later tests.
        System.setProperty("m4399ad.server", server.url() + "/video");
        AdOptions options = new AdOptions();
        options.setDebuggable(true);
        // Always prompting puts the mobile-data dialog before every show, which the video tests
        // answer.
        options.setWifiPrompt(WifiPrompt.Always);
        MediaInfo media = new MediaInfo();
        media.setType(MediaInfo.Type.App);
        media.setId("media-1");
        new MobileAds.Builder(RuntimeEnvironment.getApplication())
                .setOptions(options).setMedia(media).init();
    }

    @After
    public void stopServer() {
        System.clearProperty("m4399ad.server");
        server.stop();
    }

    /**
     * A video material of the given action, whose video the player stand-in knows (3 s) and whose
     * tracking urls point at the server.
     */
    protected String material(int closeable, String action) {
        String video = server.url() + "/v.mp4";
        // Registers a 3000 ms duration for this url, so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        StringBuilder tracker = new StringBuilder("{");
        // One tracker url per event at /track/<event>, so tests can count requests per event.
        for (int event : new int[]{11, 12, 15, 21, 22, 23, 33, 37}) {
            tracker.append('"').append(event).append("\":[\"{server}/track/").append(event).append("\"],");
        }
        // Turns the trailing comma into the closing brace, e.g. …"37":["{server}/track/37"]}.
        tracker.setCharAt(tracker.length() - 1, '}');
        return "{\"type\":1,\"tracker\":" + tracker + ",\"video\":{\"url\":\"" + video
                + "\",\"duration\":3000,\"width\":1280,\"height\":720,\"closeable\":" + closeable
                + "},\"action\":" + action + "}";
    }

    protected static void idle(long millis) {
        // Advances the looper clock, so delayed tasks due within the given time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds (requests and downloads run on threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 10 s wall-clock limit; a condition still false after that fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idles before sleeping, so callbacks that are already posted run at once.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
