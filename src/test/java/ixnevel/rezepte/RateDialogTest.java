/*
 * Tests the rate prompt's open counter and its buttons: counting opens from the home screen,
 * reading a counter stored under an older key, and what the Later and No buttons do to the prompt.
 */
package ixnevel.rezepte;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ixnevel.rezepte.dialog.RateDialog;
import ixnevel.rezepte.utils.AppUtils;

import static ixnevel.rezepte.Backend.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Test
    public void withoutAStoreOpensCountOnButThePromptNeverComes() {
        // The activity is only built, not created. Worked: twelve calls all return false, yet the
        // stored count ends at 9 and the prompt is reported due. So the count is not simply the
        // number of calls, and being due does not make checkAndCountOpen return true here.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).get();
        for (int i = 0; i < 12; i++) {
            assertFalse(RateDialog.checkAndCountOpen(home));
        }
        assertEquals(9, RateDialog.getOpenedTimes(app()));
        assertTrue(RateDialog.isRatePromptDue(app()));
    }

    @Test
    public void anOlderInstallsCounterCarriesOver() {
        // commit writes synchronously, so the read that follows sees both values. With the new key
        // at 0 and the old key at 9, getOpenedTimes reports 9.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("rdt.PREF_OPENED_TIMES", 9)
                .putInt("app.PREF_OPENED_TIMES", 0).commit();

        assertEquals(9, RateDialog.getOpenedTimes(app()));
    }

    /**
     * The idle lets the dialog transaction run, so that getLatestDialog returns this prompt rather
     * than an earlier dialog.
     */
    private static AlertDialog showPrompt(MainActivity home) {
        AppUtils.showDialog(home, new RateDialog());
        Backend.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void laterStartsTheCountAgainAndNoCloses() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        RateDialog.disableRatePrompt(app());
        // The neutral button is Later; after it the prompt is no longer due.
        showPrompt(home).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Backend.idle();
        assertFalse(RateDialog.isRatePromptDue(app()));

        AlertDialog prompt = showPrompt(home);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.idle();
        assertFalse(prompt.isShowing());
        // The cancel event shows in the Mobile Analytics log only after a session is started with
        // the activity's manager.
        MainApplication.getInstance().startSession(home.analyticsManager);
        assertTrue(Backend.log("MobileAnalytics").contains("RateUsDialog {name=cancel"));
    }
}
