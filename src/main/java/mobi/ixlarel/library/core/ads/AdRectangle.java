/*
 * Loads one medium-rectangle ad into the container from the provider at the head of the shared
 * queue: a Facebook native ad, a Facebook 250-high rectangle view, or an AdMob medium rectangle.
 * AdUnit chooses the provider and calls startFacebook or startAdmob. Each listener returns through
 * onAdLoadSuccess, which shows the view and schedules a refresh, or onAdLoadFailure, which tries
 * the next provider. loadFacebookNativeAd inflates the native layout, fills it with the ad's
 * assets, registers and tags its views, and passes it on for display. destroy cancels the refresh
 * and releases the SDK objects that were created.
 */
package mobi.ixlarel.library.core.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import mobi.ixlarel.library.core.R;

public class AdRectangle extends AdUnit {

    /**
     * Replaced on each non-native Facebook attempt; kept for the error handler and for destroy.
     */
    private com.facebook.ads.AdView _fbRectangleAd;
    /**
     * Kept so loadFacebookNativeAd can reject callbacks from an ad that is no longer the current
     * request.
     */
    private NativeAd _fbNativeAd;
    private AdView _admobAd;

    /**
     * A convenience form that takes refreshSeconds before stacks, the reverse of the main
     * constructor. It passes no listener, so an unshowable house ad falls through to a retry or to
     * the next provider instead of notifying anyone.
     */
    public AdRectangle(Context context, ViewGroup container, int refreshSeconds, Queue<String> stacks) {
        this(context, container, stacks, refreshSeconds, null);
    }

    /**
     * With a listener, the base class calls onNoAdToShow when a house ad can't be shown. Loading
     * starts at once with the queue head.
     */
    public AdRectangle(Context context, ViewGroup container, Queue<String> stacks, int refreshSeconds, AdUnitListener listener) {
        super(context, container, stacks, refreshSeconds, listener);
        start(stacks.peek());
    }

    @Override
    void startFacebook(boolean native_style) {
        // For example "fb_native" loads a native ad here, while "fb_rec" ends in something else
        // and loads the rectangle view below.
        if(native_style) {
            _fbNativeAd = new NativeAd(_context, _context.getString(R.string.key_facebook_native_id));
            _fbNativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adLog(this, adError.getErrorMessage());
                    // A native error fails over without destroying the native ad object.
                    onAdLoadFailure();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Display happens in loadFacebookNativeAd, after its check that this ad is
                    // still the current one.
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
            _fbNativeAd.loadAd();
        }
        else {
            _fbRectangleAd = new com.facebook.ads.AdView(_context, _context.getString(R.string.key_facebook_rectangle_id), AdSize.RECTANGLE_HEIGHT_250);
            _fbRectangleAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The rectangle AdView is itself the view placed in the container.
                    onAdLoadSuccess(_fbRectangleAd);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    adLog(this, adError.getErrorMessage());
                    // The failed view is destroyed before moving on, since a later attempt creates
                    // a new one.
                    _fbRectangleAd.destroy();
                    onAdLoadFailure();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
            _fbRectangleAd.loadAd();
        }
    }

    @Override
    void startAdmob() {
        _admobAd = new AdView(_context);
        // MEDIUM_RECTANGLE matches the 250-high Facebook rectangle used by the other branch.
        _admobAd.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        _admobAd.setAdUnitId(_context.getString(R.string.key_admob_rectangle_id));
        _admobAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onAdLoadSuccess(_admobAd);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Codes 0 to 3 get a name in the log. Every code still ends in destroying the view
                // and advancing the queue.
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
        // The result arrives later through onAdLoaded or onAdFailedToLoad.
        _admobAd.loadAd(new AdRequest.Builder().build());
    }

    // region Private methods
    private void loadFacebookNativeAd(final Ad ad) {
        // The stale-callback check runs before any inflation. A replaced or cleared ad ends the
        // method with nothing shown and no refresh scheduled.
        if (_fbNativeAd == null || _fbNativeAd != ad) {
            return;
        }

        // Create a native ad view.
        View nativeAdLayout = LayoutInflater.from(_context).inflate(R.layout.fb_native_ad_unit, _container, false);

        NativeAdLayout adContainer = nativeAdLayout.findViewById(R.id.native_ad_container);
        LinearLayout adChoicesContainer = nativeAdLayout.findViewById(R.id.ad_choices_container);
        // Without a NativeAdLayout in the inflated layout, the method ends without calling
        // onAdLoadSuccess or onAdLoadFailure.
        if (adContainer == null) {
            return;
        }

        // Unregister previous ad
        _fbNativeAd.unregisterView();

        // The AdChoices container is optional. When present, it is emptied and the icon is
        // inserted as its first child.
        if (adChoicesContainer != null) {
            AdOptionsView adOptionsView = new AdOptionsView(_context, _fbNativeAd, adContainer);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }

        MediaView nativeAdIconView = adContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adContainer.findViewById(R.id.native_ad_body);
        TextView nativeAdSponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        TextView adSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);
        MediaView nativeAdMedia = adContainer.findViewById(R.id.native_ad_media);

        // Set the info
        adSocialContext.setText(_fbNativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(_fbNativeAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action, so the layout does
        // not shift.
        nativeAdCallToAction.setVisibility(_fbNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(_fbNativeAd.getAdvertiserName());
        nativeAdBody.setText(_fbNativeAd.getAdBodyText());
        nativeAdSponsoredLabel.setText(_fbNativeAd.getSponsoredTranslation());

        // Register the icon, media and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIconView);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);
        // Unlike the banner, the icon, the media view and the button are all registered as
        // clickable.
        _fbNativeAd.registerViewForInteraction(adContainer, nativeAdMedia, nativeAdIconView, clickableViews);

        // Tag views
        NativeAdBase.NativeComponentTag.tagView(nativeAdIconView, NativeAdBase.NativeComponentTag.AD_ICON);
        // Together with the icon tag above, these calls mark which view shows which asset for the
        // SDK. The media view and sponsored label are left untagged.
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(adSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        _fbNativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves every touch unconsumed, so it passes on to normal
                // handling.
                return false;
            }
        });

        // The whole inflated layout is shown, including the AdChoices container outside the
        // NativeAdLayout.
        onAdLoadSuccess(nativeAdLayout);
    }

    // endregion

    @Override
    public void destroy() {
        // The refresh is cancelled before the SDK objects are released, so no new load starts on
        // destroyed objects.
        super.destroy();
        if (_fbNativeAd != null) {
            _fbNativeAd.destroy();
        }
        if (_fbRectangleAd != null) {
            _fbRectangleAd.destroy();
        }
        if (_admobAd != null) {
            _admobAd.destroy();
        }
    }
}
