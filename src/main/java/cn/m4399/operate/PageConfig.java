package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.JsonModel;

/**
 * The real-name page: its labels, hints and length limits for the name and the ID number, the
 * example tips, the links, the law text and the buttons with their actions. It comes as a banner
 * popup of the heartbeat reply, or alone from the label service (key sdk_smrz_window_v2).
 */
public class PageConfig implements JsonModel {
    /**
     * Empty string when the reply has no "id".
     */
    public String id;
    public boolean onlyFirst;
    public String title;
    public String nameLabel;
    public String idcardLabel;
    public String namePlaceholder;
    public String idcardPlaceholder;
    public int nameLimit;
    public int idcardLimit;
    public String tips;
    public String nameExample;
    public String idcardExample;
    public String errTips;
    public int errTipsIcon;
    public LinkInfo link;
    public LinkInfo autLink;
    public LawInfo lawContent;
    public ButtonInfo buttons;
    public ButtonInfo closeButton;
    public ButtonInfo switchAccountButton;
    public ButtonInfo paySwitchAccountButton;

    void parse(JSONObject node) {
        id = node.optString("id");
        // Only the value 1 turns this on; a missing or other value reads as false.
        onlyFirst = node.optInt("only_first") == 1;
        title = node.optString("title");
        nameLabel = node.optString("name_label");
        idcardLabel = node.optString("idcard_label");
        namePlaceholder = node.optString("name_placeholder");
        idcardPlaceholder = node.optString("idcard_placeholder");
        // 0 when the reply gives no limit.
        nameLimit = node.optInt("name_limit");
        idcardLimit = node.optInt("idcard_limit");
        tips = node.optString("tips");
        nameExample = node.optString("name_example");
        idcardExample = node.optString("idcard_example");
        errTips = node.optString("err_tips");
        errTipsIcon = node.optInt("err_tips_icon");
        link = LinkInfo.from(node.optJSONObject("link"));
        autLink = LinkInfo.from(node.optJSONObject("aut_link"));
        // Never null: a missing "law_content" gives a LawInfo with empty strings.
        lawContent = new LawInfo(node.optJSONObject("law_content"));
        buttons = ButtonInfo.from(node.optJSONObject("buttons"));
        closeButton = ButtonInfo.from(node.optJSONObject("close_button"));
        switchAccountButton = ButtonInfo.from(node.optJSONObject("switch_account_button"));
        paySwitchAccountButton = ButtonInfo.from(node.optJSONObject("pay_switch_account_button"));
    }

    @Override
    public boolean isValid(int code, JSONObject json) {
        // The HTTP code is not used; only the body's "code" of 200 and a present "result" object
        // count.
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void fromJson(JSONObject json) {
        // Reads the fields from the top level of the object handed in.
        parse(json);
    }

    /**
     * The law text at the foot of the page; linkText, where it stands in content, opens url.
     */
    public static class LawInfo {
        public final String content;
        public final String linkText;
        public final String url;
        public final String title;

        LawInfo(JSONObject node) {
            // An empty object makes every field "" instead of failing on a missing node.
            if (node == null) {
                node = new JSONObject();
            }
            content = node.optString("content");
            linkText = node.optString("link_text");
            url = node.optString("url");
            title = node.optString("title");
        }
    }
}
