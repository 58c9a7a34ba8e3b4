/*
 * Full-screen tutorial that appears after the app has been opened at least five times and is then
 * remembered through a seen flag in the default shared preferences. showIfNeeded decides whether
 * to start it. The close button and Back both set the flag, and finish plays zoom_exit.
 */
package ixnevel.rezepte;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import pizza.rezepte.R;

import ixnevel.rezepte.dialog.RateDialog;

public class TutorialFastAccessList extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_fast_access_list);

        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        markSeen();
    }

    private void markSeen() {
        // commit writes synchronously, so the flag is saved before the screen closes and an isSeen
        // call right afterwards returns true.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("tutorial.fast.access.list", true).commit();
        finish();
    }

    public static boolean isSeen(AppCompatActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial.fast.access.list", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        markSeen();
    }

    @Override
    public void finish() {
        super.finish();
        // The screen being revealed gets no enter animation, and this one leaves with zoom_exit.
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    /**
     * ignoreSeen forces the tutorial to show regardless of the flag and the count. Example: with 4
     * openings this returns false; with 5 it starts the activity and returns true until the flag
     * is set.
     */
    public static boolean showIfNeeded(AppCompatActivity activity, boolean ignoreSeen) {
        if (ignoreSeen
                || (!TutorialFastAccessList.isSeen(activity)
                && (RateDialog.getOpenedTimes(activity) >= 5))) {
            activity.startActivity(new Intent(activity, TutorialFastAccessList.class));
            return true;
        }
        return false;
    }
}
