package mobi.ixlarel.library.map.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * Points along the encoded path, one every {@code meters}, with its first and last point
     * included. Example: a 25 m path at 10 m gives the points at 0, 10, 20 and 25 m.
     */
    public static List<LatLng> getPositionsByEqualDistance(String encodedPath, int meters) {
        List<LatLng> path = PolyUtil.decode(encodedPath);
        List<LatLng> result = new ArrayList<>();
        result.add(path.get(0));

        // Distance still to go from the start of the current segment to the next point.
        double next = meters;
        for (int i = 1; i < path.size(); i++) {
            LatLng from = path.get(i - 1);
            LatLng to = path.get(i);
            double length = SphericalUtil.computeDistanceBetween(from, to);
            double position = next;
            while (position < length) {
                result.add(SphericalUtil.interpolate(from, to, position / length));
                position += meters;
            }
            next = position - length;
        }

        LatLng last = path.get(path.size() - 1);
        if (!result.get(result.size() - 1).equals(last)) {
            result.add(last);
        }
        return result;
    }
}
