/*
 * Pairs a category string with an ingredient string, each read from the JSON key of the same name;
 * both stay null when absent.
 */
package ixnevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IngredientMapping {

    @Expose
    @SerializedName("category")
    private String category;
    
    @Expose
    @SerializedName("ingredient")
    private String ingredient;
    
    public String getCategory() {
        return category;
    }
    
    public String getIngredient() {
        return ingredient;
    }

}
