// Stand-in for the YouTube Android Player API (see YouTubeBaseActivity). The player is a renderer
// that is not rebuilt here: this view shows no video, it keeps the player's state and logs each
// control it is given (tag "YouTubePlayer"). Its host tells the listener when a video ends.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {
    private static final String TAG = "YouTubePlayer";

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private static class Player implements YouTubePlayer {
        private boolean playing;

        @Override
        public void loadVideo(String videoId) {
            playing = true;
            Log.i(TAG, "loadVideo " + videoId);
        }

        @Override
        public void play() {
            playing = true;
            Log.i(TAG, "play");
        }

        @Override
        public void pause() {
            playing = false;
            Log.i(TAG, "pause");
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            Log.i(TAG, "setFullscreen " + fullscreen);
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }
    }
}
