// Stand-in for the analytics SDK that DefaultCollector loads by name: it sends nothing and keeps
// each event it receives, per app id, so a run can read them.
package com.vivo.analytics;

import android.content.Context;

import com.vivo.analytics.config.Config;
import com.vivo.analytics.core.event.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VivoSDKTracker {
    private static final Map<String, Config> CONFIGS = new ConcurrentHashMap<>();
    private static final List<Event> EVENTS = new ArrayList<>();

    private VivoSDKTracker() {
    }

    public static void setConfig(String appId, Config config) {
        CONFIGS.put(appId, config);
    }

    public static void init(Context context, String appId, String version) {
        if (!CONFIGS.containsKey(appId)) {
            throw new IllegalStateException("setConfig must come before init for " + appId);
        }
    }

    public static void manualReport(String appId) {
    }

    public static void onDelayEvent(String appId, Event event) {
        if (!CONFIGS.containsKey(appId)) {
            throw new IllegalStateException("not initialised: " + appId);
        }
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    /**
     * Every event received so far, oldest first; the list is emptied.
     */
    public static List<Event> takeEvents() {
        synchronized (EVENTS) {
            List<Event> events = new ArrayList<>(EVENTS);
            EVENTS.clear();
            return events;
        }
    }
}
