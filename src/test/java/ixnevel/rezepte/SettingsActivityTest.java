/*
 * Checks the settings screen under Robolectric. Each test opens a fresh SettingsActivity, finds
 * preferences by key inside the PreferenceFragments in the general and country containers, and
 * drives them through their click listeners or setChecked. Results are read from the intent
 * reported by Backend.nextStarted, from the latest dialog, from MainApplication's analytics flag
 * and from the country AppUtils stores.
 */
package ixnevel.rezepte;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ixnevel.rezepte.utils.AppUtils;
import pizza.rezepte.R;

import static ixnevel.rezepte.Backend.app;
import static ixnevel.rezepte.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity settings;

    @Before
    public void open() {
        settings = Robolectric.setupActivity(SettingsActivity.class);
    }

    /**
     * Casts whatever fragment sits in the container to PreferenceFragment and asks it for the key;
     * an unknown key gives null, so the caller's next use fails the test.
     */
    private Preference preference(int container, String key) {
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(container)).findPreference(key);
    }

    /**
     * Calls the click listener directly instead of clicking a view, so the preference list need
     * not be laid out; it only searches the general container.
     */
    private void click(String key) {
        Preference preference = preference(R.id.settingsGeneralLyt, key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void generalSettingsOpenImprintPrivacyAndLicencesAndSwitchAnalytics() {
        // Each link must start an activity whose data string is the page's address, checked in
        // click order through Backend.nextStarted.
        click("Impressum");
        assertEquals("http://recipeapp.example/impressum", nextStarted().getDataString());
        click("Datenschutz");
        assertEquals("http://recipeapp.example/datenschutz", nextStarted().getDataString());
        click("Lizenzen");
        // Licences open a dialog rather than an activity, and its message must mention greenDAO.
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) licences.findViewById(android.R.id.message)).getText().toString().contains("greenDAO"));

        // Analytics start enabled; setChecked alone, with no click, must be enough to turn them
        // off in MainApplication.
        assertTrue(MainApplication.getInstance().isAnalyticsEnabled());
        ((SwitchPreference) preference(R.id.settingsGeneralLyt, "analytics_enabled")).setChecked(false);
        assertFalse(MainApplication.getInstance().isAnalyticsEnabled());
    }

    @Test
    public void countryIsASingleChoice() {
        CheckBoxPreference de = (CheckBoxPreference) preference(R.id.settingsCountryLyt, "settings_country_de");
        CheckBoxPreference ch = (CheckBoxPreference) preference(R.id.settingsCountryLyt, "settings_country_ch");
        // Germany is the country checked at first.
        assertTrue(de.isChecked());

        // Checking Switzerland stores COUNTRY_CH and unchecks Germany, so the boxes act as a
        // single choice.
        ch.setChecked(true);
        assertEquals(AppUtils.COUNTRY_CH, AppUtils.getCountry(app()));
        assertFalse(de.isChecked());

        // Unchecking the only checked box still leaves Switzerland stored, so the setting never
        // ends up with no country.
        ch.setChecked(false);
        assertEquals(AppUtils.COUNTRY_CH, AppUtils.getCountry(app()));
    }
}
