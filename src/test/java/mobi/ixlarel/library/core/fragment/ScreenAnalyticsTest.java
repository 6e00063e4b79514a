/*
 * Checks screen reporting to analytics by reading the SDK's own verbose log lines under the "FA"
 * tag from Robolectric's log shadow. The screen opened from the drawer must be reported by its
 * title, while a screen whose arguments turn tracking off must not be.
 */
package mobi.ixlarel.library.core.fragment;

import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.locationsimulator.AppTest;

/**
 * Alone in its JVM (surefire forks one a class): the analytics SDK keeps the first Application
 * that it meets.
 */
public class ScreenAnalyticsTest extends AppTest {

    private static boolean analyticsLogged(String message) {
        // Matches on the start of the message so any trailing detail in the SDK's line does not
        // matter.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void screensReportTheirEnglishTitleUnlessTrackingIsOff() {
        // The tag must be loggable at verbose, or the SDK's lines would not be recorded for the
        // checks.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        start();
        // Analytics takes screens once an activity has resumed since it started.
        _controller.pause().resume();
        // waitFor keeps idling the looper until the line shows up or its rounds run out.
        waitFor(() -> analyticsLogged("Activity resumed"));
        ((NavigationView) _controller.get().findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.drawer_log, 0);
        waitFor(() -> analyticsLogged("Setting current screen to name, class: Log, MainActivity"));

        Bundle args = new Bundle();
        args.putInt(BaseFragment.ARG_TITLE_RES_ID, R.string.drawer_debug_system);
        // Tracking off in the arguments keeps this screen out of analytics even though it has a
        // title.
        args.putBoolean(BaseFragment.ARG_ANALYTICS_TRACKING, false);
        DebugSystem debugSystem = new DebugSystem();
        debugSystem.setArguments(args);
        _controller.get().openFragment(debugSystem, true);
        idle();
        assertFalse(analyticsLogged("Setting current screen to name, class: Debug system"));
    }
}
