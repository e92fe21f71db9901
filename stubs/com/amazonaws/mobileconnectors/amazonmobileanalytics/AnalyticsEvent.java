// Stand-in for Amazon Mobile Analytics: an event of a type, with text attributes and number metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {
    public final String eventType;
    public final Map<String, String> attributes = new HashMap<String, String>();
    public final Map<String, Double> metrics = new HashMap<String, Double>();

    AnalyticsEvent(String eventType) {
        this.eventType = eventType;
    }

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        metrics.put(name, value);
    }

    public AnalyticsEvent withAttribute(String name, String value) {
        addAttribute(name, value);
        return this;
    }

    public AnalyticsEvent withMetric(String name, Double value) {
        addMetric(name, value);
        return this;
    }
}
