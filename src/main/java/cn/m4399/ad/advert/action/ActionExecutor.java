/*
 * Starts APK downloads for ad actions and, on the built-in path, installs them. download is the
 * entry point: it refuses a URL already in flight, then passes the request either to the app's
 * registered response handler or, after a confirm dialog, to the built-in downloader. The static
 * downloadingUrls set is shared by every instance; a URL goes in just before a download starts and
 * comes out when that download's onProgress callback arrives. Both paths report to the
 * ActionListener with events 21, 22 and 23.
 */
package cn.m4399.ad.advert.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import lib.ad.sdk.ResourceStrings;
import lib.ad.sdk.ads.AdSdk;
import app.callback.ProgressListener;
import app.callback.ResponseHandler;
import app.core.ContextUtils;
import app.core.Logger;
import app.core.SdkCore;
import app.base.sdk.advert.event.ActionListener;
import app.download.DownloadHelper;
import app.dialog.NetworkConfirmDialog;

public class ActionExecutor {
    /**
     * Static, so the in-flight guard covers every ActionExecutor; an entry stays until the
     * downloader calls onProgress, so a download that never reports back keeps blocking its URL.
     */
    private static final HashSet<String> downloadingUrls = new HashSet<>();

    /**
     * Builds the JSON handed to the external handler; an entry that JSONObject.put rejects is
     * logged and skipped while the rest are still copied.
     */
    private JSONObject bundleToJson(Bundle extra) {
        JSONObject json = new JSONObject();
        for (String key : extra.keySet()) {
            try {
                json.put(key, extra.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private void toast(int msgId) {
        Toast.makeText(getContext(), msgId, Toast.LENGTH_SHORT).show();
    }

    private void toastFormatted(int resId, String param) {
        Toast.makeText(getContext(), getContext().getString(resId, param), Toast.LENGTH_SHORT).show();
    }

    private void installApk(String path) {
        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
        actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(path);
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(),
                    AdSdk.getInstance().getPackageName() + ".FileProvider", apkFile);
            actionIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        actionIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        try {
            getContext().startActivity(actionIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printErrorFormat("Install apk failed: %s, app package: %s, app targetSdkVersion: " +
                            "%s, system version: %s"
                    , e.getMessage()
                    , AdSdk.getInstance().getPackageName()
                    , getContext().getApplicationInfo().targetSdkVersion
                    , Build.VERSION.SDK_INT);
        }
    }

    /**
     * Built-in download into the cache path derived from url; the caller has already added url to
     * downloadingUrls.
     */
    private void startInternalDownload(final String url, final Bundle extra,
                                       final ActionListener listener) {
        // Will use our internal downloader
        final String downloadPath = apkPathFor(url);
        DownloadHelper.startDownload(url, downloadPath, new ProgressListener() {
            @Override
            public void onStart() {
                Logger.logErrorFormat("================> Internal downloader: start download");
                toastFormatted(ResourceStrings.m4399ad_message_start_download
                        , extra.getString("appName"));
                // The download's args are kept under its package for the install step to read.
                Map<String, String> args = new HashMap<>();
                for (String key : extra.keySet()) {
                    // Bundle.getString returns null for a value that is not a String, so such
                    // entries are saved as null.
                    args.put(key, extra.getString(key));
                }
                AdStateStore.saveArgs(extra.getString("packageName"), args);
                listener.onEvent(21, extra);
            }

            @Override
            public void onProgress(int state) {
                Logger.logErrorFormat("================> Internal downloader: download finished with code %s"
                        , state);
                // Removed first, whatever the outcome, so the same URL can be requested again even
                // after a failure.
                downloadingUrls.remove(url);
                // States 0 and 1 both take the install path, but only state 0 also sends event 22;
                // any other state sends event 23.
                if (state == 0
                        || state == 1) {
                    if (state == 0)
                        listener.onEvent(22, extra);

                    // Reading the package name from the archive also acts as a check: an empty
                    // result is treated as a corrupted file, which is deleted instead of
                    // installed.
                    String packageName =
                            DownloadHelper.getArchivePackageName(getContext(), downloadPath);
                    // An installed package is updated by the same install step.
                    if (!TextUtils.isEmpty(packageName)) {
                        installApk(downloadPath);
                        AdStateStore.reportInstall(packageName, AdStateStore.getInstallTracker(packageName));
                    } else {
                        toast(ResourceStrings.m4399ad_error_corrupted_apk_file);
                        DownloadHelper.deleteFile(downloadPath);
                    }
                } else {
                    toast(ResourceStrings.m4399ad_message_download_failed);
                    listener.onEvent(23, extra);
                }
            }
        });
    }

    private Context getContext() {
        return SdkCore.getAppContext();
    }

    /**
     * Same event and downloadingUrls handling as the built-in listener, but it neither saves args
     * nor installs anything.
     */
    private ProgressListener createExternalListener(final String url
            , final Bundle extra, final ActionListener listener) {
        return new ProgressListener() {
            @Override
            public void onStart() {
                Logger.logErrorFormat("================> External downloader: start download");
                toastFormatted(ResourceStrings.m4399ad_message_start_download
                        , extra.getString("appName"));
                listener.onEvent(21, extra);
            }

            @Override
            public void onProgress(int state) {
                // callback downloading url reset
                downloadingUrls.remove(url);
                Logger.logErrorFormat("================> External downloader: download finished with code %s"
                        , state);
                if (state == 0
                        || state == 1) {
                    // Installing is left to the external downloader
                    if (state == 0)
                        listener.onEvent(22, extra);
                } else {
                    toast(ResourceStrings.m4399ad_message_download_failed);
                    listener.onEvent(23, extra);
                }
            }
        };
    }

    /**
     * Shows a confirm dialog on context, which must be an Activity because of the cast. The URL is
     * marked in flight only on the positive button, so cancelling leaves nothing to clear. If the
     * context is no longer alive, the request is only logged and the listener gets no event.
     */
    private void startDefaultDownload(Context context, final Bundle extra
            , final ActionListener listener) {
        Logger.logErrorFormat("Will use default downloader: extra params: %s", extra);
        final String url = extra.getString("KEY_BUNDLE_NORMAL_URL");
        if (ContextUtils.isContextAlive(context)) {
            NetworkConfirmDialog.showDialog((Activity) context
                    , new int[]{ResourceStrings.m4399ad_dialog_title_confirm_download
                            , ResourceStrings.m4399ad_action_download
                            , ResourceStrings.m4399ad_action_cancel}
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                downloadingUrls.add(url);
                                startInternalDownload(url, extra, listener);
                            }
                        }
                    });
        } else {
            Logger.printError("Unable to start default downloader...");
        }
    }

    /**
     * extra must carry KEY_BUNDLE_NORMAL_URL and should carry appName and packageName. A repeat
     * request for a URL still in flight only shows a toast.
     */
    void download(Context context, final Bundle extra, final ActionListener listener) {
        final String url = extra.getString("KEY_BUNDLE_NORMAL_URL");
        if (downloadingUrls.contains(url)) {
            Logger.logErrorFormat("<+++++++++++++++++++++++++++++>");
            toastFormatted(ResourceStrings.m4399ad_message_downloading
                    , extra.getString("appName"));
            return;
        }

        ResponseHandler handler = AdSdk.getInstance().getResponseHandler();
        // A missing origin defaults to the empty string, so only an origin of exactly "ucenter"
        // skips a registered handler.
        if (handler != null && !"ucenter".equals(extra.getString("origin", ""))) {
            // If provide the external downloader, give a try
            Logger.logErrorFormat("Will use external downloader: extra params: %s", extra);
            downloadingUrls.add(url);
            handler.onResponse(url, bundleToJson(extra), createExternalListener(url, extra, listener));
        } else {
            // No external downloader, or the request comes from ucenter: use the default
            startDefaultDownload(context, extra, listener);
        }
    }

    /**
     * Maps a URL to a fixed file name in the SDK cache dir with a base-17 rolling hash over its
     * chars, letting the long wrap on overflow. For "ab": 97 * 17 + 98 = 1747, giving
     * adsdk_1747.apk. The same URL always maps to the same path.
     */
    private String apkPathFor(String url) {
        long hash = 0;
        for (int i = 0; i < url.length(); i++) {
            hash = hash * 17 + url.charAt(i);
        }
        return AdSdk.getInstance().getCacheDir()
                + File.separator + "adsdk_" + Math.abs(hash) + ".apk";
    }
}
