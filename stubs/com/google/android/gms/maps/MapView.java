// Stand-in for the Google Maps Android SDK (Play services), which no machine here can run: plain map state, no tiles.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows its GoogleMap on a plain background; a tap on it is a map click. The map counts as loaded
 * once the view has a size.
 */
public class MapView extends View {
    private final GoogleMap _map = new GoogleMap(this);
    private boolean _loaded;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(_map);
            }
        });
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (!_loaded && width > 0 && height > 0) {
            _loaded = true;
            _map.onLoaded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            _map.onTap(new Point((int) event.getX(), (int) event.getY()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDE8DC);
        _map.draw(canvas);
    }
}
