// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> _points = new ArrayList<>();
    int _color = 0xFF000000;

    public PolylineOptions add(LatLng... points) {
        _points.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions color(int color) {
        _color = color;
        return this;
    }
}
