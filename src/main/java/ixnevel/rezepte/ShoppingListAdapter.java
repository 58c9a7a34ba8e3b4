/*
 * RecyclerView adapter for a shopping list of ShopItem rows, holding four kinds of row.
 * getItemViewType maps each item's ShopItemType to a number, and onCreateViewHolder turns that
 * number into a layout and a holder class. onBindViewHolder fills the holder with the item text:
 * it sets strike-through for crossed ingredients and hides the open button on own-item headers.
 * Clicks are passed to the caller's listeners as adapter positions, and the caller looks the item
 * up with getItem.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pizza.rezepte.R;
import ixnevel.data_greendao.ShopItem;
import ixnevel.data_greendao.ShopItemType;

public class ShoppingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecipeClickListener recipeClickListener;
    private IngredientClickListener ingredientClickListener;
    private DeleteClickListener deleteListener;
    private ShareClickListener shareListener;
    /**
     * Holds the caller's list directly. setItems replaces the reference rather than copying the
     * contents.
     */
    private List<ShopItem> items;
    private Context context;

    /**
     * Always triggers a full refresh, with no per-item change notifications.
     */
    public void setItems(List<ShopItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ShopItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Any listener may be null. Each click handler checks for null before calling.
     */
    public ShoppingListAdapter(IngredientClickListener ingredientClickListener, RecipeClickListener recipeClickListener, DeleteClickListener deleteListener, ShareClickListener shareListener, Context context) {
        this.ingredientClickListener = ingredientClickListener;
        this.recipeClickListener = recipeClickListener;
        this.deleteListener = deleteListener;
        this.shareListener = shareListener;
        this.items = new ArrayList<>();
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Types 1 and 2 inflate the same recipe layout. Type 3 uses the category layout with
        // RecipeItemViewHolder, which tolerates views that are missing.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_item, parent, false);
            holder = new IngredientViewHolder(view, ingredientClickListener);
        } else if (viewType == 2){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_item_recipe, parent, false);
            holder = new RecipeItemViewHolder(view, recipeClickListener, deleteListener, shareListener);
        } else if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_item_recipe, parent, false);
            holder = new RecipeItemViewHolder(view, recipeClickListener, deleteListener, shareListener);
        } else if (viewType == 3){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_item_ingredient_category, parent, false);
            holder = new RecipeItemViewHolder(view, recipeClickListener, deleteListener, shareListener);
        } else {
            // Only reachable if getItemViewType returned a number outside 0 to 3, which the
            // mapping below never does.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        return holder;
    }


    @Override
    public int getItemViewType(int position) {
        // INGREDIENT gives 0, RECIPE 1, INGREDIENT_CATEGORY 3 and OWN_SHOPPING_ITEM_HEADER 2. Any
        // other type falls back to 0, the ingredient row. A null type would throw.
        return items.get(position).getType().equals(ShopItemType.INGREDIENT)? 0:
                items.get(position).getType().equals(ShopItemType.RECIPE)? 1:
                items.get(position).getType().equals(ShopItemType.INGREDIENT_CATEGORY)? 3:
                items.get(position).getType().equals(ShopItemType.OWN_SHOPPING_ITEM_HEADER)? 2:
                        0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ShopItem item = items.get(position);
        String firstLineString = item.getText();

        if (holder instanceof RecipeItemViewHolder) {
            RecipeItemViewHolder recipeHolder = (RecipeItemViewHolder)holder;

            recipeHolder.firstLine.setText(firstLineString);
            // The category layout may have no open button. Headers use INVISIBLE so the row keeps
            // its alignment.
            if(recipeHolder.openButton != null)
                recipeHolder.openButton.setVisibility(item.getType().equals(ShopItemType.OWN_SHOPPING_ITEM_HEADER) ? View.INVISIBLE : View.VISIBLE);
        } else if (holder instanceof IngredientViewHolder) {
            IngredientViewHolder ingredientHolder = (IngredientViewHolder)holder;
            // The flag is set or cleared on every bind because holders are recycled. The bitwise
            // operations leave the other paint flags untouched.
            if (item.isCrossed())
                ingredientHolder.itemText.setPaintFlags(ingredientHolder.itemText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            else
                ingredientHolder.itemText.setPaintFlags(ingredientHolder.itemText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            ingredientHolder.itemText.setText(firstLineString);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class IngredientViewHolder extends RecyclerView.ViewHolder {
        public TextView itemText;

        public IngredientViewHolder(View view, final IngredientClickListener ingredientClickListener) {
            super(view);
            itemText = (TextView) view.findViewById(R.id.firstLine);
            // The position is read at click time, so it follows moves. It can be
            // RecyclerView.NO_POSITION (-1) while a layout update is pending.
            itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ingredientClickListener != null)
                        ingredientClickListener.onIngredientClicked(getAdapterPosition());
                }
            });

        }

    }

    public class RecipeItemViewHolder extends RecyclerView.ViewHolder {
        public TextView firstLine;
        public ImageView openButton;
        public ImageView shareButton;
        public ImageView deleteButton;

        public RecipeItemViewHolder(View view, final RecipeClickListener listener, final DeleteClickListener deleteListener, final ShareClickListener shareListener) {
            super(view);
            firstLine = (TextView)view.findViewById(R.id.firstLine);
            shareButton = (ImageView) view.findViewById(R.id.shareImg);
            deleteButton = (ImageView)view.findViewById(R.id.deleteImg);
            openButton = (ImageView)view.findViewById(R.id.openImg);
            // Each view is wired only if the inflated layout contains it, so one holder class
            // serves both the recipe and the category layouts.
            if(firstLine != null) {
                firstLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onRecipeClicked(getAdapterPosition());
                    }
                });
            }
            if(openButton != null) {
                // The open button and the title text both report onRecipeClicked for the same
                // position.
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onRecipeClicked(getAdapterPosition());
                        }
                    }
                });
            }
            if(deleteButton != null) {
                // Delete and share pass the adapter position only. The caller resolves the item,
                // for example through getItem.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deleteListener != null) {
                            deleteListener.onDeleteClicked(getAdapterPosition());
                        }
                    }
                });
            }
            if(shareButton != null) {
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shareListener != null) {
                            shareListener.onShareClicked(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * Each listener receives an adapter position, not an item.
     */
    public interface RecipeClickListener {
        void onRecipeClicked(int position);
    }

    public interface IngredientClickListener {
        void onIngredientClicked(int position);
    }

    public interface DeleteClickListener {
        void onDeleteClicked(int position);
    }

    public interface ShareClickListener {
        void onShareClicked(int position);
    }
}
