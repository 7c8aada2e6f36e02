// Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer), which no registry here serves: a platform VideoView with a platform MediaController.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/** A video player filling this layout; playback starts only from its media controller. */
public class BetterVideoPlayer extends FrameLayout {
    /**
     * No callback can be set here, unlike the library player, which reports events.
     */
    private VideoView videoView;
    private MediaController controller;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        controller = new MediaController(context);
        // Added to this layout first, so the video view anchors the controller to this layout.
        videoView.setMediaController(controller);
    }

    /** Sets the video to play; does not start playback. */
    public void setSource(Uri source) {
        videoView.setVideoURI(source);
    }

    /** Pauses playback. */
    public void pause() {
        videoView.pause();
    }

    /** Detaches the media controller, so the user can't start or control playback. */
    public void disableControls() {
        controller.hide();
        videoView.setMediaController(null);
    }
}
