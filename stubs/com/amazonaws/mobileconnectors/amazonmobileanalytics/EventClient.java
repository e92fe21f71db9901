// Stand-in for Amazon Mobile Analytics: makes events and keeps those recorded until they are
// submitted; the submitted ones are kept too, as nothing is sent anywhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    public final List<AnalyticsEvent> recorded = new ArrayList<AnalyticsEvent>();
    public final List<AnalyticsEvent> submitted = new ArrayList<AnalyticsEvent>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        recorded.add(event);
    }

    public synchronized void submitEvents() {
        submitted.addAll(recorded);
        recorded.clear();
    }
}
