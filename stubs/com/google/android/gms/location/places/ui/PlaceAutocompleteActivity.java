// Stand-in for the old Places API of Play services, served at no version: the search goes to the platform Geocoder.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

/**
 * Plain search field: on the keyboard's search key the text goes to the platform Geocoder, and
 * text such as "52.52, 13.40" is taken as that point. Returns RESULT_OK with the place, or stays
 * open when nothing was found.
 */
public class PlaceAutocompleteActivity extends Activity {
    EditText _txtQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _txtQuery = new EditText(this);
        _txtQuery.setSingleLine();
        _txtQuery.setHint(android.R.string.search_go);
        _txtQuery.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        _txtQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                search(_txtQuery.getText().toString().trim());
                return true;
            }
        });
        setContentView(_txtQuery);
    }

    private void search(String query) {
        double latitude, longitude;
        String[] parts = query.split(",");
        try {
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException notAPoint) {
            List<Address> addresses;
            try {
                addresses = new Geocoder(this).getFromLocationName(query, 1);
            } catch (IOException e) {
                addresses = null;
            }
            if (addresses == null || addresses.isEmpty()) {
                _txtQuery.setError(query);
                return;
            }
            latitude = addresses.get(0).getLatitude();
            longitude = addresses.get(0).getLongitude();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude));
        finish();
    }
}
