package com.app.graph.ktube;

import static com.app.graph.ktube.Fixtures.column;
import static com.app.graph.ktube.Fixtures.launch;
import static com.app.graph.ktube.Fixtures.assertLikeToggles;
import static com.app.graph.ktube.Fixtures.assertShareStarted;
import static com.app.graph.ktube.Fixtures.assertSharedOnce;
import static com.app.graph.ktube.Fixtures.post;
import static com.app.graph.ktube.Fixtures.read;
import static com.app.graph.ktube.Fixtures.row;
import static com.app.graph.ktube.Fixtures.tap;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoReportScreensTest {

    @Before
    public void signIn() throws Exception {
        Fixtures.reset();
        Fixtures.signIn("me@example.com");
    }

    @Test
    public void photoReportListShowsEveryReportOnce() throws Exception {
        post("PhotoReport", "Flood", "7", "3", "me@example.com");
        post("PhotoReport", "Fire", "5", "1", "other@example.com");

        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        assertEquals(Arrays.asList("Flood", "Fire"), column(activity, R.id.meme_name));
        assertEquals(Arrays.asList("7 Views", "5 Views"), column(activity, R.id.views));
    }

    @Test
    public void likedPhotoReportListShowsEveryReportOnce() throws Exception {
        post("PhotoReport", "Flood", "7", "3", "me@example.com");
        post("PhotoReport", "Fire", "5", "1", "other@example.com");

        LikedIreportPhotoActivity activity = launch(LikedIreportPhotoActivity.class);

        assertEquals(Arrays.asList("Flood", "Fire"), column(activity, R.id.meme_name));
    }

    @Test
    public void photoReportCardLikesCountsAViewAndShares() throws Exception {
        String key = post("PhotoReport", "Flood", "7", "3", "me@example.com");
        PhotoReportActivity activity = launch(PhotoReportActivity.class);

        assertLikeToggles(row(activity, 0), "MyPhotoReport", key, "Name", "Flood",
                R.drawable.ic_thumb_up_red_24dp, R.drawable.ic_thumb_up_grey_24dp, "Likes");

        tap(row(activity, 0), R.id.imageView);
        assertEquals("8", read("PhotoReport/" + key + "/views"));

        tap(row(activity, 0), R.id.share);
        assertSharedOnce("SharedPhotoReport", "Name", "Flood");
        assertShareStarted("image/*", "Flood");
    }
}
