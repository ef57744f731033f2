/*
 * Checks the slideshow's building rules one unit at a time under Robolectric, without going
 * through the editor screens. The tests build the transition chooser, the timing helper, the music
 * data and player wrapper, several transitions on a sized layer, the offscreen video drawing, the
 * particle effect, the photo filter and the reorderable row directly, and compare their output
 * with worked numbers. assertTime scales an expected still time and transition time by a factor
 * and compares both parts of a timing point.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationChooser;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Flash;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Move;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.NoAnimation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Split;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Surge;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Window;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Wink;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music.Music;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music.MusicData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Particle.Particle;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ReorderLinearLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Filter.PhotoFilter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;

/** The rules the slideshow's timeline rests on: which transition a code builds, how long each takes, which track plays. */
@RunWith(RobolectricTestRunner.class)
public class AnimationRulesTest {
    /**
     * Application context used to build the views, players and filters.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typeCodesPickTheirTransitionsInACycleAsLongAsThePhotos() {
        // A full AnimationView supplies the layer the chooser animates on.
        AnimationView view = new AnimationView(context);
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // 4 has no transition of its own; -5000000 marks a slot with none chosen; Move's four
        // codes share one class and keep their code; the fifth entry is beyond the 4 photos.
        List<TwoValues> codes = List.of(new TwoValues(14, 0), new TwoValues(34, 2), new TwoValues(4, 0),
                new TwoValues(-5000000, 0), new TwoValues(25, 0));
        // The second argument is the photo count: four photos against five codes.
        AnimationChooser chooser = new AnimationChooser(view.animationLayerView, 4, codes);
        Class<?>[] expected = {Flash.class, Move.class, NoAnimation.class, NoAnimation.class, Flash.class};
        // Move keeps code 34 as its category; index 4 is past the four photos and wraps to the
        // first code, 14, so it is a Flash again.
        int[] categories = {14, 34, 4, -5000000, 14};
        for (int i = 0; i < expected.length; i++) {
            // setReset builds the transition for photo i, which getCurrentAnimation then returns.
            chooser.setReset(photo, photo, i);
            assertEquals(expected[i], chooser.getCurrentAnimation().getClass());
            assertEquals(categories[i], chooser.getCurrentAnimation().getCategory());
        }
        // With five photos the fifth entry, 25, is reached and builds Surge.
        chooser = new AnimationChooser(view.animationLayerView, 5, codes);
        for (int i = 0; i < 5; i++) chooser.setReset(photo, photo, i);
        assertEquals(Surge.class, chooser.getCurrentAnimation().getClass());
    }

    @Test
    public void timingsFollowTheCodeThePhotoCountAndTheSpeed() {
        // Codes 21, 17, 26 and 3 set each photo's still and transition times, as the expected
        // pairs below show.
        AnimationModel model = new AnimationModel();
        model.animationList.add(new TwoValues(21, 0));
        model.animationList.add(new TwoValues(17, 0));
        model.animationList.add(new TwoValues(26, 0));
        model.animationList.add(new TwoValues(3, 0));
        // Five photos at speed 1: every time is scaled by 1 − 0.6/28, about 0.9786, so 1.2 s
        // becomes about 1.174 s.
        List<PointF> times = AnimationViewHelper.getAnimationTimeList(model, 5, 1);
        assertTime(1.2f, 1.2f, times.get(0), 1 - 0.6f / 28);
        assertTime(1.2f, 1f, times.get(1), 1 - 0.6f / 28);
        assertTime(1f, 1.4f, times.get(2), 1 - 0.6f / 28);
        assertTime(1.4f, 0.8f, times.get(3), 1 - 0.6f / 28);
        // The fifth photo, past the four codes, is expected at 1.2 s for both phases.
        assertTime(1.2f, 1.2f, times.get(4), 1 - 0.6f / 28);

        // Thirty photos take four fifths of the time each, and speed scales every phase.
        model.animationList.clear();
        // With no codes, the last of 30 photos gets 1.4 s and 0.8 s, times 0.8 for the count and 2
        // for the speed: 2.24 s and 1.28 s.
        assertTime(1.4f * 0.8f * 2, 0.8f * 0.8f * 2, AnimationViewHelper.getAnimationTimeList(model, 30, 2).get(29), 1);
        // The total length for these arguments is expected at 6.8 s.
        assertEquals(6.8f, AnimationViewHelper.getTotalAnimationDuration(model, 1, 2), 0.001f);
        // At 60 fps, 1.4 s becomes 84 frames and 0.8 s becomes 48.
        assertEquals(List.of(new android.graphics.Point(84, 48)),
                AnimationViewHelper.getAnimationFrameList(List.of(new PointF(1.4f, 0.8f)), 60));

        // Two photos last 4.4 s at speed 1; a free-style slideshow lasts 5 to 30 s, and speeds
        // stay within 0.5 to 2.
        PointF bound = AnimationViewHelper.getAnimationSpeedBound(model, 2, MemoryCategory.FREE_STYLE);
        // The lower bound 5 / 4.4 ≈ 1.136 stretches 4.4 s to the 5 s minimum; the upper bound is
        // the speed cap 2, since 30 / 4.4 ≈ 6.8 lies above it.
        assertEquals(5 / 4.4f, bound.x, 0.001f);
        assertEquals(2f, bound.y, 0.001f);
    }

    @Test
    public void theMenuTracksAreTheAppsRawTracksAndFitTheSlideshow() throws Exception {
        // Menu types 2 to 5 map to raw resources music_1 to music_4, one below the type; reading
        // one byte shows each resource opens and is not empty.
        for (int type = 2; type <= 5; type++) {
            Uri uri = MusicData.getMusicUri(context, type, 0);
            assertEquals("android.resource://" + context.getPackageName() + "/raw/music_" + (type - 1), uri.toString());
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                assertTrue(in.read() >= 0);
            }
        }
        assertFalse(MusicData.perfectlyLooped(3, 6));
        assertTrue(MusicData.perfectlyLooped(3, 5));

        Music music = new Music(context);
        // Type 0 leaves the music disabled, while type 1 takes the device track set just before.
        music.setForVideo(true);
        music.set(0, 0, 10);
        assertFalse(music.isEnabled());
        Uri device = Uri.parse("file:///sdcard/Music/song.mp3");
        music.setDeviceMusicUri(device);
        music.set(1, 0, 10);
        assertEquals(device, music.getMusicUri());

        // A 3 s track ends with a 2 s slideshow and fades over its last second; it loops whole
        // under a 10 s one.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, MusicData.getMusicUri(context, 2, 0)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // With 3000 ms of metadata, a 2 s slideshow ends the track at 2 s with 3 − 2 = 1 s of
        // fade; at 10 s the end is the full 3 s with no fade.
        music.set(2, 0, 2);
        assertEquals(2f, music.getMusicEndPosition(), 0.001f);
        assertEquals(1f, music.getFadeOutDuration(), 0.001f);
        music.set(2, 0, 10);
        assertEquals(3f, music.getMusicEndPosition(), 0.001f);
        assertEquals(0f, music.getFadeOutDuration(), 0.001f);
    }

    @Test
    public void transitionsMoveEachTileFromItsOwnPlaceAndEndOnTheUpperPicture() {
        AnimationLayerFrameLayout layer = new AnimationLayerFrameLayout(context);
        // The bitmaps are a tenth of the layer's 400x600 and positions are read in layer pixels:
        // tile 2 at 0.45 × 400 = 180, tile 4 at 0.25 × 400 = 100 and 0.7 × 600 = 420.
        layer.layout(0, 0, 400, 600);
        Bitmap lower = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        Bitmap upper = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);

        // Split: as the tiles start to slide, tile 2 (0.45, 0) and tile 4 (0.25, 0.7) are still
        // where they were cut; at the end every tile is off the picture.
        Split split = new Split(layer, 0, 0);
        split.setReset(lower, upper, 0);
        split.perform(0.31f);
        // Split's tiles are every second child from index 2, so tile i is child 2 + 2i.
        View tile2 = layer.getChildAt(2 + 2 * 2), tile4 = layer.getChildAt(2 + 2 * 4);
        assertEquals(180, tile2.getX(), 2);
        assertEquals(0, tile2.getY(), 2);
        assertEquals(100, tile4.getX(), 2);
        assertEquals(420, tile4.getY(), 2);
        split.perform(1f);
        // Each tile's box is built from its position and layout size and must miss the 400x600
        // area.
        for (int i = 0; i < 5; i++) {
            View tile = layer.getChildAt(2 + 2 * i);
            RectF box = new RectF(tile.getX(), tile.getY(), tile.getX() + tile.getLayoutParams().width,
                    tile.getY() + tile.getLayoutParams().height);
            assertFalse("tile " + i + " still on the picture", box.intersects(0, 0, 400, 600));
        }

        // Window: strips one and two open after strip zero, and all are open at the end.
        Window window = new Window(layer, 0, 0);
        window.setReset(lower, upper, 0);
        window.perform(0.5f);
        int[] widths = new int[3];
        // Window's three strips are children 1 to 3; halfway through, each earlier strip is wider
        // than the next.
        for (int i = 0; i < 3; i++) widths[i] = layer.getChildAt(1 + i).getLayoutParams().width;
        assertTrue(widths[0] > widths[1] && widths[1] > widths[2]);
        window.perform(1f);
        // Fully open, each strip spans the layer's 400 px width.
        for (int i = 0; i < 3; i++) assertEquals(400, layer.getChildAt(1 + i).getLayoutParams().width);

        // Wink: tiles start on their own timing (row 1: the first at 0.366, the others at 0) and
        // the whole upper picture shows at the end.
        Wink wink = new Wink(layer, 0, 0);
        wink.setReset(lower, upper, 0);
        wink.perform(0.05f);
        // Children 1 to 16 are Wink's tiles; child 5 is the first of row 1, still hidden at 0.05
        // because it starts at 0.366, while child 6 has already begun.
        assertEquals(0f, layer.getChildAt(1 + 4).getAlpha(), 0.001f);
        assertTrue(layer.getChildAt(1 + 5).getAlpha() > 0.3f);
        wink.perform(1f);
        for (int i = 0; i < 16; i++) assertEquals(1f, layer.getChildAt(1 + i).getAlpha(), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void videoFramesStartClearAndShortVideosKeepTheirEffect() {
        // A video frame drawn through the offscreen bitmap shows nothing of the frame before.
        AnimationLayerFrameLayout layer = new AnimationLayerFrameLayout(context);
        // For video the layer draws through its own offscreen bitmap, which the second draw checks
        // for leftovers.
        layer.setForVideo(true);
        layer.setUseBitmapDrawing(true);
        View box = new View(context);
        box.setBackgroundColor(Color.RED);
        layer.addView(box, new FrameLayout.LayoutParams(50, 100));
        // Measured and laid out at 100x100, so the 50x100 red box covers x 0–49.
        layer.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 100, 100);
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(frame));
        assertEquals(Color.RED, frame.getPixel(25, 50));
        box.setX(50);
        // A new target bitmap each time, so any red left at (25,50) could only come from the
        // layer's own bitmap.
        frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(frame));
        assertEquals(Color.TRANSPARENT, frame.getPixel(25, 50));
        assertEquals(Color.RED, frame.getPixel(75, 50));

        // A 20-frame video at 30 fps is shorter than one 2 s effect cycle: the effect fills it once.
        Particle particle = new Particle(new FrameLayout(context));
        particle.setForVideo(true);
        // 20 frames at 30 fps last about 0.67 s, under the 2 s cycle; after one perform per frame
        // the effect must still be enabled.
        particle.setParticle(1, 0, 20, 30f);
        particle.play();
        for (int i = 0; i < 20; i++) particle.perform();
        assertTrue(particle.isEnabled());
    }

    @Test
    public void aTrackWithoutDurationMetadataPlaysToTheEndTheSlideshowNeeds() {
        // The metadata gives no duration, but the player reads 3 s: a 2 s slideshow ends the
        // track at 2 s with a 1 s fade, rather than at 0.
        Uri uri = MusicData.getMusicUri(context, 3, 0);
        // The shadow player reports 3000 ms for this track while no metadata duration is
        // registered for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Music music = new Music(context);
        music.set(3, 0, 2);
        assertEquals(3f, music.getMusicDuration(), 0.001f);
        assertEquals(2f, music.getMusicEndPosition(), 0.001f);
        assertEquals(1f, music.getFadeOutDuration(), 0.001f);
        // Stops the track's playback at the end of the test.
        music.stop();
    }

    @Test
    public void filtersWithNoEffectOfTheirOwnGiveBackThePhoto() {
        PhotoFilter filter = new PhotoFilter(context);
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Ids 7 and 18 must hand back the very Bitmap passed in, from both calls.
        for (int id : new int[]{7, 18}) {
            assertSame(photo, filter.getFilteredBitmaps(id, 0, new Bitmap[]{photo})[0]);
            assertSame(photo, filter.getFilteredBitmap(id, 0, photo));
            // With 0.5 as the extra argument, the result still has the photo's 16 px width.
            Bitmap half = filter.getFilteredBitmap(id, 0, photo, 0.5f);
            assertEquals(16, half.getWidth());
        }
        filter.destroy();
    }

    @Test
    public void aCancelledGestureEndsTheDragAndShowsTheChildAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Three 100 px children in a 300 px row, so the touch at x 150 lands on the middle one,
        // child 1.
        ReorderLinearLayout row = new ReorderLinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 3; i++) row.addView(new View(activity), new LinearLayout.LayoutParams(100, 100));
        activity.setContentView(row, new FrameLayout.LayoutParams(300, 100));
        // Runs pending layout so the children have positions before the touch.
        shadowOf(Looper.getMainLooper()).idle();

        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 50, 0));
        // Holding 600 ms with no further event is expected to put the row in drag mode and hide
        // the held child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(row.isInDragMood);
        assertEquals(0f, row.getChildAt(1).getAlpha(), 0.001f);

        // The cancel reuses the down time so it belongs to the same gesture; it must end the drag
        // and restore the child's alpha.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 150, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(row.isInDragMood);
        assertEquals(1f, row.getChildAt(1).getAlpha(), 0.001f);
    }

    /**
     * x holds the still time and y the transition time, each expected as the base times factor
     * within 0.001.
     */
    private static void assertTime(float still, float transition, PointF actual, float factor) {
        assertEquals(still * factor, actual.x, 0.001f);
        assertEquals(transition * factor, actual.y, 0.001f);
    }
}
