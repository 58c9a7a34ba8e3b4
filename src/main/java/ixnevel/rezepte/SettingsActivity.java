/*
 * Sets up the toolbar with an up arrow, adds the two settings fragments only on a fresh start, and
 * treats the up arrow as a plain finish.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pizza.rezepte.R;

/**
 * Shows the general and the country settings one above the other.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The framework fragments are added once; after a recreation they are restored.
        if (savedInstanceState == null) {
            // These go through the framework FragmentManager, not the support one that
            // AppUtils.showDialog uses, so they must be framework fragments.
            getFragmentManager().beginTransaction()
                    .add(R.id.settingsGeneralLyt, new SettingsGeneralFragment())
                    .add(R.id.settingsCountryLyt, new SettingsCountryFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever screen opened settings, such as the launcher menu or
            // the first-start dialog, instead of navigating to a fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
