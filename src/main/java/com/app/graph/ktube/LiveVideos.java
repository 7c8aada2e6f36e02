package com.app.graph.ktube;

import java.util.Map;

/**
 * One video of the live list, read from the Video node, with every value kept as the stored
 * text. Votes is the "likes" field; Firekey is the key of the child it was read from.
 */
public class LiveVideos {

    private String Views;
    private String Votes;
    private String VideoUrl;
    private String Title;
    private String Date;
    private String Username;
    private String Photoimage;
    private String Timestamp;
    private String key;
    private String Firekey;

    /**
     * Arguments come in fromMap's order: likes is stored in Votes, name in Title and profileUrl in
     * Photoimage.
     */
    public LiveVideos(String views, String likes, String videoUrl, String name, String date, String username, String profileUrl, String timestamp, String key, String firekey) {
        Views = views;
        Votes = likes;
        VideoUrl = videoUrl;
        Title = name;
        Date = date;
        Username = username;
        Photoimage = profileUrl;
        Timestamp = timestamp;
        this.key = key;
        Firekey = firekey;
    }

    /**
     * Builds a live video from a child's fields; a field the record lacks stays null.
     */
    public static LiveVideos fromMap(Map<String, Object> post, String firekey) {
        // Unlike AllVideoModel, there is no Category, so a stored Category field is ignored.
        // Missing fields stay null through Helper.text.
        return new LiveVideos(Helper.text(post.get("views")), Helper.text(post.get("likes")), Helper.text(post.get("videoUrl")),
                Helper.text(post.get("Name")), Helper.text(post.get("date")), Helper.text(post.get("username")),
                Helper.text(post.get("profileUrl")), Helper.text(post.get("timestamp")), Helper.text(post.get("key")), firekey);
    }

    public String getViews() {
        return Views;
    }

    public String getVotes() {
        return Votes;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public String getTitle() {
        return Title;
    }

    public String getDate() {
        return Date;
    }

    public String getUsername() {
        return Username;
    }

    public String getPhotoimage() {
        return Photoimage;
    }

    public String getTimestamp() {
        return Timestamp;
    }

    public String getKey() {
        return key;
    }

    /**
     * Firekey is the key of the child this was read from. It is kept apart from the stored key
     * field.
     */
    public String getFirekey() {
        return Firekey;
    }
}
