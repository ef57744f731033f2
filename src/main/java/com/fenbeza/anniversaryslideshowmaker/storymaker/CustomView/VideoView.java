/*
 * Extends the platform video view to track a paused flag and to report the playback position to a
 * listener at a fixed interval. start and resume post a polling runnable on a handler, which
 * reports getCurrentPosition and reposts itself every progressListeningDelay ms while a listener
 * exists and playback is running. pause and stopPlayback remove it, and so does the runnable
 * itself once either condition fails. Setting a new path or URI clears the paused flag.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Map;

public class VideoView extends android.widget.VideoView {

    public interface ProgressListener{
        void onProgress(int currentPosition);
    }

    private boolean paused = false;
    private Runnable progressRunnable;
    public  ProgressListener progressListener;
    public Handler progressHandler;
    /**
     * Stops start and resume from posting the runnable twice, which would double the report rate;
     * it is cleared whenever the callbacks are removed.
     */
    private boolean progressHandlerHasProgressRunnable = false;
    /**
     * In milliseconds; read at each repost, so a change takes effect from the next report.
     */
    public int progressListeningDelay = 30;

    public VideoView(Context context) {
        super(context);
        setup();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * The handler binds to the looper of the thread that constructs the view.
     */
    private void setup(){
        progressHandler = new Handler();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // If the first run comes while playback is not yet playing, polling ends here and
                // only a later start or resume begins it again.
                if(progressListener != null && isPlaying()){
                    progressListener.onProgress(getCurrentPosition());
                    progressHandler.postDelayed(this, progressListeningDelay);
                }else{
                    stopListeningProgress();
                }
            }
        };
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        paused = false;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        paused = false;
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        paused = false;
    }

    @Override
    public void start() {
        super.start();
        paused = false;
        startListeningProgress();
    }

    @Override
    public void resume() {
        super.resume();
        paused = false;
        startListeningProgress();
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        stopListeningProgress();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        paused = false;
        stopListeningProgress();
    }

    private void startListeningProgress(){
        if(!progressHandlerHasProgressRunnable){
            progressHandler.post(progressRunnable);
            progressHandlerHasProgressRunnable = true;
        }
    }

    public void stopListeningProgress(){
        progressHandler.removeCallbacks(progressRunnable);
        progressHandlerHasProgressRunnable = false;
    }

    public void setProgressListeningDelay(int progressListeningDelay) {
        this.progressListeningDelay = progressListeningDelay;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * True only between pause and the next start, resume, stopPlayback or source change.
     */
    public boolean isPaused() {
        return paused;
    }
}
