// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private final static float MAX_ZOOM = 21;

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(latLng, camera.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, Projection projection) {
                return new CameraPosition(latLng, zoom);
            }
        });
    }

    /**
     * Centers the bounds and takes the highest zoom at which they fit inside the padded map, less
     * the given padding on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            @Override
            public CameraPosition apply(CameraPosition camera, Projection projection) {
                double west = Projection.worldX(bounds.southwest.longitude);
                double east = Projection.worldX(bounds.northeast.longitude);
                if (east < west) {
                    east += 1;
                }
                double north = Projection.worldY(bounds.northeast.latitude);
                double south = Projection.worldY(bounds.southwest.latitude);
                LatLng center = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));

                // Nothing here checks that the map has a size, unlike the Maps SDK, which throws
                // IllegalStateException when this update is applied before layout; here an unsized
                // view still yields a camera.
                double width = projection.paddedWidth() - 2 * padding;
                double height = projection.paddedHeight() - 2 * padding;
                float zoom = MAX_ZOOM;
                if (east - west > 0 || south - north > 0) {
                    double scale = Math.min(width / ((east - west) * Projection.TILE_SIZE), height / ((south - north) * Projection.TILE_SIZE));
                    zoom = (float) Math.min(MAX_ZOOM, Math.max(0, Math.log(scale) / Math.log(2)));
                }
                return new CameraPosition(center, zoom);
            }
        });
    }
}
