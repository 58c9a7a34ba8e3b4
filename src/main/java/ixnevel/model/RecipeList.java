/*
 * Gson target for the recipe list response. The list starts empty, so a reply without "recipes"
 * gives an empty list, not null.
 */
package ixnevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RecipeList {

    @SerializedName("recipes")
    @Expose
    private List<Recipe> recipes = new ArrayList<Recipe>();

    /**
     * 
     * @return
     *     The recipes
     */
    public List<Recipe> getRecipes() {
        return recipes;
    }

}
