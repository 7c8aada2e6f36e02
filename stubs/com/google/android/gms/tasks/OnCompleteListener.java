// Stand-in for Play services Tasks (com.google.android.gms:play-services-tasks), which no registry here serves: listener for a finished Task.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/** Called with a task once it has finished, successfully or not. */
public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
