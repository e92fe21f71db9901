// Stand-in for Amazon Mobile Analytics (aws-android-sdk-mobileanalytics, which no registry serves):
// one manager per app id, holding the app's event client and session client. Sends nothing.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<String, MobileAnalyticsManager>();

    public final String appId;
    public final Regions region;
    public final AWSCredentialsProvider credentials;
    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient();

    private MobileAnalyticsManager(String appId, Regions region, AWSCredentialsProvider credentials) {
        this.appId = appId;
        this.region = region;
        this.credentials = credentials;
    }

    /** The app's manager, made on the first call for its app id; an app id and a context are needed. */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId, Regions region,
            AWSCredentialsProvider credentials, AnalyticsConfig config) throws InitializationException {
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            if (context == null || appId == null || appId.isEmpty()) {
                throw new InitializationException("A context and an app id are required");
            }
            manager = new MobileAnalyticsManager(appId, region, credentials);
            instances.put(appId, manager);
        }
        return manager;
    }

    public EventClient getEventClient() {
        return eventClient;
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }
}
