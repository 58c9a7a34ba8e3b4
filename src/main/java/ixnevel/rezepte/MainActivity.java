/*
 * The launcher: loads the backend config, stores its ad flags for AdPrefs and shows its
 * categories as a grid of big and small tiles, with a loading footer that offers a retry when the
 * load fails. It counts the app opens for the rate prompt, greets the first start, and its menu
 * leads to search, bookmarks, the shopping list, the language and the settings.
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import pizza.rezepte.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import ixnevel.api.BackendService;
import ixnevel.model.AppConfig;
import ixnevel.model.Category;
import ixnevel.rezepte.dialog.FirstRunDialog;
import ixnevel.rezepte.dialog.LanguageDialog;
import ixnevel.rezepte.dialog.RateDialog;
import ixnevel.rezepte.utils.AdPrefs;
import ixnevel.rezepte.utils.AppUtils;

/**
 * The launcher also serves as click listener for the footer's retry button and receives the picked
 * language through onItemSelected.
 */
public class MainActivity extends AppCompatActivity implements ConsentCallback, View.OnClickListener {

    /**
     * Public so tests can pass it to MainApplication; it is used for session start and stop and
     * for recording the back press.
     */
    public MobileAnalyticsManager analyticsManager;
    /**
     * Assigned before the span lookup is first asked, because the lookup reads this field each
     * time it is called.
     */
    private CategoryAdapter adapter;
    /**
     * The footer row holding a progress spinner and a retry button, which loadCategories and its
     * callbacks switch between.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        analyticsManager = MainApplication.getInstance().getMobileAnalyticsManager();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.categoriesRV);
        // Two columns: a full-span tile fills both, and any other tile takes one, so position 0 is
        // a big tile and position 1 a small one in the tests.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // Inflated against the RecyclerView for its layout params but not attached, because the
        // adapter places it as a row itself.
        loadingView = getLayoutInflater().inflate(R.layout.category_loading, recyclerView, false);
        loadingView.findViewById(R.id.retryBtn).setOnClickListener(this);
        // Starts with no categories, so only the footer shows until the first load succeeds.
        adapter = new CategoryAdapter(null, loadingView, null, null, new ArrayList<Category>());
        recyclerView.setAdapter(adapter);

        // Runs on every create, including recreations, since the loaded tiles are not kept across
        // them.
        loadCategories();

        // Counted once per launch, not again when the screen is recreated.
        if (savedInstanceState == null) {
            // checkAndCountOpen runs first so that getOpenedTimes already includes this launch; on
            // a first install it reads 1 and the welcome dialog shows, while the rate prompt first
            // comes on the ninth open where a store can rate.
            if (RateDialog.checkAndCountOpen(this)) {
                AppUtils.showDialog(this, new RateDialog());
            } else if (RateDialog.getOpenedTimes(this) == 1) {
                AppUtils.showDialog(this, new FirstRunDialog());
            }
        }
    }

    private void loadCategories() {
        // Each attempt resets the footer to the spinner, so a retry hides the button again.
        loadingView.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.retryBtn).setVisibility(View.GONE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.recipeapp.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The config path comes from a string resource and is resolved against the base URL.
        Call<AppConfig> call = retrofit.create(BackendService.class).getCategories(getString(R.string.config_endpoint));
        // The callbacks change views, which relies on Retrofit delivering them on the main thread
        // on Android; tests pump the main looper to receive them.
        call.enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Response<AppConfig> response, Retrofit retrofit) {
                AppConfig config = response.body();
                // A missing body, as for an error status, or a config without categories is
                // handled like a network failure, so the retry button appears.
                if (config == null || config.getCategories() == null) {
                    onFailure(new IllegalStateException("no config"));
                    return;
                }
                // The ad flags are stored before any tile filtering, so AdPrefs sees the whole
                // config.
                AdPrefs.setConfig(getApplicationContext(), config);
                // Tiles of unknown types are left out, and a tile waits until the app has been
                // opened as often as it asks.
                int openedTimes = RateDialog.getOpenedTimes(getApplicationContext());
                List<Category> categories = new ArrayList<Category>();
                for (Category category : config.getCategories()) {
                    // For example, a tile with a minimum of 3 is left out on the first open (1 >=
                    // 3 is false) and shown from the third.
                    if (!category.isOtherType() && openedTimes >= category.getMinOpenedTime()) {
                        categories.add(category);
                    }
                }
                loadingView.setVisibility(View.GONE);
                // The footer is hidden first and the filtered list then replaces the adapter's
                // items.
                adapter.setItems(categories);
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the spinner gives way to the retry button, and the grid keeps
                // whatever items it already had.
                loadingView.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                loadingView.findViewById(R.id.retryBtn).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The retry button is the only view given this listener, so any click here reloads.
        loadCategories();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sessions are started and stopped in pairs with onPause, so each visible stretch of the
        // screen is one session.
        MainApplication.getInstance().startSession(analyticsManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainApplication.getInstance().stopSession(analyticsManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Submitting a query opens RecipeListActivity as an ACTION_SEARCH with the text under
        // SearchManager.QUERY; returning false on text changes leaves typing to the default
        // behaviour.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(MainActivity.this, RecipeListActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_bookmarks:
                RecipeListActivity.startBookmarked(this);
                return true;
            case R.id.menu_shopping_list:
                startActivity(new Intent(this, ShoppingListActivity.class));
                return true;
            case R.id.menu_language:
                LanguageDialog.show(this);
                return true;
            case R.id.menu_settings:
                AppUtils.openSettings(this);
                return true;
        }
        // Ids not handled here, such as the search item itself, fall through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AppUtils.Language language) {
        // The language is only stored here; later analytics events read it, and the current screen
        // is not recreated.
        AppUtils.setLanguage(this, language);
    }

    @Override
    public void onBackPressed() {
        // A failure while recording is printed and ignored, so the back press always goes on to
        // finish the activity.
        try {
            MainApplication.getInstance().recordBackPressed(analyticsManager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }
}
