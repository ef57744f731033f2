/*
 * Runs the editor's Next step end to end under Robolectric. openEditor and choose, both from
 * VideoMakerTest, set up the editor, and Next starts VideoProcessingDialogActivity. Each test then
 * checks javacvLoads and either follows the real encode or asserts that the dialog reports
 * failure. The finished file is inspected by running the external ffprobe and ffmpeg tools through
 * run and runText. savedVideos lists the Movies subfolder where the share page keeps its copy.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.openDescriptors;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.picture;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.run;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.runText;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerTest.choose;
import static com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerTest.openEditor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.ShareAndSaveActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Next in the editor: the processing dialog encodes the slideshow with JavaCV and the share page
 * shows the video and keeps a copy under Movies. JavaCV's natives exist for x86-64 only; where they
 * don't load, the dialog reports the failure instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoExportTest {

    /**
     * Colours whose red equals their blue: Robolectric's bitmaps hold their pixels in BGRA order
     * where Android's hold RGBA, which JavaCV's converter expects.
     */
    @Before
    public void putPicturesOnTheDevice() throws Exception {
        // Green and magenta both have equal red and blue (0/0 and 255/255), so a red-blue swap
        // leaves them unchanged; b is the newer picture by 100 seconds.
        picture(Environment.DIRECTORY_DCIM + "/Camera/a.png", Color.GREEN, 1577836800L);
        picture(Environment.DIRECTORY_DCIM + "/Camera/b.png", Color.MAGENTA, 1577836900L);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void nextMakesAVideoOfThePhotosAndTrackThatTheSharePagePlaysAndSaves() throws Exception {
        VideoMakerActivity editor = openEditor();
        // Registers music_1's real length with the shadow metadata retriever before any track is
        // chosen.
        describeTrack(editor, 1);
        choose(editor, Feature.MUSIC, 2);
        // Choosing item 2 in the music feature sets musicId to 2.
        assertEquals(2, editor.animationModel.musicId);
        editor.findViewById(R.id.top_bar_next_button).performClick();
        VideoProcessingDialogActivity dialog = AppHarness.startNext(VideoProcessingDialogActivity.class);
        // The output folder is named by the shared SelectedMemoryCategoryInfo instance.
        File creation = FileOperation.getCreationFolder(dialog, SelectedMemoryCategoryInfo.getInstance().getCreationFolderName());

        // Without the natives only the failure path can be checked, and the test ends there.
        if (!javacvLoads()) {
            assertFailureReported(dialog);
            return;
        }
        Intent[] started = new Intent[1];
        // Allows a limit of 120 rather than the default because the encode runs for real.
        waitUntil("the share page", 120, () -> (started[0] = AppHarness.nextStarted()) != null);
        assertTrue(dialog.isFinishing());
        // The share page is built from the intent the dialog started.
        ShareAndSaveActivity share = Robolectric.buildActivity(ShareAndSaveActivity.class, started[0]).setup().get();

        File video = FileOperation.getCreationVideoFile(creation);
        // The share page shows its copy's path; that copy is the only file in the Movies folder
        // and matches the creation video byte for byte.
        File copy = new File(((TextView) share.findViewById(R.id.my_video_path)).getText().toString());
        assertArrayEquals(new File[]{copy}, savedVideos());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(FileOperation.getCreationVideoThumbImageFile(creation).length() > 0);
        // The thumbnail is non-empty and the temporary video cache file has been removed.
        assertFalse(FileOperation.getTemporaryCreationVideoCacheFile(dialog).exists());

        // 5 s of 640x640 H.264: the first photo, then the second, then the first again as the
        // slideshow loops back, with the track's 440 Hz tone.
        List<String> video0 = List.of(runText("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,width,height,duration", "-of", "default=nw=1", copy.getPath()).split("\n"));
        assertEquals(List.of("codec_name=h264", "width=640", "height=640"), video0.subList(0, 3));
        // substring(9) drops "duration=", so "duration=5.000000" gives 5.0, allowed within 0.2 s.
        assertEquals(5.0, Double.parseDouble(video0.get(3).substring(9)), 0.2);
        // Frames at 0.5 s and 4.8 s show the first photo and the frame at 3 s shows the second.
        assertEquals(Color.GREEN, frameColour(copy, 0.5));
        assertEquals(Color.MAGENTA, frameColour(copy, 3));
        assertEquals(Color.GREEN, frameColour(copy, 4.8));
        // The tone must fall within 10 Hz of 440.
        assertEquals(440, toneFrequency(copy), 10);

        ShadowVideoView player = shadowOf((android.widget.VideoView) share.findViewById(R.id.video_view));
        assertEquals(copy.getPath(), player.getVideoPath());
        // Preparing the player puts the VideoView into the started state.
        player.getOnPreparedListener().onPrepared(new android.media.MediaPlayer());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        share.findViewById(R.id.btn_more).performClick();
        // The started intent wraps the send intent in EXTRA_INTENT, as a chooser does; the stream
        // it carries must read back as the same bytes as the copy.
        Intent send = AppHarness.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = share.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(copy.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void cancellingTheExportLeavesNoVideo() {
        VideoMakerActivity editor = openEditor();
        editor.findViewById(R.id.top_bar_next_button).performClick();
        VideoProcessingDialogActivity dialog = AppHarness.startNext(VideoProcessingDialogActivity.class);
        File creation = FileOperation.getCreationFolder(dialog, SelectedMemoryCategoryInfo.getInstance().getCreationFolderName());

        if (!javacvLoads()) {
            assertFailureReported(dialog);
            return;
        }
        TextView progress = dialog.findViewById(R.id.progress_text);
        View cancel = dialog.findViewById(R.id.cancel_video_rendering_button);
        File temporary = FileOperation.getTemporaryCreationVideoCacheFile(dialog);
        // The user taps Cancel once some progress shows. The tap comes through the queue, as a
        // real one does, and so lands between two frames (one wait of the test's could let the
        // whole render pass).
        boolean[] tapped = new boolean[2];
        progress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Fires on the first progress text other than "0%".
                if (!tapped[0] && !text.toString().equals("0%")) {
                    tapped[0] = true;
                    // Posting queues the tap on the main looper, as a real touch would arrive.
                    progress.post(() -> {
                        tapped[1] = temporary.exists() && cancel.isEnabled();
                        cancel.performClick();
                    });
                }
            }
        });
        // Cancel finishes the dialog; the limit is 60.
        waitUntil("the tap on Cancel", 60, dialog::isFinishing);
        assertTrue(tapped[1]);

        // Neither the temporary file nor the creation video remains.
        assertFalse(temporary.exists());
        assertFalse(FileOperation.getCreationVideoFile(creation).exists());
        // After a further second no share page has started and no video has been saved.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(AppHarness.nextStarted());
        assertFalse(savedVideos().length > 0);
        // The encoder is released: it no longer holds the unfinished video open.
        waitUntil("the encoder to close its file", () -> openDescriptors(temporary) == 0);
    }

    @Test
    public void aTrackThatCannotBeReadFailsTheExportBeforeAnyFrameIsRendered() {
        VideoMakerActivity editor = openEditor();
        // A track picked on the device, and gone from it by the time Next is tapped.
        choose(editor, Feature.MUSIC, 1);
        // Choosing item 1 of the music feature started a track picker, whose intent is kept to
        // answer it.
        Intent pick = AppHarness.nextStarted();
        // Pausing, delivering the result and resuming mimics the lifecycle of returning from the
        // picker; the "setmusic" path names a file that is never created.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        File gone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "gone.mp3");
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("setmusic", gone.getPath()));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
        // The editor now points at that missing file's URI.
        assertEquals(Uri.fromFile(gone), editor.animationView.getMusicUri());
        editor.findViewById(R.id.top_bar_next_button).performClick();
        VideoProcessingDialogActivity dialog = AppHarness.startNext(VideoProcessingDialogActivity.class);

        assertFailureReported(dialog);
        // The progress text is still empty, so the failure came before any frame was rendered.
        assertEquals("", ((TextView) dialog.findViewById(R.id.progress_text)).getText().toString());
    }

    private static File[] savedVideos() {
        // listFiles returns null when the folder does not exist, which is turned into an empty
        // array.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ASlideshow Maker").listFiles();
        return files == null ? new File[0] : files;
    }

    /** JavaCV's natives load here (linux-x86_64) or not (other machines). */
    private static boolean javacvLoads() {
        try {
            // Loading the avcodec class loads its native library; Throwable is caught because a
            // failed native load raises an Error rather than an Exception.
            org.bytedeco.javacpp.Loader.load(org.bytedeco.javacpp.avcodec.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** Without JavaCV's natives the dialog says it failed, and OK closes it with no video made. */
    private static void assertFailureReported(VideoProcessingDialogActivity dialog) {
        // Waits up to 30 for the latest dialog to be an appcompat AlertDialog.
        waitUntil("the failure alert", 30, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to process the video", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the OK click's handlers run before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isFinishing());
        assertNull(AppHarness.nextStarted());
        assertFalse(savedVideos().length > 0);
    }

    /** What the device's media framework reports for the app's track: its length, read with ffprobe. */
    private static void describeTrack(android.content.Context context, int n) throws Exception {
        // The android.resource URI for raw/music_n is the data source the shadow retriever matches
        // against.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/music_" + n);
        // ffprobe reads the same track from the source tree; csv=p=0 prints only the number of
        // seconds.
        String seconds = runText("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                "src/main/res/raw/music_" + n + ".mp3");
        // Seconds become milliseconds, so "30.5" is stored as "30500".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Math.round(Double.parseDouble(seconds) * 1000)));
    }

    /** The colour at the centre of the video's frame at the given time, as ffmpeg decodes it. */
    private static int frameColour(File video, double seconds) throws Exception {
        // Seeks to the given time, decodes one frame, crops the centre 2x2 block and outputs raw
        // rgb24, so the first three bytes are one pixel's channels.
        byte[] rgb = run("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(), "-frames:v", "1",
                "-vf", "crop=2:2", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // The & 0xff mask reads each byte as 0 to 255 instead of a signed value.
        int r = rgb[0] & 0xff, g = rgb[1] & 0xff, b = rgb[2] & 0xff;
        // Matches green or magenta within codec tolerance; any other colour is returned as
        // decoded, so a failing assertion shows the actual value.
        return g > 200 && r < 50 && b < 50 ? Color.GREEN : r > 200 && b > 200 && g < 50 ? Color.MAGENTA : Color.rgb(r, g, b);
    }

    /** The frequency of the video's sound over its first second, from its zero crossings. */
    private static int toneFrequency(File video) throws Exception {
        // Decodes the first second as mono, signed 16-bit little-endian samples at 44100 Hz.
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-t", "1", "-f", "s16le", "-ac", "1", "-ar", "44100", "-");
        int crossings = 0;
        for (int i = 2; i + 1 < pcm.length; i += 2) {
            // Little-endian: the low byte is masked and the high byte, shifted left 8, carries the
            // sign.
            short previous = (short) ((pcm[i - 2] & 0xff) | (pcm[i - 1] << 8)), sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            // A change of sign between neighbouring samples counts as one zero crossing.
            if ((previous < 0) != (sample < 0)) crossings++;
        }
        // Each cycle crosses zero twice and pcm.length/2/44100 is the duration in seconds; one
        // second is 88200 bytes, so 880 crossings give 880/2*44100*2/88200 = 440 Hz.
        return Math.round(crossings / 2f * 44100 * 2 / pcm.length);
    }
}
