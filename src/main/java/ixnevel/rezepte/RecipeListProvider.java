package ixnevel.rezepte;

import java.util.List;

import ixnevel.model.Recipe;

/**
 * Gives access to a list of Recipe objects.
 */
public interface RecipeListProvider {

    List<Recipe> getRecipes();
}
