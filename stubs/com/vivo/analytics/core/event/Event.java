// Stand-in for the analytics SDK that DefaultCollector loads by name: an event it is handed.
package com.vivo.analytics.core.event;

import java.util.Map;

public class Event {
    private final String eventId;
    private final Map<String, String> params;

    public Event(String eventId, Map<String, String> params) {
        this.eventId = eventId;
        this.params = params;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
