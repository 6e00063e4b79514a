// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView: camera, padding, markers and polylines, drawn on a plain background.
 */
public class GoogleMap {

    //region Listeners

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    //endregion

    private final View _view;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final List<Marker> _markers = new ArrayList<>();
    private final List<Polyline> _polylines = new ArrayList<>();
    private final int[] _padding = new int[4];
    private CameraPosition _camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean _myLocationEnabled;
    private boolean _loaded;
    private OnMapClickListener _onMapClickListener;
    private OnMapLoadedCallback _onMapLoadedCallback;
    private OnCameraIdleListener _onCameraIdleListener;

    private final Runnable _redraw = new Runnable() {
        @Override
        public void run() {
            _view.invalidate();
        }
    };

    GoogleMap(View view) {
        _view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, _markers, _redraw);
        _markers.add(marker);
        _redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, _polylines, _redraw);
        _polylines.add(polyline);
        _redraw.run();
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return _camera;
    }

    public Projection getProjection() {
        return new Projection(_camera, _view.getWidth(), _view.getHeight(), _padding.clone());
    }

    /**
     * Moves at once; the camera idle listener hears of it on the next turn of the main looper.
     */
    public void moveCamera(CameraUpdate update) {
        _camera = update._change.apply(_camera, getProjection());
        _redraw.run();
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_onCameraIdleListener != null) {
                    _onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public void animateCamera(CameraUpdate update) {
        // There is no animation here: the camera jumps at once and the idle listener runs on the
        // next looper turn, whereas the Maps SDK moves the camera over time and reports idle when
        // the move ends.
        moveCamera(update);
    }

    public void setPadding(int left, int top, int right, int bottom) {
        _padding[0] = left;
        _padding[1] = top;
        _padding[2] = right;
        _padding[3] = bottom;
        _redraw.run();
    }

    /**
     * Only the setting is kept: the stand-in draws no location dot.
     */
    public void setMyLocationEnabled(boolean enabled) {
        // There is no permission check: the Maps SDK throws SecurityException when neither
        // location permission is granted, while here the flag is stored regardless.
        _myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return _myLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        _onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        _onCameraIdleListener = listener;
    }

    /**
     * A callback set after the map has loaded is called on the next turn of the main looper.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        _onMapLoadedCallback = callback;
        if (_loaded) {
            onLoaded();
        }
    }

    //region MapView

    void onTap(Point point) {
        if (_onMapClickListener != null) {
            _onMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }

    void onLoaded() {
        _loaded = true;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                // Each callback hears of the loading once.
                OnMapLoadedCallback callback = _onMapLoadedCallback;
                _onMapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // Every polyline gets this same 8-pixel stroke, whereas the Maps SDK draws each polyline
        // at its own width.
        paint.setStrokeWidth(8);
        for (Polyline polyline : _polylines) {
            Path path = new Path();
            for (LatLng latLng : polyline.getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (path.isEmpty()) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : _markers) {
            marker.draw(canvas, projection.toScreenLocation(marker.getPosition()));
        }
    }

    //endregion
}
