/*
 * Shows a swipeable pager of recipes and promo cards fetched from a backend, with optional banner
 * and interstitial ads around it. The launch intent carries a list URL, a search query, a
 * bookmarked-only flag or a web deep link. onNewIntent decides whether an interstitial runs first.
 * loadRecipes then turns the intent into a URL, and fetchRecipes requests it with Retrofit. Deep
 * links are first resolved on a background thread from the page's meta tags. Results are filtered
 * by the ad preferences, appended to RecipePagerAdapter, and showState switches between the
 * loading, retry and content layouts.
 */
package ixnevel.rezepte;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import pizza.rezepte.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

import ixnevel.api.BackendService;
import ixnevel.model.Recipe;
import ixnevel.model.RecipeDatabase;
import ixnevel.model.RecipeList;
import ixnevel.rezepte.dialog.FastAccessDialog;
import ixnevel.rezepte.utils.AdPrefs;
import ixnevel.rezepte.utils.AppUtils;
import applog.util.Logger;

public class RecipeListActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RecipeListProvider, FastAccessHost {

    /**
     * Static and set in onCreate from the application instance; every record call in this activity
     * passes it along.
     */
    public static MobileAnalyticsManager analytics;
    /**
     * Only ever compared for equality in showState, so the three values just need to differ.
     */
    private static int STATE_LOADING = 0,STATE_RETRY = 1,STATE_CONTENT = 2;
    private ViewPager pager;
    private RecipePagerAdapter pagerAdapter;
    /**
     * Index of the visible page. It is saved in onSaveInstanceState, restored in onCreate, and
     * reapplied when addRecipes fills the pager, so a rotation returns to the same card.
     */
    private int currentPage = 0;
    /**
     * Maps recipe id to bookmark flag. It is seeded with true for every stored bookmark in
     * loadRecipes and changed through setBookmarked, and getItem copies it onto each recipe.
     */
    private HashMap<String, Boolean> bookmarkStates = new HashMap<>();
    /**
     * Bookmarked ids from RecipeDatabase, reloaded on every loadRecipes; buildRecipesUrl uses them
     * for the bookmarked-only list.
     */
    private List<String> recipeIds = new ArrayList<String>();

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private LinearLayout contentLayout;

    /**
     * Non-null only when loadBannerAd created a banner, which is why the lifecycle methods check
     * it first.
     */
    private AdView adView;

    /**
     * The url extra is fetched directly by the third branch of loadRecipes, and the title replaces
     * the toolbar title when it is not empty.
     */
    public static void startWithUrl(Context c, String url, String title) {
        Intent i = new Intent(c, RecipeListActivity.class);
        i.putExtra("url", url);
        i.putExtra("title", title);
        c.startActivity(i);
    }

    /**
     * Wraps the single id in a list because ApiUrls.buildWebHookUrl takes a list. numServings
     * later reaches every RecipeDetailFragment as customNumServings; when the extra is absent,
     * loadRecipes reads 0.
     */
    public static void startWithRecipeId(Context c, String recipeId, String title, int numServings) {
        Intent i = new Intent(c, RecipeListActivity.class);
        List<String> ids = new ArrayList<String>();
        ids.add(recipeId);
        String url = ApiUrls.buildWebHookUrl(ids, c);
        i.putExtra("url", url);
        i.putExtra("title", title);
        i.putExtra("num_servings", numServings);
        c.startActivity(i);
    }

    /**
     * The flag makes loadRecipes build the URL from the stored bookmark ids and set the toolbar
     * title to the bookmarked string.
     */
    public static void startBookmarked(Context c) {
        Intent i = new Intent(c, RecipeListActivity.class);
        i.putExtra("load_bookmarked_recipes", true);
        c.startActivity(i);
    }

    /**
     * Exactly one of the three layouts ends up visible; a value outside the three constants leaves
     * every visibility unchanged.
     */
    private void showState(int state) {
        if(state == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else if(state == STATE_RETRY) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else if(state == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_recipe_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The three state layouts must be found before onNewIntent runs, because it calls showState
     * straight away. The adapter starts empty and is attached before any load, so addRecipes can
     * simply append to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_list);

        analytics = MainApplication.getInstance().getMobileAnalyticsManager();

        loadBannerAd();

        loadingLayout = (LinearLayout) findViewById(R.id.loadingLyt);
        retryLayout = (LinearLayout) findViewById(R.id.retryLyt);
        contentLayout = (LinearLayout) findViewById(R.id.contentLyt);
        findViewById(R.id.retryBtn).setOnClickListener(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new RecipePagerAdapter(getSupportFragmentManager(), new ArrayList<Recipe>());
        pager = (ViewPager) findViewById(R.id.pager);
        // A negative margin of card_gap pulls neighbouring pages toward each other, so the cards
        // sit closer than their full width.
        pager.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.card_gap));
        // Keeps two pages on each side of the current one alive, so nearby detail fragments are
        // not rebuilt on every swipe.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("rezeptesammlung.viewpager.pos", 0);
        } else {
            currentPage = 0;
        }

        // Routes the first launch through the same tutorial, ad and load decision that the retry
        // button uses.
        onNewIntent(getIntent());
    }

    /**
     * Builds the banner in code only when the preference allows it. The ad is pinned to the bottom
     * of relativeLyt, and the first child is anchored above it so the content never lies under the
     * ad. The id must be set before the ABOVE rule refers to R.id.adView.
     */
    void loadBannerAd() {
        boolean loadBanner = AdPrefs.isBannerListEnabled(getApplicationContext());
        if(loadBanner) {
            String adUnit = getString(R.string.admobBannerListAdUnit);

            RelativeLayout relativeLyt = (RelativeLayout) findViewById(R.id.relativeLyt);
            adView = new AdView(getApplicationContext());
            adView.setId(R.id.adView);
            adView.setAdUnitId(adUnit);
            adView.setAdSize(AdSize.SMART_BANNER);

            relativeLyt.addView(adView);

            // addView has already given the ad default RelativeLayout params, so this cast and
            // addRule work; before addView the params would be null.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            // Child 0 is the view that was in the layout before the ad was appended at the end.
            View above = relativeLyt.getChildAt(0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) above.getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, R.id.adView);

            AdRequest adRequest = AppUtils.createAdRequest();
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Failures in screen tracking are printed and swallowed, so analytics can never abort
        // onStart.
        try{
            MainApplication.getInstance().sendScreenView(this, "RecipeList");
        }catch(Exception e){ e.printStackTrace(); }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The page change listener is registered here rather than in onCreate, so onPageSelected keeps
     * currentPage and the indicator up to date from this point on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
        MainApplication.getInstance().startSession(analytics);
        if(pager != null) {
            pager.setOnPageChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        if(adView != null) {
            adView.pause();
        }
        super.onPause();
        MainApplication.getInstance().stopSession(analytics);
    }

    /**
     * Dropping the listener stops a late ad callback from calling loadRecipes or finish on a
     * destroyed activity. The banner is released with the activity.
     */
    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.destroy();
        }
        if(interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("rezeptesammlung.viewpager.pos", currentPage);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the loading layout first. When either tutorial check returns true, recipes load at
     * once with no interstitial. Otherwise a start interstitial delays loading until the ad
     * closes, fails or times out. A back interstitial is only preloaded for later while loading
     * starts now. With both ads off, loading simply starts.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isFinishing()) {
            return;
        }
        showState(STATE_LOADING);
        if(!TutorialNavigateRightDown.showIfNeeded(this, false)
                && !TutorialFastAccessList.showIfNeeded(this, false)) {
            if(AdPrefs.isStartInterstitialEnabled(getApplicationContext())) {
                showStartupAd();
            } else if(AdPrefs.isBackInterstitialEnabled(getApplicationContext())) {
                prepareStartupAd();
                loadRecipes();
            } else {
                loadRecipes();
            }
        } else {
            loadRecipes();
        }
    }

    /**
     * Set true at the end of fetchRecipes and false again when the fetch fails. While it is set,
     * loadRecipes returns at once, so the ad-close, ad-failure and timer paths cannot start a
     * second fetch.
     */
    boolean requested = false;
    /**
     * A deep link takes precedence and fetches on its own later. Otherwise the extras are checked
     * in order: bookmarked flag, search action, then url extra. If none matches, url stays null
     * and fetchRecipes is still called with it. Bookmark states are reloaded on every call,
     * whichever branch runs.
     */
    private synchronized void loadRecipes() {
        if(!requested) {
            // Cleared here and set again by handleDeepLink when it starts resolving a link.
            deepLinkLoading = false;
        } else {
            return;
        }
        String url = null;
        final Intent intent = getIntent();
        boolean webHookIntent = handleDeepLink(intent);
        if(!webHookIntent) {
            recipeIds = RecipeDatabase.getBookmarkedRecipeIds(this);
            for(String id : recipeIds) {
                bookmarkStates.put(id, true);
            }
            if (intent.getBooleanExtra("load_bookmarked_recipes", false)) {
                getSupportActionBar().setTitle(R.string.bookmarked);
                url = ApiUrls.buildRecipesUrl(recipeIds, this);
                try{
                    MainApplication.getInstance().recordOpenBookmarks(analytics, getApplicationContext());
                }catch(Exception e){ e.printStackTrace(); }
            } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                // Kept in a field so an empty result in fetchRecipes can be recorded as a search
                // with no results.
                searchQuery = intent.getStringExtra(SearchManager.QUERY);
                getSupportActionBar().setTitle(getString(R.string.search_title, searchQuery));
                url = ApiUrls.buildSearchUrl(searchQuery, getApplicationContext());
                try{
                    MainApplication.getInstance().recordSearch(searchQuery,analytics, getApplicationContext());
                }catch(Exception e){ e.printStackTrace(); }
            } else if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
                url = intent.getStringExtra("url");
                numServings = intent.getIntExtra("num_servings", 0);
                String title = getIntent().getStringExtra("title");
                if (!TextUtils.isEmpty(title)) {
                    getSupportActionBar().setTitle(title);
                }
                try{
                    MainApplication.getInstance().recordOpenCategory(url, analytics, getApplicationContext());
                }catch(Exception e){ e.printStackTrace(); }
            }

            fetchRecipes(url);
        }
    }

    /**
     * Ids that were never stored count as not bookmarked; the containsKey check avoids unboxing a
     * missing value.
     */
    public boolean isBookmarked(String id) {
        return bookmarkStates != null && bookmarkStates.containsKey(id) ? bookmarkStates.get(id) : false;
    }

    /**
     * Invalidating the options menu makes the action bar rebuild its items with the new state.
     */
    public void setBookmarked(String id, boolean isBookmarked) {
        if(bookmarkStates!=null){
            bookmarkStates.remove(id);
            bookmarkStates.put(id, isBookmarked);
        }
        supportInvalidateOptionsMenu();
    }

    private String searchQuery;
    private int numServings;

    /**
     * Builds a Retrofit instance on every call and enqueues the request asynchronously; the
     * callbacks arrive on the main thread, so they can touch views. requested is set right after
     * enqueueing, before any response, and cleared when the request fails, so retry fetches again.
     */
    private void fetchRecipes(String url) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://api.recipeapp.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        BackendService apiService =
                retrofit.create(BackendService.class);
        Call<RecipeList> call = apiService.getRecipes(url);
        call.enqueue(new Callback<RecipeList>()  {
            @Override
            public void onResponse(Response<RecipeList> response, Retrofit retrofit) {
                // A missing body or a missing list counts as a failure and shows the retry layout.
                if(response.body() == null || response.body().getRecipes() == null) {
                    requested = false;
                    showState(STATE_RETRY);
                } else {
                    List<Recipe> recipes = response.body().getRecipes();

                    final boolean showPromos = AdPrefs.arePromosEnabled(getApplicationContext());
                    final boolean showNative = AdPrefs.isNativeAdEnabled(getApplicationContext());
                    // Collects removals first because removing from the list while iterating over
                    // it would throw. For example, with promos off and native ads on, [recipe, app
                    // promo, native] becomes [recipe, native]. Other-type items are always
                    // dropped.
                    List<Recipe> toRemove = new ArrayList<Recipe>();
                    for(Recipe recipe : recipes) {
                        if(recipe.isOtherType()) {
                            toRemove.add(recipe);
                        }
                        if(recipe.isPlaystoreApp() || recipe.isWebsite()) {
                            if(!showPromos) {
                                toRemove.add(recipe);
                            }
                        }
                        if(!showNative && recipe.isNative()) {
                            toRemove.add(recipe);
                        }
                    }
                    // One item may be listed twice in toRemove; removeAll copes with that, since
                    // it removes every element contained in the argument.
                    recipes.removeAll(toRemove);

                    // With nothing left to show, the activity closes after a toast. A not-found
                    // search is recorded only when this load came from a search query.
                    if (recipes.isEmpty()) {
                        Toast.makeText(getApplicationContext(),
                                R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                        try{
                            if(!TextUtils.isEmpty(searchQuery)) {
                                MainApplication.getInstance().recordSearchNotFound(searchQuery, analytics, getApplicationContext());
                            }
                        }catch(Exception e){ e.printStackTrace(); }
                        finish();
                    } else {
                        // Appends to the adapter, which also moves the pager to the saved
                        // currentPage.
                        pagerAdapter.addRecipes(recipes);
                        showState(STATE_CONTENT);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("ggg", t.toString());
                requested = false;
                showState(STATE_RETRY);
            }
        });
        requested = true;
    }

    boolean deepLinkLoading;

    /**
     * Returns true only when the intent data has a non-empty path. In that case an AsyncTask is
     * started and fetchRecipes runs later from onResult. It returns false when there is no link or
     * when anything throws, so loadRecipes falls back to the intent extras. The path is appended
     * to the web host to form the page URL.
     */
    private boolean handleDeepLink(Intent intent) {
        try {
            if (intent != null && (null != intent.getData() && !TextUtils.isEmpty(intent.getData().getPath()))) {
                String path = intent.getData().getPath();
                if(!TextUtils.isEmpty(path)) {
                    deepLinkLoading = true;
                    final String webUrl = "http://recipeapp.example" + path;
                    new AsyncTask<String, Void, String>() {

                        // Written in doInBackground and read in onPostExecute; AsyncTask makes
                        // such fields visible from the background thread to the main thread.
                        String title;

                        // Loads the web page and reads the recipe list url from its meta tags
                        @Override
                        protected String doInBackground(String... params) {

                            // Starts as the page URL; recognised meta tags replace it with the
                            // list URL.
                            String webhookDataUrl = params[0];
                            String html;
                            try {
                                Request request = new Request.Builder()
                                        .url(webhookDataUrl)
                                        .build();

                                // A blocking OkHttp call is fine here because doInBackground runs
                                // off the main thread. A non-200 status or an empty body yields
                                // null.
                                com.squareup.okhttp.Response response = new OkHttpClient().newCall(request).execute();
                                if(response == null || response.code() != 200) {
                                    if(response != null) {
                                        response.body().close();
                                    }
                                    return null;
                                }
                                html = response.body().string();
                                if (TextUtils.isEmpty(html)) {
                                    return null;
                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                return null;
                            }

                            String recipeName = null;
                            try {
                                // Every recognised meta property overwrites webhookDataUrl, so the
                                // last matching tag in document order wins. For example, an id tag
                                // followed by a url tag leaves the url tag's content. An ids value
                                // of "a,b" is split into the list [a, b].
                                Document doc = Jsoup.parse(html);
                                Elements metas = doc.select("meta");
                                for (Element e : metas) {
                                    if (TextUtils.equals("rdtrecipe:id", e.attr("property"))) {
                                        String id = e.attr("content");
                                        List<String> ids = new ArrayList<String>();
                                        ids.add(id);
                                        webhookDataUrl = ApiUrls.buildWebHookUrl(ids, getApplicationContext());
                                    }
                                    if (TextUtils.equals("rdtrecipe:name", e.attr("property"))) {
                                        recipeName = e.attr("content");
                                        title = recipeName;
                                    }
                                    if (TextUtils.equals("rdtrecipe:ids", e.attr("property"))) {
                                        String idsCSV = e.attr("content");
                                        ArrayList<String> ids = new ArrayList<String>(Arrays.asList(idsCSV.split(",")));
                                        webhookDataUrl = ApiUrls.buildWebHookUrl(ids, getApplicationContext());

                                    }
                                    if (TextUtils.equals("rdtrecipe:url", e.attr("property"))) {
                                        webhookDataUrl = e.attr("content");
                                    }
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            // A URL is returned only when a name tag was found. With a name but no
                            // id, ids or url tag, the page URL itself is returned.
                            if(!TextUtils.isEmpty(recipeName) && !TextUtils.isEmpty(webhookDataUrl)) {
                                try{
                                    MainApplication.getInstance().recordOpenWebHook(recipeName, webhookDataUrl, analytics, getApplicationContext());
                                }catch(Exception e){ e.printStackTrace(); }
                                return webhookDataUrl;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            onResult(s);
                        }

                        // Runs on the main thread, so setting the toolbar title and fetching here
                        // are allowed; title stays null when no name tag was read.
                        protected void onResult(String resultUrl) {
                            if(TextUtils.isEmpty(resultUrl)) {
                                Toast.makeText(getApplicationContext(),
                                        R.string.message_no_recipes_found, Toast.LENGTH_SHORT).show();
                            }
                            getSupportActionBar().setTitle(title);
                            fetchRecipes(resultUrl);
                        }
                    }.execute(webUrl);
                    return true;
                }
            }
        } catch(Exception e) {  }
        return false;
    }

    @Override
    public void onPageSelected(int pos) {
        this.currentPage = pos;
        updatePageIndicator(pos);
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The indicator is one-based: position 0 of 5 cards passes 1 and 5 to recipe_num_of.
     */
    private void updatePageIndicator(int pos) {
        if (pager == null || pagerAdapter == null) {
            return;
        }
        TextView pageIndicatorTxt = (TextView) findViewById(R.id.pageIndicatorTxt);
        pageIndicatorTxt.setText(getString(R.string.recipe_num_of, pos + 1, pagerAdapter.getCount()));
    }

    /**
     * The fast-access dialog receives the adapter's live list, with this activity as its context.
     * Home goes through handleHomePressed, so the back interstitial also applies to the up button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.menu_list_recipes:
                FastAccessDialog.show(this, pagerAdapter.recipes);
                try{
                    MainApplication.getInstance().recordActionBarClick("fast_access_dialog",analytics, getApplicationContext());
                }catch(Exception e){ e.printStackTrace(); }
                break;
            case android.R.id.home:
                handleHomePressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-enters onNewIntent with the launch intent, repeating the tutorial and ad decision.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.retryBtn:
                onNewIntent(getIntent());
                break;
        }
    }

    /**
     * Shared by the startup and back paths. createTimedAd or createAdWithoutTimer creates it, and
     * onDestroy clears it.
     */
    InterstitialAd interstitialAd;
    /**
     * Set once the timed ad loads, so the timer's onFinish leaves loading to onAdClosed.
     */
    boolean adLoaded;
    CountDownTimer adTimer;

    /**
     * Shows ads only when the ad network preference equals "admob", the one network the app has;
     * the same check guards prepareStartupAd and showBackAd. With another network the recipes
     * load at once and back finishes, as with these ads off.
     */
    void showStartupAd() {
        if("admob".equals(AdPrefs.getAdNetwork(this))) {
            createTimedAd();
        } else {
            loadRecipes();
        }
    }

    void prepareStartupAd() {
        if("admob".equals(AdPrefs.getAdNetwork(this))) {
            createAdWithoutTimer();
        }
    }

    void showBackAd() {
        if("admob".equals(AdPrefs.getAdNetwork(this))) {
            showBackAdOrFinish();
        } else {
            finish();
        }
    }

    /**
     * The listener shows the ad as soon as it loads. Closing it or a load failure cancels the
     * timer and loads recipes. The timer guarantees that recipes load even if neither callback
     * arrives.
     */
    void createTimedAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        String adUnit = getString(R.string.admobInterstitialListAdUnit);
        interstitialAd.setAdUnitId(adUnit);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLoaded = true;
                if(interstitialAd.isLoaded()) {
                    AdPrefs.recordInterstitialShown(getApplicationContext());
                    interstitialAd.show();
                    try{
                        MainApplication.getInstance().recordShowInterstitial(analytics, "List", getApplicationContext());
                    }catch(Exception e){ }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if(adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
                loadRecipes();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode){
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Logger.log("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Logger.log("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Logger.log("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Logger.log("ERROR_CODE_NO_FILL:");
                        break;
                }
                if(adTimer != null) {
                    adTimer.cancel();
                    adTimer = null;
                }
                loadRecipes();
            }
        });

        // Load the recipes anyway if the ad has not loaded within four seconds
        adTimer = new CountDownTimer(4 * 1000, 4000) {
            // The interval equals the total time, so only onFinish does any work.
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // isFinishing keeps a closing activity from starting a fetch.
                if(!adLoaded && !isFinishing()) {
                    loadRecipes();
                }
            }
        };
        adTimer.start();

        loadInterstitialAd();
    }

    /**
     * Shared by both creation paths; a null ad is skipped, so calling this without an ad does
     * nothing.
     */
    void loadInterstitialAd() {
        AdRequest adRequest = AppUtils.createAdRequest();
        if(interstitialAd != null) {
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Preloads with no listener, so nothing happens on load. showBackAdOrFinish attaches the
     * listener when the user leaves.
     */
    void createAdWithoutTimer() {
        interstitialAd = new InterstitialAd(this);
        String adUnit = getString(R.string.admobInterstitialListAdUnit);
        interstitialAd.setAdUnitId(adUnit);
        loadInterstitialAd();
    }

    /**
     * Every path ends in finish: no ad, ad not yet loaded, ad closed, or ad failed. Replacing the
     * listener means closing this ad finishes the activity instead of loading recipes.
     */
    void showBackAdOrFinish() {
        if(interstitialAd == null) {
            finish();
            return;
        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode){
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Logger.log("ERROR_CODE_INTERNAL_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Logger.log("ERROR_CODE_INVALID_REQUEST:");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Logger.log("ERROR_CODE_NETWORK_ERROR:");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Logger.log("ERROR_CODE_NO_FILL:");
                        break;
                }
                finish();
            }
        });
        if(interstitialAd.isLoaded()) {
            AdPrefs.recordInterstitialShown(getApplicationContext());
            interstitialAd.show();
            try{
                MainApplication.getInstance().recordShowInterstitial(analytics, "ListBack", getApplicationContext());
            }catch(Exception e){ }
        } else {
            finish();
        }
    }

    /**
     * Returns the adapter's own list, so callers see later appends; it is null only before
     * onCreate has built the adapter.
     */
    @Override
    public List<Recipe> getRecipes() {
        return pagerAdapter != null ? pagerAdapter.recipes : null;
    }

    /**
     * Linear scan for the first recipe whose name equals title; names [A, B, C] with title "B"
     * give page 1. Any exception, for example from a null name, is printed and the page is left
     * unchanged.
     */
    @Override
    public void onTextSelected(String title) {
        try {
            int page = 0;
            for (Recipe r : pagerAdapter.recipes) {
                if (r.getName().equals(title)) {
                    break;
                }
                page++;
            }
            currentPage = page;
            pager.setCurrentItem(currentPage, true);
            updatePageIndicator(currentPage);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one fragment per list position. It reads the activity's pager, currentPage,
     * numServings and bookmark states. FragmentPagerAdapter keeps created fragments in the
     * FragmentManager, so getItem runs only for positions without a fragment yet.
     */
    class RecipePagerAdapter extends FragmentPagerAdapter {

        private List<Recipe> recipes;

        public RecipePagerAdapter(FragmentManager fm, List<Recipe> recipes) {
            super(fm);
            this.recipes = recipes;
        }

        /**
         * Appends, refreshes, then jumps to currentPage, which restores the saved position after
         * recreation.
         */
        public void addRecipes(List<Recipe> recipes) {
            this.recipes.addAll(recipes);
            notifyDataSetChanged();
            pager.setCurrentItem(currentPage, true);
            pagerAdapter.notifyDataSetChanged();
            updatePageIndicator(currentPage);
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ViewPager vp = (ViewPager) container;
            vp.removeView((View) view);
        }

        @Override
        public int getCount() {
            return recipes.size();
        }

        /**
         * Picks the fragment type from the recipe kind. The bookmark flag is copied onto the
         * recipe before it is serialized, so a detail page starts with the stored state. Promo
         * fragments get optionalVar as the package name or URL, and the ingredients field as the
         * description. Native ad fragments get an empty bundle.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(recipes==null){
                return fragment;
            }
            if(recipes.size()> position) {
                Recipe recipe = recipes.get(position);
                Bundle b = new Bundle();

                if(recipe.isRecipeType()) {
                    fragment = new RecipeDetailFragment();

                    if(isBookmarked(recipe.getRecipeId())) {
                        recipe.setBookmarked(true);
                    } else {
                        recipe.setBookmarked(false);
                    }
                    b.putInt("customNumServings", numServings);
                    b.putString("recipe", recipe.toJsonString());

                } else if(recipe.isPlaystoreApp()) {
                    fragment = new PromoAppFragment();
                    b.putString("package_name", recipe.getOptionalVar());
                    b.putString("image_url", recipe.getImageUrl());
                    b.putString("title", recipe.getName());
                    b.putString("desc", recipe.getIngredients());

                } else if(recipe.isWebsite()) {
                    fragment = new PromoWebsiteFragment();
                    b.putString("url", recipe.getOptionalVar());
                    b.putString("image_url", recipe.getImageUrl());
                    b.putString("title", recipe.getName());
                    b.putString("desc", recipe.getIngredients());
                } else if(recipe.isNative()) {
                    fragment = new NativeAdFragment();
                }

                fragment.setArguments(b);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            int pos = POSITION_NONE;
            if(object instanceof RecipeDetailFragment) {
                RecipeDetailFragment rdf = (RecipeDetailFragment) object;
                pos = recipes.indexOf(rdf.getRecipe());
            }
            return pos;
        }
    }

    /**
     * With the back interstitial enabled, showBackAd decides when the activity finishes instead of
     * the default back handling.
     */
    @Override
    public void onBackPressed() {
        if(AdPrefs.isBackInterstitialEnabled(this)) {
            showBackAd();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Mirrors onBackPressed for the toolbar's up button, but finishes directly when the
     * interstitial is off.
     */
    public void handleHomePressed() {
        if(AdPrefs.isBackInterstitialEnabled(this)) {
            showBackAd();
        } else {
            finish();
        }
    }
}
