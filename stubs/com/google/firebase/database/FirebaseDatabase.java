// Stand-in for the Firebase Realtime Database Android client, served at no version: reads over the REST form.
package com.google.firebase.database;

/**
 * The database at the URL that the system property "firebase.database.url" names; without it,
 * every read is cancelled.
 */
public class FirebaseDatabase {
    public final static String PROPERTY_URL = "firebase.database.url";

    private final String _url;

    private FirebaseDatabase(String url) {
        _url = url;
    }

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase(System.getProperty(PROPERTY_URL));
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(_url + "/" + path);
    }
}
