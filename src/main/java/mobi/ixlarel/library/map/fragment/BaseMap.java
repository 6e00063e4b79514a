/*
 * Builds a map screen whose markers cluster and whose location follows the device. onCreateView
 * inflates the layout, wires the buttons and asks for the map. onMapReady stores it, installs the
 * ClusterManager and forwards clicks and loading to the hooks, then starts location updates.
 * startLocationUpdates asks for fine location when it is missing, and a grant comes back through
 * onRequestPermissionsResult, which tries again. Once allowed, it listens to one provider and
 * seeds the last known fix. Each fix passes through onLocationUpdated, which calls
 * onInitLocationReady only for the first one. Updates stop in onDestroyView.
 */
package mobi.ixlarel.library.map.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.fragment.BaseFragment;
import mobi.ixlarel.library.map.object.ClusterMarker;

/**
 * Map screen: the map in a CoordinatorLayout with its main and search buttons, markers through a
 * ClusterManager, and the device's location from the LocationManager. Subclasses get the hooks
 * below.
 */
@SuppressLint("MissingPermission")
public class BaseMap extends BaseFragment implements OnMapReadyCallback, LocationListener {
    /**
     * Request codes: this one matches the permission result, the next one the place search result.
     */
    private final static int REQUEST_LOCATION_PERMISSION = 1;
    private final static int REQUEST_SEARCH_LOCATION = 2;

    protected GoogleMap _map;
    protected ClusterManager<ClusterMarker> _clusterManager;
    protected View _btnMain;
    protected View _btnSearch;
    protected View _progress;

    /**
     * Both are in milliseconds, but only the smaller one reaches the LocationManager, so with the
     * defaults fixes may come every 5000 ms.
     */
    protected long _locationUpdatesInterval = 10000;
    protected long _locationUpdatesFastestInterval = 5000;
    /**
     * True takes the fixes from GPS, false from the network.
     */
    protected boolean _locationUpdatesHighAccuracy;

    private LocationManager _locationManager;
    /**
     * Null until the first fix, and that null is how onLocationUpdated tells the first fix apart.
     */
    private Location _currentLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.base_map, container, false);

        _btnMain = result.findViewById(R.id.btnMain);
        _btnSearch = result.findViewById(R.id.btnSearch);
        _progress = result.findViewById(R.id.progress);

        _btnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any fix, tapping does nothing.
                if (getCurrentLocation() != null) {
                    _map.animateCamera(CameraUpdateFactory.newLatLng(getCurrentLocation()));
                }
            }
        });
        _btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen place comes back through onActivityResult under
                // REQUEST_SEARCH_LOCATION.
                startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity()), REQUEST_SEARCH_LOCATION);
            }
        });

        ((MapView) result.findViewById(R.id.mapView)).getMapAsync(this);
        return result;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;

        // As the camera-idle listener, the ClusterManager reclusters each time the camera stops.
        _clusterManager = new ClusterManager<>(getContext(), _map);
        // MarkerRenderer's constructor reads _map and _clusterManager, so it must come after both
        // assignments above.
        _clusterManager.setRenderer(new MarkerRenderer());
        _map.setOnCameraIdleListener(_clusterManager);

        _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                OnMapClick(latLng);
            }
        });
        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                OnMapLoaded();
            }
        });

        // Runs only now because startLocationUpdates calls setMyLocationEnabled on _map, which is
        // null before this method.
        startLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so index 0 is its answer. A denial, or an empty result
        // from a cancelled dialog, leaves updates off and asks nothing more.
        if (requestCode == REQUEST_LOCATION_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search does not return RESULT_OK and is ignored.
        if (requestCode == REQUEST_SEARCH_LOCATION && resultCode == Activity.RESULT_OK) {
            onSearchLocationDone(PlaceAutocomplete.getPlace(getContext(), data));
        }
    }

    @Override
    public void onDestroyView() {
        // The manager stays null when permission was never granted or the map never got ready, so
        // there is nothing to remove.
        if (_locationManager != null) {
            _locationManager.removeUpdates(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationUpdated(location);
    }

    /**
     * Builds a new LatLng on each call, and returns null before the first fix.
     */
    public LatLng getCurrentLocation() {
        return _currentLocation == null ? null : new LatLng(_currentLocation.getLatitude(), _currentLocation.getLongitude());
    }

    protected void showProgress() {
        _progress.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        _progress.setVisibility(View.GONE);
    }

    //region Class events

    protected void OnMapLoaded() {
    }

    /**
     * Called once, with the first fix.
     */
    protected void onInitLocationReady(LatLng latLng) {
    }

    public void onLocationUpdated(Location location) {
        // Read before the overwrite below; after that, _currentLocation is never null again.
        boolean isFirst = _currentLocation == null;
        _currentLocation = location;
        if (isFirst) {
            onInitLocationReady(getCurrentLocation());
        }
    }

    protected void OnMapClick(LatLng latLng) {
    }

    protected void onSearchLocationDone(Place place) {
    }

    //endregion

    //region Private methods

    private void startLocationUpdates() {
        // Without permission it asks and returns, and onRequestPermissionsResult calls back in
        // after a grant.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        _map.setMyLocationEnabled(true);

        _locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // For example, with _locationUpdatesHighAccuracy false the fixes come from
        // NETWORK_PROVIDER.
        String provider = _locationUpdatesHighAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // The LocationManager knows one interval: the shortest at which fixes may come.
        _locationManager.requestLocationUpdates(provider, Math.min(_locationUpdatesInterval, _locationUpdatesFastestInterval), 0, this);

        // The last known fix gives a location without waiting for an update. When it exists it
        // counts as the first fix and triggers onInitLocationReady.
        Location lastLocation = _locationManager.getLastKnownLocation(provider);
        if (lastLocation != null) {
            onLocationUpdated(lastLocation);
        }
    }

    //endregion

    /**
     * Draws each marker with its own icon and anchors.
     */
    private class MarkerRenderer extends DefaultClusterRenderer<ClusterMarker> {

        MarkerRenderer() {
            // Uses the fragment's _map and _clusterManager, so it can be built only after
            // onMapReady has set both.
            super(getContext(), _map, _clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterMarker item, MarkerOptions markerOptions) {
            // Each item supplies its own icon and anchor; ClusterMarker's default 0.5, 1.0 puts
            // the icon's bottom center on the position.
            markerOptions.icon(item.getIcon()).anchor(item.getAnchorU(), item.getAnchorV());
        }
    }
}
