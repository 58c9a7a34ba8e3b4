/*
 * Explains the first-run notifications and records to analytics when it is shown and which button
 * was pressed. OK only records. The settings button records, opens the app settings, and then
 * dismisses. Each recording casts the activity to MainActivity inside a try, so with any other
 * host the recording is silently skipped.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import pizza.rezepte.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.utils.AppUtils;

public class FirstRunDialog extends DialogFragment {


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		try {
			// Recorded each time the dialog is created, which includes re-creation after a
			// configuration change.
			MainApplication.getInstance().recordFirstNotificationDialog("show", ((MainActivity) getActivity()).analyticsManager, getContext());
		} catch (Exception e) {}

		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.first_notifications_title)
				.setMessage(R.string.first_notifications_message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                MainApplication.getInstance().recordFirstNotificationDialog("ok", ((MainActivity) getActivity()).analyticsManager, getContext());
                            } catch (Exception e) {}
                        }
                    })
				.setNegativeButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The settings button takes the negative slot, so it appears beside OK
							// without being a cancel action.
							MainApplication.getInstance().recordFirstNotificationDialog("settings", ((MainActivity) getActivity()).analyticsManager, getContext());
							AppUtils.openSettings(getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Dismisses even when the recording or opening the settings threw.
						FirstRunDialog.this.dismiss();
					}
				})
				.create();
		return dialog;
	}
}
