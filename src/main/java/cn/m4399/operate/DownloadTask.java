/*
 * Tracks one file download started from a URL. start registers the task in DownloadTracker.tasks
 * under its URL, then either queues the file with Android's DownloadManager or hands the URL to an
 * activity that can view it. The file name is the URL's text after its last '/', and the expected
 * path joins that name to the SDK's main folder. getStatus also reflects outside state: an
 * installed package reports 0, and a finished download whose file is gone reports pending again.
 */
package cn.m4399.operate;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class DownloadTask {
    final String url;
    long requestId;
    int status = DownloadManager.STATUS_PENDING;
    String filePath;
    String filename;
    String pkgName;

    DownloadTask(String originUrl) {
        url = originUrl;
        filename = url.substring(url.lastIndexOf('/') + 1);
        filePath =
                SdkCore.getOptions()
                        .getMainDir() + File.separator + filename;
    }

    private static long enqueueDownload(String url, String filename) {
        DownloadManager manager = (DownloadManager) SdkCore.getAppContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The file is saved in the app's external files folder, under a subfolder named after
        // sdkName.
        request.setDestinationInExternalFilesDir(SdkCore.getAppContext(),
                File.separator + SdkCore.getOptions().sdkName + File.separator, filename);
        String message = ResourceHelper
                .getString(ResourceHelper.getStringId("m4399_download_message_download_dir"));
        request.setDescription(message);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Both mobile and Wi-Fi networks are allowed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(true);

        long downloadId;
        try {
            // When the service is unavailable or enqueue throws, the URL goes to the system
            // instead, and -1 is returned in place of a download id.
            if (manager != null) {
                downloadId = manager.enqueue(request);
            } else {
                Logger.logErrorFormatted("DownloadManager invalid, use system intent instead");
                return startSystemIntent(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logErrorFormatted("Downloading by DownloadManager failed, " +
                    "use system intent instead");
            return startSystemIntent(url);
        }
        return downloadId;
    }

    private static long startSystemIntent(String url) {
        // Hand the URL to the system
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkCore.getAppContext().startActivity(intent);

        // -1 indicate that nothing is downloading.
        return -1;
    }

    public void start() {
        // If the main folder does not exist, DownloadManager is skipped, so requestId becomes -1
        // from the intent path.
        if (FileUtils.exists(SdkCore.getOptions().getMainDir())) {
            requestId = enqueueDownload(url, filename);
        } else {
            requestId = startSystemIntent(url);
        }
        // The status is set to running on both paths, including the intent path.
        status = DownloadManager.STATUS_RUNNING;
        DownloadTracker.tasks.put(url, this);
        Logger.logDebugFormatted("Download start: %s, %s, %s", url, requestId, filename);
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        // 0 is not one of DownloadManager's status constants. Here it marks the package as already
        // installed, and it takes precedence over every stored status.
        if (!TextUtils.isEmpty(pkgName) && ApkUtils.isInstalled(pkgName)) {
            return 0;
        }
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            if (filePath != null && new File(filePath).exists()) {
                return DownloadManager.STATUS_SUCCESSFUL;
            } else {
                return DownloadManager.STATUS_PENDING;
            }
        }
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "UrlProjection{" +
                "url='" + url + '\'' +
                ", requestId=" + requestId +
                ", filepath='" + filePath + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", status=" + status +
                '}';
    }
}
