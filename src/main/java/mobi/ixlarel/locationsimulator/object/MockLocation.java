/*
 * Feeds simulated positions to the GPS provider through Android's test-provider API and tells
 * registered listeners how the run is going. One start overload holds a fixed point until a
 * timeout. The other walks a saved route in MOVING_GAP_METERS steps, one step per timer-driven
 * Runnable on a shared Handler, then holds the last point for endMills before stopping. A
 * CountDownTimer runs alongside either mode only to report the remaining time, while the Handler's
 * delayed Runnables do the actual stopping. The nested Config keeps start, end, bounds, encoded
 * path and timing settings in App.Prefs across launches.
 */
package mobi.ixlarel.locationsimulator.object;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import mobi.ixlarel.library.map.utils.MapUtils;
import mobi.ixlarel.locationsimulator.App;

public class MockLocation {

    /**
     * Both the spacing of the sampled route points and the distance covered by one moving step, so
     * step timing, remaining meters and the countdown estimate all scale with it.
     */
    private final int MOVING_GAP_METERS = 10;

    /**
     * Singleton set only by init; get throws until init has run, and a second init replaces the
     * instance.
     */
    private static MockLocation instance;

    private Context _context;
    public Config Config;
    private LocationManager _locationManager;
    private Location _mockLocation;
    private String _providerName = LocationManager.GPS_PROVIDER;
    private boolean _isMockMode;
    private boolean _isMockMoving;
    /**
     * Created when the instance is built, so init must run on a thread with a Looper; every
     * delayed step, timeout and stop is posted here.
     */
    private Handler _handler = new Handler();

    /**
     * Delay between moving steps, with a copy saved by pause for resume to restore.
     */
    private long milisTenMeters, milisTenMetersTemp;
    /**
     * Last remaining time reported by the countdown, used by resume to restart it from where pause
     * left it.
     */
    private long _millisUntilFinished;

    private Runnable _runnable;
    private CountDownTimer _timer;

    private List<MockLocationListener> _listeners = new ArrayList<>();

    public interface MockLocationListener {

        void onMeters(long meters);
        void onTick(long millisUntilFinished);
        void onMockTimeOut();
    }

    public void addMockLocationListener(MockLocationListener listener){
        _listeners.add(listener);
    }

    public void removeMockLocationListener(MockLocationListener listener){
        _listeners.remove(listener);
    }

    private MockLocation(Context context){
        this._context = context;
        _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        Config = new Config();
    }

    public static void init(Context context){
        instance = new MockLocation(context);
    }

    public static MockLocation get(){

        if(instance == null){

            throw new RuntimeException("MockLocation must be initialized");
        }

        return instance;
    }

    public boolean isMockMode(){

        return _isMockMode;
    }

    public boolean isMockMoving() {
        return _isMockMoving;
    }

    public LatLng getMockPosition(){

        return new LatLng(_mockLocation.getLatitude(), _mockLocation.getLongitude());
    }

    /**
     * Treats two locations as equal when their coordinates match after scaling by 10000 and
     * flooring, about four decimal places; for example 32.12345 and 32.12349 both give 321234 and
     * match.
     */
    public boolean isMockLocation(Location location){

        return Math.floor(_mockLocation.getLatitude() * 10000) == Math.floor(location.getLatitude() * 10000) &&
               Math.floor(_mockLocation.getLongitude() * 10000) == Math.floor(location.getLongitude() * 10000);
    }

    /**
     * Fixed-point mode: places the mock at the configured start, starts the countdown and posts
     * one Runnable that stops and notifies onMockTimeOut after timeout ms.
     */
    public void start(long timeout){

        enableMockProvider();

        setMockLocation(Config._startPosition, 0, 0);

        setCountDown(timeout);

        _runnable = new Runnable() {
            @Override
            public void run() {

                stop();

                for (MockLocationListener listener : _listeners) {

                    listener.onMockTimeOut();
                }
            };
        };

        _handler.postDelayed(_runnable, timeout);
    }

    public void start(long startMills, long endMills, final int speed) {

        enableMockProvider();

        // Milliseconds per MOVING_GAP_METERS step at speed km/h: speed*1000/MOVING_GAP_METERS is
        // the gaps per hour. Example: 60 km/h gives 6000 gaps, 3600/6000 = 0.6 s, so 600 ms.
        milisTenMeters = (long) ((3600f / (speed * 1000 / MOVING_GAP_METERS)) * 1000f);

        // Queue of route points about MOVING_GAP_METERS apart, from the saved encoded path; it
        // must hold at least one point, since removeFirst below throws on an empty list.
        final LinkedList<LatLng> fifo = new LinkedList<>(MapUtils.getPositionsByEqualDistance(Config._encodedPath, MOVING_GAP_METERS));

        _runnable = new Runnable() {
            @Override
            public void run() {

                // Each run consumes the current point; the point left at the head gives the
                // direction to the next one.
                LatLng position = fifo.removeFirst();

                if (!fifo.isEmpty()) {

                    // Bearing in degrees from this point to the next, so the reported heading
                    // follows the route.
                    float heading = (float) SphericalUtil.computeHeading(position, fifo.get(0));

                    setMockLocation(position, speed, heading);

                    _isMockMoving = true;

                    // Reschedules this same Runnable, so the walk goes on until the queue drains
                    // or pause removes it.
                    _handler.postDelayed(this, milisTenMeters);

                    for (MockLocationListener listener : _listeners) {

                        // Remaining distance is the points still ahead times the gap; with 7
                        // points left it reports 70 meters.
                        listener.onMeters(fifo.size() * MOVING_GAP_METERS);
                    }

                } else {

                    //we are at end place
                    setMockLocation(position, 0, 0);

                    _isMockMoving = false;

                    // This end runnable is a separate object, so removeCallbacks(_runnable) in
                    // pause() does not cancel it; stop() removes every callback.
                    _handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            stop();

                            for (MockLocationListener listener : _listeners) {

                                listener.onMockTimeOut();
                            }
                        };
                    }, endMills);
                }
            }
        };

        //first set the mock location to start position
        setMockLocation(fifo.removeFirst(), 0, 0);

        //start moving after the start delay
        if(!fifo.isEmpty()){

            _handler.postDelayed(_runnable, startMills);
        }

        // Estimated total time. With n route points, the start point is taken here and n-1 runs
        // follow, with n-2 gaps between them. For example, n = 5 leaves 4 in the queue, giving
        // startMills + endMills + 3 * milisTenMeters.
        setCountDown(startMills + endMills + (fifo.size() - 1) * milisTenMeters);
    }

    public void pause(){

        // The step delay is copied aside so resume can put it back.
        milisTenMetersTemp = milisTenMeters;

        // Removes only the pending moving Runnable; the queue stays in the closure, so resume
        // continues from the same point.
        _handler.removeCallbacks(_runnable);
        // The countdown stops with the moving and goes on in resume().
        _timer.cancel();
    }

    public void resume(){

        milisTenMeters = milisTenMetersTemp;
        // Restarts the countdown from the last ticked remaining time, which can lag the real value
        // by up to one tick.
        setCountDown(_millisUntilFinished);

        // Posted without delay, so the first step after resume happens at once rather than one
        // step interval later.
        _handler.post(_runnable);
    }

    private void setCountDown(long timeout){

        // Ticks every second only to inform listeners; onFinish does nothing because stopping is
        // driven by Handler Runnables.
        _timer = new CountDownTimer(timeout, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                _millisUntilFinished = millisUntilFinished;
                for (MockLocationListener listener : _listeners) {

                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {}
        };

        _timer.start();
    }

    /**
     * enable mock location
     */
    private void enableMockProvider(){

        // Registers a test provider under the GPS provider name so apps reading GPS get the mock;
        // Android throws a SecurityException unless this app is the selected mock location app.
        _locationManager.addTestProvider(_providerName,
                false, false, false, false,
                false, false, false,
                Criteria.POWER_LOW, Criteria.ACCURACY_FINE);

        _locationManager.setTestProviderEnabled(_providerName, true);

        _isMockMode = true;
    }

    /**
     * set mock location
     *
     * @param latLng
     * @param speed    by km/h
     * @param bearing by degrees
     */
    private void setMockLocation(final LatLng latLng, final int speed, final float bearing){

        // A fresh Location each time, so speed and bearing stay unset when speed is zero instead
        // of carrying over from the previous step.
        _mockLocation = new Location(_providerName);
        _mockLocation.setLatitude(latLng.latitude);
        _mockLocation.setLongitude(latLng.longitude);

        if (speed > 0){
            _mockLocation.setSpeed(speed / 3.6f); // Location speed is in m/s
            _mockLocation.setBearing(bearing);
        }

        // Time, accuracy and elapsed realtime are all set because setTestProviderLocation rejects
        // a Location lacking them.
        _mockLocation.setAltitude(0);
        _mockLocation.setTime(System.currentTimeMillis());
        _mockLocation.setAccuracy(0);
        _mockLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        _locationManager.setTestProviderLocation(_providerName, _mockLocation);
    }

    public void stop(){

        // A null token clears every pending Runnable on the Handler, including the separate
        // end-of-route one.
        _handler.removeCallbacksAndMessages(null);

        _timer.cancel();

        // Clears the test provider's status, location and enabled override, then removes it, so
        // the real GPS provider takes over again.
        _locationManager.clearTestProviderStatus(_providerName);
        _locationManager.clearTestProviderLocation(_providerName);
        _locationManager.clearTestProviderEnabled(_providerName);
        _locationManager.removeTestProvider(_providerName);
        _isMockMoving = false;
        _isMockMode = false;
    }

    /**
     * Inner class, so it is created through the outer instance; its constructor loads the stored
     * values at once.
     */
    public class Config{

        private final String PREF_KEY_START_POSITION_LAT = "PREF_KEY_START_POSITION_LAT";
        private final String PREF_KEY_START_POSITION_LNG = "PREF_KEY_START_POSITION_LNG";

        private final String PREF_KEY_END_POSITION_LAT = "PREF_KEY_END_POSITION_LAT";
        private final String PREF_KEY_END_POSITION_LNG = "PREF_KEY_END_POSITION_LNG";

        private final String PREF_KEY_NORTHEAST_POSITION_LAT = "PREF_KEY_NORTHEAST_POSITION_LAT";
        private final String PREF_KEY_NORTHEAST_POSITION_LNG = "PREF_KEY_NORTHEAST_POSITION_LNG";

        private final String PREF_KEY_SOUTHWEST_POSITION_LAT = "PREF_KEY_SOUTHWEST_POSITION_LAT";
        private final String PREF_KEY_SOUTHWEST_POSITION_LNG = "PREF_KEY_SOUTHWEST_POSITION_LNG";

        private final String PREF_KEY_ENCODED_PATH = "PREF_KEY_ENCODED_PATH";
        private final String PREF_KEY_SPEED = "PREF_KEY_SPEED";
        private final String PREF_KEY_START_MILLIS = "PREF_KEY_START_MILLIS";
        private final String PREF_KEY_END_MILLIS = "PREF_KEY_END_MILLIS";
        private final String PREF_KEY_NAVIGATION_MODE = "PREF_KEY_NAVIGATION_MODE";

        private LatLng _startPosition, _endPosition, _northEast, _southWest;
        private String _encodedPath;
        private int _speed;
        private long _startMillis;
        private long _endMillis;
        private boolean _navigationMode;

        public Config(){

            restore();
        }

        /**
         * Coordinates are stored as floats, and a stored pair of 0,0 is read back as null, so an
         * unset position round-trips through save as absent.
         */
        public void restore(){

            double lat = App.Prefs.getFloat(PREF_KEY_START_POSITION_LAT, 0);
            double lng = App.Prefs.getFloat(PREF_KEY_START_POSITION_LNG, 0);
            _startPosition = (lat == 0 && lng == 0) ? null : new LatLng(lat, lng);

            lat = App.Prefs.getFloat(PREF_KEY_END_POSITION_LAT, 0);
            lng = App.Prefs.getFloat(PREF_KEY_END_POSITION_LNG, 0);
            _endPosition = (lat == 0 && lng == 0) ? null : new LatLng(lat, lng);

            lat = App.Prefs.getFloat(PREF_KEY_NORTHEAST_POSITION_LAT, 0);
            lng = App.Prefs.getFloat(PREF_KEY_NORTHEAST_POSITION_LNG, 0);
            _northEast = (lat == 0 && lng == 0) ? null : new LatLng(lat, lng);

            lat = App.Prefs.getFloat(PREF_KEY_SOUTHWEST_POSITION_LAT, 0);
            lng = App.Prefs.getFloat(PREF_KEY_SOUTHWEST_POSITION_LNG, 0);
            _southWest = (lat == 0 && lng == 0) ? null : new LatLng(lat, lng);

            _encodedPath = App.Prefs.getString(PREF_KEY_ENCODED_PATH, null);
            // Defaults when nothing is stored: 60 km/h, no start or end delay, and navigation mode
            // on.
            _speed = App.Prefs.getInt(PREF_KEY_SPEED, 60);
            _startMillis = App.Prefs.getLong(PREF_KEY_START_MILLIS, 0L);
            _endMillis = App.Prefs.getLong(PREF_KEY_END_MILLIS, 0L);

            _navigationMode = App.Prefs.getBoolean(PREF_KEY_NAVIGATION_MODE, true);
        }

        /**
         * A new start point discards the old route, end point and bounds, since they belonged to
         * the previous start.
         */
        public void setStartPosition(LatLng startPosition){

            _startPosition = startPosition;

            _endPosition = null;
            _northEast = null;
            _southWest = null;
            _encodedPath = null;
        }

        /**
         * Sets every route field together so the end point, its encoded path and its bounds stay
         * consistent.
         */
        public void setEndPosition(LatLng endPosition, String encodedPath, LatLng northEast, LatLng southWest){

            _endPosition = endPosition;
            _northEast = northEast;
            _southWest = southWest;
            _encodedPath = encodedPath;
        }

        public void setSettings(long startMillis, long endMillis, int speed, boolean navigationMode){

            _startMillis = startMillis;
            _endMillis = endMillis;
            _speed = speed;
            _navigationMode = navigationMode;
        }

        public LatLng getStartPosition() {
            return _startPosition;
        }

        public LatLng getEndPosition() {
            return _endPosition;
        }

        public LatLng getNorthEast() {
            return _northEast;
        }

        public LatLng getSouthWest() {
            return _southWest;
        }

        public String getEncodedPath() {
            return _encodedPath;
        }

        public List<LatLng> getPathPositions(){

            // Decodes the Google polyline-encoded route into its LatLng points on every call.
            return PolyUtil.decode(_encodedPath);
        }

        public int getSpeed() {
            return _speed;
        }

        public long getStartMillis() {
            return _startMillis;
        }

        public long getEndMillis() {
            return _endMillis;
        }

        public boolean getNavigationMode(){

            return _navigationMode;
        }

        /**
         * The start position is what every mode needs, so without it the configuration counts as
         * empty.
         */
        public boolean isEmpty(){

            return _startPosition == null;
        }

        /**
         * A route exists once an end position is set; setStartPosition clears it again.
         */
        public boolean isRoute(){

            return _endPosition != null;
        }

        /**
         * Needs a start position, which is read without a null check; missing optional positions
         * are written as 0,0 so restore reads them as null. apply writes asynchronously.
         */
        public void save(){

            App.Prefs.edit()
                    .putFloat(PREF_KEY_START_POSITION_LAT, (float) _startPosition.latitude)
                    .putFloat(PREF_KEY_START_POSITION_LNG, (float) _startPosition.longitude)

                    .putFloat(PREF_KEY_END_POSITION_LAT, (_endPosition != null) ? (float) _endPosition.latitude : 0f)
                    .putFloat(PREF_KEY_END_POSITION_LNG, (_endPosition != null) ? (float) _endPosition.longitude : 0f)

                    .putFloat(PREF_KEY_NORTHEAST_POSITION_LAT, (_northEast != null) ? (float) _northEast.latitude : 0f)
                    .putFloat(PREF_KEY_NORTHEAST_POSITION_LNG, (_northEast != null) ? (float) _northEast.longitude : 0f)

                    .putFloat(PREF_KEY_SOUTHWEST_POSITION_LAT, (_southWest != null) ? (float) _southWest.latitude : 0f)
                    .putFloat(PREF_KEY_SOUTHWEST_POSITION_LNG, (_southWest != null) ? (float) _southWest.longitude : 0f)

                    .putString(PREF_KEY_ENCODED_PATH, _encodedPath)
                    .putInt(PREF_KEY_SPEED, _speed)
                    .putLong(PREF_KEY_START_MILLIS, _startMillis)
                    .putLong(PREF_KEY_END_MILLIS, _endMillis)

                    .putBoolean(PREF_KEY_NAVIGATION_MODE, _navigationMode)
                    .apply();
        }
    }
}
