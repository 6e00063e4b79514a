package mobi.ixlarel.locationsimulator;

import android.app.AppOpsManager;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The host's parts that Robolectric lacks, done as Android does them (robolectric.properties).
 */
public class HostShadows {

    /**
     * A test provider's location goes to the listeners of that provider.
     */
    @Implements(LocationManager.class)
    public static class LocationService extends ShadowLocationManager {

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            simulateLocation(provider, location);
        }
    }

    /**
     * checkOp throws when the op is refused.
     */
    @Implements(AppOpsManager.class)
    public static class AppOpsService extends ShadowAppOpsManager {

        @Implementation
        @Override
        protected int checkOp(String op, int uid, String packageName) {
            int mode = checkOpNoThrow(op, uid, packageName);
            if (mode == AppOpsManager.MODE_ERRORED) {
                throw new SecurityException(op + " refused for " + packageName);
            }
            return mode;
        }
    }
}
