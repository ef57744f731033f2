/*
 * Encodes bitmaps into an MP4 with FFmpeg through JavaCV. It interleaves audio read from a content
 * URI, which is cut into segments from slideDuration and totalDuration, each with its own fade
 * filter. writeFrame records one image and then takes up to five audio steps. drainAudio finishes
 * the remaining segments, and release closes the stream, finalizes the file on success and frees
 * the native objects. A static warm-up thread loads the native libraries ahead of use.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.javacpp.avcodec;
import org.bytedeco.javacpp.avdevice;
import org.bytedeco.javacpp.avfilter;
import org.bytedeco.javacpp.avformat;
import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.postproc;
import org.bytedeco.javacpp.swresample;
import org.bytedeco.javacpp.swscale;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameFilter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameFilter;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

/**
 * Writes slideshow bitmaps to an H.264 MP4 and can lay an audio track under them. The audio
 * restarts from its beginning for each slide-length segment, and every segment fades out at its
 * end. Call order: setters, then start, then writeFrame for each image, then drainAudio, then
 * release.
 */
public class SlideshowVideoExporter
{
    private String outputPath;
    private int width, height;
    private float frameRate;
    /**
     * True only while audio segments remain to be written. It is set in start when audio is used
     * and cleared when the last segment ends.
     */
    private boolean running = false;
    private Uri audioUri;
    private float totalDuration;
    private float slideDuration;
    private float fadeDuration;
    private boolean audioEnabled;
    /**
     * Length in seconds of each audio segment, in playback order.
     */
    private List<Float> segmentLengths;
    private int segmentIndex;
    private float segmentLength;
    private InputStream audioStream;
    private AndroidFrameConverter frameConverter;
    private FFmpegFrameGrabber audioGrabber;
    private FFmpegFrameFilter fadeFilter;
    private Context context;
    private FFmpegFrameRecorder recorder;
    /**
     * Counts grabbed frames whose end timestamp was still 0 at a segment's start. Times
     * maxFrameDuration, it lowers that segment's cutoff in processNextFrame.
     */
    private float leadingFrameCount;
    /**
     * Longest duration in seconds of any audio frame recorded in the current segment.
     */
    private float maxFrameDuration;

    public SlideshowVideoExporter(Context context, String path, int width, int height, float videoFramesPerSecond)
    {
        this.context = context;
        this.outputPath = path;
        this.width = width;
        this.height = height;
        this.frameRate = videoFramesPerSecond;

        frameConverter = new AndroidFrameConverter();
    }

    public void setAudioEnabled(boolean audioEnabled)
    {
        this.audioEnabled = audioEnabled;
    }

    public void setSlideDuration(float duration)
    {
        this.slideDuration = duration;
    }


    public void setFadeDuration(float duration)
    {
        this.fadeDuration = duration;
    }

    public void setTotalDuration(float totalDuration)
    {
        this.totalDuration = totalDuration;
    }

    public void setAudioUri(Uri audioUri)
    {
        this.audioUri = audioUri;
    }

    /**
     * Rewinds the audio and sets up the fade-out filter for the current segment.
     */
    private void beginSegment() throws Exception
    {
        leadingFrameCount = 0;
        maxFrameDuration = 0;
        // Seeks the audio back to its start, so each segment plays the track from the beginning.
        audioGrabber.setTimestamp(0);
        segmentLength = segmentLengths.get(segmentIndex);

        if(fadeFilter != null)
        {
            try
            {
                fadeFilter.stop();
                fadeFilter.release();
            }
            catch(Exception e)
            {
            }
            fadeFilter = null;
        }

        double customFadeDuration = 0;
        boolean fadeEnabled = false;
        // The last segment always fades: 2 s when the whole video runs over 5 s, else 1 s. Other
        // segments fade only when fadeDuration is positive; otherwise they get no filter.
        if(segmentIndex == segmentLengths.size() - 1)
        {
            if(totalDuration > 5)
            {
                customFadeDuration = 2;
                fadeEnabled = true;
            }
            else
            {
                customFadeDuration = 1;
                fadeEnabled = true;
            }
        }
        else
        {
            if(fadeDuration > 0)
            {
                customFadeDuration = fadeDuration;
                fadeEnabled = true;
            }
        }

        if(fadeEnabled)
        {
            // Example: slide 2 s and total 4.5 s give segments [2, 2, 0.5]. The last one wants a 1
            // s fade, which is clamped to 0.5, so the fade starts at 0.0.
            customFadeDuration = Math.min(customFadeDuration, segmentLength);

            // A new filter is built for each segment, and asetpts=N numbers its samples from zero,
            // so st is counted from the segment's own start. Example: segment 3 s with
            // fadeDuration 1 gives "asetpts=N,afade=t=out:st=2.0:d=1.0".
            String filterOptions = "asetpts=N,afade=t=out:st=" + (segmentLength - customFadeDuration) + ":d=" + customFadeDuration;

            fadeFilter = new FFmpegFrameFilter(filterOptions, audioGrabber.getAudioChannels());
            fadeFilter.start();
        }
    }

    /**
     * Call to start the recording. {@link #writeFrame} can be called once this returns
     */
    public void start() throws Exception
    {
        recorder = new FFmpegFrameRecorder(outputPath, width, height);

        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setFormat("mp4");
        recorder.setFrameRate(frameRate);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
        recorder.setVideoQuality(0);
        recorder.setVideoOption("crf", "18");


        // Example: 10 s of video gives 30, which is used as the GOP size and as the B-frame limit.
        // Values outside 1 to 230 leave the recorder's defaults.
        int gopSize = Math.round(totalDuration * 3);
        if(gopSize >= 1 && gopSize <= 230)
        {
            recorder.setGopSize(gopSize);
            recorder.setMaxBFrames(gopSize);
        }

        // Without this branch audioGrabber stays null and processNextFrame does nothing.
        if(audioEnabled && audioUri != null)
        {
            audioStream = context.getContentResolver().openInputStream(audioUri);

            audioGrabber = new FFmpegFrameGrabber(audioStream);
            audioGrabber.start();

            segmentLengths = new ArrayList<>();
            // Example: total 10 s with 3 s slides gives three 3 s segments plus a 1 s remainder.
            // An exact multiple adds no remainder.
            int slidesCount = (int) (totalDuration / slideDuration);
            float totalSlidesDuration = slidesCount * slideDuration;
            float lastSlideDuration = totalDuration - totalSlidesDuration;
            for(int i = 1; i <= slidesCount; i++)
            {
                segmentLengths.add(slideDuration);
            }
            if(lastSlideDuration > 0)
            {
                segmentLengths.add(lastSlideDuration);
            }

            running = true;
            segmentIndex = 0;
            beginSegment();

            // The audio settings are copied from the grabber before recorder.start, which the
            // recorder needs in order to open an audio stream.
            recorder.setAudioChannels(audioGrabber.getAudioChannels());
            recorder.setAudioBitrate(audioGrabber.getAudioBitrate());
            recorder.setAudioQuality(0);
        }
        recorder.start();
    }

    public void writeFrame(Bitmap bitmap) throws Exception
    {
        // With no recorder (its natives did not load) the frame fails, and so the export.
        if(bitmap != null)
        {
            Frame frame = frameConverter.convert(bitmap);
            if (frame != null) {
                recorder.record(frame);
            }

        }
        // Each image is followed by up to five audio steps. Audio left over after the last image
        // is written by drainAudio.
        processNextFrame();
        processNextFrame();
        processNextFrame();
        processNextFrame();
        processNextFrame();
    }

    private void processNextFrame() throws Exception
    {
        if(audioGrabber != null && running)
        {
            // The timestamp before the grab. Its difference from the one after gives this frame's
            // duration.
            long videoTimestamp = audioGrabber.getTimestamp();
            Frame audioFrame = audioGrabber.grab();

            float audioPts = (float) (audioGrabber.getTimestamp() / 1000000.0);
            // A segment ends when the position passes its cutoff or the stream returns no frame;
            // the frame just grabbed is dropped. Example: segment 3 s, one leading frame and a
            // longest frame of 0.023 s give a cutoff of 2.977 s. After the last segment, running
            // turns false.
            if(audioPts > segmentLength - (maxFrameDuration * leadingFrameCount) || audioFrame == null)
            {
                segmentIndex++;
                if(segmentIndex >= segmentLengths.size())
                {
                    running = false;
                    return;
                }
                beginSegment();
                return;
            }

            // A frame ending at time 0 is skipped and only counted.
            if(audioPts == 0)
            {
                leadingFrameCount++;
                return;
            }

            if(fadeFilter != null)
            {
                // Sample rate, channels and timestamp are saved here and set back on the pulled
                // frame after filtering.
                int sampleRate = audioFrame.sampleRate;
                int channels = audioFrame.audioChannels;
                long timestamp = audioFrame.timestamp;
                try
                {
                    fadeFilter.push(audioFrame);
                    audioFrame = fadeFilter.pull();
                }
                catch(Exception e)
                {
                }
                audioFrame.sampleRate = sampleRate;
                audioFrame.audioChannels = channels;
                audioFrame.timestamp = timestamp;
            }

            if(recorder != null && audioFrame != null)
            {
                // Seconds of audio this frame covered; the largest such value feeds the cutoff
                // above.
                float audioDuration = (float) ((audioGrabber.getTimestamp() - videoTimestamp) / 1000000.0);
                if(audioDuration > maxFrameDuration)
                {
                    maxFrameDuration = audioDuration;
                }
                recorder.record(audioFrame);
            }

        }
    }

    /**
     * Each call either records or skips one frame, or moves to the next segment, until the last
     * segment ends.
     */
    public void drainAudio() throws Exception
    {
        while(running)
        {
            processNextFrame();
        }
    }

    public void release(boolean success)
    {
        try
        {
            audioStream.close();
        }
        catch(Exception e)
        {
        }
        try
        {
            // Only stop writes the finished file; on failure the recorder is just released.
            if(success)
            {
                recorder.stop();
            }
        }
        catch(FrameRecorder.Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            recorder.release();

            // The grabber and filter are freed in the same try as the recorder. Without audio they
            // are null, and the resulting exception falls to the last catch, which does nothing.
            audioGrabber.stop();
            audioGrabber.release();
            fadeFilter.stop();
            fadeFilter.release();
        }
        catch(FrameRecorder.Exception e)
        {
            e.printStackTrace();
        }
        catch(FrameGrabber.Exception e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Starts the warm-up on a background thread and returns at once.
     */
    public static void warmUpFfmpeg(Context ctx)
    {
        FfmpegWarmUpThread ffmpegWarmUpThread = new FfmpegWarmUpThread(ctx);
        ffmpegWarmUpThread.start();
    }

    /**
     * Loads the native libraries and runs throwaway recorder, grabber and filter
     * operations so that later use starts faster.
     */
    static class FfmpegWarmUpThread extends Thread
    {
        final Context context;

        FfmpegWarmUpThread(Context context)
        {
            this.context = context;
        }

        @Override
        public void run()
        {
            Loader.load(avutil.class);
            Loader.load(swresample.class);
            Loader.load(avcodec.class);
            Loader.load(avformat.class);
            Loader.load(swscale.class);
            Loader.load(postproc.class);
            Loader.load(avfilter.class);
            Loader.load(avdevice.class);

            // A 10×10 throwaway recording in the camera cache folder, opened and released only to
            // run the encoder setup once.
            File file = new File(FileOperation.getCameraCacheFolder(context), "temp_false_video.mp4");
            String outputPath = file.getAbsolutePath();
            FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(outputPath, 10, 10);
            try
            {
                recorder.start();
                recorder.release();
            }
            catch(FrameRecorder.Exception e)
            {
                e.printStackTrace();
            }

            // Opens an audio file packaged in the app's raw resources through its android.resource
            // URI.
            String audioRawResourceUri = "android.resource://" + context.getPackageName() + "/raw/song_ai_2";

            InputStream audioStream = null;
            try
            {
                audioStream = context.getContentResolver().openInputStream(Uri.parse(audioRawResourceUri));
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            FFmpegFrameGrabber audioGrabber = new FFmpegFrameGrabber(audioStream);
            try
            {
                audioGrabber.start();
                audioGrabber.stop();
                audioGrabber.release();
                audioStream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }

            // The same filter form that beginSegment builds, here for two channels.
            FFmpegFrameFilter fadeFilter = new FFmpegFrameFilter("asetpts=N,afade=t=out:st=1:d=2", 2);
            try
            {
                fadeFilter.start();
                fadeFilter.stop();
                fadeFilter.release();
            }
            catch(FrameFilter.Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
