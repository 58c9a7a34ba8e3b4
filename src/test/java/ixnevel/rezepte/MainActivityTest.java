/*
 * Robolectric tests that drive the launcher against a local RecipeBackend started before each
 * test. They pump the main looper until the config's tiles arrive, then check the tiles, their
 * clicks, the menu targets, the first-start and rate dialogs and the analytics log. Opens are
 * counted by creating MainActivity, so the number of creates before a test's final setup decides
 * which tiles and which dialog appear.
 */
package ixnevel.rezepte;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixnevel.rezepte.dialog.RateDialog;
import ixnevel.rezepte.utils.AppUtils;
import pizza.rezepte.R;

import static ixnevel.rezepte.Backend.app;
import static ixnevel.rezepte.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void startBackend() throws Exception {
        // Each test needs the backend running before any activity enqueues its config load.
        Backend.start();
    }

    /**
     * Waits until the adapter holds more than one item, then measures and lays out the grid at
     * 1080x1920 so that child views exist for titles() and for clicks.
     */
    static RecyclerView tiles(MainActivity home) throws InterruptedException {
        final RecyclerView grid = (RecyclerView) home.findViewById(R.id.categoriesRV);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 1);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, and a child without a title view, such as the loading
        // footer, is skipped.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.categoryTitleTxt);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void startShowsTheBackendsCategoryTiles() throws Exception {
        // This is the first open, so tiles that ask for more opens are still filtered out.
        RecyclerView grid = tiles(Robolectric.setupActivity(MainActivity.class));

        // Salate waits for the third open, and the tile of an unknown type stays out.
        assertEquals(Arrays.asList("Pizza", "Pasta", "Pasta-Rezepte App", "Unsere Webseite"), titles(grid));
        // The first tile spans both grid columns and the second takes one.
        assertTrue(((CategoryAdapter) grid.getAdapter()).isFullSpan(0));
        assertFalse(((CategoryAdapter) grid.getAdapter()).isFullSpan(1));
    }

    @Test
    public void tileShowsOnceTheAppWasOpenedOftenEnough() throws Exception {
        // Two bare creates count two opens without waiting for the config; the setup below is the
        // third open, which meets the Salate tile's minimum.
        Robolectric.buildActivity(MainActivity.class).create();
        Robolectric.buildActivity(MainActivity.class).create();

        assertTrue(titles(tiles(Robolectric.setupActivity(MainActivity.class))).contains("Salate"));
    }

    @Test
    public void promoTilesOpenTheStoreAndTheWebsite() throws Exception {
        RecyclerView grid = tiles(Robolectric.setupActivity(MainActivity.class));

        // Children 2 and 3 are the promo tiles in the order titles() reported.
        grid.getChildAt(2).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI names the promoted app's package and carries this app's package as
        // referrer, as AppUtils builds it.
        assertEquals("market://details?id=pasta.rezepte&referrer=utm_source%3Dpizza.rezepte", store.getDataString());
        assertEquals("Play Store wird geöffnet …", ShadowToast.getTextOfLatestToast());

        grid.getChildAt(3).performClick();
        assertEquals(Uri.parse("http://recipeapp.example/"), nextStarted().getData());
        assertEquals("Webseite wird geöffnet …", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuReachesSearchBookmarksShoppingListLanguageAndSettings() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Passing true submits the query, which fires onQueryTextSubmit and starts the search
        // list.
        search.setQuery("Tomaten", true);
        Intent searchIntent = nextStarted();
        assertEquals(Intent.ACTION_SEARCH, searchIntent.getAction());
        assertEquals("Tomaten", searchIntent.getStringExtra(SearchManager.QUERY));
        assertEquals(RecipeListActivity.class.getName(), searchIntent.getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.menu_bookmarks);
        // The bookmarks entry reaches the list through the load_bookmarked_recipes extra, not
        // through a separate activity.
        assertTrue(nextStarted().getBooleanExtra("load_bookmarked_recipes", false));
        shadowOf(home).clickMenuItem(R.id.menu_shopping_list);
        assertEquals(ShoppingListActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_language);
        // AppUtils.showDialog tags a dialog with its simple class name, so the test polls until
        // that fragment is committed.
        Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("LanguageDialog") != null);
    }

    @Test
    public void languagePickedIsStoredAndSentWithAnalytics() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_language);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        assertEquals(AppUtils.Language.EN_GB, AppUtils.getLanguage(home));
        MainApplication.getInstance().recordSearch("Pizza", home.analyticsManager, home);
        MainApplication.getInstance().startSession(home.analyticsManager);
        // The search event is expected to carry the newly stored language written as en-GB.
        assertTrue(Backend.log("MobileAnalytics").contains("Search {name=Pizza, lang=en-GB"));
    }

    @Test
    public void firstStartGreetsAndOffersTheSettings() throws Exception {
        // On a fresh install the open count is 1 after this launch, so the welcome dialog shows
        // instead of the rate prompt.
        Robolectric.setupActivity(MainActivity.class);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Willkommen!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs work the click posted to the main looper before the started activity is
        // checked.
        Backend.idle();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void ratePromptComesOnTheNinthOpenWhereAStoreCanRate() throws Exception {
        Intent rate = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=pizza.rezepte&referrer=utm_source%3Dpizza.rezepte"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registering a resolver for the store intent lets AppUtils.isEligible find a store app;
        // without it no rate prompt appears.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(rate, store);
        // Eight creates are opens 1 to 8, and the reset drops the first open's welcome dialog so
        // the latest dialog is the one from the ninth open.
        for (int i = 0; i < 8; i++) {
            Robolectric.buildActivity(MainActivity.class).create();
        }
        ShadowDialog.reset();

        Robolectric.setupActivity(MainActivity.class);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("App bewerten", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The positive button opens the app's own store page with the same URI and shows a
        // thank-you toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals(rate.getData(), nextStarted().getData());
        assertEquals("Vielen Dank!", ShadowToast.getTextOfLatestToast());
        // After rating, the prompt counts as due, which is the same state that lets after-rate
        // interstitials through in AdPrefsTest.
        assertTrue(RateDialog.isRatePromptDue(app()));
    }

    @Test
    public void leavingTheAppIsRecorded() throws Exception {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // A back press records the event and still finishes the activity.
        home.onBackPressed();
        MainApplication.getInstance().startSession(home.analyticsManager);

        assertTrue(home.isFinishing());
        assertTrue(Backend.log("MobileAnalytics").contains("BackPressed"));
    }
}
