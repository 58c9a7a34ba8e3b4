/*
 * Stand-in for Firebase Analytics. The real firebase-analytics (17.0.0, the lowest served) needs
 * play-services-basement 17, while play-services-ads and -analytics 8.4.0 need basement 8.4.0:
 * one class path can't hold both (see the README). This keeps the collection switch per app and
 * logs each change under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i("FirebaseAnalytics", "collection " + (collectionEnabled ? "enabled" : "disabled"));
    }
}
