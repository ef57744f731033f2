/*
 * Drives the slideshow editor through the app's real screens, from the home screen through photo
 * selection, and checks what the preview shows and plays. Each test starts with openEditor, which
 * leaves a playing editor. The helpers select and choose tap the editor's feature strip and the
 * feature's list. Two shared checks read the preview: playing looks at the restart thumbnail, and
 * centreColour renders the preview and reads its centre pixel. putPicturesOnTheDevice writes the
 * two pictures before every test, and tearDown clears Glide after it, so each test sees the same
 * gallery and a fresh image loader.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import static com.fenbeza.anniversaryslideshowmaker.AppHarness.picture;
import static com.fenbeza.anniversaryslideshowmaker.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.fenbeza.anniversaryslideshowmaker.AppHarness;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.Splashactivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationModel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection.PhotoSelectionActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.TemplateData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The slideshow editor as the user reaches it: home screen, "create slideshow", two real pictures
 * picked in photo selection (red, then blue), Next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMakerTest {

    @Before
    public void putPicturesOnTheDevice() throws Exception {
        // The red picture carries the smaller of the two numbers passed as the last argument, and
        // the blue one the larger; openEditor relies on the grid putting blue first.
        picture(Environment.DIRECTORY_DCIM + "/Camera/a.png", Color.RED, 1577836800L);
        picture(Environment.DIRECTORY_DCIM + "/Camera/b.png", Color.BLUE, 1577836900L);
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance, so it is torn down to stop loads and caches from
        // one test reaching the next.
        Glide.tearDown();
    }

    @Test
    public void theEditorShowsThePhotosAndPlays() {
        VideoMakerActivity editor = openEditor();
        // Right after openEditor the first slide, the red photo, must fill the middle of the
        // preview.
        assertEquals(Color.RED, centreColour(editor.animationView));
        // Two photos take 4.4 s at normal speed, so the speed starts at the fastest that keeps
        // the 5 s a slideshow lasts at least.
        assertEquals("00:05", ((TextView) editor.findViewById(R.id.video_animation_duration_text)).getText().toString());
        // Waiting up to 30 s for blue at the centre proves the preview moved on to the second
        // slide by itself.
        waitUntil("the second photo", 30, () -> centreColour(editor.animationView) == Color.BLUE);
    }

    @Test
    public void eachChoiceChangesTheModelAndRestartsThePreview() throws Exception {
        VideoMakerActivity editor = openEditor();
        // One model object is kept and read after every choice, so each assertion shows a change
        // to the editor's live model rather than to a copy.
        AnimationModel model = editor.animationModel;

        choose(editor, Feature.ANIMATION, 3);
        assertEquals(3, model.animationId);
        assertRestarted(editor);

        choose(editor, Feature.PARTICLE, 2);
        assertEquals(2, model.particleId);
        assertRestarted(editor);
        // The preview's second child holds the particle layer, and its first child is the
        // ImageView that plays the chosen effect.
        ImageView particle = (ImageView) ((ViewGroup) editor.animationView.getChildAt(1)).getChildAt(0);
        // A non-null composition means the chosen Lottie particle animation was really loaded, not
        // just assigned.
        assertNotNull(((LottieDrawable) particle.getDrawable()).getComposition());

        choose(editor, Feature.FRAME, 2);
        assertEquals(2, model.frameId);
        assertRestarted(editor);
        // Reads the frame asset's own pixel on its left edge (x 0, y 80), so the test does not
        // depend on the frame's actual colour.
        int border = BitmapFactory.decodeStream(editor.getAssets().open("frames/images/frame2.png")).getPixel(0, 80);
        // Sampling 2 px in from the preview's left edge at mid-height must give that same border
        // colour, which proves the frame is drawn over the photos.
        assertEquals(border, UtilityClass.getBitmapOfView(editor.animationView).getPixel(2, editor.animationView.getHeight() / 2));

        choose(editor, Feature.MUSIC, 3);
        assertEquals(3, model.musicId);
        assertRestarted(editor);
        assertTrue(editor.animationView.isMusicEnabled());
        assertEquals("android.resource://" + editor.getPackageName() + "/raw/music_2", editor.animationView.getMusicUri().toString());

        // The array is cloned because the editor may swap entries in place; the originals are kept
        // so they can be compared by identity.
        Bitmap[] before = editor.animatingBitmaps.clone();
        choose(editor, Feature.FILTER, 2);
        assertEquals(2, model.filterId);
        // Reference inequality on both slots shows that the filter produced new bitmaps for each
        // photo, not only for the first.
        waitUntil("the filtered photos", 30, () -> editor.animatingBitmaps[0] != before[0] && editor.animatingBitmaps[1] != before[1]);
        // Once filtering has finished, the loading bar must be gone again.
        assertEquals(View.GONE, editor.findViewById(R.id.loading_bar).getVisibility());

        // The duration is read at the starting speed so that the new one can be checked as a ratio
        // of it.
        float duration = editor.animationView.getDuration();
        select(editor, Feature.SPEED);
        SeekBar seekBar = editor.featureViewsContainer.findViewById(R.id.speed_controller_seek_bar);
        // A touch at x 0 only lands on the bar's left end once layout has given the bar a width.
        waitUntil("the speed bar", 30, () -> seekBar.getWidth() > 0);
        // The bar's left end is the slowest speed, 0.5x, from the fastest, 0.88x.
        touch(seekBar, MotionEvent.ACTION_DOWN, 0);
        // Both the press and the release are sent at x 0, so the final value is the bar's minimum.
        touch(seekBar, MotionEvent.ACTION_UP, 0);
        assertEquals(2f, model.speed, 0.001f);
        // Worked example: a preview of 5 s before the change must last 5 × 2 × 0.88 = 8.8 s after
        // it, within 0.1 s.
        assertEquals(duration * 2 * 0.88f, editor.animationView.getDuration(), 0.1f);
        assertRestarted(editor);
    }

    @Test
    public void switchingMotionSaysSoBelowTheTopBarForAMoment() {
        VideoMakerActivity editor = openEditor();
        TextView message = editor.findViewById(R.id.down_up_sliding_notification);
        View topBar = editor.findViewById(R.id.top_bar);
        select(editor, Feature.MOTION);
        // The text expected below depends on which state the model ended in, so the test passes
        // whatever motion state the editor started with.
        editor.featureViewsContainer.findViewById(R.id.motion_on_off_controller).performClick();

        assertEquals(editor.animationModel.motion ? "Motion is on" : "Motion is off", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
        // It starts tucked against the bar's bottom edge (3 px up), from where it slides down.
        assertTrue(message.getHeight() > 0);
        // The message's bottom must sit 3 px above the bar's bottom, within half a pixel.
        assertEquals(topBar.getBottom() - 3, message.getY() + message.getHeight(), 0.5f);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 s of main-looper time the message is back at the same place and hidden, so it
        // went down and came back up within that time.
        assertEquals(topBar.getBottom() - 3, message.getY() + message.getHeight(), 0.5f);
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    @Test
    public void draggingAPhotoReordersTheSlideshow() {
        VideoMakerActivity editor = openEditor();
        // The path of the first selected item is the red photo, because openEditor picked red
        // first.
        String red = PhotoSelectionActivity.selectedPhotoItems.get(0).mainImagePath;
        PhotoFeatureView photos = (PhotoFeatureView) editor.currentFeatureView;
        ViewGroup holder = photos.itemHolder;
        waitUntil("the photo strip", 30, () -> holder.getChildAt(1).getWidth() > 0);
        View first = holder.getChildAt(0), second = holder.getChildAt(1);
        // The touch row is half the first cell's height, and x runs from the first cell's centre
        // to the second cell's centre.
        float y = first.getHeight() / 2f, x = first.getX() + first.getWidth() / 2f, toX = second.getX() + second.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        holder.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held down for 600 ms of looper time before any move, so the strip has time
        // to enter its drag state first.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 4; step++)
            holder.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        // The drag is over once the holder leaves its drag state, and only then can the reordered
        // list be read.
        waitUntil("the drag to end", 30, () -> !photos.itemHolder.isInDragMood);

        // Red has moved from index 0 to index 1 of the shared selection list.
        assertEquals(red, PhotoSelectionActivity.selectedPhotoItems.get(1).mainImagePath);
        // Touching the strip paused the preview on the photo under the strip's centre; a tap plays on.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.video_play_image).getVisibility());
        assertEquals(Color.BLUE, centreColour(editor.animationView));
        editor.animationView.performClick();
        // After the tap the preview must reach slide index 1 showing red, which confirms the
        // playback order follows the new list order.
        waitUntil("then the red one", 30, () -> editor.animationView.getCurrentlyShownImageIndex() == 1 && centreColour(editor.animationView) == Color.RED);
    }

    @Test
    public void aTemplateDecidesTheSlidesEffectsFramesAndFilters() {
        // The template id is set on the shared singleton before the editor opens, so the editor
        // reads it while it starts.
        SelectedMemoryCategoryInfo.getInstance().setTemplateId(3);
        try {
            VideoMakerActivity editor = openEditor();
            ViewGroup scroller = (ViewGroup) editor.featureScrollerView.getChildAt(0);
            List<String> offered = new ArrayList<>();
            for (int i = 0; i < scroller.getChildCount(); i++)
                offered.add(((TextView) scroller.getChildAt(i).findViewById(R.id.name_text)).getText().toString());
            // With this template only these four features are offered, in this order; animation,
            // particle, frame and filter are not.
            assertEquals(List.of("PHOTO", "MUSIC", "MOTION", "SPEED"), offered);
            // The template fixes the frame to 16, and the frame layer holds exactly one view for
            // it.
            assertEquals(16, editor.animationModel.frameId);
            assertEquals(1, editor.animationView.frameLayerView.getChildCount());
        } finally {
            // The singleton outlives this test, so it is reset to no template even when an
            // assertion fails.
            SelectedMemoryCategoryInfo.getInstance().setTemplateId(TemplateData.NO_TEMPLATE_ID);
        }
    }

    @Test
    public void aConfigurationChangeAfterNextStillRelaunchesTheAppBeforeItEnds() {
        VideoMakerActivity editor = openEditor();
        editor.findViewById(R.id.top_bar_next_button).performClick();
        // Next must first start the processing screen, and the test checks that before the
        // configuration change.
        assertEquals(VideoProcessingDialogActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
        SecurityManager previous = System.getSecurityManager();
        // Stands in for System.exit, which would end the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message, which lets the catch block check that the app
                // ended with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A configuration change after Next makes the editor end the process, so reaching fail
            // means it did not.
            editor.onConfigurationChanged(new Configuration(editor.getResources().getConfiguration()));
            fail("the app did not end");
        } catch (SecurityException ended) {
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // The previous manager is put back even when the assertions fail, so later tests can
            // exit normally.
            System.setSecurityManager(previous);
        }
        // The relaunch must have been started before the exit was attempted, or no intent would be
        // recorded.
        Intent relaunch = AppHarness.nextStarted();
        assertNotNull("the relaunch was dropped", relaunch);
        assertEquals(Splashactivity.class.getName(), relaunch.getComponent().getClassName());
    }

    static void select(VideoMakerActivity editor, Feature feature) {
        ViewGroup scroller = (ViewGroup) editor.featureScrollerView.getChildAt(0);
        for (int i = 0; i < scroller.getChildCount(); i++) {
            TextView name = scroller.getChildAt(i).findViewById(R.id.name_text);
            // Feature names are shown in upper case, so the feature's name is upper-cased before
            // the compare.
            if (name.getText().toString().equals(feature.getFeatureName().toUpperCase())) {
                scroller.getChildAt(i).performClick();
                // 500 ms of looper time lets the chosen feature's view replace the current one
                // before a caller reads currentFeatureView.
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                return;
            }
        }
        // Reaching this line means no strip entry matched, and the test fails here naming the
        // feature.
        throw new AssertionError(feature + " is not offered");
    }

    /** Selects the feature and taps the item at the given position of its list. */
    public static void choose(VideoMakerActivity editor, Feature feature, int position) {
        select(editor, feature);
        // The cast assumes the feature's view is a RecyclerView; this holds for the list features
        // that choose is used with.
        RecyclerView list = (RecyclerView) editor.currentFeatureView.getView();
        // The holder only exists once the list has laid out that position, so the tap waits for
        // it.
        waitUntil(feature + " item " + position, 30, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sub_item).performClick();
    }

    /** playNewAnimation flashes the start indicator, and the preview plays again. */
    private static void assertRestarted(VideoMakerActivity editor) {
        // The assertions run straight after the choice, while the indicator is still showing and
        // the thumbnail still covers the preview.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.animation_start_indicator).getVisibility());
        assertTrue(!playing(editor));
        waitUntil("the preview to play again", 30, () -> playing(editor));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The event is placed at half the view's height, so only x decides where on the bar the
        // touch lands.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    /** Picks the red picture, then the blue one (the grid shows the newest first), and taps Next. */
    public static VideoMakerActivity openEditor() {
        AppHarness.startHome().findViewById(R.id.create_slideshow).performClick();
        PhotoSelectionActivity page = AppHarness.startNext(PhotoSelectionActivity.class);
        RecyclerView grid = page.findViewById(R.id.photos_grid_recycler_view);
        // Position 1 is tapped before position 0, so red is selected first and becomes slide one.
        for (int position : new int[]{1, 0}) {
            waitUntil("grid cell " + position, 30, () -> {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
                // A cell is only tapped once its image has loaded, so the tap goes to a cell that
                // shows its picture.
                return holder != null && ((ImageView) holder.itemView.findViewById(R.id.image)).getDrawable() != null;
            });
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        page.findViewById(R.id.tv_next).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil("the editor", 30, () -> (started[0] = AppHarness.nextStarted()) != null);
        // The editor is built from the exact intent that photo selection started, so it receives
        // the extras the real flow passes.
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, started[0]).setup().get();
        waitUntil("the preview to play", 30, () -> playing(editor));
        return editor;
    }

    /** The preview is playing once the thumbnail that covers it while it restarts is gone. */
    static boolean playing(VideoMakerActivity editor) {
        return editor.findViewById(R.id.animation_thumbnail_main_image).getVisibility() == View.GONE;
    }

    static int centreColour(View view) {
        // The centre pixel is read from a rendering of the view, so it shows what is drawn,
        // including frames and overlays.
        return UtilityClass.getBitmapOfView(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
