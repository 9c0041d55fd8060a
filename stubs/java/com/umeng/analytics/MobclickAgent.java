// Stand-in for Umeng analytics (com.umeng.analytics): the served SDK's classes fail the JVM's bytecode
// verifier on this host, and there is no analytics server, so nothing is sent; the events, page
// visits and errors it is given are kept in memory, in EVENTS, PAGES and ERRORS, for a person or a test.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /**
     * "id", "id label", "id {attributes} value".
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    /**
     * "onResume Name", "onPause Name", "onPageStart page", "onPageEnd page".
     */
    public static final List<String> PAGES = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> ERRORS = Collections.synchronizedList(new ArrayList<String>());

    private static boolean activityDurationTrack = true;

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + " " + label);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        EVENTS.add(eventId + " " + attributes + " " + value);
    }

    public static void onPageStart(String page) {
        PAGES.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        PAGES.add("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            PAGES.add("onResume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            PAGES.add("onPause " + context.getClass().getSimpleName());
        }
    }

    public static void openActivityDurationTrack(boolean open) {
        activityDurationTrack = open;
    }

    public static void reportError(Context context, String error) {
        ERRORS.add(error);
    }
}
