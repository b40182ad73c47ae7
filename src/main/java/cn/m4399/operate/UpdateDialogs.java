/*
 * Offers the game store download. Both public methods look up the DownloadTracker task for the
 * server-configured gamestoreApkUrl and pass it, with a message, to checkAndDownload. There a
 * one-off DownloadTracker checks the task's status. A running download only shows a toast. A
 * finished download whose file exists goes to ApkUtils.installApk, and the toast depends on its
 * result. Any other state shows a dialog with the message as HTML, where the download button
 * starts the task.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;

import java.io.File;

import cn.m4399.operate.ui.BaseDialog;
import cn.m4399.operate.ui.MessageDialog;

/**
 * Dialogs that offer to download the game box, or report its download state.
 */
public class UpdateDialogs {
    public static void showGameTitle(final Activity activity, int tipRes) {
        // The game name is wrapped in a font tag and 《》 marks, then inserted as the format
        // argument of tipRes, so the tipRes string needs a placeholder for it.
        String gameTitle = String.format("<font color='#54ba3d'>《%s》</font>",
                SdkContext.getInstance().getOperateConfig().gameName);
        checkAndDownload(activity, DownloadTracker.getTask(SdkContext.getInstance().getServerConfig().getPopupConfig().gamestoreApkUrl),
                ResourceHelper.getFormattedString(tipRes, gameTitle));
    }

    public static void showMessage(Activity activity, String message) {
        checkAndDownload(activity, DownloadTracker.getTask(SdkContext.getInstance().getServerConfig().getPopupConfig().gamestoreApkUrl), message);
    }

    private static void showDownloadDialog(final Activity activity, final DownloadTask task,
            String msg) {
        BaseDialog.DialogBuilder builder = new BaseDialog.DialogBuilder();
        builder.setCancelable(true);
        builder.setTitleRes(ResourceHelper.getStringId("m4399_ope_game_box_tip"));
        builder.setNegativeButton(ResourceHelper.getStringId("m4399_action_cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {
                        dlg.dismiss();
                    }
                });
        builder.setPositiveButton(ResourceHelper.getStringId("m4399_ope_upd_action_download"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int i) {
                        dlg.dismiss();
                        // The task is started before the pending toast, and the dialog is already
                        // dismissed.
                        task.start();
                        ToastUtil.show(
                                ResourceHelper.getStringId("m4399_download_toast_pending"));
                    }
                });
        // Parsing as HTML turns the font tag from showGameTitle into styling; plain messages from
        // showMessage are parsed as HTML too.
        Spanned html = Html.fromHtml(msg);
        new MessageDialog(activity, builder, html)
                .show();
    }

    private static void checkAndDownload(final Activity activity, final DownloadTask task,
            final String msg) {

        new DownloadTracker() {
            @Override
            protected void showTaskToast(DownloadTask task) {
                int toastMessageId;
                // The status comes from a fresh getTask lookup by URL, not from the task object
                // passed in.
                int status = DownloadTracker.getTask(task.getUrl()).getStatus();

                if (status == DownloadManager.STATUS_RUNNING) {
                    toastMessageId =
                            ResourceHelper.getStringId("m4399_download_toast_running");
                } else if (status == DownloadManager.STATUS_SUCCESSFUL &&
                        new File(task.getFilePath()).exists()) {
                    toastMessageId = ApkUtils.installApk(new java.io.File(task.getFilePath()))
                            ? ResourceHelper.getStringId("m4399_download_toast_success")
                            : ResourceHelper.getStringId("m4399_download_toast_open_file");
                } else {
                    // Returns here so that no toast follows the dialog.
                    showDownloadDialog(activity, task, msg);
                    return;
                }

                ToastUtil.show(toastMessageId);
            }

        }.showStatus(task.getUrl());
    }
}
