package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.component.SupportHtmlDialog;
import cn.m4399.operate.ui.BaseDialog;

/**
 * Builds intents for pages of the game box and starts them.
 */
public class GameBoxLauncher {
    private Intent intent;

    private String downloadUrl;
    /**
     * Default prompt for launch when no intent resolves; most setup methods replace it.
     */
    private String message = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_game_box_down_msg_ask"));
    private int titleResId;

    private Intent buildGameDetailIntent(int defaultTab, int gameId) {
        final Intent gameDetailIntent = new Intent("com.m4399.gamecenter.action.ROUTER");
        gameDetailIntent.putExtra("routerUrl", "gamedetail/activity");
        gameDetailIntent.putExtra("game_id", gameId);
        gameDetailIntent.putExtra("com.m4399.gamecenter.tab.current.item", defaultTab);

        return gameDetailIntent;
    }

    private Intent buildPostDetailIntent(int postId, int forumsId, String from) {
        final Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        intent.putExtra("routerUrl", "gamehub/post_detail");

        intent.putExtra("intent.extra.gamehub.post.id", postId);
        intent.putExtra("intent.extra.gamehub.forums.id", forumsId);
        // Adds the extra only when from is not empty, so the receiving page sees no key at all
        // otherwise.
        if (TextUtil.isNotEmpty(new CharSequence[]{from})) {
            intent.putExtra("intent.extra.gamehub.forum.from", from);
        }

        return intent;
    }

    private String buildWebsiteMessage(int pattern) {
        // The game name is wrapped in HTML font markup, so the message has to be shown as HTML.
        String gameName = "<font color='#54ba3d'>《" + getSdk().getOperateConfig().gameName + "》</font>";
        return ResourceHelper.getFormattedString(pattern, gameName);
    }

    private Intent buildGameDetailTabIntent(int defaultTab) {
        return buildGameDetailIntent(defaultTab, getSdk().getServerConfig().getPopupConfig().gameBoxId);
    }

    private Intent buildCouponIntent(String roleId) {
        Intent intent = new Intent("com.m4399.gamecenter.action.ROUTER");
        // Pinned to the game box package, unlike the post, detail and zone-topic intents.
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "coupon/center");

        intent.putExtra("client_id", getSdk().getOperateConfig().gameClientId);
        intent.putExtra("game_id", getSdk().getServerConfig().getPopupConfig().gameBoxId);
        // Carries the login user id and access token, so it needs a login info to be present.
        intent.putExtra("uid", getSdk().getUser().uid);
        intent.putExtra("access_token", getSdk().getUser().accessToken);
        intent.putExtra("device_id", SdkContext.getInstance().getDeviceId());
        intent.putExtra("coupon_id", roleId);

        return intent;
    }

    private Intent buildCircleDetailIntent() {

        final Intent gameDetailIntent = new Intent("com.m4399.gamecenter.action.FORUMS_DETAILS");
        gameDetailIntent.setPackage("com.m4399.gamecenter");
        gameDetailIntent.putExtra("circle_id", getSdk().getServerConfig().getPopupConfig().gameCircleId);
        gameDetailIntent.putExtra("forums_id", getSdk().getServerConfig().getPopupConfig().gameForumsId);
        gameDetailIntent.putExtra("uid", getSdk().getUser().uid);
        gameDetailIntent.putExtra("access_token", getSdk().getUser().accessToken);
        gameDetailIntent.putExtra("game_id", getSdk().getServerConfig().getPopupConfig().gameBoxId);
        gameDetailIntent.putExtra("device_id", SdkContext.getInstance().getDeviceId());
        gameDetailIntent.putExtra("client_id", getSdk().getOperateConfig().gameClientId);

        return gameDetailIntent;
    }

    private Intent buildGiftIntent(String action) {

        // Only shows a no-gift toast for detail actions; the intent is still built and returned.
        if (action.contains("GAME_DETAILS")) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_game_box_no_gift"));
        }

        final Intent innerIntent = new Intent(action);
        innerIntent.setPackage("com.m4399.gamecenter");
        innerIntent.putExtra("client_id", getSdk().getOperateConfig().gameClientId);
        innerIntent.putExtra("game_id", getSdk().getServerConfig().getPopupConfig().gameBoxId);
        innerIntent.putExtra("uid", getSdk().getUser().uid);
        innerIntent.putExtra("access_token", getSdk().getUser().accessToken);
        innerIntent.putExtra("device_id", SdkContext.getInstance().getDeviceId());

        return innerIntent;
    }

    private Intent buildZoneTopicIntent() {
        final Intent innerIntent = new Intent("com.m4399.gamecenter.action.ZONE_TOPIC");
        innerIntent.putExtra("game_id", getSdk().getServerConfig().getPopupConfig().gameBoxId);
        return innerIntent;
    }

    private Intent buildZonePublishIntent(String shareImgPath) {
        final Intent innerIntent = new Intent("com.m4399.gamecenter.action.ZONE_PUBLISH");
        innerIntent.setPackage("com.m4399.gamecenter");
        innerIntent.putExtra("uid", getSdk().getUser().uid);
        innerIntent.putExtra("game_id", getSdk().getServerConfig().getPopupConfig().gameBoxId);
        innerIntent.putExtra("client_id", getSdk().getOperateConfig().gameClientId);
        innerIntent.putExtra("access_token", getSdk().getUser().accessToken);
        innerIntent.putExtra("device_id", SdkContext.getInstance().getDeviceId());
        innerIntent.putExtra("share_img_path", shareImgPath);
        return innerIntent;
    }

    private SdkContext getSdk() {
        return SdkContext.getInstance();
    }

    public static boolean isGameBoxInstalled(String pkg) {
        return ActivityUtils.isIntentAvailable(pkg, "com.m4399.gamecenter");
    }

    /**
     * Forward to the coupon center in game box.
     *
     * @param roleId the coupon id passed to the coupon center.
     * @return the instance
     */
    public GameBoxLauncher setupCoupon(String roleId) {
        // titleResId is not set here, so it keeps any value from an earlier setup.
        this.intent = buildCouponIntent(roleId);
        message = ResourceHelper.getString(ResourceHelper.getStringId("m4399_ope_game_box_coupon_tip"));

        return this;
    }

    /**
     * Open this game's zone to publish.
     *
     * @param shareImgPath the share Image Path
     * @return the instance
     */
    public GameBoxLauncher setupZonePublish(String shareImgPath) {
        // Leaves message unchanged, so an unresolved intent shows the previous or default message.
        this.intent = buildZonePublishIntent(shareImgPath);
        return this;
    }

    /**
     * Open this game's zone.
     *
     * @return the instance
     */
    public GameBoxLauncher setupZoneTopic() {
        message =
                buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_game_circle_msg"));
        intent = buildZoneTopicIntent();

        return this;
    }

    /**
     * Forward to gift board with assigned event in game box.
     *
     * @param action the action present this page.
     * @return the instance
     */
    public GameBoxLauncher setupGift(String action) {
        titleResId = ResourceHelper.getStringId("m4399_ope_game_box_gift");
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_gift_bag_msg"));
        this.intent = buildGiftIntent(action);
        return this;
    }

    /**
     * Forward to game circle page in game box.
     *
     * @return the instance
     */
    public GameBoxLauncher setupGameCircle() {
        titleResId = ResourceHelper.getStringId("m4399_ope_game_box_game_circle");
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_game_circle_msg"));
        this.intent = buildCircleDetailIntent();
        return this;
    }

    /**
     * Forward to game detail page with info tab in game box.
     *
     * @return the instance
     */
    public GameBoxLauncher setupWebsite() {
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_website_msg"));
        this.intent = buildGameDetailTabIntent(0);
        return this;
    }

    /**
     * Forward to game detail page with game info in game box.
     *
     * @param gameId the game id
     * @return the instance
     */
    public GameBoxLauncher setupWebsiteForGame(int gameId) {
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_website_msg"));
        this.intent = buildGameDetailIntent(0, gameId);
        return this;
    }

    /**
     * Forward to game detail page with tab 1 in game box.
     *
     * @return the instance
     */
    public GameBoxLauncher setupUserRaiders() {
        titleResId = ResourceHelper.getStringId("m4399_ope_game_box_strategy");
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_user_raiders_msg"));
        this.intent = buildGameDetailTabIntent(1);
        return this;
    }

    /**
     * Forward to the post detail page in game box.
     *
     * @param postId the post id
     * @param forumsId the forums id
     * @param from   the page from, added only when not empty.
     * @return the instance
     */
    public GameBoxLauncher setupPost(int postId, int forumsId, String from) {
        message = buildWebsiteMessage(ResourceHelper.getStringId("m4399_ope_game_box_game_circle_msg"));
        this.intent = buildPostDetailIntent(postId, forumsId, from);
        return this;
    }

    /**
     * Starts the game box when the intent can be resolved, otherwise shows the html dialog or the
     * message.
     *
     * @param activity the activity
     */
    public void launch(final Activity activity) {
        // The user centre's page launches from its script's thread, where no dialog can be made.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The intent is started only when some activity resolves it.
                if (intent != null && ActivityUtils.isIntentResolvable(intent)) {
                    startGameBox(activity);
                } else if (!TextUtils.isEmpty(downloadUrl)) {
                    BaseDialog.DialogBuilder options = new BaseDialog.DialogBuilder();
                    options.setTitleRes(titleResId);
                    new SupportHtmlDialog(activity, downloadUrl, options).show();
                } else {
                    UpdateDialogs.showMessage(activity, message);
                }
            }
        });
    }

    /**
     * Starts the game box page with the prepared intent and reports a failure to start it.
     */
    public void startGameBox(Activity activity) {
        Logger.logDebugFormatted("Use GameBox Intent, action=[%s], extra=[%s]", intent.getAction(),
                intent.getExtras());
        try {
            // A finishing or dead activity gets the error toast instead of starting the game box.
            if (ActivityUtils.isAlive(activity)) {
                activity.startActivity(intent);

                SdkCore.Options opt = SdkCore.getOptions();
                // Must follow startActivity for the transition to apply to that launch.
                activity.overridePendingTransition(opt.enterAnim, opt.exitAnim);
            } else {
                ToastUtil.show(ResourceHelper.getStringId("m4399_ope_game_box_start_error"));
                Logger.logDebugObject("page error, retry later");
            }
        } catch (Exception e) {
            ToastUtil.show(ResourceHelper.getStringId("m4399_ope_game_box_start_error"));
            e.printStackTrace();

            ErrorReport error = new ErrorReport();
            error.setAction("operate.gamebox.launch_app");
            error.setIntent(intent);
            error.setError(e);
            error.setEntry(activity.getClass().getSimpleName());
            error.send();
        }
    }
}
