/*
 * Drives the meme screens under Robolectric with a reset database and a signed-in user. Each test
 * writes memes through Fixtures.post, launches the screens or reaches them from the home screen,
 * and checks list columns, stored counts, like mirrors and share intents. The tests cover the
 * all-memes, my-memes and user-memes lists, likes, view and share counting, sharing without an
 * image, signed-out redirects, recycled cards, likes made while the list updates, and the search
 * bar.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.icon;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.post;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MemeScreensTest {

    @Before
    public void signIn() throws Exception {
        // Drops the database and auth instances left by earlier tests before signing in anew.
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void memeListShowsEveryMemeOnce() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");

        MemeActivity activity = launch(MemeActivity.class);

        assertEquals(Arrays.asList("Cats", "Dogs"), column(activity, R.id.meme_name));
        // The category is shown with "Topic" prepended: the stored "Fun" reads "TopicFun".
        assertEquals(Arrays.asList("TopicFun", "TopicFun"), column(activity, R.id.Category));
    }

    @Test
    public void myMemesShowsOnlyTheSignedInUsersMemes() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");
        // Two of the three memes carry the signed-in user's email, so Dogs must be left out.
        post("Meme", "Birds", "3", "0", "me@example.com");

        MyMemesActivity activity = openMyMemes();

        assertEquals(Arrays.asList("Cats", "Birds"), column(activity, R.id.meme_name));
        // Views read as the stored count plus " Views": "4 Views".
        assertEquals(Arrays.asList("4 Views", "3 Views"), column(activity, R.id.views));
    }

    /** Opens My memes from the home screen, as the user does. */
    private static MyMemesActivity openMyMemes() {
        // Writes the signed-in user's profile before the home screen opens.
        ProfileScreensTest.profile(FirebaseAuth.getInstance().getCurrentUser().getUid(), "Me", "me@example.com");
        launch(MainActivity.class).findViewById(R.id.button_my_memes).performClick();
        // Robolectric only records the intent the home button started, so that screen is launched
        // from it here.
        return launch(MyMemesActivity.class, started());
    }

    @Test
    public void userMemesShowsTheMemesOfTheUserItIsGiven() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");

        // The firekey extra holds a poster's email, not a record key, and the list keeps only that
        // poster's memes.
        UserMemesActivity activity = launch(UserMemesActivity.class,
                new Intent().putExtra("firekey", "other@example.com"));

        assertEquals(Arrays.asList("Dogs"), column(activity, R.id.meme_name));
    }

    @Test
    public void memeCardLikesCountsAViewAndShares() throws Exception {
        String key = post("Meme", "Cats", "4", "2", "me@example.com");
        MemeActivity activity = launch(MemeActivity.class);

        // Liking mirrors MyMemes/key/uid and MyMemes/uid/key, the copy holding the meme's Name; a
        // second tap removes both.
        assertLikeToggles(row(activity, 0), "MyMemes", key, "Name", "Cats",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        // Opening the image counts a view: "4" becomes "5".
        assertEquals("5", read("Meme/" + key + "/views"));
        // A second view counts from the stored count, not from the one the card was made with.
        tap(row(activity, 0), R.id.imageView);
        assertEquals("6", read("Meme/" + key + "/views"));

        // The image is fetched off the main thread, so the tap returns before the share starts.
        row(activity, 0).findViewById(R.id.share).performClick();
        assertNull(started());
        idle();
        // Exactly one SharedMemes record exists, and it holds the meme's Name.
        assertSharedOnce("SharedMemes", "Name", "Cats");
        assertShareStarted("image/*", "Cats");
    }

    @Test
    public void myMemeCardCountsAViewAndShares() throws Exception {
        String key = post("Meme", "Cats", "4", "2", "me@example.com");
        MyMemesActivity activity = openMyMemes();

        tap(row(activity, 0), R.id.imageView);
        assertEquals("5", read("Meme/" + key + "/views"));
        // On My memes the image opens MainActivity rather than a details screen, started from the
        // application context.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        tap(row(activity, 0), R.id.imageView);
        assertEquals("6", read("Meme/" + key + "/views"));
        // Drains the second MainActivity intent so the share check below finds none pending.
        started();

        row(activity, 0).findViewById(R.id.share).performClick();
        assertNull(started());
        idle();
        // A share on My memes also adds to the stored likes: "2" becomes "3".
        assertEquals("3", read("Meme/" + key + "/likes"));
        assertSharedOnce("SharedMemes", "Name", "Cats");
        assertShareStarted("image/*", "Cats");
        // A second share counts from the stored count too.
        tap(row(activity, 0), R.id.share);
        // The count is read back after the first share, so the second reaches "4" and not "3".
        assertEquals("4", read("Meme/" + key + "/likes"));
        assertShareStarted("image/*", "Cats");
    }

    @Test
    public void aMemeWhoseImageCannotBeFetchedIsSharedAsText() throws Exception {
        String key = post("Meme", "Cats", "4", "2", "me@example.com");
        // Appending "-gone" leaves a URL that storage cannot serve, so each share below falls back
        // to plain text.
        db().child("Meme/" + key + "/DownloadUrl").setValue(read("Meme/" + key + "/DownloadUrl") + "-gone");

        tap(row(launch(MemeActivity.class), 0), R.id.share);
        assertShareStarted("text/plain", "Cats");
        MyMemesActivity mine = openMyMemes();
        tap(row(mine, 0), R.id.share);
        assertShareStarted("text/plain", "Cats");
        // My memes cards also share from the txt_share label, with the same fallback.
        tap(row(mine, 0), R.id.txt_share);
        assertShareStarted("text/plain", "Cats");
    }

    @Test
    public void signedOutTheMemeScreensSendToLoginAndTheMemeCardsStillWork() throws Exception {
        post("Meme", "Cats", "4", "2", "other@example.com");
        FirebaseAuth.getInstance().signOut();

        MemeActivity activity = launch(MemeActivity.class);
        // When signed out, the all-memes screen starts LoginActivity but still lists and binds
        // memes.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(row(activity, 0)));
        tap(row(activity, 0), R.id.like);
        // A like without a user writes nothing.
        assertNull(read("MyMemes"));
        tap(row(activity, 0), R.id.share);
        assertShareStarted("image/*", "Cats");

        MyMemesActivity mine = launch(MyMemesActivity.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemeCardShowsTheLikesOfTheMemeItShowsNowOnly() throws Exception {
        String cats = post("Meme", "Cats", "4", "2", "me@example.com");
        // Six more memes overflow the screen, so scrolling rebinds the card that showed Cats to
        // another meme.
        for (String name : new String[]{"Dogs", "Birds", "Fish", "Eels", "Frogs", "Ants"}) {
            post("Meme", name, "1", "1", "other@example.com");
        }
        MemeActivity activity = launch(MemeActivity.class);

        // Scrolling to the end gives the card that showed Cats another meme; then someone likes
        // Cats.
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollBy(0, 10000);
        idle();
        db().child("MyMemes/" + cats + "/someone").setValue("like");
        idle();

        assertFalse(column(activity, R.id.meme_name).contains("Cats"));
        for (String likes : column(activity, R.id.text_likes)) {
            // No meme still shown has a like, so any count above zero came from Cats reaching a
            // reused card.
            assertEquals("0Likes", likes);
        }
    }

    @Test
    public void aLikeTapActsOnTheTappedMemeOnly() throws Exception {
        String cats = post("Meme", "Cats", "4", "2", "me@example.com");
        String dogs = post("Meme", "Dogs", "9", "1", "other@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        MemeActivity activity = launch(MemeActivity.class);

        // A meme posted as the user taps a like makes the list bind its cards anew first.
        post("Meme", "Birds", "3", "0", "other@example.com");
        row(activity, 0).findViewById(R.id.like).performClick();
        idle();
        // The copy written belongs to Cats, the meme the card showed when it was tapped.
        assertEquals("Cats", record("MyMemes/" + uid + "/" + cats).get("Name"));

        // Someone else's like reaches the list as the user taps the next card's like.
        db().child("MyMemes/" + dogs + "/someone").setValue("like");
        row(activity, 1).findViewById(R.id.like).performClick();
        idle();
        // Each like lands under its own meme, so neither update moved a tap to another record.
        assertEquals("like", read("MyMemes/" + cats + "/" + uid));
        assertEquals("like", read("MyMemes/" + dogs + "/" + uid));
    }

    /**
     * A 2000dp tall screen lays out all three rows at once, so each column holds every match.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void memeSearchesNarrowTheScreensMemesAndClosingThemDropsTheirRowsAtOnce() throws Exception {
        post("Meme", "Cats", "4", "2", "me@example.com");
        post("Meme", "Catfish", "9", "1", "other@example.com");
        post("Meme", "Dogs", "9", "1", "other@example.com");
        MemeActivity all = launch(MemeActivity.class);
        UserMemesActivity theirs = launch(UserMemesActivity.class, new Intent().putExtra("firekey", "other@example.com"));

        // "CAT" matches regardless of case; on the poster's screen only Catfish is theirs.
        search(theirs, "CAT");
        assertEquals(Arrays.asList("Catfish"), column(theirs, R.id.meme_name));
        search(all, "CAT");
        assertEquals(Arrays.asList("Cats", "Catfish"), column(all, R.id.meme_name));

        // Closing the search shows none of its rows while the list reloads, so none can be tapped.
        for (AppCompatActivity screen : Arrays.asList(theirs, all)) {
            ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
            // Checked before idling: the rows are gone at once, while the reload is still pending.
            assertEquals(Collections.emptyList(), column(screen, R.id.meme_name));
        }
        idle();
        assertEquals(Arrays.asList("Catfish", "Dogs"), column(theirs, R.id.meme_name));
        // After idling, each screen shows its full list again, in push order.
        assertEquals(Arrays.asList("Cats", "Catfish", "Dogs"), column(all, R.id.meme_name));
    }

    /** Opens the screen's search bar and searches for the text. */
    private static void search(AppCompatActivity screen, String text) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // The search field sits in the action bar's custom view, which opening the search puts in
        // place.
        EditText field = (EditText) screen.getSupportActionBar().getCustomView().findViewById(R.id.edtSearch);
        field.setText(text);
        // The search runs when the keyboard's search action fires.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling lets the filtered results reach the list.
        idle();
    }
}
