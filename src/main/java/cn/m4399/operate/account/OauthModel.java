/*
 * Holds one parsed OAuth response. isValid reads the code and message from the JSON and accepts
 * only a fixed set of codes. fromJson then fills the fields that belong to that code: the user,
 * verification data, sync-dialog text, or the four web and SMS login URLs. isLoginSuccess,
 * needsVerify and isSyncRequired group the codes so AccountLoginManager can pick its path.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.UserModel;
import cn.m4399.operate.ResourceHelper;
import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.support.network.JsonModel;

import java.io.Serializable;

import org.json.JSONObject;

public class OauthModel implements JsonModel, Serializable {
    /* Response code field. */
    int code;
    /* Response info field. */
    String message;

    // User
    UserModel user;
    // Sync user
    OauthModel.SyncUiModel syncUi;
    // Verification
    VerifyModel verifyModel;

    // Web login urls
    String webMainUrl;
    String webBackupUrl;
    // Web login urls with phone
    String smsMainUrl;
    String smsBackupUrl;

    @Override
    public void fromJson(JSONObject json) {
        // user is always assigned, so callers reading model.user after parsing never meet null,
        // even for codes that fill nothing.
        user = new UserModel();
        // Switches on code, which only isValid sets, so isValid must run on this JSON first.
        switch (code) {
            case 100:
            case 200:
                user.fromJson(json);
                break;
            case 103:
            case 104:
                verifyModel = new VerifyModel();
                verifyModel.parse(json, message);
                break;
            // The user sits under a nested user object here, alongside the verification data
            // parsed from the top level.
            case 101:
                JSONObject juser = json.optJSONObject("user");
                if (juser != null) user.fromJson(juser);
                verifyModel = new VerifyModel();
                verifyModel.parse(json, message);
                break;
            // These codes carry a nested user plus a config object used to build the sync dialog.
            case 102:
            case 10219:
                juser = json.optJSONObject("user");
                if (juser != null) user.fromJson(juser);
                syncUi = new SyncUiModel();
                JSONObject jsync = json.optJSONObject("config");
                if (jsync != null) syncUi.parse(jsync);
                break;
            // optString yields empty strings, not null, for any missing URL key.
            case 607:
            case 608:
                webMainUrl = json.optString("login_url");
                webBackupUrl = json.optString("login_url_backup");
                smsMainUrl = json.optString("login_url_phone");
                smsBackupUrl = json.optString("login_url_backup_phone");
                break;
            default:
                // Nothing
                break;
        }
    }

    public boolean isSyncRequired() {
        return code == 102 || code == 10219;
    }

    @Override
    public boolean isValid(int status, JSONObject json) {
        // Sets code and message as a side effect. A missing code reads as 0 and is rejected like
        // any code not listed.
        code = json.optInt("code");
        message = json.optString("message");
        return code == 200
                || code == 100
                || code == 101
                || code == 102
                || code == 10219
                || code == 103
                || code == 104
                || code == 607
                || code == 608;
    }

    /**
     * These are the codes for which fromJson builds a VerifyModel.
     */
    public boolean needsVerify() {
        return code == 101
                || code == 103
                || code == 104;
    }

    public boolean isLoginSuccess() {
        return code == 100
                || code == 200;
    }

    @Override
    public String toString() {
        return "OauthModel{"
                + ", code=" + code
                + ", user=" + user
                + ", verifyModel=" + verifyModel
                + ", syncUiModel=" + syncUi
                + ", webMainUrl='" + webMainUrl + '\''
                + ", webBackupUrl='" + webBackupUrl + '\''
                + ", smsMainUrl='" + smsMainUrl + '\''
                + ", smsBackupUrl='" + smsBackupUrl + '\'' + '}';
    }

    // User center sync model
    static class SyncUiModel {
        String title;
        String content;
        String account;
        String nickname;
        String okText;

        /**
         * Missing text keys default to empty. okText falls back to the localized confirm string
         * when btn_ok is absent or its name is empty.
         */
        void parse(JSONObject jconfig) {
            title = jconfig.optString("title", "");
            content = jconfig.optString("content", "");
            account = jconfig.optString("account", "");
            nickname = jconfig.optString("nickname", "");
            JSONObject okBtn = jconfig.optJSONObject("btn_ok");
            if (okBtn != null) okText = okBtn.optString("name", "");
            if (TextUtils.isEmpty(okText)) {
                okText = ResourceHelper.getString(ResourceHelper.getStringId("m4399_action_confirm"));
            }
        }
    }
}
