package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static com.app.graph.ktube.ProfileScreensTest.profile;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @Before
    public void signInWithAProfile() throws Exception {
        Fixtures.reset();
        profile(Fixtures.signIn("me@example.com"), "Me", "me@example.com");
        profile("someone", "Someone", "other@example.com");
    }

    @Test
    public void peopleListShowsEveryProfileOnce() {
        List<String> names = new ArrayList<>(column(launch(PeopleActivity.class), R.id.user_name));
        Collections.sort(names);

        assertEquals(Arrays.asList("Me", "Someone"), names);
    }

    @Test
    public void personCardFollowsCountsAViewOpensTheirMemesAndShares() throws Exception {
        PeopleActivity activity = launch(PeopleActivity.class);
        View card = row(activity, column(activity, R.id.user_name).indexOf("Someone"));
        String key = (String) record("UserProfile/someone").get("key");

        assertLikeToggles(card, "MyFollowedPeople", key, "UserName", "Someone",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Followers");

        tap(card, R.id.imageView);
        assertEquals("1", read("UserProfile/someone/Followers"));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        tap(card, R.id.details);
        Intent memes = started();
        assertEquals(UserMemesActivity.class.getName(), memes.getComponent().getClassName());
        assertEquals("other@example.com", memes.getStringExtra("firekey"));

        tap(card, R.id.share);
        assertSharedOnce("MySharedPeople", "UserName", "Someone");
        assertShareStarted("text/plain", "Someone");
    }
}
