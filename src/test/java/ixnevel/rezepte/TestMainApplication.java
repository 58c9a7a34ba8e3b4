package ixnevel.rezepte;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as Robolectric hosts it, doing what Android does at install and process start and
 * Robolectric leaves out: the manifest's permissions are granted and its content providers (the
 * Facebook SDK's init provider) are created before Application.onCreate. The machine has no
 * Google Play services, so binding to their advertising-id service fails, as it does on such a
 * device; otherwise the Facebook SDK's install ping would wait for it forever on a thread of
 * AsyncTask's pool. A new process has no Glide yet, while Robolectric keeps the previous test's
 * static one, whose unfinished loads would hold new ones of the same image forever: it goes.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
            shadowOf(this).grantPermissions(info.requestedPermissions);
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
