/*
 * Maps ShopItem to the SHOP_ITEM table for greenDAO. Inserts and updates go through bindValues,
 * which writes each field at the 1-based index of its column. Loads go through readEntity, which
 * reads the same columns at offset plus the Property ordinal, so Properties, createTable and both
 * directions must keep one column order. Nullable fields are left unbound so they store NULL. The
 * type enum passes through ShopItemTypeConverter as its name, and the id comes back from the
 * insert row id.
 */
package ixnevel.data_greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SHOP_ITEM".
*/
public class ShopItemDao extends AbstractDao<ShopItem, Long> {

    public static final String TABLENAME = "SHOP_ITEM";

    /**
     * Column properties of entity ShopItem.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index, used as the offset step in
         * readEntity and one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property RecipeId = new Property(2, String.class, "recipe_id", false, "RECIPE_ID");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property Crossed = new Property(4, boolean.class, "crossed", false, "CROSSED");
        public final static Property NumPortions = new Property(5, int.class, "num_portions", false, "NUM_PORTIONS");
        public final static Property CategoryType = new Property(6, String.class, "categoryType", false, "CATEGORY_TYPE");
        /**
         * Type is declared as String because the column holds the enum name, not the enum.
         */
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
    }

    private final ShopItemTypeConverter typeConverter = new ShopItemTypeConverter();

    public ShopItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the table with the columns, in the order, that Properties names.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"SHOP_ITEM\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"TEXT\" TEXT NOT NULL, \"RECIPE_ID\" TEXT, "
                + "\"DATE\" INTEGER, \"CROSSED\" INTEGER NOT NULL, \"NUM_PORTIONS\" INTEGER NOT NULL, "
                + "\"CATEGORY_TYPE\" TEXT, \"TYPE\" TEXT);");
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ShopItem entity) {
        // Statements are reused across rows, so clearing first makes a null field store NULL
        // instead of the previous row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id bound the column is NULL and SQLite assigns the next row id, which
        // updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // TEXT is NOT NULL; binding a null text throws instead of storing NULL.
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds and rebuilt with new Date(long) on read.
            stmt.bindLong(4, date.getTime());
        }
        // Stored as 1 or 0; readEntity turns any non-zero value back into true.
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
     * Does the same binding through greenDAO's Database wrapper; any column change has to be made
     * in both overloads.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ShopItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getText());
 
        String recipeId = entity.getRecipeId();
        if (recipeId != null) {
            stmt.bindString(3, recipeId);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(4, date.getTime());
        }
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

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ShopItem readEntity(Cursor cursor, int offset) {
        // A NULL id, date, recipe id, category or type reads back as null. TEXT, CROSSED and
        // NUM_PORTIONS are read directly because the table forbids NULL there.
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
    
    @Override
    protected final Long updateKeyAfterInsert(ShopItem entity, long rowId) {
        // Writes the SQLite row id into the entity so later updates and deletes find the same row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Only the id and the crossed flag of a ShopItem change after it is made, so a refresh reads
     * those two back.
     */
    @Override
    protected void readEntity(Cursor cursor, ShopItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCrossed(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long getKey(ShopItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(ShopItem entity) {
        // A null id marks an entity that has not been inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
