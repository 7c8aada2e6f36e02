// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: listener for a successful Task.
package com.google.android.gms.tasks;

/** Called with the result of a task that finished successfully. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
