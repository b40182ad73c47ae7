/*
 * Static entry points for the upgrade flow. They check the installed package, fetch upgrade info,
 * show the upgrade dialog, download a patch or full apk, and install. Stages share state through
 * the UpgradeModel. A finished download calls markLocalReady. TaskMerge's progress 5 calls
 * markApkReady. installUpgrade picks between a local apk and a local patch through hasLocalApk and
 * hasLocalPatch. Results reach callers as ResultCallback codes, with 3 used here for local file
 * and installer problems.
 */
package cn.m4399.operate.upgrade;

import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.Callback;
import cn.m4399.operate.FileDownloader;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SdkContext;
import cn.m4399.operate.TaskCallback;

import java.io.File;

public class UpgradeManager {
    /**
     * Check the installed package and fetch its upgrade information.
     */
    public static void checkUpdate(final ResultCallback<UpgradeModel> listener) {
        // The thread pool executor lets the check run alongside other AsyncTasks rather than
        // queueing behind them on the default serial executor.
        new SourceCheckTask(listener).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get upgrade information of upgrading.
     */
    public static void fetchUpgradeInfo(Callback<UpgradeModel> callback) {
        new UpgradeApi().checkUpgrade(callback);
    }

    public static void showUpgradeDialog(UpgradeModel model, DialogInterface.OnDismissListener listener) {
        // The dialog is attached to the activity currently held by SdkContext.
        UpgradeDialog dialog = new UpgradeDialog(SdkContext.getInstance().getActivity(), model);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Download to upgrade.
     */
    public static void downloadUpgrade(final UpgradeModel model, final ResultCallback<Void> listener) {
        // One target path serves as the download destination here and as the file installUpgrade
        // later installs or merges.
        String cacheDir = model.getTargetPath();
        // Bridges FileDownloader's TaskCallback events to the caller's ResultCallback, marking the
        // model before passing the result on.
        AsyncTask<String, Long, Result<Void>> task = new FileDownloader(new TaskCallback<Void>() {
            @Override
            public void onStart() {
                listener.onStart();
            }

            @Override
            public void onFinish(Result<Void> result) {
                int code = result.getCode();
                // Code -1 is treated as usable as well as 0, so both leave a local file marked
                // ready, before the listener hears the result.
                if (code == 0 || code == -1) {
                    model.markLocalReady();
                }

                // The listener receives the downloader's code unchanged, including -1.
                listener.onResult(code, result.getMessage(), result.getData());
            }

            @Override
            public void onProgress(long... progress) {
                listener.onProgress(progress);
            }
        });

        // The target file (not a directory) is kept as it is: prepareDownloadDir already deleted
        // a stale one, and a partial one is where the download resumes.
        if (FileUtils.canWrite(cacheDir)) {
            // A patch upgrade downloads only the patch, which installUpgrade later merges with the
            // installed package.
            if (model.isPatchUpgrade()) {
                // url, target path, md5 in turn
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.getPatchUrl(), cacheDir,
                        model.getPatchMd5());
            } else {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        model.getApkUrl(), cacheDir,
                        model.getApkMd5());
            }
        } else {
            // An unwritable target reports code 3 with the IO message, and no download starts.
            listener.onResult(3, ResourceHelper.getString(ResourceHelper.getStringId("m4399_download_error_io")), null);
        }

    }

    /**
     * Install to upgrade.
     */
    public static void installUpgrade(final UpgradeModel model, final ResultCallback<Void> listener) {
        // Install complete apk first, then try to patch.
        String error;
        // A complete local apk is preferred over a patch, since it needs no merge.
        if (model.hasLocalApk()) {
            listener.onProgress(5);

            File apk = new File(model.getTargetPath());
            // A launched installer ends the call with no onResult.
            if (ApkUtils.installApk(apk)) {
                return;
            } else {
                error = "m4399_ope_upd_error_launch_apk_installer";
            }
        } else if (model.hasLocalPatch()) {
            // The merge's source is the installed package and its patch is the downloaded file at
            // the target path.
            TaskMerge task = new TaskMerge();
            task.setListener(new ResultCallback<Void>() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onResult(int code, String message, Void data) {
                    listener.onResult(code,
                            message, null);
                }

                @Override
                public void onProgress(long... progress) {
                    listener.onProgress(progress);

                    // TaskMerge sends progress 5 only after a successful merge, so the model is
                    // marked as holding a merged apk just before the installer launches.
                    if (progress[0] == 5) {
                        model.markApkReady();
                    }
                }
            });
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    model.getSourceDir(),
                    model.getTargetPath());

            // The result arrives later through TaskMerge's listener, so the shared error report
            // below is skipped.
            return;
        } else {
            error = "m4399_ope_upd_error_no_file";
        }

        // The error key is resolved to text here, unlike the resource ids carried by Result
        // objects elsewhere.
        listener.onResult(3, ResourceHelper.getString(ResourceHelper.getStringId(error)), null);
    }
}
