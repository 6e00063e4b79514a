/*
 * Drives ad units and the eCPM lookup the way a caller app does, and checks what shows and when.
 * AdBanner and AdRectangle are built from provider queues and pushed forward with the inherited
 * idle and idleFor helpers. The tests then read the container's child views or a listener flag.
 * Ecpm.getResult reports through a listener into _result, which getEcpm polls. The tests also flip
 * the static Billing purchases and BaseApp.IsDebug, and install or remove the house app in the
 * shadow package manager.
 */
package mobi.ixlarel.library.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;
import mobi.ixlarel.library.core.component.Billing;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.core.fragment.BasePreferenceFragment;
import mobi.ixlarel.locationsimulator.AppTest;
import mobi.ixlarel.locationsimulator.MainActivity;

/**
 * The library as a caller app uses it (README): Ecpm's order feeds the ad units.
 */
public class AdsTest extends AppTest {
    /**
     * Holds the banner queue, rectangle queue and refresh seconds from the last callback; null
     * means no callback came.
     */
    private Object[] _result;

    private static Queue<String> queue(String... providers) {
        // The LinkedList equals compares elements in order, which the Ecpm assertions rely on.
        return new LinkedList<>(Arrays.asList(providers));
    }

    /**
     * Every provider but the house ad fails here; the failures come over some seconds.
     */
    private static View nextAd(FrameLayout container, View after) {
        // Waits at most 120 one-second steps, until the container holds a child other than
        // `after`; null accepts any first child. After a timeout it still returns child 0, which
        // may be null or `after`.
        for (int i = 0; i < 120 && (container.getChildCount() == 0 || container.getChildAt(0) == after); i++) {
            idleFor(1_000);
        }
        return container.getChildAt(0);
    }

    private void getEcpm() {
        Ecpm.getResult(_app, new Ecpm.EcpmListener() {
            @Override
            public void onEcpmDataReady(Queue<String> bannerQueue, Queue<String> rectangleQueue, int refreshSeconds) {
                _result = new Object[]{bannerQueue, rectangleQueue, refreshSeconds};
            }
        });
        // At most 20 idle passes; if the listener never fires, _result stays null, and the failure
        // test asserts exactly that.
        for (int i = 0; i < 20 && _result == null; i++) {
            idle();
        }
    }

    @Test
    public void bannerFailsOverToTheHouseAdAndReloadsUntilDestroyed() {
        MainActivity activity = start();
        FrameLayout container = new FrameLayout(activity);
        // Refresh is 30 s, and "house" is the last provider, the one left after the others fail.
        AdBanner banner = new AdBanner(activity, container, queue("fb_native", "fb_banner", "admob", "house"), 30);
        View house = nextAd(container, null);
        assertEquals(_app.getString(R.string.house_ad), ((TextView) house).getText());

        house.performClick();
        // The click must start an activity whose data ends with "id=" and the house app's package
        // name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=" + _app.getString(R.string.key_house_ad_package_name)));

        // After 30 s the queue is tried again from its head, and ends at a new house ad.
        View reloaded = nextAd(container, house);
        // The reload puts a new view in place, not the same instance.
        assertNotSame(house, reloaded);
        banner.destroy();
        // Two idle minutes after destroy bring no replacement, so reloading has stopped.
        idleFor(120_000);
        assertSame(reloaded, container.getChildAt(0));
    }

    private String installHouseApp() {
        PackageInfo houseApp = new PackageInfo();
        houseApp.packageName = _app.getString(R.string.key_house_ad_package_name);
        shadowOf(_app.getPackageManager()).installPackage(houseApp);
        return houseApp.packageName;
    }

    @Test
    public void bannerOfOnlyHouseAdsWaitsForTheRefreshWhenTheHouseAppIsInstalled() {
        // With the house app installed, a queue of only house ads shows nothing at first.
        String houseApp = installHouseApp();
        FrameLayout container = new FrameLayout(_app);
        new AdBanner(start(), container, queue("house", "house"), 30);
        assertEquals(0, container.getChildCount());

        // After the app is removed, the next 30 s refresh shows a house ad.
        shadowOf(_app.getPackageManager()).removePackage(houseApp);
        idleFor(30_000);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void rectangleTellsItsListenerWhenTheHouseAppIsInstalled() {
        installHouseApp();
        final boolean[] noAd = {false};
        // admob fails, and house is skipped because its app is installed, so the listener hears
        // there is no ad.
        new AdRectangle(start(), new FrameLayout(_app), queue("admob", "house"), 30, new AdUnit.AdUnitListener() {
            @Override
            public void onNoAdToShow() {
                noAd[0] = true;
            }
        });
        for (int i = 0; i < 30 && !noAd[0]; i++) {
            idleFor(1_000);
        }
        assertTrue(noAd[0]);
    }

    @Test
    public void ecpmReadsTheOrderAndSecondsOfTheAppsNode() {
        getEcpm();
        // The expected orders and seconds match the data the test server serves for the app's
        // node.
        assertEquals(queue("fb_native", "fb_banner", "admob", "house"), _result[0]);
        // A blank order is the built-in one.
        assertEquals(queue("fb_native", "fb_rec", "admob", "mopub_native", "house"), _result[1]);
        assertEquals(45, _result[2]);

        // Debug builds read the debug node, whose seconds are a number.
        BaseApp.IsDebug = true;
        // Cleared so that getEcpm's loop waits for the new callback and does not stop at once on
        // the old result.
        _result = null;
        getEcpm();
        assertEquals(queue("fb_native", "fb_banner", "admob", "house"), _result[0]);
        assertEquals(queue("admob", "house"), _result[1]);
        assertEquals(20, _result[2]);
    }

    @Test
    public void ecpmCallsNobodyBackForAdsFreeBuyersOrAFailedRead() {
        // An ads-free purchase gets no callback at all.
        Billing.setPurchased(_app.getString(R.string.inapp_ads_free_id), true);
        getEcpm();
        assertNull(_result);

        // Unmarked again so that the second half checks only the failed read, which stopping the
        // server causes.
        Billing.setPurchased(_app.getString(R.string.inapp_ads_free_id), false);
        _server.stop();
        getEcpm();
        assertNull(_result);
    }

    @Test
    public void preferenceScreenShowsThePreferencesUnderItsTitle() {
        MainActivity activity = start();
        Bundle args = new Bundle();
        args.putString(BaseFragment.ARG_TITLE_TEXT, "Settings");
        BasePreferenceFragment preferences = new BasePreferenceFragment();
        preferences.setArguments(args);
        activity.openFragment(preferences, true);
        // openFragment only schedules its transaction, so idle lets it run before the checks.
        idle();

        // The ARG_TITLE_TEXT argument ends up as the action bar title.
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertNotNull(preferences.findPreference("app_name"));
        // Exactly one preference row shows.
        assertEquals(1, preferences.getListView().getAdapter().getItemCount());
    }
}
