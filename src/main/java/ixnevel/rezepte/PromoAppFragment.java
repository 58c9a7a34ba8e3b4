/*
 * Promotion card that advertises another app on the Play Store. Its package name, image URL, title
 * and description are read from the fragment arguments once the activity is created. It shares the
 * fragment_promo layout with the website promotion, so it shows the app section and hides the
 * website section. A tap on any of its clickable views runs onClick, which opens the Play Store
 * and records the click.
 */
package ixnevel.rezepte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import pizza.rezepte.R;
import ixnevel.rezepte.utils.AppUtils;

public class PromoAppFragment extends Fragment implements View.OnClickListener {

    String packageName;
    String title;
    String description;
    String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View root = getView();

        // Arguments must be set with the keys package_name, image_url, title and desc. A missing
        // key yields a null string.
        final Bundle args = getArguments();
        packageName = args.getString("package_name");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView promoImageView = (ImageView)root.findViewById(R.id.promoImg);
        // Both callbacks return false, so Glide still puts the result into the ImageView. The
        // loading overlay is hidden only on success, so it stays up when the load fails.
        Glide.with(getActivity()).load(imageUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                return false;
            }
        }).into(promoImageView);
        TextView titleTV = (TextView)root.findViewById(R.id.titleTV);
        titleTV.setText(title);
        // An empty or null title hides the TextView instead of leaving a blank line.
        titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView descTV = (TextView)root.findViewById(R.id.descTV);
        descTV.setText(description);
        descTV.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        // All four views share this listener, and onClick does not look at which view was tapped.
        root.findViewById(R.id.content).setOnClickListener(this);
        root.findViewById(R.id.downloadBtn).setOnClickListener(this);
        root.findViewById(R.id.promoAppLyt).setVisibility(View.VISIBLE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.GONE);
        root.findViewById(R.id.promoAppLyt).setOnClickListener(this);
        root.findViewById(R.id.infoAppBtn).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // The toast is wrapped so a failure here, such as a detached fragment, cannot stop the
        // Play Store from opening.
        try {
            Toast.makeText(getActivity(), getString(R.string.message_open_play), Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }

        // The promoted package is passed along with this app's own package name.
        AppUtils.openPlayStore(packageName, getActivity(), AppUtils.getAppPackageName(getActivity()));
        try {
            // The cast requires a RecipeListActivity host. Any failure, including a
            // ClassCastException, is caught, so the click itself still works.
            MainApplication.getInstance().recordClickPromo("promo_inside_list", "playstore_app", packageName, ((RecipeListActivity) getActivity()).analytics, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
