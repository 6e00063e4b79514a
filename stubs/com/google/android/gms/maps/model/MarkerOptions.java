// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng _position;
    BitmapDescriptor _icon;
    float _anchorU = 0.5f, _anchorV = 1f;
    String _title, _snippet;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        _anchorU = u;
        _anchorV = v;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        _snippet = snippet;
        return this;
    }
}
