// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: a change computed from the value stored at the moment it is made.
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {

        /** Given the value stored now; what it sets in currentData is written if it succeeds. */
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static final class Result {

        final boolean success;

        private Result(boolean success) {
            this.success = success;
        }
    }

    public static Result success(MutableData resultData) {
        // resultData is ignored; the handler's currentData is written instead.
        return new Result(true);
    }
}
