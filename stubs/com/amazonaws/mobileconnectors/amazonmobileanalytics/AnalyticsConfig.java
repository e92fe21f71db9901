// Stand-in for Amazon Mobile Analytics: a manager's settings (the caller keeps the defaults).
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
}
