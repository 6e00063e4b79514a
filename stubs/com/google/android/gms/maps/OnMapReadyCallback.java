// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
