package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import app.ad.listener.AdStateListener;
import app.net.HttpClient;
import backend.AdBackendStub;
import union.sdk.stat.AppLifecycleStat;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the ad SDK against the backend stand-in, in an activity that hosts the ads. Each posId's
 * positions are tried in order; an empty slot id (or Kuaishou's 0) fails at the vendor stand-in.
 */
public abstract class EntryAdTestBase {

    private static final String POSITIONS = "{'apps': {'demo-app': {'adInfo': {"
            + "'1': {'banner-1': [{'channel': '1', 'channelPosId': 'gdt-banner'}],"
            + " 'banner-2': [{'channel': '5', 'channelPosId': ''}, {'channel': '3', 'channelPosId': 'mtg-banner', 'channelPlacementId': 'pl'}]},"
            + "'2': {'splash-1': [{'channel': '1', 'channelPosId': 'gdt-splash'}],"
            + " 'splash-2': [{'channel': '1', 'channelPosId': ''}, {'channel': '5', 'channelPosId': 'tt-splash'}],"
            + " 'splash-3': [{'channel': '1', 'channelPosId': ''}, {'channel': '6', 'channelPosId': '0'}]},"
            + "'3': {'interstitial-1': [{'channel': '1', 'channelPosId': 'gdt-interstitial'}],"
            + " 'interstitial-2': [{'channel': '3', 'channelPosId': '', 'channelPlacementId': 'pl'}, {'channel': '6', 'channelPosId': '1003'}]}"
            + "}}}}";

    protected final List<String> events = new ArrayList<>();
    protected Activity activity;
    private AdBackendStub backend;

    @Before
    public void startSdk() throws Exception {
        File positions = File.createTempFile("positions", ".json");
        positions.deleteOnExit();
        Files.write(positions.toPath(), POSITIONS.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        backend = new AdBackendStub(positions);
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkInitializer.init(activity, "demo-app", false, new AdStateListener() {
            @Override
            public void onOpen() {
                events.add("open");
            }

            @Override
            public void onFail(String errMessage) {
                events.add("init failed: " + errMessage);
            }
        });
        await(() -> !events.isEmpty());
        assertEquals("[open]", events.toString());
        events.clear();
    }

    @After
    public void stopBackend() {
        AppLifecycleStat.getInstance().stop();
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
        backend.stop();
    }

    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private List<String> stats(String adType) {
        List<String> stats = new ArrayList<>();
        for (Map<String, String> query : backend.requests("media.log")) {
            if (adType.equals(query.get("adType"))) {
                stats.add(query.get("source") + " " + query.get("cPosId"));
            }
        }
        Collections.sort(stats);
        return stats;
    }

    /**
     * Waits for the stats of one ad type, each "source cPosId", then checks that they are these,
     * in any order, and no more arrive.
     */
    protected void awaitStats(String adType, String... expected) throws Exception {
        await(() -> stats(adType).size() >= expected.length);
        // Volley holds back a request like one in flight until that one's answer is delivered on
        // the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> wanted = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(wanted);
        assertEquals(wanted, stats(adType));
    }

    /**
     * The user's tap on the Close button of the ad placeholder in view.
     */
    protected static void close(View view) {
        view.findViewById(android.R.id.closeButton).performClick();
    }
}
