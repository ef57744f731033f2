package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationChooser;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Flash;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Move;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.NoAnimation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations.Surge;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music.Music;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Music.MusicData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.util.List;

/** The rules the slideshow's timeline rests on: which transition a code builds, how long each takes, which track plays. */
@RunWith(RobolectricTestRunner.class)
public class AnimationRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typeCodesPickTheirTransitionsInACycleAsLongAsThePhotos() {
        AnimationView view = new AnimationView(context);
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // 4 has no transition of its own; -5000000 marks a slot with none chosen; Move's four
        // codes share one class and keep their code; the fifth entry is beyond the 4 photos.
        List<TwoValues> codes = List.of(new TwoValues(14, 0), new TwoValues(34, 2), new TwoValues(4, 0),
                new TwoValues(-5000000, 0), new TwoValues(25, 0));
        AnimationChooser chooser = new AnimationChooser(view.animationLayerView, 4, codes);
        Class<?>[] expected = {Flash.class, Move.class, NoAnimation.class, NoAnimation.class, Flash.class};
        int[] categories = {14, 34, 4, -5000000, 14};
        for (int i = 0; i < expected.length; i++) {
            chooser.setReset(photo, photo, i);
            assertEquals(expected[i], chooser.getCurrentAnimation().getClass());
            assertEquals(categories[i], chooser.getCurrentAnimation().getCategory());
        }
        chooser = new AnimationChooser(view.animationLayerView, 5, codes);
        for (int i = 0; i < 5; i++) chooser.setReset(photo, photo, i);
        assertEquals(Surge.class, chooser.getCurrentAnimation().getClass());
    }

    @Test
    public void timingsFollowTheCodeThePhotoCountAndTheSpeed() {
        AnimationModel model = new AnimationModel();
        model.animationList.add(new TwoValues(21, 0));
        model.animationList.add(new TwoValues(17, 0));
        model.animationList.add(new TwoValues(26, 0));
        model.animationList.add(new TwoValues(3, 0));
        List<PointF> times = AnimationViewHelper.getAnimationTimeList(model, 5, 1);
        assertTime(1.2f, 1.2f, times.get(0), 1 - 0.6f / 28);
        assertTime(1.2f, 1f, times.get(1), 1 - 0.6f / 28);
        assertTime(1f, 1.4f, times.get(2), 1 - 0.6f / 28);
        assertTime(1.4f, 0.8f, times.get(3), 1 - 0.6f / 28);
        assertTime(1.2f, 1.2f, times.get(4), 1 - 0.6f / 28);

        // Thirty photos take four fifths of the time each, and speed scales every phase.
        model.animationList.clear();
        assertTime(1.4f * 0.8f * 2, 0.8f * 0.8f * 2, AnimationViewHelper.getAnimationTimeList(model, 30, 2).get(29), 1);
        assertEquals(6.8f, AnimationViewHelper.getTotalAnimationDuration(model, 1, 2), 0.001f);
        assertEquals(List.of(new android.graphics.Point(84, 48)),
                AnimationViewHelper.getAnimationFrameList(List.of(new PointF(1.4f, 0.8f)), 60));

        // Two photos last 4.4 s at speed 1; a free-style slideshow lasts 5 to 30 s, and speeds
        // stay within 0.5 to 2.
        PointF bound = AnimationViewHelper.getAnimationSpeedBound(model, 2, MemoryCategory.FREE_STYLE);
        assertEquals(5 / 4.4f, bound.x, 0.001f);
        assertEquals(2f, bound.y, 0.001f);
    }

    @Test
    public void theMenuTracksAreTheAppsRawTracksAndFitTheSlideshow() throws Exception {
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
        music.set(2, 0, 2);
        assertEquals(2f, music.getMusicEndPosition(), 0.001f);
        assertEquals(1f, music.getFadeOutDuration(), 0.001f);
        music.set(2, 0, 10);
        assertEquals(3f, music.getMusicEndPosition(), 0.001f);
        assertEquals(0f, music.getFadeOutDuration(), 0.001f);
    }

    private static void assertTime(float still, float transition, PointF actual, float factor) {
        assertEquals(still * factor, actual.x, 0.001f);
        assertEquals(transition * factor, actual.y, 0.001f);
    }
}
