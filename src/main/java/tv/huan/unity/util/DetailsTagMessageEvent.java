package tv.huan.unity.util;

/**
 * EventBus 消息：详情页标签的位置
 */
public class DetailsTagMessageEvent {
    private int position;

    public DetailsTagMessageEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
