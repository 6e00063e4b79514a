/*
 * Tests mock location runs, both from the map screen through AppService and directly on the
 * MockLocation singleton for timing and saved-config rules. The helper run() sets points and
 * presses play, then builds the service from the intent the screen started, since Robolectric does
 * not create started services. Progress is checked by advancing the looper clock and reading the
 * last known GPS location, the screen's timer and distance labels, and the notification's view
 * inflated from its RemoteViews. Finished and stopped runs are checked to have left mock mode, put
 * a gray marker at the last mocked point and turned the my-location layer off.
 */
package mobi.ixlarel.locationsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.library.map.utils.MapUtils;
import mobi.ixlarel.locationsimulator.object.MockLocation;

public class MockRunTest extends AppTest {
    /**
     * Kept so later steps can send it more start commands or check that it stopped itself.
     */
    private ServiceController<AppService> _service;

    /**
     * Taps the start point, and the end point too for a route, then presses play; Android creates
     * the service that the map screen starts.
     */
    private void run(boolean route, String speed) {
        start();
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);
        if (route) {
            tapMap(200, 150);
            waitFor(() -> markers().size() == 2);
            // The speed is set only for a route.
            setText(R.id.txtSpeed, speed);
        }
        click(R.id.btnAction);
        // startCommand(0, 1) means no flags and start id 1; the notification stop test later sends
        // id 2.
        _service = Robolectric.buildService(AppService.class, shadowOf(_controller.get()).getNextStartedService()).create().startCommand(0, 1);
    }

    private Location gps() {
        // Mocked fixes arrive as the GPS provider's last known location through the test-provider
        // shadow in HostShadows.
        return ((LocationManager) _app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private View notification() {
        NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's RemoteViews into a throwaway parent so its labels and
        // buttons can be read and clicked like ordinary views.
        return shadowOf(notifications).getNotification(Constants.NOTIFICATION.ID).contentView.apply(_app, new FrameLayout(_app));
    }

    private String notificationText(int id) {
        return ((TextView) notification().findViewById(id)).getText().toString();
    }

    private void assertStoppedWithGrayMarker(Location last) {
        assertFalse(MockLocation.get().isMockMode());
        // A null tag on the action button marks the stopped state; during a run it holds
        // Boolean.TRUE.
        assertNull(_controller.get().findViewById(R.id.btnAction).getTag());
        Marker gray = field(map(), "_grayLocation");
        assertEquals(new LatLng(last.getLatitude(), last.getLongitude()), gray.getPosition());
        assertFalse(googleMap().isMyLocationEnabled());
    }

    @Test
    public void onePointRunHoldsTheFixForTheSetTimeThenEnds() {
        run(false, null);
        LatLng point = MockLocation.get().Config.getStartPosition();
        idleFor(30_000);

        assertEquals(point, map().getCurrentLocation());
        assertEquals(point.latitude, gps().getLatitude(), 0);
        // After 30 of the default 60 seconds the label reads 0:30, and the notification shows the
        // same minutes and seconds.
        assertEquals("0:30", text(R.id.lblTimer));
        assertEquals(_app.getString(R.string.notification_time, 0, 30), notificationText(R.id.lblTime));

        // 31 s more passes the minute, so the run has ended and the service has stopped itself.
        idleFor(31_000);
        assertStoppedWithGrayMarker(gps());
        assertTrue(shadowOf(_service.get()).isStoppedBySelf());
    }

    @Test
    public void routeRunMovesAlongTheRouteAtTheSetSpeed() {
        run(true, "36");
        Location first = gps();
        String distance = text(R.id.lblDistance);
        idleFor(5_000);

        // 36 km/h is 10 m/s: five steps of 10 m, heading for the end.
        Location moved = gps();
        assertEquals(50, first.distanceTo(moved), 1);
        assertEquals(10, moved.getSpeed(), 0.01);
        assertEquals(first.bearingTo(moved), moved.getBearing(), 1);
        assertTrue(text(R.id.lblDistance).compareTo(distance) < 0);
        // Only digits and the decimal point are compared, so units and wording may differ between
        // the screen and the notification.
        assertEquals(text(R.id.lblDistance).replaceAll("[^0-9.]", ""), notificationText(R.id.lblDistance).replaceAll("[^0-9.]", ""));

        // 200 s more is enough for the run to finish and its end delay to pass.
        idleFor(200_000);
        assertStoppedWithGrayMarker(gps());
    }

    @Test
    public void stopFromTheSheetLeavesAGrayMarkerUntilARealFix() {
        run(true, "36");
        idleFor(3_000);
        click(R.id.btnAction);

        assertStoppedWithGrayMarker(gps());
        // A real fix removes the gray marker and turns the my-location layer back on.
        fix(52.0, 13.0);
        assertNull(field(map(), "_grayLocation"));
        assertTrue(googleMap().isMyLocationEnabled());
    }

    @Test
    public void stopFromTheNotificationStopsTheRunAndTheSheet() {
        run(true, "36");
        idleFor(3_000);
        notification().findViewById(R.id.btnStop).performClick();
        // The stop button's pending intent is recorded on the application, not on the activity.
        Intent stop = shadowOf(_controller.get().getApplication()).getNextStartedService();
        assertEquals(Constants.ACTION.STOP_MOCK_LOCATION, stop.getAction());
        // Delivered by hand to the same service instance, with start id 2.
        _service.withIntent(stop).startCommand(0, 2);
        idle();

        assertStoppedWithGrayMarker(gps());
        assertTrue(shadowOf(_service.get()).isStoppedBySelf());
    }

    @Test
    public void routeRunOutlivesTheMapScreen() {
        run(true, "36");
        idleFor(3_000);
        // The map screen is rebuilt while the run goes on; 3 s more at 10 m/s must add 30 m.
        _controller.recreate();
        idle();
        Location before = gps();
        idleFor(3_000);

        assertTrue(MockLocation.get().isMockMoving());
        assertEquals(30, before.distanceTo(gps()), 1);
        // The new screen shows the running state: tag TRUE and the route line drawn again.
        assertEquals(Boolean.TRUE, _controller.get().findViewById(R.id.btnAction).getTag());
        assertEquals(1, ((List<?>) field(map(), "_polylines")).size());
    }

    //region Rules

    /**
     * A 112 m route north; gives its path.
     */
    private static String route(MockLocation mock) {
        LatLng start = new LatLng(52.52, 13.40);
        LatLng end = new LatLng(52.521, 13.40);
        String path = PolyUtil.encode(Arrays.asList(start, end));
        mock.Config.setStartPosition(start);
        mock.Config.setEndPosition(end, path, end, start);
        return path;
    }

    @Test
    public void countdownIsStartDelayPlusOneSecondAStepAt36KmhPlusEndDelay() {
        MockLocation mock = MockLocation.get();
        String path = route(mock);
        final List<Long> ticks = new ArrayList<>();
        mock.addMockLocationListener(new MockLocation.MockLocationListener() {
            @Override
            public void onMeters(long meters) {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }

            @Override
            public void onMockTimeOut() {
                ticks.add(-1L);
            }
        });
        // Start delay 2 s, end delay 3 s, 36 km/h.
        mock.start(2_000, 3_000, 36);
        idle();

        // 112 m at 10 m gives 13 points: the start, then 12 steps of which the first comes at once.
        int steps = MapUtils.getPositionsByEqualDistance(path, 10).size() - 2;
        // The first tick reports the whole run: with 11 timed steps, 2000 + 3000 + 11 × 1000 =
        // 16000 ms.
        assertEquals(2_000 + 3_000 + steps * 1_000, (long) ticks.get(0));
        // Idling 2000 + 11000 + 2900 = 15900 of the 16000 ms leaves 100 ms, so the run must still
        // be on.
        idleFor(2_000 + steps * 1_000 + 2_900);
        assertTrue(mock.isMockMode());
        // 200 ms more passes the end; the listener gets onMockTimeOut, recorded as -1.
        idleFor(200);
        assertEquals(-1L, (long) ticks.get(ticks.size() - 1));
    }

    @Test
    public void aRunStartedInTheEndDelayOfAStoppedOneKeepsGoing() {
        MockLocation mock = MockLocation.get();
        int steps = MapUtils.getPositionsByEqualDistance(route(mock), 10).size() - 2;
        mock.start(0, 3_000, 36);
        // One second into the 3 s end delay, moving has finished but the end delay still has 2 s
        // to go.
        idleFor(steps * 1_000 + 1_000);
        assertFalse(mock.isMockMoving());

        mock.stop();
        // The new 60 s run must not be ended by the old end delay, which would have expired 2 s
        // later, inside the 3 s idled below.
        mock.start(60_000);
        idleFor(3_000);
        assertTrue(mock.isMockMode());
    }

    @Test
    public void configComesBackInANewProcessWithZeroZeroAsUnset() {
        MockLocation.Config config = MockLocation.get().Config;
        // (0, 0) is treated as no position, so after reloading the config counts as empty and not
        // as a route.
        config.setStartPosition(new LatLng(0, 0));
        config.setSettings(90_000, 30_000, 45, false);
        config.save();

        // init rebuilds the singleton from what save stored.
        MockLocation.init(_app);
        config = MockLocation.get().Config;
        assertTrue(config.isEmpty());
        assertFalse(config.isRoute());
        // The other settings come back as saved: 90 s, 30 s, 45 and navigation mode off.
        assertEquals(90_000, config.getStartMillis());
        assertEquals(30_000, config.getEndMillis());
        assertEquals(45, config.getSpeed());
        assertFalse(config.getNavigationMode());
    }

    //endregion
}
