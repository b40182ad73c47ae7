/*
 * Describes a mini-game advert whose JSON supplies the game id, name, icon and description. bind
 * inflates one layout into whatever area it receives. execute asks AppLauncher to open the game by
 * id. A failure with result code 21 opens a download page in a BrowseDialog, and any other failure
 * shows the result message as a toast.
 */
package cn.m4399.ad.advert.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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

import app.core.OperationResult;
import app.core.ResourceHelper;
import cn.m4399.ad.support.webview.BrowseDialog;

/**
 * 小游戏广告
 */
public class MiniGameAction extends AdAction {
    private final String gameName, gameId, iconUrl;

    public MiniGameAction(JSONObject it) {
        super(7);
        gameId = it.optString("gameId", "");
        gameName = it.optString("gameName", "");
        iconUrl = it.optString("icon", "");
        description = it.optString("description", "");
    }

    @Override
    public String actionText() {
        // A non-empty customText wins; otherwise the play string is used in every case.
        return !TextUtils.isEmpty(customText) ? customText : ResourceHelper.getString(ResourceStrings.m4399ad_action_play);
    }

    @Override
    public void execute(Context context, ActionListener listener) {
        OperationResult<Void> result = new AppLauncher().openMiniGame(context, gameId);
        if (!result.isSuccess()) {
            if (result.getCode() == 21) {
                // Open the download page in a dialog.
                BrowseDialog dialog = new BrowseDialog(context, "http://games.example/sdk-download.html");
                dialog.show();
            } else {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void bind(ViewGroup area) {
        // Unlike the app and deep-link actions, the area id is not checked, so the same layout is
        // inflated into either area.
        View target = inflateArea(area, ResourceLayouts.m4399ad_merge_minigame_action_area);
        loadIcon((NetworkImageView) target.findViewById(ResourceIds.m4399ad_id_iv_target_icon),
                iconUrl, ResourceDimens.m4399ad_video_app_icon_radius_small);
        ((TextView) target.findViewById(ResourceIds.m4399ad_id_tv_target_name)).setText(gameName);
        bindText((TextView) target.findViewById(ResourceIds.m4399ad_id_tv_target_desc), description);
        bindText((TextView) target.findViewById(ResourceIds.m4399ad_id_btn_ad_action), actionText());
    }
}
