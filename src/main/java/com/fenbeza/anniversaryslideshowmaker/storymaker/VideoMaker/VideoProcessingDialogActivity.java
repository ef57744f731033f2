/*
 * Renders a slideshow animation off-screen into 640x640 bitmap frames and either encodes them into
 * a video with SlideshowVideoExporter or saves one still image, while showing progress in a
 * dialog-styled activity. The caller must call set() before launching it, because onCreate reads
 * the static bitmaps, model and watermark flag. onCreate configures the AnimationView and starts
 * the exporter on a BackGroundTask before playing. Each onProgress callback captures and writes
 * one frame, and onCompleted finalizes the export and saves the files on a background thread
 * before opening the share page. Cancel, failure and finish share the stopRequested and
 * exportFailed flags, and finish clears the statics and deletes the cache file.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.fenbeza.anniversaryslideshowmaker.InterstitialUtils;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationModel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.JsonOperator;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.ShareAndSaveActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.PressedStateOnTouchListener;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.io.File;

public class VideoProcessingDialogActivity extends AppCompatActivity implements AnimationView.VideoListener {
    /**
     * Static so that set() can hand the inputs to the instance that onCreate later builds;
     * finish() resets all three.
     */
    private static Bitmap[] videoBitmaps;
    private static AnimationModel animationModel;
    private static boolean watermarkEnabled;

    /**
     * The back key is ignored, so rendering ends only through cancel, completion or the failure
     * alert.
     */
    public void onBackPressed() {
    }

    public AnimationView animationView;
    public View cancelVideoRenderingButton;
    private View videoProcessingDialog;
    private ProgressBar loadingBar;
    private ProgressBar progressBar;
    private TextView progressText;
    private File temporaryCreationVideoCacheFile;
    public SlideshowVideoExporter recorder;
    /**
     * Read once when the activity is constructed; it is used for analytics and carried in the
     * completion broadcast.
     */
    public int templateId = SelectedMemoryCategoryInfo.getInstance().getTemplateId();
    private int videoWidth;
    private int videoHeight;
    /**
     * One buffer is reused for every captured frame, and the frame drawn in onCompleted becomes
     * the thumbnail or the saved photo.
     */
    public Bitmap animationViewBitmap;
    public Canvas animationViewBitmapCanvas;
    /**
     * Lets the first onProgress swap the indeterminate loading bar for the percentage bar, and no
     * later call.
     */
    private boolean progressAtLeastOnce = false;
    /**
     * Set by stopAnimationView. Posted frame runnables check it before writing, and onStop checks
     * it so that it doesn't pause a render that has already ended.
     */
    private boolean stopRequested = false;
    /**
     * Set on a background thread when the exporter can't start or the video can't be copied; the
     * UI step that follows then reports the failure.
     */
    private boolean exportFailed = false;
    /**
     * Counts onProgress calls; it is the numerator of the displayed percentage.
     */
    private int frameCounter = 0;
    /**
     * Created while the activity is constructed on the main thread, so BackGroundTask posts
     * through it run on the UI thread.
     */
    public Handler uiHandler = new Handler();

    private String creationFolderName = SelectedMemoryCategoryInfo.getInstance().getCreationFolderName();
    private MemoryCategory memoryCategory = SelectedMemoryCategoryInfo.getInstance().getMemoryCategory();

    /**
     * Must run before the activity starts. It stores the references as given.
     */
    public static void set(Bitmap[] videoBitmaps, AnimationModel animationModel, boolean watermarkEnabled) {
        VideoProcessingDialogActivity.videoBitmaps = videoBitmaps;
        VideoProcessingDialogActivity.animationModel = animationModel;
        VideoProcessingDialogActivity.watermarkEnabled = watermarkEnabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_video_processing_dialog);

        setFinishOnTouchOutside(false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findAllViews();

        try {
            Point screenSize = UtilityClass.getScreenSize(this);
            // The output size is fixed at 640x640 whatever the screen; the screen size is only
            // used to move the view out of sight.
            videoWidth = 640;
            videoHeight = 640;

            animationViewBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            animationViewBitmapCanvas = new Canvas(animationViewBitmap);

            // Render the view off-screen so it is not visible while frames are captured
            Helper.setViewsWidthHeight(animationView, videoWidth, videoHeight);
            // Twice the screen width and height lies past the visible area, so the view still
            // draws but is never seen.
            Helper.setViewsXY(animationView, screenSize.x * 2, screenSize.y * 2);
            animationView.setWatermarkEnabled(watermarkEnabled);
            animationView.setVideoListener(this);
            animationView.setForVideo(true);
            // 60 frames per second, matching the 60.0F the exporter is built with, so frame counts
            // and durations agree.
            animationView.setFrameRate(60f);
            animationView.setAnimatingBitmaps(videoBitmaps);
            animationView.setAnimationModel(animationModel);
            animationView.configure();

            temporaryCreationVideoCacheFile = FileOperation.getTemporaryCreationVideoCacheFile(this);
            // Removes any stale file at the cache path before the exporter writes to it.
            FileOperation.deleteFileOrDirectory(temporaryCreationVideoCacheFile);

            // Only animatable models get an exporter. recorder stays null otherwise, and every
            // later use of it is behind the same isAnimatable check.
            if (animationView.isAnimatable()) {
                recorder = new SlideshowVideoExporter(this, temporaryCreationVideoCacheFile.getAbsolutePath(), videoWidth, videoHeight, 60.0F);
                recorder.setTotalDuration(animationView.getDuration());

                recorder.setAudioEnabled(animationView.isMusicEnabled());
                recorder.setAudioUri(animationView.getMusicUri());
                recorder.setSlideDuration(animationView.getMusicEndPosition());
                recorder.setFadeDuration(animationView.getMusicFadeDuration());
            }

            // Cancel stays disabled until the exporter has been started and playback begun; an
            // exporter that fails to start is released through failureAction.
            cancelVideoRenderingButton.setEnabled(false);
            // recorder.start() runs off the UI thread. Its failure, including a LinkageError, only
            // sets exportFailed, and the posted UI step acts on that flag.
            BackGroundTask initTask = new BackGroundTask(new Runnable() {
                @Override
                public void run() {
                    if (animationView.isAnimatable()) {
                        try {
                            recorder.start();
                        } catch (Exception | LinkageError ex) {
                            exportFailed = true;
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // An exporter that didn't start can write no frame, so nothing is played.
                    if (exportFailed) {
                        failureAction();
                        return;
                    }
                    animationView.play();
                    cancelVideoRenderingButton.setEnabled(true);
                }
            });
            initTask.start();

            // The listener is attached now but does nothing until the UI step enables the button.
            setCancelButtonAction();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    //Find all views.
    private void findAllViews() {
        videoProcessingDialog = findViewById(R.id.video_processing_dialog);
        loadingBar = findViewById(R.id.loading_bar);
        progressBar = findViewById(R.id.video_saving_progress_bar);
        progressText = findViewById(R.id.progress_text);
        cancelVideoRenderingButton = findViewById(R.id.cancel_video_rendering_button);
        animationView = findViewById(R.id.animation_view);
    }

    private void setCancelButtonAction() {
        cancelVideoRenderingButton.setOnTouchListener(new PressedStateOnTouchListener());
        cancelVideoRenderingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap already queued when onCompleted disabled the button must not release the
                // exporter while the end task saves the video.
                if (!v.isEnabled()) {
                    return;
                }
                cancel();
                finish();
            }
        });
    }

    @Override
    public void onProgress() {
        // Video updates are held while a frame is captured. The hold is lifted only after
        // writeFrame returns, so the animation does not advance between the draw and the write.
        if (animationView.isAnimatable()) {
            animationView.setVideoUpdateHeld(true);
            animationView.post(new Runnable() {
                @Override
                public void run() {
                    // After cancel or a failure the exporter is being released: no more frames.
                    if (stopRequested) {
                        return;
                    }
                    try {
                        // The layer-bitmap drawing mode is switched on only around the capture
                        // draw and switched off again before the frame is written.
                        animationView.setUseAnimationLayerBitmapDrawing(true);
                        animationView.draw(animationViewBitmapCanvas);
                        animationView.setUseAnimationLayerBitmapDrawing(false);
                        recorder.writeFrame(animationViewBitmap);
                        animationView.setVideoUpdateHeld(false);
                    } catch (Exception | OutOfMemoryError ex) {
                        failureAction();
                    }
                }
            });
        }

        if (!progressAtLeastOnce) {
            loadingBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        progressAtLeastOnce = true;
        frameCounter++;

        // The cast truncates the percentage, for example frame 30 of 600 total frames gives 0.05 *
        // 100 = 5, shown as "5%".
        int value = (int) (((float) frameCounter / animationView.getTotalFrames()) * 100);

        progressText.setText(value + "%");
        progressBar.setProgress(value);
    }

    @Override
    public void onCompleted() {
        // Disabled first so that a cancel tap arriving during the save is dropped by the enabled
        // check in the click handler.
        cancelVideoRenderingButton.setEnabled(false);
        loadingBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // A final draw leaves the last frame in animationViewBitmap for the thumbnail or the
        // photo.
        animationView.draw(animationViewBitmapCanvas);

        BackGroundTask endTask = new BackGroundTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The creation folder is emptied before the new video or image, thumbnail and
                    // data file are written into it.
                    deleteAllContentsFromCreationFolder();

                    if (animationView.isAnimatable()) {
                        try {
                            // A drainAudio failure is swallowed so that release(true) still runs;
                            // the cancel path calls release(false) instead.
                            recorder.drainAudio();
                        } catch (Exception ex) {
                        }
                        recorder.release(true);

                        saveCreatedVideo();
                        // If the copy failed, the thumbnail, data file, analytics and sound are
                        // skipped, and the UI step reports the failure.
                        if (exportFailed) {
                            return;
                        }
                        saveVideoThumbImage();
                    } else {
                        saveCreationImage();
                    }

                    saveCreationData();
                    recordAnalyticData();
                    playSuccessSound();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Without the video there is nothing to share: the failure is reported instead.
                if (exportFailed) {
                    failureAction();
                    return;
                }
                // Setting stopRequested here keeps onStop from showing "Rendering paused" when the
                // share page or the ad covers this activity.
                stopAnimationView();
                openSharePage();
                // Other components learn of the new memory through this broadcast, which carries
                // the template id.
                Intent newMemoryCreatedBroadcastIntent = new Intent("new_memory_created_broadcast_action");
                newMemoryCreatedBroadcastIntent.putExtra("new_memory_template_id_key", templateId);
                sendBroadcast(newMemoryCreatedBroadcastIntent);
                finish();
            }
        });
        endTask.start();
    }

    public void deleteAllContentsFromCreationFolder() {
        File creationFolder = FileOperation.getCreationFolder(this, creationFolderName);
        FileOperation.deleteAllContentsOfDirectory(creationFolder);
    }

    /**
     * Copies the exporter's cache file into the creation folder. Any exception sets exportFailed,
     * and finish() later deletes the cache file either way.
     */
    public void saveCreatedVideo() {
        try {
            File copyVideoToFile = FileOperation.getCreationVideoFile(FileOperation.getCreationFolder(this, creationFolderName));
            FileOperation.copyFile(temporaryCreationVideoCacheFile, copyVideoToFile);
        } catch (Exception ex) {
            exportFailed = true;
        }
    }

    /**
     * Saves the last drawn frame as the video thumbnail; failures are ignored and don't affect
     * exportFailed.
     */
    public void saveVideoThumbImage() {
        try {
            FileOperation.saveImageToFile(animationViewBitmap, FileOperation.getCreationVideoThumbImageFile(FileOperation.getCreationFolder(this, creationFolderName)), false, 80);
        } catch (Exception ex) {
        }
    }

    /**
     * Used for non-animatable models: the single rendered frame is the whole creation. Failures
     * are ignored.
     */
    public void saveCreationImage() {
        try {
            File saveImageToFile = FileOperation.getCreationImageFile(FileOperation.getCreationFolder(this, creationFolderName));
            FileOperation.saveImageToFile(animationViewBitmap, saveImageToFile, true, 100);
        } catch (Exception ex) {
        }
    }

    public void saveCreationData() {
        File creationInfoTextFile = FileOperation.getCreationInfoTextFile(FileOperation.getCreationFolder(this, creationFolderName));
        // The category id is stored as a string under the key memory_category_id in the creation
        // info file.
        JsonOperator.setValues(new String[]{"memory_category_id"}, new String[]{memoryCategory.getId() + ""}, creationInfoTextFile);
    }

    public void recordAnalyticData() {
        MemoryAnalytics memoryAnalytics = new MemoryAnalytics(this);
        memoryAnalytics.recordIsMemoryVideoOrPhoto(animationView.isAnimatable());
        memoryAnalytics.recordMemoryData(animationModel, templateId);
        memoryAnalytics.recordMemoryCategory(memoryCategory);
        memoryAnalytics.recordMemoryTemplateData(templateId);

        // Video length is recorded only for animated memories, since a photo has no duration.
        if (animationView.isAnimatable()) {
            memoryAnalytics.recordVideoMemoryLengthRange(animationView.getDuration());
        }
    }

    public void openSharePage() {
        // The share page starts only from onAdClosed, with the creation folder path as its source
        // directory.
        InterstitialUtils.getInstance().showAd(this, new InterstitialUtils.AdsCallback() {
            @Override
            public void onAdClosed() {
                String animatingFolderPath = FileOperation.getCreationFolder(VideoProcessingDialogActivity.this, creationFolderName).getAbsolutePath();
                Intent sharePageIntent = new Intent(VideoProcessingDialogActivity.this, ShareAndSaveActivity.class);
                sharePageIntent.putExtra("Module", "Edit");
                sharePageIntent.putExtra(ShareAndSaveActivity.SOURCE_DIR_PATH_INTENT_KEY, animatingFolderPath);
                startActivity(sharePageIntent);
            }
        }, true);
    }

    /**
     * Runs on the UI thread: from the posted frame runnable, or when the exporter didn't start or
     * the video wasn't copied. The alert cannot be dismissed without OK, and OK is what finishes
     * the activity.
     */
    public void failureAction() {
        // cancel() stops the view and releases the exporter before the progress view is hidden and
        // the alert shown.
        cancel();
        videoProcessingDialog.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.VideoProcessingFailureAlertTheme));
        builder.setCancelable(false);
        builder.setTitle("Processing failed");
        // The message says "video" or "photo" depending on whether the model was animatable.
        builder.setMessage("Unable to process the " + (animationView.isAnimatable() ? "video" : "photo"));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }


    public void cancel() {
        // The view is stopped first so that stopRequested is already true when release runs, and
        // any frame runnable still queued then skips writeFrame.
        stopAnimationView();
        // release(false) runs on its own thread so that releasing the exporter does not block the
        // UI thread.
        Thread cancelThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (animationView.isAnimatable()) {
                    //Release everything
                    recorder.release(false);
                }
            }
        });
        cancelThread.start();
    }

    public void stopAnimationView() {
        // Detaching the listener means the view has no activity to send further onProgress or
        // onCompleted calls to.
        animationView.setVideoListener(null);
        animationView.stop();
        stopRequested = true;
    }

    /**
     * The toast appears only when onStop had paused rendering. The paused flag is cleared in every
     * case.
     */
    public void onResume() {
        super.onResume();
        if (animationView.isVideoUpdatePaused()) {
            Toast.makeText(this, "Rendering resumed", Toast.LENGTH_LONG).show();
        }
        animationView.setVideoUpdatePaused(false);
    }


    public void onStop() {
        super.onStop();

        // While rendering is still active, leaving the foreground pauses video updates, and
        // onResume resumes them.
        if (!stopRequested) {
            animationView.setVideoUpdatePaused(true);
            Toast.makeText(this, "Rendering paused", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs bgRunnable on this thread, then posts uiThreadRunnable to uiHandler. The cancelled flag
     * is checked before each of the three steps.
     */
    private class BackGroundTask extends Thread {
        public boolean cancelled = false;

        private Runnable bgRunnable;
        public Runnable uiThreadRunnable;

        BackGroundTask(Runnable bgRunable, Runnable uiThreadRunnable) {
            this.bgRunnable = bgRunable;
            this.uiThreadRunnable = uiThreadRunnable;
        }

        @Override
        public void run() {
            if (!cancelled) {
                bgRunnable.run();
                if (!cancelled) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!cancelled) {
                                uiThreadRunnable.run();
                            }
                        }
                    });
                }
            }
        }
    }

    public void finish() {
        // The null check covers an onCreate that threw before the cache file was assigned.
        if (temporaryCreationVideoCacheFile != null) {
            FileOperation.deleteFileOrDirectory(temporaryCreationVideoCacheFile);
        }

        // Clearing the statics keeps the next launch from reusing these inputs and stops the
        // bitmaps from outliving this activity.
        videoBitmaps = null;
        animationModel = null;
        watermarkEnabled = false;

        super.finish();
        // Plays the slide-down exit animation in place of the default transition.
        overridePendingTransition(R.anim.activity_animation_down1, R.anim.activity_animation_down);
    }

    public void playSuccessSound() {
        // The notification sound plays only when the slideshow has no music enabled. Any failure
        // to load or play it is ignored.
        if (!animationView.isMusicEnabled()) {
            try {
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.video_rendered_notification_sound);
                MediaPlayer player = new MediaPlayer();
                player.reset();
                // STREAM_RING makes the sound follow the ringer volume.
                player.setAudioStreamType(AudioManager.STREAM_RING);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();

                // The player stops, resets and releases itself once playback completes, since no
                // field keeps a reference to it.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.stop();
                        mp.reset();
                        mp.release();
                    }
                });

                player.start();
            } catch (Exception ex) {
            }
        }
    }
}
