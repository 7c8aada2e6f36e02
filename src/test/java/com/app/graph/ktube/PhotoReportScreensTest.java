/*
 * Robolectric tests of the two photo report list screens, PhotoReportActivity and
 * LikedIreportPhotoActivity, and of the report cards they show. Reports are seeded with post,
 * which returns the new record's key, and the stored values are read back with read after taps on
 * a card. The tests cover listing each report once, likes, views, image and text sharing with its
 * text fallback, use while signed out, reused cards, closing the search, and a closed screen that
 * stops updating its list. Many steps call idle so that listeners and background work finish
 * before the asserts run.
 */
package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.icon;
import static com.app.graph.ktube.Fixtures.idle;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoReportScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void photoReportListShowsEveryReportOnce() throws Exception {
        // Flood comes from this user and Fire from another, so the list must show every author's
        // reports, in the order they were posted.
        post("PhotoReport", "Flood", "7", "3", "me@example.com");
        post("PhotoReport", "Fire", "5", "1", "other@example.com");

        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        assertEquals(Arrays.asList("Flood", "Fire"), column(activity, R.id.meme_name));
        // The views column shows the count passed as the fourth post argument, followed by Views.
        assertEquals(Arrays.asList("7 Views", "5 Views"), column(activity, R.id.views));
    }

    @Test
    public void likedPhotoReportListShowsEveryReportOnce() throws Exception {
        post("PhotoReport", "Flood", "7", "3", "me@example.com");
        post("PhotoReport", "Fire", "5", "1", "other@example.com");

        // The liked screen also lists both reports, though neither has been liked.
        LikedIreportPhotoActivity activity = launch(LikedIreportPhotoActivity.class);

        assertEquals(Arrays.asList("Flood", "Fire"), column(activity, R.id.meme_name));
    }

    @Test
    public void photoReportCardLikesCountsAViewAndShares() throws Exception {
        String key = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        // The red and grey thumbs are passed as the liked and unliked icons, with MyPhotoReport as
        // the node that holds the likes.
        assertLikeToggles(row(activity, 0), "MyPhotoReport", key, "Name", "Flood",
                R.drawable.ic_thumb_up_red_24dp, R.drawable.ic_thumb_up_grey_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        // One image tap raises the seeded 7 views to 8.
        assertEquals("8", read("PhotoReport/" + key + "/views"));
        // A second view counts from the stored count, not from the one the card was made with.
        tap(row(activity, 0), R.id.imageView);
        assertEquals("9", read("PhotoReport/" + key + "/views"));

        // The image is fetched off the main thread, so the tap returns before the share starts.
        row(activity, 0).findViewById(R.id.share).performClick();
        assertNull(started());
        idle();
        // The share also raises the stored likes from the seeded 3 to 4 and writes nothing under
        // Meme, and it is recorded once under SharedPhotoReport.
        assertEquals("4", read("PhotoReport/" + key + "/likes"));
        assertNull(read("Meme"));
        assertSharedOnce("SharedPhotoReport", "Name", "Flood");
        assertShareStarted("image/*", "Flood");

        // While the image can be fetched, the text share item also shares it as an image rather
        // than as text.
        row(activity, 0).findViewById(R.id.txt_share).performClick();
        assertNull(started());
        assertShareStarted("image/*", "Flood");
    }

    @Test
    public void aReportWhoseImageCannotBeFetchedIsSharedAsText() throws Exception {
        String key = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        // Appending -gone to the stored DownloadUrl makes the image fetch fail, so both share
        // items fall back to text/plain.
        db().child("PhotoReport/" + key + "/DownloadUrl").setValue(read("PhotoReport/" + key + "/DownloadUrl") + "-gone");
        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        tap(row(activity, 0), R.id.share);
        assertShareStarted("text/plain", "Flood");
        tap(row(activity, 0), R.id.txt_share);
        assertShareStarted("text/plain", "Flood");
    }

    @Test
    public void signedOutThePhotoReportsSendToLoginAndTheirCardsStillWork() throws Exception {
        String key = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        FirebaseAuth.getInstance().signOut();

        PhotoReportActivity activity = launch(PhotoReportActivity.class);
        // Launching while signed out starts LoginActivity, yet the list is still built from the
        // stored report and shows the unliked icon.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.ic_thumb_up_grey_24dp, icon(row(activity, 0)));

        tap(row(activity, 0), R.id.like);
        assertNull(read("MyPhotoReport"));
        tap(row(activity, 0), R.id.share);
        // A signed-out share still raises likes from 3 to 4.
        assertEquals("4", read("PhotoReport/" + key + "/likes"));
        assertShareStarted("image/*", "Flood");
        tap(row(activity, 0), R.id.txt_share);
        assertShareStarted("image/*", "Flood");
    }

    @Test
    public void aLikeTapTogglesTheTappedReportEvenWhenAnotherLikeArrivesMeanwhile() throws Exception {
        String flood = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        String fire = post("PhotoReport", "Fire", "5", "1", "other@example.com");
        PhotoReportActivity activity = launch(PhotoReportActivity.class);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The first tap likes Flood, which is in row 0.
        tap(row(activity, 0), R.id.like);

        // Someone else likes Fire just as this user taps like on it.
        db().child("MyPhotoReport/" + fire + "/someone").setValue("like");
        // Row 1 is Fire, whose likes changed just before this tap; the tap must still add this
        // user's like to Fire.
        tap(row(activity, 1), R.id.like);

        // Both reports must now hold this user's like, so neither tap went to the wrong record or
        // was undone.
        assertEquals("like", read("MyPhotoReport/" + flood + "/" + uid));
        assertEquals("like", read("MyPhotoReport/" + fire + "/" + uid));
    }

    @Test
    public void aCardShowsTheLikesOfTheReportItShowsNowOnly() throws Exception {
        String flood = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        // Five more reports make six, enough that scrolling to the end moves Flood off the screen.
        for (String name : new String[]{"Fire", "Storm", "Drought", "Quake", "Slide"}) {
            post("PhotoReport", name, "1", "1", "other@example.com");
        }
        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        // Scrolling to the end gives the card that showed Flood another report; then someone
        // likes Flood.
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollBy(0, 10000);
        idle();
        db().child("MyPhotoReport/" + flood + "/someone").setValue("like");
        idle();

        // Flood must be off screen, and its new like must not show on the card that used to show
        // it.
        assertFalse(column(activity, R.id.meme_name).contains("Flood"));
        for (String likes : column(activity, R.id.text_likes)) {
            assertEquals("0Likes", likes);
        }
    }

    @Test
    public void closingTheSearchShowsOnlyTheReportsThatRemain() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(PhotoReportActivity.class, LikedIreportPhotoActivity.class)) {
            String key = post("PhotoReport", "Flood", "7", "3", "me@example.com");
            Activity activity = launch(type);
            // The only report is removed while the search is open, so closing it reloads none.
            search(activity);
            // removeValue between the two search taps deletes the report while the search field is
            // open.
            db().child("PhotoReport/" + key).removeValue();

            // The second tap on the search item closes the search.
            search(activity);

            assertTrue(type.getSimpleName(), column(activity, R.id.meme_name).isEmpty());
        }
    }

    @Test
    public void photoReportScreensStopFollowingTheReportsOnceClosed() throws Exception {
        post("PhotoReport", "Flood", "7", "3", "me@example.com");
        for (Class<? extends Activity> type : Arrays.asList(PhotoReportActivity.class, LikedIreportPhotoActivity.class)) {
            // The controller keeps the activity so it can be destroyed later, and the list view is
            // kept so its adapter can be checked after that.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            idle();
            RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.recycler_view);
            int shown = list.getAdapter().getItemCount();
            // The screen is paused, stopped and destroyed, as it is when closed, before any new
            // report arrives.
            screen.pause().stop().destroy();

            post("PhotoReport", "Fire", "5", "1", "other@example.com");
            idle();

            // The item count after Fire is posted must equal the count before, so the destroyed
            // screen no longer reacts to new reports.
            assertEquals(type.getSimpleName(), shown, list.getAdapter().getItemCount());
        }
    }

    /** Taps the search item of the screen's toolbar, which opens or closes the search field. */
    private static void search(Activity screen) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // idle runs the work that the search item's handler queued, such as the reload on close,
        // before the caller checks the list.
        idle();
    }
}
