package mobi.ixlarel.library.map.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.DirectionsRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.component.BaseApp;

/**
 * Looks up routes with the Directions API and draws them. The requests go to Google unless the pref
 * PREF_KEY_DIRECTION_BASE_URL names another server.
 */
public class Direction {
    public final static String PREF_KEY_DIRECTION_BASE_URL = "PREF_KEY_DIRECTION_BASE_URL";

    private Context _context;
    private DirectionsRoute[] _routes = new DirectionsRoute[0];

    public Direction(Context context) {
        _context = context;
    }

    /**
     * Blocks until the lookup ends; the request itself runs on a worker thread, as Android allows
     * no network on the main thread.
     *
     * @return the routes found, empty when there is none or the lookup failed
     */
    public DirectionsRoute[] getRoute(final LatLng from, final LatLng to, final boolean alternatives) {
        GeoApiContext.Builder builder = new GeoApiContext.Builder().apiKey(_context.getString(R.string.google_maps_key));
        String baseUrl = BaseApp.Prefs.getString(PREF_KEY_DIRECTION_BASE_URL, null);
        if (baseUrl != null) {
            builder.baseUrlOverride(baseUrl);
        }
        final GeoApiContext geoApiContext = builder.build();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            DirectionsResult result = executor.submit(new Callable<DirectionsResult>() {
                @Override
                public DirectionsResult call() throws Exception {
                    return DirectionsApi.newRequest(geoApiContext)
                            .origin(new com.google.maps.model.LatLng(from.latitude, from.longitude))
                            .destination(new com.google.maps.model.LatLng(to.latitude, to.longitude))
                            .alternatives(alternatives)
                            .await();
                }
            }).get();
            _routes = result.routes;
        } catch (Exception e) {
            Log.w("Direction", e);
            _routes = new DirectionsRoute[0];
        } finally {
            executor.shutdown();
            geoApiContext.shutdown();
        }
        return _routes;
    }

    /**
     * Draws the routes of the last lookup as red lines.
     */
    public List<Polyline> show(GoogleMap map) {
        List<Polyline> polylines = new ArrayList<>();
        for (DirectionsRoute route : _routes) {
            PolylineOptions options = new PolylineOptions().color(Color.RED);
            for (com.google.maps.model.LatLng latLng : route.overviewPolyline.decodePath()) {
                options.add(convertLatLng(latLng));
            }
            polylines.add(map.addPolyline(options));
        }
        return polylines;
    }

    public static LatLng convertLatLng(com.google.maps.model.LatLng latLng) {
        return new LatLng(latLng.lat, latLng.lng);
    }
}
