/*
 * Holds a UserProfile record's values as text, renaming them on the way in: downloadUrl becomes
 * Image and userName becomes Name. Only image, name and bio can be read back.
 */
package com.app.graph.ktube.models;

/**
 * One user profile as EditProfileActivity reads it from the UserProfile node.
 */
public class Profile {

    private String Image;
    private String Name;
    private String Followers;
    private String Bio;
    private String Timestamp;
    private String Date;
    private String Usermail;
    private String key;

    /**
     * All arguments are positional strings, so swapping timestamp and date, which come in that
     * order here, compiles yet misfiles both.
     */
    public Profile(String downloadUrl, String userName, String followers, String bio, String timestamp, String date, String usermail, String key) {
        Image = downloadUrl;
        Name = userName;
        Followers = followers;
        Bio = bio;
        Timestamp = timestamp;
        Date = date;
        Usermail = usermail;
        this.key = key;
    }

    public String getImage() {
        return Image;
    }

    public String getName() {
        return Name;
    }

    public String getBio() {
        return Bio;
    }
}
