/*
 * Stores ShopItemType as its constant name. valueOf throws on an unknown name, and both directions
 * throw on null.
 */
package ixnevel.data_greendao;

public class ShopItemTypeConverter {

    public ShopItemType convertToEntityProperty(String databaseValue) {
        return ShopItemType.valueOf(databaseValue);
    }

    public String convertToDatabaseValue(ShopItemType entityProperty) {
        return entityProperty.name();
    }

}
