/*
 * Unit tests of Recipe objects built from JSON with Gson. They cover scaling ingredient amounts to
 * a target count, falling back from servings to persons, the labels, and reading a recipe back
 * from toJsonString. Each test builds its recipe through the recipe helper, so only the counts and
 * the ingredient text vary.
 */
package ixnevel.rezepte;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixnevel.model.Recipe;

import static ixnevel.rezepte.Backend.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {

    /**
     * Builds a recipe from varying persons, servings and ingredient text, with an empty prep_time
     * and fixed values elsewhere. JSONObject.put declares a checked JSONException, which is
     * rethrown as an AssertionError.
     */
    private static Recipe recipe(String persons, String servings, String ingredients) {
        JSONObject json = new JSONObject();
        try {
            json.put("recipe_id", "7").put("name", "Testrezept").put("num_persons", persons)
                    .put("num_servings", servings).put("ingredients", ingredients)
                    .put("instructions", "Kneten.").put("prep_time", "").put("image_url", "a.jpg")
                    .put("image_url_webp", "a.webp").put("share_url", "http://recipeapp.example/t");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new Gson().fromJson(json.toString(), Recipe.class);
    }

    @Test
    public void scalingWritesFractionsButWholeGramsAndMillilitres() {
        // Going from 2 servings to 3 is a factor of 3/2: 1 1/2 TL becomes 2 1/4, 1/2 becomes 3/4
        // and 1 Prise becomes 1 1/2. Grams and millilitres stay whole numbers: 300 ml gives 450
        // ml, and 125 g gives 187 g, with the 187.5 cut down.
        Recipe recipe = recipe("4", "2", "1 1/2 TL Salz\n1/2 Würfel Hefe\n300 ml Wasser\n125 g Mehl\n1 Prise Zucker");

        assertEquals(" - 2 1/4 TL Salz\n - 3/4 Würfel Hefe\n - 450 ml Wasser\n - 187 g Mehl\n - 1 1/2 Prise Zucker",
                recipe.formatIngredients(3));
    }

    @Test
    public void onlyTheLeadingQuantityIsScaled() {
        // Only the number at the start of the line is scaled, so 1 becomes 1 1/2 but the 410 g in
        // brackets is kept.
        Recipe recipe = recipe("4", "2", "1 Dose Tomaten (410 g)");

        assertEquals(" - 1 1/2 Dose Tomaten (410 g)", recipe.formatIngredients(3));
    }

    @Test
    public void personsStandInForMissingServingsAndBlankLinesAreDropped() {
        // With servings empty, the 4 persons are the base, so a target of 2 halves the amounts.
        // Blank lines vanish, and a line without a number, Salz, passes through.
        Recipe recipe = recipe("4", "", "\n200 g Mehl\n\n2 Eier\nSalz\n");

        assertEquals(" - 100 g Mehl\n - 1 Eier\n - Salz", recipe.formatIngredients(2));
    }

    @Test
    public void anUnreadableCountLeavesTheAmountsAsTheyAre() {
        // A persons value that isn't a number gives no base, so every amount stays as written.
        Recipe recipe = recipe("viele", "", "200 g Mehl\n2 Eier");

        assertEquals(" - 200 g Mehl\n - 2 Eier", recipe.formatIngredients(3));
    }

    @Test
    public void labelsNameOnePersonManyOrNone() {
        // A count of 0 keeps the stored count and 1 switches to the singular. A persons value that
        // isn't a number drops the count from the label, and an empty prep_time drops the minutes
        // from the instructions label.
        assertEquals("Zutaten für 4 Personen:", recipe("4", "", "x").getIngredientsLabel(app(), 0));
        assertEquals("Zutaten für 1 Person:", recipe("4", "", "x").getIngredientsLabel(app(), 1));
        assertEquals("Zutaten:", recipe("?", "", "x").getIngredientsLabel(app(), 0));
        assertEquals("Zutaten für 2 Portionen:", recipe("4", "2", "x").getServingsLabel(app(), 0));
        assertEquals("Zutaten für 1 Portion:", recipe("4", "2", "x").getServingsLabel(app(), 1));
        assertEquals("Zubereitung:", recipe("4", "2", "x").getInstructionsLabel(app()));
    }

    @Test
    public void storedJsonReadsBackTheSameRecipe() throws Exception {
        Recipe recipe = recipe("4", "2", "200 g Mehl");
        recipe.setBookmarked(true);
        // toJsonString writes the bookmarked flag, which the constructor takes as a separate
        // argument. getImageUrl returns the value given as image_url_webp.
        JSONObject stored = new JSONObject(recipe.toJsonString());
        Recipe back = new Recipe(stored, stored.getBoolean("bookmarked"));

        assertEquals("Testrezept", back.getName());
        assertEquals("a.webp", back.getImageUrl());
        assertEquals("200 g Mehl", back.getIngredients());
        assertEquals("2", back.getNumServings());
        assertEquals("http://recipeapp.example/t", back.getShareUrl());
        assertTrue(back.isBookmarked());
        assertTrue(back.isRecipeType());

        // A null persons count still reads back, and servings alone give the base: 2 portions
        // scaled to 1 halve 200 g to 100 g.
        Recipe servingsOnly = new Recipe(new JSONObject(recipe(null, "2", "200 g Mehl").toJsonString()), false);
        assertEquals(" - 100 g Mehl", servingsOnly.formatIngredients(1));

        // A stored recipe without ingredients must be rejected by the constructor.
        stored.remove("ingredients");
        try {
            new Recipe(stored, false);
            fail("a stored recipe without ingredients loads");
        } catch (Exception expected) {
            // getString throws for the missing key
        }
    }
}
