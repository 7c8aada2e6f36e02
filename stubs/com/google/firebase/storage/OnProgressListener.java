// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: listener for upload progress.
package com.google.firebase.storage;

/** Called with a snapshot after each chunk of an upload. */
public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
