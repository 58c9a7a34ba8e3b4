/*
 * Promotion card that advertises a website, built on the same fragment_promo layout as the app
 * promotion. It reads url, image_url, title and desc from the arguments. It shows the website
 * section, and hides the app section and the download button. A tap opens the URL and records the
 * click, with analytics failures caught.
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

public class PromoWebsiteFragment extends Fragment implements View.OnClickListener {

    String url;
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

        // The URL is read from the url key, and each missing key gives null.
        final Bundle args = getArguments();
        url = args.getString("url");
        imageUrl = args.getString("image_url");
        title = args.getString("title");
        description = args.getString("desc");

        ImageView promoImageView = (ImageView)root.findViewById(R.id.promoImg);

        // Returning false from either callback lets Glide show the image. The loading overlay goes
        // away only once an image is ready.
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
        titleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView descTV = (TextView)root.findViewById(R.id.descTV);
        descTV.setText(description);
        // An empty description collapses its TextView with GONE.
        descTV.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        root.findViewById(R.id.content).setOnClickListener(this);
        // The download button belongs to the app variant, so it is hidden here rather than wired.
        root.findViewById(R.id.downloadBtn).setVisibility(View.GONE);
        root.findViewById(R.id.promoAppLyt).setVisibility(View.GONE);
        root.findViewById(R.id.promoWebsiteLyt).setVisibility(View.VISIBLE);
        // The website section, the info button and content all trigger the same onClick.
        root.findViewById(R.id.promoWebsiteLyt).setOnClickListener(this);
        root.findViewById(R.id.infoWebsiteBnt).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        try {
            Toast.makeText(getActivity(), getString(R.string.message_open_website), Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }

        // url may be null when the argument was missing. It is passed through unchanged.
        AppUtils.openWebsite(getActivity(), url);
        try {
            // The analytics call needs a RecipeListActivity host. Errors are printed and
            // swallowed.
            MainApplication.getInstance().recordClickPromo("promo_inside_list", "website", url, ((RecipeListActivity) getActivity()).analytics, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
