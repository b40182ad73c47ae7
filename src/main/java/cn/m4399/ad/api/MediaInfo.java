package cn.m4399.ad.api;

/**
 * The media that shows the ads: its type and its id on the ad server.
 */
public class MediaInfo {
    public enum Type {
        App
    }

    private Type type;
    private String id;

    public void setType(Type type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
