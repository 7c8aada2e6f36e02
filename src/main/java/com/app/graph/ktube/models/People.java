package com.app.graph.ktube.models;

import com.app.graph.ktube.Helper;

import java.util.Map;

/**
 * One user of the People list: a UserProfile record, whose Followers count is shown as likes.
 * Firekey is the record's own key under UserProfile, the user's uid.
 */
public class People {

    private String Image;
    private String Name;
    private String Likes;
    private String Bio;
    private String Date;
    private String Email;
    private String key;
    private String Firekey;

    /**
     * The arguments are positional strings in the order fromMap passes them. Swapping two of them
     * mislabels the fields without any error.
     */
    public People(String image, String name, String likes, String bio, String date, String email, String key, String firekey) {
        Image = image;
        Name = name;
        Likes = likes;
        Bio = bio;
        Date = date;
        Email = email;
        this.key = key;
        Firekey = firekey;
    }

    /**
     * Builds a person from a UserProfile child's fields; a field the record lacks stays null.
     */
    public static People fromMap(Map<String, Object> post, String firekey) {
        // Stored keys are case-sensitive and mixed: Followers fills likes, DownloadUrl fills the
        // image, UserName fills the name, and "date" and "usermail" are lower case as the records
        // store them.
        return new People(Helper.text(post.get("DownloadUrl")), Helper.text(post.get("UserName")), Helper.text(post.get("Followers")),
                Helper.text(post.get("Bio")), Helper.text(post.get("date")), Helper.text(post.get("usermail")), Helper.text(post.get("key")), firekey);
    }

    public String getImage() {
        return Image;
    }

    public String getName() {
        return Name;
    }

    public String getLikes() {
        return Likes;
    }

    public String getBio() {
        return Bio;
    }

    public String getDate() {
        return Date;
    }

    public String getEmail() {
        return Email;
    }

    public String getKey() {
        return key;
    }

    public String getFirekey() {
        return Firekey;
    }
}
