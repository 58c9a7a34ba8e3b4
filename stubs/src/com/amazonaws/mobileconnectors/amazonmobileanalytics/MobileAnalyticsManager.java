/*
 * Stand-in for AWS Mobile Analytics' MobileAnalyticsManager, which no registry we reach serves.
 * One manager per app id; its event client queues recorded events until submitEvents hands
 * them to the log (tag "MobileAnalytics"), and its session client records session events.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {

    private static final Map<String, MobileAnalyticsManager> instances = new HashMap<>();

    private final EventClient eventClient = new EventClient();
    private final SessionClient sessionClient = new SessionClient(eventClient);

    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            String identityPoolId) throws InitializationException {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(identityPoolId)) {
            throw new InitializationException("A context, an app id and an identity pool id are needed");
        }
        MobileAnalyticsManager manager = instances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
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
