package com.lorvirel.edu.tvplayer.bean;

/**
 * EventBus event of a pick in a video list: the picked video's url and title and its position.
 */
public class MessageEvent {
    public final String name;
    public final String url;
    public final String title;
    public final int position;

    public MessageEvent(String name, String url, String title, int position) {
        this.name = name;
        this.url = url;
        this.title = title;
        this.position = position;
    }
}
