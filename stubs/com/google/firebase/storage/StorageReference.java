// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: a path in the local file store.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.Objects;

/** A path in the storage, such as {@code Classifieds_Images/photo.jpg}; the root is "". */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference below this one; {@code pathString} may hold several "/"-separated parts. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append('/');
            }
            joined.append(segment);
        }
        return new StorageReference(joined.toString());
    }

    /**
     * Uploads the file behind a {@code file://} Uri to this path. Returns at once; the copy is
     * posted to the main looper.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(path, Objects.requireNonNull(uri, "uri"));
    }
}
