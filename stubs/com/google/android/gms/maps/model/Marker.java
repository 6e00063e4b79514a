// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Collection;

/**
 * A marker on the map; the map draws it and drops it from its list on remove().
 */
public final class Marker {
    private final Collection<Marker> _owner;
    private final Runnable _onChange;
    private final Bitmap _icon;
    private final float _anchorU, _anchorV;
    private LatLng _position;

    public Marker(MarkerOptions options, Collection<Marker> owner, Runnable onChange) {
        _position = options._position;
        _icon = options._icon == null ? null : options._icon._bitmap;
        _anchorU = options._anchorU;
        _anchorV = options._anchorV;
        _owner = owner;
        _onChange = onChange;
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setPosition(LatLng position) {
        _position = position;
        _onChange.run();
    }

    public void remove() {
        _owner.remove(this);
        _onChange.run();
    }

    /**
     * Draws the icon with its anchor on the point; a marker without an icon is a red dot.
     */
    public void draw(Canvas canvas, Point point) {
        if (_icon == null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(point.x, point.y, 12, paint);
        } else {
            canvas.drawBitmap(_icon, point.x - _anchorU * _icon.getWidth(), point.y - _anchorV * _icon.getHeight(), null);
        }
    }
}
