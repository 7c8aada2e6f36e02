// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the listener for a location's whole value.
package com.google.firebase.database;

public interface ValueEventListener {

    /** Called once with the current value, then each time the value changes. */
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
