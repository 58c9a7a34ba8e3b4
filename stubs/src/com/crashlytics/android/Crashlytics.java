/*
 * Stand-in for Crashlytics, which no registry we reach serves: what it is given goes to the log
 * under the tag "Crashlytics" instead of a crash report server.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String message) {
        Log.println(priority, "Crashlytics", tag + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal", throwable);
    }
}
