/*
 * Exercises the click actions of a video ad material against the test ad server from
 * ModuleTestBase. Each action is chosen by the "type" field of its JSON. The cases are a landing
 * URL opened in the module browser, a deep link that falls back to its download URL, a mini game,
 * an app download through install, launching an installed app, and a tracked download whose link
 * comes from a click report. Each test builds a material with click(), performs its action from a
 * host activity, then checks the started intents, dialogs, AdStateStore records and the tracker
 * paths the server recorded. Robolectric's package manager shadow supplies the installed packages
 * and resolvable activities.
 */
package cn.m4399.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;

import cn.m4399.ad.ad4399.video.VideoMaterial;
import cn.m4399.ad.advert.action.AdStateStore;
import cn.m4399.ad.advert.action.TargetUrlActivity;
import cn.m4399.ad.support.webview.BrowseDialog;
import lib.ad.sdk.ResourceDrawables;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceStrings;

@RunWith(RobolectricTestRunner.class)
public class AdActionsTest extends ModuleTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a fresh test instance per test, so each test gets its own resumed host activity.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private void click(String action) throws Exception {
        // Every "{server}" in the full material, including the tracker URLs that material() adds,
        // is replaced with the live server URL before parsing.
        new VideoMaterial(new JSONObject(material(1, action).replace("{server}", server.url())))
                .performAction(host);
    }

    /** The advertised game, installed at version 2. */
    private void installGame() {
        // Version 2 is above the versionCode 1 that the launch tests advertise, so those tests
        // treat the game as installed and current.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.demo.game";
        game.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    private void confirmDownload() {
        // Taps the sure button of the latest dialog, which the download tests expect to be the
        // download confirmation.
        ShadowDialog.getLatestDialog().findViewById(ResourceIds.m4399ad_id_alert_sure).performClick();
    }

    @Test
    public void urlOpensInTheModuleBrowserWhoseErrorPageShowsTheServerIconWhileOnline() throws Exception {
        click("{\"type\":1,\"url\":\"https://landing.example/\"}");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The browser page receives the landing URL as an intent extra under this key.
        assertEquals("https://landing.example/", intent.getStringExtra("cn.m4399.ad.KEY_TARGET_URL"));

        TargetUrlActivity page = Robolectric.buildActivity(TargetUrlActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(ResourceIds.m4399_support_al_webview);
        assertEquals("https://landing.example/", shadowOf(web).getLastLoadedUrl());
        // Simulates a main-frame failure for a URL other than the one first loaded, so the retry
        // below must reload the failed URL, not the landing page.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://landing.example/next"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return 500; }
            public CharSequence getDescription() { return "server down"; }
        });
        ImageView icon = (ImageView) page.findViewById(ResourceIds.m4399sdk_support_iv_network_error);
        // With the network up, an error code of 500 is expected to show the server-error drawable
        // rather than a no-network one.
        assertEquals(ResourceDrawables.m4399sdk_support_ic_server_error, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping the error view retries the failed URL and shows the web content again.
        page.findViewById(ResourceIds.m4399sdk_support_ripple_network_error).performClick();
        assertEquals("https://landing.example/next", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(ResourceIds.m4399sdk_support_webview_universal).getVisibility());
    }

    @Test
    public void deepLinkThatNoAppOpensIsReportedAndFallsBackToItsUrl() throws Exception {
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "demo.browser";
        browser.activityInfo.name = "demo.browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://dl.example/a")), browser);
        click("{\"type\":4,\"deeplink\":\"demo://page\",\"downloadUrl\":\"https://dl.example/a\"}");
        // The fallback is started through the application context, not the host, so it is read
        // from the app shadow.
        assertEquals("https://dl.example/a", shadowOf(app).getNextStartedActivity().getDataString());
        // The report of the failed deep link is sent on another thread, so the test waits for the
        // single hit on tracker 15.
        waitFor(() -> server.requests("/track/15").size() == 1);
    }

    @Test
    public void miniGameWithoutTheGameAppOpensTheDownloadPage() throws Exception {
        // No package is installed for the game, so a browse dialog with the download page is
        // expected instead of a launch.
        click("{\"type\":7,\"gameId\":\"42\",\"gameName\":\"Demo\"}");
        assertTrue(ShadowDialog.getLatestDialog() instanceof BrowseDialog);
    }

    @Test
    public void appDownloadConfirmsDownloadsInstallsAnUpdateAndRecordsIt() throws Exception {
        // A packaged resource archive from the build directory serves as the downloaded file.
        server.setFile("/app.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
        click("{\"type\":6,\"pkg\":\"com.example.host\",\"versionCode\":99,\"appName\":\"Demo\","
                + "\"downloadUrl\":\"{server}/app.apk\",\"origin\":\"ucenter\"}");
        confirmDownload();
        // Download and install run on other threads; waitFor pumps the main looper until the
        // package is recorded as installed.
        waitFor(() -> AdStateStore.isInstalled("com.example.host"));
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Fields of the action, such as appName, are stored with the install record for the
        // package.
        assertEquals("Demo", AdStateStore.getArgs("com.example.host").get("appName"));
        waitFor(() -> server.requests("/track/22").size() == 1);
        // By the time tracker 22 is hit, tracker 21 has been hit exactly once.
        assertEquals(1, server.requests("/track/21").size());
    }

    @Test
    public void installedAppIsLaunchedAndItsActivationRecorded() throws Exception {
        installGame();
        ComponentName main = new ComponentName("com.demo.game", "com.demo.game.Main");
        // An activity with a MAIN/LAUNCHER filter makes the package launchable; this is what
        // separates this test from the next one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        click("{\"type\":6,\"pkg\":\"com.demo.game\",\"versionCode\":1,\"downloadUrl\":\"{server}/x.apk\"}");
        // The launch goes straight to the game's main activity; no download dialog appears.
        assertEquals(main, shadowOf(host).getNextStartedActivity().getComponent());
        assertTrue(AdStateStore.isActivated("com.demo.game"));
        // Launching records activation only; the package is not recorded as installed by this
        // module.
        assertFalse(AdStateStore.isInstalled("com.demo.game"));
    }

    @Test
    public void installedAppThatCannotStartSaysWhy() throws Exception {
        installGame();
        // Without a launcher activity, the launch cannot start, so the test expects a toast with
        // the not-found text and no activation record.
        click("{\"type\":6,\"pkg\":\"com.demo.game\",\"versionCode\":1}");
        assertEquals(app.getString(ResourceStrings.m4399ad_error_app_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(AdStateStore.isActivated("com.demo.game"));
    }

    @Test
    public void trackedDownloadGetsItsLinkFromTheClickReportFirst() throws Exception {
        // The click report answers ret 0 with a click id and a download link. The test expects the
        // download to wait for this answer and to store the click id with the install record.
        server.setFile("/click", "{\"ret\":0,\"data\":{\"clickid\":\"c9\",\"dstlink\":\"{server}/app.apk\"}}".getBytes());
        server.setFile("/app.apk", Files.readAllBytes(Paths.get("target/resources.ap_")));
        click("{\"type\":8,\"pkg\":\"com.example.host\",\"versionCode\":99,\"downloadUrl\":\"{server}/click\"}");
        // The confirmation dialog appears only after the click report returns, hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        confirmDownload();
        waitFor(() -> AdStateStore.isInstalled("com.example.host"));
        assertEquals("c9", AdStateStore.getArgs("com.example.host").get("clickId"));
    }

    @Test
    public void trackedDownloadWhoseClickReportFailsDownloadsNothing() throws Exception {
        // A nonzero ret marks a failed report. The test expects tracker 23 to be hit and no
        // confirmation dialog to be shown.
        server.setFile("/click", "{\"ret\":1}".getBytes());
        click("{\"type\":8,\"pkg\":\"com.example.host\",\"versionCode\":99,\"downloadUrl\":\"{server}/click\"}");
        waitFor(() -> server.requests("/track/23").size() == 1);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The click URL was still requested; only the download is skipped.
        assertNotNull(server.requests("/click").get(0));
    }
}
