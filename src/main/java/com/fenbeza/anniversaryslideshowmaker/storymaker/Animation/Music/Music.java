/*
 * Prepares background music for a slideshow: set picks the audio from a type code, reads its
 * duration in seconds and fits an end position and fade-out to the animation length. In preview it
 * loads a CustomMusicPlayer and hands it that window in milliseconds; with forVideo set only the
 * computed values are kept for the getters, and the playback calls do nothing. setForVideo,
 * setDeviceMusicUri and setPlayFullMusic must come before set, since set reads them.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

public class Music {

    private Context context;

    private boolean enabled;
    private boolean perfectlyLooped;
    private Uri musicUri;
    private float musicDuration;
    private float musicEndPosition;
    private float fadeOutDuration;

    private CustomMusicPlayer musicPlayer;
    private boolean forVideo = false;

    private Uri deviceMusicUri; // if user select music from device, only this variable will be valid
    private boolean playFullMusic = false;

    public Music(Context context) {
        this.context = context;
        this.musicPlayer = new CustomMusicPlayer(context);
    }

    public void setForVideo(boolean forVideo) {
        this.forVideo = forVideo;
    }

    public void setDeviceMusicUri(Uri uri) {
        this.deviceMusicUri = uri;
        try {
            // Grants this app's own package read access to the chosen Uri; a failure is ignored
            // here.
            this.context.grantUriPermission(this.context.getPackageName(), this.deviceMusicUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception exception) {}
    }

    public void setPlayFullMusic(boolean playFullMusic) { this.playFullMusic = playFullMusic; }

    /**
     * Main type 0 turns music off, 1 uses the device Uri and any other value asks MusicData for a
     * bundled track; device music is never treated as perfectly looped.
     */
    public void set(int musicMainType, int musicSubType, float animationDuration) {
        this.enabled = true;
        this.perfectlyLooped = true;
        this.musicUri = null;

        if (musicMainType == 0) {
            this.enabled = false;
            this.perfectlyLooped = false;
        } else if (musicMainType == 1) {
            this.musicUri = this.deviceMusicUri;
            this.perfectlyLooped = false;
        } else {
            this.musicUri = MusicData.getMusicUri(this.context, musicMainType, musicSubType);
            this.perfectlyLooped = MusicData.perfectlyLooped(musicMainType, musicSubType);
        }

        if (this.enabled) {
            this.musicDuration = 0.0f;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this.context, this.musicUri);
                // METADATA_KEY_DURATION is in milliseconds, so 184000 becomes 184.0 seconds. If
                // reading fails, the duration stays 0 until the player gives it below.
                this.musicDuration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))/1000.0f;
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception exception) {}
            }

            this.musicEndPosition = this.musicDuration;
            // The fade is reset here because setupValuesAccordingToAnimationDuration only ever
            // sets it to 1, so a perfectly looped short track plays with no fade.
            this.fadeOutDuration = 0.0f;
            this.setupValuesAccordingToAnimationDuration(animationDuration);

            if (!this.forVideo) {
                try {
                    this.musicPlayer.load(this.musicUri);
                    // Without the metadata, the duration the player reads sets the window.
                    if (this.musicDuration == 0.0f) {
                        this.musicDuration = this.musicPlayer.getDuration() / 1000.0f;
                        this.setupValuesAccordingToAnimationDuration(animationDuration);
                    }
                    // With playFullMusic the player keeps the end at the full track length with no
                    // fade, as load left it.
                    if (!this.playFullMusic) {
                        this.musicPlayer.setEndPosition((int) (this.musicEndPosition * 1000));
                        this.musicPlayer.setEndingFadeOutDuration((int) (this.fadeOutDuration * 1000));
                    }
                } catch (Exception exception) {
                    Toast.makeText(this.context, "Music can't be loaded", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fits the music to animationDuration seconds. A track at least that long ends with the
     * animation and fades for 1 s, so 60 s of music and a 30 s show give end 30. A shorter,
     * perfectly looped track repeats whole.
     */
    private void setupValuesAccordingToAnimationDuration(float animationDuration) {
        if (this.musicDuration >= animationDuration) {
            this.musicEndPosition = animationDuration;
            this.fadeOutDuration = 1.0f;
        } else {
            if (this.perfectlyLooped) {
                this.musicEndPosition = this.musicDuration;
            } else {
                float normalFadeOutDuration = 5.0f;

                // endPosition here is the shortest final partial loop that may play, the lesser of
                // half the track and 5 s; loopCount is at least 1 because the track is shorter
                // than the animation.
                float endPosition = Math.min(this.musicDuration/2, normalFadeOutDuration);
                float loopDuration = this.musicDuration;
                int loopCount = (int)(animationDuration / loopDuration);
                float lastLoopDuration = animationDuration - loopCount*loopDuration;
                if (lastLoopDuration <= 0) {
                    this.musicEndPosition = loopDuration;
                } else if (lastLoopDuration >= endPosition) {
                    this.musicEndPosition = loopDuration;
                } else {
                    // Otherwise the loop is shortened so the whole loops leave exactly that tail:
                    // 20 s of music in a 42 s show gives 2 loops and a 2 s remainder, under 5 s,
                    // so the end becomes (42 - 5) / 2 = 18.5 s and the third pass plays 5 s. With
                    // 50 s the remainder is 10 s and the full 20 s loop is kept.
                    this.musicEndPosition = (animationDuration - endPosition) / loopCount;
                }

                if (this.musicEndPosition > loopDuration) {
                    this.musicEndPosition = loopDuration;
                }

                // Loops of 3 s or less get no fade.
                if (this.musicEndPosition > 3.0f) {
                    this.fadeOutDuration = 1.0f;
                }
            }
        }
    }

    public void play() {
        if (this.enabled && !this.forVideo) {
            this.musicPlayer.play();
        }
    }

    public void stop() {
        if (this.enabled && !this.forVideo) {
            this.musicPlayer.stop();
        }
    }

    public void pause() {
        if (this.enabled && !this.forVideo) {
            this.musicPlayer.pause();
        }
    }

    public void resume() {
        if (this.enabled && !this.forVideo) {
            this.musicPlayer.resume();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Uri getMusicUri() {
        return musicUri;
    }

    public float getMusicDuration() {
        return musicDuration;
    }

    public float getMusicEndPosition() {
        return musicEndPosition;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    public void setMuted(boolean muted) {
        this.musicPlayer.setMuted(muted);
    }
    public boolean isMuted() {
        return this.musicPlayer.isMuted();
    }
}
