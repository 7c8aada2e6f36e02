package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.icon;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static com.app.graph.ktube.ProfileScreensTest.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void signInWithAProfile() throws Exception {
        Fixtures.reset();
        // signIn returns the uid, which profile uses as the path of the user's own profile.
        profile(Fixtures.signIn("me@example.com"), "Me", "me@example.com");
        profile("someone", "Someone", "other@example.com");
    }

    @Test
    public void peopleListShowsEveryProfileOnce() {
        List<String> names = new ArrayList<>(column(launch(PeopleActivity.class), R.id.user_name));
        // The names are sorted because the test checks only that each profile appears once, not
        // the order of the list.
        Collections.sort(names);

        assertEquals(Arrays.asList("Me", "Someone"), names);
    }

    @Test
    public void personCardFollowsCountsAViewOpensTheirMemesAndShares() throws Exception {
        PeopleActivity activity = launch(PeopleActivity.class);
        View card = row(activity, column(activity, R.id.user_name).indexOf("Someone"));
        // The follow records are kept under the profile's stored key field, which is read here
        // instead of the path name someone.
        String key = (String) record("UserProfile/someone").get("key");

        assertLikeToggles(card, "MyFollowedPeople", key, "UserName", "Someone",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Followers");

        // The image tap raises Followers from 0 to 1 and opens MainActivity.
        tap(card, R.id.imageView);
        assertEquals("1", read("UserProfile/someone/Followers"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // A second opening counts from the stored count, not from the one the card was made with.
        tap(card, R.id.imageView);
        assertEquals("2", read("UserProfile/someone/Followers"));
        // started takes the second MainActivity intent off the queue, so the next check reads the
        // memes intent.
        started();

        tap(card, R.id.details);
        Intent memes = started();
        assertEquals(UserMemesActivity.class.getName(), memes.getComponent().getClassName());
        // The memes screen gets the person's mail as firekey.
        assertEquals("other@example.com", memes.getStringExtra("firekey"));

        tap(card, R.id.share);
        assertSharedOnce("MySharedPeople", "UserName", "Someone");
        assertShareStarted("text/plain", "Someone");
    }

    @Test
    public void aCardShowsTheFollowersOfThePersonItShowsNowOnly() throws Exception {
        // Six more profiles make eight people, which is more than one screen shows, so scrolling
        // to the end makes the list reuse cards.
        for (int i = 0; i < 6; i++) {
            profile("person" + i, "Person " + i, "person" + i + "@example.com");
        }
        PeopleActivity activity = launch(PeopleActivity.class);

        // Scrolling to the end gives the cards that showed the first people others; then someone
        // follows each person no longer shown.
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollBy(0, 10000);
        idle();
        List<String> shown = column(activity, R.id.user_name);
        for (Object person : record("UserProfile").values()) {
            if (!shown.contains(((Map<?, ?>) person).get("UserName"))) {
                // Writing a follower under the stored key of each person who is no longer shown
                // follows that person after the cards were reused.
                db().child("MyFollowedPeople/" + ((Map<?, ?>) person).get("key") + "/follower").setValue("like");
            }
        }
        idle();

        // Every card on screen must still read 0Followers; a count that followed a person scrolled
        // away would show 1.
        for (String followers : column(activity, R.id.text_likes)) {
            assertEquals("0Followers", followers);
        }
    }

    @Test
    public void signedOutThePeopleCardsStillWork() throws Exception {
        // Signing out after setup leaves both profiles stored but no current user.
        FirebaseAuth.getInstance().signOut();

        PeopleActivity activity = launch(PeopleActivity.class);
        View card = row(activity, 0);
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(card));

        tap(card, R.id.like);
        // A like tap with no user writes nothing under MyFollowedPeople.
        assertNull(read("MyFollowedPeople"));
        tap(card, R.id.share);
        assertShareStarted("text/plain", column(activity, R.id.user_name).get(0));
    }
}
