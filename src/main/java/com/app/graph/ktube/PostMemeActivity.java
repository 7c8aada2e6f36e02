package com.app.graph.ktube;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Posts a meme: a picked image with a name and a category, shown with the poster's profile name
 * and picture.
 */
public class PostMemeActivity extends PostActivity {

    private EditText Name, Category;
    private String username, profileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already set this screen's layout, so its fields can be found here.
        super.onCreate(savedInstanceState);
        Name = (EditText) findViewById(R.id.Name);
        Category = (EditText) findViewById(R.id.Category);

        // The cards show the poster's UserName and picture from their profile.
        mDatabase.child("UserProfile").child(auth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Map<String, Object> profile = (Map<String, Object>) dataSnapshot.getValue();
                // A user with no profile leaves username null, and isComplete then blocks posting.
                if (profile != null) {
                    username = profile.get("UserName").toString();
                    profileUrl = profile.get("DownloadUrl").toString();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected int layout() {
        return R.layout.activity_post_meme;
    }

    @Override
    protected String node() {
        return "Meme";
    }

    /** The lists read every field, so a post waits for the name, the category and the profile. */
    @Override
    protected boolean isComplete() {
        return !TextUtils.isEmpty(Name.getText().toString()) && !TextUtils.isEmpty(Category.getText().toString()) && username != null;
    }

    @Override
    protected void fill(Map<String, Object> post) {
        post.put("Name", Name.getText().toString());
        post.put("Category", Category.getText().toString());
        // The date is display text in the device's locale and time zone. The server timestamp is
        // stored apart from it.
        post.put("date", DateFormat.getDateTimeInstance().format(new Date()));
        post.put("username", username);
        post.put("profileUrl", profileUrl);
    }
}
