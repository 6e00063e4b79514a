/*
 * Exercises the map screen end to end on the simulated device: the first-run guide, tapping a
 * start and an end point, place search, saving and restoring a favorite, clearing, the settings
 * sheet and form limits. Most tests first give the map a GPS fix so the camera is placed, then tap
 * screen pixels and wait until the cluster manager holds the expected number of markers, since
 * marker rendering and route lookups finish on worker threads. Results are read from the
 * MockLocation config, the form's texts and private map fields reached by reflection.
 */
package mobi.ixlarel.locationsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mobi.ixlarel.library.map.control.sheet.BaseMapSheet;
import mobi.ixlarel.locationsimulator.object.MockLocation;

public class MapScreenTest extends AppTest {

    private View guideAction() {
        // The action view of whatever snackbar is showing; null when none is.
        return _controller.get().findViewById(android.support.design.R.id.snackbar_action);
    }

    private void tapStartAndEnd() {
        start();
        // The fix centers the map at zoom 13, so the pixel taps below land near it.
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);
        // The second tap becomes the end point; the wait also covers the route lookup against the
        // local server.
        tapMap(200, 150);
        waitFor(() -> markers().size() == 2);
    }

    @Test
    public void guideStaysUntilGotItIsTapped() {
        start();
        assertTrue(((TextView) guideAction()).getText().toString().equalsIgnoreCase(_app.getString(R.string.snack_got_it)));
        guideAction().performClick();
        // The choice is stored in preferences, so the next start, after this activity is gone,
        // shows no guide.
        assertTrue(App.Prefs.getBoolean(Constants.PREF_KEY.GUIDE_ADD_MOCK_GOT_IT, false));

        // Ended by hand because start() replaces _controller, and tearDown ends only the latest
        // one.
        _controller.pause().stop().destroy();
        start();
        assertNull(guideAction());
    }

    @Test
    public void tapSetsTheStartMarkerAndOpensTheSheetForOnePoint() {
        start();
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);

        LatLng start = markers().iterator().next().getPosition();
        assertEquals(start, MockLocation.get().Config.getStartPosition());
        // With a single point, route settings are INVISIBLE, keeping their space, while search is
        // GONE.
        assertEquals(View.INVISIBLE, _controller.get().findViewById(R.id.routeSettings).getVisibility());
        assertEquals(View.GONE, _controller.get().findViewById(R.id.btnSearch).getVisibility());
        // One point: the start delay is the run's length, 1:00 by default.
        assertEquals("1", text(R.id.txtStartMin));
        // getGlobalVisibleRect returns true only when part of the button is on screen, so the
        // sheet has opened far enough to show it.
        assertTrue(_controller.get().findViewById(R.id.btnAction).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void secondTapLooksUpTheRoute() {
        tapStartAndEnd();

        List<Polyline> polylines = field(map(), "_polylines");
        assertEquals(1, polylines.size());
        // The route is drawn as one red polyline.
        assertEquals(Color.RED, polylines.get(0).getColor());
        // The end marker sits where the route ends.
        LatLng end = polylines.get(0).getPoints().get(1);
        assertTrue(markers().stream().anyMatch(marker -> SphericalUtil.computeDistanceBetween(marker.getPosition(), end) < 1));
        assertTrue(MockLocation.get().Config.isRoute());
        assertEquals(View.VISIBLE, _controller.get().findViewById(R.id.routeSettings).getVisibility());
        // Once there is a route, the start delay defaults to 0 instead of the one-point run
        // length.
        assertEquals("0", text(R.id.txtStartMin));
    }

    @Test
    public void searchedPlaceGetsTheMarkerAndTheCamera() {
        start();
        click(R.id.btnSearch);
        // getNextStartedActivityForResult keeps the request intent, so the same intent can be
        // handed back to receiveResult below.
        Intent search = shadowOf(_controller.get()).getNextStartedActivityForResult().intent;
        PlaceAutocompleteActivity searchScreen = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        EditText query = field(searchScreen, "_txtQuery");
        // The query is a "lat, lng" pair, so the place resolves to exactly these coordinates.
        query.setText("48.8584, 2.2945");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());

        // Delivering the search screen's result intent gives it to the map screen as a return from
        // search would.
        shadowOf(_controller.get()).receiveResult(search, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        waitFor(() -> markers().size() == 1);
        LatLng place = new LatLng(48.8584, 2.2945);
        assertEquals(place, markers().iterator().next().getPosition());
        assertEquals(place, googleMap().getCameraPosition().target);
        // A searched place gets zoom 15, unlike the 13 of the first fix.
        assertEquals(15, googleMap().getCameraPosition().zoom, 0);
    }

    @Test
    public void favoriteBringsTheSavedRouteBackAfterARestart() {
        tapStartAndEnd();
        // Speed and end delay are changed before saving, to show the form values come back with
        // the route.
        setText(R.id.txtSpeed, "80");
        setText(R.id.txtEndSec, "30");
        click(R.id.btnSave);
        assertEquals(_app.getString(R.string.sheet_save_toast), ShadowToast.getTextOfLatestToast());
        LatLng start = MockLocation.get().Config.getStartPosition();

        // A new process: App.onCreate reads the saved config again.
        _controller.pause().stop().destroy();
        // Calling MockLocation.init again rebuilds the singleton from the saved preferences, as a
        // new process would.
        MockLocation.init(_app);
        start();
        click(R.id.btnFavorite);
        waitFor(() -> markers().size() == 2);

        assertTrue(markers().stream().anyMatch(marker -> SphericalUtil.computeDistanceBetween(marker.getPosition(), start) < 1));
        assertEquals(1, ((List<?>) field(map(), "_polylines")).size());
        LatLngBounds route = new LatLngBounds(MockLocation.get().Config.getSouthWest(), MockLocation.get().Config.getNorthEast());
        // The camera is fitted to the saved route's bounds, so its target lies inside them.
        assertTrue(route.contains(googleMap().getCameraPosition().target));
        assertEquals("80", text(R.id.txtSpeed));
        assertEquals("30", text(R.id.txtEndSec));
    }

    @Test
    public void clearEmptiesMapAndFormAndReloadsTheSavedConfig() {
        tapStartAndEnd();
        // Saved before editing, so Clear has a saved config with the default speed of 60 to
        // reload.
        click(R.id.btnSave);
        setText(R.id.txtSpeed, "80");
        click(R.id.btnClear);
        waitFor(() -> markers().isEmpty());

        assertTrue(((List<?>) field(googleMap(), "_polylines")).isEmpty());
        // The unsaved 80 is dropped: the form and the config both go back to the saved 60.
        assertEquals("60", text(R.id.txtSpeed));
        assertEquals(60, MockLocation.get().Config.getSpeed());
        assertEquals(View.VISIBLE, _controller.get().findViewById(R.id.btnFavorite).getVisibility());
        assertEquals(View.VISIBLE, _controller.get().findViewById(R.id.btnSearch).getVisibility());
    }

    @Test
    public void settingsButtonExpandsTheSheetAndTheMapPaddingFollows() {
        start();
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);
        // Latitude of the visible region's bottom edge before the sheet expands.
        double bottom = googleMap().getProjection().getVisibleRegion().latLngBounds.southwest.latitude;

        click(R.id.btnSetting);
        // A second of looper time lets the sheet's change of state and the padding update finish.
        idleFor(1_000);
        BaseMapSheet sheet = field(map(), "_actionSheet");
        assertTrue(sheet.isExpanded());
        // The sheet covers the map's bottom, and the marker is centered in what is left.
        assertTrue(googleMap().getProjection().getVisibleRegion().latLngBounds.southwest.latitude > bottom);
        assertEquals(MockLocation.get().Config.getStartPosition(), googleMap().getCameraPosition().target);

        click(R.id.btnSetting);
        idleFor(1_000);
        assertFalse(sheet.isExpanded());
    }

    @Test
    public void formKeepsAnEditedStartDelayAndASpeedOfAtLeastTen() {
        start();
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);
        // The edited delay must survive the second tap, which would otherwise set it to 0 for a
        // route.
        setText(R.id.txtStartMin, "2");
        tapMap(200, 150);
        waitFor(() -> markers().size() == 2);
        assertEquals("2", text(R.id.txtStartMin));

        setText(R.id.txtSpeed, "");
        click(R.id.btnSave);
        // An empty speed is saved and shown as 10, the minimum.
        assertEquals("10", text(R.id.txtSpeed));
        setText(R.id.txtSpeed, "5");
        click(R.id.btnSave);
        // A speed below 10 is raised to 10 in the config.
        assertEquals(10, MockLocation.get().Config.getSpeed());
    }
}
