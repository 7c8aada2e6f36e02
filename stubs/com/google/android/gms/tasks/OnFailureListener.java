// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: listener for a failed Task.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/** Called with the exception of a task that failed. */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
