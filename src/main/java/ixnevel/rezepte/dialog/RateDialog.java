/*
 * Decides when to ask for a rating and shows that prompt, keeping two open counters in the default
 * shared preferences. Each call to checkAndCountOpen raises the rdt counter until it reaches 9,
 * and raises the app counter without limit but only while eligible. It returns true only on the
 * eligible call that read rdt as 8. The dialog's later button resets rdt to 0, which starts the
 * count again. disableRatePrompt sets rdt to 9, where counting stops and isRatePromptDue stays
 * true.
 */
package ixnevel.rezepte.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import pizza.rezepte.R;

import ixnevel.rezepte.MainActivity;
import ixnevel.rezepte.MainApplication;
import ixnevel.rezepte.utils.AppUtils;

public class RateDialog extends DialogFragment {

    /**
     * True once rdt is above 8, which in practice means 9, the value where counting stops.
     */
    public static boolean isRatePromptDue(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int openedTimes = prefs.getInt("rdt.PREF_OPENED_TIMES", 0);
        return openedTimes > 8;
    }

    public static void disableRatePrompt(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 9 is above the limit of 8 used for counting, so checkAndCountOpen no longer raises it
        // and never reads 8 again unless "later" resets it.
        prefs.edit().putInt("rdt.PREF_OPENED_TIMES",9).commit();
    }

    public static boolean checkAndCountOpen(AppCompatActivity activity) {
        boolean show = false;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        int openedTimes_rdt = prefs.getInt("rdt.PREF_OPENED_TIMES", 0);
        int openedTimes_app = prefs.getInt("app.PREF_OPENED_TIMES", 0);
        // An app counter that is still 0 is seeded from rdt. For example, rdt 5 and app 0 give app
        // 5, which is written as 6 only if this call is eligible.
        if(openedTimes_app==0 && openedTimes_rdt > 0) {
            openedTimes_app = openedTimes_rdt;
        }

        // Counts every call, eligible or not, up to 9. For example, a read of 8 writes 9, and
        // later calls leave it at 9.
        if (openedTimes_rdt <= 8) {
            prefs.edit().putInt("rdt.PREF_OPENED_TIMES", openedTimes_rdt+1).commit();
        }

        if(AppUtils.isEligible(activity.getApplicationContext())){
            prefs.edit().putInt("app.PREF_OPENED_TIMES", openedTimes_app+1).commit();
            // the prompt is only shown when eligible
            if (openedTimes_rdt == 8) {
                // The read value 8 is the one just turned into 9, so this is true on at most one
                // call per count-up. If that call is not eligible, rdt still moves to 9 and no
                // prompt comes from this count.
                show = true;
            }
        }

        return show;
    }

    /**
     * Returns the larger counter, because rdt stops at 9 and can be reset while app counts only
     * eligible calls. For example, rdt 9 and app 14 give 14.
     */
    public static int getOpenedTimes(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int t_rdt = prefs.getInt("rdt.PREF_OPENED_TIMES", 0);
        int t_app = prefs.getInt("app.PREF_OPENED_TIMES", 0);
        return Math.max(t_rdt,t_app);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // Recording happens inside a try, so a host that is not MainActivity only skips the
            // analytics.
            MainApplication.getInstance().recordRateUsDialog("show", ((MainActivity) getActivity()).analyticsManager, getContext());
        } catch (Exception e) {}

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_message)
                    .setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try{
                                // Rating leaves the counters unchanged. When the prompt came from
                                // checkAndCountOpen, rdt is already 9, so it does not return.
                                AppUtils.openPlayStore(getActivity());
                                Toast.makeText(getActivity(), R.string.dialog_rate_thank_you, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {}
                            try {
                                MainApplication.getInstance().recordRateUsDialog("rate", ((MainActivity) getActivity()).analyticsManager, getContext());
                            } catch (Exception e) {}
                        }
                    })
                    .setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Resetting rdt to 0 brings the prompt back on the ninth call of
                            // checkAndCountOpen from here, provided that call is eligible.
                            prefs.edit().putInt("rdt.PREF_OPENED_TIMES", 0).commit();
                            try {
                                MainApplication.getInstance().recordRateUsDialog("later", ((MainActivity) getActivity()).analyticsManager, getContext());
                            } catch (Exception e) {}
                        }
                    })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Records "cancel" and dismisses without touching the counters, so an rdt
                        // of 9 keeps the prompt from coming back.
                        MainApplication.getInstance().recordRateUsDialog("cancel", ((MainActivity) getActivity()).analyticsManager, getContext());
                        RateDialog.this.dismiss();
                    }
                })
                .create();
        return dialog;
    }
}
