/*
 * Card that shows a single recipe and lets the user change the serving count, share the recipe,
 * add it to a shopping list and bookmark it. The recipe arrives as a JSON string under the recipe
 * key, first from the arguments and then from saved state, so saved state wins after a
 * configuration change. A servings value of 0 means not yet chosen; in that case it falls back to
 * the recipe's own count. Every change to servings redraws the ingredient list scaled to that
 * count. Bookmark changes go to RecipeDatabase, the Recipe object, the hosting RecipeListActivity
 * and analytics, in that order.
 */
package ixnevel.rezepte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.json.JSONObject;

import pizza.rezepte.R;
import ixnevel.model.Recipe;
import ixnevel.model.RecipeDatabase;
import ixnevel.rezepte.dialog.AddToShoppingListDialog;

public class RecipeDetailFragment extends Fragment {

    /**
     * Stays null until loadRecipe parses a bundle successfully. Every public action checks it
     * first.
     */
    private Recipe recipe;
    /**
     * 0 means unset. The decrement button never takes it below 1.
     */
    private int servings;

    private TextView ingredientsLabelView;
    private TextView ingredientsView;
    private ImageButton bookmarkButton;

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Reads the recipe JSON and looks up its bookmark state through the host activity. Any
     * failure, such as a missing key, bad JSON or a different host, is printed, and the fields
     * keep their earlier values. A stored customNumServings of 0 or less leaves servings as it
     * was.
     */
    private void loadRecipe(Bundle bundle) {
        if (bundle != null) {
            try {
                JSONObject json = new JSONObject(bundle.getString("recipe"));
                // check if recipe is bookmarked
                boolean bookmarked = ((RecipeListActivity) getActivity()).isBookmarked(json.getString("recipe_id"));
                recipe = new Recipe(json, bookmarked);
                if (bundle.getInt("customNumServings") > 0) {
                    servings = bundle.getInt("customNumServings");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // If recipe is null, the exception is swallowed and nothing is saved.
            // onActivityCreated then relies on the arguments alone.
            outState.putString("recipe", recipe.json.toString());
            outState.putInt("customNumServings", servings);
        } catch (Exception e){

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load recipe from arguments
        loadRecipe(getArguments());
        // load recipe from savedInstanceState during config changes
        if (savedInstanceState != null) {
            loadRecipe(savedInstanceState);
        }
        if (recipe != null) {
            // set initial number of servings
            try {
                // The recipe's own count, its servings or else its persons as formatIngredients
                // scales from, is used only when neither bundle gave a positive value. A
                // non-numeric count is ignored and servings stays 0.
                if (servings == 0) {
                    servings = Integer.parseInt(TextUtils.isEmpty(recipe.getNumServings()) ? recipe.getNumPersons() : recipe.getNumServings());
                }
            } catch (Exception e) {

            }

            final View root = getView();

            bookmarkButton = (ImageButton) root.findViewById(R.id.bookmarkImg);
            // The bookmark and shopping-list image buttons stay hidden. Their actions remain
            // reachable through the options menu items handled below.
            bookmarkButton.setVisibility(View.GONE);
            View shareButton = root.findViewById(R.id.shareImg);
            // INVISIBLE rather than GONE keeps the share button's space in the layout when there
            // is no share URL.
            shareButton.setVisibility(TextUtils.isEmpty(recipe.getShareUrl()) ? View.INVISIBLE : View.VISIBLE);
            View shoppingListButton = root.findViewById(R.id.shoppingListImg);
            shoppingListButton.setVisibility(View.GONE);
            ImageView promoImageView = (ImageView)root.findViewById(R.id.promoImg);
            Glide.with(getActivity()).load(recipe.getImageUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    root.findViewById(R.id.loadingImageLyt).setVisibility(View.GONE);
                    // Credits are shown only after the image loads, and only when they are
                    // non-empty; onActivityCreated hides them until then.
                    root.findViewById(R.id.recipeCreditsTV).setVisibility(TextUtils.isEmpty(recipe.getImageCredits()) ? View.GONE : View.VISIBLE);
                    return false;
                }
            }).into(promoImageView);

            TextView recipeNameView = (TextView) root.findViewById(R.id.recipeNameTV);
            recipeNameView.setText(recipe.getName());
            TextView recipeCreditsView = (TextView) root.findViewById(R.id.recipeCreditsTV);
            // Hidden here so the credits appear only after the image has loaded.
            recipeCreditsView.setVisibility(View.GONE);
            recipeCreditsView.setText(recipe.getImageCredits());

            ingredientsLabelView = (TextView) root.findViewById(R.id.ingredientsLabelTV);
            ingredientsView = (TextView) root.findViewById(R.id.ingredientsTV);
            // Must run after both ingredient views are assigned, because updateIngredients writes
            // to them.
            updateIngredients();

            TextView instructionsLabelView = (TextView) root.findViewById(R.id.instructionsLabelTV);
            instructionsLabelView.setText(recipe.getInstructionsLabel(getActivity()));
            TextView instructionsView = (TextView) root.findViewById(R.id.instructionsTV);
            instructionsView.setText(recipe.getInstructionsHtml());

            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // The share text is built with the serving count current at tap time, not the
                    // initial one.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, recipe.getShareText(getActivity(), servings));
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, recipe.getName() + " - Rezept");
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Rezept teilen"));

                    try {
                        MainApplication.getInstance().recordShare(recipe.getShareUrl(), ((RecipeListActivity) getActivity()).analytics, getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shoppingListButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AddToShoppingListDialog.show((RecipeListActivity) getActivity(), recipe, servings);
                }
            });
            root.findViewById(R.id.incNumServingsImg).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // There is no upper bound. If servings stayed 0 because the count could not be
                    // parsed, the first tap gives 1.
                    servings += 1;
                    updateIngredients();
                }
            });
            root.findViewById(R.id.decNumServingsImg).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    servings -= 1;
                    // Clamps at 1. For example, 1 drops to 0 and is raised back to 1.
                    servings = Math.max(1, servings);
                    updateIngredients();
                }
            });
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    toggleBookmark();
                }
            });
            // bookmarkButton is assigned above, so the icon can be set now.
            updateBookmarkIcon();
        }
    }

    /**
     * The card's action-bar items; the pager adapter makes only the card on screen show them, and
     * RecipeListActivity.setBookmarked rebuilds them with the new bookmark state.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without a recipe no items are added, so the bookmark and shopping-list actions cannot
        // fire on an empty card.
        if (recipe != null) {
            inflater.inflate(R.menu.fragment_recipe, menu);
            menu.findItem(R.id.menu_bookmark).setIcon(recipe.isBookmarked() ? R.drawable.ic_action_star_10 : R.drawable.ic_action_star_10_grey);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_bookmark:
                toggleBookmark();
                return true;
            case R.id.menu_add_to_shopping_list:
                AddToShoppingListDialog.show((RecipeListActivity) getActivity(), recipe, servings);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the ingredients label when the recipe has no servings value, which is the persons case,
     * and the servings label otherwise. The ingredient text is rescaled for the current servings.
     */
    private void updateIngredients() {
        if (TextUtils.isEmpty(recipe.getNumServings())) {
            ingredientsLabelView.setText(recipe.getIngredientsLabel(getActivity(), servings));
        } else {
            ingredientsLabelView.setText(recipe.getServingsLabel(getActivity(), servings));
        }
        ingredientsView.setText(recipe.formatIngredients(servings));
    }

    /**
     * A non-null recipe means onActivityCreated has already assigned bookmarkButton, since that
     * method is the only place the recipe is loaded.
     */
    private void updateBookmarkIcon() {
        if (recipe != null) {
            if (recipe.isBookmarked()) {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10);
            } else {
                bookmarkButton.setImageResource(R.drawable.ic_action_star_10_grey);
            }
        }
    }

    public void toggleBookmark() {
        if (recipe != null) {
            setBookmarked(!recipe.isBookmarked());
        }
    }

    /**
     * Storage is updated before the in-memory flag, then the host is told so it can refresh the
     * menu. Analytics runs last, and its failures do not stop the icon from updating.
     */
    public void setBookmarked(boolean bookmarked) {
        if (recipe != null) {
            if (bookmarked) {
                RecipeDatabase.addBookmark(getActivity(), recipe);
            } else {
                RecipeDatabase.removeBookmark(getActivity(), recipe);
            }
            recipe.setBookmarked(bookmarked);

            if (getActivity() instanceof RecipeListActivity) {
                ((RecipeListActivity) getActivity()).setBookmarked(recipe.getRecipeId(), bookmarked);
            }

            // Concatenation with an empty string turns the id into a String, whatever its type.
            String label = "" + recipe.getRecipeId();

            try {
                if (bookmarked) {
                    MainApplication.getInstance().recordBookmark(recipe.getName(), label, ((RecipeListActivity) getActivity()).analytics, getContext());
                } else {
                    MainApplication.getInstance().recordRemoveBookmark(recipe.getName(), label, ((RecipeListActivity) getActivity()).analytics, getContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            updateBookmarkIcon();
        }
    }
}
