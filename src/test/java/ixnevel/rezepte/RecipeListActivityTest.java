/*
 * Robolectric tests of the recipe list screen. They cover opening a category from the home tiles,
 * the card types the remote config adds, the promo card links, search, deep links, the fast-access
 * list and failed loads with retry. They also cover the two tutorials and the banner, interstitial
 * and native ad placements. Each test starts Backend and stores any config it needs before the
 * list is opened. It then drives the activity through views, menu items and the main looper, and
 * reads card counts from the page indicator as "position von total".
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import pizza.rezepte.R;

import static ixnevel.rezepte.Backend.app;
import static ixnevel.rezepte.Backend.nextStarted;
import static ixnevel.rezepte.Backend.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeListActivityTest {

    /**
     * Config template for the ad tests. The three %s fill, in order, ban_list_enabled,
     * int_list_enabled and int_list_back_enabled, while int_min_opened_time is fixed at 0.
     */
    static final String ADS = "{\"promo_cards_enabled\":true,\"nat_enabled\":true,\"ban_list_enabled\":%s,"
            + "\"int_list_enabled\":%s,\"int_list_back_enabled\":%s,\"int_min_opened_time\":0}";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Reads the page indicator text, such as "1 von 5".
     */
    private static String indicator(RecipeListActivity list) {
        return ((TextView) list.findViewById(R.id.pageIndicatorTxt)).getText().toString();
    }

    @Test
    public void categoryTileOpensItsRecipesWithAPageIndicator() throws Exception {
        // The first home tile is the Pizza category, whose list holds five cards.
        MainActivityTest.tiles(Robolectric.setupActivity(MainActivity.class)).getChildAt(0).performClick();

        RecipeListActivity list = Backend.loaded(open(RecipeListActivity.class, nextStarted()));
        assertEquals("Pizza", list.getSupportActionBar().getTitle());
        assertEquals("1 von 5", indicator(list));
        assertEquals("Pizza Margherita", ((TextView) Backend.card(list, "Pizza Margherita").getView()
                .findViewById(R.id.recipeNameTV)).getText().toString());
    }

    @Test
    public void promoAndNativeCardsFollowTheConfigAndUnknownTypesAreDropped() throws Exception {
        // With both flags on, the pizza list holds its two recipes followed by the app promo, the
        // website promo and the native ad. Switching either flag off removes only its own cards
        // and keeps the order of the rest.
        Backend.storeConfig("{\"promo_cards_enabled\":true,\"nat_enabled\":true}");
        assertEquals(Arrays.asList(RecipeDetailFragment.class, RecipeDetailFragment.class, PromoAppFragment.class,
                PromoWebsiteFragment.class, NativeAdFragment.class), Backend.cardTypes(Backend.openCategory("pizza")));

        Backend.storeConfig("{\"promo_cards_enabled\":false,\"nat_enabled\":true}");
        assertEquals(Arrays.asList(RecipeDetailFragment.class, RecipeDetailFragment.class, NativeAdFragment.class),
                Backend.cardTypes(Backend.openCategory("pizza")));

        Backend.storeConfig("{\"promo_cards_enabled\":true,\"nat_enabled\":false}");
        assertEquals(Arrays.asList(RecipeDetailFragment.class, RecipeDetailFragment.class, PromoAppFragment.class,
                PromoWebsiteFragment.class), Backend.cardTypes(Backend.openCategory("pizza")));
    }

    @Test
    public void promoCardsOpenTheStoreAndTheWebsite() throws Exception {
        Backend.storeConfig("{\"promo_cards_enabled\":true}");
        RecipeListActivity list = Backend.openCategory("pizza");
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        // Moving to page 3 and idling lets the pager create the promo card fragments, so the loop
        // finds them among the attached fragments.
        pager.setCurrentItem(3);
        Backend.idle();

        for (android.support.v4.app.Fragment card : list.getSupportFragmentManager().getFragments()) {
            if (card instanceof PromoAppFragment) {
                card.getView().findViewById(R.id.downloadBtn).performClick();
                // The download button opens a market details link for another package, with this
                // app's package as the utm_source referrer.
                assertEquals("market://details?id=pasta.rezepte&referrer=utm_source%3Dpizza.rezepte",
                        nextStarted().getDataString());
            } else if (card instanceof PromoWebsiteFragment) {
                // The website card hides its download button. Its info button starts an intent for
                // the site and announces it with a toast.
                assertEquals(View.GONE, card.getView().findViewById(R.id.downloadBtn).getVisibility());
                card.getView().findViewById(R.id.infoWebsiteBnt).performClick();
                assertEquals(Uri.parse("http://recipeapp.example/"), nextStarted().getData());
                assertEquals("Webseite wird geöffnet …", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void searchShowsMatchesAndClosesWhenNothingIsFound() throws Exception {
        // The search intent targets the list activity with SearchManager.QUERY; "tomaten" matches
        // three recipes.
        Intent search = new Intent(app(), RecipeListActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, "tomaten");
        RecipeListActivity list = Backend.loaded(open(RecipeListActivity.class, search));
        assertEquals("Suche: tomaten", list.getSupportActionBar().getTitle());
        assertEquals("1 von 3", indicator(list));

        // A copy of the same intent whose query matches nothing makes the activity finish itself
        // and show a toast.
        final RecipeListActivity none = open(RecipeListActivity.class,
                new Intent(search).putExtra(SearchManager.QUERY, "Sushi"));
        Backend.waitFor(none::isFinishing);
        assertEquals("Keine Rezepte gefunden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkLoadsTheRecipeNamedInThePagesMetaTags() throws Exception {
        // The link carries only the page address, yet the list must come up titled with the recipe
        // and holding just that one card.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipeapp.example/rezepte/spaghetti-carbonara"));
        link.setClass(app(), RecipeListActivity.class);
        RecipeListActivity list = Backend.loaded(open(RecipeListActivity.class, link));

        assertEquals("Spaghetti Carbonara", list.getSupportActionBar().getTitle());
        assertEquals("1 von 1", indicator(list));
        assertNotNull(Backend.card(list, "Spaghetti Carbonara"));
    }

    @Test
    public void fastAccessJumpsToThePickedRecipeAndAsksToWaitBeforeLoading() throws Exception {
        // The failing intent shows the retry layout. Asking for the fast-access list then only
        // produces a toast, because no recipes are loaded.
        final RecipeListActivity failed = open(RecipeListActivity.class, failing());
        Backend.waitFor(() -> failed.findViewById(R.id.retryLyt).getVisibility() == View.VISIBLE);
        shadowOf(failed).clickMenuItem(R.id.menu_list_recipes);
        assertEquals("Bitte warte, bis die Rezepte geladen sind", ShadowToast.getTextOfLatestToast());

        RecipeListActivity list = Backend.openCategory("pasta");
        shadowOf(list).clickMenuItem(R.id.menu_list_recipes);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first entry is Penne all'arrabbiata, which is the second pager card. So
        // picking entry 0 must move the pager to page 1, not page 0.
        assertEquals("Penne all'arrabbiata", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);

        assertEquals(1, ((ViewPager) list.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2 von 2", indicator(list));
    }

    /**
     * The url extra points the list at an address the test expects not to load, which makes the
     * list show its retry layout.
     */
    private static Intent failing() {
        return new Intent(app(), RecipeListActivity.class).putExtra("url", "https://api.recipe-service.example/fehlt");
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsAgain() throws Exception {
        final RecipeListActivity list = open(RecipeListActivity.class, failing());
        final View retry = list.findViewById(R.id.retryLyt);
        Backend.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // Retry shows the loading layout at once; since the address still fails, the retry layout
        // comes back.
        list.findViewById(R.id.retryBtn).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingLyt).getVisibility());
        Backend.waitFor(() -> retry.getVisibility() == View.VISIBLE);
    }

    @Test
    public void navigateTutorialShowsOnFirstOpensAndCloseMarksItSeen() throws Exception {
        // On the first opens, opening a category also starts the navigate tutorial.
        Backend.openCategory("pasta");
        Intent tutorial = nextStarted();
        assertEquals(TutorialNavigateRightDown.class.getName(), tutorial.getComponent().getClassName());

        TutorialNavigateRightDown screen = open(TutorialNavigateRightDown.class, tutorial);
        // Closing the tutorial finishes it and marks it seen, so the next category open starts no
        // activity.
        screen.findViewById(R.id.buttonClose).performClick();
        assertTrue(screen.isFinishing());
        Backend.openCategory("pasta");
        assertNull(nextStarted());
    }

    @Test
    public void tutorialsFollowTheOpenCount() throws Exception {
        // After openApp(4), opening a category starts no tutorial. One more app open brings up the
        // fast-access tutorial, and once that is closed the next open starts none.
        Backend.openApp(4);
        Backend.openCategory("pasta");
        assertNull(nextStarted());

        Backend.openApp(1);
        Backend.openCategory("pasta");
        Intent tutorial = nextStarted();
        assertEquals(TutorialFastAccessList.class.getName(), tutorial.getComponent().getClassName());
        TutorialFastAccessList screen = open(TutorialFastAccessList.class, tutorial);
        screen.findViewById(R.id.buttonClose).performClick();
        Backend.openCategory("pasta");
        assertNull(nextStarted());
    }

    @Test
    public void listBannerSitsBelowTheContent() throws Exception {
        // Only the banner flag is on. The banner must be the layout's second child, and the
        // content, its first child, must be placed above it.
        Backend.storeConfig(String.format(ADS, true, false, false));
        RecipeListActivity list = Backend.openCategory("pasta");

        RelativeLayout layout = (RelativeLayout) list.findViewById(R.id.relativeLyt);
        assertTrue(layout.getChildAt(1) instanceof AdView);
        assertEquals(R.id.adView, ((RelativeLayout.LayoutParams) layout.getChildAt(0).getLayoutParams())
                .getRules()[RelativeLayout.ABOVE]);
    }

    @Test
    public void startInterstitialHoldsTheRecipesBackForAtMostFourSeconds() throws Exception {
        // Only the start interstitial flag is on, after four app opens.
        Backend.storeConfig(String.format(ADS, false, true, false));
        Backend.openApp(4);
        RecipeListActivity list = open(RecipeListActivity.class, Backend.categoryIntent("pasta"));
        // After 300 ms and an idle, requested is still false, so the recipes are held back while
        // the interstitial is pending.
        Thread.sleep(300);
        Backend.idle();
        assertFalse(list.requested);

        // Advancing the main looper by four seconds must be enough for the list to load; a longer
        // hold would fail here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Backend.loaded(list);
    }

    @Test
    public void backInterstitialIsPreparedAndBackStillLeaves() throws Exception {
        Backend.storeConfig(String.format(ADS, false, false, true));
        Backend.openApp(4);
        RecipeListActivity list = Backend.openCategory("pasta");
        // The back interstitial is prepared as soon as the list opens, yet back still finishes the
        // activity.
        assertNotNull(list.interstitialAd);

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void interstitialOfANetworkTheAppLacksNeitherHoldsTheRecipesNorBack() throws Exception {
        // Four home screens are set up before the config is stored.
        for (int i = 0; i < 4; i++) {
            MainActivityTest.tiles(Robolectric.setupActivity(MainActivity.class));
        }
        Backend.storeConfig("{\"int_provider\":\"fb\",\"int_list_enabled\":true,\"int_list_back_enabled\":true,"
                + "\"int_min_opened_time\":0}");
        // With int_provider set to "fb", the list still loads at once with both recipes, and back
        // still finishes it.
        RecipeListActivity list = Backend.openCategory("pasta");
        assertEquals("1 von 2", indicator(list));

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    /**
     * Opens pasta with only native cards on; page 2, after the two recipes, holds the native card,
     * and idling creates its fragment. Fails with an AssertionError if no NativeAdFragment is
     * attached.
     */
    private static AdSize nativeCardSize() throws Exception {
        Backend.storeConfig("{\"nat_enabled\":true}");
        RecipeListActivity list = Backend.openCategory("pasta");
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(2);
        Backend.idle();
        for (android.support.v4.app.Fragment card : list.getSupportFragmentManager().getFragments()) {
            if (card instanceof NativeAdFragment) {
                return ((AdView) card.getView().findViewById(R.id.adView)).getAdSize();
            }
        }
        throw new AssertionError("no native card");
    }

    @Test
    public void nativeCardIsSmallOnAShortPortraitScreen() throws Exception {
        // The size follows the screen shape. The default test screen gives 250 by 300, a tall 360
        // by 640 dp portrait screen 250 by 370, and a flat landscape one 200 by 230.
        assertEquals(new AdSize(250, 300), nativeCardSize());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void nativeCardIsBigOnATallPortraitScreen() throws Exception {
        assertEquals(new AdSize(250, 370), nativeCardSize());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void nativeCardIsTinyOnAFlatLandscapeScreen() throws Exception {
        assertEquals(new AdSize(200, 230), nativeCardSize());
    }
}
