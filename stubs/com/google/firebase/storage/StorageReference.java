// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: a path in the local file store.
package com.google.firebase.storage;

import android.net.Uri;

/** A path in the storage, such as {@code Classifieds_Images/photo.jpg}; the root is "". */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Uploads the file behind a {@code file://} Uri to this path; the copy starts after this returns. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(path, uri);
    }
}
