/*
 * Shows three country checkboxes for DE, AT and CH and makes them act as a single choice backed by
 * the country stored through AppUtils. onCreate ticks the box that matches the stored country.
 * While the fragment is resumed it listens to the default shared preferences. When one box turns
 * on, its country is stored and the other two are cleared; turning a box off stores nothing.
 */
package ixnevel.rezepte;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import pizza.rezepte.R;

import ixnevel.rezepte.utils.AppUtils;

public class SettingsCountryFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_country);

        // Only DE, AT and CH are matched; for any other stored value no box is touched here.
        // equals is called on the returned value, so it must not be null.
        String country = AppUtils.getCountry(getActivity().getApplicationContext());
        if (country.equals(AppUtils.COUNTRY_DE)) {
            setCountryOptionChecked(R.string.settings_country_de_key, true);
        } else if (country.equals(AppUtils.COUNTRY_AT)) {
            setCountryOptionChecked(R.string.settings_country_at_key, true);
        } else if (country.equals(AppUtils.COUNTRY_CH)) {
            setCountryOptionChecked(R.string.settings_country_ch_key, true);
        }
    }

    /**
     * Looks the preference up by the key held in the given string resource and casts it. The key
     * must therefore belong to a CheckBoxPreference in the loaded screen, or the cast or the call
     * on a null lookup throws.
     */
    private void setCountryOptionChecked(int id, boolean checked){
        CheckBoxPreference preference = (CheckBoxPreference) getPreferenceScreen()
                .findPreference(getString(id));
        preference.setChecked(checked);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause keeps preference changes from reaching a
        // fragment that is no longer in front.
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
        // Clearing the other boxes below writes false under their keys, which calls back into this
        // method. Those calls read false and do nothing, so there is no loop. Example: ticking AT
        // stores COUNTRY_AT, then DE and CH are set to false and their callbacks return early.
        if(s.equals(getString(R.string.settings_country_de_key))){
            if(sharedPreferences.getBoolean(s, false)){
                AppUtils.setCountry(getActivity().getApplicationContext(), AppUtils.COUNTRY_DE);
                setCountryOptionChecked(R.string.settings_country_at_key, false);
                setCountryOptionChecked(R.string.settings_country_ch_key, false);
            }
        }else if(s.equals(getString(R.string.settings_country_at_key))){
            if(sharedPreferences.getBoolean(s, false)){
                AppUtils.setCountry(getActivity().getApplicationContext(), AppUtils.COUNTRY_AT);
                setCountryOptionChecked(R.string.settings_country_de_key, false);
                setCountryOptionChecked(R.string.settings_country_ch_key, false);
            }
        }else if(s.equals(getString(R.string.settings_country_ch_key))){
            if(sharedPreferences.getBoolean(s, false)){
                AppUtils.setCountry(getActivity().getApplicationContext(), AppUtils.COUNTRY_CH);
                setCountryOptionChecked(R.string.settings_country_de_key, false);
                setCountryOptionChecked(R.string.settings_country_at_key, false);
            }
        }
    }
}
