package cn.m4399.operate.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.OperateInitializer;
import cn.m4399.operate.OperateTestBase;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SdkManager;
import operate.server.UpgradeEndpoints;

/**
 * Starts the SDK as the host does, with a game config whose auto update is on and a stand-in
 * upgrade server that offers the next version of the installed package.
 */
public class UpgradeTest extends OperateTestBase {
    private UpgradeEndpoints endpoints;
    private File oldApk;
    private File newApk;
    private int version;

    /**
     * What a ResultCallback heard: the progress values in turn, then the result.
     */
    private static class Heard<T> extends ResultCallback<T> {
        final StringBuilder progress = new StringBuilder();
        Integer code;
        String message;
        T data;

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(int code, String message, T data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        @Override
        public void onProgress(long... values) {
            progress.append(values[0]).append(' ');
        }
    }

    @Before
    public void offerUpgrade() throws Exception {
        endpoints = new UpgradeEndpoints(server);
        start.games.get("game-1").put("switch_auto_update", 1);
        // The installed package, and the next version: the same bytes with some changed and more.
        byte[] bytes = new byte[96 * 1024];
        new Random(7).nextBytes(bytes);
        oldApk = File.createTempFile("installed", ".apk");
        Files.write(oldApk.toPath(), bytes);
        Arrays.fill(bytes, 1000, 3000, (byte) 7);
        newApk = File.createTempFile("next", ".apk");
        Files.write(newApk.toPath(), Arrays.copyOf(bytes, bytes.length + 4096));
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = oldApk.getPath();
        version = ApkUtils.getVersionCode() + 1;
        // FileProvider keeps the folders of the first test's app in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopFiles() {
        endpoints.stop();
    }

    /**
     * Offers the version (with a patch from source when given), starts the SDK and waits for the
     * upgrade dialog that the quick check at init shows.
     */
    private UpgradeDialog startWithOffer(boolean compel, File source) throws Exception {
        endpoints.offer(version, "2.0", compel, newApk, source);
        OperateInitializer.init(activity, new OpeConfig().setGameKey("game-1"),
                SdkManager.getInstance().getLoginListener());
        await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private static String string(String name) {
        return ResourceHelper.getString(ResourceHelper.getStringId(name));
    }

    private UpgradeModel check() throws Exception {
        final Heard<UpgradeModel> check = new Heard<>();
        UpgradeManager.checkUpdate(check);
        await(() -> check.code != null);
        assertEquals(200, (int) check.code);
        return check.data;
    }

    private Heard<Void> download(UpgradeModel model) throws Exception {
        final Heard<Void> download = new Heard<>();
        UpgradeManager.downloadUpgrade(model, download);
        await(() -> download.code != null);
        return download;
    }

    private Intent installer() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        return intent;
    }

    @Test
    public void compulsoryDialogChecksDownloadsAndInstallsTheApk() throws Exception {
        UpgradeDialog dialog = startWithOffer(true, null);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Version 2.0", text(dialog, "m4399_ope_upd_tv_message"));
        assertEquals(ResourceHelper.getFormattedString(ResourceHelper.getStringId("m4399_ope_upd_time"),
                new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(newApk.lastModified() / 1000 * 1000))),
                text(dialog, "m4399_ope_upd_tv_time"));
        final TextView positive = (TextView) dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive"));
        assertEquals(string("m4399_ope_upd_now"), positive.getText().toString());

        positive.performClick();
        await(() -> string("m4399_ope_upd_action_download").equals(positive.getText().toString()));
        assertEquals("Download size: 0.1M", text(dialog, "m4399_ope_upd_tv_state"));
        positive.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("game-" + version + ".apk", installer().getData().getLastPathSegment());
        assertEquals(100, ((ProgressBar) dialog.findViewById(
                ResourceHelper.getViewId("m4399_ope_upd_progress"))).getProgress());
        // The login waits for the dialog.
        assertTrue(heard.isEmpty());
    }

    private static String text(UpgradeDialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    @Test
    public void patchForTheInstalledApkIsDownloadedMergedAndInstalled() throws Exception {
        startWithOffer(false, oldApk);
        final UpgradeModel model = check();
        // The stand-in offers the patch only for the MD5 of the installed package the check sent.
        assertTrue(model.isPatchUpgrade());
        // The install starts from the download's result, as soon as the patch is there.
        final Heard<Void> install = new Heard<>();
        UpgradeManager.downloadUpgrade(model, new Heard<Void>() {
            @Override
            public void onResult(int code, String message, Void data) {
                UpgradeManager.installUpgrade(model, install);
            }
        });
        await(() -> install.progress.toString().equals("4 5 "));
        assertEquals(null, install.code);
        assertArrayEquals(Files.readAllBytes(newApk.toPath()), Files.readAllBytes(new File(model.getTargetPath()).toPath()));
        assertEquals(new File(model.getTargetPath()).getName(), installer().getData().getLastPathSegment());
    }

    @Test
    public void deletedPatchIsNotLocalAndABadOneGivesTheMergeError() throws Exception {
        startWithOffer(false, oldApk);
        UpgradeModel model = check();
        download(model);
        // Without its meta file the downloaded patch is deleted, and no longer counts as local.
        new File(model.getMetaFilePath()).delete();
        model.prepareDownloadDir(new File(model.getTargetPath()).getParent());
        assertFalse(model.isFinished());
        download(model);
        Files.write(new File(model.getTargetPath()).toPath(), "not a patch".getBytes());

        Heard<Void> install = new Heard<>();
        UpgradeManager.installUpgrade(model, install);
        await(() -> install.code != null);
        assertEquals(2, (int) install.code);
        assertEquals(string("m4399_ope_upd_error_merge_xdelta3"), install.message);
        assertFalse(new File(model.getTargetPath().replace(".patch", "")).exists());
    }

    @Test
    public void downloadResumesAPartialFileAndRefusesABadOne() throws Exception {
        startWithOffer(false, null);
        UpgradeModel model = check();
        byte[] apk = Files.readAllBytes(newApk.toPath());
        Files.write(new File(model.getTargetPath()).toPath(), Arrays.copyOf(apk, 5000));
        assertEquals(0, (int) download(model).code);
        assertEquals("bytes=5000-" + (apk.length - 1), endpoints.ranges.get(endpoints.ranges.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(model.getTargetPath()).toPath()));

        // The served file no longer has the MD5 of the offer.
        model = check();
        apk[apk.length - 1] ^= 1;
        Files.write(newApk.toPath(), apk);
        Heard<Void> bad = download(model);
        assertEquals(3, (int) bad.code);
        assertEquals(string("m4399_download_error_md5"), bad.message);
        assertFalse(new File(model.getTargetPath()).exists());
    }

    /**
     * Starts the SDK with the quick check answering 503, and returns the error dialog it shows.
     */
    private Dialog failQuickCheck() throws Exception {
        server.on("/openapiv2/check-upgrade.html", params -> new JSONObject().put("code", 503).put("message", "busy"));
        OperateInitializer.init(activity, new OpeConfig().setGameKey("game-1"),
                SdkManager.getInstance().getLoginListener());
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void failedQuickCheckShowsItsErrorDialogWhoseRetryChecksAgain() throws Exception {
        Dialog error = failQuickCheck();
        assertEquals("busy", ((TextView) error.findViewById(ResourceHelper.getViewId("m4399_component_tv_message"))).getText().toString());

        endpoints.stop();
        endpoints = new UpgradeEndpoints(server);
        endpoints.offer(version, "2.0", true, newApk, null);
        error.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertFalse(error.isShowing());
    }

    @Test
    public void closedQuickCheckErrorLetsTheLoginGoOn() throws Exception {
        failQuickCheck().findViewById(ResourceHelper.getViewId("m4399_id_tv_negative")).performClick();
        assertEquals("finished false", awaitHeard(1));
    }

    @Test
    public void compulsoryDialogExitsOnDoubleBack() throws Exception {
        UpgradeDialog dialog = startWithOffer(true, null);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(string("m4399_ope_upd_force_hint"), ShadowToast.getTextOfLatestToast());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void declinedOptionalUpgradeLetsTheLoginGoOn() throws Exception {
        UpgradeDialog dialog = startWithOffer(false, null);
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_negative")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("finished false", awaitHeard(1));
    }

    @Test
    public void dialogClosesWhenTheFullCheckFindsNoUpgrade() throws Exception {
        final UpgradeDialog dialog = startWithOffer(true, null);
        endpoints.offer(version - 1, "1.0", true, oldApk, null);
        dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        await(() -> !dialog.isShowing());
        assertEquals("finished false", awaitHeard(1));
    }
}
