// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> _owner;
    private final Runnable _onChange;
    private final List<LatLng> _points;
    private final int _color;

    public Polyline(PolylineOptions options, Collection<Polyline> owner, Runnable onChange) {
        _points = new ArrayList<>(options._points);
        _color = options._color;
        _owner = owner;
        _onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(_points);
    }

    public int getColor() {
        return _color;
    }

    public void remove() {
        _owner.remove(this);
        _onChange.run();
    }
}
