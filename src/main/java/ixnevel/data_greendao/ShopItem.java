/*
 * Holds one shopping-list row as ShopItemDao stores it. Only the id and the crossed flag have
 * setters: the DAO sets the id after insert and refreshes just those two.
 */
package ixnevel.data_greendao;

public class ShopItem {

    private Long id;
    private String text;
    private String recipeId;
    private java.util.Date date;
    private boolean crossed;
    private int numPortions;
    private String categoryType;
    private ShopItemType type;

    /**
     * Parameters follow the column order of ShopItemDao.Properties, which readEntity relies on
     * when it passes cursor values in sequence.
     */
    public ShopItem(Long id, String text, String recipeId, java.util.Date date, boolean crossed, int numPortions, String categoryType, ShopItemType type) {
        this.id = id;
        this.text = text;
        this.recipeId = recipeId;
        this.date = date;
        this.crossed = crossed;
        this.numPortions = numPortions;
        this.categoryType = categoryType;
        this.type = type;
    }

    public ShopItem() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public java.util.Date getDate() {
        return date;
    }

    public ShopItemType getType() {
        return type;
    }

    public String getRecipeId() {
        return recipeId;
    }

    public boolean isCrossed() {
        return crossed;
    }

    /**
     * A null type counts as not a recipe.
     */
    public boolean isRecipe() {
        return getType() == ShopItemType.RECIPE;
    }

    public void setCrossed(boolean crossed) {
        this.crossed = crossed;
    }

    public int getNumPortions() {
        return numPortions;
    }

    /**
     * Returns the same value as isCrossed; ShopItemDao binds the CROSSED column from this one.
     */
    public boolean isCrossedFlag() {
        return crossed;
    }

    public String getCategoryType() {
        return categoryType;
    }
}
