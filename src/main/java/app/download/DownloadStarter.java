/*
 * Answers a web view's download request by queuing the URL with the system download service,
 * saving into the public Downloads folder with a notification on completion and a start toast.
 * Control first checks in getDownloadDirectory that external storage is mounted and that the
 * Downloads folder exists or can be created. If that fails, if the download service is missing, or
 * if building the request throws, the URL is instead handed to any activity that can view it.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.widget.Toast;

import lib.ad.sdk.ResourceStrings;
import app.core.Logger;
import app.core.SdkCore;

import java.io.File;

/**
 * Starts web downloads through the DownloadManager, falling back to a view intent
 * when external storage or the DownloadManager is unavailable.
 */
public class DownloadStarter implements DownloadListener {

    private Context getContext() {
        return SdkCore.getAppContext();
    }

    /**
     * Only the URL is used; the user agent, content disposition, MIME type and length are ignored.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        File downloadDir = getDownloadDirectory();
        if (downloadDir == null) {
            openWithIntent(url);
            return;
        }
        startDownload(url);
    }

    private void startDownload(String url) {
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            int lastIndexOf = url.lastIndexOf('/');
            String fileName = url.substring(lastIndexOf);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setDescription(SdkCore.getAppContext().getString(ResourceStrings.m4399sdk_support_hint_download_dest));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(getContext(), ResourceStrings.m4399sdk_support_msg_download_start, Toast.LENGTH_LONG)
                        .show();
            } else {
                openWithIntent(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("Downloading by DownloadManager failed, use system intent instead");
            openWithIntent(url);
        }
    }

    private File getDownloadDirectory() {
        // Check the SD card
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        // The folder is created if missing; a failed mkdirs returns null, and the caller then uses
        // the view intent.
        File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!rootDir.exists() && !rootDir.mkdirs()) {
            return null;
        }
        return rootDir;
    }

    private void openWithIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because an application context, not an activity, starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);

        Context context = getContext();
        context.startActivity(intent);
    }
}
