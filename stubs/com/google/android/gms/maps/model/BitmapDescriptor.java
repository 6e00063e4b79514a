// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap _bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        _bitmap = bitmap;
    }
}
