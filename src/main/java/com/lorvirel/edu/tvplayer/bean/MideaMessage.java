/*
 * Immutable holder that pairs a name and a position with one MediaBean, so all three pass together
 * as a single object.
 */
package com.lorvirel.edu.tvplayer.bean;

public class MideaMessage {
    public final String name;
    public final MediaBean values;
    public final int position;

    public MideaMessage(String name, MediaBean message, int position) {
        this.name = name;
        this.values = message;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public MediaBean getValues() {
        return values;
    }

    public int getPosition() {
        return position;
    }
}
