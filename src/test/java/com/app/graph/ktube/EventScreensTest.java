package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.event;
import static com.app.graph.ktube.Fixtures.launch;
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
    public void eventListShowsEveryEventOnceWithItsViews() {
        event("Concert", "7", "3");
        event("Market", "2", "5");

        EventsActivity activity = launch(EventsActivity.class);

        assertEquals(Arrays.asList("Concert", "Market"), column(activity, R.id.events_name));
        assertEquals(Arrays.asList("7 Views", "2 Views"), column(activity, R.id.views));
    }

    @Test
    public void eventDetailsShowTheEventItIsGiven() {
        event("Concert", "7", "3");
        String key = event("Market", "2", "5");

        EventDetailsActivity activity = launch(EventDetailsActivity.class, new Intent().putExtra("firekey", key));

        assertEquals("Market", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Audience: Market EventTargetAudience",
                ((TextView) activity.findViewById(R.id.EventTargetAudience)).getText().toString());
        assertEquals("Price: Market EventTickerPriceKes",
                ((TextView) activity.findViewById(R.id.EventTickerPrice)).getText().toString());
    }
}
