/*
 * Loads one banner-sized ad into the container from whichever provider heads the shared queue: a
 * Facebook native banner, a Facebook 90-high banner view, or an AdMob large banner. AdUnit reads
 * the queue head and calls startFacebook or startAdmob. Each SDK listener then reports back
 * through onAdLoadSuccess or onAdLoadFailure. Success shows the view and schedules the next
 * refresh, and failure moves on to the next provider. Native banner data is first bound into
 * inflated layouts by loadFacebookNativeAd. destroy stops refreshing and releases whichever SDK
 * objects were created.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import mobi.ixlarel.library.core.R;

public class AdBanner extends AdUnit {

    /**
     * Replaced by a new AdView on every AdMob attempt, including refreshes, so the listener and
     * destroy always reach the most recent one.
     */
    private AdView _admobAd;
    private com.facebook.ads.AdView _fbBannerAd;
    /**
     * Kept so loadFacebookNativeAd can check that a load callback belongs to the request made most
     * recently.
     */
    private NativeBannerAd _fbNativeBannerAd;

    /**
     * stacks is kept by reference, so the base class polls the caller's queue in place. Loading
     * starts at once with the head, for example "fb_native".
     */
    public AdBanner(Context context, ViewGroup container, Queue<String> stacks, int refreshSeconds) {
        super(context, container, stacks, refreshSeconds, null);
        start(stacks.peek());
    }

    @Override
    void startFacebook(boolean native_style) {
        // native_style is true when the provider name ends in "native". So "fb_native" takes this
        // branch and "fb_banner" builds a banner view instead.
        if(native_style) {
            _fbNativeBannerAd = new NativeBannerAd(_context, _context.getString(R.string.key_facebook_native_banner_id));
            _fbNativeBannerAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adLog(this, adError.getErrorMessage());
                    // A native error moves straight to the next provider without destroying the
                    // native ad object.
                    onAdLoadFailure();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Binding and display are left to loadFacebookNativeAd, which also discards a
                    // callback from an ad that is no longer current.
                    loadFacebookNativeAd(ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Native ad impression
                }
            });
            _fbNativeBannerAd.loadAd();
        }
        else {
            _fbBannerAd = new com.facebook.ads.AdView(_context, _context.getString(R.string.key_facebook_banner_id), AdSize.BANNER_HEIGHT_90);
            _fbBannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The AdView itself is the view shown; onAdLoadSuccess places it in the
                    // container and schedules the refresh.
                    onAdLoadSuccess(_fbBannerAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adLog(this, adError.getErrorMessage());
                    // The failed view is destroyed before failing over, because the next attempt
                    // on this provider creates a new one.
                    _fbBannerAd.destroy();
                    onAdLoadFailure();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            _fbBannerAd.loadAd();
        }
    }

    @Override
    void startAdmob() {
        _admobAd = new AdView(_context);
        _admobAd.setAdSize(com.google.android.gms.ads.AdSize.LARGE_BANNER);
        _admobAd.setAdUnitId(_context.getString(R.string.key_admob_banner_id));
        _admobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onAdLoadSuccess(_admobAd);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Codes 0 to 3 are logged by name. Any other code skips logging, but the view is
                // still destroyed and the queue still advances.
                if(i== 0)
                    adLog(this, "INTERNAL_ERROR");
                else if(i== 1)
                    adLog(this, "INVALID_REQUEST");
                else if(i== 2)
                    adLog(this, "NETWORK_ERROR");
                else if(i== 3)
                    adLog(this, "NO_FILL");
                _admobAd.destroy();
                onAdLoadFailure();
            }
        });
        // Loading is asynchronous; nothing reaches the container until one of the listener
        // callbacks runs.
        _admobAd.loadAd(new AdRequest.Builder().build());
    }

    // region Private methods
    private void loadFacebookNativeAd(final Ad ad) {
        // Builds the native banner from two layouts. The outer one supplies the NativeAdLayout,
        // and the unit layout is added into it. The method then fills the unit with the ad's text,
        // registers it with the SDK and hands the NativeAdLayout to onAdLoadSuccess.
        LayoutInflater inflater = LayoutInflater.from(_context);

        // Add the Ad view into the ad container.
        NativeAdLayout nativeAdLayout = inflater.inflate(R.layout.fb_native_banner_ad, _container, false).findViewById(R.id.native_banner_ad_container);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_unit, nativeAdLayout, false);
        nativeAdLayout.addView(adView);

        FrameLayout frameLayout = adView.findViewById(R.id.ad_choices_container);
        // A callback for an ad that has since been replaced, or after the field is null, is
        // ignored: nothing is shown, no refresh is scheduled and the views just inflated are
        // dropped.
        if (_fbNativeBannerAd == null || _fbNativeBannerAd != ad) {
            return;
        }

        // Unregister last ad
        _fbNativeBannerAd.unregisterView();

        // Add the AdChoices icon
        AdOptionsView adOptionsView = new AdOptionsView(_context, _fbNativeBannerAd, nativeAdLayout,  AdOptionsView.Orientation.HORIZONTAL, 20);
        // Clearing the frame first keeps exactly one AdChoices icon in it, even if the frame
        // already held one.
        frameLayout.removeAllViews();
        frameLayout.addView(adOptionsView);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdSponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(_fbNativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row keeps its shape when the
        // ad has no call to action.
        nativeAdCallToAction.setVisibility(_fbNativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(_fbNativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(_fbNativeBannerAd.getAdSocialContext());

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the call-to-action button goes in the clickable list; the icon view is passed
        // separately as the icon.
        _fbNativeBannerAd.registerViewForInteraction(nativeAdLayout, nativeAdIconView, clickableViews);
        nativeAdSponsoredLabel.setText(_fbNativeBannerAd.getSponsoredTranslation());

        _fbNativeBannerAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch unconsumed, so it passes on to normal
                // handling.
                return false;
            }
        });

        // The whole NativeAdLayout is displayed, not only the inflated unit inside it.
        onAdLoadSuccess(nativeAdLayout);
    }

    // endregion

    @Override
    public void destroy() {
        // The pending refresh is cancelled first, so no new load starts after the SDK objects are
        // released.
        super.destroy();
        // Each field is set only if that provider was tried, so the null checks skip providers
        // never used.
        if (_fbBannerAd != null) {
            _fbBannerAd.destroy();
        }
        if (_fbNativeBannerAd != null) {
            _fbNativeBannerAd.destroy();
        }
        if (_admobAd != null) {
            _admobAd.destroy();
        }
    }
}
