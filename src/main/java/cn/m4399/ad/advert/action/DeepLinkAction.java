/*
 * Describes an advert that first tries to open a page inside an app through a deep link and
 * otherwise falls back to a URL. Fields are read once from the server JSON. execute starts an
 * ACTION_VIEW intent for the deep link, restricted to packageName when one is given, and reports
 * event 14 or 15 to the listener. If the deep link fails or is empty, it opens downloadUrl in the
 * way actionType selects. bind fills the shared container or the finished frame, and the button
 * switches to the browse text when the deep link resolves to an activity.
 */
package cn.m4399.ad.advert.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import lib.ad.sdk.ResourceDimens;
import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import app.base.sdk.advert.AdAction;
import app.base.sdk.advert.event.ActionListener;

import app.core.ResourceHelper;
import app.core.SdkCore;

public class DeepLinkAction extends AdAction {
    /*后台下发的字段，deepLink 用于跳转到 app 内指定页面*/
    final String appName, packageName, iconUrl, downloadUrl, deepLink;
    final int score;
    final ShakeAnimator buttonStyler;

    /**
     * Missing text fields become empty strings and the score defaults to 8.
     */
    public DeepLinkAction(int triggerType, JSONObject it, int triggerAnimType) {
        super(triggerType);
        appName = it.optString("appName", "");
        packageName = it.optString("pkg", "");
        iconUrl = it.optString("icon");
        downloadUrl = it.optString("downloadUrl", "");
        deepLink = it.optString("deeplink", "");
        it.optJSONArray("imgs");
        score = it.optInt("score", 8);
        buttonStyler = new ShakeAnimator(triggerAnimType);
    }

    /**
     * Resolvability is checked on each call, so the label reflects which apps are installed at
     * bind time. A non-empty customText still takes precedence.
     */
    private String actionText(int idRes) {
        return !TextUtils.isEmpty(customText) ? customText : ResourceHelper.getString(
                canResolveDeepLink() ?
                        ResourceStrings.m4399ad_action_browse :
                        idRes
        );
    }

    private void launchTarget(Context context) {
        // actionType 3 passes the raw string to openUrl; any other value parses downloadUrl as a
        // Uri and passes it to openUri.
        if (actionType == 3) {
            openUrl(context, downloadUrl);
        } else {
            openUri(Uri.parse(downloadUrl));
        }
    }

    private void bindCommonViews(View areaForApp) {
        loadIcon((NetworkImageView) areaForApp.findViewById(
                ResourceIds.m4399ad_id_iv_target_icon),
                iconUrl,
                ResourceDimens.m4399ad_video_app_icon_radius_small
        );
        ((TextView) areaForApp.findViewById(
                ResourceIds.m4399ad_id_tv_target_name)).setText(appName);
        ((RatingBar) areaForApp.findViewById(ResourceIds.m4399ad_id_rating_target_score))
                .setRating(getStarRating());
    }

    /**
     * Builds the same intent as openDeepLink, minus the flags. resolveActivity returns null when
     * nothing matches, including when packageName is set but that package does not handle the
     * link.
     */
    private boolean canResolveDeepLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }

        ComponentName componentName = intent.resolveActivity(SdkCore.getAppContext().getPackageManager());
        return componentName != null;
    }

    private boolean openDeepLink() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkCore.getAppContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void execute(Context context, ActionListener listener) {
        // try to start app action by deepLink
        if (!TextUtils.isEmpty(deepLink)) {
            // Success reports event 14 and stops. Failure reports 15 and continues to
            // launchTarget, and an empty deepLink also reaches launchTarget without reporting
            // anything.
            if (openDeepLink()) {
                listener.onEvent(14, this.toBundle());
                return;
            }
            listener.onEvent(15, this.toBundle());
        }
        launchTarget(context);
    }

    @Override
    public void bind(ViewGroup actionArea) {
        // As in the other actions, the area id selects the content; the shared container gets an
        // inflated layout and the finished frame is bound in place. Both get the icon, name and
        // rating.
        int id = actionArea.getId();
        if (id == ResourceIds.m4399ad_id_ad_action_container_shared) {
            // inflate 特定布局
            View view = inflateArea(
                    actionArea,
                    ResourceLayouts.m4399ad_merge_deep_link_action_area
            );
            bindCommonViews(view);
            ((TextView) view.findViewById(ResourceIds.m4399ad_id_btn_ad_action))
                    .setText(actionText(ResourceStrings.m4399ad_action_download_free));
        } else if (id == ResourceIds.m4399ad_id_video_finished_frame) {
            View finishedFrame = actionArea.findViewById(ResourceIds.m4399ad_id_video_finished_frame);
            bindCommonViews(finishedFrame);
            TextView action = (TextView) finishedFrame.findViewById(
                    ResourceIds.m4399ad_id_btn_ad_action);
            action.setText(actionText(ResourceStrings.m4399ad_action_download_immediately));
            buttonStyler.shake(action);
        }
    }

    // 分数减半后作为星级
    public float getStarRating() {
        // score is an int, so 8 gives 4 stars and 9 also gives 4.
        return Math.round(score) >> 1;
    }
}
