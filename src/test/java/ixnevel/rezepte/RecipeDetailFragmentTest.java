/*
 * Robolectric tests of the recipe cards shown in the recipe list: the servings buttons rescale
 * ingredient lines and labels, and the Swiss country setting swaps words. The share button builds
 * a chooser, and the toolbar star bookmarks the card on screen. The shopping-list action writes
 * the ingredients into the greenDAO ShopItem table, also when its dialog was restored from saved
 * state. Each test starts from Backend.start and finds cards by recipe name.
 */
package ixnevel.rezepte;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemType;
import ixnevel.model.RecipeDatabase;
import ixnevel.rezepte.utils.AppUtils;
import pizza.rezepte.R;

import static ixnevel.rezepte.Backend.app;
import static ixnevel.rezepte.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailFragmentTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * Reads the text of a TextView inside a card; the cast fails if id names another kind of view.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void servingsButtonsRescaleTheIngredients() throws Exception {
        // Carbonara is stored for 2 portions. Worked: one press of the plus button gives 3
        // portions, so each amount is multiplied by 3/2. That turns 250 g into 375 g and 2 Eier
        // into 3 Eier, while the unquantified Pfeffer stays as it is.
        final View card = Backend.card(Backend.openCategory("pasta"), "Spaghetti Carbonara").getView();
        assertEquals("Zutaten für 2 Portionen:", text(card, R.id.ingredientsLabelTV));
        assertEquals(" - 250 g Spaghetti\n - 100 g Speck\n - 2 Eier\n - 50 g Parmesan\n - Pfeffer",
                text(card, R.id.ingredientsTV));
        assertEquals("Zubereitung (20 Min.):", text(card, R.id.instructionsLabelTV));
        assertTrue(text(card, R.id.instructionsTV).startsWith("1. Spaghetti in Salzwasser bissfest kochen.\n\n2. Speck"));
        assertEquals("Foto: Rezepte-Team", text(card, R.id.recipeCreditsTV));
        // The image credits become visible only once loading is done, and by then the loading
        // layout must be gone.
        Backend.waitFor(() -> card.findViewById(R.id.recipeCreditsTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, card.findViewById(R.id.loadingImageLyt).getVisibility());

        card.findViewById(R.id.incNumServingsImg).performClick();
        assertEquals("Zutaten für 3 Portionen:", text(card, R.id.ingredientsLabelTV));
        assertEquals(" - 375 g Spaghetti\n - 150 g Speck\n - 3 Eier\n - 75 g Parmesan\n - Pfeffer",
                text(card, R.id.ingredientsTV));

        // Three presses from 3 portions end at 1, not 0, so the count stops at one. The label then
        // switches to the singular Portion, and 250 g scales to 125 g.
        for (int i = 0; i < 3; i++) {
            card.findViewById(R.id.decNumServingsImg).performClick();
        }
        assertEquals("Zutaten für 1 Portion:", text(card, R.id.ingredientsLabelTV));
        assertTrue(text(card, R.id.ingredientsTV).startsWith(" - 125 g Spaghetti\n - 50 g Speck\n - 1 Eier"));

        // Pizza Margherita has no servings count and falls back to persons, so its label says
        // Personen. Going from 4 to 5 multiplies each amount by 5/4, which yields fractions such
        // as 1 7/8 for teaspoons. The Teig: heading line passes through unchanged.
        View personsOnly = Backend.card(Backend.openCategory("pizza"), "Pizza Margherita").getView();
        assertEquals("Zutaten für 4 Personen:", text(personsOnly, R.id.ingredientsLabelTV));
        personsOnly.findViewById(R.id.incNumServingsImg).performClick();
        assertEquals("Zutaten für 5 Personen:", text(personsOnly, R.id.ingredientsLabelTV));
        assertTrue(text(personsOnly, R.id.ingredientsTV).startsWith(" - Teig:\n - 625 g Mehl\n - 1 7/8 TL Salz\n - 375 ml Wasser"));
    }

    @Test
    public void swissWordsShowWhenTheCountryIsSwitzerland() throws Exception {
        // The country is set before the category is opened; the card then lists Poulet, Peperoni
        // and Rahm among its ingredients.
        AppUtils.setCountry(app(), AppUtils.COUNTRY_CH);
        View card = Backend.card(Backend.openCategory("pizza"), "Pizza mit Hähnchen und Paprika").getView();

        assertEquals(" - 1 Pizzateig\n - 200 g Poulet\n - 1 Peperoni\n - 100 g Rahm\n - 150 g Käse",
                text(card, R.id.ingredientsTV));
    }

    @Test
    public void shareSendsTheNameAndTheLink() throws Exception {
        View card = Backend.card(Backend.openCategory("pasta"), "Spaghetti Carbonara").getView();
        card.findViewById(R.id.shareImg).performClick();

        // nextStarted returns the next intent the app started. The share button starts a chooser
        // that wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Spaghetti Carbonara\n\nRezept-Link: http://recipeapp.example/rezepte/spaghetti-carbonara",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Spaghetti Carbonara - Rezept", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Idles first so the toolbar menu reflects the last bookmark change before its icon is read.
     */
    private static Drawable star(RecipeListActivity list) {
        Backend.idle();
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_bookmark).getIcon();
    }

    private static void tap(RecipeListActivity list, int item) {
        Backend.idle();
        ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void starOnTheCardOnScreenBookmarksItAndTheBookmarkListLoadsIt() throws Exception {
        // Page 1 is the second pasta card, Penne all'arrabbiata with id 202, so the star acts on
        // that card and not on the first.
        RecipeListActivity list = Backend.openCategory("pasta");
        ((ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        // The grey star means not bookmarked; the full star means bookmarked.
        assertEquals(R.drawable.ic_action_star_10_grey, shadowOf(star(list)).getCreatedFromResId());

        tap(list, R.id.menu_bookmark);
        assertEquals("Rezept gemerkt", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("202"), RecipeDatabase.getBookmarkedRecipeIds(app()));
        assertTrue(list.isBookmarked("202"));
        assertEquals(R.drawable.ic_action_star_10, shadowOf(star(list)).getCreatedFromResId());

        // The bookmark list is a separate RecipeListActivity titled Merkliste, started from the
        // original list; it loads the card with its bookmarked flag set.
        RecipeListActivity.startBookmarked(list);
        RecipeListActivity bookmarks = Backend.loaded(Backend.open(RecipeListActivity.class, nextStarted()));
        assertEquals("Merkliste", bookmarks.getSupportActionBar().getTitle());
        assertTrue(Backend.card(bookmarks, "Penne all'arrabbiata").getRecipe().isBookmarked());

        // Tapping the star again on the original list removes the bookmark, empties the stored ids
        // and turns the star grey again.
        tap(list, R.id.menu_bookmark);
        assertEquals("Rezept von der Merkliste entfernt", ShadowToast.getTextOfLatestToast());
        assertTrue(RecipeDatabase.getBookmarkedRecipeIds(app()).isEmpty());
        assertFalse(list.isBookmarked("202"));
        assertEquals(R.drawable.ic_action_star_10_grey, shadowOf(star(list)).getCreatedFromResId());
    }

    @Test
    public void addToShoppingListStoresTheIngredientsUnderTheirCategories() throws Exception {
        // Without moving the pager, the action applies to the first pasta card, Spaghetti
        // Carbonara, and asks for confirmation in an AlertDialog.
        tap(Backend.openCategory("pasta"), R.id.menu_add_to_shopping_list);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final ShopItemDao dao = ((MainApplication) app()).getDaoSession().getShopItemDao();
        // Six rows are expected: one for each ingredient line of the 2-portion Carbonara plus one
        // row for the recipe itself.
        Backend.waitFor(() -> dao.count() == 6);
        Map<String, String> categories = new HashMap<>();
        for (ShopItem item : dao.loadAll()) {
            // Keys each row by its text and packs type, category and portions into one string, so
            // a single map comparison checks every row.
            categories.put(item.getText(), item.getType() + " " + item.getCategoryType() + " " + item.getNumPortions());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("250 g Spaghetti", "INGREDIENT Nudeln & Reis 2");
        expected.put("100 g Speck", "INGREDIENT Fleisch & Fisch 2");
        expected.put("2 Eier", "INGREDIENT Milchprodukte 2");
        expected.put("50 g Parmesan", "INGREDIENT Milchprodukte 2");
        expected.put("Pfeffer", "INGREDIENT Andere 2");
        // The recipe row has an empty category, which leaves two spaces between its type and its
        // portion count.
        expected.put("Spaghetti Carbonara", "RECIPE  2");
        assertEquals(expected, categories);
    }

    @Test
    public void shoppingListDialogRestoredAfterTheProcessWasKilledStillAdds() throws Exception {
        // setup runs the full lifecycle up to resume, so the loaded list can show the
        // shopping-list dialog.
        ActivityController<RecipeListActivity> killed = Robolectric.buildActivity(RecipeListActivity.class,
                Backend.categoryIntent("pasta")).setup();
        tap(Backend.loaded(killed.get()), R.id.menu_add_to_shopping_list);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Bundle state = new Bundle();
        // Saving state and then destroying the activity mimics the process being killed with the
        // dialog open. The next activity is set up from that bundle.
        killed.pause().stop().saveInstanceState(state).destroy();

        // The dialog comes back from the saved state in the new activity, and its positive button
        // must still add all six rows.
        Robolectric.buildActivity(RecipeListActivity.class, Backend.categoryIntent("pasta")).setup(state);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final ShopItemDao dao = ((MainApplication) app()).getDaoSession().getShopItemDao();
        Backend.waitFor(() -> dao.count() == 6);
    }
}
