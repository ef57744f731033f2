// Stand-in for ExoPlayer (not served here): a plain player that decodes nothing; prepare reports
// the media ready when its file can be opened, else a source error.
package com.google.android.exoplayer2.ui;

/** The playback controls; this stand-in shows none, so visibility listeners are never called. */
public class StyledPlayerControlView {
    private StyledPlayerControlView() {
    }

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
