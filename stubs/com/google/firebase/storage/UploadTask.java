// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: copies a local file into the local store, reporting progress, success and failure.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * An upload started by {@link StorageReference#putFile}. The copy runs in a message posted to the
 * main looper, in 16 KiB chunks: progress listeners hear of each chunk, then success listeners
 * get the final snapshot. If the file can't be read or stored, the error is logged and failure
 * listeners get the exception.
 */
public class UploadTask {
    private static final String TAG = "UploadTask";

    private final String path;
    private final Uri uri;
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    /** What an upload has done so far. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        private TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        /** The http://127.0.0.1 URL of the uploaded file; null while the upload runs. */
        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    UploadTask(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
        // The whole copy runs on the main thread here, where Firebase uploads off it.
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        // A listener added after the upload ends is never called here; Firebase calls it at once
        // with the result.
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    private void run() {
        TaskSnapshot done;
        File source = new File(uri.getPath());
        try (InputStream in = new FileInputStream(source)) {
            long total = source.length();
            long copied = 0;
            Path target = LocalStorage.file(path);
            Files.createDirectories(target.getParent());
            try (OutputStream out = Files.newOutputStream(target)) {
                byte[] buffer = new byte[16 * 1024];
                for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
                    out.write(buffer, 0, count);
                    copied += count;
                    TaskSnapshot progress = new TaskSnapshot(copied, Math.max(total, copied), null);
                    for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                        listener.onProgress(progress);
                    }
                }
            }
            done = new TaskSnapshot(copied, copied, LocalStorage.downloadUrl(path));
        } catch (IOException e) {
            Log.e(TAG, "Upload of " + uri + " to " + path + " failed", e);
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(e);
            }
            return;
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
            listener.onSuccess(done);
        }
    }
}
