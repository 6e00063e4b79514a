package mobi.ixlarel.library.core.component;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base application: opens the app's preferences before any subclass code runs, and keeps the
 * build flags that the library reads.
 */
public class BaseApp extends Application {
    public static SharedPreferences Prefs;
    public static boolean IsDebug;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before subclasses go on in their onCreate, so they can read the prefs at once.
        Prefs = PreferenceManager.getDefaultSharedPreferences(this);
        IsDebug = isGradleDebugMode();
    }

    /**
     * Override with the app's BuildConfig.DEBUG; debug builds read the debug nodes of the database.
     */
    public boolean isGradleDebugMode() {
        return false;
    }

    public boolean isWelcomeScreenEnabled() {
        return false;
    }
}
