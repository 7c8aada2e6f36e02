// Stand-in for BetterVideoPlayer (com.halilibo.bettervideoplayer), which no registry here serves: player event callbacks.
package com.halilibo.bettervideoplayer;

/** Events from a {@link BetterVideoPlayer}. */
public interface BetterVideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
