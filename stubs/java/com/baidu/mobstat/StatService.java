// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat): there is no statistics server, so
// nothing is sent; the events and page visits it is given are kept in memory, in EVENTS and PAGES,
// where a person or a test can read them.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatService {

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    /**
     * "onResume Name" / "onPause Name", Name being the page's class.
     */
    public static final List<String> PAGES = Collections.synchronizedList(new ArrayList<String>());

    public static class Event {
        public final String id;
        public final String label;
        public final int acc;
        public final Map<String, String> attributes;

        Event(String id, String label, int acc, Map<String, String> attributes) {
            this.id = id;
            this.label = label;
            this.acc = acc;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return id + " " + label + " x" + acc + " " + attributes;
        }
    }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        EVENTS.add(new Event(eventId, label, acc,
                attributes == null ? null : new HashMap<String, String>(attributes)));
    }

    public static void onResume(Context context) {
        PAGES.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        PAGES.add("onPause " + context.getClass().getSimpleName());
    }
}
