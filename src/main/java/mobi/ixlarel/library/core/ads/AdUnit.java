/*
 * Rotates through an ordered queue of provider names, loading one ad at a time into a container
 * and refreshing it on a timer. start reads a name and dispatches to a subclass's Facebook or
 * AdMob loader, or to the built-in house ad. Subclasses report back through onAdLoadSuccess or
 * onAdLoadFailure. Success shows the view and posts a delayed start for the same head. Failure
 * polls the head and refills from a snapshot when the queue runs dry, so providers cycle
 * indefinitely.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.Queue;

import mobi.ixlarel.library.core.R;
import mobi.ixlarel.library.core.utils.Utils;

public abstract class AdUnit {
    protected Context _context;
    protected ViewGroup _container;
    /**
     * The caller's own queue, mutated in place; its head is the provider in use.
     */
    protected Queue<String> _stacks;
    /**
     * Snapshot of the starting order, used to refill _stacks once it empties. For example [a, b]
     * becomes [b] after one failure, then [], and is refilled to [a, b].
     */
    private Queue<String> _backup = new LinkedList<>();
    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * unit, and refreshes run there.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private int _refreshSeconds;
    private AdUnitListener _listener;

    public AdUnit(Context context, ViewGroup container, Queue<String> stacks, int refreshSeconds, AdUnitListener listener) {
        _context = context;
        _container = container;
        _stacks = stacks;
        _backup.addAll(stacks);
        _refreshSeconds = refreshSeconds;
        _listener = listener;
    }

    /**
     * A null provider, as from an empty queue, does nothing. Any name without an "fb", "admob" or
     * "house" prefix also starts nothing.
     */
    protected void start(String provider) {
        if(provider == null) {
            return;
        }
        adLog(this, provider);
        if (provider.startsWith("fb")) {
            startFacebook(provider.endsWith("native"));
        }
        else if (provider.startsWith("admob")) {
            startAdmob();
        }
        else if (provider.startsWith("house")) {
            startHouse();
        }
    }

    abstract void startFacebook(boolean native_style);

    abstract void startAdmob();

    private void startHouse() {
        // The house entry is consumed up front, so every branch below looks at the provider after
        // it.
        _stacks.poll();
        if(_stacks.isEmpty())
            _stacks.addAll(_backup);

        int layoutId = (this instanceof AdBanner
                ? R.layout.house_ad
                : R.layout.house_ad_rectangle);

        View adView;
        final String packageName = _context.getString(R.string.key_house_ad_package_name);
        // The house ad is shown only when a package name is configured and that app is not
        // installed; clicking opens its store page.
        if(!packageName.equals("") && !Utils.isAppInstalled(_context, packageName)) {
            adView = LayoutInflater.from(_context).inflate(layoutId, null);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.openPlayStorePage(_context, packageName);
                }
            });
            onAdLoadSuccess(adView);
        }
        else if(_listener != null) {
            adLog(this, "onNoAdToShow()");
            _listener.onNoAdToShow();
        }
        else if(_stacks.peek().startsWith("house")) {
            // Only house ads are next, and they would fail the same way, so the refresh tries
            // again.
            reLoadAd();
        }
        else {
            start(_stacks.peek());
        }
    }

    /**
     * On success the queue is not polled, so the next refresh retries the same provider.
     */
    protected void onAdLoadSuccess(View view) {
        adLog(this);
        if(_container != null) {
            _container.removeAllViews();
            _container.addView(view);
        }
        reLoadAd();
    }

    protected void onAdLoadFailure() {
        _stacks.poll();
        if(_stacks.isEmpty())
            _stacks.addAll(_backup);
        start(_stacks.peek());
    }

    public void destroy() {
        stopReLoadAd();
    }

    protected void reLoadAd() {
        reLoadAd(_refreshSeconds);
    }

    /**
     * Seconds become milliseconds: 30 gives a 30000 ms delay.
     */
    protected void reLoadAd(int refreshSeconds) {
        runnable = new Runnable() {
            @Override
            public void run() {
                start(_stacks.peek());
            }
        };
        handler.postDelayed(runnable, refreshSeconds * 1000);
    }

    /**
     * Removes the refresh currently stored in runnable; each reLoadAd call overwrites that field.
     */
    private void stopReLoadAd() {
        if(runnable != null)
            handler.removeCallbacks(runnable);
    }

    public static void adLog(Object object) {
        adLog(object, "@");
    }

    public static void adLog(Object object, String message) {
    }

    public interface AdUnitListener {
        void onNoAdToShow();
    }
}
