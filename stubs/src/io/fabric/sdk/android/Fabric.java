/*
 * Stand-in for Fabric, which no registry we reach serves: keeps the kits the app starts.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Object> kits = new ArrayList<>();

    public static synchronized void with(Context context, Object... kits) {
        Fabric.kits.addAll(Arrays.asList(kits));
        Log.i("Fabric", "started " + Fabric.kits.size() + " kit(s)");
    }
}
