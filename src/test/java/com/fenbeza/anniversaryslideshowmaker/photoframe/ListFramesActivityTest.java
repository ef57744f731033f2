/*
 * Exercises the photo-frame list screen reached from the home screen's frame button, with the
 * database content written to a local JSON file before each test. The tests cover tab ordering; a
 * tap that downloads and unpacks a frame, then leads through the gallery, uCrop and the framing
 * screen to a saved image; the offline and retry views; a failed download and reuse of an unpacked
 * frame; and cancelling a download by leaving the screen. Helpers wait for ViewPager2 page
 * fragments by tag, read the shown frame ids, tap a frame and collect the next started intent.
 * openFrames sets the list field that page, listed and tapFrame read.
 */
package com.fenbeza.anniversaryslideshowmaker.photoframe;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.TestMediaProvider;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The photo frames as a user reaches them from the home screen. Frames are made here: a 200x300
 * PNG, red with a transparent window at (50,50)-(150,250), zipped with pixel.json and served from
 * a file: URL that the Firebase document names.
 */
@RunWith(RobolectricTestRunner.class)
public class ListFramesActivityTest {
    /**
     * Opaque ARGB colours; assertColor compares all four bytes, alpha included.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /**
     * Fresh folder per test for the frame image, its zip and the database file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Database file filled by writeDb and read back for the views count.
     */
    private File db;
    /**
     * file: URI of the zip made in setup, which frame() puts in each entry as the download
     * address.
     */
    private String zipUrl;
    /**
     * List screen opened by openFrames or by the leaving test; the page and tap helpers read it.
     */
    private ListFramesActivity list;

    @Before
    public void makeFrame() throws Exception {
        BufferedImage frame = new BufferedImage(200, 300, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 200; x++) {
                // Pixel value 0 is fully transparent, so the window x 50–149, y 50–249 lets the
                // framed photo through and everything else is red.
                frame.setRGB(x, y, x >= 50 && x < 150 && y >= 50 && y < 250 ? 0 : RED);
            }
        }
        File png = tmp.newFile("frame.png");
        ImageIO.write(frame, "png", png);
        File zip = tmp.newFile("frame.zip");
        // The archive holds pixel.json with an empty object and the frame PNG; a finished download
        // is recognised by pixel.json appearing in the unpacked folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("pixel.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("frame.png"));
            out.write(Files.readAllBytes(png.toPath()));
        }
        zipUrl = zip.toURI().toString();
        db = tmp.newFile("db.json");
        // The app's database reads and writes go to this file, as the views count read back later
        // shows; the property is cleared after each test.
        System.setProperty("firebase.database.file", db.getPath());
    }

    @After
    public void clearDatabase() {
        System.clearProperty("firebase.database.file");
    }

    @Test
    public void eachTabListsItsNodesFramesInOrder() throws Exception {
        // org.json accepts the single quotes and writeDb rewrites them as standard JSON. The
        // entries are written out of order: Square has s2 = 2 before s1 = 1, Landscape uses 0 and
        // -1, and the portrait node Frames is an array.
        writeDb("{'Frame': {'Square': {'s2': " + frame("s2", 2, zipUrl) + ", 's1': " + frame("s1", 1, zipUrl) + "},"
                + " 'Landscape': {'l1': " + frame("l1", 0, zipUrl) + ", 'l0': " + frame("l0", -1, zipUrl) + "}},"
                + " 'Frames': [" + frame("p3", 3, zipUrl) + ", " + frame("p1", 1, zipUrl) + ", " + frame("p2", 2, zipUrl) + "]}");
        openFrames();
        // Each tab sorts by order ascending: s1 (1) before s2 (2), then p1, p2, p3, and l0 (-1)
        // before l1 (0).
        assertEquals(List.of("s1", "s2"), listed(0));
        // Tab positions are 0 for Square, 1 for the Frames node behind portrait, and 2 for
        // Landscape.
        list.findViewById(R.id.ll_portrait).performClick();
        assertEquals(List.of("p1", "p2", "p3"), listed(1));
        list.findViewById(R.id.ll_landscape).performClick();
        assertEquals(List.of("l0", "l1"), listed(2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTappedFrameIsDownloadedAndThePickedPhotoCroppedFramedAndSaved() throws Exception {
        writeDb("{'Frame': {'Square': {'s1': " + frame("s1", 1, zipUrl) + "}}}");
        // Left half green, right half blue, so after cropping into the window the colours show
        // which side landed where.
        BufferedImage photo = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 100; x++) {
                photo.setRGB(x, y, x < 50 ? GREEN : BLUE);
            }
        }
        File photoFile = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png");
        photoFile.getParentFile().mkdirs();
        ImageIO.write(photo, "png", photoFile);

        openFrames();
        // Waits for the square list to show before tapping its first frame.
        listed(0);
        tapFrame(0, 0);
        Intent gallery = waitForStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File folder = new File(ThisApplication.frame_path, "Square/s1");
        // The download unpacks into frame_path/Square/s1 and removes the zip there, and views goes
        // from the 5 in frame() to 6.
        assertTrue(new File(folder, "pixel.json").exists());
        assertFalse(new File(folder, "s1.zip").exists());
        assertEquals(6, new JSONObject(new String(Files.readAllBytes(db.toPath()), StandardCharsets.UTF_8))
                .getJSONObject("Frame").getJSONObject("Square").getJSONObject("s1").getInt("views"));

        // The gallery's answer is a MediaStore URI for the photo, using the id the test provider
        // gives that path.
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                TestMediaProvider.idOf(photoFile.getAbsolutePath()));
        shadowOf(list).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent cropIntent = waitForStarted();
        // uCrop runs as its own activity built from the app's crop intent; its Done button is
        // found by its text and pressed with the default crop.
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        ArrayList<View> done = new ArrayList<>();
        crop.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        assertNotNull(UCrop.getOutput(shadowOf(crop).getResultIntent()));
        shadowOf(list).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Waits up to 10 s for the next started activity, which must be the framing screen.
        waitUntil("the framing screen", 10, () -> shadowOf(list.getApplication()).peekNextStartedActivity() != null);

        PhotoFrameActivity framed = AppHarness.startNext(PhotoFrameActivity.class);
        // The framing screen gets the unpacked frame folder as frame_path.
        assertEquals(folder.getPath(), framed.getIntent().getStringExtra("frame_path"));
        framed.findViewById(R.id.save_photo).performClick();
        // Saving writes one image into aphotoframe, expected at the frame's 200x300 size.
        File[] saved = new File(ThisApplication.aphotoframe).listFiles();
        assertEquals(1, saved.length);
        BufferedImage result = ImageIO.read(saved[0]);
        assertEquals(200, result.getWidth());
        assertEquals(300, result.getHeight());
        // (10,10) and (100,280) lie outside the window, so red; (60,150) and (140,150) lie inside
        // it, left and right of the middle x = 100, so green and blue.
        assertColor(RED, result.getRGB(10, 10));
        assertColor(RED, result.getRGB(100, 280));
        assertColor(GREEN, result.getRGB(60, 150));
        assertColor(BLUE, result.getRGB(140, 150));
    }

    @Test
    public void offlineShowsTapToRetryAndARetryOnlineOnAnEmptyNodeShowsNothing() throws Exception {
        writeDb("{'Frame': {'Square': {}}}");
        // The real active network is kept so it can be restored before the retry; null stands for
        // no active network.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openFrames();
        View square = page(0);
        // Offline, the page shows the no-internet view and tap-to-retry and hides the tab content.
        assertEquals(View.VISIBLE, square.findViewById(R.id.no_internet_fragment).getVisibility());
        assertEquals(View.VISIBLE, square.findViewById(R.id.taptoretry).getVisibility());
        assertEquals(View.INVISIBLE, square.findViewById(R.id.rl_tab_viewpager).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Retrying shows the progress bar at once; the wait polls up to 10 s for it to hide.
        square.findViewById(R.id.taptoretry).performClick();
        assertEquals(View.VISIBLE, square.findViewById(R.id.progressbar).getVisibility());
        waitUntil("the retry to end", 10, () -> square.findViewById(R.id.progressbar).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, square.findViewById(R.id.no_internet_fragment).getVisibility());
        assertEquals(View.INVISIBLE, square.findViewById(R.id.rl_tab_viewpager).getVisibility());
        // An empty Square node leaves the grid without an adapter and every state view hidden.
        assertNull(((RecyclerView) square.findViewById(R.id.rvimage)).getAdapter());
    }

    @Test
    public void aFailedDownloadOpensNoGalleryAndAnUnpackedFrameIsNotDownloadedAgain() throws Exception {
        // s2 points at a file that does not exist; with orders 1 and 2 it is the second row.
        writeDb("{'Frame': {'Square': {'s1': " + frame("s1", 1, zipUrl) + ", 's2': "
                + frame("s2", 2, new File(tmp.getRoot(), "missing.zip").toURI().toString()) + "}}}");
        openFrames();
        listed(0);
        Square square = (Square) list.getSupportFragmentManager().findFragmentByTag("f0");
        tapFrame(0, 1);
        // The download dialog shows right after the tap and must be closed by the time the failure
        // toast appears.
        assertTrue(square.dialog.isShowing());
        waitUntil("the failure toast", 10, () -> ShadowToast.getLatestToast() != null);
        assertFalse(square.dialog.isShowing());
        // A failed download starts no gallery and leaves no unpacked pixel.json.
        assertNull(AppHarness.nextStarted());
        assertFalse(new File(ThisApplication.frame_path, "Square/s2/pixel.json").exists());

        tapFrame(0, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, waitForStarted().getAction());
        // With the source archive gone, the second tap can only succeed from the folder already
        // unpacked: no dialog shows and the gallery opens at once.
        new File(tmp.getRoot(), "frame.zip").delete();
        tapFrame(0, 0);
        assertFalse(square.dialog.isShowing());
        assertEquals(Intent.ACTION_GET_CONTENT, AppHarness.nextStarted().getAction());
    }

    @Test
    public void leavingTheScreenDuringADownloadCancelsItAndClosesItsDialog() throws Exception {
        // The server sends the archive only once the screen is gone, so the download is still running.
        byte[] archive = Files.readAllBytes(new File(tmp.getRoot(), "frame.zip").toPath());
        // Holds the response body back until countDown, keeping the download in progress.
        CountDownLatch release = new CountDownLatch(1);
        // Loopback on port 0 lets the system pick a free port, which the database entry reads back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/l1.zip", exchange -> {
            // Headers with the full length go out first, so the client can start its download
            // while the body waits on the latch.
            exchange.sendResponseHeaders(200, archive.length);
            try (OutputStream out = exchange.getResponseBody()) {
                release.await();
                out.write(archive);
            } catch (InterruptedException e) {
                // Restores the interrupt flag when the wait is interrupted, as when the server
                // stops.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        try {
            writeDb("{'Frame': {'Landscape': {'l1': " + frame("l1", 1, "http://127.0.0.1:" + server.getAddress().getPort() + "/l1.zip") + "}}}");
            AppHarness.startHome().findViewById(R.id.create_photoframe).performClick();
            // Built from the started intent with the controller kept, so the test can drive pause,
            // stop and destroy itself.
            ActivityController<ListFramesActivity> screen = Robolectric.buildActivity(ListFramesActivity.class, AppHarness.nextStarted()).setup();
            list = screen.get();
            list.findViewById(R.id.ll_landscape).performClick();
            listed(2);
            Landscape landscape = (Landscape) list.getSupportFragmentManager().findFragmentByTag("f2");
            File zip = new File(ThisApplication.frame_path, "Landscape/l1/l1.zip");
            tapFrame(2, 0);
            // The zip file appearing shows the download has begun writing.
            waitUntil("the download to start", 10, zip::exists);
            assertTrue(landscape.dialog.isShowing());

            // Leaving the screen must close the dialog at once, before the server has sent any of
            // the body.
            screen.pause().stop().destroy();
            assertFalse(landscape.dialog.isShowing());
            release.countDown();
            // After the body is released, the cancelled download is expected to delete its partial
            // zip, unpack nothing and start no screen.
            waitUntil("the download to end", 10, () -> !zip.exists());
            assertFalse(new File(zip.getParentFile(), "pixel.json").exists());
            assertNull(AppHarness.nextStarted());
        } finally {
            // Counting down again is harmless once at zero and frees the handler thread if an
            // assertion failed first; stop(0) stops without waiting.
            release.countDown();
            server.stop(0);
        }
    }

    private void writeDb(String json) throws Exception {
        // Parses the JSON, single quotes included, and stores it in standard form.
        Files.write(db.toPath(), new JSONObject(json).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String frame(String id, int order, String zurl) {
        // Each entry claims a 200x300 frame with 5 views; only id, order and archive address
        // change per call.
        return "{'id': '" + id + "', 'turl': '', 'zurl': '" + zurl + "', 'size': '12 KB', 'w': 200, 'h': 300,"
                + " 'views': 5, 'order': " + order + "}";
    }

    private void openFrames() {
        // Goes through the home screen's button, then starts the screen it asked for.
        AppHarness.startHome().findViewById(R.id.create_photoframe).performClick();
        list = AppHarness.startNext(ListFramesActivity.class);
    }

    /** The page of the tab at that position, once the fragment has its view. */
    private View page(int position) {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
        // default is the position; the wait also needs the fragment's view to exist.
        waitUntil("tab " + position, 10, () -> list.getSupportFragmentManager().findFragmentByTag("f" + position) != null
                && list.getSupportFragmentManager().findFragmentByTag("f" + position).getView() != null);
        return list.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** The ids shown on the tab's frames, top to bottom, once the list shows. */
    private List<String> listed(int position) {
        View page = page(position);
        RecyclerView rv = page.findViewById(R.id.rvimage);
        // A grid whose page ViewPager2 detached in a layout pass loses its layout request: ask again.
        rv.requestLayout();
        // Ready once the adapter is set and every item has a child view, so each position read
        // below has a view holder.
        waitUntil("the frame list", 10, () -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        // The tab content must be visible whenever a list is shown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_tab_viewpager).getVisibility());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // txtposition holds the frame's id in each row.
            ids.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txtposition)).getText().toString());
        }
        return ids;
    }

    private void tapFrame(int position, int index) {
        RecyclerView rv = page(position).findViewById(R.id.rvimage);
        // The tap goes to the thumbnail layout inside the row, not the row itself.
        rv.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.fl_video_thumb).performClick();
    }

    private Intent waitForStarted() {
        // A one-element array lets the lambda keep the intent from the call that ended the wait,
        // instead of asking for the next started screen again.
        Intent[] next = new Intent[1];
        waitUntil("a started screen", 10, () -> (next[0] = AppHarness.nextStarted()) != null);
        return next[0];
    }

    private static void assertColor(int expected, int actual) {
        // Checks the blue, green, red and alpha bytes in turn (shifts 0, 8, 16, 24), each within
        // 39, so small colour shifts in the saved image pass. For RED 0xFFFF0000, an actual red
        // byte of 0xE0 passes (31 off) and 0xD0 fails (47 off).
        for (int shift = 0; shift <= 24; shift += 8) {
            assertTrue(String.format("%08x is not %08x", actual, expected),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 40);
        }
    }
}
