/*
 * Stand-in for AWS Mobile Analytics' event client: recorded events wait in a queue until
 * submitEvents hands them on, here to the log.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventClient {

    private final List<AnalyticsEvent> queue = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        queue.add(event);
    }

    public synchronized void submitEvents() {
        for (AnalyticsEvent event : queue) {
            Log.i("MobileAnalytics", "submitted " + event);
        }
        queue.clear();
    }
}
