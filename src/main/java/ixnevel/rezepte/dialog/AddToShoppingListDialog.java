/*
 * Adds a recipe's ingredients to the shopping list after asking a backend service which category
 * each one belongs to. show puts the recipe and portion count into both the fields and the
 * arguments, and onCreate rebuilds them from the arguments when the fields are empty. Pressing the
 * add button builds the ingredient text, sends it to the service, and closes the dialog. When a
 * response body arrives, the code inserts one INGREDIENT item for each non-headline line and then
 * one RECIPE item, using the DAO from the application's session. A network error or a missing body
 * shows a toast and inserts nothing.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pizza.rezepte.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import ixnevel.api.BackendService;
import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemDao;
import ixnevel.data_greendao.ShopItemType;
import ixnevel.model.IngredientMapping;
import ixnevel.model.IngredientMappings;
import ixnevel.model.Recipe;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.utils.AppUtils;

public class AddToShoppingListDialog extends DialogFragment {

	/**
	 * Held in fields and in the arguments: setRetainInstance keeps the fields across a
	 * configuration change, and onCreate reads them back from the arguments when the system
	 * restores the dialog after the process was killed.
	 */
	private Recipe recipe;
	private int numPortions;

	/**
	 * A null recipe shows nothing. The recipe is stored as a JSON string so that onCreate can
	 * parse it back. Any exception while building or showing the fragment is printed and
	 * swallowed.
	 */
	public static void show(AppCompatActivity activity,Recipe recipe, int numPortions) {
		if (recipe == null){
			return;
		}
		try {
			AddToShoppingListDialog f = new AddToShoppingListDialog();
			f.setArguments(new Bundle());
			f.getArguments().putString("recipe", recipe.toJsonString());
			f.getArguments().putInt("numPortions", numPortions);
			f.setRecipe(recipe);
			f.setNumPortions(numPortions);
			AppUtils.showDialog(activity, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRecipe(Recipe recipe) {
		this.recipe = recipe;
	}
	public void setNumPortions(int numPortions) { this.numPortions = numPortions; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not cancelable, so back presses and outside touches are ignored and only the two buttons
		// close it.
		setCancelable(false);
		setRetainInstance(true);
		// The fields set by show survive a configuration change through setRetainInstance. When
		// they are empty, the recipe is parsed from its JSON argument. A parse failure is printed
		// and leaves recipe null.
		if (recipe == null) {
			try {
				recipe = new Recipe(new JSONObject(getArguments().getString("recipe")), false);
				numPortions = getArguments().getInt("numPortions");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the retained fragment's dialog from being dismissed
		// when its view is torn down during a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}



	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {


		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_add_to_shopping_list_title)
				.setMessage(null)
				.setPositiveButton(R.string.dialog_add_to_shopping_list_btn_add,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Arrays.asList gives a fixed-size list, which Collections.reverse can
						// still reorder in place, so the ingredients are inserted in reverse line
						// order. The replace removes every " - " in the text, so a line " - 200 g
						// flour" becomes "200 g flour" before the split on any kind of line
						// ending.
						final ShopItemDao shopItemDao = ((MainApplication) getActivity().getApplication())
								.getDaoSession().getShopItemDao();

						//get text
						final List<String> ingredientList = Arrays.asList(recipe.formatIngredients(numPortions).replace(" - ","").split("\\r\\n|\\n|\\r"));
						//reverse the list before inserting items
						Collections.reverse(ingredientList);

						//get category data
						String ingredientsText = "";
						for (String ingredient : ingredientList){
							if(!ingredient.endsWith(":")){ //skip headlines
								ingredientsText = ingredientsText + ingredient.trim() + "\n";
							}
						}

						// A new Retrofit client and service are built on each press, and Gson
						// converts the response body into IngredientMappings.
						Retrofit retrofit = new Retrofit.Builder()
								.baseUrl("https://api2.backend.example")
								.addConverterFactory(GsonConverterFactory.create())
								.build();

						BackendService service = retrofit.create(BackendService.class);
						// The body is the newline-separated list of trimmed, non-headline
						// ingredients, sent as text/plain. The string resource goes along as the
						// call's first argument.
						Call<IngredientMappings> call = service.getIngredientsCategories(
								getString(R.string.ingredient_categories),
								RequestBody.create(MediaType.parse("text/plain"), ingredientsText));
						// enqueue returns at once and delivers onResponse or onFailure later,
						// after the button press has already closed the dialog.
						call.enqueue(new Callback<IngredientMappings>() {
							@Override
							public void onResponse(Response<IngredientMappings> response, Retrofit retrofit) {

								// An error status leaves no body and counts as a failure.
								if (response.body() == null) {
									onFailure(new IllegalStateException("no mappings"));
									return;
								}
								// Maps each trimmed ingredient to its trimmed category and skips
								// null or blank categories. If the same ingredient appears twice,
								// the last category received wins.
								Map<String, String> mappings = new HashMap<String, String>();
								for(IngredientMapping mapping : response.body().getMappings()){
									if(mapping.getCategory() != null) {
										String category = mapping.getCategory().trim();
										if(!TextUtils.isEmpty(category)){
											Log.e("qqqq",mapping.getCategory());
											mappings.put(mapping.getIngredient().trim(), category);
										}
									}
								}

								// Each non-headline line gets the category the backend mapped for
								// that exact line. A line with no mapping falls back to "Andere".
								// Every item carries the current time, the recipe id and
								// numPortions.
								for(String ingredient: ingredientList){
									if(!ingredient.endsWith(":")) {
										String category = "Andere";
										if(mappings.containsKey(ingredient)){
											category = mappings.get(ingredient);
										}
										ShopItem shopItem = new ShopItem(null,
												ingredient,
												recipe.getRecipeId(),
												new Date(),
												false,
												numPortions,
												category,
												ShopItemType.INGREDIENT);
										shopItemDao.insert(shopItem);
									}
								}

								//finish adding to shopping list..
								ShopItem shopItem = new ShopItem(null,
										recipe.getName(),
										recipe.getRecipeId(),
										new Date(),
										false,
										numPortions,
										"",
										ShopItemType.RECIPE);
								// Inserted after all the ingredients, this RECIPE item carries the
								// recipe name and an empty category.
								shopItemDao.insert(shopItem);

								// The button has already closed the dialog; a failure shows a
								// toast instead of adding anything.
								dismiss();
							}

							@Override
							public void onFailure(Throwable t) {
								// Reached on network errors, and also from the null-body check
								// above. The toast uses the application instance rather than the
								// dialog's activity.
								Log.e("Error",t.toString());
								Toast.makeText(MainApplication.getInstance(), R.string.message_load_failed, Toast.LENGTH_SHORT).show();
							}
						});
					}
				})
				.setNegativeButton(android.R.string.cancel, null);


		// Create the AlertDialog object and return it
		return builder.create();
	}

}
