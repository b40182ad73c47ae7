package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link of an anti-addiction popup: the page it opens, or the game-center post (postId in the
 * forum postExtra) when the game center can show it.
 */
public class LinkInfo {
    public String title = "";
    public String text = "";
    public String url = "";
    public int postId;
    public int postExtra;

    /**
     * Missing fields read as "" or 0. postExtra is read from the forums_id field.
     */
    void parse(JSONObject node) {
        title = node.optString("title");
        text = node.optString("text");
        url = node.optString("url");
        postId = node.optInt("post_id");
        postExtra = node.optInt("forums_id");
    }

    /**
     * A missing node gives an empty link.
     */
    static LinkInfo from(JSONObject node) {
        LinkInfo link = new LinkInfo();
        if (node != null) {
            link.parse(node);
        }
        return link;
    }
}
