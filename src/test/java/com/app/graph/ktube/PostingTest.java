/*
 * Robolectric tests that fill in the three posting screens, press post and check what was stored
 * and where it shows. signInWithAProfile signs in a user with a stored profile and keeps that
 * profile, so the meme test can compare the meme's profileUrl with the profile's DownloadUrl. Each
 * test picks an image with pickImage, types the fields with type and runs pending work with idle
 * after the post click.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.pickImage;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * Holds the signed-in user's stored profile, read once in setup after profile has written it.
     */
    private Map<String, Object> profile;

    @Before
    public void signInWithAProfile() throws Exception {
        Fixtures.reset();
        String uid = Fixtures.signIn("me@example.com");
        ProfileScreensTest.profile(uid, "Me", "me@example.com");
        profile = record("UserProfile/" + uid);
    }

    @Test
    public void aPostedMemeIsStoredWithItsImageAndShowsInTheList() throws Exception {
        PostMemeActivity post = launch(PostMemeActivity.class);
        pickImage(post);
        type(post, R.id.Name, "Cats");
        type(post, R.id.Category, "Fun");

        post.findViewById(R.id.post).performClick();
        idle();

        // Finishing the screen shows that the post went through.
        assertTrue(post.isFinishing());
        Map<String, Object> memes = record("Meme");
        // Exactly one meme is stored, under a generated key that the record repeats in its key
        // field.
        assertEquals(1, memes.size());
        String key = memes.keySet().iterator().next();
        Map<String, Object> meme = record("Meme/" + key);
        assertEquals(key, meme.get("key"));
        // A new meme starts with 0 views and 0 likes, and it copies the poster's mail, name and
        // profile image link from the stored profile.
        assertEquals(Arrays.asList("0", "0", "Cats", "Fun", "me@example.com", "Me", profile.get("DownloadUrl")),
                Arrays.asList(meme.get("views"), meme.get("likes"), meme.get("Name"), meme.get("Category"),
                        meme.get("usermail"), meme.get("username"), meme.get("profileUrl")));
        // The timestamp is stored as a Long.
        assertTrue(meme.get("timestamp") instanceof Long);
        // The stored image link must download the same bytes as the picked Fixtures.PNG.
        assertArrayEquals(Fixtures.PNG, Fixtures.download((String) meme.get("DownloadUrl")));

        assertEquals(Arrays.asList("Cats"), column(launch(MemeActivity.class), R.id.meme_name));
    }

    @Test
    public void anAddedPhotoReportShowsInThePhotoReports() throws Exception {
        AddNewPhotoReportActivity post = launch(AddNewPhotoReportActivity.class);
        pickImage(post);
        type(post, R.id.Name, "Flood");
        type(post, R.id.Category, "News");

        post.findViewById(R.id.post).performClick();
        idle();

        // An added photo report is stored only under PhotoReport, so Meme stays empty.
        assertNull(read("Meme"));
        assertEquals(Arrays.asList("Flood"), column(launch(PhotoReportActivity.class), R.id.meme_name));
    }

    @Test
    public void aCreatedEventShowsInTheEventsAndItsDetails() throws Exception {
        CreateNewEventActivity create = launch(CreateNewEventActivity.class);
        pickImage(create);
        type(create, R.id.EventTitle, "Concert");
        type(create, R.id.EventTargetAudience, "Everyone");
        type(create, R.id.EventTickerPrice, "500");

        create.findViewById(R.id.post).performClick();
        idle();

        assertTrue(create.isFinishing());
        EventsActivity events = launch(EventsActivity.class);
        assertEquals(Arrays.asList("Concert"), column(events, R.id.events_name));
        // A new event starts at 0 views.
        assertEquals(Arrays.asList("0 Views"), column(events, R.id.views));
        String key = record("Events").keySet().iterator().next();
        // EventDetailsActivity is given the event's key as firekey.
        EventDetailsActivity details = launch(EventDetailsActivity.class, new Intent().putExtra("firekey", key));
        assertEquals("Audience: Everyone", ((TextView) details.findViewById(R.id.EventTargetAudience)).getText().toString());
        // The details screen adds the Audience and Price labels and the Kes suffix around the
        // typed text.
        assertEquals("Price: 500Kes", ((TextView) details.findViewById(R.id.EventTickerPrice)).getText().toString());
    }

    @Test
    public void aMemeWithoutANamePostsNothing() throws Exception {
        PostMemeActivity post = launch(PostMemeActivity.class);
        pickImage(post);
        type(post, R.id.Category, "Fun");

        post.findViewById(R.id.post).performClick();
        idle();

        // Without a name, the screen stays open and no Meme node is created.
        assertFalse(post.isFinishing());
        assertNull(read("Meme"));
    }

    /**
     * Sets an EditText's text directly by id, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
