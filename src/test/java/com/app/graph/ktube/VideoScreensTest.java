package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.db;
import static com.app.graph.ktube.Fixtures.icon;
import static com.app.graph.ktube.Fixtures.idle;
import static com.app.graph.ktube.Fixtures.insertions;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.record;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.started;
import static com.app.graph.ktube.Fixtures.tap;
import static com.app.graph.ktube.Fixtures.video;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.app.graph.ktube.models.Adapter.IreportVideoAdapter;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void videoListShowsEveryVideoOnce() {
        // The third argument becomes the stored views, shown as "4 Views"; the fourth becomes the
        // stored likes, which a share raises.
        video("Video", "Goal", "4", "1");
        video("Video", "Race", "6", "2");

        VideosActivity activity = launch(VideosActivity.class);

        // column gives one entry per card in list order, so a duplicated or missing video changes
        // the list.
        assertEquals(Arrays.asList("Goal", "Race"), column(activity, R.id.meme_name));
        assertEquals(Arrays.asList("4 Views", "6 Views"), column(activity, R.id.views));
    }

    @Test
    public void videoReportListShowsEveryReportOnce() {
        video("VideoReport", "Storm", "3", "0");
        video("VideoReport", "Quake", "8", "1");

        assertEquals(Arrays.asList("Storm", "Quake"), column(launch(VideoReportsActivity.class), R.id.meme_name));
    }

    @Test
    public void liveVideoListShowsEveryVideoOnce() {
        video("Video", "Goal", "4", "1");
        video("Video", "Race", "6", "2");

        assertEquals(Arrays.asList("Goal", "Race"), column(launch(LiveVideosActivity.class), R.id.meme_name));
    }

    @Test
    public void likedVideoListShowsTheVideosLikedOnTheirCards() {
        video("Video", "Goal", "4", "1");
        video("Video", "Race", "6", "2");
        // Only the second card, Race, is liked, so the liked screen must list Race alone.
        tap(row(launch(VideosActivity.class), 1), R.id.like);

        assertEquals(Arrays.asList("Race"), column(launch(LikedVideosActivity.class), R.id.meme_name));
    }

    @Test
    public void videoCardLikesCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        VideosActivity activity = launch(VideosActivity.class);

        // The videos screen uses favorite heart icons for liked and unliked; the reports and live
        // screens below use thumb icons.
        assertLikeToggles(row(activity, 0), "MyVideoMemes", key, "Name", "Goal",
                R.drawable.ic_favorite_black_24dp, R.drawable.ic_favorite_border_black_24dp, "Like(s)");
        assertViewCountedAndShared(activity, "Video/" + key, "SharedVideoMemes", "Goal");
    }

    @Test
    public void videoReportCardLikesCountsAViewAndShares() throws Exception {
        String key = video("VideoReport", "Storm", "3", "0");
        VideoReportsActivity activity = launch(VideoReportsActivity.class);

        assertLikeToggles(row(activity, 0), "MyIreportVideos", key, "Name", "Storm",
                R.drawable.ic_thumb_up_red_24dp, R.drawable.ic_thumb_up_grey_24dp, "Like(s)");
        assertViewCountedAndShared(activity, "VideoReport/" + key, "SharedMyIreportVideos", "Storm");
        // The report was seeded with likes "0", and after the likes and share above it must end at
        // exactly "1".
        assertEquals("1", read("VideoReport/" + key + "/likes"));
    }

    @Test
    public void liveVideoCardLikesCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        LiveVideosActivity activity = launch(LiveVideosActivity.class);

        // The player is the first child of the url container and must be given the URI for Goal.
        VideoView player = (VideoView) ((ViewGroup) row(activity, 0).findViewById(R.id.url)).getChildAt(0);
        assertEquals("file:///sdcard/Goal.mp4", shadowOf(player).getVideoURIString());
        assertLikeToggles(row(activity, 0), "MyVideoMemes", key, "Name", "Goal",
                R.drawable.ic_thumb_up_red_24dp, R.drawable.ic_thumb_up_grey_24dp, "Like(s)");
        assertViewCountedAndShared(activity, "Video/" + key, "SharedVideoMemes", "Goal");
    }

    @Test
    public void likedVideoCardCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        // Goal is liked on the videos screen first, so it is on the liked screen's list.
        tap(row(launch(VideosActivity.class), 0), R.id.like);

        assertViewCountedAndShared(launch(LikedVideosActivity.class), "Video/" + key, "SharedVideoMemes", "Goal");
    }

    @Test
    public void aVideoCardShowsTheLikesOfTheVideoItShowsNowOnly() throws Exception {
        // The same check runs on three screens; each call starts from a fresh reset.
        assertCardsFollowTheirVideo(VideosActivity.class, "Video", "MyVideoMemes");
        assertCardsFollowTheirVideo(VideoReportsActivity.class, "VideoReport", "MyIreportVideos");
        assertCardsFollowTheirVideo(LiveVideosActivity.class, "Video", "MyVideoMemes");
    }

    /**
     * Scrolls a long list to its end, which gives the card that showed the first video another
     * one, then someone likes the first video: no card shows that like.
     */
    private static void assertCardsFollowTheirVideo(Class<? extends Activity> screen, String node, String likeNode) throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
        String goal = video(node, "Goal", "4", "0");
        // Five more videos make six in all, more than fit on screen, so scrolling to the end
        // rebinds Goal's card to another video.
        for (String name : new String[]{"Race", "Match", "Final", "Derby", "Cup"}) {
            video(node, name, "1", "0");
        }
        Activity activity = launch(screen);

        ((RecyclerView) activity.findViewById(R.id.recycler_view)).scrollBy(0, 10000);
        idle();
        // Another user likes Goal only after its card was rebound. A listener left from Goal's
        // binding would otherwise show this like on the new video's card.
        db().child(likeNode + "/" + goal + "/someone").setValue("like");
        idle();

        assertFalse(column(activity, R.id.meme_name).contains("Goal"));
        for (String likes : column(activity, R.id.text_likes)) {
            // Each visible card must still read "0Like(s)": the count followed directly by
            // "Like(s)". The screen name labels which screen failed.
            assertEquals(screen.getSimpleName(), "0Like(s)", likes);
        }
    }

    @Test
    public void aLikeTapTogglesTheTappedVideoOnly() throws Exception {
        assertOnlyTheTappedCardToggles(VideosActivity.class, "Video", "MyVideoMemes");
        assertOnlyTheTappedCardToggles(VideoReportsActivity.class, "VideoReport", "MyIreportVideos");
        assertOnlyTheTappedCardToggles(LiveVideosActivity.class, "Video", "MyVideoMemes");
    }

    /**
     * Likes the first card, then the second just as someone else's like arrives: each tap likes
     * its own video, and no earlier tap acts again on the new data.
     */
    private static void assertOnlyTheTappedCardToggles(Class<? extends Activity> screen, String node, String likeNode) throws Exception {
        Fixtures.reset();
        String uid = Fixtures.signIn("me@example.com");
        String goal = video(node, "Goal", "4", "0");
        String race = video(node, "Race", "6", "0");
        Activity activity = launch(screen);
        // The first tap is fully processed before the next step.
        tap(row(activity, 0), R.id.like);

        // Another user's like on Race and the tap on the second card are queued before a single
        // idle. Race's like data then changes while the tap is pending.
        db().child(likeNode + "/" + race + "/someone").setValue("like");
        row(activity, 1).findViewById(R.id.like).performClick();
        idle();

        // Both videos must end up liked by this user. A tap that acted on the wrong video, or an
        // earlier tap that ran again, would leave one of them without "like".
        assertEquals(screen.getSimpleName(), "like", read(likeNode + "/" + goal + "/" + uid));
        assertEquals(screen.getSimpleName(), "like", read(likeNode + "/" + race + "/" + uid));
    }

    @Test
    public void signedOutVideoCardsShowNoLikeAndStillShare() throws Exception {
        String goal = video("Video", "Goal", "4", "1");
        video("VideoReport", "Storm", "3", "0");
        // Goal is liked and the liked screen is opened while signed in; the sign-out follows.
        tap(row(launch(VideosActivity.class), 0), R.id.like);
        LikedVideosActivity liked = launch(LikedVideosActivity.class);
        FirebaseAuth.getInstance().signOut();

        // A liked video is still shared once its user has signed out.
        tap(row(liked, 0), R.id.share);
        assertShareStarted("text/plain", "Goal");
        // Signed out, the videos card must show the empty heart, leave Goal's likes unchanged and
        // still share.
        assertSignedOutCardWorks(launch(VideosActivity.class), "MyVideoMemes/" + goal, R.drawable.ic_favorite_border_black_24dp, "Goal");
        // The card's txt_share must also start an ACTION_SEND.
        tap(row(launch(VideosActivity.class), 0), R.id.txt_share);
        assertEquals(Intent.ACTION_SEND, started().getAction());
        assertSignedOutCardWorks(launch(LiveVideosActivity.class), "MyVideoMemes/" + goal, R.drawable.ic_thumb_up_grey_24dp, "Goal");
        // Nothing was liked under MyIreportVideos, so the whole node is compared before and after
        // the tap.
        assertSignedOutCardWorks(launch(VideoReportsActivity.class), "MyIreportVideos", R.drawable.ic_thumb_up_grey_24dp, "Storm");
    }

    /** The first card shows no like, its like changes nothing under likes, and its share works. */
    private static void assertSignedOutCardWorks(Activity activity, String likes, int unlikedIcon, String name) throws Exception {
        // The likes node is read before the tap; being equal after it shows a signed-out like
        // wrote nothing there.
        Object before = read(likes);
        assertEquals(unlikedIcon, icon(row(activity, 0)));
        tap(row(activity, 0), R.id.like);
        assertEquals(before, read(likes));
        tap(row(activity, 0), R.id.share);
        assertShareStarted("text/plain", name);
    }

    @Test
    public void videoReportsAppendedLaterAreAnnouncedWhereTheyAre() throws Exception {
        List<AllVideoModel> reports = new ArrayList<>();
        for (String name : new String[]{"Storm", "Quake", "Flood"}) {
            String key = video("VideoReport", name, "1", "0");
            // Each model is built from the stored record together with its key, as the screens
            // would load it.
            reports.add(AllVideoModel.fromMap(record("VideoReport/" + key), key));
        }
        // The adapter is given a new list of the first two reports, not a view onto reports.
        IreportVideoAdapter adapter = new IreportVideoAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(reports.subList(0, 2)));
        int[] inserted = insertions(adapter);

        adapter.addApplications(reports.subList(2, 3));

        // Appending the third report must be announced as an insertion of 1 item at position 2,
        // after the two items already shown.
        assertArrayEquals(new int[]{2, 1}, inserted);
        assertEquals(3, adapter.getItemCount());
    }

    /**
     * Taps the first card's player twice, which counts from the stored views each time, then its
     * share, which raises the video's own likes by one.
     */
    private static void assertViewCountedAndShared(Activity activity, String video, String sharedNode, String name) throws Exception {
        // Both counters are read as the strings stored on the record, and compared as numbers
        // after parsing.
        String views = (String) read(video + "/views");
        String likes = (String) read(video + "/likes");

        tap(row(activity, 0), R.id.url);
        tap(row(activity, 0), R.id.url);
        // Each tap counts from the stored views, so Goal seeded with "4" must end at "6" after two
        // taps.
        assertEquals(String.valueOf(Integer.parseInt(views) + 2), read(video + "/views"));

        tap(row(activity, 0), R.id.share);
        // A share raises the record's own likes by one; Goal seeded with "1" becomes "2".
        assertEquals(String.valueOf(Integer.parseInt(likes) + 1), read(video + "/likes"));
        // The share must also store one record under the shared node, carrying the video's name.
        assertSharedOnce(sharedNode, "Name", name);
        assertShareStarted("text/plain", name);
    }
}
