/*
 * Shows a finished creation, either a looping video preview or a still photo, and shares it to a
 * chosen app or through the system chooser. The "Module" intent extra picks the mode, and it must
 * be present because equals is called on it directly. In "Edit" mode the extra path is a creation
 * folder: the folder is scanned for its first video and first image, the video is copied into the
 * app's output folder under a randomized name, and the copy is registered with the media store. In
 * any other mode the extra path is itself the video. finalvideopath feeds the path label, the
 * player and every share button. The seek bar, progress bar and fading thumb are kept in step
 * through userPausedVideo, videoPosition and videoSeekCompleted, which the touch, seek and
 * lifecycle callbacks all read and write.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.fenbeza.anniversaryslideshowmaker.AppOpenManager;
import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.MainActivity;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.VideoView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Miscellaneous;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.io.File;
import java.util.Random;

public class ShareAndSaveActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * In "Edit" mode this extra holds the creation folder; in other modes it holds the video file
     * path itself.
     */
    public static final String SOURCE_DIR_PATH_INTENT_KEY = "source_dir_path";
    TextView currentVideoTimeTextView;
    TextView videoDurationTextView;
    ImageView imageView;
    ImageView videoThumbImageView;
    ImageView videoPlayImage;
    VideoView videoView;
    Handler handler = new Handler();
    SeekBar videoSeekBar;
    ProgressBar videoProgressBar;
    View videoProgressBarThumb;
    ValueAnimator videoProgressBarThumbHidingAnimation;
    Runnable videoProgressBarThumbHidingRunnable;
    ViewGroup videoContentsContainer;
    /**
     * Set only for a photo creation by determineWhetherContentVideoOrPhoto; otherwise it stays "".
     */
    String imageSourcePath = "";
    Context context;
    /**
     * True only after a tap paused playback. Lifecycle and seek-bar callbacks read it so they do
     * not restart a video the user stopped.
     */
    boolean userPausedVideo = false;
    /**
     * Saved in onPause and applied in onPrepared, so a re-prepared player resumes where it left
     * off; 0 on first preparation.
     */
    int videoPosition = 0;
    /**
     * Gates seeking: false while a seekTo is pending and set back to true in onSeekComplete, so at
     * most one seek is in flight.
     */
    boolean videoSeekCompleted = true;
    String videoSourcePath = "";
    String videoThumbImagePath = "";
    /**
     * Single path used for display, playback and sharing. Depending on mode and copy outcome it is
     * the copy, the creation's video, or the intent's path.
     */
    String finalvideopath = "";
    /**
     * Decides which preview container is shown and whether lifecycle methods touch the VideoView
     * at all.
     */
    private boolean isContentVideo;

    private File sourceCreationFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        context = this;


        final FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(ShareAndSaveActivity.this, mAdContainerView);
            }
        });


        final FrameLayout btn_back = findViewById(R.id.top_bar_back_button);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Throws if the Module extra is missing, since equals is called on the returned value
        // without a null check.
        if (getIntent().getStringExtra("Module").equals("Edit")) {
            FrameLayout btn_home = findViewById(R.id.top_bar_home_button);
            btn_home.setVisibility(View.GONE);
            sourceCreationFolder = new File(getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY));
            // Must run before the copy below, because it fills videoSourcePath and isContentVideo,
            // which the copy and its fallback depend on.
            determineWhetherContentVideoOrPhoto(sourceCreationFolder);

            // Covers folder creation and the copy. When the copy fails, no partial copy stays and
            // finalvideopath falls back to the creation's own video ("" for a photo creation).
            try {
                File mediastorage = new File(ThisApplication.aslideshowmaker);
                if (!mediastorage.exists()) {
                    mediastorage.mkdirs();
                }

                Random random = new Random();
                int low = 0;
                int high = 100;
                // nextInt(100) returns 0..99, so adding low (0) leaves the range unchanged.
                int result = random.nextInt(high - low) + low;

                // Name is "anniversary_" + a 0..99 number + current millis + a second 0..99
                // number, e.g. 42, then the millis, then 5 gives "anniversary_42<millis>5.mp4".
                // The parts are joined with no separator.
                File outFile = new File(mediastorage, "anniversary_" + result + "" + System.currentTimeMillis() + (random.nextInt(high - low) + low) + ".mp4");
                finalvideopath = outFile.getAbsolutePath();

                File sourceFile = new File(videoSourcePath);
                File destFile = new File(finalvideopath);
                FileOperation.copyFile(sourceFile, destFile);

                try {
                    // On R and later only a scan broadcast is sent. Earlier releases insert a row
                    // into the video table first and then broadcast the returned URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(finalvideopath))));

                    } else {
                        long fileSize = new File(finalvideopath).length();

                        final ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, finalvideopath);
                        values.put(MediaStore.MediaColumns.SIZE, fileSize);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                        // DATE_MODIFIED and DATE_ADDED are given in seconds, while DATE_TAKEN
                        // below stays in milliseconds.
                        values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                        Uri uri;
                        // Inside this pre-R branch, only Q takes the "external" volume URI; older
                        // releases use EXTERNAL_CONTENT_URI.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            uri = MediaStore.Video.Media.getContentUri("external");
                        } else {

                            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        }

                        Uri returnUri = context.getContentResolver().insert(uri, values);

                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri));
                    }
                } catch (Exception e) {
                    // A registration failure is only logged. It does not reach the outer catch, so
                    // the copied file and finalvideopath are kept.
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
                new File(finalvideopath).delete();
                finalvideopath = videoSourcePath;
                if (isContentVideo) {
                    Toast.makeText(this, "Unable to save the video", Toast.LENGTH_LONG).show();
                }
            }
            FrameLayout homeButton = findViewById(R.id.top_bar_home_button);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR_TOP brings an existing MainActivity forward and drops the activities
                    // above it; finish() then closes this screen too.
                    Intent i = new Intent(context, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                }
            });

        } else {
            isContentVideo = true;
            // Non-edit mode always treats the content as a video, using the same path for playback
            // and for the thumbnail decode.
            finalvideopath = getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);
            videoThumbImagePath = getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);
            FrameLayout btn_home = findViewById(R.id.top_bar_home_button);
            btn_home.setVisibility(View.GONE);
        }

        TextView videoPATH = findViewById(R.id.my_video_path);
        videoPATH.setText(finalvideopath);

        LinearLayout whatsapp = findViewById(R.id.btn_whatsapp);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each app button first checks that the target package is installed and shows a
                // toast instead of sharing when it is not.
                if (verifyPackage("com.whatsapp")) {
                    shareVideoWithPackage(new File(finalvideopath), "com.whatsapp");
                } else {
                    Toast.makeText(ShareAndSaveActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();

                }
            }
        });

        LinearLayout facebook = findViewById(R.id.btn_facebook);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (verifyPackage("com.facebook.katana")) {
                    shareVideoWithPackage(new File(finalvideopath), "com.facebook.katana");
                } else {
                    Toast.makeText(ShareAndSaveActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout instagram = findViewById(R.id.btn_instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (verifyPackage("com.instagram.android")) {
                    shareVideoWithPackage(new File(finalvideopath), "com.instagram.android");
                } else {
                    Toast.makeText(ShareAndSaveActivity.this, "Application not found!!!", Toast.LENGTH_LONG).show();
                }
            }
        });

        LinearLayout more = findViewById(R.id.btn_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the static AppOpenManager ad state before leaving for the chooser, just
                // as shareVideoWithPackage does.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    Uri uriToImage = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uriToImage = Uri.fromFile(new File(finalvideopath));
                    } else {
                        uriToImage = FileProvider.getUriForFile(
                                ShareAndSaveActivity.this, "com.fenbeza.anniversaryslideshowmaker.provider", new File(finalvideopath));
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                    intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);
                    startActivity(Intent.createChooser(intent, "Share"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        videoContentsContainer = findViewById(R.id.video_contents_container);
        videoView = findViewById(R.id.video_view);
        videoThumbImageView = findViewById(R.id.video_thumb_image);
        videoPlayImage = findViewById(R.id.video_play_image);
        videoSeekBar = findViewById(R.id.video_seek_bar);
        videoProgressBar = findViewById(R.id.video_progress_bar);
        videoProgressBarThumb = findViewById(R.id.video_progress_bar_thumb);
        currentVideoTimeTextView = findViewById(R.id.current_video_time_text);
        videoDurationTextView = findViewById(R.id.video_duration_text);

        // Starts with the play icon hidden and the thumb transparent, because onPrepared starts
        // playback unless the user paused.
        videoPlayImage.setVisibility(View.GONE);
        videoProgressBarThumb.setAlpha(0.0f);

        videoSeekBar.setOnSeekBarChangeListener(this);

        // Fades the progress thumb out
        videoProgressBarThumbHidingAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
        // 200 ms fade from alpha 1 to 0. With the 500 ms delay in hideVideoProgressThumb, the
        // thumb is gone about 700 ms after the hide is requested.
        videoProgressBarThumbHidingAnimation.setDuration(200);
        videoProgressBarThumbHidingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                videoProgressBarThumb.setAlpha((float) animation.getAnimatedValue());
            }
        });

        videoProgressBarThumbHidingRunnable = new Runnable() {
            @Override
            public void run() {
                videoProgressBarThumbHidingAnimation.start();
            }
        };

        imageView = findViewById(R.id.image_view);

        // Any exception while decoding the preview bitmap is swallowed, leaving that image view
        // empty while the rest of the screen still works.
        if (isContentVideo) {
            imageView.setVisibility(View.GONE);
            try {

                videoThumbImageView.setImageBitmap(new BitmapOperation(context).getBitmapFromPath
                        (videoThumbImagePath));
            } catch (Exception e) {
            }
            // Setting the path starts preparation; play/pause, the saved position and the bar
            // maxima are applied once onPrepared fires.
            videoView.setVideoPath(finalvideopath);
        } else {
            videoContentsContainer.setVisibility(View.GONE);
            try {

                imageView.setImageBitmap(new BitmapOperation(context).getBitmapFromPath(imageSourcePath));
            } catch (Exception e) {
            }
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                // Seeks before start or pause so a resumed player continues from the position
                // saved in onPause rather than from 0.
                videoView.seekTo(videoPosition);
                if (userPausedVideo) {
                    videoView.pause();
                } else {
                    videoView.start();
                }

                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoSeekCompleted = true;
                    }
                });

                // Both bars take the duration in milliseconds as max, so their progress values are
                // playback positions in ms.
                videoSeekBar.setMax(videoView.getDuration());
                videoProgressBar.setMax(videoView.getDuration());

                videoDurationTextView.setText(UtilityClass.stringForDuration(videoView.getDuration()));
            }
        });

        // Hide the thumbnail once the first video frame is rendered
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        videoThumbImageView.setVisibility(View.GONE);
                        break;
                }
                // Returning false reports the event as not handled; the only effect here is hiding
                // the thumbnail.
                return false;
            }
        });

        videoView.setProgressListener(new VideoView.ProgressListener() {
            @Override
            public void onProgress(int currentPosition) {
                // Updates from playback arrive with fromUser false, so onProgressChanged moves the
                // bar, thumb and time text without seeking.
                videoSeekBar.setProgress(currentPosition);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each finger lift toggles between playing and paused, and the play icon and thumb
                // follow the new state.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (userPausedVideo) {
                        videoView.start();
                        videoPlayImage.setVisibility(View.GONE);
                        hideVideoProgressThumb();
                        userPausedVideo = false;
                    } else {
                        videoView.pause();
                        videoPlayImage.setVisibility(View.VISIBLE);
                        showVideoProgressThumb();
                        userPausedVideo = true;
                    }
                }

                // Returns true for every action, so the view consumes all touch events itself.
                return true;
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the player does not go on to
                // report completion.
                Miscellaneous.showSingleButtonDefaultAlert(context, null, "Sorry, problem occurred while playing this video. You can " + "save the video and try with another video player", "OK");
                return true;
            }
        });

    }

    @Override
    public void onPause() {
        // Guarded because a photo creation never gives the VideoView a path. The position is read
        // after pausing so onPrepared can seek back to it.
        if (isContentVideo) {
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();

        }
        super.onPause();
    }

    /**
     * Reports whether the package is installed: getApplicationInfo throws NameNotFoundException
     * when the system cannot find it, which turns the result to false.
     */
    private boolean verifyPackage(String packagename) {
        boolean found = true;
        try {
            getPackageManager().getApplicationInfo(packagename, 0);

        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {

        // Restarts only a video that is paused by the lifecycle; a video the user paused stays
        // paused.
        if (isContentVideo) {
            if (videoView.isPaused()) {
                if (!userPausedVideo) {
                    videoView.start();
                }
            }
        }
        super.onResume();
    }


    public void shareVideoWithPackage(File saveVideo, String packagename) {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            Uri uriToImage = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uriToImage = Uri.fromFile(saveVideo);
            } else {
                uriToImage = FileProvider.getUriForFile(this, "com.fenbeza.anniversaryslideshowmaker.provider", saveVideo);
            }

            // setPackage limits the intent to that single app. If no activity there accepts it,
            // startActivity throws and the catch shows a toast.
            intent.setPackage(packagename);
            intent.putExtra(Intent.EXTRA_STREAM, uriToImage);
            intent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.package_name);

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "This app is not installed", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses for the length of the drag and shows the thumb until onStopTrackingTouch.
        videoView.pause();
        showVideoProgressThumb();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (fromUser) {
            // Drags made while an earlier seek is still pending move only the bars and the label;
            // the player is not seeked.
            if (videoSeekCompleted) {
                // Skip seeks smaller than 100 ms to avoid flooding the player
                if (Math.abs(progress - videoView.getCurrentPosition()) >= 100) {
                    videoSeekCompleted = false;
                    // Example: at 5000 ms a drag to 5050 is skipped (50 < 100), while a drag to
                    // 5200 seeks and closes the gate until onSeekComplete.
                    videoView.seekTo(progress);
                }

            }
        }

        videoProgressBar.setProgress(progress);
        // Places the thumb across the bar's usable width: x + (progress / max) * (barWidth -
        // thumbWidth). For example, 3000 of 12000 on a 1000 px bar with a 40 px thumb puts it 240
        // px in.
        videoProgressBarThumb.setX(videoProgressBar.getX() + (((float) videoProgressBar.getProgress() / videoProgressBar.getMax()) * (videoProgressBar.getWidth() - videoProgressBarThumb.getWidth())));

        currentVideoTimeTextView.setText(UtilityClass.stringForDuration(progress));

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // If the user had paused before dragging, playback stays paused and the thumb stays
        // visible.
        if (userPausedVideo) {

        } else {
            videoView.start();
            hideVideoProgressThumb();
        }
    }

    public void showVideoProgressThumb() {
        // Cancels any pending hide so a delayed fade cannot start after the thumb is shown.
        handler.removeCallbacks(videoProgressBarThumbHidingRunnable);
        // end() jumps the fade to its final value, which sets alpha 0 through the update listener.
        // It must come before setAlpha(1) or it would undo it.
        videoProgressBarThumbHidingAnimation.end();
        videoProgressBarThumb.setAlpha(1.0f);
    }

    public void hideVideoProgressThumb() {
        // Each call posts the runnable again without removing earlier posts;
        // showVideoProgressThumb is what clears them.
        handler.postDelayed(videoProgressBarThumbHidingRunnable, 500);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (isContentVideo) {
            // stopPlayback releases the player, so returning to the screen prepares it again. The
            // thumbnail is shown until the first frame renders once more.
            videoView.stopPlayback();
            videoThumbImageView.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void finish() {
        super.finish();

    }

    public void onBackPressed() {
        super.onBackPressed();
    }


    private void determineWhetherContentVideoOrPhoto(File sourceCreationFolder) {
        Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "0");
        // listFiles returns null when the path is not a readable directory. The defaults then
        // remain: not a video, and both paths "".
        File[] fileList = sourceCreationFolder.listFiles();
        if (fileList != null) {
            Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "1" + ".." + fileList.length);
            // First pass: the first video in listing order becomes the source, and that order is
            // whatever listFiles returns.
            for (int q = 0; q < fileList.length; q++) {
                String fileSource = fileList[q].getAbsolutePath();
                if (FileOperation.isVideoFile(fileSource)) {
                    Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "2");
                    isContentVideo = true;
                    videoSourcePath = fileSource;
                    break;
                }
            }

            // Second pass: the first image becomes the thumbnail of a video creation, or the
            // displayed photo when no video was found.
            for (int q = 0; q < fileList.length; q++) {
                String fileSource = fileList[q].getAbsolutePath();
                Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "3" + ".." + "0" + ".." + fileSource);
                if (FileOperation.isImageFile(fileSource)) {

                    if (isContentVideo) {
                        Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "4");
                        videoThumbImagePath = fileSource;
                        break;
                    } else {
                        Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "5");
                        imageSourcePath = fileSource;
                        break;
                    }


                } else {
                    Log.d("Enter..Touch", "Enter..Touch..Song Path..ShareActivity..." + "3");
                }

            }
        }
    }

}
