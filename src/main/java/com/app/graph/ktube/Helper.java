package com.app.graph.ktube;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Small shared helpers: the storage permission the image pickers need, and reading a stored
 * field as text.
 */
public class Helper {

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
}
