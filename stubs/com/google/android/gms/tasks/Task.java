// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: a result that is finished now or later, with listeners posted to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The outcome of some work: either a result or an exception. Listeners are always posted to the
 * main looper, never run inside the call that adds them; listeners added before completion are
 * posted when the task completes.
 */
public class Task<TResult> {
    private final Object lock = new Object();
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Made by {@link Tasks}; completed with {@link #setResult} or {@link #setException}. */
    Task() {
    }

    /** Completes this task successfully with {@code result}. */
    void setResult(TResult result) {
        finish(result, null);
    }

    /** Completes this task as failed with {@code exception}. */
    void setException(Exception exception) {
        finish(null, Objects.requireNonNull(exception, "exception"));
    }

    /** True once the task has finished without an exception. */
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    /**
     * Returns the result of a successful task.
     *
     * @throws IllegalStateException if the task has not finished yet
     * @throws RuntimeException wrapping {@link #getException()} if the task failed
     */
    public TResult getResult() {
        synchronized (lock) {
            if (!complete) {
                throw new IllegalStateException("Task is not yet complete");
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    /** The exception of a failed task, or null if it succeeded or has not finished. */
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    /** Adds a listener that is called (posted) with the result if the task succeeds. */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        Objects.requireNonNull(listener, "listener");
        return addListener(() -> {
            TResult value;
            synchronized (lock) {
                if (exception != null) {
                    return;
                }
                value = result;
            }
            listener.onSuccess(value);
        });
    }

    /**
     * Adds a listener that is called (posted) once the task finishes. The call is skipped if
     * {@code activity} is finishing or destroyed by then.
     */
    public Task<TResult> addOnCompleteListener(Activity activity,
            OnCompleteListener<TResult> listener) {
        Objects.requireNonNull(listener, "listener");
        return addListener(() -> {
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return;
            }
            listener.onComplete(this);
        });
    }

    private Task<TResult> addListener(Runnable call) {
        boolean postNow;
        synchronized (lock) {
            postNow = complete;
            if (!postNow) {
                pending.add(call);
            }
        }
        if (postNow) {
            post(call);
        }
        return this;
    }

    private void finish(TResult value, Exception error) {
        List<Runnable> calls;
        synchronized (lock) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            calls = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable call : calls) {
            post(call);
        }
    }

    private static void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}
