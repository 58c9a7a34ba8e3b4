package ixnevel.rezepte;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, on a machine without Google Play services: binding to their
 * advertising-id service fails, as it does on such a device. Otherwise the Facebook SDK's install
 * ping waits forever for that service and holds a thread of AsyncTask's pool in every test.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
