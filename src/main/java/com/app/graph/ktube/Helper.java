package com.app.graph.ktube;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

/**
 * Small shared helpers: the storage permission the image pickers need, reading a stored field
 * as text, raising a stored count, and attaching a shared image.
 */
public class Helper {

    /**
     * True only when READ_EXTERNAL_STORAGE is already granted. The pickers ask for it otherwise.
     */
    public static boolean checkPermissionForExternalStorage(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the storage permission; the answer comes back to the activity under requestCode.
     */
    public static void requestStoragePermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * The stored value as text, or null when the record has no such field.
     */
    public static String text(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * Raises the count stored at this location, a numeric string such as "41", by one. It runs as a
     * transaction on the stored value, so no raise is lost when the shown value is out of date or
     * several users raise it at once. A missing count becomes "1".
     */
    public static void increment(DatabaseReference count) {
        // The handler may run more than once, first with a null or stale value, so the result
        // comes from currentData alone.
        count.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                Object stored = currentData.getValue();
                // The count is stored as text, so it is parsed and written back as a string: "41"
                // becomes "42".
                currentData.setValue(String.valueOf(stored == null ? 1 : Integer.parseInt(stored.toString()) + 1));
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
            }
        });
    }

    /**
     * Saves the image to the media store and attaches it to the share intent as a content Uri in
     * EXTRA_STREAM, typed "image/*". With no image (its download failed), or when it can't be
     * saved, the intent shares its text alone, typed "text/plain".
     */
    public static void attachImage(Context context, Intent share, Bitmap image) {
        // insertImage returns null when the save fails, so a null path covers both no image and a
        // failed save.
        String path = image == null ? null : MediaStore.Images.Media.insertImage(context.getContentResolver(), image, "title", null);
        if (path != null) {
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        }
        share.setType(path != null ? "image/*" : "text/plain");
    }
}
