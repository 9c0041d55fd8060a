package com.lorvirel.edu.tvplayer.bean;

import java.util.List;

/**
 * EventBus event of the full-screen recommendations. recoTag 0 quits the player, 1 plays item
 * position of list, 2 opens the circle circleId (position is then its type).
 */
public class FullRecoBean {
    private final int recoTag;
    private final int position;
    private final String circleId;
    private final String title;
    private final List<MediaBean> list;

    public FullRecoBean(int recoTag, int position, String circleId, String title, List<MediaBean> list) {
        this.recoTag = recoTag;
        this.position = position;
        this.circleId = circleId;
        this.title = title;
        this.list = list;
    }

    public int getRecoTag() {
        return recoTag;
    }

    public int getPosition() {
        return position;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getTitle() {
        return title;
    }

    public List<MediaBean> getList() {
        return list;
    }
}
