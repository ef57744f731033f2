/*
 * Drives status-video templates from the home screen through the template list, the editor,
 * rendering and sharing, using templates built by running ffmpeg. makeTemplate builds a zip
 * holding python.json, two images and a preview video. It also points the system property
 * firebase.database.file at a temporary db.json, which each test fills through writeDb and
 * template and reads back through views. openList and openEditor reach the list and the editor the
 * way a user does. The helpers item, returnResult and waitForShare wait on real screens and hand
 * activity results back by hand. Other tests call the editor and Util directly, with hand-made
 * folders and bitmaps.
 */
package com.fenbeza.anniversaryslideshowmaker.templatevideomaker;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.openDescriptors;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.run;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.runText;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.music.MusicActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.crop.VideoImageCropActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.model.VideoData;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.selectimage.VideoSelectImageActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.text.TextPickerActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker.AdapterImageSelection;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.videomaker.VideoMakerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Status videos as a user reaches them from the home screen. The template is made here with
 * Debian's ffmpeg: a red img_0 and a blue img_1 (32x32) that python.json stacks side by side into
 * a 64x32 video titled with the text "{name}", and an output.mp4 preview; it is zipped and served
 * from a file: URL that the Firebase document names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {
    /**
     * The text is written with single quotes, which org.json accepts, and is re-serialised to
     * standard JSON before it is zipped. Its filter scales both inputs to 32x32 and stacks them
     * side by side into a 64x32 picture. The title metadata carries the {name} key, which is also
     * the single entry under texts.
     */
    private static final String PYTHON_JSON = "{'e': [], 'static_inputs': [],"
            + " 'images': [{'prefix': ['-loop', '1', '-t', '1', '-i'], 'postfix': [], 'w': '32', 'h': '32'},"
            + " {'prefix': ['-loop', '1', '-t', '1', '-i'], 'postfix': [], 'w': '32', 'h': '32'}],"
            + " 'm': ['{system}'], 'r': ['[0:v]scale=32:32,setsar=1[a];[1:v]scale=32:32,setsar=1[b];[a][b]hstack,format=yuv420p[v]',"
            + " '-metadata', 'title={name}'], 'n': ['{dashcode}', '[v]'], 'g': ['-t', '1', '-r', '5'],"
            + " 'c': ['-c:v', 'libx264', '-preset', 'ultrafast'], 'd': [], 's': [], 'texts': [{'replace_key': '{name}'}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File db;
    private byte[] zip;
    private TemplateActivity list;

    @Before
    public void makeTemplate() throws Exception {
        // The source files are made in their own folder, which the eleven-images test later copies
        // img_0 from.
        File dir = tmp.newFolder("template");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=32x32", "-frames:v", "1", new File(dir, "img_0.png").getPath());
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=blue:s=32x32", "-frames:v", "1", new File(dir, "img_1.png").getPath());
        // The preview is a one-second grey clip of the same 64x32 size as the rendered video.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=gray:s=64x32:d=1", "-pix_fmt", "yuv420p", new File(dir, "output.mp4").getPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("python.json"));
            // Writes the parsed and re-serialised form, so the app reads double-quoted JSON.
            out.write(new JSONObject(PYTHON_JSON).toString().getBytes(StandardCharsets.UTF_8));
            for (String name : new String[]{"img_0.png", "img_1.png", "output.mp4"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(Files.readAllBytes(new File(dir, name).toPath()));
            }
        }
        // The zip is kept in memory so tests can write it whole, or cut short, to whatever file
        // they serve.
        zip = bytes.toByteArray();
        db = tmp.newFile("db.json");
        // Every test gets an empty db.json that the property points at; tests that need templates
        // overwrite it through writeDb.
        System.setProperty("firebase.database.file", db.getPath());
    }

    @After
    public void clearDatabase() {
        // The property is cleared so that a later test class does not read a deleted file.
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void replacedImageAndTextAreRenderedIntoStatusMakerAndShared() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/green.png");
        photo.getParentFile().mkdirs();
        // A single 60x40 lime picture is placed in DCIM, so it is the first entry in the picker.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=lime:s=60x40", "-frames:v", "1", photo.getPath());
        VideoMakerActivity editor = openEditor();
        File folder = new File(ThisApplication.template_path, "t1");
        assertTrue(new File(folder, "python.json").exists());
        // After setup the template folder holds the unpacked python.json and no longer holds the
        // downloaded zip.
        assertFalse(new File(folder, "t1.zip").exists());
        // template() starts views at 7, so 8 shows that opening the template counted exactly one
        // view.
        assertEquals(8, new JSONObject(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("Template").getJSONObject("t1").getInt("views"));

        // Tapping slot 0 leads from the picker to the crop screen, and the results are then handed
        // back crop to picker and picker to editor.
        item(editor.rv_image_selection, 0).findViewById(R.id.iv_selected).performClick();
        VideoSelectImageActivity picker = AppHarness.startNext(VideoSelectImageActivity.class);
        RecyclerView photos = picker.findViewById(R.id.rv_image_list);
        item(photos, 0).findViewById(R.id.image).performClick();
        VideoImageCropActivity crop = AppHarness.startNext(VideoImageCropActivity.class);
        crop.findViewById(R.id.ib_icon_crop).performClick();
        returnResult(crop, picker);
        returnResult(picker, editor);
        // The edit marker on slot 0 shows that the slot now holds the user's cropped photo.
        assertEquals(View.VISIBLE, item(editor.rv_image_selection, 0).findViewById(R.id.iv_selected_edit).getVisibility());

        editor.findViewById(R.id.ll_add_text).performClick();
        TextPickerActivity texts = AppHarness.startNext(TextPickerActivity.class);
        ((EditText) item(texts.findViewById(R.id.rvPicker), 0).findViewById(R.id.et_name)).setText("Asha");
        texts.findViewById(R.id.tvOk).performClick();
        returnResult(texts, editor);
        assertEquals("Asha", ((TextView) editor.findViewById(R.id.ll_add_text)).getText().toString());

        editor.findViewById(R.id.top_bar_save_button).performClick();
        Template_Video_Share_Activity share = waitForShare();
        String saved = ((TextView) share.findViewById(R.id.my_video_path)).getText().toString();
        assertEquals(ThisApplication.astatusmaker, new File(saved).getParent());
        // The title tag of the saved video equals the typed text, which proves {name} was replaced
        // in the command.
        assertEquals("Asha", runText("ffprobe", "-v", "error", "-show_entries", "format_tags=title", "-of", "csv=p=0", saved));
        byte[] frame = run("ffmpeg", "-v", "error", "-i", saved, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        // One raw rgb24 frame of 64x32 is 64 × 32 × 3 = 6144 bytes, which confirms the output
        // size.
        assertEquals(64 * 32 * 3, frame.length);
        // The left half, which comes from img_0, now shows the green photo; the right half keeps
        // the template's blue img_1.
        assertColor(0x00FF00, frame, 8, 16);
        assertColor(0x0000FF, frame, 56, 16);

        share.findViewById(R.id.btn_more).performClick();
        // The more button starts a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = AppHarness.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = share.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The shared stream must give back byte for byte the saved file.
            assertArrayEquals(Files.readAllBytes(new File(saved).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void pickedTrackIsAddedInASecondPass() throws Exception {
        File track = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tone.mp3");
        track.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", track.getPath());
        VideoMakerActivity editor = openEditor();

        editor.findViewById(R.id.ll_add_music).performClick();
        // Every media source reports 3000 ms, matching the 3 s tone, so the music cutter has a
        // duration to work with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MusicActivity picker = AppHarness.startNext(MusicActivity.class);
        item(picker.findViewById(R.id.local_rAll_storage_song), 0).performClick();
        picker.music_cutter_dialog.findViewById(R.id.use_music).performClick();
        returnResult(picker, editor);
        // The picked track is copied into the music temp folder, and the editor keeps that copy's
        // path.
        assertEquals(new File(ThisApplication.music_temp_path, "tone.mp3").getPath(), editor.mMusicpath);
        assertEquals("tone.mp3", ((TextView) editor.findViewById(R.id.txt_music_name)).getText().toString());

        editor.findViewById(R.id.top_bar_save_button).performClick();
        String saved = ((TextView) waitForShare().findViewById(R.id.my_video_path)).getText().toString();
        assertEquals(ThisApplication.astatusmaker, new File(saved).getParent());
        // Exactly one video stream followed by one audio stream shows that the track was muxed in.
        assertEquals("video\naudio", runText("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", saved));
        // The video temp folder must exist and be empty, so nothing from the first pass is left
        // behind.
        assertArrayEquals(new String[0], new File(ThisApplication.video_temp_path).list());
    }

    @Test
    public void offlineShowsTapToRetryWhichListsTheTemplatesOnceOnline() throws Exception {
        // The zip URL is never fetched in this test; only the listing is checked.
        writeDb(template("t1", 1, "file:/none.zip"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored before the retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_internet_fragment).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.rl_tab_viewpager).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        list.findViewById(R.id.taptoretry).performClick();
        // The retry must list the template without reopening the screen.
        assertEquals(List.of("t1"), listed());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.no_internet_fragment).getVisibility());
    }

    @Test
    public void failedDownloadOrUnzipLeavesNoTemplateAndOpensNoEditor() throws Exception {
        File truncated = tmp.newFile("truncated.zip");
        // Keeps the first two thirds of the zip, for example 20,000 of 30,000 bytes, so unzipping
        // fails part-way.
        Files.write(truncated.toPath(), Arrays.copyOf(zip, zip.length * 2 / 3));
        // gone.zip is never written, so downloading "gone" fails.
        writeDb(template("gone", 1, new File(tmp.getRoot(), "gone.zip").toURI().toString()) + ", "
                + template("bad", 2, truncated.toURI().toString()));
        openList();
        assertEquals(List.of("gone", "bad"), listed());

        item(list.rvimage, 0).findViewById(R.id.fl_video_thumb).performClick();
        waitUntil("the download dialog to close", 60, () -> !list.dialog.isShowing());
        String[] left = new File(ThisApplication.template_path, "gone").list();
        // Either no folder or an empty folder is accepted for a failed download.
        assertTrue(left == null || left.length == 0);

        item(list.rvimage, 1).findViewById(R.id.fl_video_thumb).performClick();
        // The view count still rises to 8 for a failed unzip, and the test uses this as the sign
        // that the attempt has run.
        waitUntil("the view count of bad", 60, () -> views("bad") == 8);
        // Only the downloaded zip is left; none of its contents appear.
        assertArrayEquals(new String[]{"bad.zip"}, new File(ThisApplication.template_path, "bad").list());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 s of looper time no screen has been started, so the editor did not open.
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void failedRenderWithoutMusicClosesTheProgressDialog() throws Exception {
        VideoMakerActivity editor = openEditor();
        // Replacing the codec arguments with an encoder that does not exist makes the render fail.
        editor.jsonobject.put("c", new JSONArray("['-c:v', 'no_such_encoder']"));
        editor.findViewById(R.id.top_bar_save_button).performClick();
        // The dialog must be showing straight after save, so the later wait checks that it closes,
        // not that it never opened.
        assertTrue(editor.dialog.isShowing());
        waitUntil("the progress dialog to close", 60, () -> !editor.dialog.isShowing());
        // A failed render leaves no file in the output folder.
        assertArrayEquals(new String[0], new File(ThisApplication.astatusmaker).list());
    }

    @Test
    public void recycledPremiumCellShowsNoBadgeForAFreeTemplate() throws Exception {
        // The first template is made premium by rewriting its premium field from 0 to 1.
        writeDb(template("p", 1, "file:/none.zip").replace("'premium': 0", "'premium': 1") + ", " + template("f", 2, "file:/none.zip"));
        openList();
        assertEquals(List.of("p", "f"), listed());
        TemplateActivity.TemplateAdapter adapter = (TemplateActivity.TemplateAdapter) list.rvimage.getAdapter();
        // One holder is created and bound twice, as a RecyclerView does when it recycles a cell.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.rvimage, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_prmium).getVisibility());
        adapter.bindViewHolder(holder, 1);
        // Rebinding to the free template must hide the badge again; a badge left visible from the
        // premium bind would fail here.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.iv_prmium).getVisibility());
    }

    /** A folder of eleven images and no template JSON: the slots keep img_0 … img_10 in order, and a plain file gives none. */
    @Test
    public void editorOrdersElevenImagesAndOpensAFolderWithoutJson() throws Exception {
        File folder = tmp.newFolder("eleven");
        List<String> images = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            File image = new File(folder, "img_" + i + ".png");
            // Each slot file is a copy of the red image; only the names matter here.
            Files.copy(new File(tmp.getRoot(), "template/img_0.png").toPath(), image.toPath());
            // The list is in numeric order, 0 to 10, so img_10 comes after img_9, not after img_1
            // as a plain text sort would place it.
            images.add(image.getAbsolutePath());
        }
        VideoData data = new VideoData();
        data.setDirPath(folder.getPath());
        data.setVideoSecond(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class).putExtra("videodata", data);
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
        // The editor is ready once the adapter holds the very same list object as
        // second_image_list.
        waitUntil("the editor's image slots", 60, () -> editor.adapter_image_selection.image_list == editor.second_image_list);
        ShadowLooper.idleMainLooper();
        assertEquals(images, editor.second_image_list);
        // Without python.json the editor has no JSON array.
        assertNull(editor.json_array);
        // A plain image file passed as the folder path gives an adapter with no slots.
        assertEquals(0, new AdapterImageSelection(editor, images.get(0), null).getItemCount());
    }

    @Test
    public void transparentBorderCropKeepsTheLastOpaqueColumnAndRow() {
        Bitmap bitmap = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888);
        for (int x = 1; x <= 3; x++) {
            for (int y = 2; y <= 3; y++) {
                // The opaque block spans columns 1 to 3 and rows 2 to 3.
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        Bitmap cropped = Util.trimTransparentBorder(bitmap);
        // Columns 1 to 3 inclusive give a width of 3, and rows 2 to 3 give a height of 2; losing
        // the last column or row would give 2 or 1.
        assertEquals(3, cropped.getWidth());
        assertEquals(2, cropped.getHeight());

        Bitmap dot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        dot.setPixel(2, 1, Color.RED);
        cropped = Util.trimTransparentBorder(dot);
        assertEquals(1, cropped.getWidth());
        assertEquals(1, cropped.getHeight());
        // A single opaque pixel at (2, 1) trims to a 1x1 bitmap holding that pixel.
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }

    @Test
    public void scaledDecodesLeaveNoFileOpen() throws Exception {
        File picture = new File(tmp.getRoot(), "big.png");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=64x64", "-frames:v", "1", picture.getPath());
        // A 64x64 picture decoded with 16 comes back 16 wide.
        assertEquals(16, Util.CreateFilePathBitmap(picture.getPath(), 16).getWidth());
        // openDescriptors counts open handles on the file, so 0 means the decode closed its
        // stream.
        assertEquals(0, openDescriptors(picture));
        assertNotNull(Util.CreateURIBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(picture), 16, false));
        assertEquals(0, openDescriptors(picture));
    }

    private void openList() {
        AppHarness.startHome().findViewById(R.id.create_status).performClick();
        list = AppHarness.startNext(TemplateActivity.class);
    }

    private VideoMakerActivity openEditor() throws Exception {
        File served = tmp.newFile("t1.zip");
        // The real zip is served from a file: URL under the temporary folder.
        Files.write(served.toPath(), zip);
        writeDb(template("t1", 1, served.toURI().toString()));
        openList();
        assertEquals(List.of("t1"), listed());
        item(list.rvimage, 0).findViewById(R.id.fl_video_thumb).performClick();
        // The editor starts only after the download and unzip finish, so the test waits for the
        // next activity to be started.
        waitUntil("the next screen", 60, () -> shadowOf(list.getApplication()).peekNextStartedActivity() != null);
        VideoMakerActivity editor = AppHarness.startNext(VideoMakerActivity.class);
        // Two slots match the template's two images, img_0 and img_1.
        waitUntil("the editor's image slots", 60, () -> editor.json_array != null && editor.rv_image_selection.getChildCount() == 2);
        return editor;
    }

    /** The ids on the listed templates, once the list shows. */
    private List<String> listed() {
        RecyclerView rv = list.rvimage;
        // The list counts as shown once every adapter item has a child view, so each can be read
        // without scrolling.
        waitUntil("the template list", 60, () -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_tab_viewpager).getVisibility());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            ids.add(((TextView) item(rv, i).findViewById(R.id.txtposition)).getText().toString());
        }
        return ids;
    }

    private static View item(RecyclerView rv, int position) {
        // Waits until that position has been laid out, then returns its cell.
        waitUntil("item " + position, 60, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private Template_Video_Share_Activity waitForShare() {
        // The share screen starts after the render, which runs in the background.
        waitUntil("the next screen", 60, () -> shadowOf(list.getApplication()).peekNextStartedActivity() != null);
        return AppHarness.startNext(Template_Video_Share_Activity.class);
    }

    /** Hands the result of a finishing screen to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity to) {
        // Results are only read after the screen is finishing, since setResult comes before
        // finish.
        waitUntil("the screen to finish", 60, from::isFinishing);
        // The finishing screen's own intent is passed as the request, and its result code and data
        // are delivered to the target.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        // Idling the main looper runs the target's result handling before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void writeDb(String templates) throws Exception {
        // Entries are wrapped under the Template key, the same key that views reads back.
        Files.write(db.toPath(), new JSONObject("{'Template': {" + templates + "}}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private int views(String id) {
        try {
            return new JSONObject(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8))
                    .getJSONObject("Template").getJSONObject(id).getInt("views");
        } catch (Exception e) {
            // Failures are rethrown unchecked so views can be called inside waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    private static String template(String id, int order, String zurl) {
        // Every template starts at 7 views, is free and visible, and is 64x32 with a one-second
        // length; order is set by the caller.
        return "'" + id + "': {'id': '" + id + "', 'turl': '', 'vurl': '', 'zurl': '" + zurl + "', 'vsecond': 1,"
                + " 'w': 64, 'h': 32, 'hide': 0, 'premium': 0, 'views': 7, 'order': " + order + ", 'size': '20 KB'}";
    }

    private static void assertColor(int rgb, byte[] frame, int x, int y) {
        for (int c = 0; c < 3; c++) {
            // The byte index is (y × 64 + x) × 3 + c; for (8, 16) red is byte 3096. The expected
            // channel is shifted out of rgb: 16 for red, 8 for green, 0 for blue.
            int actual = frame[(y * 64 + x) * 3 + c] & 0xFF, expected = rgb >> (16 - 8 * c) & 0xFF;
            // Each channel may differ by less than 48, which allows for colour loss in encoding.
            assertTrue("channel " + c + " at " + x + "," + y + " is " + actual + ", not " + expected, Math.abs(actual - expected) < 48);
        }
    }
}
