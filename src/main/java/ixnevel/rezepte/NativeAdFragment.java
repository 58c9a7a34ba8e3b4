/*
 * Fragment that shows one Google Mobile Ads banner sized to the screen. Once the activity exists,
 * it measures the display in dp and chooses an ad unit and an AdSize from the orientation and the
 * height. It then puts a fresh AdView into the contentLyt container and requests an ad. Each time
 * the view is destroyed, the AdView is destroyed with it. A single AdLoadListener is shared by
 * every AdView this instance creates.
 */
package ixnevel.rezepte;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import pizza.rezepte.R;
import ixnevel.rezepte.utils.AppUtils;

public class NativeAdFragment extends Fragment {
    private AdView adView;
    private AdLoadListener adListener = new AdLoadListener();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_native, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The raw pixel sizes are divided by density to get dp. For example, 1080x1920 px at
        // density 3.0 gives 360x640 dp.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float dpWidth  = width / metrics.density;
        float dpHeight = height / metrics.density;

        float smallest = Math.min(dpWidth, dpHeight);

        // Height is used as the deciding dimension in both orientations. Only the thresholds
        // differ.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        String unit;
        // The default 200x230 size stays in effect only in the landscape branch with a height of
        // 390 dp or less.
        AdSize size = new AdSize(200, 230);
        if(landscape) {
            // In landscape, a 360 dp height gets the tiny unit at 200x230, a 500 dp height gets
            // the small unit at 250x300, and anything taller gets the big unit at 250x370.
            if (dpHeight <= 390) {
                unit = getString(R.string.admobNativeAppsTinyAdUnit);
                Log.d("QQQ","l1");
            }
            else if (dpHeight <= 552) {
                unit = getString(R.string.admobNativeAppsSmallAdUnit);
                Log.d("QQQ", "l2");
                size = new AdSize(250, 300);
            }
            else {
                unit = getString(R.string.admobNativeAppsBigAdUnit);
                Log.d("QQQ", "l3");
                size = new AdSize(250, 370);
            }
        }
        else { //portrait
            // In portrait, a 640 dp height is above 540, so it gets the big unit at 250x370.
            if (dpHeight <= 540) {
                unit = getString(R.string.admobNativeAppsSmallAdUnit);
                size = new AdSize(250, 300);
                Log.d("QQQ","p2");
            }
            else {
                unit = getString(R.string.admobNativeAppsBigAdUnit);
                size = new AdSize(250, 370);
                Log.d("QQQ","p3");
            }
        }

        final RelativeLayout contentLyt = (RelativeLayout) getView().findViewById(R.id.contentLyt);
        // An AdView from an earlier call that is still in the layout is destroyed and removed
        // first. This keeps the container from holding two views with the adView id.
        if (contentLyt.findViewById(R.id.adView) != null && adView != null) {
            adView.destroy();
            contentLyt.removeView(adView);
        }
        // The AdView is built on the application context rather than on the activity.
        adView = new AdView(getActivity().getApplicationContext());
        adView.setId(R.id.adView);
        adView.setAdUnitId(unit);
        adView.setAdSize(size);
        adView.setAdListener(adListener);
        contentLyt.addView(adView);

        // getLayoutParams is only filled in after addView, so this must stay below addView.
        final RelativeLayout.LayoutParams adLayoutParams =(RelativeLayout.LayoutParams)adView.getLayoutParams();
        // CENTER_VERTICAL is a RelativeLayout rule, so this relies on contentLyt being a
        // RelativeLayout, which the cast above enforces.
        adLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL); //Center banner vertically
        AdRequest adRequest = AppUtils.createAdRequest();
        adView.loadAd(adRequest);

    }

    /**
     * The next view gets a new AdView from onActivityCreated, so this one is released with its
     * view.
     */
    @Override
    public void onDestroyView() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Success is ignored and a failure is only logged. No retry or fallback unit is tried.
     */
    class AdLoadListener extends AdListener {

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e("aaa", "Error");
        }

    }

}
