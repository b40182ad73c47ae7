/*
 * Tracks downloads by URL in a static map that both the lookup methods and the completion receiver
 * use. A WebView download start, or a direct showStatus call, looks up the tracked task for the
 * URL and picks a toast from its status, starting the download again when it is neither running
 * nor done. When the system reports a finished download, the receiver refreshes the status and
 * local path of every tracked task from the DownloadManager, which needs
 * registerCompletionReceiver to have run.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the tracked download tasks, shows a toast for the status of a requested download and
 * updates the tasks when the system download manager reports a completed download.
 */
public class DownloadTracker implements DownloadListener {
    /**
     * Keyed by download URL and kept in insertion order, so the receiver walks tasks in the order
     * they were added.
     */
    static final Map<String, DownloadTask> tasks = new LinkedHashMap<>();

    public static void registerCompletionReceiver(Context context) {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context so it outlives any single activity; each call adds
        // another receiver instance.
        context.getApplicationContext().registerReceiver(new DownloadCompleteReceiver(), filter);
    }

    public static DownloadTask getTask(String url) {
        DownloadTask task = tasks.get(url);
        if (task != null) return task;
        // An unknown URL gets a fresh task that is not put into the map.
        return new DownloadTask(url);
    }

    public static DownloadTask getTaskWithFile(String url, String pkgName) {
        DownloadTask task = tasks.get(url);
        if (task != null) return task;
        task = new DownloadTask(url);
        // The package name is set only on a new task; a task already tracked comes back unchanged.
        task.setPkgName(pkgName);
        return task;
    }

    protected void showTaskToast(final DownloadTask last) {
        // The status comes from the tracked task for the same URL, while the file checks and
        // restarts use the passed task.
        final DownloadTask runTask = getTask(last.url);

        final int toastId;
        switch (runTask.getStatus()) {
            case 0:
                toastId = ResourceHelper.getStringId("m4399_download_toast_install_already");
                break;
            case DownloadManager.STATUS_RUNNING:
                toastId = ResourceHelper.getStringId("m4399_download_toast_running");
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // A successful status whose file is missing on disk starts the download again and
                // shows the pending toast instead of a result.
                if (!new File(last.filePath).exists()) {
                    ToastUtil.show(ResourceHelper.getStringId("m4399_download_toast_pending"));
                    last.start();
                    return;
                }

                if (ApkUtils.isValidApk(last.filePath)) {
                    toastId = ResourceHelper.getStringId("m4399_download_toast_success");
                } else {
                    toastId = ResourceHelper.getStringId("m4399_download_toast_open_file");
                }

                break;
            default:
                // Any other status, such as failed, paused or pending, starts the download and
                // reports it as pending.
                last.start();
                toastId = ResourceHelper.getStringId("m4399_download_toast_pending");
                break;
        }
        ToastUtil.show(toastId);
    }

    public void showStatus(String url) {
        DownloadTask last = new DownloadTask(url);

        showTaskToast(last);
    }

    public void showStatusWithFile(String url, String pkgName) {
        DownloadTask last = new DownloadTask(url);
        last.setPkgName(pkgName);

        showTaskToast(last);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // Only the URL is used; the user agent, content disposition, MIME type and length are
        // ignored.
        showStatus(url);
    }

    /**
     * A broadcast for listening the download completing events.
     */
    private static class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager manager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);

            // Every tracked task is queried again, not only the one whose download the broadcast
            // reports.
            for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
                DownloadTask task = entry.getValue();
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(task.requestId);
                Cursor cursor = manager.query(query);
                if (cursor.moveToFirst()) {
                    task.status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    String path = null;
                    // On API 24 and up the local file is taken from the path of the local URI
                    // column, not from the filename column.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        // The path after Android M is different.
                        String uriPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (uriPath != null) {
                            Uri uri = Uri.parse(uriPath);
                            path = uri.getPath();
                        }
                    } else {
                        path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    }

                    if (path != null) {
                        task.filePath = path;
                        // The file name is the text after the last slash, e.g.
                        // /sdcard/Download/game.apk gives game.apk; a path without a slash is kept
                        // whole.
                        task.filename = path.substring(path.lastIndexOf('/') + 1);
                    }
                    Logger.logDebugFormatted("Receive download completed: %s", task);
                }
                cursor.close();
            }
        }
    }
}
