/*
 * Wraps the JSON mappings array; the list stays null, not empty, when that key is absent.
 */
package ixnevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IngredientMappings {

    @Expose
    @SerializedName("mappings")
    private List<IngredientMapping> mappings = null;

    public List<IngredientMapping> getMappings() {
        return mappings;
    }

}
