/*
 * Holds the string keys the app shares for its preference file, notification setting, and stored
 * location and image values.
 */
package com.app.graph.ktube;

public class Constants {

    public static final String SHTAKI_PREFERENCES = "sprefs";
    public static final String NOTIFICATION_PREF = "shownotifications";
    public static final String CURRENT_LATITUDE="lat";
    public static final String CURRENT_LONGITUDE="long";
    public static final String CURRENT_IMAGE="Images";
}
