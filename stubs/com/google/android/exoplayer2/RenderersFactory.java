// Stand-in for ExoPlayer (not served here).
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
