package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.pickImage;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.PostingTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    private String uid;

    @Before
    public void signIn() throws Exception {
        // Reset comes before sign-in, so the signed-in user is the only state each test starts
        // with.
        Fixtures.reset();
        uid = Fixtures.signIn("me@example.com");
    }

    @Test
    public void editProfileLoadsTheSignedInUsersProfile() {
        // A profile for someone else is stored first, so loading the first record found would show
        // "Someone" and fail the test.
        profile("someone", "Someone", "other@example.com");
        profile(uid, "Me", "me@example.com");

        EditProfileActivity activity = launch(EditProfileActivity.class);

        assertEquals("Me", ((EditText) activity.findViewById(R.id.Username)).getText().toString());
        // The seeded bio is built by profile from the name, so "Me" gives "Me's bio".
        assertEquals("Me's bio", ((EditText) activity.findViewById(R.id.Bio)).getText().toString());
    }

    @Test
    public void createProfileStoresTheProfileWithItsImageAndGoesHome() throws Exception {
        CreateProfileActivity create = launch(CreateProfileActivity.class);
        pickImage(create);
        type(create, R.id.UserName, "Me");
        type(create, R.id.Bio, "Hello");

        create.findViewById(R.id.save).performClick();
        idle();

        Map<String, Object> profile = record("UserProfile/" + uid);
        // Followers must be stored as the string "0", and usermail as the signed-in email.
        assertEquals(Arrays.asList("Me", "Hello", "0", "me@example.com"),
                Arrays.asList(profile.get("UserName"), profile.get("Bio"), profile.get("Followers"), profile.get("usermail")));
        // The stored DownloadUrl must lead to exactly the bytes of Fixtures.PNG, which shows the
        // picked image was uploaded and linked.
        assertArrayEquals(Fixtures.PNG, Fixtures.download((String) profile.get("DownloadUrl")));
        assertTrue(create.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editProfileUpdatesTheNameBioAndImage() throws Exception {
        profile(uid, "Me", "me@example.com");
        // The seeded URL is kept so the test can prove the update replaced it with a new upload
        // instead of keeping the old link.
        Object oldImage = record("UserProfile/" + uid).get("DownloadUrl");
        EditProfileActivity edit = launch(EditProfileActivity.class);
        type(edit, R.id.Username, "New me");
        type(edit, R.id.Bio, "New bio");
        pickImage(edit);

        edit.findViewById(R.id.update_button).performClick();
        idle();

        Map<String, Object> profile = record("UserProfile/" + uid);
        assertEquals(Arrays.asList("New me", "New bio"), Arrays.asList(profile.get("UserName"), profile.get("Bio")));
        assertNotEquals(oldImage, profile.get("DownloadUrl"));
        assertArrayEquals(Fixtures.PNG, Fixtures.download((String) profile.get("DownloadUrl")));
    }

    @Test
    public void editProfileWritesNothingBeforeItHasFoundTheProfile() {
        // No profile is seeded, so the screen never finds one, and pressing update must not create
        // one.
        EditProfileActivity edit = launch(EditProfileActivity.class);
        type(edit, R.id.Username, "New me");
        type(edit, R.id.Bio, "New bio");

        edit.findViewById(R.id.update_button).performClick();
        idle();

        // The whole UserProfile node must still be absent, so nothing was written anywhere under
        // it.
        assertNull(read("UserProfile"));
    }

    @Test
    public void twoUsersCreatingProfilesWithImagesOfTheSameNameKeepTheirOwn() throws Exception {
        // Both users upload a file named photo.png, with different bytes. The second signIn makes
        // the other user current. The first user's link must still give Fixtures.PNG, so the
        // second upload must not replace it.
        save(launch(CreateProfileActivity.class), R.id.UserName, R.id.save, Fixtures.PNG);
        Fixtures.signIn("other@example.com");
        save(launch(CreateProfileActivity.class), R.id.UserName, R.id.save, OTHER_IMAGE);

        assertArrayEquals(Fixtures.PNG, Fixtures.download((String) record("UserProfile/" + uid).get("DownloadUrl")));
    }

    @Test
    public void twoUsersEditingProfilesWithImagesOfTheSameNameKeepTheirOwn() throws Exception {
        profile(uid, "Me", "me@example.com");
        save(launch(EditProfileActivity.class), R.id.Username, R.id.update_button, Fixtures.PNG);
        // signIn returns the second user's uid, so that user gets a seeded profile for the edit
        // screen to find.
        profile(Fixtures.signIn("other@example.com"), "Other", "other@example.com");
        save(launch(EditProfileActivity.class), R.id.Username, R.id.update_button, OTHER_IMAGE);

        assertArrayEquals(Fixtures.PNG, Fixtures.download((String) record("UserProfile/" + uid).get("DownloadUrl")));
    }

    @Test
    public void aFailedUploadClosesTheProgressDialogOfBothProfileScreens() throws Exception {
        CreateProfileActivity create = launch(CreateProfileActivity.class);
        // A null image deletes the picked file before saving, so the upload fails.
        save(create, R.id.UserName, R.id.save, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After a failed upload the create screen stays open and, as the next assertion checks,
        // writes no profile.
        assertFalse(create.isFinishing());
        assertNull(read("UserProfile"));

        profile(uid, "Me", "me@example.com");
        save(launch(EditProfileActivity.class), R.id.Username, R.id.update_button, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Bytes that differ from Fixtures.PNG, so an upload that replaced the first user's image would
     * be detected.
     */
    private static final byte[] OTHER_IMAGE = "another image".getBytes();

    /**
     * Picks an image with these bytes on a profile screen, or one deleted before the upload when
     * they are null, fills in the name and bio and presses the screen's save button.
     */
    private static void save(Activity screen, int nameId, int saveId, byte[] image) throws IOException {
        pickImage(screen);
        // save relies on the picked image being this file: writing it changes what the screen
        // uploads, and deleting it makes the upload fail.
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo.png");
        if (image == null) {
            picked.delete();
        } else {
            Files.write(picked.toPath(), image);
        }
        // The name field id differs between screens, UserName on create and Username on edit, so
        // the caller passes it in.
        type(screen, nameId, "Name");
        type(screen, R.id.Bio, "Bio");
        screen.findViewById(saveId).performClick();
        idle();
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
        // Only a fresh push key is taken here as the key field; the record itself is stored under
        // uid.
        profile.put("key", db().child("UserProfile").push().getKey());
        db().child("UserProfile").child(uid).setValue(profile);
    }
}
