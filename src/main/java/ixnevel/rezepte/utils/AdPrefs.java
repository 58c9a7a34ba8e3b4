/*
 * Answers which ads may show, from the backend config (model.AppConfig) that MainActivity stores
 * when it loads it. Without a stored config every ad is off. Interstitials also keep the config's
 * own limits: a minimum number of app opens, a minimum gap in hours between two of them, and
 * optionally not before the rate prompt is due.
 */
package ixnevel.rezepte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import ixnevel.model.AppConfig;
import ixnevel.rezepte.dialog.RateDialog;

public class AdPrefs {

    private static final String PREF_CONFIG = "ads.config";
    private static final String PREF_INTERSTITIAL_SHOWN = "ads.interstitial.shown";

    public static void setConfig(Context context, AppConfig config) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_CONFIG, new Gson().toJson(config)).apply();
    }

    private static AppConfig getConfig(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_CONFIG, null);
        return json == null ? new AppConfig() : new Gson().fromJson(json, AppConfig.class);
    }

    public static boolean isBannerHomeEnabled(Context context) {
        return getConfig(context).isBanHomeEnabled();
    }

    public static boolean isBannerListEnabled(Context context) {
        return getConfig(context).isBanListEnabled();
    }

    public static boolean isNativeAdEnabled(Context context) {
        return getConfig(context).isNatEnabled();
    }

    public static boolean arePromosEnabled(Context context) {
        return getConfig(context).isPromoCardsEnabled();
    }

    public static boolean isStartInterstitialEnabled(Context context) {
        AppConfig config = getConfig(context);
        return config.isIntListEnabled() && isInterstitialAllowed(context, config);
    }

    public static boolean isBackInterstitialEnabled(Context context) {
        AppConfig config = getConfig(context);
        return config.isIntListBackEnabled() && isInterstitialAllowed(context, config);
    }

    public static String getAdNetwork(Context context) {
        return getConfig(context).getIntProvider();
    }

    public static void recordInterstitialShown(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PREF_INTERSTITIAL_SHOWN, System.currentTimeMillis()).apply();
    }

    private static boolean isInterstitialAllowed(Context context, AppConfig config) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long sinceLastShown = System.currentTimeMillis() - prefs.getLong(PREF_INTERSTITIAL_SHOWN, 0);
        return RateDialog.getOpenedTimes(context) >= config.getIntMinOpenedTime()
                && sinceLastShown >= config.getIntMaxEveryXHours() * 60L * 60L * 1000L
                && (!config.isIntAfterRate() || RateDialog.isRatePromptDue(context));
    }
}
