// Stand-in for ExoPlayer (not served here): a plain player that decodes nothing; prepare reports
// the media ready when its file can be opened, else a source error.
package com.google.android.exoplayer2;

import android.net.Uri;

/** The media at a Uri. */
public class MediaItem {
    final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static class Builder {
        private Uri uri;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri);
        }
    }
}
