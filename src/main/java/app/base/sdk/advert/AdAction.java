package app.base.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.json.JSONObject;

import app.base.sdk.advert.event.ActionListener;
import app.core.ResourceHelper;
import app.core.SdkCore;
import cn.m4399.ad.advert.action.AppDownloadAction;
import cn.m4399.ad.advert.action.ClickTrackedAppAction;
import cn.m4399.ad.advert.action.DeepLinkAction;
import cn.m4399.ad.advert.action.MiniGameAction;
import cn.m4399.ad.advert.action.TargetUrlActivity;
import cn.m4399.ad.advert.action.UrlAction;
import lib.ad.sdk.ResourceStrings;

/**
 * What an ad does when clicked, and the views it binds into an action area.
 */
public abstract class AdAction {
    protected String description;
    protected String customText;
    protected final int actionType;

    public AdAction(int type) {
        actionType = type;
    }

    /**
     * The action of a material's "action" object, by its type: 1/2 url, 3/4 deep link, 6 app
     * download, 7 mini game, 8 app download whose link comes from a click report. "text" is the
     * button's own text and "shake" its animation (1 rotate, 2 translate).
     */
    public static AdAction from(JSONObject it) {
        // A missing "type" reads as 0. Types 0, 1, 2, 5 and any unknown value all become a
        // UrlAction.
        int type = it.optInt("type");
        int shake = it.optInt("shake");
        AdAction action;
        switch (type) {
            case 3:
            case 4:
                action = new DeepLinkAction(type, it, shake);
                break;
            case 6:
                action = new AppDownloadAction(it, shake);
                break;
            case 7:
                action = new MiniGameAction(it);
                break;
            case 8:
                action = new ClickTrackedAppAction(it, shake);
                break;
            default:
                action = new UrlAction(type, it);
                break;
        }
        // The default "" makes actionText() fall back to the download string.
        action.customText = it.optString("text", "");
        return action;
    }

    public String actionText() {
        // Both a null and an empty customText fall back to the resource string.
        return !TextUtils.isEmpty(customText) ? customText
                : ResourceHelper.getString(ResourceStrings.m4399ad_action_download);
    }

    public abstract void execute(Context context, ActionListener listener);

    public abstract void bind(ViewGroup actionArea);

    public Bundle toBundle() {
        return new Bundle();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Only type 6 counts as an app action; type 8 does not.
     */
    public boolean isAppType() {
        return actionType == 6;
    }

    /**
     * Opens the url in the sdk's browser page.
     */
    protected void openUrl(Context context, String url) {
        Intent intent = new Intent(context, TargetUrlActivity.class);
        intent.putExtra("cn.m4399.ad.KEY_TARGET_URL", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Hands the uri to whichever app views it.
     */
    protected void openUri(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The flag is always set because the start goes through the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkCore.getAppContext().startActivity(intent);
    }

    /**
     * Replaces the area's content with the given merge layout; returns the area.
     */
    protected View inflateArea(ViewGroup area, int layout) {
        // Old content is removed first, so repeated binds do not stack layouts.
        area.removeAllViews();
        // A merge layout can only be inflated with a root and attachToRoot set to true.
        LayoutInflater.from(area.getContext()).inflate(layout, area, true);
        return area;
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    protected void bindText(TextView view, CharSequence text) {
        view.setText(text);
        // Both null and empty text hide the view as GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the icon into the view, with its corners rounded by the given dimension.
     */
    protected void loadIcon(NetworkImageView view, String url, int radiusRes) {
        // Outline clipping needs API 21. Below that, the icon keeps square corners.
        if (Build.VERSION.SDK_INT >= 21) {
            final float radius = view.getResources().getDimension(radiusRes);
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View v, Outline outline) {
                    // The outline reads the view's size each time it is computed, so it follows
                    // resizes.
                    outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
        view.setImageUrl(url, SdkCore.getRequestQueue());
    }
}
