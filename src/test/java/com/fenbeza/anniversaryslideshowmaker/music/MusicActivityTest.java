/*
 * Drives the music picker end to end under Robolectric, with real media files written by the
 * ffmpeg command line and measured with ffprobe. Each test reaches the picker through the
 * slideshow editor with open, which also keeps that editor so a picker result can be handed back
 * to it. The first test follows a local track through the list, search, the cutter dialog and the
 * cut file into the editor's player. The other two run extraction from a picked video, where
 * extractFrom walks the album screen and returns its answer. File dates set by ffmpeg decide the
 * list orders that the assertions expect.
 */
package com.fenbeza.anniversaryslideshowmaker.music;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.run;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.runText;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.TestMediaProvider;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerTest;
import com.fenbeza.anniversaryslideshowmaker.storymaker.music.MusicCutterDialog;
import com.fenbeza.anniversaryslideshowmaker.videoalbum.VideoAlbumActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The music picker as the user reaches it: home screen, "create slideshow", two photos, Next, then
 * the editor's music feature, "My Music". MP3s and videos are made with ffmpeg on the device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicActivityTest {
    /**
     * Public Music folder holding the local track and the earlier extraction; the cutter's data
     * source is checked against a path built from it.
     */
    private File music;
    /**
     * Editor that opened the picker, set by open so the first test can feed the picker's result
     * back into it.
     */
    private VideoMakerActivity editor;

    /**
     * Runs before each test, so every test starts from the same three tracks and the editor's
     * photos; the dates give waltz (2000 s) a later time than Love Song (1000 s) and the
     * extraction (500 s).
     */
    @Before
    public void putMediaOnTheDevice() throws Exception {
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        ffmpeg(new File(music, "Love Song.mp3"), 1000, "-f", "lavfi", "-i", "sine=frequency=440:duration=4");
        ffmpeg(new File(Environment.getExternalStorageDirectory(), "Download/waltz.mp3"), 2000, "-f", "lavfi", "-i", "sine=frequency=660:duration=3");
        // Earlier extractions are listed on the other tab, not among the local tracks.
        ffmpeg(new File(music, "ExtractMusic/extract_01_01_2020.mp3"), 500, "-f", "lavfi", "-i", "sine=duration=2");
        // Every data source the shadow MediaPlayer opens reports a 4000 ms duration and no
        // preparation delay, whatever the real file length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        new VideoMakerTest().putPicturesOnTheDevice();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, so tearing it down after each test keeps image
        // loads from carrying into the next test.
        Glide.tearDown();
    }

    @Test
    public void localTracksAreListedAndFilteredAndTheChosenPartPlaysInTheSlideshow() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer created from here on, so the end of the test can look for the
        // one playing the cut track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MusicActivity page = open();
        RecyclerView local = page.findViewById(R.id.local_rAll_storage_song);
        // Expected newest first: waltz, dated 2000 s in, before Love Song at 1000 s; the file
        // under ExtractMusic stays off this tab.
        assertEquals(List.of("waltz.mp3", "Love Song.mp3"), names(local));
        // Switching to the extracted tab and back leaves the local tab showing for the search
        // below.
        page.findViewById(R.id.ll_extracted).performClick();
        assertEquals(List.of("extract_01_01_2020.mp3"), names(page.findViewById(R.id.extracted_rAll_storage_song)));
        page.findViewById(R.id.ll_local).performClick();

        ((EditText) page.findViewById(R.id.local_edit_search)).setText("LOVE");
        // The search is expected to ignore case, so "LOVE" keeps only Love Song.mp3.
        assertEquals(List.of("Love Song.mp3"), names(local));

        // Tapping the one row left opens the cutter dialog and starts playing that track from its
        // file path.
        row(local, 0).performClick();
        MusicCutterDialog cutter = page.music_cutter_dialog;
        assertTrue(cutter.isShowing());
        assertTrue(cutter.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(new File(music, "Love Song.mp3").getPath()), shadowOf(cutter.mediaPlayer).getDataSource());
        // The range bar's first and second child seek bars set start 1000 ms and end 3000 ms, so
        // the shown length is 3000 − 1000 = 2000 ms, formatted 00:02.
        LinearLayout range = cutter.findViewById(R.id.rangeSeekbar);
        ((SeekBar) range.getChildAt(0)).setProgress(1000);
        ((SeekBar) range.getChildAt(1)).setProgress(3000);
        assertEquals("00:02", ((TextView) cutter.findViewById(R.id.tv_musicduaration)).getText().toString());

        // The picker finishes asynchronously here, so the test waits for isFinishing before
        // reading the result.
        cutter.findViewById(R.id.use_music).performClick();
        waitUntil("the picker to finish", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The setmusic extra carries the cut file's path, which keeps the source's file name
        // inside the app's temp music folder.
        File cut = new File(shadowOf(page).getResultIntent().getStringExtra("setmusic"));
        assertEquals(new File(ThisApplication.music_temp_path, "Love Song.mp3"), cut);
        // ffprobe measures the written file, so this checks the cut itself lasts about 2 s, not
        // only the label.
        assertEquals(2.0, duration(cut), 0.1);
        assertFalse(cutter.isShowing());

        // Feeds the picker's result to the editor as if the picker had returned, matched by the
        // intent that started it.
        shadowOf(editor).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Uri.fromFile(cut), editor.animationView.getMusicUri());
        DataSource played = DataSource.toDataSource(editor, Uri.fromFile(cut));
        // Passes once any recorded player has the cut file as its data source and is playing.
        waitUntil("the cut track to play", () -> players.stream().anyMatch(p -> played.equals(shadowOf(p).getDataSource()) && p.isPlaying()));
    }

    @Test
    public void audioIsExtractedFromAPickedVideoAndAFailedRunAddsNothing() throws Exception {
        putVideosOnTheDevice();
        // Removing the earlier extraction leaves the ExtractMusic folder empty, which the
        // zero-file check after the failed run depends on.
        new File(music, "ExtractMusic/extract_01_01_2020.mp3").delete();
        MusicActivity page = open();
        page.findViewById(R.id.ll_extracted).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_extracted).getVisibility());
        RecyclerView extracted = page.findViewById(R.id.extracted_rAll_storage_song);
        // With nothing extracted the empty-list label shows; it is expected gone once a track is
        // listed.
        assertEquals(View.VISIBLE, page.findViewById(R.id.extracted_label_storage_song).getVisibility());

        // A video without sound: ffmpeg fails, the progress goes and nothing is written.
        extractFrom(page, R.id.btn_extracted, page.dialog, "silent.mp4");
        waitUntil("the extraction progress to close", () -> !page.dialog.isShowing());
        // Runs another second of main-looper tasks so any late list update from the failed run
        // lands before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, new File(ThisApplication.extractmusic).list().length);
        assertEquals(List.of(), names(extracted));

        extractFrom(page, R.id.btn_extracted, page.dialog, "party.mp4");
        waitUntil("the extracted track", () -> extracted.getAdapter().getItemCount() == 1);
        // The expected name is built from today's date in day_month_year order with the default
        // locale, the same way at check time.
        String name = "extract_" + new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date()) + ".mp3";
        assertEquals(List.of(name), names(extracted));
        assertFalse(page.dialog.isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.extracted_label_storage_song).getVisibility());
        // party.mp4's audio is a 2 s sine, so the extracted track should measure about 2 s.
        assertEquals(2.0, duration(new File(ThisApplication.extractmusic, name)), 0.2);
    }

    @Test
    public void theExtractScreensCloseTheirProgressWhenFFmpegFails() throws Exception {
        // Both screens list earlier extractions and extract from a picked video; a video without
        // sound makes ffmpeg fail.
        putVideosOnTheDevice();
        // Registered under the MediaStore authority, so media queries from these screens reach the
        // test provider; both screens are built directly rather than through the picker.
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        ExtractMusicActivity screen = Robolectric.buildActivity(ExtractMusicActivity.class).setup().get();
        extractFrom(screen, R.id.extract_music, screen.dialog, "silent.mp4");
        waitUntil("the music screen's progress to close", () -> !screen.dialog.isShowing());
        // A second class with the same simple name in the videoalbum package, hence the full name.
        com.fenbeza.anniversaryslideshowmaker.videoalbum.ExtractMusicActivity album =
                Robolectric.buildActivity(com.fenbeza.anniversaryslideshowmaker.videoalbum.ExtractMusicActivity.class).setup().get();
        extractFrom(album, R.id.extract_music, album.dialog, "silent.mp4");
        waitUntil("the album screen's progress to close", () -> !album.dialog.isShowing());
        // Only the extraction from setup remains: neither failed run left a file in the folder.
        assertEquals(List.of("extract_01_01_2020.mp3"), List.of(new File(ThisApplication.extractmusic).list()));
    }

    /**
     * Both videos are 2 s of a 64x48 test pattern at 10 fps; party.mp4 adds a 2 s sine as AAC with
     * -shortest ending at the shorter stream, while silent.mp4 has no audio track.
     */
    private static void putVideosOnTheDevice() throws Exception {
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        ffmpeg(new File(movies, "party.mp4"), 1000, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
        ffmpeg(new File(movies, "silent.mp4"), 2000, "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=2", "-c:v", "mpeg4");
    }

    /** Opens the slideshow editor from the home screen and its "My Music". */
    private MusicActivity open() {
        // Chooses option 1 of the music feature; the picker must be started for a result with
        // request code 101 before startNext brings it up.
        editor = VideoMakerTest.openEditor();
        VideoMakerTest.choose(editor, Feature.MUSIC, 1);
        assertEquals(101, shadowOf(editor).peekNextStartedActivityForResult().requestCode);
        return AppHarness.startNext(MusicActivity.class);
    }

    /** Taps the screen's "extract" button, picks the named video in the album and hands its answer back. */
    private static void extractFrom(Activity page, int button, Dialog progress, String video) {
        // The screen must ask the album for a result with request code 1; the asking intent is
        // kept so the answer can be matched to it.
        page.findViewById(button).performClick();
        Intent asked = shadowOf(page).peekNextStartedActivityForResult().intent;
        assertEquals(1, shadowOf(page).peekNextStartedActivityForResult().requestCode);
        VideoAlbumActivity album = AppHarness.startNext(VideoAlbumActivity.class);
        RecyclerView videos = album.findViewById(R.id.rvVideoAlbum);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < videos.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) row(videos, i).findViewById(R.id.file_name)).getText().toString());
        }
        // File dates decide this order: silent.mp4, dated 2000 s in, before party.mp4 at 1000 s.
        assertEquals(List.of("silent.mp4", "party.mp4"), shown);
        row(videos, shown.indexOf(video)).performClick();
        assertTrue(album.isFinishing());
        // Hands the album's answer to the screen, after which its extraction progress dialog must
        // already be showing.
        shadowOf(page).receiveResult(asked, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(progress.isShowing());
    }

    private static View row(RecyclerView list, int position) {
        // Lets the RecyclerView finish pending layout so a view holder exists for the position;
        // the row must be laid out for the lookup to find it.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads each row's shown name in adapter order, which is the order the list assertions
     * compare.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.audio_name_default_song)).getText().toString());
        }
        return names;
    }

    /** Makes a media file with ffmpeg and dates it that many seconds after 2020-01-01. */
    private static void ffmpeg(File out, long seconds, String... input) throws Exception {
        // Creates missing parent folders such as Download and ExtractMusic before ffmpeg writes
        // the file.
        out.getParentFile().mkdirs();
        // -v error limits ffmpeg's log to errors and -y overwrites an existing file, so setup can
        // write over earlier output.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(input));
        command.add(out.getPath());
        run(command.toArray(new String[0]));
        // Time is in milliseconds: seconds 1000 gives (1577836800 + 1000) × 1000 = 1577837800000.
        out.setLastModified((1577836800L + seconds) * 1000);
    }

    private static double duration(File file) throws Exception {
        // csv=p=0 prints only the bare duration in seconds, such as 2.000000, which parses
        // straight to a double.
        return Double.parseDouble(runText("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath()));
    }
}
