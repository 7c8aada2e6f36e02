// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: the placeholder that a write turns into the time of the write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Replaced by the current time in milliseconds (a Long) when it is written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
