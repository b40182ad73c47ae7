/*
 * Describes an app-download advert action built from a server JSON object, reading the package,
 * version, icon, download and store fields once into final fields. bind fills either the shared
 * action container or the video-finished frame. execute either launches the installed app or hands
 * toBundle's parameters to ActionExecutor for a download. Whether the app counts as installed
 * comes from ContextUtils.isPackageAtLeastVersion with packageName and versionCode. That check
 * runs again each time the button text is chosen or execute runs, so the label and behaviour
 * follow the device state.
 */
package cn.m4399.ad.advert.action;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import lib.ad.sdk.ResourceDimens;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import app.base.sdk.advert.AdAction;
import app.base.sdk.advert.event.ActionListener;

import app.core.ContextUtils;
import app.core.OperationResult;
import app.core.ResourceHelper;
import sdk.ad.core.util.json.JsonList;

public class AppDownloadAction extends AdAction {
    /*广告类型为应用下载时，后台传输的字段*/
    private final String packageName, iconUrl, apkMd5;
    protected final String downloadUrl;
    private final String origin, appName, longDesc;
    private final long size, downloadTimes;
    private final JsonList tags, screenshots;
    private final int versionCode;
    private final double score;
    private final ShakeAnimator buttonStyler;

    /**
     * Missing JSON fields fall back to defaults: empty strings for most text, 0 for versionCode,
     * size and downloadTimes, and 8.0 for score. "detail" uses optString without a default, which
     * yields an empty string.
     */
    public AppDownloadAction(JSONObject it, int triggerAnimType) {
        super(6);
        packageName = it.optString("pkg", "");
        versionCode = it.optInt("versionCode", 0);
        iconUrl = it.optString("icon", "");
        apkMd5 = it.optString("md5", "");
        downloadUrl = it.optString("downloadUrl", "");
        origin = it.optString("origin", "ucenter");
        appName = it.optString("appName", "");
        description = it.optString("description", "");
        size = it.optLong("size");
        downloadTimes = it.optLong("downloadTimes");
        tags = JsonList.parse(it, "tags");
        screenshots = JsonList.parse(it, "imgs");
        longDesc = it.optString("detail");
        score = it.optDouble("score", 8.0);
        buttonStyler = new ShakeAnimator(triggerAnimType);
    }

    /**
     * A non-empty customText wins over everything. Otherwise an installed app shows the play
     * string, and idRes is used only when the app is not installed.
     */
    private String actionText(int idRes) {
        return !TextUtils.isEmpty(customText) ? customText : ResourceHelper.getString(
                isInstalled() ?
                        ResourceStrings.m4399ad_action_play :
                        idRes
        );
    }

    /**
     * Shared by both bind targets. radiusRes picks the icon corner radius: small for the shared
     * container and large for the finished frame.
     */
    private void bindCommonViews(View areaForApp, CharSequence desc, int radiusRes) {
        loadIcon((NetworkImageView) areaForApp.findViewById(
                ResourceIds.m4399ad_id_iv_target_icon), iconUrl, radiusRes);
        ((TextView) areaForApp.findViewById(
                ResourceIds.m4399ad_id_tv_target_name)).setText(appName);
        bindText((TextView) areaForApp.findViewById(
                ResourceIds.m4399ad_id_tv_target_desc), desc);
    }

    // 分数减半后作为星级
    private float starRating() {
        // Score 8.0 rounds to 8 and shifts to 4 stars, while 7.4 rounds to 7 and becomes 3,
        // because the shift drops the half.
        return Math.round(score) >> 1;
    }

    private boolean isInstalled() {
        return ContextUtils.isPackageAtLeastVersion(packageName, versionCode);
    }

    @Override
    public void execute(Context context, ActionListener listener) {
        // When installed, launch the app, and report activation for the package only if the launch
        // succeeds; a failed launch shows the result message instead. When not installed, download
        // using toBundle, so a subclass that overrides toBundle changes what is downloaded.
        if (isInstalled()) {
            OperationResult<Void> result = new AppLauncher().launchApp(
                    context,
                    packageName
            );
            if (!result.isSuccess()) {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                AdStateStore.reportActivate(packageName, AdStateStore.getActivateTracker(packageName));
            }
        } else {
            new ActionExecutor().download(context, toBundle(), listener);
        }
    }

    @Override
    public void bind(ViewGroup actionArea) {
        // Content is chosen by the area's own id, and an area with any other id is left untouched.
        // The shared container gets an inflated app layout, while the finished frame must already
        // contain the views, so nothing is inflated there.
        int id = actionArea.getId();
        if (id == ResourceIds.m4399ad_id_ad_action_container_shared) {
            // inflate 特定布局
            View view = inflateArea(
                    actionArea,
                    ResourceLayouts.m4399ad_merge_app_action_area
            );
            bindCommonViews(
                    view,
                    getDescription(),
                    ResourceDimens.m4399ad_video_app_icon_radius_small
            );
            ((TextView) view.findViewById(ResourceIds.m4399ad_id_btn_ad_action))
                    .setText(actionText(ResourceStrings.m4399ad_action_download));
        } else if (id == ResourceIds.m4399ad_id_video_finished_frame) {
            // The area's own id matched above, so this lookup returns the area itself.
            View finishedFrame = actionArea.findViewById(ResourceIds.m4399ad_id_video_finished_frame);
            // The long description is rendered as HTML here, but returned as plain text from
            // getDescription.
            bindCommonViews(
                    finishedFrame,
                    Html.fromHtml(getLongDesc()),
                    ResourceDimens.m4399ad_video_app_icon_radius_large
            );
            TextView action = (TextView) finishedFrame.findViewById(
                    ResourceIds.m4399ad_id_btn_ad_action);
            action.setText(actionText(ResourceStrings.m4399ad_action_download_immediately));
            // The animation applied depends on the triggerAnimType passed to the constructor.
            buttonStyler.shake(action);
            ((RatingBar) finishedFrame.findViewById(ResourceIds.m4399ad_id_rating_target_score))
                    .setRating(starRating());
        }
    }

    @Override
    public String getDescription() {
        // Falls back from the shared description to longDesc and then to null. Empty strings count
        // as missing, so a server description of "" yields the detail text.
        String shared = super.getDescription();
        if (!TextUtils.isEmpty(shared)) {
            return shared;
        }
        if (!TextUtils.isEmpty(longDesc)) {
            return longDesc;
        }
        return null;
    }

    @Override
    public Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("packageName", packageName);
        bundle.putString("appName", appName);
        bundle.putString("iconPath", iconUrl);
        bundle.putString("fileMD5", apkMd5);
        bundle.putString("downloadUrl", downloadUrl);
        bundle.putString("origin", origin);
        // The download URL and the package name are each stored under two keys, a plain one and a
        // KEY_BUNDLE_ one. ClickTrackedAppAction overwrites both URL keys.
        bundle.putString("KEY_BUNDLE_NORMAL_URL", downloadUrl);

        bundle.putString("KEY_BUNDLE_PACKAGE_NAME", packageName);
        return bundle;
    }

    public long getDownloadTimes() {
        return downloadTimes;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public JsonList getTags() {
        return tags;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public JsonList getScreenshots() {
        return screenshots;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "TargetApk{" +
                "mPkgName='" + packageName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mAppIcon='" + iconUrl + '\'' +
                ", mApkMd5='" + apkMd5 + '\'' +
                ", mApkUrl='" + downloadUrl + '\'' +
                ", mAppName='" + appName + '\'' +
                ", mSizeInByte=" + size +
                ", mAmountDownload=" + downloadTimes +
                ", mLabels=" + tags +
                ", mScreenShots=" + screenshots +
                ", mLongDesc='" + longDesc + '\'' +
                ", mScore='" + score + '\'' +
                '}';
    }
}
