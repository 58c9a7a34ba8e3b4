/*
 * Offers two languages in a list and reports the pick to the activity, which it treats as a
 * ConsentCallback. Position 0 holds the German label and position 1 the English one. The click
 * handler maps those positions to Language.DE and Language.EN_GB.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;

import pizza.rezepte.R;

import ixnevel.rezepte.ConsentCallback;
import ixnevel.rezepte.utils.AppUtils;
import ixnevel.rezepte.utils.AppUtils.Language;

public class LanguageDialog extends DialogFragment {


	public static void show(AppCompatActivity activity) {
		try {
			LanguageDialog f = new LanguageDialog();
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
		// Cancelable, and retained across configuration changes like the other dialogs here.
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
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// select_dialog_singlechoice gives the rows a radio-button style, but setAdapter marks no
		// row as checked.
		final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_singlechoice);

		// The order of these two adds fixes the positions that the click handler maps to
		// languages.
		adapter.add(getActivity().getString(R.string.dialog_lang_de));
		adapter.add(getActivity().getString(R.string.dialog_lang_en));


		builder.setTitle(R.string.dialog_lang_title)
					.setCancelable(true)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Any other position keeps the DE default. If the activity is not
								// a ConsentCallback, the cast throws and the exception is
								// swallowed, so no choice is reported.
								Language language = Language.DE;
								if(which == 0) {
									language = Language.DE;
								}
								if(which == 1) {
									language = Language.EN_GB;
								}
								((ConsentCallback) getActivity()).onItemSelected(language);
							} catch (Exception e) {
							}
						}

					})
					.setNeutralButton(android.R.string.cancel, null);


			// Create the AlertDialog object and return it
			return builder.create();
	}






}
