/*
 * Opens recipes.db at schema version 1 and creates the recipes table that the bookmark helpers
 * read and write.
 */
package ixnevel.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecipeDbHelper extends SQLiteOpenHelper {
	public RecipeDbHelper(Context context) {
		super(context, "recipes.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Name is unique, and name, image URL, ingredients and instructions must be non-null, so
		// inserts missing any of them fail.
		database.execSQL("create table if not exists recipes(_id integer primary key autoincrement, "
				+ "name text not null unique, image_url text not null, ingredients text not null, "
				+ "instructions text not null, bookmarked integer, promo_text text, " 
				+ "share_url text, tip text, credits text," 
				+ "recipe_id text, num_persons text,prep_time text"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The create uses if not exists, so an existing table keeps its columns and rows.
		onCreate(database);
	}
}
