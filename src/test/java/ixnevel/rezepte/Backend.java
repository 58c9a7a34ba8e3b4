package ixnevel.rezepte;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.RecipeBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in the test's JVM and lets the main looper deliver what the app's
 * background calls post to it, until the condition holds.
 */
public class Backend {

    public static void start() throws Exception {
        RecipeBackend.start();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
