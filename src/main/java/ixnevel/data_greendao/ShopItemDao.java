package ixnevel.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.a.a.f;

/** 
 * DAO for table "SHOP_ITEM".
*/
public class ShopItemDao extends org.a.a.a_2 {

    public static final String TABLENAME = "SHOP_ITEM";

    /**
     * Column properties of entity ShopItem.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and it must match the bind indexes minus one
         * and the cursor offsets below.
         */
        public final static f Id = new f(0, Long.class, "id", true, "_id");
        public final static f Text = new f(1, String.class, "text", false, "TEXT");
        public final static f RecipeId = new f(2, String.class, "recipe_id", false, "RECIPE_ID");
        public final static f Date = new f(3, java.util.Date.class, "date", false, "DATE");
        public final static f Crossed = new f(4, boolean.class, "crossed", false, "CROSSED");
        public final static f NumPortions = new f(5, int.class, "num_portions", false, "NUM_PORTIONS");
        public final static f CategoryType = new f(6, String.class, "categoryType", false, "CATEGORY_TYPE");
        public final static f Type = new f(7, String.class, "type", false, "TYPE");
    }

    private ShopItemTypeConverter typeConverter;

    @Override
    public Object a(Cursor cursor, int offset) {
        return readEntity(cursor, offset);
    }

    @Override
    protected Object a(Object entity, long rowId) {
        return updateKeyAfterInsert((ShopItem) entity, rowId);
    }

    @Override
    protected void a(SQLiteStatement stmt, Object entity) {
        bindValues(stmt, (ShopItem) entity);
    }

    @Override
    protected void a(org.a.a.a.b_2 stmt, Object entity) {
        bindValues(stmt, (ShopItem) entity);
    }

    @Override
    public Object b(Cursor cursor, int offset) {
        return readKey(cursor, offset);
    }

    /**
     * Cleared bindings leave skipped nullable columns bound to NULL, so a null id lets SQLite
     * assign the key.
     */
    protected final void bindValues(SQLiteStatement stmt, ShopItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Text is always bound, so a null text would fail here.
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds and read back with the same value.
            stmt.bindLong(4, date.getTime());
        }
        // The boolean is stored as 1 or 0 and read back as non-zero.
        stmt.bindLong(5, entity.isCrossedFlag() ? 1L: 0L);
        stmt.bindLong(6, entity.getNumPortions());
 
        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.bindString(7, categoryType);
        }
 
        ShopItemType type = entity.getType();
        if (type != null) {
            stmt.bindString(8, typeConverter.convertToDatabaseValue(type));
        }
    }

    /**
     * Same column order and null rules as the SQLiteStatement version above.
     */
    protected final void bindValues(org.a.a.a.b_2 stmt, ShopItem entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.a(3, recipeId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.a(4, date.getTime());
        }
        stmt.a(5, entity.isCrossedFlag() ? 1L: 0L);
        stmt.a(6, entity.getNumPortions());
 
        String categoryType = entity.getCategoryType();
        if (categoryType != null) {
            stmt.a(7, categoryType);
        }
 
        ShopItemType type = entity.getType();
        if (type != null) {
            stmt.a(8, typeConverter.convertToDatabaseValue(type));
        }
    }

    public Long readKey(Cursor cursor, int offset) {
        // A null key means the row has no id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    public ShopItem readEntity(Cursor cursor, int offset) {
        ShopItem entity = new ShopItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // text
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // recipeId
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // date
            cursor.getShort(offset + 4) != 0, // crossed
            cursor.getInt(offset + 5), // numPortions
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // categoryType
            cursor.isNull(offset + 7) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 7)) // type
        );
        return entity;
    }
    
    /**
     * Copies the assigned row id into the entity so later updates address the same row.
     */
    protected final Long updateKeyAfterInsert(ShopItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
}
