package cn.m4399.operate.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.OpeConfig;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.SdkManager;
import operate.server.OperateServer;
import operate.server.UpgradeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private OperateServer server;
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
    public void setUp() throws Exception {
        System.loadLibrary("m4399OperateSDKNative");
        Application app = RuntimeEnvironment.getApplication();
        SdkCore.init(new SdkCore.Options(app).setSdkName("m4399"));
        // The host's config, which init keeps in SdkManager; the requests' device JSON reads it.
        Method keep = SdkManager.class.getDeclaredMethod("init", OpeConfig.class, SdkManager.LoginListener.class);
        keep.setAccessible(true);
        keep.invoke(SdkManager.getInstance(), new OpeConfig().setGameKey("game"), null);
        // FileProvider keeps the folders of the first test's app in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = new OperateServer();
        endpoints = new UpgradeEndpoints(server);
        // The installed package, and the next version: the same bytes with some changed and more.
        byte[] bytes = new byte[96 * 1024];
        new Random(7).nextBytes(bytes);
        oldApk = File.createTempFile("installed", ".apk");
        Files.write(oldApk.toPath(), bytes);
        Arrays.fill(bytes, 1000, 3000, (byte) 7);
        newApk = File.createTempFile("next", ".apk");
        Files.write(newApk.toPath(), Arrays.copyOf(bytes, bytes.length + 4096));
        app.getApplicationInfo().sourceDir = oldApk.getPath();
        version = ApkUtils.getVersionCode() + 1;
    }

    @After
    public void tearDown() {
        endpoints.stop();
        server.stop();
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
        return ResourceHelper.getString3(ResourceHelper.getStringId(name));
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
        endpoints.offer(version, "2.0", true, newApk, null);
        final Heard<UpgradeModel> quick = new Heard<>();
        UpgradeManager.fetchUpgradeInfo(result -> quick.onResult(result.getCode(), result.getMessage(), result.getData()));
        await(() -> quick.code != null);
        assertEquals(200, (int) quick.code);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeDialog dialog = new UpgradeDialog(activity, quick.data);
        dialog.show();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Version 2.0", text(dialog, "m4399_ope_upd_tv_message"));
        final TextView positive = (TextView) dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive"));
        assertEquals(string("m4399_ope_upd_now"), positive.getText().toString());

        positive.performClick();
        await(() -> string("m4399_ope_upd_action_download").equals(positive.getText().toString()));
        assertTrue(text(dialog, "m4399_ope_upd_tv_state").contains("0.1M"));
        positive.performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("game-" + version + ".apk", installer().getData().getLastPathSegment());
        assertEquals(100, ((ProgressBar) dialog.findViewById(
                ResourceHelper.getViewId("m4399_ope_upd_progress"))).getProgress());
    }

    private static String text(UpgradeDialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResourceHelper.getViewId(id))).getText().toString();
    }

    @Test
    public void patchForTheInstalledApkIsDownloadedMergedAndInstalled() throws Exception {
        endpoints.offer(version, "2.0", false, newApk, oldApk);
        UpgradeModel model = check();
        // The stand-in offers the patch only for the MD5 of the installed package the check sent.
        assertTrue(model.isPatchUpgrade());
        assertEquals(0, (int) download(model).code);

        Heard<Void> install = new Heard<>();
        UpgradeManager.installUpgrade(model, install);
        await(() -> install.progress.toString().equals("4 5 "));
        assertEquals(null, install.code);
        assertArrayEquals(Files.readAllBytes(newApk.toPath()), Files.readAllBytes(new File(model.getTargetPath()).toPath()));
        assertEquals(new File(model.getTargetPath()).getName(), installer().getData().getLastPathSegment());
    }

    @Test
    public void deletedPatchIsNotLocalAndABadOneGivesTheMergeError() throws Exception {
        endpoints.offer(version, "2.0", false, newApk, oldApk);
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
        endpoints.offer(version, "2.0", false, newApk, null);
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

    @Test
    public void compulsoryDialogExitsOnDoubleBackAndOptionalOneCanBeDeclined() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeModel compulsory = new UpgradeModel();
        compulsory.fromJson(new org.json.JSONObject().put("version", "2.0").put("is_compel", "1"));
        UpgradeDialog dialog = new UpgradeDialog(activity, compulsory);
        dialog.show();
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals(string("m4399_ope_upd_force_hint"), ShadowToast.getTextOfLatestToast());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());

        UpgradeModel optional = new UpgradeModel();
        optional.fromJson(new org.json.JSONObject().put("version", "2.0").put("is_compel", "0"));
        final boolean[] dismissed = new boolean[1];
        dialog = new UpgradeDialog(activity, optional);
        dialog.setOnDismissListener(d -> dismissed[0] = true);
        dialog.show();
        dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_negative")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void dialogClosesWhenTheFullCheckFindsNoUpgrade() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeModel model = new UpgradeModel();
        model.fromJson(new org.json.JSONObject().put("version", "2.0"));
        final UpgradeDialog dialog = new UpgradeDialog(activity, model);
        dialog.show();
        dialog.findViewById(ResourceHelper.getViewId("m4399_id_tv_positive")).performClick();
        await(() -> !dialog.isShowing());
    }
}
