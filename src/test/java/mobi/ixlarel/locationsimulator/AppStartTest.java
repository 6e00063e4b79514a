/*
 * Checks what the app shows on launch for each device state set through AppTest.device: the map
 * with toolbar and drawer on a ready device; the setup screen asking first for developer options
 * and then for the mock location app; and the drawer's status-bar and developer-settings actions.
 * Each test starts MainActivity through AppTest.start and checks the intents Robolectric records
 * instead of opening other apps.
 */
package mobi.ixlarel.locationsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.ixlarel.locationsimulator.fragment.Map;
import mobi.ixlarel.locationsimulator.fragment.Setup;
import mobi.ixlarel.locationsimulator.object.MockLocation;

public class AppStartTest extends AppTest {

    @Test
    public void startShowsTheMapWithToolbarAndDrawer() {
        MainActivity activity = start();

        assertNotNull(App.Prefs);
        // A fresh start is not mocking yet.
        assertFalse(MockLocation.get().isMockMode());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map);
        assertEquals("Location Simulator", activity.getSupportActionBar().getTitle());
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        assertEquals(4, drawer.getMenu().size());
    }

    @Test
    public void setupAsksForDeveloperOptionsFirst() {
        // With developer options off, setup shows the enable-developer-options step first.
        device(false, false);
        start();

        assertTrue(_controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof Setup);
        assertEquals(_app.getString(R.string.setup_dev_enable_title), text(R.id.lblTitle));
        assertEquals(_app.getString(R.string.setup_dev_enable_desc3), text(R.id.lblDesc3));
        click(R.id.btnGo);
        // Go leads to device info settings, where developer options are unlocked.
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, shadowOf(_controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void setupAsksForTheMockLocationAppThenShowsTheMap() {
        device(true, false);
        start();

        assertEquals(_app.getString(R.string.setup_mock_enable_title), text(R.id.lblTitle));
        assertEquals(_app.getString(R.string.setup_mock_enable_desc2), text(R.id.lblDesc2));
        click(R.id.btnGo);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(_controller.get()).getNextStartedActivity().getAction());

        // Back from the settings with this app chosen.
        device(true, true);
        // Pausing and resuming the activity plays the return from settings; after the resume the
        // map must replace setup.
        _controller.pause().resume();
        idle();
        assertTrue(_controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof Map);
    }

    @Test
    public void drawerStartsTheStatusBarNotificationAndOpensDeveloperOptions() {
        NavigationView drawer = start().findViewById(R.id.navigationView);

        drawer.getMenu().performIdentifierAction(R.id.drawer_status_bar, 0);
        // The drawer action only records the service intent, so the test builds AppService from it
        // and runs onStartCommand to get the notification posted.
        Intent service = shadowOf(_controller.get()).getNextStartedService();
        assertEquals(AppService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AppService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under Constants.NOTIFICATION.ID.
        assertNotNull(shadowOf(notifications).getNotification(Constants.NOTIFICATION.ID));

        drawer.getMenu().performIdentifierAction(R.id.drawer_dev_setting, 0);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(_controller.get()).getNextStartedActivity().getAction());
    }
}
