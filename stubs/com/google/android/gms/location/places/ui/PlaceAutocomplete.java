// Stand-in for the old Places API of Play services, served at no version: the search goes to the platform Geocoder.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;

    final static String EXTRA_LATITUDE = "EXTRA_LATITUDE";
    final static String EXTRA_LONGITUDE = "EXTRA_LONGITUDE";

    /**
     * The place that the search screen returned in its result intent.
     */
    public static Place getPlace(Context context, Intent intent) {
        final LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {

        /**
         * The stand-in has one plain screen for either mode.
         */
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
