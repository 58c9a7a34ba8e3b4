/*
 * Describes one category entry from JSON and classifies it by its type and tile size strings,
 * treating a missing type as a dish type and a missing tile size as big.
 */
package ixnevel.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("type")
    private String type;
    
    @Expose
    @SerializedName("tile_size")
    private String tileSize;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    @Expose
    @SerializedName("recipes_url")
    private String recipesUrl;
    
    @Expose
    @SerializedName("optional_var")
    private String optionalVar;
    
    @Expose
    @SerializedName("min_opened_time")
    private Integer minOpenedTime;
    
    public boolean isPlaystoreApp() {
        return "playstore_app".equals(type);
    }
    
    public boolean isWebsite() {
        return "website".equals(type);
    }
    
    /**
     * A null type counts as a dish type, so a category without a type is never an other type.
     */
    public boolean isDishType() {
        return type == null || "dish_type".equals(type);
    }
    
    /**
     * True only for a non-null type outside the three known values; for example "video" gives
     * true.
     */
    public boolean isOtherType() {
    	return !isPlaystoreApp() && !isWebsite() && !isDishType();
    }
    
    public boolean isBigTile() {
    	return tileSize == null || "big".equals(tileSize);
    }
    
    public String getTitle() {
    	return title;
    }
    
    public String getType() {
    	return type;
    }
    
    public String getImageUrl() {
    	return imageUrl;
    }
    
    public String getRecipesUrl() {
    	return recipesUrl;
    }
    
    public String getOptionalVar() {
    	return optionalVar;
    }
    
    /**
     * Same lazy default as the app config: null becomes 0 and is kept in the field.
     */
    public Integer getMinOpenedTime() {
        if (minOpenedTime == null) minOpenedTime = 0;
        return minOpenedTime;
    }
}
