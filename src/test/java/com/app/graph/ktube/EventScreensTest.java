package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.event;
import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void eventListShowsEveryEventOnceWithItsViews() throws Exception {
        event("Concert", "7", "3");
        event("Market", "2", "5");

        EventsActivity activity = launch(EventsActivity.class);

        assertEquals(Arrays.asList("Concert", "Market"), column(activity, R.id.events_name));
        assertEquals(Arrays.asList("7 Views", "2 Views"), column(activity, R.id.views));
    }

    @Test
    public void eventDetailsShowTheEventItIsGiven() throws Exception {
        event("Concert", "7", "3");
        String key = event("Market", "2", "5");

        EventDetailsActivity activity = launch(EventDetailsActivity.class, new Intent().putExtra("firekey", key));

        assertEquals("Market", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Audience: Market EventTargetAudience",
                ((TextView) activity.findViewById(R.id.EventTargetAudience)).getText().toString());
        assertEquals("Price: Market EventTickerPriceKes",
                ((TextView) activity.findViewById(R.id.EventTickerPrice)).getText().toString());
    }

    @Test
    public void eventCardLikesOpensItsDetailsCountingAViewAndShares() throws Exception {
        String key = event("Concert", "7", "3");
        EventsActivity activity = launch(EventsActivity.class);

        assertLikeToggles(row(activity, 0), "MyEvents", key, "EventTitle", "Concert",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        assertEquals("8", read("Events/" + key + "/views"));
        Intent details = started();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(key, details.getStringExtra("firekey"));

        tap(row(activity, 0), R.id.share);
        assertEquals("4", read("Events/" + key + "/likes"));
        assertSharedOnce("SharedEvents", "EventTitle", "Concert");
        assertShareStarted("image/*", "Concert");
    }

    @Test
    public void likedEventsListTheLikedEventWhoseCardOpensItsDetails() throws Exception {
        event("Concert", "7", "3");
        event("Market", "2", "5");
        tap(row(launch(EventsActivity.class), 1), R.id.like);

        LikedEventsActivity liked = launch(LikedEventsActivity.class);
        assertEquals(Arrays.asList("Market"), column(liked, R.id.events_name));

        tap(row(liked, 0), R.id.imageView);
        LikedEventDetails details = launch(LikedEventDetails.class, started());
        assertEquals("Market", details.getSupportActionBar().getTitle().toString());
        assertEquals("Audience: Market EventTargetAudience",
                ((TextView) details.findViewById(R.id.EventTargetAudience)).getText().toString());
    }
}
