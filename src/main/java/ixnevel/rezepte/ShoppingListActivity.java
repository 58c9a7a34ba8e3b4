/*
 * Shows the shopping list stored through ShopItemDao and lets the user add their own items, cross
 * off ingredients, open recipes and delete lists. Items come from shoppingItemsQuery, and
 * refreshList turns them into adapter rows, adding a category row whenever the category changes.
 * Every change made through the DAO is followed by refreshList, so the screen matches the stored
 * rows. The activity is the callback target of ShoppingItemDialog, whose new text arrives in
 * onItemAdded, and of DeleteListDialog, whose listener method onDelete gets a recipe id.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.Query;

import pizza.rezepte.R;

import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemType;
import ixnevel.rezepte.dialog.DeleteListDialog;
import ixnevel.rezepte.dialog.ShoppingItemDialog;

public class ShoppingListActivity extends AppCompatActivity implements ShoppingItemDialog.ItemAddedListener, DeleteListDialog.DeleteListener {
    private ShoppingListAdapter adapter;

    private ShopItemDao shopItemDao;
    /**
     * Built in onCreate and run again by every refreshList call.
     */
    private Query<ShopItem> shoppingItemsQuery;

    /**
     * Only ingredient rows toggle; clicks on recipe, header or category rows do nothing. The
     * flipped item is handed to the DAO and the list is rebuilt from the query.
     */
    ShoppingListAdapter.IngredientClickListener checkListener = new ShoppingListAdapter.IngredientClickListener() {
        @Override
        public void onIngredientClicked(int position) {
            ShopItem shopItem = adapter.getItem(position);
            if (shopItem.getType().equals(ShopItemType.INGREDIENT)) {
                shopItem.setCrossed(!shopItem.isCrossed());
                shopItemDao.update(shopItem);
                refreshList();
            }
        }
    };

    /**
     * For a recipe row, opens the recipe list with the row's recipe id, its text as the title and
     * its stored portion count.
     */
    ShoppingListAdapter.RecipeClickListener recipeClickListener = new ShoppingListAdapter.RecipeClickListener() {
        @Override
        public void onRecipeClicked(int position) {
            ShopItem shopItem = adapter.getItem(position);
            if (shopItem.getType().equals(ShopItemType.RECIPE)) {
                RecipeListActivity.startWithRecipeId(ShoppingListActivity.this, shopItem.getRecipeId(), shopItem.getText(), shopItem.getNumPortions());
            }
        }
    };

    /**
     * Offers deletion only for recipe rows and the own-items header row, passing the row's recipe
     * id to the dialog.
     */
    ShoppingListAdapter.DeleteClickListener deleteListener = new ShoppingListAdapter.DeleteClickListener() {
        @Override
        public void onDeleteClicked(int position) {
            ShopItem shopItem = adapter.getItem(position);
            if (shopItem.getType().equals(ShopItemType.RECIPE) || shopItem.getType().equals(ShopItemType.OWN_SHOPPING_ITEM_HEADER)) {
                DeleteListDialog.show(ShoppingListActivity.this, shopItem.getRecipeId());
            }
        }
    };

    ShoppingListAdapter.ShareClickListener shareListener = new ShoppingListAdapter.ShareClickListener() {
        @Override
        public void onShareClicked(int position) {
            ShopItem shopItem = adapter.getItem(position);
            if (shopItem.getType().equals(ShopItemType.RECIPE)) {
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.shopping_list_activity_title);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShoppingItemDialog.show(ShoppingListActivity.this);
            }
        });

        // The adapter must exist before refreshList runs below, because refreshList hands its rows
        // to it.
        setupRecyclerView();
        shopItemDao = ((MainApplication) getApplication()).getDaoSession().getShopItemDao();
        shoppingItemsQuery = shopItemDao.queryBuilder().orderAsc(ShopItemDao.Properties.CategoryType)
                .orderDesc(ShopItemDao.Properties.Date)
                .build();

        refreshList();
    }

    protected void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewNotes);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShoppingListAdapter(checkListener, recipeClickListener, deleteListener, shareListener, this);
        recyclerView.setAdapter(adapter);
    }

    private void addIngredient(String text) {
        // Creates the own-items header row only when the lookup filtered by the
        // OWN_SHOPPING_ITEM_HEADER type has size 0, so later additions reuse the existing header.
        if (shopItemDao.queryBuilder().where(ShopItemDao.Properties.Type.eq(ShopItemType.OWN_SHOPPING_ITEM_HEADER)).list().size() == 0) {
            // clear() resets every calendar field first, so the header date depends only on the
            // month and year set next and not on the current time.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.MONTH, 10);
            calendar.set(Calendar.YEAR, 2030);
            Date headerDate = calendar.getTime();
            ShopItem headerItem = new ShopItem(null,
                    getString(R.string.shopping_list_header_own_items), "", headerDate, false, 0, "",
                    ShopItemType.OWN_SHOPPING_ITEM_HEADER);
            shopItemDao.insert(headerItem);
        }

        // The new row is an uncrossed INGREDIENT with a null id and the current time as its date.
        // The id logged below is read back from the item after it has been passed to the DAO.
        ShopItem newShopItem = new ShopItem(null, text,
                "", new Date(), false, 0, "",
                ShopItemType.INGREDIENT);
        shopItemDao.insert(newShopItem);
        Log.d("DaoExample", "Inserted new note, ID: " + newShopItem.getId());
        refreshList();
    }

    /**
     * Rebuilds the visible rows. Recipe rows and rows whose text ends with ':' are not shown, and
     * they reset lastCategory to null. Every other row gets a category row in front of it when its
     * non-null category differs from that of the previous shown row. Example: categories Fruit,
     * Fruit, Dairy give a Fruit row, two items, a Dairy row and one item. A recipe between the two
     * Fruit items would add a second Fruit row.
     */
    private void refreshList() {
        List<ShopItem> dbItems = shoppingItemsQuery.list();
        List<ShopItem> items = new ArrayList<>();
        String lastCategory = "";
        for (ShopItem oneDbItem : dbItems) {
            if (oneDbItem.isRecipe()) {
                lastCategory = null;
            } else if (oneDbItem.getText().endsWith(":")) {
                lastCategory = null;
            } else {
                if (oneDbItem.getCategoryType() != null && !oneDbItem.getCategoryType().equals(lastCategory)) {
                    // This category row exists only in the adapter list; it is never passed to the
                    // DAO and carries the category as both of its text fields.
                    ShopItem category = new ShopItem(null, oneDbItem.getCategoryType(), oneDbItem.getCategoryType(), new Date(), false, 0, "", ShopItemType.INGREDIENT_CATEGORY);
                    items.add(category);
                }
                items.add(oneDbItem);
                lastCategory = oneDbItem.getCategoryType();
            }
        }
        adapter.setItems(items);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation closes the screen; the item is still passed to super afterwards.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemAdded(String text) {
        addIngredient(text);
    }

    @Override
    public void onDelete(String recipeId) {
        shopItemDao.queryBuilder().where(ShopItemDao.Properties.RecipeId.eq(recipeId))
                .where(ShopItemDao.Properties.Crossed.eq(true)).buildDelete().executeDeleteWithoutDetachingEntities();
        if (shopItemDao.queryBuilder().where(ShopItemDao.Properties.RecipeId.eq(recipeId)).build().list().size() == 1) {
            shopItemDao.queryBuilder().where(ShopItemDao.Properties.RecipeId.eq(recipeId)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        Toast.makeText(this, R.string.shopping_list_toast_deleted, Toast.LENGTH_SHORT).show();

        // Rebuilds the rows from the query after the DAO calls above, so the adapter shows the
        // stored result.
        refreshList();
    }
}
