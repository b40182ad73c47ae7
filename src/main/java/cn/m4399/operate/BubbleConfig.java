package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The float bubble of the anti-addiction reply: plain text, its html content, the link appended to
 * it, an optional countdown of duration seconds and a button.
 */
public class BubbleConfig {
    public String id;
    public String text;
    public String content;
    public String countdownText;
    public long duration;
    public LinkInfo link;
    public ButtonInfo button;

    void parse(JSONObject node) {
        id = node.optString("id");
        text = node.optString("text");
        content = node.optString("content");
        countdownText = node.optString("countdown_text");
        // 0 when the node has no duration.
        duration = node.optLong("duration");
        link = LinkInfo.from(node.optJSONObject("link"));
        // A missing button node gives an empty, hidden button, never null.
        button = ButtonInfo.from(node.optJSONObject("button"));
    }
}
