// Stand-in for the Firebase Realtime Database Android client, served at no version: reads over the REST form.
package com.google.firebase.database;

public class DatabaseError {
    private final String _message, _details;

    DatabaseError(String message, String details) {
        _message = message;
        _details = details;
    }

    public String getMessage() {
        return _message;
    }

    public String getDetails() {
        return _details;
    }
}
