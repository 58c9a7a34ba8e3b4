/*
 * Kinds of shopping-list rows, stored by name, so renames break saved rows.
 */
package ixnevel.data_greendao;

public enum ShopItemType {

    INGREDIENT,
    RECIPE,
    OWN_SHOPPING_ITEM_HEADER,
    INGREDIENT_CATEGORY

}
