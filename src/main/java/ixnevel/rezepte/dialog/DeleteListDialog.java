/*
 * Asks the user to confirm deleting a named list and, on confirmation, passes the name to the
 * hosting activity through DeleteListener. show stores the name in both the field and the
 * arguments, and onCreate always reads it back from the arguments. The dialog is not cancelable,
 * so only its two buttons close it.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import pizza.rezepte.R;

import ixnevel.rezepte.utils.AppUtils;

public class DeleteListDialog extends DialogFragment {

	private String listName;

	/**
	 * Any exception while creating or showing the fragment is printed and swallowed.
	 */
	public static void show(AppCompatActivity activity, String listName) {
		try {
			DeleteListDialog f = new DeleteListDialog();
			f.setArguments(new Bundle());
			f.getArguments().putString("listName", listName);
			f.setListName(listName);
			AppUtils.showDialog(activity, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setRetainInstance(true);
		// Read back from the arguments, so a dialog restored after the process was killed still
		// has it.
		listName = getArguments().getString("listName");
	}


	@Override
	public void onDestroyView() {
		// Keeps the retained dialog from being dismissed when its view is destroyed during a
		// configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.shopping_list_delete_dialog_title)
				.setMessage(R.string.shopping_list_delete_dialog_msg)
				.setPositiveButton(R.string.shopping_list_delete_dialog_delete_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// If the activity does not implement DeleteListener, the cast throws and
						// the exception is swallowed, so nothing is deleted but the dialog still
						// closes.
						try {
							((DeleteListener) getActivity()).onDelete(listName);
						} catch (Exception e) {}
						DeleteListDialog.this.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null);

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Implemented by the activity that shows this dialog. onDelete receives the same list name
	 * that was given to show.
	 */
	public interface DeleteListener {
		public void onDelete(String listName);
	}
}
