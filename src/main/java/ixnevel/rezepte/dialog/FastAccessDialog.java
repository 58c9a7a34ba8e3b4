/*
 * Shows a sorted list of recipe names and hands the tapped name to the activity, which it treats
 * as a FastAccessHost. show checks only the recipes passed to it. The dialog itself reads the list
 * again from the activity as a RecipeListProvider and keeps only entries whose isRecipeType is
 * true. The names field is filled while the dialog is built and then indexed by position in the
 * item click handler.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pizza.rezepte.R;

import ixnevel.model.Recipe;
import ixnevel.rezepte.FastAccessHost;
import ixnevel.rezepte.RecipeListProvider;
import ixnevel.rezepte.utils.AppUtils;

public class FastAccessDialog extends DialogFragment {

	private List<String> names;

	/**
	 * The recipes are checked only for null or empty, which shows a wait toast. They are not
	 * handed to the dialog.
	 */
	public static void show(AppCompatActivity activity, List<Recipe> recipes) {
		try {
			if(recipes == null || recipes.size() == 0 ){
				Toast.makeText(activity, R.string.message_plz_wait_till_recipes_loaded, Toast.LENGTH_SHORT).show();
				return;
			}
			FastAccessDialog f = new FastAccessDialog();
			f.setArguments(new Bundle());
			AppUtils.showDialog(activity, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setRetainInstance(true);
	}


	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		try {
			// Any exception in this block, including a failed cast of the activity, is swallowed
			// and leaves names unfilled or only partly filled.
			RecipeListProvider provider = (RecipeListProvider) getActivity();
			List<Recipe> recipes = provider.getRecipes();

			// dismiss does not return, so this returns an empty dialog that is closed at once.
			if(recipes == null || recipes.size() == 0 ){
				Toast.makeText(getActivity(), R.string.message_plz_wait_till_recipes_loaded, Toast.LENGTH_SHORT).show();
				dismiss();
				return builder.create();
			}

			names = new ArrayList<>();
			for (Recipe recipe : recipes) {
				if (recipe.isRecipeType()) {
					names.add(recipe.getName());
				}
			}

			// Sorting uses String.compareTo, so it is case-sensitive by UTF-16 code unit:
			// "Zucchini" (Z = 90) comes before "apple" (a = 97).
			Collections.sort(names,new NameComparator());
		}catch (Exception e){


		}
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1 ,names);



		builder.setTitle(R.string.dialog_title_fastaccess)
				.setCancelable(true)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// which is the tapped row's position, and it matches the index in
							// names because the adapter shows that same list. A host that is not a
							// FastAccessHost throws, and the exception is swallowed.
							String selItem = names.get(which);
							((FastAccessHost) getActivity()).onTextSelected(selItem);
						} catch (Exception e) {
						}
					}

				})
				.setNeutralButton(android.R.string.cancel, null);


		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Uses the raw Comparator type and casts both arguments, so any element that is not a String
	 * throws ClassCastException.
	 */
	public class NameComparator implements Comparator {
		@Override
		public int compare(Object a, Object b) {
			String s1 = (String)a;
			String s2 = (String)b;
			return compareNames(s1, s2);
		}

		public int compareNames(String s1, String s2) {
			return s1.compareTo(s2);
		}
	}
}
