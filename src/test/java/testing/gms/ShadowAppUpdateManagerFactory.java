/*
 * Shadows the app-update factory so that the code under test gets a FakeAppUpdateManager with an
 * update already available, and the test can reach it through a static field.
 */
package testing.gms;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Play Store of a test: app-update's own FakeAppUpdateManager, offering version 42. */
@Implements(className = "com.google.android.play.core.appupdate.AppUpdateManagerFactory", isInAndroidSdk = false)
public class ShadowAppUpdateManagerFactory {
    /**
     * Replaced on each create call, so it holds only the manager made last.
     */
    public static FakeAppUpdateManager store;

    @Implementation
    protected static AppUpdateManager create(Context context) {
        store = new FakeAppUpdateManager(context);
        store.setUpdateAvailable(42);
        return store;
    }
}
