// Stand-in for ExoPlayer (not served here): a plain player that decodes nothing; prepare reports
// the media ready when its file can be opened, else a source error.
package com.google.android.exoplayer2.audio;

/** Audio attributes; only the default ones are used. */
public class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes();

    private AudioAttributes() {
    }
}
