package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.tap;
import static com.app.graph.ktube.Fixtures.video;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void videoListShowsEveryVideoOnce() {
        video("Video", "Goal", "4", "1");
        video("Video", "Race", "6", "2");

        VideosActivity activity = launch(VideosActivity.class);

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
        tap(row(launch(VideosActivity.class), 1), R.id.like);

        assertEquals(Arrays.asList("Race"), column(launch(LikedVideosActivity.class), R.id.meme_name));
    }

    @Test
    public void videoCardLikesCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        VideosActivity activity = launch(VideosActivity.class);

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
        assertEquals("1", read("VideoReport/" + key + "/likes"));
    }

    @Test
    public void liveVideoCardLikesCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        LiveVideosActivity activity = launch(LiveVideosActivity.class);

        VideoView player = (VideoView) ((ViewGroup) row(activity, 0).findViewById(R.id.url)).getChildAt(0);
        assertEquals("file:///sdcard/Goal.mp4", shadowOf(player).getVideoURIString());
        assertLikeToggles(row(activity, 0), "MyVideoMemes", key, "Name", "Goal",
                R.drawable.ic_thumb_up_red_24dp, R.drawable.ic_thumb_up_grey_24dp, "Like(s)");
        assertViewCountedAndShared(activity, "Video/" + key, "SharedVideoMemes", "Goal");
    }

    @Test
    public void likedVideoCardCountsAViewAndShares() throws Exception {
        String key = video("Video", "Goal", "4", "1");
        tap(row(launch(VideosActivity.class), 0), R.id.like);

        assertViewCountedAndShared(launch(LikedVideosActivity.class), "Video/" + key, "SharedVideoMemes", "Goal");
    }

    /** Taps the first card's player, then its share, for a video whose views were "4" or "3". */
    private static void assertViewCountedAndShared(Activity activity, String video, String sharedNode, String name) throws Exception {
        String views = (String) read(video + "/views");

        tap(row(activity, 0), R.id.url);
        assertEquals(String.valueOf(Integer.parseInt(views) + 1), read(video + "/views"));

        tap(row(activity, 0), R.id.share);
        assertSharedOnce(sharedNode, "Name", name);
        assertShareStarted("text/plain", name);
    }
}
