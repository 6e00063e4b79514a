/*
 * Drives the library's core screens on the simulated device that AppTest prepares: the log screen,
 * the debug-system shortcut list, title resolution and a screen that consumes Back. Screens are
 * reached by firing a drawer menu action and then idling the main looper, so the fragment
 * transaction has committed before its views are read. The debug list is opened a second time
 * after the device state changes, and it is expected to show different rows then.
 */
package mobi.ixlarel.library.core.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.locationsimulator.AppTest;

public class CoreScreensTest extends AppTest {

    /**
     * Fires the drawer item's action as a tap would, then idles so the opened fragment is attached
     * before the caller looks it up.
     */
    private void openFromDrawer(int item) {
        ((NavigationView) _controller.get().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private ListView debugList() {
        openFromDrawer(R.id.drawer_debug_system);
        // Finds the screen by its fragment tag rather than by container id, then hands back its
        // list so rows can be read through the adapter.
        return ((DebugSystem) _controller.get().getSupportFragmentManager().findFragmentByTag("DebugSystem")).getListView();
    }

    private String row(ListView list, int position) {
        // Asks the adapter for a fresh row with no recycled view, so the text comes from the
        // adapter's data even if the list was never laid out; each row is assumed to be a plain
        // TextView.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void logScreenShowsWhatUtilsLogWroteAndClears() {
        start();
        openFromDrawer(R.id.drawer_log);
        Utils.log(_app, "route looked up");
        // Moves the looper clock a second ahead so any delayed refresh of the log label has run
        // before it is read.
        idleFor(1_000);
        // endsWith rather than equals, because earlier log lines may already be on screen; each
        // logged message is expected to end with a newline.
        assertTrue(text(R.id.lblLog).endsWith("route looked up\n"));

        click(R.id.btnClear);
        idleFor(1_000);
        assertEquals("", text(R.id.lblLog));
    }

    @Test
    public void debugSystemListsTheShortcutsThatApplyAndOpensThem() {
        start();
        ListView list = debugList();
        // On a device not yet exempt from battery optimization there are four rows, and index 2 is
        // the exemption request.
        assertEquals(4, list.getCount());
        assertEquals("Ignore Battery Optimization", row(list, 2));
        list.performItemClick(null, 2, 0);
        // getNextStartedActivity pops the recorded intent, so each later check sees only the
        // intent started by the click just before it.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(_controller.get()).getNextStartedActivity().getAction());

        // Exempt now, on a device with the manufacturer's launch page.
        shadowOf((PowerManager) _app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(_app.getPackageName(), true);
        // A manufacturer's startup-manager activity, which the debug list offers when it is
        // installed.
        ComponentName huawei = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        shadowOf(_app.getPackageManager()).addActivityIfNotPresent(huawei);
        // The component gets an intent filter as well as an entry, so the shadow package manager
        // can resolve it as an activity.
        shadowOf(_app.getPackageManager()).addIntentFilterForActivity(huawei, new IntentFilter());
        // Back closes the debug screen, so debugList opens a fresh one under the changed device
        // state.
        _controller.get().onBackPressed();
        list = debugList();
        assertEquals(4, list.getCount());
        // Once the app is exempt, the exemption row is replaced at the same index by the
        // manufacturer launch row, and the count stays at four.
        assertEquals("Huawei Battery Launch", row(list, 2));
        list.performItemClick(null, 2, 0);
        assertEquals(huawei, shadowOf(_controller.get()).getNextStartedActivity().getComponent());
        list.performItemClick(null, 0, 0);
        // Row 0 opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(_controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void titleTextBeatsTheTitleResourceAndTheAppNameIsTheDefault() {
        ActionBar titleBar = start().getSupportActionBar();
        Bundle args = new Bundle();
        // With neither argument set, the title falls back to the app name.
        BaseFragment.setTitle(args, titleBar);
        assertEquals("Location Simulator", titleBar.getTitle());
        args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.drawer_log);
        BaseFragment.setTitle(args, titleBar);
        assertEquals("Log", titleBar.getTitle());
        args.putString(BaseFragment.ARG_TITLE_TEXT, "Text");
        // When both the text and the resource id are present, the text wins over the resource.
        BaseFragment.setTitle(args, titleBar);
        assertEquals("Text", titleBar.getTitle());
    }

    /**
     * A screen that takes Back itself.
     */
    public static class BackScreen extends BaseFragment {
        /**
         * Counts calls to onBackKeyPressed so the test can see how often Back reached the screen.
         */
        int _backPresses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }

        @Override
        public boolean onBackKeyPressed() {
            _backPresses++;
            // Returning true reports Back as handled by this screen.
            return true;
        }
    }

    @Test
    public void messageBoxHidesOnTapAndBackGoesToTheScreen() {
        BackScreen screen = new BackScreen();
        start().openFragment(screen, false);
        idle();
        screen.showMessageBox("Saved");
        assertEquals(View.VISIBLE, screen._msgbox.getVisibility());
        // A tap hides the box with GONE, not INVISIBLE.
        screen._msgbox.performClick();
        assertEquals(View.GONE, screen._msgbox.getVisibility());

        // One press, down and up, is handled once.
        screen._rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen._rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // One call for the down and up pair shows the base fragment reacts to only one of the two
        // key actions.
        assertEquals(1, screen._backPresses);
    }
}
