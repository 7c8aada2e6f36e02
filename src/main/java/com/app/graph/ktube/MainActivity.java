package com.app.graph.ktube;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

/**
 * The home screen: sends a signed-out user to LoginActivity and a user without a profile to
 * CreateProfileActivity; otherwise it offers one button per screen.
 */
public class MainActivity extends AppCompatActivity {

    /** The buttons of activity_main, each opening the screen at the same place in SCREENS. */
    private static final int[] BUTTONS = {R.id.button_memes, R.id.button_my_memes, R.id.button_photo_reports,
            R.id.button_liked_photo_reports, R.id.button_events, R.id.button_edit_profile, R.id.button_people,
            R.id.button_videos, R.id.button_video_reports, R.id.button_liked_videos, R.id.button_live_videos,
            R.id.button_liked_events};
    /**
     * Must match BUTTONS in order and length, because the loop below pairs them by index.
     */
    private static final Class<?>[] SCREENS = {MemeActivity.class, MyMemesActivity.class, PhotoReportActivity.class,
            LikedIreportPhotoActivity.class, EventsActivity.class, EditProfileActivity.class, PeopleActivity.class,
            VideosActivity.class, VideoReportsActivity.class, LikedVideosActivity.class, LiveVideosActivity.class,
            LikedEventsActivity.class};

    private FirebaseAuth auth;
    private DatabaseReference mDatabase;
    // Sends a user who signed out elsewhere to LoginActivity when this screen starts again. A
    // screen that onCreate already finished opens no second one.
    private FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            if (firebaseAuth.getCurrentUser() == null && !isFinishing()) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // My memes, which this screen opens, shows EmojiTextViews but installs no provider itself.
        EmojiManager.install(new EmojiOneProvider());

        auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        // With no user nothing below runs: no profile lookup and no buttons are wired.
        if (user == null) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }

        // A user without a UserProfile record makes one first; CreateProfileActivity comes back
        // here after saving it.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The profile is checked once, asynchronously. The buttons below are wired meanwhile and
        // can be tapped before any redirect.
        mDatabase.child("UserProfile").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only a missing record sends the user on. A profile that exists but is partial
                // keeps them here.
                if (dataSnapshot.getValue() == null) {
                    startActivity(new Intent(MainActivity.this, CreateProfileActivity.class));
                    finish();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied to a final local so that each listener opens its own screen.
            final Class<?> screen = SCREENS[i];
            findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, screen));
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the listener acts only while this screen is
        // started. It is called once on being added with the current state.
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        auth.removeAuthStateListener(authListener);
    }
}
