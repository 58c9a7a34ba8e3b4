/*
 * Sets up the app process: it opens one greenDAO database session, decides whether analytics is
 * on, and starts crash reporting and analytics SDKs to match. The analytics flag is read lazily
 * from default shared preferences and cached in a nullable field. Every record method checks that
 * flag, then builds an Amazon Mobile Analytics event, which recordEvent enriches and submits, and
 * usually also sends a Google Analytics event through a lazily cached tracker. Callers get the
 * Amazon manager from getMobileAnalyticsManager and bracket its use with startSession and
 * stopSession. A Timber tree forwards WARN and ERROR entries that carry a throwable to
 * Crashlytics.
 */
package ixnevel.rezepte;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.leakcanary.LeakCanary;

import java.util.HashMap;

import io.fabric.sdk.android.Fabric;
import pizza.rezepte.R;
import timber.log.Timber;
import ixnevel.data_greendao.DaoMaster;
import ixnevel.data_greendao.DaoSession;
import ixnevel.rezepte.utils.AdPrefs;
import ixnevel.rezepte.utils.AppUtils;
import ixnevel.rezepte.utils.StartupHelper;

public class MainApplication extends MultiDexApplication {

    public static final String TAG = MainApplication.class
            .getSimpleName();

    /**
     * Assigned in onCreate only after the LeakCanary analyzer check, so it stays null in the
     * analyzer process and before onCreate runs.
     */
    private static MainApplication sInstance;

    /**
     * Tri-state cache: null means the preference has not been read yet. setAnalyticsEnabled
     * overwrites only this field and the SDK flags; it writes nothing to shared preferences.
     */
    private Boolean analyticsEnabled;

    /**
     * Accessed only through the synchronized getTracker, which fills it on first use of each key.
     */
    HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * APP_TRACKER is the only constant, so the map holds at most one tracker.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Null until onCreate opens the database, and stays null in the LeakCanary analyzer process,
     * where onCreate returns early.
     */
    private DaoSession daoSession;

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Updates the cached flag first, then pushes it to both SDKs. If the Google Analytics call
     * throws, the Firebase call is skipped, but the cached flag already holds the new value.
     */
    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        if (analyticsEnabled) {
            Timber.d("t enabled");
        } else {
            Timber.d("t disabled");
        }
        this.analyticsEnabled = analyticsEnabled;

        try {
            // setAppOptOut takes the inverse sense, so enabled true becomes opt-out false.
            GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!analyticsEnabled);
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(analyticsEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, "sEt");
        }
    }

    /**
     * The first call reads the preference and defaults to true, so a user who never changed the
     * setting counts as opted in. If the read throws, this returns false and leaves the field
     * null, so the next call tries the read again.
     */
    public boolean isAnalyticsEnabled() {
        boolean enabled;
        if (this.analyticsEnabled == null) {
            try {
                this.analyticsEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(getApplicationContext().getString(R.string.analyticsEnabledKey), true);
                enabled = this.analyticsEnabled;
            } catch (Exception e) {
                e.printStackTrace();
                enabled = false;
            }
        } else {
            enabled = this.analyticsEnabled;
        }
        return enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Nothing else is set up inside the leak analyzer process
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            // Returning in the else branch keeps the analyzer process from opening the database,
            // setting sInstance or starting any SDK.
            LeakCanary.install(this);
        } else {
            return;
        }

        // CrashlyticsTree calls getInstance on every log entry, so this must be assigned before
        // the tree is planted below.
        sInstance = this;

        // Opens or creates the database synchronously during startup. The resulting single session
        // is shared by the whole process through getDaoSession.
        daoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "shopping-list-db").getWritableDb()).newSession();

        // Crashlytics and Facebook app events start only if analytics is on at launch. Later calls
        // to setAnalyticsEnabled neither start nor stop them.
        if (isAnalyticsEnabled()) {
            Fabric.with(this, new Crashlytics());
            AppEventsLogger.activateApp(this);
        }

        if (isAnalyticsEnabled()) {
            // The tree is planted under the same condition as Fabric.with above, so Crashlytics is
            // already initialized when the tree first forwards an entry.
            Timber.plant(new CrashlyticsTree());
        }

        // Re-applies the stored choice to Google Analytics and Firebase on every launch, so their
        // opt-out state matches the preference.
        setAnalyticsEnabled(isAnalyticsEnabled());
    }

    /**
     * Returns null until onCreate has passed the analyzer check.
     */
    public static synchronized MainApplication getInstance() {
        return sInstance;
    }

    /**
     * Creates each named tracker once, with IP anonymization on, and caches it. Synchronization
     * makes concurrent first calls share one tracker.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.gaTrackingId));
            tracker.setAnonymizeIp(true);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    /**
     * Resolves the tracker through the application object reached from the given context, not
     * through this instance. If the application context is not a MainApplication, the cast throws,
     * and every caller catches that. The label may be null or empty.
     */
    private void sendEvent(Context context, String category, String action, String label) {
        if (isAnalyticsEnabled()) {
            MainApplication application = (MainApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);

            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * In Google Analytics, setScreenName stays on the tracker, so later event hits from the same
     * tracker also carry this screen name.
     */
    public void sendScreenView(Context context, String screenName) {
        if (isAnalyticsEnabled()) {
            MainApplication application = (MainApplication) context.getApplicationContext();
            Tracker tracker = application.getTracker(MainApplication.TrackerName.APP_TRACKER);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Returns null when analytics is off or the SDK fails to initialize. getOrCreateInstance
     * reuses one shared instance, so repeated calls do not create new managers.
     */
    public MobileAnalyticsManager getMobileAnalyticsManager() {
        MobileAnalyticsManager awsMobileAnalyticsManager = null;
        if (isAnalyticsEnabled()) {
            try {
                String awsMobileAnalyticsId = getString(R.string.awsMobileAnalyticsIdPrd);
                String awsCognitoIdentityPoolId = getString(R.string.awsCognitoIdentityPoolIdPrd);
                awsMobileAnalyticsManager = MobileAnalyticsManager.getOrCreateInstance(getApplicationContext(), awsMobileAnalyticsId, awsCognitoIdentityPoolId);
            } catch (InitializationException ex) {
                Log.e("aws", "Failed to initialize Amazon Mobile Analytics", ex);
            }
        }
        return awsMobileAnalyticsManager;
    }

    /**
     * Resumes the session, then flushes any events queued while it was paused. A null manager is
     * ignored.
     */
    public void startSession(MobileAnalyticsManager manager) {
        if (isAnalyticsEnabled() && manager != null) {
            manager.getSessionClient().resumeSession();
            manager.getEventClient().submitEvents();
        }
    }

    public void stopSession(MobileAnalyticsManager manager) {
        if (isAnalyticsEnabled() && manager != null) {
            manager.getSessionClient().pauseSession();
        }
    }

    /**
     * Any language other than DE is tagged en-GB, for example a French locale. When the manager is
     * null, the variant attribute is skipped and the event is dropped.
     */
    private void recordEvent(Context context, MobileAnalyticsManager analyticsManager, AnalyticsEvent event) {
        event.addAttribute("lang", AppUtils.Language.DE == AppUtils.getLanguage(context) ? "de-DE" : "en-GB");

        if (analyticsManager != null) {
            event.addAttribute("variant", StartupHelper.getVariant(context));
            analyticsManager.getEventClient().recordEvent(event);
        }
    }

    /**
     * The Amazon event is built outside the try block, so a null manager throws
     * NullPointerException at getEventClient before recordEvent's null check is reached. Only the
     * Google Analytics send is guarded. The ad flags are sent as the strings "true" or "false".
     */
    public void recordOpenWebHook(String name, String url, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager,
                    analyticsManager.getEventClient().createEvent("OpenWebHook")
                            .withAttribute("name", name)
                            .withAttribute("url", url)
                            .withAttribute("banner_home_enabled", AdPrefs.isBannerHomeEnabled(context) ? "true" : "false")
                            .withAttribute("banner_list_enabled", AdPrefs.isBannerListEnabled(context) ? "true" : "false")
                            .withAttribute("native_enabled", AdPrefs.isNativeAdEnabled(context) ? "true" : "false")
            );

            try {
                sendEvent(context.getApplicationContext(), "recipe_list", "show_web_hook", url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same two-step pattern as recordOpenWebHook: the Amazon event carries the
     * category name and the three ad flags, and the Google Analytics label is the category name.
     */
    public void recordOpenCategory(String categoryName, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager,
                    analyticsManager.getEventClient().createEvent("OpenCategory")
                            .withAttribute("category", categoryName)
                            .withAttribute("banner_home_enabled", AdPrefs.isBannerHomeEnabled(context) ? "true" : "false")
                            .withAttribute("banner_list_enabled", AdPrefs.isBannerListEnabled(context) ? "true" : "false")
                            .withAttribute("native_enabled", AdPrefs.isNativeAdEnabled(context) ? "true" : "false")
            );

            try {
                sendEvent(context.getApplicationContext(), "recipe_list", "show_category", categoryName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The promo values given by the caller feed both the Amazon attributes and the Google
     * Analytics hit unchanged.
     */
    public void recordClickPromo(String promoLocation, String promoType, String optionalVar, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {

            // Dashboards read these keys, so renaming them changes the reported data.
            recordEvent(context, analyticsManager,
                    analyticsManager.getEventClient().createEvent("ClickPromo")
                            .withAttribute("location", promoLocation)
                            .withAttribute("type", promoType)
                            .withAttribute("optional_var", optionalVar)
            );

            try {
                // Here the event category, action and label are the promo location, type and
                // target, unlike the fixed categories used by the other record methods.
                sendEvent(context.getApplicationContext(), promoLocation, promoType, optionalVar);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event has no attributes beyond those recordEvent adds, and the Google Analytics label is
     * null rather than empty.
     */
    public void recordBackPressed(MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("BackPressed"));
            try {
                sendEvent(context.getApplicationContext(), "UX", "onBackPressedLeavingApp", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The menu action string becomes both the Amazon name attribute and the Google Analytics
     * action.
     */
    public void recordActionBarClick(String menuAction, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("ActionBarClick").withAttribute("name", menuAction));
            try {
                sendEvent(context.getApplicationContext(), "action_bar", menuAction, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordShare(String recipeUrl, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("Share").withAttribute("url", recipeUrl));
            try {
                sendEvent(context.getApplicationContext(), "recipe", "share_via_intent", recipeUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The recipe URL serves as both the Amazon id attribute and the Google Analytics action, so
     * each bookmarked recipe reports as its own action.
     */
    public void recordBookmark(String name, String url, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("Bookmark").withAttribute("name", name).withAttribute("id", url));
            try {
                sendEvent(context.getApplicationContext(), "recipe_bookmark", url, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors recordBookmark, using a separate event name and category so additions and removals
     * can be counted apart.
     */
    public void recordRemoveBookmark(String name, String url, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("RemoveBookmark").withAttribute("name", name).withAttribute("id", url));
            try {
                sendEvent(context.getApplicationContext(), "recipe_remove_bookmark", url, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordOpenBookmarks(MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("OpenBookmarks"));

            try {
                sendEvent(context.getApplicationContext(), "recipe_list", "show_bookmarks", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * recordSearchNotFound uses the same attribute name but a different Google Analytics action,
     * so the two can be told apart in reports.
     */
    public void recordSearch(String searchQuery, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("Search").withAttribute("name", searchQuery));
            try {
                sendEvent(context.getApplicationContext(), "recipe_list", "show_search_results", searchQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordSearchNotFound(String searchQuery, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("SearchNotFound").withAttribute("name", searchQuery));
            try {
                sendEvent(context.getApplicationContext(), "recipe_list", "no_search_results", searchQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordRateUsDialog(String userAction, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("RateUsDialog").withAttribute("name", userAction));
            try {
                sendEvent(context.getApplicationContext(), "RateUsDialog", userAction, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here the manager comes before the test id in the parameter list. The context is passed as
     * is, and sendEvent calls getApplicationContext on it anyway.
     */
    public void recordShowInterstitial(MobileAnalyticsManager analyticsManager, String testId, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("ShowInterstitial").withAttribute("name", testId));
            try {
                // The category "Action" is fixed and the label is empty, so the test id reaches
                // only the Amazon event.
                sendEvent(context, "Action", "ShowInterstitial", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records to Amazon Mobile Analytics only; no Google Analytics hit is sent. The UTM values and
     * advertising id each become their own attributes.
     */
    public void recordInstalledWithReferrer(MobileAnalyticsManager analyticsManager, Context context, String refer, String utm_source, String utm_medium, String utm_term, String utm_content, String utm_campaign, String advertisingId) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager,
                    analyticsManager.getEventClient().createEvent("InstalledWithReferrer")
                            .withAttribute("utm_source", utm_source)
                            .withAttribute("utm_medium", utm_medium)
                            .withAttribute("utm_term", utm_term)
                            .withAttribute("utm_content", utm_content)
                            .withAttribute("utm_campaign", utm_campaign)
                            .withAttribute("advertising_id", advertisingId)
            );
        }
    }

    /**
     * Amazon only, like recordInstalledWithReferrer. The event carries just the advertising id
     * plus the attributes recordEvent adds.
     */
    public void recordFirstInstall(MobileAnalyticsManager analyticsManager, Context context, String advertisingId) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("FirstInstall").withAttribute("advertising_id", advertisingId));
        }
    }

    /**
     * The user's choice in the dialog becomes both the Amazon name attribute and the Google
     * Analytics action.
     */
    public void recordFirstNotificationDialog(String name, MobileAnalyticsManager analyticsManager, Context context) {
        if (isAnalyticsEnabled()) {
            recordEvent(context, analyticsManager, analyticsManager.getEventClient().createEvent("FirstNotificationDialog").withAttribute("name", name));
            try {
                sendEvent(context.getApplicationContext(), "FirstNotificationDialog", name, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static class CrashlyticsTree extends Timber.Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Verbose and debug entries are discarded before the analytics flag is consulted.
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }

            // The flag is checked on every entry, so opting out at runtime stops forwarding even
            // though the tree stays planted.
            if (MainApplication.getInstance().isAnalyticsEnabled()) {
                // Entries without a throwable are dropped at every level, including ERROR.
                if (t == null) {
                    return;
                }

                // At ERROR level the message text and the throwable reach Crashlytics. At WARN
                // level the throwable is reported as a non-fatal exception. INFO entries fall
                // through both branches and are dropped.
                if (priority == Log.ERROR) {
                    // Every forwarded message uses this fixed tag, not the tag passed in to
                    // Timber.
                    Crashlytics.log(Log.ERROR, "RezepteSammlung", message);
                    Crashlytics.logException(t);
                } else if (priority == Log.WARN) {
                    Crashlytics.logException(t);
                }
            }
        }
    }
}
