package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.post;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemeScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void memeListShowsEveryMemeOnce() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");

        MemeActivity activity = launch(MemeActivity.class);

        assertEquals(Arrays.asList("Cats", "Dogs"), column(activity, R.id.meme_name));
        assertEquals(Arrays.asList("TopicFun", "TopicFun"), column(activity, R.id.Category));
    }

    @Test
    public void myMemesShowsOnlyTheSignedInUsersMemes() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");
        post("Meme", "Birds", "3", "0", "me@example.com");

        MyMemesActivity activity = openMyMemes();

        assertEquals(Arrays.asList("Cats", "Birds"), column(activity, R.id.meme_name));
        assertEquals(Arrays.asList("4 Views", "3 Views"), column(activity, R.id.views));
    }

    /** Opens My memes from the home screen, as the user does. */
    private static MyMemesActivity openMyMemes() {
        ProfileScreensTest.profile(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Me", "me@example.com");
        launch(MainActivity.class).findViewById(R.id.button_my_memes).performClick();
        return launch(MyMemesActivity.class, started());
    }

    @Test
    public void userMemesShowsTheMemesOfTheUserItIsGiven() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");

        UserMemesActivity activity = launch(UserMemesActivity.class,
                new Intent().putExtra("firekey", "other@example.com"));

        assertEquals(Arrays.asList("Dogs"), column(activity, R.id.meme_name));
    }

    @Test
    public void memeCardLikesCountsAViewAndShares() throws Exception {
        String key = post("Meme", "Cats", "4", "2", "me@example.com");
        MemeActivity activity = launch(MemeActivity.class);

        assertLikeToggles(row(activity, 0), "MyMemes", key, "Name", "Cats",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        assertEquals("5", read("Meme/" + key + "/views"));

        tap(row(activity, 0), R.id.share);
        assertSharedOnce("SharedMemes", "Name", "Cats");
        assertShareStarted("image/*", "Cats");
    }

    @Test
    public void myMemeCardCountsAViewAndShares() throws Exception {
        String key = post("Meme", "Cats", "4", "2", "me@example.com");
        MyMemesActivity activity = openMyMemes();

        tap(row(activity, 0), R.id.imageView);
        assertEquals("5", read("Meme/" + key + "/views"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        tap(row(activity, 0), R.id.share);
        assertEquals("3", read("Meme/" + key + "/likes"));
        assertSharedOnce("SharedMemes", "Name", "Cats");
        assertShareStarted("image/*", "Cats");
    }
}
