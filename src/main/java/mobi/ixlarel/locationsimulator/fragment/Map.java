/*
 * Lets the user place a start point and an optional destination on a Google map, fetch a route
 * between them, set delays and speed in a bottom sheet, and start or stop a simulated location run
 * through the shared MockLocation singleton and AppService. Map taps and search results go to
 * addMarker: the first point opens the ActionSheet, and the second requests a route and stores its
 * end, encoded path and bounds in MockLocation.Config. ActionSheet copies its fields into Config,
 * starts the run and the service, and receives timer, distance and time-out callbacks. When a run
 * ends, a gray marker pins the last position and the my-location layer stays off until a non-mock
 * fix arrives. A local STOP_MOCK_LOCATION broadcast goes through the same click path as the
 * sheet's action button.
 */
package mobi.ixlarel.locationsimulator.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.model.DirectionsRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.ixlarel.library.core.utils.Utils;
import mobi.ixlarel.library.map.control.sheet.BaseMapSheet;
import mobi.ixlarel.library.map.fragment.BaseMap;
import mobi.ixlarel.library.map.object.ClusterMarker;
import mobi.ixlarel.library.map.utils.Direction;
import mobi.ixlarel.locationsimulator.App;
import mobi.ixlarel.locationsimulator.AppService;
import mobi.ixlarel.locationsimulator.Constants;
import mobi.ixlarel.locationsimulator.R;
import mobi.ixlarel.locationsimulator.object.MockLocation;

@SuppressLint("MissingPermission")
public class Map extends BaseMap {

    /**
     * Passed as both width and height for the start and end marker icons.
     */
    final int ICON_SIZE = 150;

    FloatingActionButton _btnFavorite;
    /**
     * Created in onCreateView; onLocationUpdated and the broadcast receiver dereference it, so
     * they depend on the view having been created.
     */
    ActionSheet _actionSheet;
    /**
     * Pins the last mocked position after a run ends; while it is non-null the map's my-location
     * layer is disabled.
     */
    Marker _grayLocation;
    /**
     * Polylines of the route currently drawn; addMarker replaces the list, addFavorite refills it,
     * and btnClear removes only its first entry from the map.
     */
    List<Polyline> _polylines = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request location updates as often and as accurately as possible
        _locationUpdatesFastestInterval = 0;
        _locationUpdatesInterval = 0;
        _locationUpdatesHighAccuracy = true;

        // Registered here and unregistered in onDetach, so the receiver lives from creation to
        // detach.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter(Constants.ACTION.STOP_MOCK_LOCATION));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Attaches the fragment's own layout inside the base view; the cast requires the base view
        // to be a ViewGroup.
        inflater.inflate(R.layout.map_layout, (ViewGroup) result, true);

        // Built after inflation because the sheet looks up its views inside result.
        _actionSheet = new ActionSheet(this, inflater, result, R.layout.sheet_action);

        return result;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _btnSearch.setVisibility(View.VISIBLE);

        _btnFavorite = view.findViewById(R.id.btnFavorite);

        /**
         * NOTE: When no mocking is running, restore the saved config.
         */
        if (!MockLocation.get().isMockMode()) {
            // Restoring replaces Config with the saved settings; this is skipped during an active
            // run so the running configuration is kept.
            MockLocation.get().Config.restore();
        }

        _btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavorite();
            }
        });

        // Runs after the restore so the button's visibility reflects the restored Config.
        showFavoriteIfAvailable();

        // The guide snackbar reappears on each view creation until the user taps its action, which
        // is the only place the flag is stored.
        if (!App.Prefs.getBoolean(Constants.PREF_KEY.GUIDE_ADD_MOCK_GOT_IT, false)) {
            Snackbar snackbar = Snackbar.make(_snackbarContainerView, R.string.snack_guide_1, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snack_got_it, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.Prefs.edit().putBoolean(Constants.PREF_KEY.GUIDE_ADD_MOCK_GOT_IT, true).apply();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Pause moving until the map is loaded
        if (MockLocation.get().isMockMoving()) {
            MockLocation.get().pause();
        }
    }

    @Override
    protected void OnMapLoaded() {
        super.OnMapLoaded();
        // During an active run, markers and route are redrawn from Config, because the map starts
        // empty.
        if (MockLocation.get().isMockMode()) {
            addFavorite();

            if (MockLocation.get().isMockMoving()) {
                MockLocation.get().resume();
            }
        }
    }

    @Override
    protected void onInitLocationReady(LatLng latLng) {
        super.onInitLocationReady(latLng);
        // Zoom 13 for the first known position.
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (MockLocation.get().isMockMode()) {
            // During mock mode the fix is given zero accuracy before the base class handles it.
            location.setAccuracy(0);
        }

        super.onLocationUpdated(location);
        // NOTE: A real location arrived, so the gray marker is cleared.
        if (_grayLocation != null && !MockLocation.get().isMockLocation(location)) {
            removeGrayLocation();

            super.onLocationUpdated(location);

            _map.animateCamera(CameraUpdateFactory.newLatLng(getCurrentLocation()));
        }

        // Follow mode: while moving with the checkbox ticked, each update recentres the camera on
        // the current location.
        if (MockLocation.get().isMockMoving() && _actionSheet.chkMovingWithRoute.isChecked()) {
            _map.animateCamera(CameraUpdateFactory.newLatLng(getCurrentLocation()));
        }
    }

    @Override
    protected void OnMapClick(LatLng latLng) {
        super.OnMapClick(latLng);

        addMarker(latLng);
    }

    @Override
    protected void onSearchLocationDone(Place place) {
        super.onSearchLocationDone(place);

        addMarker(place.getLatLng());

        _map.animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 15));
    }

    @Override
    public void onDetach() {
        _actionSheet.removeListener();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDetach();
    }

    //region Private methods

    private void addMarker(LatLng latLng) {
        // The marker count picks the step: 0 adds the start, 1 fetches a route and adds the end,
        // and 2 or more ignores the tap. If no route comes back, the count stays 1 and the next
        // tap tries again.
        int count = _clusterManager.getMarkerCollection().getMarkers().size();
        if (count < 2) {
            ClusterMarker marker;
            if (count == 0) { // Create new marker
                marker = addStartMarker(latLng);

                _actionSheet.show(_map, marker);
                MockLocation.get().Config.setStartPosition(latLng);

                _actionSheet.showRouteSettings(false);
            } else if (count == 1) {
                showProgress();

                Direction direction = new Direction(getContext());
                // The route request runs on this thread between showProgress and hideProgress; the
                // origin is the first marker held by the cluster manager's marker collection.
                DirectionsRoute[] routes = direction.getRoute(((Marker) _clusterManager.getMarkerCollection().getMarkers().toArray()[0]).getPosition(), latLng, false);
                _polylines = direction.show(_map);

                hideProgress();

                if (routes.length > 0) {
                    DirectionsRoute route = routes[0];
                    List<com.google.maps.model.LatLng> latlngs = route.overviewPolyline.decodePath();
                    // The end marker sits on the last decoded point of the route's overview path,
                    // while Config stores the tapped latLng as the end position.
                    com.google.maps.model.LatLng destination = latlngs.get(latlngs.size() - 1);
                    addEndMarker(Direction.convertLatLng(destination));

                    // The encoded path and bounds are kept so addFavorite can redraw the route
                    // without another request.
                    MockLocation.get().Config.setEndPosition(latLng,
                            route.overviewPolyline.getEncodedPath(),
                            Direction.convertLatLng(route.bounds.northeast),
                            Direction.convertLatLng(route.bounds.southwest));

                    _actionSheet.showRouteSettings(true);
                }
            }
        }
    }

    /**
     * Rebuilds the start marker, and the route when Config has an end position, from the stored
     * Config; it is called by the favorite button and by OnMapLoaded during a run.
     */
    private void addFavorite() {
        MockLocation.Config config = MockLocation.get().Config;

        ClusterMarker marker = addStartMarker(config.getStartPosition());

        LatLng latLng = config.getEndPosition();
        if (latLng != null) { // Add route
            addEndMarker(latLng);

            PolylineOptions polylineOptions = new PolylineOptions();
            for (LatLng ll : MockLocation.get().Config.getPathPositions()) {
                polylineOptions.add(ll);
            }
            polylineOptions.color(Color.RED);

            _polylines.clear();
            _polylines.add(_map.addPolyline(polylineOptions));

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(config.getNorthEast());
            builder.include(config.getSouthWest());
            // Fits the stored route bounds with 200 pixels of padding.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
            // The camera jumps without animation while a run is moving and animates otherwise.
            if (MockLocation.get().isMockMoving()) {
                _map.moveCamera(cu);
            } else {
                _map.animateCamera(cu);
            }
        } else { // Only start position
            _map.animateCamera(CameraUpdateFactory.newLatLngZoom(config.getStartPosition(), 15));
        }

        _actionSheet.show(_map, marker);
        _actionSheet.showRouteSettings(latLng != null);
        // Runs after showRouteSettings, so the stored Config values overwrite any default that
        // method just adjusted.
        _actionSheet.restoreConfigSettings();
    }

    private ClusterMarker addStartMarker(LatLng latLng) {
        ClusterMarker marker = new ClusterMarker(getContext(), latLng, R.drawable.mock_marker, ICON_SIZE, ICON_SIZE);
        _clusterManager.addItem(marker);
        _clusterManager.cluster();
        return marker;
    }

    private ClusterMarker addEndMarker(LatLng latLng) {
        ClusterMarker marker = new ClusterMarker(getContext(), latLng, R.drawable.destination_marker, ICON_SIZE, ICON_SIZE);
        // Anchors the icon at its bottom edge, 20% in from the left, rather than at the centre.
        marker.setAnchors(0.2f, 1.0f);
        _clusterManager.addItem(marker);
        _clusterManager.cluster();
        return marker;
    }

    private void removeGrayLocation() {
        if (_grayLocation != null) {
            _grayLocation.remove();
        }

        _grayLocation = null;

        // Turns back on the my-location layer that finishMockLocation turned off.
        _map.setMyLocationEnabled(true);
    }

    private void showFavoriteIfAvailable() {
        // The favorite button is hidden when Config holds no saved data.
        _btnFavorite.setVisibility(MockLocation.get().Config.isEmpty() ? View.GONE : View.VISIBLE);
    }

    //endregion

    //region Classes

    class ActionSheet extends BaseMapSheet implements MockLocation.MockLocationListener {

        /**
         * Marker the sheet was last shown for; OnSlide recentres on it, and it is null until show
         * is called.
         */
        ClusterMarker _marker;

        /**
         * This field initializer runs after the BaseMapSheet constructor returns, so _sheet is
         * already set.
         */
        ImageButton btnSetting = _sheet.findViewById(R.id.btnSetting);
        ImageButton btnAction;
        ImageButton btnSave;
        ImageButton btnClear;

        TextView lblTimer;
        TextView lblDistance;
        EditText txtStartMin;
        EditText txtStartSec;
        EditText txtEndMin;
        EditText txtEndSec;
        EditText txtSpeed;
        CheckBox chkMovingWithRoute;
        View routeSettings;

        public ActionSheet(Fragment fragment, LayoutInflater inflater, View container, int layout) {
            // All four toolbar buttons share toolbarButtonClick, which tells them apart by view
            // id.
            super(fragment, inflater, container, layout);

            btnSetting.setOnClickListener(toolbarButtonClick);

            btnAction = _sheet.findViewById(R.id.btnAction);
            btnAction.setOnClickListener(toolbarButtonClick);

            btnSave = _sheet.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(toolbarButtonClick);

            btnClear = _sheet.findViewById(R.id.btnClear);
            btnClear.setOnClickListener(toolbarButtonClick);

            lblTimer = _sheet.findViewById(R.id.lblTimer);
            lblDistance = _sheet.findViewById(R.id.lblDistance);

            /**
             * NOTE: Config Settings
             */
            txtStartMin = _sheet.findViewById(R.id.txtStartMin);
            txtStartSec = _sheet.findViewById(R.id.txtStartSec);
            txtEndMin = _sheet.findViewById(R.id.txtEndMin);
            txtEndSec = _sheet.findViewById(R.id.txtEndSec);
            txtSpeed = _sheet.findViewById(R.id.txtSpeed);
            chkMovingWithRoute = _sheet.findViewById(R.id.chkMovingWithRoute);
            routeSettings = _sheet.findViewById(R.id.routeSettings);

            // When the sheet is built during an active run, such as after the fragment is
            // recreated, it re-registers for callbacks and shows the running state.
            if (MockLocation.get().isMockMode()) {
                MockLocation.get().addMockLocationListener(this);

                btnSave.setVisibility(View.GONE);
                btnClear.setVisibility(View.GONE);

                lblTimer.setVisibility(View.VISIBLE);
                if (MockLocation.get().Config.isRoute()) {
                    lblDistance.setVisibility(View.VISIBLE);
                }

                btnAction.setImageResource(R.drawable.ic_pause_circle_filled_black_48dp);
                // A non-null tag marks the running state; toolbarButtonClick starts a run when the
                // tag is null and stops one otherwise.
                btnAction.setTag(true);
            }
        }

        @Override
        protected void onLayoutReady(int layoutRes, int height) {
            // NOTE: Fix height for action sheet
            _sheet.getLayoutParams().height = height;
        }

        public void show(GoogleMap map, ClusterMarker marker) {
            // Passes the top toolbar's current height, which is 0 if the toolbar has not been laid
            // out yet.
            super.show(map, _sheet.findViewById(R.id.topToolbar).getHeight(), false);

            _marker = marker;

            // Hides the main, favorite and search buttons while the sheet is up; btnClear brings
            // back search and, when Config has data, favorite.
            _btnMain.setVisibility(View.GONE);
            _btnFavorite.setVisibility(View.GONE);
            _btnSearch.setVisibility(View.GONE);
        }

        /**
         * The start delay defaults to 0:00 for a route and 1:00 for a single point, and only a
         * value still equal to the other mode's default is switched; for example, "1" and "0" in
         * route mode become "0" and "0".
         */
        public void showRouteSettings(boolean isRoute) {
            // INVISIBLE keeps the route fields' space in the layout when they are not shown.
            routeSettings.setVisibility(isRoute ? View.VISIBLE : View.INVISIBLE);

            // NOTE: Adjust the default start delay to the mode
            if (isRoute) {
                if (txtStartMin.getText().toString().equals("1") && txtStartSec.getText().toString().equals("0")) {
                    txtStartMin.setText("0");
                }
            } else {
                if (txtStartMin.getText().toString().equals("0") && txtStartSec.getText().toString().equals("0")) {
                    txtStartMin.setText("1");
                }
            }
        }

        /**
         * Defaults: start delay 0:00, end time 1:00, speed 60, follow mode on.
         */
        public void resetConfigSettings() {
            txtStartMin.setText("0");
            txtStartSec.setText("0");
            txtEndMin.setText("1");
            txtEndSec.setText("0");
            txtSpeed.setText("60");
            chkMovingWithRoute.setChecked(true);
        }

        public void restoreConfigSettings() {
            MockLocation.Config config = MockLocation.get().Config;

            long startMills = config.getStartMillis();
            // Splits the stored milliseconds into minutes and leftover seconds; for example, 90000
            // ms gives 1 and 90 % 60 = 30.
            txtStartMin.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(startMills)));
            txtStartSec.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(startMills) % 60));

            long endMills = config.getEndMillis();
            txtEndMin.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(endMills)));
            txtEndSec.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(endMills) % 60));

            txtSpeed.setText(String.valueOf(config.getSpeed()));
            chkMovingWithRoute.setChecked(config.getNavigationMode());
        }

        //region Get values from UI

        private int getEditTextSpeed() {
            // Set default text
            if (TextUtils.isEmpty(txtSpeed.getText().toString().trim())) {
                // An empty field is written back as "10" so the parse below sees a number.
                txtSpeed.setText("10");
            }

            int speed = Integer.valueOf(txtSpeed.getText().toString().trim());
            // Values below 10 are raised to 10; for example, 5 gives 10 and 60 stays 60.
            return speed < 10 ? 10 : speed; // Speed is at least 10
        }

        private long getEditTextMillis(EditText et, boolean isMinute) {
            String value = et.getText().toString().trim();

            // An empty field counts as zero milliseconds.
            if (TextUtils.isEmpty(value)) {
                return 0L;
            }

            long milliSeconds;
            if (isMinute) {
                // Whole minutes or whole seconds become milliseconds; for example, "2" as minutes
                // gives 120000.
                milliSeconds = TimeUnit.MINUTES.toMillis(Integer.valueOf(value));
            } else {
                milliSeconds = TimeUnit.SECONDS.toMillis(Integer.valueOf(value));
            }

            return milliSeconds;
        }

        //endregion

        //region Class events

        /**
         * NOTE: Buttons Row click listeners
         */
        View.OnClickListener toolbarButtonClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btnAction: {
                        // A null tag means no run is active, so this branch starts one; otherwise
                        // the run is stopped.
                        if (view.getTag() == null) {
                            btnSave.setVisibility(View.GONE);
                            btnClear.setVisibility(View.GONE);
                            lblTimer.setVisibility(View.VISIBLE);
                            btnAction.setImageResource(R.drawable.ic_pause_circle_filled_black_48dp);
                            view.setTag(true);

                            collapse();
                            removeGrayLocation();
                            // The fields are copied into Config before start, so Config.isRoute
                            // and the settings match the sheet; the listener is added before start
                            // is called.
                            setConfigBySettings();

                            MockLocation.get().addMockLocationListener(ActionSheet.this);

                            // For example, 1 minute and 30 seconds give 60000 + 30000 = 90000 ms.
                            long startMillis = getEditTextMillis(txtStartMin, true) + getEditTextMillis(txtStartSec, false);
                            // A route run also gets the end duration and speed, while a
                            // single-point run gets only the start delay.
                            if (MockLocation.get().Config.isRoute()) {
                                lblDistance.setVisibility(View.VISIBLE);

                                long endMillis = getEditTextMillis(txtEndMin, true) + getEditTextMillis(txtEndSec, false);
                                MockLocation.get().start(startMillis, endMillis, getEditTextSpeed());
                            } else {
                                MockLocation.get().start(startMillis);
                            }

                            Intent intent = new Intent(Map.this.getContext(), AppService.class);
                            // startForegroundService is only available from API 26 (Android O);
                            // older releases use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                Map.this.getContext().startForegroundService(intent);
                            } else {
                                Map.this.getContext().startService(intent);
                            }
                        } else {
                            // MockLocation and the service are stopped only while mock mode is on,
                            // but the UI is reset to idle in either case.
                            if (MockLocation.get().isMockMode()) {
                                MockLocation.get().stop();

                                Map.this.getContext().stopService(new Intent(Map.this.getContext(), AppService.class));
                            }

                            removeListener();
                            finishMockLocation();
                        }
                        break;
                    }
                    case R.id.btnClear: {
                        // Clears every marker and the first drawn route, hides the sheet, resets
                        // the fields and reloads the saved Config, which discards an unsaved
                        // route.
                        _clusterManager.clearItems();
                        _clusterManager.cluster();
                        if (_polylines.size() > 0) {
                            _polylines.get(0).remove();
                        }

                        hide();
                        resetConfigSettings();

                        MockLocation.get().Config.restore();
                        showFavoriteIfAvailable();
                        _btnSearch.setVisibility(View.VISIBLE);

                        break;
                    }
                    case R.id.btnSave:
                        // The current fields are copied into Config first, so the save persists
                        // what the sheet shows.
                        setConfigBySettings();
                        MockLocation.get().Config.save();
                        Toast.makeText(Map.this.getContext(), R.string.sheet_save_toast, Toast.LENGTH_LONG).show();
                        break;
                    case R.id.btnSetting: {
                        if (isExpanded()) {
                            collapse();
                        } else {
                            expand();
                        }
                        break;
                    }
                    default:
                }
            }
        };

        @Override
        protected void OnSlide(View sheet, float slideOffset) {
            super.OnSlide(sheet, slideOffset);

            // NOTE: Pad the map bottom by the visible part of the sheet while sliding
            if (slideOffset > 0) {
                // Bottom padding equals the visible part of the sheet; for example, a 400 px sheet
                // at offset 0.5 gives 200 px. The top padding stays at the base's _padding.
                _map.setPadding(0, _padding, 0, (int) (_sheet.getHeight() * slideOffset));
                // Reads _marker, so the sheet must have been shown through show first.
                if (_marker.getPosition() != null) {
                    moveToCenter(_marker.getPosition());
                }
            }
        }

        @Override
        protected void OnStateChanged(View sheet, int newState) {
            super.OnStateChanged(sheet, newState);

            // NOTE: Reset map padding when the sheet is hidden.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // Once hidden, the bottom padding is dropped and the map recentres on its current
                // camera target.
                _map.setPadding(0, _padding, 0, 0);
                moveToCenter(_map.getCameraPosition().target);
            }
        }

        @Override
        public boolean onBackKeyPressed() {
            // The sheet does not consume the back key.
            return false;
        }

        //endregion

        //region Mock location events

        private void finishMockLocation() {
            // Returns the sheet to its idle state, with a null tag and the play icon, and pins a
            // gray marker at the last current location; it runs on a manual stop and on time-out.
            btnAction.setTag(null);
            btnAction.setImageResource(R.drawable.ic_play_circle_filled_black_48dp);
            btnSave.setVisibility(View.VISIBLE);
            btnClear.setVisibility(View.VISIBLE);

            lblTimer.setVisibility(View.GONE);
            lblDistance.setVisibility(View.GONE);

            // NOTE: Disable current device location
            _map.setMyLocationEnabled(false);
            // NOTE: Pin the location at final position
            _grayLocation = _map.addMarker(new MarkerOptions()
                    .position(getCurrentLocation())
                    .icon(BitmapDescriptorFactory.fromBitmap(Utils.createBitmap(Map.this.getContext(), R.drawable.map_pointer_gray, 50, 50, 0)))
                    .anchor(0.5f, 0.5f));
        }

        /**
         * NOTE: Listen event when mock time out
         */
        @Override
        public void onMockTimeOut() {
            finishMockLocation();
        }

        /**
         * NOTE: Update time remaining
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 125000 ms gives 2 minutes and 125 % 60 = 5 seconds.
            long mins = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
            long secs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;
            lblTimer.setText(String.format(Map.this.getString(R.string.sheet_time), mins, secs));
        }

        /**
         * NOTE: Update remaining distance
         *
         * @param remaining the amount of meters until finished. (3000 meters = 3km)
         */
        @Override
        public void onMeters(long remaining) {
            // Meters become kilometres as a float; for example, 3500 gives 3.5.
            lblDistance.setText(String.format(Map.this.getString(R.string.sheet_distance), remaining / 1000f));
        }

        /**
         * Called on a manual stop and in onDetach so MockLocation drops this listener.
         */
        public void removeListener() {
            MockLocation.get().removeMockLocationListener(this);
        }

        //endregion

        private void setConfigBySettings() {
            // Uses the same conversions as the start path: the minute and second fields are summed
            // into milliseconds, and the speed is raised to at least 10.
            MockLocation.get().Config.setSettings(
                    getEditTextMillis(txtStartMin, true) + getEditTextMillis(txtStartSec, false),
                    getEditTextMillis(txtEndMin, true) + getEditTextMillis(txtEndSec, false),
                    getEditTextSpeed(),
                    chkMovingWithRoute.isChecked());
        }
    }

    //endregion

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && intent.getAction().equals(Constants.ACTION.STOP_MOCK_LOCATION)) {
                // The broadcast triggers the action button's click handler, so the service and the
                // sheet are handled the same way as a tap.
                _actionSheet.btnAction.callOnClick();
            }
        }
    };
}
