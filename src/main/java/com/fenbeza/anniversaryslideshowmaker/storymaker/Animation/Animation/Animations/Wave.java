/*
 * Cross-fades two wave-masked images over the full lower image. The masked lower image swells and
 * fades out while the masked upper image shrinks into place and fades in. The constructor loads
 * the masks once, setReset builds the views for a pair of images, and perform drives both layers
 * from one eased position.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

public class Wave extends BaseAnimation {

    //Common
    private ImageView lowerImageView;
    private ImageView maskImageView1, maskImageView2;
    private Bitmap maskWaveBitmap1;
    private Bitmap maskWaveBitmap2;

    public Wave(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
        maskWaveBitmap1 = bitmapOperation.getBitmapFromResource(R.drawable.mask_wave_1);
        maskWaveBitmap2 = bitmapOperation.getBitmapFromResource(R.drawable.mask_wave_2);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        correctingImageView = new ImageView(context);
        maskImageView1 = new ImageView(context);
        maskImageView2 = new ImageView(context);

        // Stacking follows add order: lower image, then the hidden full upper image, then the
        // fading-out layer, with the incoming layer on top.
        animationsContainer.addView(lowerImageView);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);
        animationsContainer.addView(maskImageView1);
        animationsContainer.addView(maskImageView2);

        lowerImageView.setImageBitmap(lowerBitmap);
        correctingImageView.setImageBitmap(upperBitmap);
        // The outgoing layer masks the lower bitmap and the incoming one masks the upper, each
        // with its own wave shape.
        maskImageView1.setImageBitmap(BitmapOperation.getMaskedBitmap(lowerBitmap, maskWaveBitmap1));
        maskImageView2.setImageBitmap(BitmapOperation.getMaskedBitmap(upperBitmap, maskWaveBitmap2));
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(position);
        // Both layers use the same 1 to 1.25 range in opposite directions, scaled about their
        // centres. At an eased 0.5 each is at 1.125 and half opaque.
        maskImageView1.setScaleX(getValue(1, 1.25f, currentFramePosition));
        maskImageView1.setScaleY(getValue(1, 1.25f, currentFramePosition));
        maskImageView1.setAlpha(getValue(1, 0, currentFramePosition));
        maskImageView2.setScaleX(getValue(1.25f, 1, currentFramePosition));
        maskImageView2.setScaleY(getValue(1.25f, 1, currentFramePosition));
        maskImageView2.setAlpha(getValue(0, 1, currentFramePosition));

        // Here the correction window spans the whole raw position, from 0 with length 1.
        performCorrection(0.0f, 1.0f, position, "accdec");
        super.perform(position);
    }
}
