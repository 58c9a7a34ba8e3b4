/*
 * RecyclerView adapter for the category grid. Each Category becomes a big or small tile, and one
 * extra row at the end shows the shared loadingView. Tiles load their image with Glide, preferring
 * a bundled drawable named after the image URL, and hide their loading overlay once the image is
 * ready. A tap opens a Play Store entry, a website or a recipe list depending on the category, and
 * promo taps are recorded through MainApplication. setItems replaces the list and redraws every
 * row.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import pizza.rezepte.R;

import ixnevel.model.Category;
import ixnevel.rezepte.utils.AppUtils;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and read back in createCategoryViewHolder.
     */
    private static int TYPE_GRID = 2;
    private static int TYPE_SMALL = 3;
    private static int TYPE_LOADING = 4;

    /**
     * Set from the parent in createCategoryViewHolder and used by binding and by clicks, so it is
     * only valid after the first holder has been created.
     */
    private Context context;

    View headerView;
    View loadingView;
    View emptyView;
    View errorView;
    /**
     * Must not be null when getItemCount runs, since size() is called on it directly.
     */
    List<Category> items;

    public CategoryAdapter(View headerView, View loadingView, View emptyView, View errorView, ArrayList<Category> items) {
        this.headerView = headerView;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.items = items;
    }

    public void setItems(List<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private Category getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createCategoryViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {
        bindItemView((CategoryViewHolder) recyclerViewHolder, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup viewGroup, int viewType) {
        this.context = viewGroup.getContext();
        View view;
        final CategoryViewHolder holder;

        // The footer reuses the single loadingView and gets no click listener.
        if (viewType == TYPE_LOADING) {
            return new CategoryViewHolder(loadingView);
        } else {
            view = null;
        }

        if (viewType == TYPE_GRID) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_item, viewGroup, false);
        } else if (viewType == TYPE_SMALL) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_grid_item_small, viewGroup, false);
        }
        holder = new CategoryViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is negative while the holder has no position, for example
                // during a removal, so such taps are dropped.
                if (items == null || holder.getAdapterPosition() < 0) {
                    return;
                }
                Category category = getItem(holder.getAdapterPosition());
                if (category.isPlaystoreApp()) {
                    if (!TextUtils.isEmpty(category.getOptionalVar())) {
                        try {
                            // optionalVar names what to open. Failures while opening the store or
                            // recording the click are swallowed. Recording casts context to
                            // MainActivity, so the adapter must be used inside one.
                            AppUtils.openPlayStore(category.getOptionalVar(), context,
                                    AppUtils.getAppPackageName(context));
                            Toast.makeText(context, context.getString(R.string.message_open_market), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().recordClickPromo("promo_inside_home",
                                    category.getType(), category.getOptionalVar(),
                                    ((MainActivity) context).analyticsManager, context);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                } else if (category.isWebsite()) {
                    if (!TextUtils.isEmpty(category.getOptionalVar())) {
                        try {
                            AppUtils.openWebsite(context, category.getOptionalVar());
                            Toast.makeText(context, context.getString(R.string.message_open_website), Toast.LENGTH_SHORT).show();
                            MainApplication.getInstance().recordClickPromo("promo_inside_home",
                                    category.getType(), category.getOptionalVar(),
                                    ((MainActivity) context).analyticsManager, context);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                } else if (category.isDishType() || TextUtils.isEmpty(category.getOptionalVar())) {
                    RecipeListActivity.startWithUrl(context, category.getRecipesUrl(), category.getTitle());
                }
            }
        });
        return holder;
    }

    public void bindItemView(final CategoryViewHolder holder, int position) {
        // A footer row holds only loadingView, so there is nothing to bind.
        if (isFooterPosition(position)) {
            return;
        }

        Category category = getItem(position);
        // A non-zero id means a bundled drawable is loaded instead of fetching the URL.
        int drawableId = getDrawableResId(category.getImageUrl());
        if (drawableId != 0) {
            Glide.with(context).load(drawableId).centerCrop()
                    .listener(new RequestListener<Integer, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, Integer model, Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            // Returning false in both callbacks lets Glide put the result into the
                            // view itself. On failure the loading overlay stays visible.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, Integer model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);
        } else {
            Glide.with(context).load(category.getImageUrl()).centerCrop()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.loadingLayout.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);
        }
        holder.title.setText(category.getTitle());
    }

    /**
     * Turns an image URL into a drawable name: the part after the last '/', without its extension,
     * is tried as is and then with the rkfree_ prefix. Example: images/pasta.jpg tries pasta, then
     * rkfree_pasta, and returns 0 if neither exists. A name without '.' or a null URL throws
     * inside the try and also yields 0.
     */
    private int getDrawableResId(String s) {
        try {
            s = s.substring(s.lastIndexOf('/') + 1, s.length());
            s = s.substring(0, s.lastIndexOf('.'));
            int drawable = context.getResources().getIdentifier(s, "drawable",
                    AppUtils.getAppPackageName(context));
            if (drawable != 0) {
                return drawable;
            }
            s = "rkfree_" + s;
            drawable = context.getResources().getIdentifier(s, "drawable",
                    AppUtils.getAppPackageName(context));
            return drawable;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_LOADING;
        }

        Category cat = getItem(position);
        // Big tiles get TYPE_GRID and all other categories TYPE_SMALL.
        return cat.isBigTile() ? TYPE_GRID : TYPE_SMALL;
    }

    /**
     * True for the footer and for big tiles, the rows meant to take the whole width.
     */
    public boolean isFullSpan(int position) {
        if (isFooterPosition(position)) {
            return true;
        }

        Category cat = getItem(position);
        return cat.isBigTile();
    }

    /**
     * The footer is the position equal to items.size(), one past the last category. Example: 6
     * categories use positions 0 to 5, and the footer is at 6.
     */
    private boolean isFooterPosition(int position) {
        return items != null && position == items.size();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer.
        return items.size() + 1;
    }

    /**
     * Finds the tile's image, title and loading overlay once per view, so binding needs no
     * lookups.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public LinearLayout loadingLayout;

        public CategoryViewHolder(View view) {
            super(view);

            this.image = (ImageView) view.findViewById(R.id.categoryImg);
            this.title = (TextView) view.findViewById(R.id.categoryTitleTxt);
            this.loadingLayout = (LinearLayout) view.findViewById(R.id.loadingImageLyt);
        }
    }
}
