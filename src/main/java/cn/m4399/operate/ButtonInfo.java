package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A button of an anti-addiction popup: its text and icon, whether it shows, and the action it runs
 * (target names the popup that "new_popups" opens).
 */
public class ButtonInfo {
    public String text = "";
    public String icon = "";
    public String action = "";
    public String target = "";
    public boolean visible;

    /**
     * A null node leaves the button empty, with no action.
     */
    void parse(JSONObject node) {
        if (node == null) {
            return;
        }
        // optString gives "" for a missing key, so the fields are never null.
        text = node.optString("text");
        icon = node.optString("icon");
        action = node.optString("action");
        target = node.optString("target");
        // The JSON key is "show"; absent means hidden.
        visible = node.optBoolean("show");
    }

    static ButtonInfo from(JSONObject node) {
        ButtonInfo button = new ButtonInfo();
        button.parse(node);
        return button;
    }
}
