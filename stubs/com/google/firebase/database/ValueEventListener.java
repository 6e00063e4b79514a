// Stand-in for the Firebase Realtime Database Android client, served at no version: reads over the REST form.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
