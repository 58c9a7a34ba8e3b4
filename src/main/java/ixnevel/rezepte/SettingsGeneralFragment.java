/*
 * Builds the general settings screen. Three entries open the imprint, the privacy page and a
 * licence text, and a preference listener forwards the analytics switch to MainApplication. The
 * click handlers are set once in onCreate, while the listener is active only from onResume to
 * onPause. Failures in showing the licences or applying the analytics value are printed and
 * otherwise ignored.
 */
package ixnevel.rezepte;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import pizza.rezepte.R;

import ixnevel.rezepte.utils.AppUtils;

public class SettingsGeneralFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_general);

        // setOnPreferenceClickListener is called on the lookup result directly, so each key must
        // exist in settings_general. Returning true from a handler marks the click as consumed.
        findPreference(getActivity().getString(R.string.settings_impressum))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppUtils.openImpressum(getActivity());
                        return true;
                    }
                });

        findPreference(getActivity().getString(R.string.settings_data_privacy))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppUtils.openDataPrivacy(getActivity());
                        return true;
                    }
                });

        findPreference(getActivity().getString(R.string.settings_licences))
                .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            // Reads the whole licences.txt asset into one string. If reading the
                            // asset or building the dialog throws, the catch prints it and no
                            // dialog appears, but the click still counts as handled.
                            String licences = AppUtils.readAssetFile(getActivity(), "licences.txt");
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.settings_licences))
                                    .setMessage(licences)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Changes to any other key are ignored.
        boolean changed = s.equals(getString(R.string.analyticsEnabledKey));

        try {
            if (changed) {
                // Detaching before applying the value and reattaching afterwards keeps preference
                // writes made during setAnalyticsEnabled from re-entering this method. The inner
                // catch makes sure reattaching still runs if that call throws.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
                try {
                    // Falls back to true when the key has no stored value, so analytics counts as
                    // on until it is switched off.
                    boolean isAnalyticsEnabled = sharedPreferences.getBoolean(
                            getString(R.string.analyticsEnabledKey), true);
                    MainApplication.getInstance().setAnalyticsEnabled(isAnalyticsEnabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
