/*
 * Holds the signed-in account's data, parsed from a server JSON response. fromJson overwrites the
 * fields, and isValid accepts only status codes 200 and 100. reset clears the session fields and
 * saves the result through AccountCache. isLoggedIn needs both uid and state to be non-empty, and
 * toEntity copies a subset of the fields into a UserInfo for callers.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

public class UserModel implements Serializable, JsonModel {
    public String state = "";
    public String code = "";
    public String name = "";
    public String nick = "";
    public String uid = "";
    public String bindedPhone = "";
    public String server = "0";
    public String avatar = "";
    public String accessToken = "";
    public String accountType = "";
    public String greeting = "";
    public String gzUid = "";   // suid
    public boolean activated;   // Whether is an activated account or temporary account.
    boolean pending;
    /**
     * Set to -1 when phone_bound is absent from the JSON.
     */
    public int phoneBound;// phone_bound
    public boolean idCheckedReal;
    public int idCardState;
    public int vipState;
    public String vipQq = "";
    public String vipQqName = "";
    public boolean idCardEditable;
    public int validateState;

    @SuppressLint("DefaultLocale")
    private String toAccountType(String type) {
        // The match ignores case, so "QQ" maps to "qq" and anything unmatched to "unknow".
        // Lower-casing uses the default locale, which is why the lint check is suppressed.
        if (type.toLowerCase().equals("4399")) {
            return "4399";
        } else if (type.toLowerCase().equals("qq")) {
            return "qq";
        } else if (type.toLowerCase().equals("weibo")) {
            return "weibo";
        }

        return "unknow";
    }

    /**
     * Clears the session fields, saves, and returns this for chaining. gzUid, activated,
     * phoneBound, the vip fields, idCheckedReal and idCardState keep their values.
     */
    public UserModel reset() {
        state = "";
        code = "";
        name = "";
        nick = "";
        uid = "";
        bindedPhone = "";
        server = "0";
        avatar = "";
        greeting = "";
        accessToken = "";
        accountType = "";
        idCardEditable = false;
        validateState = 0;

        // Saving the cleared fields makes the cached copy fail isLoggedIn as well, since uid and
        // state are now empty.
        save();

        return this;
    }

    /**
     * Only this setter normalizes the type; fromJson stores account_type as received.
     */
    public void setAccountType(String type) {
        accountType = toAccountType(type);
    }

    @Override
    public void fromJson(JSONObject json) {
        // state and code keep their current values when their keys are absent; most other strings
        // fall back to "".
        state = json.optString("state", state);
        code = json.optString("code", code);
        // isNull is true for a missing key as well as a JSON null, so {"username":"abc"} gives the
        // nick "abc".
        nick = json.isNull("nick") ? json.optString("username", "") : json.optString("nick", "");
        // optString without a fallback returns "" when uid is missing, which makes isLoggedIn
        // false.
        uid = json.optString("uid");
        gzUid = json.optString("suid", "");
        bindedPhone = json.optString("bindedphone", "");
        name = json.optString("username", "");
        avatar = json.optString("avatar_middle", "");
        greeting = json.optString("hello", "");
        accessToken = json.optString("access_token", "");
        accountType = json.optString("account_type", "4399");
        activated = json.optBoolean("activated", true);
        phoneBound = json.optInt("phone_bound", -1);
        idCheckedReal = json.optBoolean("id_checked", false);
        idCheckedReal = json.optBoolean("id_checked_real", false);
        idCardState = json.optInt("idcard_state");
        vipState = json.optInt("vip_state", 0);
        idCardEditable = json.optBoolean("idcard_editable");
        validateState = json.optInt("validateState");
        vipQq = json.optString("vip_qq", "");
        vipQqName = json.optString("vip_qq_name", "");

        // Every parse resets the server to "0".
        server = "0";
        gzUid = json.optString("suid", "");
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    @Override
    public boolean isValid(int code, JSONObject json) {
        // Only the status code matters; the JSON body is not examined.
        return 200 == code || 100 == code;
    }

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(state);
    }

    public void save() {
        AccountCache.save(this);
    }

    /**
     * To simple account entity.
     */
    public UserInfo toEntity() {
        // In the order of UserInfo's parameters: name, account name, user id, nickname, avatar.
        return new UserInfo(name, gzUid, uid, nick, avatar, activated, phoneBound,
                vipState, idCheckedReal, idCardState, idCardEditable);
    }

    @Override
    public String toString() {
        return "UserModel{" +
                "state='" + state + '\'' +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", uid='" + uid + '\'' +
                ", bindedPhone='" + bindedPhone + '\'' +
                ", server='" + server + '\'' +
                ", avatar='" + avatar + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", accountType='" + accountType + '\'' +
                ", greeting='" + greeting + '\'' +
                ", gzUid='" + gzUid + '\'' +
                ", activated=" + activated +
                ", phoneBound=" + phoneBound +
                ", idCheckedReal=" + idCheckedReal +
                ", idCardState=" + idCardState +
                ", vipState=" + vipState +
                ", vipQq='" + vipQq + '\'' +
                ", vipQqName='" + vipQqName + '\'' +
                ", idCardEditable=" + idCardEditable +
                ", validateState=" + validateState +
                '}';
    }
}
