package ixnevel.rezepte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

/**
 * The test variant this install belongs to, drawn once on first use and kept from then on, so
 * analytics can compare the variants.
 */
public class StartupHelper {

    private static final String PREF_VARIANT = "startup.variant";

    public static String getVariant(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String variant = prefs.getString(PREF_VARIANT, null);
        if (variant == null) {
            variant = new Random().nextBoolean() ? "A" : "B";
            prefs.edit().putString(PREF_VARIANT, variant).apply();
        }
        return variant;
    }
}
