package com.app.graph.ktube.models;

/**
 * One meme or photo report as the lists show it, with every value kept as the stored text.
 * Votes is the "likes" field; Firekey is the key of the child the record was read from.
 */
public class Meme {

    private String Views;
    private String Votes;
    private String Image;
    private String Title;
    private String Category;
    private String Date;
    private String Usermail;
    private String Username;
    private String Photoimage;
    private String Timestamp;
    /**
     * key is the "key" field stored inside the record, and Firekey is the child key it was read
     * under. Fixtures writes the two equal, but nothing here makes them agree.
     */
    private String key;
    private String Firekey;

    /**
     * The arguments are twelve positional strings named after the stored fields, not the getters:
     * likes is returned by getVotes, downloadUrl by getImage, name by getTitle and profileUrl by
     * getPhotoimage. Swapping two arguments mislabels the fields without any error.
     */
    public Meme(String views, String likes, String downloadUrl, String name, String category, String date, String usermail, String username, String profileUrl, String timestamp, String key, String firekey) {
        Views = views;
        Votes = likes;
        Image = downloadUrl;
        Title = name;
        Category = category;
        Date = date;
        Usermail = usermail;
        Username = username;
        Photoimage = profileUrl;
        Timestamp = timestamp;
        this.key = key;
        Firekey = firekey;
    }

    public String getViews() {
        return Views;
    }

    public String getVotes() {
        return Votes;
    }

    public String getImage() {
        return Image;
    }

    public String getTitle() {
        return Title;
    }

    public String getCategory() {
        return Category;
    }

    public String getDate() {
        return Date;
    }

    public String getUsermail() {
        return Usermail;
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

    public String getFirekey() {
        return Firekey;
    }
}
