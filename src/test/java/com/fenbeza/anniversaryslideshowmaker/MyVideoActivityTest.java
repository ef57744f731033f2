/*
 * Each test copies sample files into the app's folders with chosen modification times and opens My
 * creations from the home screen. It switches tabs by their buttons and waits on the main looper
 * until each folder has been read, then checks tiles, dialogs, started intents and files on disk.
 * The helpers page, listed, tile and delete all use the creations field, so open, or an equivalent
 * start, must run first. The ffmpeg samples are made once per class, and tests only ever copy
 * them.
 */
package com.fenbeza.anniversaryslideshowmaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.fenbeza.anniversaryslideshowmaker.photoframe.PreviewActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.ShareAndSaveActivity;
import com.fenbeza.anniversaryslideshowmaker.templatevideomaker.Template_Video_Share_Activity;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * My creations as a user reaches it from the home screen, on videos and photos put in the app's
 * folders (small MP4s and PNGs made with Debian's ffmpeg) and in others beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoActivityTest {
    /**
     * These are tab indexes. page maps them to the tab buttons in this order, fragment maps them
     * to the tags "f0" to "f2", and listed uses PHOTO to decide which fragment list to read.
     */
    private static final int STATUS = 0, SLIDESHOW = 1, PHOTO = 2;

    /**
     * As a ClassRule, the folder outlives every test in the class, so the samples made once can be
     * copied by each test.
     */
    @ClassRule
    public static TemporaryFolder samples = new TemporaryFolder();
    private static File mp4, png, sizeless;
    private MyVideoActivity creations;

    @BeforeClass
    public static void makeSamples() throws Exception {
        mp4 = new File(samples.getRoot(), "sample.mp4");
        // This writes a one-second 32x48 clip, and -y lets ffmpeg overwrite a file that is already
        // there.
        AppHarness.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=red:s=32x48:d=1", "-pix_fmt", "yuv420p", mp4.getPath());
        png = new File(samples.getRoot(), "sample.png");
        AppHarness.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=blue:s=30x20", "-frames:v", "1", png.getPath());
        sizeless = new File(samples.getRoot(), "sound.mp4"); // no picture, so its row has no width
        AppHarness.run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=1", "-c:a", "aac", sizeless.getPath());
    }

    @Test
    public void eachTabListsItsOwnFilesNewestFirstAndATapOpensItsScreenOnThatFile() throws Exception {
        // A higher minute means a newer file. s2 is at minute 2 and s1 at minute 1, so s2 must be
        // listed first.
        File status1 = put(mp4, ThisApplication.astatusmaker, "s1.mp4", 1);
        File status2 = put(mp4, ThisApplication.astatusmaker, "s2.mp4", 2);
        File photo = put(png, ThisApplication.aphotoframe, "p1.png", 3);
        // At minute 8 this is the newest file of all, yet only the slideshow tab may list it.
        File slideshow = put(mp4, ThisApplication.aslideshowmaker, "v1.mp4", 8);
        // This sibling folder's name starts with the status folder's path. The expected status
        // list leaves it out, so the tab has to read its own folder exactly, not every path with
        // that prefix.
        put(mp4, ThisApplication.astatusmaker + " Old", "old.mp4", 4);
        put(mp4, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/Other", "o.mp4", 5);
        // A picture inside the status folder is also absent from the expected list, so the status
        // tab shows only videos.
        put(png, ThisApplication.astatusmaker, "still.png", 6);
        put(png, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Other", "o.png", 7);
        // This is a zero-length video in the status folder, and the expected list leaves it out
        // too.
        new File(ThisApplication.astatusmaker, "empty.mp4").createNewFile();
        open();

        assertEquals(List.of(status2.getPath(), status1.getPath()), listed(STATUS));
        // With newest first, tile 1 is s1.
        tile(STATUS, 1).findViewById(R.id.fl_video_thumb).performClick();
        // Status tiles open Template_Video_Share_Activity, while slideshow tiles open
        // ShareAndSaveActivity.
        Template_Video_Share_Activity player = AppHarness.startNext(Template_Video_Share_Activity.class);
        assertEquals(status1.getPath(), ((TextView) player.findViewById(R.id.my_video_path)).getText().toString());

        assertEquals(List.of(slideshow.getPath()), listed(SLIDESHOW));
        tile(SLIDESHOW, 0).findViewById(R.id.fl_video_thumb).performClick();
        ShareAndSaveActivity saved = AppHarness.startNext(ShareAndSaveActivity.class);
        assertEquals(slideshow.getPath(), ((TextView) saved.findViewById(R.id.my_video_path)).getText().toString());

        assertEquals(List.of(photo.getPath()), listed(PHOTO));
        assertEquals("Photo Frame", creations.top_bar_title_text.getText().toString());
        tile(PHOTO, 0).findViewById(R.id.fl_video_thumb).performClick();
        PreviewActivity preview = AppHarness.startNext(PreviewActivity.class);
        // The preview fills its path label some time after it starts, so the test idles until the
        // label has text.
        AppHarness.waitUntil("the preview's path", () -> ((TextView) preview.findViewById(R.id.my_path)).length() > 0);
        assertEquals(photo.getPath(), ((TextView) preview.findViewById(R.id.my_path)).getText().toString());
    }

    @Test
    public void deleteAsksAndOnlyYesRemovesTheFileAndItsTileUntilNoneIsLeft() throws Exception {
        File status1 = put(mp4, ThisApplication.astatusmaker, "s1.mp4", 1);
        File status2 = put(mp4, ThisApplication.astatusmaker, "s2.mp4", 2);
        File photo = put(png, ThisApplication.aphotoframe, "p1.png", 3);
        File slideshow = put(mp4, ThisApplication.aslideshowmaker, "v1.mp4", 4);
        open();

        assertEquals(2, listed(STATUS).size());
        // Tile 0 is the newest file, s2.
        AlertDialog ask = delete(STATUS, 0);
        assertEquals("Do you want to delete video?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The neutral button closes the dialog and deletes nothing: both files stay, and so do
        // their tiles.
        answer(ask, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(ask.isShowing());
        assertTrue(status2.exists());
        assertEquals(List.of(status2.getPath(), status1.getPath()), listed(STATUS));

        // Only the positive button deletes, and it also drops the tile, leaving s1 at index 0.
        answer(delete(STATUS, 0), DialogInterface.BUTTON_POSITIVE);
        assertFalse(status2.exists());
        assertEquals(List.of(status1.getPath()), listed(STATUS));
        answer(delete(STATUS, 0), DialogInterface.BUTTON_POSITIVE);
        assertFalse(status1.exists());
        // Once the last file is gone, the tab shows its empty-state view.
        assertEquals(View.VISIBLE, page(STATUS).findViewById(R.id.no_data_found).getVisibility());

        // This call switches to the tab and waits for its folder before any tile is looked up.
        listed(SLIDESHOW);
        ask = delete(SLIDESHOW, 0);
        assertEquals("Do you want to delete video?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(slideshow.exists());
        assertEquals(List.of(), listed(SLIDESHOW));
        assertEquals(View.VISIBLE, page(SLIDESHOW).findViewById(R.id.no_data_found).getVisibility());

        listed(PHOTO);
        ask = delete(PHOTO, 0);
        assertEquals("Do you want to delete photo?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        answer(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        // With the last photo gone, the grid's adapter reports zero items.
        assertEquals(0, ((RecyclerView) page(PHOTO).findViewById(R.id.mRecycleview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page(PHOTO).findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void shareSendsTheTileFileThroughTheFileProvider() throws Exception {
        put(mp4, ThisApplication.astatusmaker, "s1.mp4", 1);
        // At minute 2, s2 is newer than s1, so it is tile 0 and is the file expected in the share.
        File status = put(mp4, ThisApplication.astatusmaker, "s2.mp4", 2);
        File photo = put(png, ThisApplication.aphotoframe, "p1.png", 3);
        File slideshow = put(mp4, ThisApplication.aslideshowmaker, "v1.mp4", 4);
        open();

        listed(STATUS);
        tile(STATUS, 0).findViewById(R.id.iv_share).performClick();
        assertShared(status, "video/*");
        listed(SLIDESHOW);
        tile(SLIDESHOW, 0).findViewById(R.id.iv_share).performClick();
        assertShared(slideshow, "video/*");
        listed(PHOTO);
        tile(PHOTO, 0).findViewById(R.id.iv_share).performClick();
        assertShared(photo, "image/*");
    }

    @Test
    public void previewOpensOnTheTappedPhotoPagesToTheNextAndSharesTheOneShown() throws Exception {
        File p1 = put(png, ThisApplication.aphotoframe, "p1.png", 1);
        File p2 = put(png, ThisApplication.aphotoframe, "p2.png", 2);
        File p3 = put(png, ThisApplication.aphotoframe, "p3.png", 3);
        open();

        // Newest first, so tile 1 is p2.
        assertEquals(List.of(p3.getPath(), p2.getPath(), p1.getPath()), listed(PHOTO));
        tile(PHOTO, 1).findViewById(R.id.fl_video_thumb).performClick();
        PreviewActivity preview = AppHarness.startNext(PreviewActivity.class);
        TextView path = preview.findViewById(R.id.my_path);
        ViewPager pager = preview.findViewById(R.id.pager);
        AppHarness.waitUntil("the preview's path", () -> path.length() > 0);
        assertEquals(p2.getPath(), path.getText().toString());
        // The pager opens at the tapped tile's index and holds one page per listed photo.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());

        // Page 2 is p1. The path label follows the page, and btn_more shares the photo on the page
        // now shown.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(p1.getPath(), path.getText().toString());
        preview.findViewById(R.id.btn_more).performClick();
        assertShared(p1, "image/*");
    }

    @Test
    public void emptyFoldersShowNoDataFound() throws Exception {
        // Only the photo folder is created here, and all three tabs must show their empty-state
        // view and hide the grid.
        new File(ThisApplication.aphotoframe).mkdirs();
        open();
        for (int tab : new int[]{STATUS, SLIDESHOW, PHOTO}) {
            listed(tab);
            assertEquals(View.VISIBLE, page(tab).findViewById(R.id.no_data_found).getVisibility());
            assertEquals(View.GONE, page(tab).findViewById(R.id.mRecycleview).getVisibility());
        }
    }

    @Test
    public void aVideoWithNoRecordedSizeGetsASquareTile() throws Exception {
        // This copies the sample that has no video stream into both video folders.
        File status = put(sizeless, ThisApplication.astatusmaker, "s1.mp4", 1);
        File slideshow = put(sizeless, ThisApplication.aslideshowmaker, "v1.mp4", 2);
        open();
        assertEquals(List.of(status.getPath()), listed(STATUS));
        assertEquals(List.of(slideshow.getPath()), listed(SLIDESHOW));
        for (int tab : new int[]{STATUS, SLIDESHOW}) {
            View thumb = tile(tab, 0).findViewById(R.id.thumb_view);
            // Equal layout width and height mean a square tile.
            assertEquals(thumb.getLayoutParams().width, thumb.getLayoutParams().height);
        }
    }

    /** The media provider, keeping each cursor that it hands out. */
    public static class KeepingProvider extends TestMediaProvider {
        /**
         * The list is static because Robolectric creates the provider instance, so the test can
         * only reach what the provider kept through a static. CopyOnWriteArrayList lets cursors be
         * added from another thread while the test loops over the list.
         */
        static final List<Cursor> handedOut = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(cursor);
            return cursor;
        }
    }

    @Test
    public void theVideoTabsCloseTheCursorsTheyReadTheirFoldersWith() throws Exception {
        put(mp4, ThisApplication.astatusmaker, "s1.mp4", 1);
        put(mp4, ThisApplication.aslideshowmaker, "v1.mp4", 2);
        MainActivity home = AppHarness.startHome();
        // The list is cleared after startHome, so it keeps nothing from earlier tests. Registering
        // the keeping provider after that point means it records only the queries made by My
        // creations.
        KeepingProvider.handedOut.clear();
        Robolectric.setupContentProvider(KeepingProvider.class, MediaStore.AUTHORITY);
        home.findViewById(R.id.ic_my_video).performClick();
        creations = AppHarness.startNext(MyVideoActivity.class);
        assertEquals(1, listed(STATUS).size());
        assertEquals(1, listed(SLIDESHOW).size());
        // A non-empty list shows that the loop below checked real cursors.
        assertFalse(KeepingProvider.handedOut.isEmpty());
        for (Cursor cursor : KeepingProvider.handedOut) assertTrue(cursor.isClosed());
    }

    /**
     * Writing the Bundle to a Parcel and reading it back forces both rows through Java
     * serialization, so their Uri fields must survive that round trip.
     */
    @Test
    public void rowsKeepTheirUriThroughABundle() {
        PhotosData photo = new PhotosData();
        photo.PhotoUri = Uri.parse("content://media/external/images/media/7");
        VideosData video = new VideosData();
        video.VideoUri = Uri.parse("content://media/external/video/media/8");
        Bundle extras = new Bundle();
        extras.putSerializable("photo", photo);
        extras.putSerializable("video", video);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The app's class loader is passed so the Serializable row classes can be resolved when
        // the Bundle is read back.
        Bundle back = parcel.readBundle(PhotosData.class.getClassLoader());
        parcel.recycle();
        assertEquals(photo.PhotoUri, ((PhotosData) back.getSerializable("photo")).PhotoUri);
        assertEquals(video.VideoUri, ((VideosData) back.getSerializable("video")).VideoUri);
    }

    /** Copies a sample into the folder, modified that many minutes into 2024. */
    private static File put(File sample, String folder, String name, int minute) throws Exception {
        // The added minutes go on top of the base millisecond value; minute 3, for example, adds
        // 180,000 ms.
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        // Without REPLACE_EXISTING, Files.copy fails if the target already exists, so each name
        // can be used once per test.
        Files.copy(sample.toPath(), file.toPath());
        file.setLastModified(1704067200000L + minute * 60000L);
        return file;
    }

    private void open() {
        // My creations is reached the way a user reaches it, through its icon on the home screen.
        AppHarness.startHome().findViewById(R.id.ic_my_video).performClick();
        creations = AppHarness.startNext(MyVideoActivity.class);
    }

    /** The tab's page, switched to with its tab button, once its fragment has a view. */
    private View page(int tab) {
        // The tab index selects its button, so STATUS, SLIDESHOW and PHOTO must stay 0, 1 and 2.
        creations.findViewById(new int[]{R.id.ll_status, R.id.ll_slideshow, R.id.ll_photoframe}[tab]).performClick();
        // ViewPager2 creates a page's fragment and its view some time after the switch.
        // FragmentStateAdapter tags each fragment "f" plus its item id, which here is the
        // position.
        AppHarness.waitUntil("tab " + tab, () -> fragment(tab) != null && fragment(tab).getView() != null);
        return fragment(tab).getView();
    }

    private Fragment fragment(int tab) {
        return creations.getSupportFragmentManager().findFragmentByTag("f" + tab);
    }

    /** The files that the tab's tiles show, in order, once its folder has been read. */
    private List<String> listed(int tab) {
        View page = page(tab);
        RecyclerView rv = page.findViewById(R.id.mRecycleview);
        ViewPager2 pager = creations.findViewById(R.id.viewpager);
        // A gone progress bar means the folder has been read. An idle scroll state means the page
        // has settled.
        AppHarness.waitUntil("the folder to be read", () -> page.findViewById(R.id.progressbar).getVisibility() == View.GONE
                && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        // A page that ViewPager2 detaches in a layout pass after its grid asked for a layout loses
        // that request (ViewRootImpl drops requests of views detached during layout), and the grid
        // stays unmeasured once the page is back: ask again.
        rv.requestLayout();
        // The wait treats a grid with no adapter as settled. Otherwise it waits until every item
        // has a child view, which holds for the few files these tests use.
        AppHarness.waitUntil("the tiles", () -> rv.getAdapter() == null || rv.getChildCount() == rv.getAdapter().getItemCount());
        List<String> paths = new ArrayList<>();
        if (tab == PHOTO) {
            // The paths come from the fragment's own list, not from the tiles.
            for (PhotosData photo : ((PhotoFragment) fragment(tab)).mPhotolist) paths.add(photo._Data);
        } else {
            for (VideosData video : tab == STATUS ? ((StatusFragment) fragment(tab)).mVideolist
                    : ((SlideshowFragment) fragment(tab)).mVideolist) paths.add(video._Data);
        }
        // This checks that each listed file has exactly one tile.
        assertEquals(paths.size(), rv.getChildCount());
        return paths;
    }

    private View tile(int tab, int index) {
        RecyclerView rv = page(tab).findViewById(R.id.mRecycleview);
        // The holder is null when that index has not been laid out, so the index must be on
        // screen.
        return rv.findViewHolderForAdapterPosition(index).itemView;
    }

    private AlertDialog delete(int tab, int index) {
        tile(tab, index).findViewById(R.id.iv_delete).performClick();
        // The delete button's dialog is the latest one shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        return ask;
    }

    /** The dialog hands a button's click on through the main looper. */
    private static void answer(AlertDialog ask, int button) {
        ask.getButton(button).performClick();
        // Idling runs the queued click, so the delete or dismissal has happened before the caller
        // checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** The chooser that was started sends the file's bytes, read back through the FileProvider. */
    private void assertShared(File file, String type) throws Exception {
        // This takes the chooser started by the share tap, which leaves the queue empty for the
        // next share.
        Intent chooser = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.fenbeza.anniversaryslideshowmaker.provider", stream.getAuthority());
        // The stream is read back through the app's resolver and must match the file's bytes
        // exactly.
        try (InputStream in = creations.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void thePreviewOfPhotosDeletedMeanwhileShowsWhatIsLeftAndSharesNothingWhenNoneIs() throws Exception {
        File p1 = put(png, ThisApplication.aphotoframe, "p1.png", 1);
        File p2 = put(png, ThisApplication.aphotoframe, "p2.png", 2);
        open();
        assertEquals(List.of(p2.getPath(), p1.getPath()), listed(PHOTO));
        // These packages are installed so the WhatsApp, Facebook and Instagram buttons would have
        // targets. That means the final assertNull comes from the empty list, not from a missing
        // app.
        for (String pack : new String[]{"com.whatsapp", "com.facebook.katana", "com.instagram.android"}) {
            PackageInfo app = new PackageInfo();
            app.packageName = pack;
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = pack;
            shadowOf(creations.getPackageManager()).installPackage(app);
        }

        // The photos go (deleted in another app) while their tiles are still shown.
        assertTrue(p1.delete());
        // Tile 1 is p1, which has just been deleted, yet the preview opens on p2, the one photo
        // left.
        tile(PHOTO, 1).findViewById(R.id.fl_video_thumb).performClick();
        PreviewActivity preview = AppHarness.startNext(PreviewActivity.class);
        AppHarness.waitUntil("the preview's path", () -> ((TextView) preview.findViewById(R.id.my_path)).length() > 0);
        assertEquals(p2.getPath(), ((TextView) preview.findViewById(R.id.my_path)).getText().toString());

        assertTrue(p2.delete());
        // Now both photos are gone, so the preview shows its empty-state view, and none of the
        // four share buttons starts anything.
        tile(PHOTO, 0).findViewById(R.id.fl_video_thumb).performClick();
        PreviewActivity empty = AppHarness.startNext(PreviewActivity.class);
        AppHarness.waitUntil("the preview's list", () -> empty.findViewById(R.id.no_data_found).getVisibility() == View.VISIBLE);
        for (int button : new int[]{R.id.btn_whatsapp, R.id.btn_facebook, R.id.btn_instagram, R.id.btn_more}) {
            empty.findViewById(button).performClick();
        }
        assertNull(AppHarness.nextStarted());
    }
}
