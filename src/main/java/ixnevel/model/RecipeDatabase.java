/*
 * Stores bookmarked recipes as rows of the recipes table and answers bookmark queries. Each static
 * helper builds its own instance, opens the database through the helper, runs one query, insert or
 * delete, and closes it again. Exceptions are printed and swallowed, so callers get an empty list,
 * false or no effect instead of an error.
 */
package ixnevel.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pizza.rezepte.R;

public class RecipeDatabase {
	/**
	 * Null until openWritable or openReadable runs; the static helpers read it directly after
	 * opening.
	 */
	private SQLiteDatabase database;
	private RecipeDbHelper dbHelper;
	
	private static String[] columns = new String[] { "_id", "name", "image_url","ingredients", "instructions",
			"promo_text","share_url","tip","credits", "recipe_id","num_persons","prep_time"};

	public RecipeDatabase(Context context) {
		dbHelper = new RecipeDbHelper(context);
	}

	public void openWritable() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void openReadable() throws SQLException {
		database = dbHelper.getReadableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Returns recipe ids newest first by descending _id; if an error occurs partway, the ids
	 * collected so far are returned.
	 */
	public static List<String> getBookmarkedRecipeIds(Context context) {
		final List<String> ids = new ArrayList<String>();
		try {
			final RecipeDatabase recipeDB = new RecipeDatabase(context);
			recipeDB.openReadable();
			final Cursor cursor = recipeDB.database.query("recipes", new String[] { "recipe_id" }, null, null, null,
					null, "_id DESC");
			// On an empty result moveToFirst fails and isAfterLast is already true, so the loop
			// body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ids.add(cursor.getString(0));
				cursor.moveToNext();
			}
			cursor.close();
			recipeDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ids;
	}
	
	public static boolean addBookmark(Context context, Recipe recipe) {
		boolean result = false;
		try {
			final RecipeDatabase recipeDB = new RecipeDatabase(context);
			recipeDB.openWritable();

			final ContentValues values = new ContentValues();
			values.put("name", recipe.getName());
			values.put("image_url", recipe.getImageUrl());
			values.put("ingredients", recipe.getIngredients());
			values.put("instructions", recipe.getInstructions());
			values.put("promo_text", recipe.getPromoText());
			values.put("share_url", recipe.getShareUrl());
			// Stored as 1, which is the value hasBookmarks filters on.
			values.put("bookmarked", true);
			values.put("tip", recipe.getTip());
			values.put("credits", recipe.getImageCredits());
			values.put("recipe_id", recipe.getRecipeId());
			values.put("num_persons",recipe.getNumPersons());
			values.put("prep_time",recipe.getPrepTime());

			// Returns -1 when the row is rejected, for instance a second recipe with an existing
			// name, since that column is unique and not null.
			final long recordId = recipeDB.database.insert("recipes", null, values);
			recipe.setLocalId(recordId);
			recipeDB.close();
			// The result is set before the toast, and the toast has its own catch, so a failed
			// message never turns a saved bookmark into false.
			result = recordId != -1;
			if(result) {
				try {
					Toast.makeText(context, context.getString(R.string.message_bookmarked),Toast.LENGTH_SHORT).show();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void removeBookmark(Context context, Recipe recipe) {
		try {
			final RecipeDatabase recipeDB = new RecipeDatabase(context);
			recipeDB.openWritable();
			// Deletes every row with this recipe id; the deleted count is not checked, so the
			// toast below shows even when nothing matched.
			recipeDB.database.delete("recipes", "recipe_id=?", new String[] { ""+recipe.getRecipeId() });
			recipeDB.close();
			try {
			Toast.makeText(context, context.getString(R.string.message_unbookmarked),Toast.LENGTH_SHORT).show();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean hasBookmarks(Context context) {
		boolean result = false;
		try {
			final RecipeDatabase recipeDB = new RecipeDatabase(context);
			recipeDB.openReadable();
			final Cursor cursor = recipeDB.database.query("recipes", new String[] { "_id" }, "bookmarked=?", new String[] { "1" }, null, null, null);
			// moveToFirst is true when at least one row has bookmarked set to 1.
			result = cursor.moveToFirst();
			cursor.close();
			recipeDB.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
