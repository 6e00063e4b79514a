package mobi.ixlarel.library.map.object;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import mobi.ixlarel.library.core.utils.Utils;

/**
 * Cluster item drawn with its own icon; by default the icon's bottom center sits on the position.
 */
public class ClusterMarker implements ClusterItem {
    private LatLng _position;
    private BitmapDescriptor _icon;
    private float _anchorU = 0.5f;
    private float _anchorV = 1.0f;

    public ClusterMarker(Context context, LatLng position, int drawable, int width, int height) {
        _position = position;
        _icon = BitmapDescriptorFactory.fromBitmap(Utils.createBitmap(context, drawable, width, height, 0));
    }

    /**
     * @param u horizontal anchor, 0 is the icon's left edge and 1 its right edge
     * @param v vertical anchor, 0 is the icon's top edge and 1 its bottom edge
     */
    public void setAnchors(float u, float v) {
        _anchorU = u;
        _anchorV = v;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }

    public float getAnchorU() {
        return _anchorU;
    }

    public float getAnchorV() {
        return _anchorV;
    }

    @Override
    public LatLng getPosition() {
        return _position;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
