// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera change, worked out against the map's size and padding when it is applied.
 */
public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition camera, Projection projection);
    }

    final Change _change;

    CameraUpdate(Change change) {
        _change = change;
    }
}
