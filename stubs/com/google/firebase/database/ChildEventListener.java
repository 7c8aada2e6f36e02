// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the listener for the children of a location or query.
package com.google.firebase.database;

public interface ChildEventListener {

    /** Called for each existing child first, then for each child that joins later. */
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
