/*
 * Data model of a notice, filled from a JSON object by parse: two flags, text fields, an optional
 * link and an optional array of buttons.
 */
package cn.m4399.operate;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notice {

    public String content;
    public String noticeId;
    public String tips;
    public LinkInfo link;
    public ButtonInfo[] buttons;
    public boolean onlyFirst;
    public boolean must;

    void parse(JSONObject data) {
        // A flag is true only for the integer 1; a missing key reads as 0, so false.
        onlyFirst = data.optInt("only_first") == 1;
        must = data.optInt("must") == 1;
        content = data.optString("content");
        tips = data.optString("tips");
        noticeId = data.optString("id");

        // When "link" or "buttons" is absent, the field keeps its previous value, so a reused
        // Notice can carry old data.
        JSONObject tag = data.optJSONObject("link");
        if (tag != null) {
            link = new LinkInfo();
            link.parse(tag);
        }
        JSONArray jsons = data.optJSONArray("buttons");
        if (null != jsons) {
            int count = jsons.length();
            buttons = new ButtonInfo[count];

            for (int i = 0; i < count; i++) {
                buttons[i] = new ButtonInfo();
                // optJSONObject gives null for a non-object entry, and that null is passed
                // straight to parse.
                buttons[i].parse(jsons.optJSONObject(i));
            }
        }
        // close button, parsed only when it is shown
        JSONObject close = data.optJSONObject("close_button");
        if (null != close && close.optBoolean("show")) {
            new ButtonInfo().parse(close);
        }
    }
}
