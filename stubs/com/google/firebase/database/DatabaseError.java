// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves. The in-memory database never fails, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
