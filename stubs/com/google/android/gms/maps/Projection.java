// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator projection of the map view: the camera target sits at the center of the area inside
 * the map's padding, and one world is TILE_SIZE * 2^zoom pixels wide.
 */
public final class Projection {
    final static int TILE_SIZE = 256;

    private final int _width, _height;
    private final int[] _padding;
    private final double _worldSize, _targetX, _targetY;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        _width = width;
        _height = height;
        _padding = padding;
        _worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        _targetX = worldX(camera.target.longitude) * _worldSize;
        _targetY = worldY(camera.target.latitude) * _worldSize;
    }

    //region Mercator, world coordinates from 0 to 1

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    //endregion

    int paddedWidth() {
        return _width - _padding[0] - _padding[2];
    }

    int paddedHeight() {
        return _height - _padding[1] - _padding[3];
    }

    public LatLng fromScreenLocation(Point point) {
        double x = _targetX + point.x - (_padding[0] + paddedWidth() / 2.0);
        double y = _targetY + point.y - (_padding[1] + paddedHeight() / 2.0);
        return new LatLng(latitude(y / _worldSize), longitude(x / _worldSize));
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = worldX(latLng.longitude) * _worldSize - _targetX;
        // Takes the copy of the world nearest to the target.
        dx -= Math.round(dx / _worldSize) * _worldSize;
        double dy = worldY(latLng.latitude) * _worldSize - _targetY;
        return new Point((int) Math.round(dx + _padding[0] + paddedWidth() / 2.0), (int) Math.round(dy + _padding[1] + paddedHeight() / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(
                fromScreenLocation(new Point(_padding[0], _height - _padding[3])),
                fromScreenLocation(new Point(_width - _padding[2], _padding[1]))));
    }
}
