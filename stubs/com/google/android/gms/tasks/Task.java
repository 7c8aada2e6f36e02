// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: the finished outcome of some work, with listeners posted to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Work that has already finished, successfully or with an exception. Listeners are always posted
 * to the main looper, never run inside the call that adds them.
 */
public class Task<TResult> {
    private final Exception exception;

    /** A finished task: successful when exception is null, failed with it otherwise. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The exception of a failed task, or null. */
    public Exception getException() {
        return exception;
    }

    /** Posts a call to the listener; it is skipped if the activity is finishing by then. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The real Task drops an activity-scoped listener at onStop instead.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
        return this;
    }
}
