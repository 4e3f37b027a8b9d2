// Stand-in for the analytics SDK that DefaultCollector loads by name: a single event.
package com.vivo.analytics.single;

import com.vivo.analytics.core.event.Event;

import java.util.Map;

public class SingleEvent extends Event {

    public SingleEvent(String eventId, String label, String value, Map<String, String> params) {
        super(eventId, params);
    }
}
