// Stand-in for Firebase Storage (com.google.firebase:firebase-storage), which no registry here serves: copies a local file into the local store, reporting progress and success.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
import java.util.Objects;

/**
 * An upload started by {@link StorageReference#putFile}. The copy runs in one message posted to
 * the main looper, in 16 KiB chunks: progress listeners are called after each chunk, then success
 * listeners with the final snapshot. If the file can't be read the error is logged and no
 * listener is called.
 */
public class UploadTask {
    private static final String TAG = "UploadTask";
    private static final int CHUNK_SIZE = 16 * 1024;

    private final String path;
    private final Uri uri;
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners =
            new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners =
            new ArrayList<>();
    private TaskSnapshot finalSnapshot;
    private boolean failed;

    /** What an upload has done so far. */
    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final boolean complete;
        private Uri downloadUrl;

        private TaskSnapshot(long bytesTransferred, long totalByteCount, boolean complete) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.complete = complete;
        }

        /**
         * The http://127.0.0.1 URL the uploaded file is served at, or null while the upload is
         * still running (or if the local server can't be started).
         */
        public Uri getDownloadUrl() {
            if (!complete) {
                return null;
            }
            if (downloadUrl == null) {
                try {
                    downloadUrl = LocalStorage.downloadUrl(path);
                } catch (IOException e) {
                    Log.e(TAG, "Could not start the local storage server", e);
                }
            }
            return downloadUrl;
        }

        /** Bytes copied so far. */
        public long getBytesTransferred() {
            return bytesTransferred;
        }

        /** Size of the file being uploaded. */
        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    UploadTask(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    /**
     * Adds a listener called with the final snapshot when the upload succeeds; if it already
     * has, the call is posted at once.
     */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        Objects.requireNonNull(listener, "listener");
        TaskSnapshot done;
        synchronized (this) {
            if (failed) {
                return this;
            }
            done = finalSnapshot;
            if (done == null) {
                successListeners.add(listener);
            }
        }
        if (done != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(done));
        }
        return this;
    }

    /** Adds a listener called after each chunk copied from now on. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        Objects.requireNonNull(listener, "listener");
        synchronized (this) {
            if (finalSnapshot == null && !failed) {
                progressListeners.add(listener);
            }
        }
        return this;
    }

    /** The posted upload work. */
    private void run() {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme)) {
            fail("Only file:// Uris can be uploaded, not " + uri, null);
            return;
        }
        Path target;
        try {
            target = LocalStorage.resolve(path);
        } catch (IOException e) {
            fail("Could not create the local storage folder", e);
            return;
        }
        if (target == null) {
            fail("Not a valid storage path: \"" + path + "\"", null);
            return;
        }
        File source = new File(uri.getPath());
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source)) {
            Files.createDirectories(target.getParent());
            try (OutputStream out = Files.newOutputStream(target)) {
                byte[] buffer = new byte[CHUNK_SIZE];
                int count;
                while ((count = readChunk(in, buffer)) > 0) {
                    out.write(buffer, 0, count);
                    done += count;
                    reportProgress(new TaskSnapshot(done, Math.max(total, done), false));
                }
            }
        } catch (IOException e) {
            try {
                Files.deleteIfExists(target);
            } catch (IOException ignored) {
                // Nothing more to do; the read error is what gets logged.
            }
            fail("Upload of " + uri + " to \"" + path + "\" failed", e);
            return;
        }
        reportSuccess(new TaskSnapshot(done, done, true));
    }

    /** Reads until the buffer is full or the stream ends; returns the count read. */
    private static int readChunk(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        while (filled < buffer.length) {
            int count = in.read(buffer, filled, buffer.length - filled);
            if (count < 0) {
                break;
            }
            filled += count;
        }
        return filled;
    }

    private void reportProgress(TaskSnapshot snapshot) {
        List<OnProgressListener<? super TaskSnapshot>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(progressListeners);
        }
        for (OnProgressListener<? super TaskSnapshot> listener : listeners) {
            listener.onProgress(snapshot);
        }
    }

    private void reportSuccess(TaskSnapshot snapshot) {
        List<OnSuccessListener<? super TaskSnapshot>> listeners;
        synchronized (this) {
            finalSnapshot = snapshot;
            listeners = new ArrayList<>(successListeners);
            successListeners.clear();
            progressListeners.clear();
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : listeners) {
            listener.onSuccess(snapshot);
        }
    }

    private void fail(String message, Exception cause) {
        Log.e(TAG, message, cause);
        synchronized (this) {
            failed = true;
            successListeners.clear();
            progressListeners.clear();
        }
    }
}
