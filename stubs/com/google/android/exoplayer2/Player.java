// Stand-in for ExoPlayer (not served here): a plain player that decodes nothing; prepare reports
// the media ready when its file can be opened, else a source error.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;
    int REPEAT_MODE_ALL = 2;

    /** Each event a listener doesn't override does nothing. */
    interface EventListener {
        default void onPlaybackStateChanged(int state) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
