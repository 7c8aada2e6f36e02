// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no
// registry here serves: a location that can be written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key, unique and later in order than every key pushed before. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return getKeyOfLocation();
    }

    /**
     * Stores a String, number, Boolean, Map or List here, replacing what was there; null removes
     * it, and ServerValue.TIMESTAMP becomes the time of the write.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void setValue(Object value, final CompletionListener listener) {
        database.write(path, value);
        database.post(() -> listener.onComplete(null, this));
    }

    public void removeValue() {
        database.write(path, null);
    }

    /**
     * Runs the handler on the main looper, where no other write can come between its read of the
     * stored value and the write of its result.
     */
    public void runTransaction(final Transaction.Handler handler) {
        database.post(() -> {
            MutableData data = new MutableData(database.snapshot(path).getValue());
            // Runs doTransaction once here; Firebase may run it several times, retrying when the
            // stored value changed.
            Transaction.Result result = handler.doTransaction(data);
            if (result.success) {
                database.write(path, data.getValue());
            }
            handler.onComplete(null, result.success, database.snapshot(path));
        });
    }
}
