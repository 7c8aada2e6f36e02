/*
 * Drives the event screens under Robolectric against a reset database with one signed-in user.
 * Each test writes records through Fixtures.event, launches and idles screens, then checks list
 * columns, stored counts and started intents. The tests cover the list, details opened from a
 * firekey extra, liking, view counting, sharing with and without an image, signed-out use,
 * recycled cards, listener teardown, and the liked-events adapter and screen. Card taps start
 * screens from the application context, so those intents are read through started(); a whole-row
 * tap is read from the activity.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.event;
import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.icon;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.insertions;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.app.graph.ktube.models.Adapter.LikedEventsAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.app.graph.ktube.models.LikedEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    /**
     * Reset comes first because the database and auth instances are process-wide, so listeners and
     * sign-in left by an earlier test would otherwise reach this one.
     */
    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void eventListShowsEveryEventOnceWithItsViews() throws Exception {
        // Records are pushed in order, so push keys sort Concert before Market and the list shows
        // them that way.
        event("Concert", "7", "3");
        event("Market", "2", "5");

        EventsActivity activity = launch(EventsActivity.class);

        assertEquals(Arrays.asList("Concert", "Market"), column(activity, R.id.events_name));
        // The stored views are shown with " Views" appended: "7" reads "7 Views".
        assertEquals(Arrays.asList("7 Views", "2 Views"), column(activity, R.id.views));
    }

    @Test
    public void eventDetailsShowTheEventItIsGiven() throws Exception {
        event("Concert", "7", "3");
        String key = event("Market", "2", "5");

        EventDetailsActivity activity = launch(EventDetailsActivity.class, new Intent().putExtra("firekey", key));

        assertEquals("Market", activity.getSupportActionBar().getTitle().toString());
        // Fixtures.event fills each text field with the title and the field name, so "Market
        // EventTargetAudience" behind the "Audience: " label proves the screen read Market's
        // record and not the first one.
        assertEquals("Audience: Market EventTargetAudience",
                ((TextView) activity.findViewById(R.id.EventTargetAudience)).getText().toString());
        assertEquals("Price: Market EventTickerPriceKes",
                ((TextView) activity.findViewById(R.id.EventTickerPrice)).getText().toString());
    }

    @Test
    public void eventCardLikesOpensItsDetailsCountingAViewAndShares() throws Exception {
        String key = event("Concert", "7", "3");
        EventsActivity activity = launch(EventsActivity.class);

        // Liking writes MyEvents/key/uid as "like" and MyEvents/uid/key as a copy holding
        // EventTitle, and the icon and "1Likes" follow; a second tap removes both.
        assertLikeToggles(row(activity, 0), "MyEvents", key, "EventTitle", "Concert",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        // Opening the image counts a view: the stored "7" becomes "8".
        assertEquals("8", read("Events/" + key + "/views"));
        Intent details = started();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(key, details.getStringExtra("firekey"));
        // A second opening counts from the stored count, not from the one the card was made with.
        tap(row(activity, 0), R.id.imageView);
        assertEquals("9", read("Events/" + key + "/views"));
        // Drains the second details intent so that the check below finds no intent pending rather
        // than this one.
        started();

        // The image is fetched off the main thread, so the tap returns before the share starts.
        row(activity, 0).findViewById(R.id.share).performClick();
        assertNull(started());
        idle();
        // Sharing also adds one to the stored likes: "3" becomes "4".
        assertEquals("4", read("Events/" + key + "/likes"));
        assertSharedOnce("SharedEvents", "EventTitle", "Concert");
        // An image share attaches the fetched picture as a content URI and carries the title in
        // its text.
        assertShareStarted("image/*", "Concert");
    }

    @Test
    public void anEventWhoseImageCannotBeFetchedIsSharedAsText() throws Exception {
        String key = event("Concert", "7", "3");
        // Appending "-gone" to the stored URL leaves a path that storage cannot serve, so the
        // image fetch fails.
        db().child("Events/" + key + "/DownloadUrl").setValue(read("Events/" + key + "/DownloadUrl") + "-gone");
        EventsActivity activity = launch(EventsActivity.class);

        tap(row(activity, 0), R.id.share);

        assertShareStarted("text/plain", "Concert");
    }

    @Test
    public void signedOutTheEventsListSendsToLoginAndItsCardsStillWork() throws Exception {
        String key = event("Concert", "7", "3");
        FirebaseAuth.getInstance().signOut();

        EventsActivity activity = launch(EventsActivity.class);
        // When signed out, the list starts LoginActivity and still loads and binds its records.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_favorite_border_black_24dp, icon(row(activity, 0)));

        tap(row(activity, 0), R.id.like);
        // A like tap without a user writes nothing under MyEvents.
        assertNull(read("MyEvents"));
        tap(row(activity, 0), R.id.share);
        // Sharing needs no user: it still counts, "3" to "4", and starts an image share.
        assertEquals("4", read("Events/" + key + "/likes"));
        assertShareStarted("image/*", "Concert");
    }

    @Test
    public void aTapAnywhereOnAnEventRowOpensItsDetails() throws Exception {
        event("Concert", "7", "3");
        String key = event("Market", "2", "5");
        EventsActivity activity = launch(EventsActivity.class);

        // A tap between rows falls on the list itself, which opens nothing.
        activity.findViewById(R.id.recycler_view).performClick();
        assertNull(started());

        row(activity, 1).performClick();
        // A row tap starts details from the activity itself, unlike the image tap, so its intent
        // is read from the activity's shadow.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(key, details.getStringExtra("firekey"));
    }

    @Test
    public void aCardShowsTheLikesOfTheEventItShowsNowOnly() throws Exception {
        String concert = event("Concert", "7", "3");
        // Five more events make the list longer than the screen, so scrolling recycles the card
        // that showed Concert.
        for (String title : new String[]{"Market", "Fair", "Show", "Race", "Game"}) {
            event(title, "1", "1");
        }
        EventsActivity activity = launch(EventsActivity.class);

        // Scrolling to the end gives the card that showed Concert another event; then someone
        // likes Concert.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.scrollBy(0, 10000);
        idle();
        // A like from another user lands under Concert's key after its card was rebound.
        db().child("MyEvents/" + concert + "/someone").setValue("like");
        idle();

        assertFalse(column(activity, R.id.events_name).contains("Concert"));
        for (String likes : column(activity, R.id.text_likes)) {
            // None of the events still shown has a like, so any count above zero would be
            // Concert's leaking into a reused card.
            assertEquals("0Likes", likes);
        }
    }

    @Test
    public void eventDetailsStopFollowingTheEventOnceClosed() throws Exception {
        String key = event("Market", "2", "5");
        // Built through a controller rather than launch, so the test can drive pause, stop and
        // destroy itself.
        ActivityController<EventDetailsActivity> details =
                Robolectric.buildActivity(EventDetailsActivity.class, new Intent().putExtra("firekey", key)).setup();
        idle();
        details.pause().stop().destroy();

        // The event is written anew under its key, which a listener still attached hears as added.
        Map<String, Object> market = record("Events/" + key);
        db().child("Events/" + key).removeValue();
        market.put("EventTitle", "Fair");
        db().child("Events/" + key).setValue(market);
        idle();

        // The title stays Market, so the destroyed screen no longer heard the rewrite.
        assertEquals("Market", details.get().getSupportActionBar().getTitle().toString());
    }

    @Test
    public void likedEventsAppendedLaterAreAnnouncedWhereTheyAre() throws Exception {
        List<LikedEvents> liked = new ArrayList<>();
        for (String title : new String[]{"Concert", "Market", "Fair"}) {
            String key = event(title, "1", "1");
            liked.add(LikedEvents.fromMap(record("Events/" + key), key));
        }
        // The adapter gets a copy of the first two, so appending does not also grow the list it
        // was cut from.
        LikedEventsAdapter adapter = new LikedEventsAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(liked.subList(0, 2)));
        int[] inserted = insertions(adapter);

        adapter.addApplications(liked.subList(2, 3));

        // Two items already existed, so the appended one is announced at position 2 with a count
        // of 1.
        assertArrayEquals(new int[]{2, 1}, inserted);
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void likedEventsListTheLikedEventWhoseCardOpensItsDetails() throws Exception {
        event("Concert", "7", "3");
        event("Market", "2", "5");
        // Likes Market, the second row, so it is the only event the liked list should hold.
        tap(row(launch(EventsActivity.class), 1), R.id.like);

        LikedEventsActivity liked = launch(LikedEventsActivity.class);
        assertEquals(Arrays.asList("Market"), column(liked, R.id.events_name));

        tap(row(liked, 0), R.id.imageView);
        // Robolectric only records the intent the card started, so the test launches that screen
        // itself.
        LikedEventDetails details = launch(LikedEventDetails.class, started());
        assertEquals("Market", details.getSupportActionBar().getTitle().toString());
        assertEquals("Audience: Market EventTargetAudience",
                ((TextView) details.findViewById(R.id.EventTargetAudience)).getText().toString());
    }
}
