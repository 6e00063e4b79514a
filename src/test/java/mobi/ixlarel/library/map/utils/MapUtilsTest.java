/*
 * Checks two map helpers against the spherical-geometry and polyline-encoding library: cutting an
 * encoded path into points a fixed distance apart along it, and the route lookup giving an empty
 * array when there is no route or the server is down.
 */
package mobi.ixlarel.library.map.utils;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import mobi.ixlarel.locationsimulator.AppTest;

public class MapUtilsTest extends AppTest {

    @Test
    public void pathIsCutEveryTenMetersWithItsEndsIncluded() {
        // About 15 m north, then 10 m east: points at 0, 10, 20 (after the corner) and the end.
        LatLng start = new LatLng(52.52, 13.40);
        LatLng corner = SphericalUtil.computeOffset(start, 15, 0);
        // Results are compared with the decoded path, since polyline encoding rounds each
        // coordinate to five decimals.
        String encodedPath = PolyUtil.encode(Arrays.asList(start, corner, SphericalUtil.computeOffset(corner, 10, 90)));
        List<LatLng> path = PolyUtil.decode(encodedPath);
        List<LatLng> points = MapUtils.getPositionsByEqualDistance(encodedPath, 10);

        assertEquals(4, points.size());
        assertEquals(path.get(0), points.get(0));
        assertEquals(10, SphericalUtil.computeDistanceBetween(points.get(0), points.get(1)), 0.01);
        // The third point lies on the second leg, 20 m minus the first leg's length (about 15 m)
        // past the corner, so spacing is measured along the path, not in a straight line.
        assertEquals(20 - SphericalUtil.computeDistanceBetween(path.get(0), path.get(1)), SphericalUtil.computeDistanceBetween(path.get(1), points.get(2)), 0.01);
        assertEquals(path.get(2), points.get(3));
    }

    @Test
    public void routeIsEmptyWhenThereIsNoneOrTheLookupFails() {
        LatLng point = new LatLng(52.52, 13.40);
        assertEquals(0, new Direction(_app).getRoute(point, point, false).length);
        _server.stop();
        // With the server stopped the lookup fails, and it still yields an empty array.
        assertEquals(0, new Direction(_app).getRoute(point, new LatLng(52.53, 13.41), false).length);
    }
}
