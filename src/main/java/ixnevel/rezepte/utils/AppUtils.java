/*
 * Small helpers shared by the screens: the stored language and country, the app's package and
 * version, showing dialogs, ad requests, opening the store, web pages and settings, and reading
 * assets. Language and country live in the default shared preferences.
 */
package ixnevel.rezepte.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pizza.rezepte.R;

import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.SettingsActivity;

public class AppUtils {

    public enum Language {
        DE, EN_GB
    }

    public static final String COUNTRY_DE = "DE";
    public static final String COUNTRY_AT = "AT";
    public static final String COUNTRY_CH = "CH";

    private static final String PREF_LANGUAGE = "app.language";
    private static final String PREF_COUNTRY = "app.country";

    /**
     * German until the user picks another language in LanguageDialog.
     */
    public static Language getLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_LANGUAGE, Language.DE.name());
        return Language.valueOf(language);
    }

    public static void setLanguage(Context context, Language language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_LANGUAGE, language.name()).apply();
    }

    /**
     * Germany until the user picks another country in the settings; never null.
     */
    public static String getCountry(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_COUNTRY, COUNTRY_DE);
    }

    public static void setCountry(Context context, String country) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_COUNTRY, country).apply();
    }

    /**
     * Swiss ingredient names are shown when the stored country is Switzerland.
     */
    public static boolean isSwissGerman() {
        return COUNTRY_CH.equals(getCountry(MainApplication.getInstance()));
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void showDialog(AppCompatActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Opens the store page of packageName; referrer names the app the user came from.
     */
    public static void openPlayStore(String packageName, Context context, String referrer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, storeUri(packageName, referrer));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * This app's own store page, where the user can rate it.
     */
    public static void openPlayStore(Activity activity) {
        openPlayStore(getAppPackageName(activity), activity, getAppPackageName(activity));
    }

    private static Uri storeUri(String packageName, String referrer) {
        return Uri.parse("market://details?id=" + packageName + "&referrer=utm_source%3D" + referrer);
    }

    public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    public static void openImpressum(Activity activity) {
        openWebsite(activity, activity.getString(R.string.impressum_url));
    }

    public static void openDataPrivacy(Activity activity) {
        openWebsite(activity, activity.getString(R.string.data_privacy_url));
    }

    public static String readAssetFile(Context context, String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * A rate prompt only makes sense where a store app can open this app's rating page.
     */
    public static boolean isEligible(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, storeUri(getAppPackageName(context), getAppPackageName(context)));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
