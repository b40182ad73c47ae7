/*
 * Wraps a plain URL advert: the JSON url is shown, together with a description that defaults to
 * the url, in a URL action layout. execute opens the url in the way the trigger type chooses.
 * toBundle carries the url under the normal-URL key, which execute reads back for type 2.
 */
package cn.m4399.ad.advert.action;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

import lib.ad.sdk.ResourceIds;
import lib.ad.sdk.ResourceLayouts;
import lib.ad.sdk.ResourceStrings;
import app.base.sdk.advert.AdAction;
import app.base.sdk.advert.event.ActionListener;

import app.core.ResourceHelper;

/**
 * Build common action for text and url-ad. It supports trigger types 1 and 2.
 * <p/>
 * When user clicks in area for action, it will open the action url by the specific trigger
 * type.
 */
public class UrlAction extends AdAction {
    private final String url;

    public UrlAction(int type, JSONObject it) {
        super(type);
        url = it.optString("url", "");
        // When "description" is absent, the url itself becomes the description text.
        description = it.optString("description", url);
    }

    @Override
    public String actionText() {
        return !TextUtils.isEmpty(customText) ? customText :
                ResourceHelper.getString(ResourceStrings.m4399ad_action_browse);
    }

    @Override
    public void execute(Context context, ActionListener listener/* Unused. */) {
        // Type 1 passes the string to openUrl, type 2 parses it as a Uri for openUri, and any
        // other type does nothing on click.
        switch (actionType) {
            case 1:
                openUrl(context, url);
                break;
            case 2:
                // Reads the url back through toBundle rather than the field, so a subclass that
                // overrides toBundle changes the target.
                openUri(Uri.parse(toBundle().getString("KEY_BUNDLE_NORMAL_URL")));
                break;
            default:
                break;
        }
    }

    @Override
    public void bind(ViewGroup area) {
        View target = inflateArea(area, ResourceLayouts.m4399ad_merge_url_action_area);
        bindText((TextView) target.findViewById(ResourceIds.m4399ad_id_tv_target_desc),
                getDescription());
        bindText((TextView) target.findViewById(ResourceIds.m4399ad_id_btn_ad_action),
                actionText());
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BUNDLE_NORMAL_URL", url);
        return bundle;
    }
}
