package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A visitor dialog named in other_popups: html title, destroy text and tip, and its buttons.
 */
public class DialogInfo {
    public String title;
    public String destroyText;
    public String tip;
    public ButtonInfo[] buttons;

    void parseFrom(JSONObject node) {
        title = node.optString("title");
        destroyText = node.optString("destroy_text");
        tip = node.optString("tip");
        JSONArray array = node.optJSONArray("buttons");
        // Without a buttons array, buttons keeps its old value, which is null on a new instance.
        // Missing strings read as "".
        if (array != null) {
            buttons = new ButtonInfo[array.length()];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = ButtonInfo.from(array.optJSONObject(i));
            }
        }
    }
}
