/*
 * Event that pairs a numeric tag with a string; both are set in the constructor and only read
 * afterwards.
 */
package tv.huan.unity.util;

/**
 * EventBus 消息：tagId 标明来源，url 为附带的地址或说明
 */
public class TagListMessageEvent {
    private int tagId;
    private String url;

    public TagListMessageEvent(int tagId, String url) {
        this.tagId = tagId;
        this.url = url;
    }

    public int getTagId() {
        return tagId;
    }

    public String getUrl() {
        return url;
    }
}
