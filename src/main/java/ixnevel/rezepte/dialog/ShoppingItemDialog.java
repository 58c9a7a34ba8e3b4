/*
 * Builds an alert dialog around a single-line text field whose Add button passes the trimmed text
 * to the hosting activity through ItemAddedListener, while Cancel only closes it.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;

import pizza.rezepte.R;

import ixnevel.rezepte.utils.AppUtils;

/**
 * Asks for the text of an own shopping list entry and hands it to the activity.
 */
public class ShoppingItemDialog extends DialogFragment {

	public static void show(AppCompatActivity activity) {
		// Any exception while showing is printed and swallowed, so a failed show leaves the list
		// as it was.
		try {
			ShoppingItemDialog f = new ShoppingItemDialog();
			f.setArguments(new Bundle());
			AppUtils.showDialog(activity, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built in code and captured as final so the Add handler can read its text when clicked.
		final EditText editText = new EditText(getActivity());
		editText.setSingleLine(true);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_shopping_item_title)
				.setView(editText)
				.setPositiveButton(R.string.dialog_add_to_shopping_list_btn_add, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry adds nothing.
						String text = editText.getText().toString().trim();
						if (!TextUtils.isEmpty(text)) {
							((ItemAddedListener) getActivity()).onItemAdded(text);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}

	/**
	 * Implemented by the hosting activity to store the new entry.
	 */
	public interface ItemAddedListener {
		/**
		 * Receives only trimmed, non-empty text.
		 */
		void onItemAdded(String text);
	}
}
