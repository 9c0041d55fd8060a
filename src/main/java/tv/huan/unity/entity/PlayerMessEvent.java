/*
 * Carries a pause (true) or resume (false) request for the player as an EventBus event.
 */
package tv.huan.unity.entity;

/**
 * EventBus 消息：外部控制播放暂停/继续
 */
public class PlayerMessEvent {
    private boolean isPause;

    public PlayerMessEvent(boolean isPause) {
        this.isPause = isPause;
    }

    public boolean isPause() {
        return isPause;
    }
}
