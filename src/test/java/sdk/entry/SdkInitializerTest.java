/*
 * Tests SdkInitializer.init end to end against an AdBackendStub that reads example/positions.json.
 * It covers the config fetch, position registration, platform start-up logs, device and media
 * stats, and the foreground-time heartbeat. Each test starts a new backend and points HttpClient
 * at it through a system property before init, then stops the lifecycle stat, clears the property
 * and stops the server. AdStateListener callbacks go into outcomes as strings. The static await
 * polls a condition while running the main looper, and the other test classes reuse it.
 */
package sdk.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import app.ad.listener.AdStateListener;
import app.ad.model.AdPosition;
import app.ad.model.AdPositionGroup;
import app.net.HttpClient;
import backend.AdBackendStub;
import union.sdk.config.AdApi;
import union.sdk.stat.AppLifecycleStat;
import union.sdk.stat.StatReporter;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    private AdBackendStub backend;
    /**
     * Filled only by listener; initAndAwait returns once it holds an entry.
     */
    private final List<String> outcomes = new ArrayList<>();
    private final AdStateListener listener = new AdStateListener() {
        @Override
        public void onOpen() {
            outcomes.add("open");
        }

        @Override
        public void onFail(String errMessage) {
            outcomes.add("fail: " + errMessage);
        }
    };

    @Before
    public void startBackend() throws Exception {
        // The path is relative, so the test's working directory must hold example/positions.json.
        backend = new AdBackendStub(new File("example/positions.json"));
        // start binds a free local port and returns its base URL. The property must be set before
        // init so that the SDK's requests reach this server.
        System.setProperty(HttpClient.BACKEND_PROPERTY, backend.start());
    }

    @After
    public void stopBackend() {
        // AppLifecycleStat is reached through getInstance and shared across tests, so it is
        // stopped here before the next test runs init again.
        AppLifecycleStat.getInstance().stop();
        System.clearProperty(HttpClient.BACKEND_PROPERTY);
        backend.stop();
    }

    /**
     * Polls up to 500 times, running pending main-looper work and sleeping 10 ms between checks,
     * so roughly five seconds plus looper time. The final check makes a timeout fail with "timed
     * out". Callbacks posted to the main looper run only when the looper is idled here.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    private void initAndAwait(String appId) throws Exception {
        SdkInitializer.init(RuntimeEnvironment.getApplication(), appId, true, listener);
        await(() -> !outcomes.isEmpty());
    }

    /**
     * Scans the log lines Robolectric has captured for an exact tag and message pair. Platform
     * start-ups are checked this way.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(tag) && item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initFetchesConfigRegistersPositionsInitialisesPlatformsAndReportsDevices() throws Exception {
        initAndAwait("demo-app");
        assertEquals("[open]", outcomes.toString());

        // The splash-1 group keeps its positions in config order: four of them, with the first and
        // the last checked by id.
        AdPositionGroup splash = AdApi.getAdPosition("2", "splash-1");
        assertEquals(4, splash.positions.size());
        assertEquals("gdt-splash", splash.positions.get(0).positionId);
        assertEquals("1006", splash.positions.get(3).positionId);

        // Platform start-up logs may arrive after onOpen, so the test waits for two of them before
        // checking the others.
        await(() -> logged("e", "success: TouTiao") && logged("d", "onInitSuccess"));
        assertTrue(logged("GDTADManager", "init gdt-app"));
        assertTrue(logged("KsAdSDK", "init ks-app SDK host"));

        // Init is expected to send exactly two device reports. Their type values must be the set
        // {1, 2}, and each must carry the app id and a JSON device description with a model field.
        await(() -> backend.requests("device.log").size() == 2);
        Set<String> types = new HashSet<>();
        for (Map<String, String> device : backend.requests("device.log")) {
            types.add(device.get("type"));
            assertEquals("demo-app", device.get("appId"));
            assertTrue(device.get("device").contains("\"model\""));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), types);
    }

    @Test
    public void nullContextOrEmptyAppIdThrows() {
        try {
            // Both bad inputs throw synchronously from init: a null context gives a
            // NullPointerException and an empty app id gives an IllegalArgumentException, each
            // with a fixed message.
            SdkInitializer.init(null, "demo-app", false, listener);
            fail();
        } catch (NullPointerException e) {
            assertEquals("The context cannot be null", e.getMessage());
        }
        try {
            SdkInitializer.init(RuntimeEnvironment.getApplication(), "", false, listener);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The AppId cannot be empty", e.getMessage());
        }
    }

    @Test
    public void configServerRefusingTheAppReachesListenerAsFailure() throws Exception {
        // The backend answers code 10001 with "unknown app_id" for an id that positions.json
        // lacks. That message reaches onFail unchanged, and listener adds the "fail: " prefix.
        initAndAwait("other-app");
        assertEquals("[fail: unknown app_id other-app]", outcomes.toString());
    }

    @Test
    public void cachedPositionsServeALaterInitWhoseFetchFails() throws Exception {
        initAndAwait("demo-app");
        // A later start of the app: nothing in memory, and the config server cannot be reached.
        Field memory = Class.forName("union.sdk.config.AdPosRegistry").getDeclaredField("adPositions");
        memory.setAccessible(true);
        ((Map<?, ?>) memory.get(null)).clear();
        // With the server stopped, the second fetch fails. That failure must reach onFail while
        // positions are still found.
        backend.stop();
        outcomes.clear();

        initAndAwait("demo-app");
        assertTrue(outcomes.get(0).startsWith("fail: "));
        AdPositionGroup reward = AdApi.getAdPosition("5", "reward-1");
        assertEquals("tt-reward", reward.positions.get(1).positionId);
    }

    @Test
    public void requestShowAndClickReachTheStatsServer() throws Exception {
        initAndAwait("demo-app");
        AdPosition banner = AdApi.getAdPosition("1", "banner-1").positions.get(0);
        // Three reports for the same position are expected as three media.log queries. They are
        // compared as a set because their arrival order is not fixed.
        StatReporter.reportRequest(banner, "1");
        StatReporter.reportShow(banner, "1");
        StatReporter.reportClick(banner, "1");

        await(() -> backend.requests("media.log").size() == 3);
        Set<String> requests = new HashSet<>();
        for (Map<String, String> stat : backend.requests("media.log")) {
            requests.add(stat.toString());
        }
        for (String source : new String[]{"req", "show", "click"}) {
            // The backend parses each query into a LinkedHashMap, so this string also checks the
            // order of the query's parameters.
            assertTrue(source, requests.contains("{appId=demo-app, adType=1, channel=1, posId=banner-1, "
                    + "cPosId=gdt-banner, version=V1.3.9, source=" + source + ", env=1}"));
        }
    }

    @Test
    public void heartbeatSendsDeviceReportAfterFifteenMinutesInForeground() throws Exception {
        // setup brings the activity to resumed, so the app starts in the foreground.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SdkInitializer.init(host.get(), "demo-app", false, listener);
        await(() -> backend.requests("device.log").size() == 2);

        // Leaving the foreground and coming back keeps a single one-second tick.
        host.pause().stop();
        // The foreground heartbeat is fifteen minutes, or 900 s. A second tick started by this
        // stop and restart would count 880 s twice, which is past 900, and would send an early
        // report.
        host.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(880));
        // Gives any early report time to reach the server before the count is checked.
        Thread.sleep(200);
        assertEquals(2, backend.requests("device.log").size());

        // Another 30 s brings the total to 910, past 900, so the third device report, of type 2,
        // is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> backend.requests("device.log").size() == 3);
        assertEquals("2", backend.requests("device.log").get(2).get("type"));
    }

    @Test
    public void theTimeKeepsCountingWhileAnotherPageOfTheAppCoversTheRoot() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        SdkInitializer.init(host.get(), "demo-app", false, listener);
        await(() -> backend.requests("device.log").size() == 2);

        // Reports another page of the same app as the top activity. The test expects the time to
        // keep counting after the root activity stops.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(host.get(), "com.example.host.SecondPage");
        shadowOf((ActivityManager) host.get().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        host.pause().stop();
        // 910 s passes the 900-second mark even though the root activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(910));
        await(() -> backend.requests("device.log").size() == 3);
    }
}
