package mobi.ixlarel.locationsimulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import mobi.ixlarel.locationsimulator.object.MockLocation;

public class MapScreenTest extends AppTest {

    private View guideAction() {
        return _controller.get().findViewById(android.support.design.R.id.snackbar_action);
    }

    private void tapStartAndEnd() {
        start();
        fix(52.52, 13.40);
        tapMap(160, 200);
        waitFor(() -> markers().size() == 1);
        tapMap(200, 150);
        waitFor(() -> markers().size() == 2);
    }

    @Test
    public void guideStaysUntilGotItIsTapped() {
        start();
        assertEquals(_app.getString(R.string.snack_got_it).toUpperCase(), ((android.widget.TextView) guideAction()).getText().toString().toUpperCase());
        guideAction().performClick();
        assertTrue(App.Prefs.getBoolean(Constants.PREF_KEY.GUIDE_ADD_MOCK_GOT_IT, false));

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
        assertEquals(View.INVISIBLE, _controller.get().findViewById(R.id.routeSettings).getVisibility());
        assertEquals(View.GONE, _controller.get().findViewById(R.id.btnSearch).getVisibility());
        // One point: the start delay is the run's length, 1:00 by default.
        assertEquals("1", text(R.id.txtStartMin));
        assertTrue(_controller.get().findViewById(R.id.btnAction).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void secondTapLooksUpTheRoute() {
        tapStartAndEnd();

        List<Polyline> polylines = field(map(), "_polylines");
        assertEquals(1, polylines.size());
        assertEquals(Color.RED, polylines.get(0).getColor());
        LatLng end = polylines.get(0).getPoints().get(1);
        boolean endMarker = false;
        for (com.google.android.gms.maps.model.Marker marker : markers()) {
            endMarker |= Math.abs(marker.getPosition().latitude - end.latitude) < 1e-5 && Math.abs(marker.getPosition().longitude - end.longitude) < 1e-5;
        }
        assertTrue(endMarker);
        assertTrue(MockLocation.get().Config.isRoute());
        assertEquals(View.VISIBLE, _controller.get().findViewById(R.id.routeSettings).getVisibility());
        assertEquals("0", text(R.id.txtStartMin));
    }

    @Test
    public void searchedPlaceGetsTheMarkerAndTheCamera() {
        start();
        click(R.id.btnSearch);
        Intent search = shadowOf(_controller.get()).getNextStartedActivityForResult().intent;
        PlaceAutocompleteActivity searchScreen = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        EditText query = field(searchScreen, "_txtQuery");
        query.setText("48.8584, 2.2945");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Activity.RESULT_OK, shadowOf(searchScreen).getResultCode());

        shadowOf(_controller.get()).receiveResult(search, Activity.RESULT_OK, shadowOf(searchScreen).getResultIntent());
        waitFor(() -> markers().size() == 1);
        LatLng place = new LatLng(48.8584, 2.2945);
        assertEquals(place, markers().iterator().next().getPosition());
        assertEquals(place, googleMap().getCameraPosition().target);
        assertEquals(15, googleMap().getCameraPosition().zoom, 0);
    }
}
