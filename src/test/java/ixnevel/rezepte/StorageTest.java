/*
 * Checks storage and URL helpers directly, without screens: RecipeDatabase's bookmarks, the
 * ShopItem columns through greenDAO's DAO, and the request URLs ApiUrls builds. Test recipes are
 * parsed from JSON with Gson, so each one carries only the fields its JSON keys set.
 */
package ixnevel.rezepte;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemType;
import ixnevel.model.Recipe;
import ixnevel.model.RecipeDatabase;

import static ixnevel.rezepte.Backend.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Builds a recipe from the given id and name with fixed values for every other field. Both are
     * placed into the JSON unescaped, so they must not contain a quote or backslash.
     */
    private static Recipe recipe(String id, String name) {
        return new Gson().fromJson("{\"recipe_id\":\"" + id + "\",\"name\":\"" + name + "\",\"image_url\":\"i.jpg\","
                + "\"ingredients\":\"1 Ei\",\"instructions\":\"Kochen.\",\"num_persons\":\"1\",\"prep_time\":\"\"}",
                Recipe.class);
    }

    @Test
    public void bookmarksAreUniqueByNameNewestFirstAndRemovable() {
        assertFalse(RecipeDatabase.hasBookmarks(app()));
        assertTrue(RecipeDatabase.addBookmark(app(), recipe("1", "Erstes")));
        assertTrue(RecipeDatabase.addBookmark(app(), recipe("2", "Zweites")));
        // A second "Erstes" is refused even though its id is 3, so bookmarks are unique by name,
        // not by id.
        assertFalse(RecipeDatabase.addBookmark(app(), recipe("3", "Erstes")));
        // Ids come back newest first: 2 was added after 1.
        assertEquals(Arrays.asList("2", "1"), RecipeDatabase.getBookmarkedRecipeIds(app()));
        assertTrue(RecipeDatabase.hasBookmarks(app()));

        RecipeDatabase.removeBookmark(app(), recipe("2", "Zweites"));
        assertEquals(Collections.singletonList("1"), RecipeDatabase.getBookmarkedRecipeIds(app()));
    }

    @Test
    public void shopItemColumnsReadBackWhatWasWritten() {
        ShopItemDao dao = ((MainApplication) app()).getDaoSession().getShopItemDao();
        // The ingredient has a null recipe id and the header has a null date and category, so
        // nulls must survive the round trip as well as values.
        dao.insert(new ShopItem(null, "2 Eier", null, new Date(1234L), true, 3, "Milchprodukte", ShopItemType.INGREDIENT));
        dao.insert(new ShopItem(null, "Eigene Einträge", "", null, false, 0, null, ShopItemType.OWN_SHOPPING_ITEM_HEADER));
        // detachAll empties the DAO's identity scope, so later queries read the table instead of
        // returning the objects just inserted.
        dao.detachAll();

        ShopItem eggs = dao.queryBuilder().where(ShopItemDao.Properties.Type.eq(ShopItemType.INGREDIENT)).unique();
        assertEquals("2 Eier", eggs.getText());
        assertNull(eggs.getRecipeId());
        assertEquals(new Date(1234L), eggs.getDate());
        assertTrue(eggs.isCrossed());
        assertEquals(3, eggs.getNumPortions());
        assertEquals("Milchprodukte", eggs.getCategoryType());

        // The change is written with update and detached again, so load must read the new crossed
        // value from the table.
        eggs.setCrossed(false);
        dao.update(eggs);
        dao.detachAll();
        assertFalse(dao.load(eggs.getId()).isCrossed());
        ShopItem header = dao.queryBuilder().where(ShopItemDao.Properties.Type.eq(ShopItemType.OWN_SHOPPING_ITEM_HEADER)).unique();
        assertNull(header.getDate());
        assertNull(header.getCategoryType());
    }

    @Test
    public void apiUrlsCarryTheQueryTheIdsAndTheAppsParameters() {
        // The query is form-encoded, with a space as + and & as %26. Every URL ends with the
        // package name, version code 1 and webp=true.
        assertEquals("https://api.recipe-service.example/search?q=Pizza+%26+Pasta&pn=pizza.rezepte&vcode=1&webp=true",
                ApiUrls.buildSearchUrl("Pizza & Pasta", app()));
        // Each id becomes its own ids[] parameter, in list order; an empty list leaves "?&" before
        // the app's parameters.
        assertEquals("https://api.recipe-service.example/get_recipes?ids[]=12&ids[]=40&pn=pizza.rezepte&vcode=1&webp=true",
                ApiUrls.buildRecipesUrl(Arrays.asList("12", "40"), app()));
        assertEquals("https://api.recipe-service.example/get_recipes_web_hook?&pn=pizza.rezepte&vcode=1&webp=true",
                ApiUrls.buildWebHookUrl(Collections.<String>emptyList(), app()));
    }
}
