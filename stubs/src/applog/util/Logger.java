/*
 * Stand-in for applog.util.Logger, which no registry we reach serves: a debug line in the log.
 */
package applog.util;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("applog", message);
    }
}
