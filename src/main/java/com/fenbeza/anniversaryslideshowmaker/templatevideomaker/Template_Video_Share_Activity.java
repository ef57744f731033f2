/*
 * Plays a saved video in a loop and shares it to other apps. The file path arrives as the
 * "save_video_path" intent extra and serves both as the player's media URI and as the File handed
 * to share intents. setupPlayer builds a SimpleExoPlayer only while none exists; onPause and
 * onDestroy release it and null the field, so an onResume that follows onPause builds a fresh one.
 * Taps on the video surface pause or resume playback, and the share buttons go through onClick to
 * shareToApp or a system chooser.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.fenbeza.anniversaryslideshowmaker.AppOpenManager;
import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Template_Video_Share_Activity extends AppCompatActivity implements View.OnClickListener, StyledPlayerControlView.VisibilityListener {

    /**
     * Path of the rendered video. Both Uri.parse and new File throw on null, so the launching
     * intent must carry the extra.
     */
    String Share_Video_Path;
    CardView cv_player;
    private SimpleExoPlayer exoplayer;
    public ImageView img_playpause;
    TextView failedvideo;
    /**
     * Tracks what the user last asked for through surface taps, not the player's real state; set
     * back to true whenever a new player is built with playWhenReady on.
     */
    private boolean isPlaying = true;
    /**
     * Set to true before each setupPlayer call and cleared on the first STATE_READY after it.
     */
    private boolean firstFrameRendered = true;
    public TextView my_video_path;
    private StyledPlayerView player_view;
    private ThisApplication myApplication;
    /**
     * Kept so a later setupPlayer call can apply the same list to the existing player; replaced by
     * an empty list when the player is released.
     */
    private List<MediaItem> playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_video_share);

        // Banner loading is posted to the container's message queue, so it runs after onCreate
        // returns rather than inside it.
        final FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(Template_Video_Share_Activity.this, mAdContainerView);
            }
        });

        myApplication = (ThisApplication) getApplication();
        Share_Video_Path = getIntent().getStringExtra("save_video_path");

        cv_player = findViewById(R.id.cv_player);
        failedvideo = findViewById(R.id.failedvideo);
        img_playpause = findViewById(R.id.img_playpause);
        player_view = findViewById(R.id.player_view);

        my_video_path = findViewById(R.id.my_video_path);
        my_video_path.setText(Share_Video_Path);

        player_view.setControllerVisibilityListener(this);
        // The built-in controller stays hidden; pause and resume come only from the surface tap
        // listener set in setupPlayer.
        this.player_view.setUseController(false);
        player_view.requestFocus();

        firstFrameRendered = true;
        // onResume runs right after onCreate and calls setupPlayer again, so that second call
        // finds the player already built and only sets the media list and prepares again.
        setupPlayer();

        if (player_view != null) {
            player_view.onResume();
        }

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.btn_whatsapp).setOnClickListener(this);
        findViewById(R.id.btn_facebook).setOnClickListener(this);
        findViewById(R.id.btn_instagram).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player_view != null) {
            player_view.onPause();
        }

        // Nulling the field after release is what makes the next setupPlayer build a new player
        // instead of touching a released one.
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            playlist = Collections.emptyList();
        }
    }

    @Override
    public void onDestroy() {
        if (player_view != null) {
            player_view.onPause();
        }

        // The null check skips a second release when onPause has already released the player.
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            playlist = Collections.emptyList();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        firstFrameRendered = true;
        setupPlayer();
        if (player_view != null) {
            player_view.onResume();
        }
    }

    /**
     * Always yields a one-item list wrapping Share_Video_Path.
     */
    private List<MediaItem> buildMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();

        mediaItems.add(createMediaItem(Uri.parse(Share_Video_Path)));

        return mediaItems;
    }

    private static MediaItem createMediaItem(Uri uri) {
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(uri);
        return builder.build();
    }

    public void setupPlayer() {
        // Only the first call after creation or release builds the player, its listener and the
        // tap handler; later calls go straight to setting the media list.
        if (exoplayer == null) {
            failedvideo.setVisibility(View.INVISIBLE);
            playlist = buildMediaItems();
            if (playlist.isEmpty()) {
                return;
            }

            exoplayer = new SimpleExoPlayer.Builder(this, myApplication.createRenderersFactory(false)).build();
            exoplayer.addListener(new Player.EventListener() {
                public void onPlayerError(ExoPlaybackException error) {

                    // Any playback error swaps the player card for the failure text;
                    // onPlaybackStateChanged swaps them back if the player later becomes ready.
                    failedvideo.setVisibility(View.VISIBLE);
                    cv_player.setVisibility(View.INVISIBLE);

                    if (Template_Video_Share_Activity.isSourceFailure(error)) {
                        setupPlayer();
                    }
                }

                @Override
                public void onPlaybackStateChanged(int playbackState) {

                    // The player card is shown and the error text and
                    // pause icon are hidden once playback can start.
                    if (playbackState == Player.STATE_READY) {
                        img_playpause.setVisibility(View.INVISIBLE);
                        failedvideo.setVisibility(View.INVISIBLE);
                        cv_player.setVisibility(View.VISIBLE);
                        if (playbackState == Player.STATE_READY && firstFrameRendered) {
                            firstFrameRendered = false;
                        }
                    }

                }
            });
            // Passing true lets ExoPlayer request audio focus itself and react when focus is lost.
            exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, /* handleAudioFocus= */ true);
            exoplayer.setPlayWhenReady(true);
            isPlaying = true;
            player_view.setPlayer(exoplayer);

            // When the view exposes no surface view, no tap listener is attached and playback
            // cannot be paused by tapping.
            if (player_view.getVideoSurfaceView() != null) {
                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener stays attached after release, so a tap while the field is
                        // null must not touch the player.
                        if (exoplayer == null) {
                            return;
                        }
                        if (isPlaying) {
                            img_playpause.setVisibility(View.VISIBLE);
                            exoplayer.setPlayWhenReady(false);
                            isPlaying = false;
                        } else {
                            isPlaying = true;
                            exoplayer.setPlayWhenReady(true);
                            img_playpause.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        }

        // resetPosition false keeps the current playback position when the same one-item list is
        // set again on an existing player.
        exoplayer.setMediaItems(playlist, /* resetPosition= */ false);
        // With a single item, REPEAT_MODE_ALL loops the video without end.
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoplayer.prepare();
    }

    public static boolean isSourceFailure(ExoPlaybackException exception) {
        if (exception.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = exception.getSourceException();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Built on every click, even for the back button; only the share branches use it.
        File shareFile = new File(Share_Video_Path);

        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();

        } else if (id == R.id.btn_whatsapp) {

            // Each direct-share button first checks that its target package is installed, so a
            // missing app gets a toast instead of a launch attempt.
            if (verifyPackage("com.whatsapp")) {
                shareToApp(shareFile, "com.whatsapp");
            } else {
                Toast.makeText(Template_Video_Share_Activity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.btn_facebook) {

            if (verifyPackage("com.facebook.katana")) {
                shareToApp(shareFile, "com.facebook.katana");
            } else {
                Toast.makeText(Template_Video_Share_Activity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.btn_instagram) {

            if (verifyPackage("com.instagram.android")) {
                shareToApp(shareFile, "com.instagram.android");
            } else {
                Toast.makeText(Template_Video_Share_Activity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }

        } else if (id == R.id.btn_more) {

            // Resets the shared app-open ad state in AppOpenManager before another app is opened,
            // as shareToApp does.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                Uri videoUri = null;
                // Before Android N a file URI can be passed directly; from N on, exposing one to
                // another app throws FileUriExposedException, so a content URI comes from
                // FileProvider, whose authority string must match the provider declared for this
                // app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    videoUri = Uri.fromFile(shareFile);
                } else {
                    videoUri = FileProvider.getUriForFile(Template_Video_Share_Activity.this, "com.fenbeza.anniversaryslideshowmaker.provider", shareFile);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                // The caption joins the shared text constant and the package name with one space.
                shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
                startActivity(chooserIntent);
            } catch (Exception e) {
                // Failures in the chooser branch are only printed; the user sees no toast, unlike
                // shareToApp.
                e.printStackTrace();
            }
        }
    }

    private boolean verifyPackage(String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not visible to
            // this app, and that is read as not installed.
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * setPackage limits the intent to packageName. If that app cannot handle it, startActivity
     * throws and the toast is shown instead.
     */
    public void shareToApp(File file, String packageName) {

        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            Uri videoUri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                videoUri = Uri.fromFile(file);
            } else {
                videoUri = FileProvider.getUriForFile(Template_Video_Share_Activity.this, "com.fenbeza.anniversaryslideshowmaker.provider", file);
            }
            shareIntent.setPackage(packageName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
            startActivity(shareIntent);


        } catch (Exception e) {
            // Any exception in the block, not only a failed launch, shows this toast.
            Toast.makeText(Template_Video_Share_Activity.this, "This app is not installed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Left empty: the controller is disabled, so there is nothing to react to.
     */
    @Override
    public void onVisibilityChange(int visibility) {

    }
}
