/*
 * Models the SDK's remote configuration. isValid requires a top-level code of 200 and the three
 * config sections under result. fromJson reads those sections from the top level of the object it
 * is given, keeps that object raw, and builds OperateConfig, PopupConfig and CommonConfig from it.
 * Each nested class reads its fields once, in its constructor or in parse for AdConfig, through
 * optX lookups, so most absent keys become empty strings, zero, false or a stated default.
 * SwitchState is the only part meant to change after parsing.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

public class AppConfig implements JsonModel {
    private CommonConfig commonConfig;
    private OperateConfig operateConfig;
    private PopupConfig popupConfig;

    private JSONObject rawConfig;
    private SwitchState switchState;

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    @Override
    public void fromJson(JSONObject result) {
        // getRawConfig returns this same object, so keys that none of the nested classes model can
        // still be read.
        rawConfig = result;
        // The nested constructors call methods on their node directly, so fromJson relies on all
        // three sections being present, as isValid checks.
        operateConfig = new OperateConfig(result.optJSONObject("operate_config"));
        popupConfig = new PopupConfig(result.optJSONObject("popwindow_config"));
        commonConfig = new CommonConfig(result.optJSONObject("common_config"));
        // A new SwitchState starts enabled, so each parse resets any earlier setEnabled(false).
        switchState = new SwitchState();
    }

    @Override
    public boolean isValid(int status, JSONObject result) {
        // The rules are collected first and applied together by validate.
        JsonValidator v = new JsonValidator();
        v.addValueRule(200, "code");
        // Each array is a key path from the root, so this requires result.operate_config to exist.
        v.addExistsRule(new String[]{"result", "operate_config"});
        v.addExistsRule(new String[]{"result", "popwindow_config"});
        v.addExistsRule(new String[]{"result", "common_config"});

        return v.validate(result);
    }

    public PopupConfig getPopupConfig() {
        return popupConfig;
    }

    public JSONObject getRawConfig() {
        return rawConfig;
    }

    public SwitchState getSwitchState() {
        return switchState;
    }

    public OperateConfig getOperateConfig() {
        return operateConfig;
    }

    /**
     * A mutable flag that lives beside the parsed config. It defaults to true and is only changed
     * through setEnabled.
     */
    public static class SwitchState {
        private boolean enabled = true;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }

    public static class OperateConfig {
        public int gamewatcherInterval;
        public int heartbeatInterval;
        public String myCouponUrl;
        public String moreCouponUrl;
        public String customerUrl;
        public boolean gameMtEnabled;
        public String gameMtTitle;
        public String gameMtContent;
        public boolean gameMtCancelable;
        public boolean captchaEnabled;
        public boolean gameboxAuthLogin;
        public boolean autoUpdate;
        public String gameClientId;
        public String gameUnion;
        public String gameName;
        public boolean singleLogin;
        public boolean gameShareEnabled;
        public boolean guangzhouEnabled;
        public String customerTel;
        public String gamePingAddress;
        public int gamePingLow;
        public int gamePingHigh;

        OperateConfig(JSONObject node) {
            // Both client keys are passed to TextUtil.isNotEmpty only to set this flag. Neither
            // key is stored.
            this.guangzhouEnabled = TextUtil.isNotEmpty(new CharSequence[]{
                    node.optString("guangzhou_client_key"),
                    node.optString("guangzhou_client_id")
            });

            this.myCouponUrl = node.optString("my_coupon_url");
            this.moreCouponUrl = node.optString("more_coupon_url");
            // Switch for customer service
            int supportCustomerService = node.optInt("switch_customer_service");
            // Customer url
            this.customerUrl = node.optString("customer_url");
            // Game maintenance state
            this.gameMtEnabled = node.optInt("game_mt_state") == 1;
            // These switches count as on only for the value 1. A missing key reads as 0, which is
            // off.
            this.gameboxAuthLogin = node.optInt("switch_gamebox_auth_login") == 1;
            this.autoUpdate = node.optInt("switch_auto_update") == 1;
            this.singleLogin = node.optInt("single_login", 0) == 1;
            // Game maintenance dialog
            this.gameMtTitle = node.optString("game_mt_title");
            this.gameMtContent = node.optString("game_mt_content");
            this.gameMtCancelable = node.optInt("game_mt_cancelable") == 1;
            // The defaults of 20 and 5 apply only when the key is absent. An explicit 0 is kept as
            // 0.
            this.heartbeatInterval = node.optInt("heartbeat_time_interval", 20);
            this.gamewatcherInterval = node.optInt("gamewatcher_time_interval", 5);
            // This switch is on only for the value 3. A value of 1, which turns the other switches
            // on, leaves captcha off.
            this.captchaEnabled = node.optInt("captcha_switch") == 3;

            this.gameUnion = node.optString("game_union");
            this.gameName = node.optString("game_name");
            this.gameClientId = node.optString("game_client_id");

            // These elements not in use any more.
            String switchGamecircle = node.isNull("game_circle_action") ? null : node.optString("game_circle_action");
            String switchGiftbox = node.optString("gift_action");
            String switchGamebox = node.optString("raiders_action");
            String urlGamecircle = node.optString("game_circle_wap");
            String urlGiftbox = node.optString("gift_wap");
            String urlGamebox = node.optString("raiders_wap");

            this.customerTel = node.optString("customer_tel");
            // These elements not in use any more. start
            String customerQQ = node.optString("common_qq");
            String customerQQUrl = node.optString("common_qq_url");
            // These elements not in use any more. end

            this.gameShareEnabled = node.optInt("game_share_switch") > 0;

            this.gamePingAddress = node.optString("game_ping_address");
            // The expected form is "low;high". For example, "50;200" gives gamePingLow 50 and
            // gamePingHigh 200. A missing key falls back to "", which has no ';', so both values
            // stay 0.
            String pingThreshold = node.optString("game_ping_threshold", "");
            if (pingThreshold.contains(";")) {
                this.gamePingLow = Integer.parseInt(pingThreshold.split(";")[0]);
                this.gamePingHigh = Integer.parseInt(pingThreshold.split(";")[1]);
            }
        }
    }

    public static class PopupConfig {
        public final boolean gameAssistEnabled;
        public final int gameBoxId;
        public final int gameForumsId;
        public final String gameCircleId;
        public final String userCenterUrl;
        public final String gamestoreApkUrl;

        PopupConfig(JSONObject node) {
            this.gameAssistEnabled = node.optInt("game_assist_enabled") == 1;
            // When the ids are missing they become 0. userCenterUrl below falls back to an
            // explicit empty string.
            this.gameBoxId = node.optInt("game_box_id", 0);
            this.gameForumsId = node.optInt("game_forums_id", 0);
            this.gameCircleId = node.optString("game_circle_id");
            this.userCenterUrl = node.optString("user_center_url", "");
            int gamecircleEnabled = node.optInt("game_circle_type", 0);
            // Game store url
            String gamestoreDownloadUrl = node.optString("gamestore_download_url");
            this.gamestoreApkUrl = node.optString("gamestore_apk_download_url");
        }
    }

    public static class AdConfig {
        public String collectUrl;
        public String partnerId;
        public boolean skipLogin;

        /**
         * A null node returns at once, leaving collectUrl and partnerId null and skipLogin false.
         */
        private void parse(JSONObject node) {
            if (node == null)
                return;

            this.collectUrl = node.optString("collect_url");
            this.partnerId = node.optString("ptid");
            String skipLogin = node.optString("switch_skip_login");
            // optString turns a numeric 1 into "1", so both "1" and 1 enable skipping. "true" or 2
            // do not.
            this.skipLogin = !TextUtils.isEmpty(skipLogin) && skipLogin.equals("1");
        }
    }

    public static class CommonConfig {
        //代金券
        public JSONObject couponConfig;
        public JSONObject captchaConfig;
        public AdConfig adConfig;
        public String actionUrl;
        public boolean loginOptional;

        CommonConfig(JSONObject node) {
            // optJSONObject gives null for a missing or non-object value, so both JSON configs may
            // be null.
            this.couponConfig = node.optJSONObject("sdk_config_coupon");
            this.captchaConfig = node.optJSONObject("sdk_config_captcha");
            this.actionUrl = node.optString("action_url");
            this.loginOptional = node.optInt("login_optional") == 1;

            // adConfig is never null, even when sdk_config_ad is absent, because an empty AdConfig
            // is created before parse runs.
            this.adConfig = new AdConfig();
            this.adConfig.parse(node.optJSONObject("sdk_config_ad"));

            if (this.couponConfig != null) {
                int enabled = node.optInt("more_coupon_enable", 0);
            }
        }
    }
}
