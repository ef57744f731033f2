/*
 * Plays one audio Uri through a MediaPlayer and keeps it inside a window from startPosition to
 * endPosition, in milliseconds, with an optional volume fade before the end. load creates the
 * player and resets the window to the whole track. play seeks to the start and launches a BgThread
 * that polls the position every 5 ms, and stop ends that thread and releases the player, so load
 * must run again before the next play.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class CustomMusicPlayer {

    private Context context;
    private MediaPlayer mediaPlayer;
    private BgThread bgThread;

    private int duration;
    public int startPosition;
    public int endPosition;
    public int endingFadeOutDuration;   // fade-out length before the end position
    /**
     * Also passed to the MediaPlayer's own looping, so with looping on the track also restarts at
     * the real end of the file.
     */
    public boolean looping = true;
    public boolean muted = false;
    private boolean paused = false;

    public CustomMusicPlayer(Context context) {
        this.context = context;
    }

    /**
     * If loading throws, the window fields stay zeroed rather than keeping the previous track's
     * values; after success the window is the full duration with no fade.
     */
    public void load(Uri audioPath) throws Exception {
        this.duration = 0;
        this.startPosition = 0;
        this.endPosition = 0;
        this.endingFadeOutDuration = 0;

        mediaPlayer = MediaPlayer.create(this.context, audioPath);
        // The current looping and muted flags are applied to the new player, since setters called
        // before load had no player, or an older one, to act on.
        this.setupLoop();
        this.setupMute();

        this.duration = mediaPlayer.getDuration();
        this.startPosition = 0;
        this.endPosition = this.duration;
        this.endingFadeOutDuration = 0;
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(this.startPosition);
            mediaPlayer.start();

            // Any earlier polling thread is told to finish, so only one thread adjusts volume and
            // seeks on this player.
            if (bgThread != null) {
               bgThread.finish();
            }
            bgThread = new BgThread(mediaPlayer);
            bgThread.start();

            paused = false;
        }
    }

    public void stop() {
        if (bgThread != null) {
            bgThread.finish();
            bgThread = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

            paused = false;
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void resume() {
        // Only a pause() call arms resume, so resume after stop or before play does nothing.
        if (mediaPlayer != null && paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    private void setupMute() {
        if (mediaPlayer == null) {
            return;
        }

        if (muted) {
            mediaPlayer.setVolume(0, 0);
        } else {
            mediaPlayer.setVolume(1, 1);
        }
    }

    private void setupLoop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(this.looping);
        }
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setEndingFadeOutDuration(int endingFadeOutDuration) {
        this.endingFadeOutDuration = endingFadeOutDuration;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        this.setupLoop();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        this.setupMute();
    }

    //------------------------------------
    public int getDuration() { return this.duration; }
    public int getStartPosition() { return this.startPosition; }
    public int getEndPosition() { return this.endPosition; }
    public int getEndingFadeOutDuration() { return this.endingFadeOutDuration; }
    public boolean isLooping() { return this.looping; }
    public boolean isMuted() { return this.muted; }

    /**
     * Reads the outer window, fade and flag fields on every pass, so setters take effect within
     * about 5 ms; it runs until finish() is called.
     */
    private class BgThread extends Thread {
        private MediaPlayer player;
        /**
         * -1 makes the first fade pass always set the volume, since any computed volume lies in
         * 0..1.
         */
        private float currentVolume = -1;
        private boolean finished = false;

        BgThread(MediaPlayer player) {
            this.player = player;
        }

        public void finish() {
            this.finished = true;
            this.player = null;
        }

        @Override
        public void run() {
            super.run();
            while (!finished && player != null) {
                int position = 0;
                try {
                    position = player.getCurrentPosition();
                } catch (Exception exception) { }

                // handle ending fade out
                if (endingFadeOutDuration > 0) {
                    // Volume is the time left to the end over the fade length, clamped to 0..1:
                    // end 30000, fade 1000 and position 29500 give 0.5; positions before 29000
                    // give 1, at or past the end 0.
                    float progress = (float)(endPosition - position) / (float)endingFadeOutDuration;
                    progress = Math.min(Math.max(progress, 0), 1.0f);
                    // Muting wins over the fade, since setVolume here would otherwise undo
                    // setupMute's zero volume.
                    if (muted) {
                        progress = 0.0f;
                    }

                    if (progress != currentVolume) {
                        try {
                            player.setVolume(progress, progress);
                        } catch (Exception exception) { }
                    }
                    currentVolume = progress;
                }

                // looping
                try {
                    // Seeking back whenever the position leaves the window in either direction
                    // makes the window, not the file, the loop.
                    if (looping && (position >= endPosition || position < startPosition)) {
                        player.seekTo(startPosition);
                    }
                } catch (Exception exception) { }

                try {
                    Thread.sleep(5);
                } catch (Exception exception) { }
            }
        }
    }
}
