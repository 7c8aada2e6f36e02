// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: factory for already-finished Tasks.
package com.google.android.gms.tasks;

/** Makes tasks that are already finished. */
public final class Tasks {
    private Tasks() {
    }

    /** A task that has already succeeded with {@code result}. */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    /** A task that has already failed with {@code exception}. */
    public static <T> Task<T> forException(Exception exception) {
        Task<T> task = new Task<>();
        task.setException(exception);
        return task;
    }
}
