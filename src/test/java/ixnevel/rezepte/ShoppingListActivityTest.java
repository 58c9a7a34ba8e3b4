/*
 * Exercises the shopping list screen against the ShopItem table of the app's own DAO session,
 * after Backend.start. Tests either insert rows into the DAO before setting up the activity, or
 * act through the screen with the floating button, dialogs and row clicks. They then compare the
 * RecyclerView's rows with the DAO's count and fields. Backend.idle follows each action that opens
 * or confirms a dialog, so the dialog and its result are ready before the next step.
 */
package ixnevel.rezepte;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import java.util.Date;
import java.util.List;

import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemType;
import pizza.rezepte.R;

import static ixnevel.rezepte.Backend.app;
import static ixnevel.rezepte.Backend.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListActivityTest {

    private ShopItemDao dao;

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // The DAO comes from the app's own session, so rows inserted here are the ones the
        // activity reads.
        dao = ((MainApplication) app()).getDaoSession().getShopItemDao();
    }

    /**
     * A RecyclerView only creates its child rows when it is laid out, so this measures and lays it
     * out on every call. Calling it again after a change picks up the rebound rows.
     */
    private static RecyclerView rows(ShoppingListActivity activity) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.recyclerViewNotes);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    /**
     * Reads the firstLine text of each attached child in screen order, so only rows that fit the
     * laid-out height are counted.
     */
    private static List<String> texts(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.firstLine)).getText().toString());
        }
        return texts;
    }

    /**
     * Opens the add dialog with the floating button, types the text, confirms with the positive
     * button and lets the result settle.
     */
    private static void addOwnItem(ShoppingListActivity activity, String text) {
        activity.findViewById(R.id.fab).performClick();
        Backend.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom area can wrap the EditText in layouts, so this descends through first
        // children until it reaches one.
        View view = dialog.findViewById(R.id.custom);
        while (!(view instanceof EditText)) {
            view = ((ViewGroup) view).getChildAt(0);
        }
        ((EditText) view).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
    }

    @Test
    public void ownItemIsAddedCrossedAndItsListDeleted() throws Exception {
        ShoppingListActivity activity = Robolectric.setupActivity(ShoppingListActivity.class);
        addOwnItem(activity, "Milch");
        RecyclerView rows = rows(activity);
        // A single own item gives two rows: the "Eigene Einträge" header, then the item.
        assertEquals(Arrays.asList("Eigene Einträge", "Milch"), texts(rows));

        // Clicking the item's text crosses it. The test checks both the strike-through flag on the
        // rebound row and the crossed column in the store.
        rows.getChildAt(1).findViewById(R.id.firstLine).performClick();
        TextView milk = (TextView) rows(activity).getChildAt(1).findViewById(R.id.firstLine);
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(dao.queryBuilder().where(ShopItemDao.Properties.Text.eq("Milch")).unique().isCrossed());

        // Row 0 is the header. Its delete icon asks for confirmation, and confirming shows
        // "Gelöscht" and empties both the table and the list.
        rows(activity).getChildAt(0).findViewById(R.id.deleteImg).performClick();
        Backend.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals("Gelöscht", ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.count());
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void emptyOwnItemAddsNothing() throws Exception {
        ShoppingListActivity activity = Robolectric.setupActivity(ShoppingListActivity.class);
        // Text of two spaces stores nothing, not even the header row.
        addOwnItem(activity, "  ");

        assertEquals(0, dao.count());
    }

    @Test
    public void deleteKeepsTheListWhileUncrossedItemsRemain() throws Exception {
        // Three rows share recipe id 101: the recipe row, crossed flour and uncrossed yeast.
        dao.insert(new ShopItem(null, "Pizza Margherita", "101", new Date(1), false, 4, "", ShopItemType.RECIPE));
        dao.insert(new ShopItem(null, "500 g Mehl", "101", new Date(2), true, 4, "Backwaren", ShopItemType.INGREDIENT));
        dao.insert(new ShopItem(null, "1/2 Würfel Hefe", "101", new Date(3), false, 4, "Backwaren", ShopItemType.INGREDIENT));
        ShoppingListActivity activity = Robolectric.setupActivity(ShoppingListActivity.class);

        // Deleting list 101 removes only the crossed flour because yeast is still uncrossed, so
        // the count goes from 3 to 2. The screen shows the category header and the yeast, but not
        // the recipe row.
        activity.onDelete("101");
        assertEquals(Arrays.asList("Backwaren", "1/2 Würfel Hefe"), texts(rows(activity)));
        assertEquals(2, dao.count());
    }

    @Test
    public void rowsAreGroupedUnderTheirCategoriesAndRecipeRowsStayHidden() throws Exception {
        // Ingredients from recipes 101 and 102 fall under two categories; the recipe row has an
        // empty category.
        dao.insert(new ShopItem(null, "Pizza Margherita", "101", new Date(1), false, 4, "", ShopItemType.RECIPE));
        dao.insert(new ShopItem(null, "400 g Tomaten", "101", new Date(2), false, 4, "Obst & Gemüse", ShopItemType.INGREDIENT));
        dao.insert(new ShopItem(null, "250 g Mozzarella", "101", new Date(3), false, 4, "Milchprodukte", ShopItemType.INGREDIENT));
        dao.insert(new ShopItem(null, "100 g Sahne", "102", new Date(4), false, 2, "Milchprodukte", ShopItemType.INGREDIENT));
        RecyclerView rows = rows(Robolectric.setupActivity(ShoppingListActivity.class));

        // Rows are not in insertion order: Milchprodukte comes first although Tomaten were
        // inserted before any dairy item. Each header is followed by its items, and the recipe row
        // does not appear.
        assertEquals(Arrays.asList("Milchprodukte", "100 g Sahne", "250 g Mozzarella", "Obst & Gemüse", "400 g Tomaten"),
                texts(rows));
        // The adapter marks a category header with view type 3 and an item row with 0.
        assertEquals(3, rows.getAdapter().getItemViewType(0));
        assertEquals(0, rows.getAdapter().getItemViewType(1));
    }

    @Test
    public void recipeOpensByItsIdWithTheStoredPortions() throws Exception {
        ShoppingListActivity activity = Robolectric.setupActivity(ShoppingListActivity.class);
        // Starts the recipe list with id 201 and 4 portions, then opens the intent that was
        // started. The bar title must be the passed name, and the card must use the passed portion
        // count.
        RecipeListActivity.startWithRecipeId(activity, "201", "Spaghetti Carbonara", 4);
        RecipeListActivity list = Backend.loaded(Backend.open(RecipeListActivity.class, nextStarted()));

        assertEquals("Spaghetti Carbonara", list.getSupportActionBar().getTitle());
        View card = Backend.card(list, "Spaghetti Carbonara").getView();
        assertEquals("Zutaten für 4 Portionen:", ((TextView) card.findViewById(R.id.ingredientsLabelTV)).getText().toString());
    }
}
