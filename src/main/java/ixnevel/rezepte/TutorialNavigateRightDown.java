/*
 * Full-screen tutorial shown only to early users: it starts while the app has been opened at most
 * three times and its seen flag is unset. The flag lives in the default shared preferences. The
 * close button and Back set it and close the screen, and finish plays zoom_exit.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import pizza.rezepte.R;

import ixnevel.rezepte.dialog.RateDialog;

public class TutorialNavigateRightDown extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_tutorial_navigate_right_down);

        findViewById(R.id.buttonClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        markSeenAndFinish();
    }

    private void markSeenAndFinish() {
        markSeen(this);
        finish();
    }

    /**
     * Static, so showIfNeeded can set the flag without an instance.
     */
    private static void markSeen(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("tutorial.navigate.right.down", true).commit();
    }

    public static boolean isSeen(AppCompatActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("tutorial.navigate.right.down", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        markSeenAndFinish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    public static boolean showIfNeeded(AppCompatActivity activity, boolean ignoreSeen) {
        if (ignoreSeen || !TutorialNavigateRightDown.isSeen(activity)) {
            // After more than three openings the tutorial is never shown; the flag is set instead,
            // so later calls stop at the isSeen check. This also holds when ignoreSeen is true:
            // with 4 openings the method returns false without starting anything.
            if(RateDialog.getOpenedTimes(activity) > 3) {
                markSeen(activity);
            }else {
                activity.startActivity(new Intent(activity, TutorialNavigateRightDown.class));
                return true;
            }
        }
        return false;
    }
}
