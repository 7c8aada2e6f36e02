// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {

    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** The value as plain Java, as DataSnapshot.getValue gives it. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
