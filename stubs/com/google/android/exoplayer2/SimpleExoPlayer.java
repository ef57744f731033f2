// Stand-in for ExoPlayer (not served here): a plain player that decodes nothing; prepare reports
// the media ready when its file can be opened, else a source error.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();
    private final List<MediaItem> mediaItems = new ArrayList<>();
    private boolean playWhenReady;
    private int repeatMode;
    private boolean released;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
            this(context);
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    private SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setMediaItems(List<MediaItem> items, boolean resetPosition) {
        mediaItems.clear();
        mediaItems.addAll(items);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Opens each item's media; on the main thread, after the caller returns, reports
     * STATE_READY when all open, else a source error with the failure.
     */
    public void prepare() {
        IOException failure = null;
        for (MediaItem item : mediaItems) {
            try (InputStream in = open(item.uri)) {
                if (in == null) {
                    throw new FileNotFoundException(String.valueOf(item.uri));
                }
            } catch (IOException | RuntimeException e) {
                failure = e instanceof IOException ? (IOException) e : new IOException(e);
                break;
            }
        }
        IOException error = failure;
        main.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                if (released) {
                    return;
                }
                if (error == null) {
                    listener.onPlaybackStateChanged(STATE_READY);
                } else {
                    listener.onPlayerError(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, error));
                }
            }
        });
    }

    /** A plain path or file: Uri opens as a file, any other through the content resolver. */
    private InputStream open(Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return context.getContentResolver().openInputStream(uri);
    }

    public void release() {
        released = true;
        listeners.clear();
    }
}
