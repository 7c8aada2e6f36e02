package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.launch;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private String uid;

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        uid = Fixtures.signIn("me@example.com");
    }

    @Test
    public void editProfileLoadsTheSignedInUsersProfile() {
        profile("someone", "Someone", "other@example.com");
        profile(uid, "Me", "me@example.com");

        EditProfileActivity activity = launch(EditProfileActivity.class);

        assertEquals("Me", ((EditText) activity.findViewById(R.id.Username)).getText().toString());
        assertEquals("Me's bio", ((EditText) activity.findViewById(R.id.Bio)).getText().toString());
    }

    static void profile(String uid, String name, String email) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("UserName", name);
        profile.put("Bio", name + "'s bio");
        profile.put("DownloadUrl", "http://127.0.0.1/" + name + ".png");
        profile.put("Followers", "0");
        profile.put("timestamp", 1765500000000L);
        profile.put("usermail", email);
        profile.put("date", "Dec 12, 2026");
        profile.put("key", db().child("UserProfile").push().getKey());
        db().child("UserProfile").child(uid).setValue(profile);
    }
}
