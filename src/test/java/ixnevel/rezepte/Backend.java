package ixnevel.rezepte;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.RecipeBackend;
import ixnevel.model.AppConfig;
import ixnevel.rezepte.utils.AdPrefs;
import pizza.rezepte.R;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in the test's JVM, lets the main looper deliver what the app's
 * background calls post to it, and opens screens the way the app opens them.
 */
public class Backend {

    static final String CATEGORY = "https://api.recipe-service.example/category/";

    /**
     * Called from @Before, after Robolectric has set up its security providers.
     */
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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts app opens the way the launcher does, without waiting for its config.
     */
    static void openApp(int times) {
        for (int i = 0; i < times; i++) {
            Robolectric.buildActivity(MainActivity.class).create();
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Stores a backend config as MainActivity does after loading one.
     */
    static void storeConfig(String json) {
        AdPrefs.setConfig(app(), new Gson().fromJson(json, AppConfig.class));
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens a category's list as its home tile does and waits for its cards.
     */
    static RecipeListActivity openCategory(String category) throws InterruptedException {
        return loaded(open(RecipeListActivity.class, categoryIntent(category)));
    }

    static Intent categoryIntent(String category) {
        return new Intent(app(), RecipeListActivity.class).putExtra("url", CATEGORY + category)
                .putExtra("title", category);
    }

    static RecipeListActivity loaded(RecipeListActivity list) throws InterruptedException {
        final ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        return list;
    }

    static List<Class<?>> cardTypes(RecipeListActivity list) {
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        List<Class<?>> types = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            types.add(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        return types;
    }

    static RecipeDetailFragment card(RecipeListActivity list, String name) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecipeDetailFragment
                    && name.equals(((RecipeDetailFragment) fragment).getRecipe().getName())) {
                return (RecipeDetailFragment) fragment;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * The lines logged under tag since the test began.
     */
    static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
