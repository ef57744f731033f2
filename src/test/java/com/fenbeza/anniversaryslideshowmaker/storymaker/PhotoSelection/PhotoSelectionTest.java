/*
 * Drives the photo picker through its real screens under Robolectric with native graphics, so
 * thumbnails render as real pixels. Each test opens the picker with open(), which taps "create
 * slideshow" on the home screen, starts the intent that tap produced and waits until the album
 * list and all three grid thumbnails have rendered. Helpers then read the grid by sampling each
 * cell's centre colour, tap cells and wait for the strip to lay each picked photo out. Tests read
 * the selection straight from the static PhotoSelectionActivity.selectedPhotoItems list. Glide is
 * torn down after every test.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.picture;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.MainActivity;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;
import com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Photo selection as the user reaches it: home screen, "create slideshow", then the picker, with
 * three real pictures on the device (Camera holds the two newest, Old the oldest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectionTest {
    /**
     * Hold what picture() returns, which the tests compare with each selected item's
     * mainImagePath.
     */
    private String newest, middle, oldest;
    /**
     * A one-element array so the waitUntil condition in a lambda can store the intent it finds and
     * the test can read it afterwards.
     */
    private final Intent[] started = new Intent[1];

    @Before
    public void putPicturesOnTheDevice() throws Exception {
        // 2000-01-01 has a 9-digit timestamp and 2020 a 10-digit one, so a text sort would
        // put the older album first.
        oldest = picture(Environment.DIRECTORY_PICTURES + "/Old/a.png", Color.RED, 946684800L);
        // The two Camera pictures are only 100 seconds apart, so newest-first order inside one
        // album puts c (blue) before b (green).
        middle = picture(Environment.DIRECTORY_DCIM + "/Camera/b.jpg", Color.GREEN, 1577836800L);
        newest = picture(Environment.DIRECTORY_DCIM + "/Camera/c.jpg", Color.BLUE, 1577836900L);
    }

    @After
    public void tearDown() {
        // Resets Glide's shared instance so loads and caches from one test don't carry into the
        // next.
        Glide.tearDown();
    }

    @Test
    public void albumsAndPhotosAreListedNewestFirst() {
        PhotoSelectionActivity page = open();
        ListView albums = page.findViewById(R.id.photo_album_list);
        // Three rows: the All Photos entry plus the two folders that hold pictures.
        assertEquals(3, albums.getAdapter().getCount());
        // Camera comes before Old because its pictures are newer.
        assertEquals(List.of("All Photos", "Camera", "Old"), List.of(albumName(albums, 0), albumName(albums, 1), albumName(albums, 2)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.album_button).getVisibility());
        // The newest-first order of the three files is c, b, a, so the grid shows blue, green,
        // red.
        assertEquals(List.of("blue", "green", "red"), gridColours(page));

        // Row 2 is Old; its photos load asynchronously, so the grid is polled until only red
        // remains.
        albums.performItemClick(albums.getChildAt(2), 2, 2);
        waitUntil("the Old album's photos", () -> gridColours(page).equals(List.of("red")));
        assertEquals("Old", ((TextView) page.findViewById(R.id.album_name)).getText().toString());
    }

    @Test
    public void pickingFillsTheStripTappingRemovesAndDraggingReorders() {
        PhotoSelectionActivity page = open();
        Strip strip = new Strip(page);
        // Grid position 0 is the newest picture and position 1 the middle one, so the selection
        // becomes newest then middle.
        pick(page, 0);
        pick(page, 1);
        assertEquals(List.of(newest, middle), selectedPaths());
        assertEquals(2, strip.size());
        // The counter shows the selection size against the limit of 30.
        assertEquals("Add Photos (2/30)", ((TextView) page.findViewById(R.id.selection_notifying_text_view)).getText().toString());

        View first = strip.child(0);
        // Tapping a strip thumbnail removes that photo from the selection, and its view is
        // detached rather than hidden.
        first.performClick();
        assertEquals(List.of(middle), selectedPaths());
        assertEquals(1, strip.size());
        assertFalse(first.isAttachedToWindow());

        // Oldest is appended after middle, so strip child 0 is middle's view (b) and child 1 is
        // oldest's view (a).
        pick(page, 2);
        View b = strip.child(0), a = strip.child(1);
        // After the drag the selection reads oldest, middle, and the same two view objects have
        // swapped places rather than being rebuilt.
        strip.drag(0, 1);
        assertEquals(List.of(oldest, middle), selectedPaths());
        assertEquals(a, strip.child(0));
        assertEquals(b, strip.child(1));
    }

    @Test
    public void nextNeedsAPhotoThenStartsTheEditorOnceAllAreLoaded() {
        PhotoSelectionActivity page = open();
        page.findViewById(R.id.tv_next).performClick();
        // With nothing selected, Next shows the "Minimum Photos" alert instead of moving on.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Minimum Photos", shadowTitle(alert));
        // A second of main-looper time passes, yet no activity is started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(AppHarness.nextStarted());

        pick(page, 0);
        // Picks the newest and the oldest picture.
        pick(page, 2);
        page.findViewById(R.id.tv_next).performClick();
        // Polls until an intent is started and keeps it in started[0].
        waitUntil("the editor", () -> (started[0] = AppHarness.nextStarted()) != null);
        assertEquals(VideoMakerActivity.class.getName(), started[0].getComponent().getClassName());
        // The editor starts only after every selected photo is loaded, each as a 640x640 bitmap.
        for (SelectedPhotoItem item : PhotoSelectionActivity.selectedPhotoItems) {
            assertTrue(item.isPhotoLoaded());
            assertEquals(640, item.imageBitmap.getWidth());
            assertEquals(640, item.imageBitmap.getHeight());
        }
    }

    @Test
    public void aTapBetweenNewPhotosAndTheirLayoutIsIgnored() {
        PhotoSelectionActivity page = open();
        // gridCell waits for the thumbnail first, so the cell is fully shown before the data
        // changes.
        View cell = gridCell(page, 0);
        // The grid's photos were just replaced (as an album load does); the next layout pass is
        // still to come.
        ((RecyclerView) page.findViewById(R.id.photos_grid_recycler_view)).getAdapter().notifyDataSetChanged();
        // The tap lands on a cell whose adapter position is stale until the next layout pass, and
        // nothing is selected.
        cell.performClick();
        assertEquals(0, PhotoSelectionActivity.selectedPhotoItems.size());

        // pick goes through gridCell again, which waits for the new layout, and this time the tap
        // selects.
        pick(page, 0);
        assertEquals(List.of(newest), selectedPaths());
    }

    @Test
    public void turningThePhoneWhileNextWaitsForThePhotosEndsTheWaitQuietly() {
        AppHarness.startHome().findViewById(R.id.create_slideshow).performClick();
        // Built with a controller from the intent home started, because configurationChange needs
        // the controller that open() does not return.
        ActivityController<PhotoSelectionActivity> controller =
                Robolectric.buildActivity(PhotoSelectionActivity.class, AppHarness.nextStarted()).setup();
        PhotoSelectionActivity page = controller.get();
        waitUntil("the photos", () -> gridColours(page).size() == 3);
        pick(page, 0);
        pick(page, 1);
        // One more photo whose loading hasn't finished yet.
        PhotoSelectionActivity.selectedPhotoItems.add(new SelectedPhotoItem(page));
        // One item is still loading, so Next shows a waiting dialog instead of starting the
        // editor.
        page.findViewById(R.id.tv_next).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects any exception from other threads, such as the wait thread, instead of letting
        // it end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Configuration landscape = new Configuration(page.getResources().getConfiguration());
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // Recreating the activity for landscape destroys the page while the wait is still
            // running.
            controller.configurationChange(landscape);
            assertTrue(page.isDestroyed());
            // Fifty rounds of 10 ms main-looper time plus 10 ms of real sleep, about half a second
            // in all, give the background wait thread real time to finish.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                java.util.concurrent.locks.LockSupport.parkNanos(10_000_000); // the wait thread runs
            }
        } finally {
            // Restored in finally so later tests get the previous handler back even if an
            // assertion here fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The wait ended with no crash, no editor started and the selection emptied.
        assertEquals(List.of(), crashes);
        assertNull(AppHarness.nextStarted());
        assertEquals(0, PhotoSelectionActivity.selectedPhotoItems.size());
    }

    @Test
    public void thirtyPhotosAreTheMostAndAThirtyFirstShowsTheAlert() {
        PhotoSelectionActivity page = open();
        // Positions cycle 0, 1, 2, so each of the three photos is picked ten times; repeats count
        // toward the 30.
        for (int i = 0; i < 30; i++) pick(page, i % 3);
        assertEquals(30, PhotoSelectionActivity.selectedPhotoItems.size());

        // A 31st tap shows the "Maximum Photos" alert and leaves both the list and the strip at
        // 30.
        gridCell(page, 0).performClick();
        assertEquals("Maximum Photos", shadowTitle(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(30, PhotoSelectionActivity.selectedPhotoItems.size());
        assertEquals(30, new Strip(page).size());
    }

    @Test
    public void startingASelectionClearsWorkFilesAndKeepsTheCreations() throws Exception {
        MainActivity home = AppHarness.startHome();
        // An earlier creation with its video, thumbnail and info files, next to leftover work
        // files in the photo cache and the temporary video cache.
        File oldCreation = FileOperation.getCreationFolder(home, "earlier");
        File video = FileOperation.getCreationVideoFile(oldCreation);
        File thumb = FileOperation.getCreationVideoThumbImageFile(oldCreation);
        File info = FileOperation.getCreationInfoTextFile(oldCreation);
        for (File f : new File[]{video, thumb, info}) assertTrue(f.createNewFile());
        File leftOverPhoto = new File(FileOperation.getNewSelectedPhotoCacheFolder(home), "p.jpg");
        assertTrue(leftOverPhoto.createNewFile());
        File leftOverVideo = FileOperation.getTemporaryCreationVideoCacheFile(home);
        assertTrue(leftOverVideo.createNewFile());

        // The tap sets the new creation's folder name in the shared SelectedMemoryCategoryInfo
        // instance, which is read before the picker starts.
        home.findViewById(R.id.create_slideshow).performClick();
        String folderName = SelectedMemoryCategoryInfo.getInstance().getCreationFolderName();
        AppHarness.startNext(PhotoSelectionActivity.class);

        // Starting the picker removed both leftover work files and kept all three files of the
        // earlier creation.
        assertFalse(leftOverPhoto.exists());
        assertFalse(leftOverVideo.exists());
        assertTrue(video.exists() && thumb.exists() && info.exists());
        // The share page tells the video and its thumbnail apart by these checks.
        assertTrue(FileOperation.isVideoFile(video.getPath()));
        assertTrue(FileOperation.isImageFile(thumb.getPath()));
        // The creation image path also counts as an image, while the info text file counts as
        // neither type.
        assertTrue(FileOperation.isImageFile(FileOperation.getCreationImageFile(oldCreation).getPath()));
        assertFalse(FileOperation.isVideoFile(info.getPath()) || FileOperation.isImageFile(info.getPath()));
        // The new creation's folder now exists as a sibling of the earlier one.
        File newCreation = FileOperation.getCreationFolder(home, folderName);
        assertTrue(newCreation.isDirectory());
        assertEquals(oldCreation.getParentFile(), newCreation.getParentFile());
    }

    /** Home screen, "create slideshow", then the picker with its albums and All Photos shown. */
    private static PhotoSelectionActivity open() {
        MainActivity home = AppHarness.startHome();
        home.findViewById(R.id.create_slideshow).performClick();
        PhotoSelectionActivity page = AppHarness.startNext(PhotoSelectionActivity.class);
        ListView albums = page.findViewById(R.id.photo_album_list);
        // The adapter is null until the albums finish loading, so the condition checks that before
        // counting the grid colours.
        waitUntil("the albums and photos", () -> albums.getAdapter() != null && gridColours(page).size() == 3);
        return page;
    }

    private static String albumName(ListView albums, int position) {
        // getView with a null convertView inflates a fresh row, so any position can be read
        // whether or not the list has laid it out.
        View row = albums.getAdapter().getView(position, null, albums);
        return ((TextView) row.findViewById(R.id.album_name)).getText().toString();
    }

    /** The colour each grid cell shows, in grid order. */
    private static List<String> gridColours(PhotoSelectionActivity page) {
        RecyclerView grid = page.findViewById(R.id.photos_grid_recycler_view);
        List<String> colours = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            ImageView image = gridCell(page, i).findViewById(R.id.image);
            // Renders the cell's image view to a bitmap and samples its centre pixel.
            int pixel = UtilityClass.getBitmapOfView(image).getPixel(image.getWidth() / 2, image.getHeight() / 2);
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            // Classified by the strongest channel, so (255,0,0) gives red and (0,255,0) gives
            // green; anything where neither red nor green leads is reported as blue.
            colours.add(r > g && r > b ? "red" : g > b ? "green" : "blue");
        }
        return colours;
    }

    private static View gridCell(PhotoSelectionActivity page, int position) {
        RecyclerView grid = page.findViewById(R.id.photos_grid_recycler_view);
        // findViewHolderForAdapterPosition returns null until the position is laid out, and the
        // drawable is set only once the thumbnail loads.
        waitUntil("grid cell " + position, () -> {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
            return holder != null && ((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable() != null;
        });
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a grid cell once its thumbnail shows, then waits for the strip to lay the photo out. */
    private static void pick(PhotoSelectionActivity page, int position) {
        // Asserts the tap added exactly one item.
        int before = PhotoSelectionActivity.selectedPhotoItems.size();
        gridCell(page, position).performClick();
        assertEquals(before + 1, PhotoSelectionActivity.selectedPhotoItems.size());
        // The new photo's view is appended at index `before`; a width above 0 shows it has been
        // laid out.
        View added = new Strip(page).child(before);
        waitUntil("the picked photo in the strip", () -> added.getWidth() > 0);
    }

    private static List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        for (SelectedPhotoItem item : PhotoSelectionActivity.selectedPhotoItems) paths.add(item.mainImagePath);
        return paths;
    }

    private static String shadowTitle(AlertDialog alert) {
        // The title is read through Robolectric's shadow because AlertDialog has no public getter
        // for it.
        return org.robolectric.Shadows.shadowOf(alert).getTitle().toString();
    }

    /** The strip of selected photos, and a finger that long-presses and drags in it. */
    private static class Strip {
        final android.view.ViewGroup layout;

        Strip(PhotoSelectionActivity page) {
            // The strip is cast to ReorderLinearLayout in drag so its isInDragMood flag can be
            // read.
            layout = page.findViewById(R.id.selected_photos_holder_linear_layout);
        }

        int size() {
            return layout.getChildCount();
        }

        View child(int index) {
            return layout.getChildAt(index);
        }

        void drag(int from, int to) {
            View source = child(from), target = child(to);
            // The touch starts at the centre of the source view and keeps the same y throughout.
            float y = source.getY() + source.getHeight() / 2f;
            float x = source.getX() + source.getWidth() / 2f;
            float targetX = target.getX() + target.getWidth() / 2f;
            long down = SystemClock.uptimeMillis();
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Holds the finger down for 600 ms of main-looper time so the long press that starts
            // drag mode can fire.
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            // Four moves at quarter steps toward the target centre; for x=50 and targetX=150 they
            // land at 75, 100, 125 and 150.
            for (int step = 1; step <= 4; step++)
                layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                        x + (targetX - x) * step / 4, y, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, targetX, y, 0));
            // Waits until the layout leaves drag mode, after the reorder has been applied.
            waitUntil("the drag to end", () -> !((com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ReorderLinearLayout) layout).isInDragMood);
        }
    }
}
