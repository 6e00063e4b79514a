// Stand-in for the old Places API of Play services, served at no version: the search goes to the platform Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();
}
