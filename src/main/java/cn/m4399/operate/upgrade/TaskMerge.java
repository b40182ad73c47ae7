/*
 * Rebuilds a full package from the installed source and a downloaded patch with the native
 * applyPatch, then starts the installer for the result. Set the listener before executing.
 * onPreExecute reports progress 4. doInBackground checks both files, derives and prepares the
 * output path, and runs the patch. onPostExecute either reports progress 5 and launches the
 * installer, or reports the failure and deletes the output. The output path is stored in a field
 * because doInBackground sets it and onPostExecute reads it.
 */
package cn.m4399.operate.upgrade;

import android.os.AsyncTask;
import android.support.annotation.Keep;

import cn.m4399.operate.ApkUtils;
import cn.m4399.operate.FileUtils;
import cn.m4399.operate.Logger;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.ResultCallback;

import java.io.File;

/**
 * A task to merge patch and the source package to a new package.
 */
class TaskMerge extends AsyncTask<String, Void, Result<Void>> {
    /**
     * May be null; progress and results are then not reported.
     */
    ResultCallback<Void> listener;
    /**
     * Set in doInBackground only after both input files pass the check.
     */
    private String patchedPath;

    /**
     * Start to patch with xdelta3.
     *
     * @return error code
     */
    @Keep
    public static native int applyPatch(String patchFile, String oldFile, String newFile);

    /**
     * Merge apk.
     *
     * @param params likes {"source", "patch"}.
     */
    @Override
    protected Result<Void> doInBackground(String... params) {
        // Arguments come in the order source, patch. The output path drops every ".patch" from the
        // patch path, e.g. ".../new.apk.patch" gives ".../new.apk".
        String source = params[0];
        String patch = params[1];
        if (!FileUtils.isValidFile(patch) || !FileUtils.isValidFile(source)) {
            return new Result<>(1, false,
                    ResourceHelper.getStringId("m4399_ope_upd_error_file_access"));
        }

        // Built apk has removed the '.patch'
        patchedPath = patch.replace(".patch", "");

        // Clear the previous failure.
        FileUtils.delete(patchedPath);

        // Checked after the stale output is deleted, so writability is tested on a path with no
        // old file in it.
        if (!FileUtils.canWrite(patchedPath)) {
            return new Result<>(1, false,
                    ResourceHelper.getStringId("m4399_ope_upd_error_merge_io"));
        }
        FileUtils.clearDir(patchedPath);

        Logger.logDebugFormatted("%s, %s, %s", patch, source, patchedPath);

        // A zero return from the native patcher means success; any other value becomes code 2.
        return applyPatch(patch, source, patchedPath) == 0 ?
                Result.SUCCESS : new Result<Void>(2, false,
                ResourceHelper.getStringId("m4399_ope_upd_error_merge_xdelta3"));
    }

    public void setListener(ResultCallback<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Result<Void> result) {
        if (listener != null) {
            if (result.isSuccess()) {
                // Progress 5 is sent before the installer starts; UpgradeManager uses it to mark
                // the model's apk ready.
                listener.onProgress(5);

                // When the installer launches, no onResult is sent; only a failure to launch
                // reports code 3.
                if (!ApkUtils.installApk(new File(patchedPath))) {
                    listener.onResult(3, ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_upd_error_launch_apk_installer")), null);
                }
            } else {
                listener.onResult(result.getCode(), result.getMessage(), null);
                // A failed merge removes its partial output so the next attempt starts clean.
                FileUtils.delete(patchedPath);
            }
        } else {
            Logger.logDebugObject("Patch merge finished, bug progress listener is null");
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            // Progress 4 signals that merging has begun.
            listener.onProgress(4);
        }
    }
}
