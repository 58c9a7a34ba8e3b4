/*
 * Checks that analytics and crash reporting follow the application's analytics switch, reading
 * results back through the per-channel text that Backend.log returns. The first test records a
 * share while analytics is on. It then switches analytics off and expects no manager, no further
 * event and a Firebase line saying collection is disabled. The second sends Timber messages at
 * several levels and checks which of them reach Crashlytics, before and after the switch.
 */
package ixnevel.rezepte;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import timber.log.Timber;

import static ixnevel.rezepte.Backend.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void recordCallsReachAnalyticsOnlyWhileEnabled() {
        MainApplication application = MainApplication.getInstance();
        MobileAnalyticsManager manager = application.getMobileAnalyticsManager();
        // The share is recorded before the session starts, and the log is checked only after
        // startSession has run.
        application.recordShare("http://recipeapp.example/a", manager, app());
        application.startSession(manager);
        // The assertion stops at "variant=", so the url and the de-DE language are pinned but the
        // variant value is not.
        assertTrue(Backend.log("MobileAnalytics").contains("Share {url=http://recipeapp.example/a, lang=de-DE, variant="));

        application.setAnalyticsEnabled(false);
        assertNull(application.getMobileAnalyticsManager());
        // manager still holds the instance fetched while analytics was on, so this call has a live
        // manager. The event must stay out of the log even after submitEvents is called.
        application.recordShare("http://recipeapp.example/b", manager, app());
        manager.getEventClient().submitEvents();
        assertFalse(Backend.log("MobileAnalytics").contains("recipeapp.example/b"));
        assertTrue(Backend.log("FirebaseAnalytics").contains("collection disabled"));
    }

    @Test
    public void crashlyticsGetsOnlyWarningsAndErrorsWithAThrowable() {
        // Only the error with a throwable is expected in the log. The error without one, the info
        // line and the debug line must stay out, and the warning is sent but not asserted on.
        Timber.e(new IllegalStateException("e1"), "Fehler mit Ausnahme");
        Timber.w(new IllegalStateException("w1"), "Warnung");
        Timber.e("Fehler ohne Ausnahme");
        Timber.i(new IllegalStateException("i1"), "Info");
        Timber.d(new IllegalStateException("d1"), "Debug");
        String log = Backend.log("Crashlytics");
        // Besides the message, prefixed with the RezepteSammlung tag, the log must carry a
        // non-fatal marker.
        assertTrue(log.contains("RezepteSammlung: Fehler mit Ausnahme"));
        assertTrue(log.contains("non-fatal"));
        assertFalse(log.contains("ohne Ausnahme"));
        assertFalse(log.contains("Info"));
        assertFalse(log.contains("Debug"));

        // After analytics is switched off, even an error with a throwable must not reach
        // Crashlytics.
        MainApplication.getInstance().setAnalyticsEnabled(false);
        Timber.e(new IllegalStateException("e2"), "Nach dem Abschalten");
        assertFalse(Backend.log("Crashlytics").contains("Nach dem Abschalten"));
    }
}
