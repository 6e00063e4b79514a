/*
 * Base for the app's Robolectric tests. Before each test it points the direction lookup and the
 * realtime database at a local server, marks the device ready and grants fine location; after each
 * test it ends the activity and stops the server. Subclasses call start() to launch MainActivity,
 * then use the helpers to run the looper, tap views and the map, feed GPS fixes and reach private
 * map state by reflection. _controller stays null until start() runs, which tearDown checks.
 */
package mobi.ixlarel.locationsimulator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.google.firebase.database.FirebaseDatabase;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import mobi.ixlarel.library.map.utils.Direction;
import mobi.ixlarel.locationsimulator.fragment.Map;
import standin.StandInServer;

/**
 * A simulated device that is ready for the app (developer options on, this app as mock location
 * app, location allowed), with the stand-in server that the app's settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Context _app;
    protected StandInServer _server;
    /**
     * Set by start(), which replaces it on each call; tests that never start an activity leave it
     * null.
     */
    protected ActivityController<MainActivity> _controller;

    @Before
    public void setUpDevice() throws IOException {
        _app = RuntimeEnvironment.getApplication();
        // A new server for each test, loaded from the given stub file, so each test starts from
        // the same data.
        _server = new StandInServer("stubs/standin/database.json");
        // apply() updates the in-memory preferences at once, so later direction lookups read this
        // base URL.
        App.Prefs.edit().putString(Direction.PREF_KEY_DIRECTION_BASE_URL, _server.getUrl()).apply();
        System.setProperty(FirebaseDatabase.PROPERTY_URL, _server.getUrl());
        device(true, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Ends the screen, as the receivers that it registers outlive the test otherwise.
     */
    @After
    public void tearDown() {
        if (_controller != null) {
            _controller.pause().stop().destroy();
        }
        _server.stop();
    }

    protected void device(boolean developerOptions, boolean mockLocationApp) {
        // Stored as 1 or 0, as the platform stores this flag.
        Settings.Global.putInt(_app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, developerOptions ? 1 : 0);
        // MODE_ERRORED makes the checkOp shadow in HostShadows throw, which is how a refused mock
        // location app appears to the app.
        shadowOf((AppOpsManager) _app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), _app.getPackageName(), mockLocationApp ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start, postCreate, resume and visible, in
        // that order.
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return _controller.get();
    }

    /**
     * Runs the main looper, giving the worker threads (HTTP, marker rendering) time to post back.
     */
    protected static void idle() {
        // Eight rounds of idling plus a 25 ms sleep give background threads about 200 ms to post
        // results; each round runs what the previous one posted.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Moves the looper clock forward, running the delayed messages due in that span, then
        // idles so work they set off on other threads can post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 40 rounds, about 8 s of sleeping at most, stopping as soon as the condition holds;
        // the final assert fails the test if it never did.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    //region Screens

    protected Map map() {
        // Found by the fragment tag "Map"; null when that screen is not open.
        return (Map) _controller.get().getSupportFragmentManager().findFragmentByTag("Map");
    }

    protected void click(int id) {
        _controller.get().findViewById(id).performClick();
        // Idles afterwards so work posted by the click has run before the caller asserts.
        idle();
    }

    protected String text(int id) {
        return ((TextView) _controller.get().findViewById(id)).getText().toString();
    }

    protected void setText(int id, String text) {
        ((TextView) _controller.get().findViewById(id)).setText(text);
    }

    /**
     * A real GPS fix; the first one centers the map on it at zoom 13.
     */
    protected void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Both times are set because the platform treats a fix without them as incomplete.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    protected void tapMap(int x, int y) {
        View mapView = map().getView().findViewById(mobi.ixlarel.library.core.R.id.mapView);
        long time = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, short enough to count as a tap rather than a
        // long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected Collection<Marker> markers() {
        // Reads the map fragment's private field by name, so renaming that field breaks these
        // helpers at run time, not at compile time.
        ClusterManager<?> clusterManager = field(map(), "_clusterManager");
        return clusterManager.getMarkerCollection().getMarkers();
    }

    protected GoogleMap googleMap() {
        return field(map(), "_map");
    }

    //endregion

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) {
        // Walks up from the runtime class so fields declared in a superclass are found too; the
        // first class declaring the name wins.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached when no class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }
}
