/*
 * Robolectric tests of AdPrefs, where each test stores a config JSON through Backend.storeConfig,
 * moves the open counter with Backend.openApp, and checks the answers, starting from the empty
 * shared preferences Robolectric gives every test.
 */
package ixnevel.rezepte;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixnevel.rezepte.dialog.RateDialog;
import ixnevel.rezepte.utils.AdPrefs;

import static ixnevel.rezepte.Backend.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdPrefsTest {

    @Test
    public void withoutAConfigNoAdShowsAndTheNetworkIsAdmob() {
        // No config is stored here, so AdPrefs reads a new AppConfig and every flag is at its
        // default.
        assertFalse(AdPrefs.isBannerListEnabled(app()));
        assertFalse(AdPrefs.isNativeAdEnabled(app()));
        assertFalse(AdPrefs.arePromosEnabled(app()));
        assertFalse(AdPrefs.isStartInterstitialEnabled(app()));
        assertFalse(AdPrefs.isBackInterstitialEnabled(app()));
        assertEquals("admob", AdPrefs.getAdNetwork(app()));
    }

    @Test
    public void networkFallsBackToAdmobForAnUnknownName() {
        // A name spelled differently, here only in case, reads back as admob, while fb is kept.
        Backend.storeConfig("{\"int_provider\":\"fb\"}");
        assertEquals("fb", AdPrefs.getAdNetwork(app()));
        Backend.storeConfig("{\"int_provider\":\"AdMob\"}");
        assertEquals("admob", AdPrefs.getAdNetwork(app()));
    }

    @Test
    public void interstitialsWaitForTheConfiguredNumberOfOpens() {
        Backend.storeConfig("{\"int_list_enabled\":true,\"int_list_back_enabled\":true,\"int_min_opened_time\":3}");
        // Two opens are below the minimum of 3, so both interstitials stay off; the third open
        // reaches 3 >= 3.
        Backend.openApp(2);
        assertFalse(AdPrefs.isStartInterstitialEnabled(app()));
        assertFalse(AdPrefs.isBackInterstitialEnabled(app()));

        Backend.openApp(1);
        assertTrue(AdPrefs.isStartInterstitialEnabled(app()));
        assertTrue(AdPrefs.isBackInterstitialEnabled(app()));
    }

    @Test
    public void aShownInterstitialBlocksTheNextForTheConfiguredHours() {
        Backend.storeConfig("{\"int_list_enabled\":true,\"int_max_every_x_hours\":0}");
        // With nothing recorded the last-shown time reads 0, so the gap is the full current epoch
        // time and passes.
        assertTrue(AdPrefs.isStartInterstitialEnabled(app()));

        AdPrefs.recordInterstitialShown(app());
        assertFalse(AdPrefs.isStartInterstitialEnabled(app()));
    }

    @Test
    public void afterRateInterstitialsWaitUntilTheRatePromptIsDue() {
        Backend.storeConfig("{\"int_list_enabled\":true,\"int_after_rate\":true}");
        // On a fresh install the rate prompt is not due, so after-rate interstitials are held back
        // until disableRatePrompt makes it due.
        assertFalse(AdPrefs.isStartInterstitialEnabled(app()));

        RateDialog.disableRatePrompt(app());
        assertTrue(AdPrefs.isStartInterstitialEnabled(app()));
    }
}
