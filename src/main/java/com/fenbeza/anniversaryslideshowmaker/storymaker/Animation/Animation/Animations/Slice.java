/*
 * Plays a slice transition over six vertical columns. Each column holds the outgoing image slice
 * and an incoming slice stacked above it. On each frame, alternate columns move in opposite
 * vertical directions: the incoming slice slides into place while the outgoing one drifts away
 * and, after the halfway point, fades out. setReset builds the column views and a hidden view of
 * the incoming bitmap. perform moves the views, then hands that hidden view to performCorrection.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Slice extends BaseAnimation {
    private ImageView[][] imageViewsSlice;
    private int imageNSlice;
    private int sliceNSlice;

    public Slice(AnimationLayerFrameLayout animationsContainer, int type, int subtype) {
        super(animationsContainer, type, subtype);
    }

    @Override
    public void setReset(Bitmap bitmap1, Bitmap bitmap2,int currentBitmapIndex) {
        super.setReset(bitmap1, bitmap2,currentBitmapIndex);

        // A full-size view of the incoming image, hidden at first; performCorrection uses it at
        // the end of perform.
        correctingImageView = new ImageView(context);
        animationsContainer.addView(correctingImageView);
        correctingImageView.setVisibility(View.GONE);

        correctingImageView.setImageBitmap(bitmap2);

        imageNSlice = 2;
        sliceNSlice = 6;
        // Indexed [column][layer]: layer 0 holds the outgoing bitmap and layer 1 the incoming one.
        // Each column adds its outgoing view first, so the incoming view sits on top.
        imageViewsSlice = new ImageView[sliceNSlice][imageNSlice];

        for (int j = 0; j < sliceNSlice; j++) {
            for (int n = 0; n < imageNSlice; n++) {
                Bitmap _bitmap = null;

                if(n == 0) _bitmap = bitmap1; else _bitmap = bitmap2;


                imageViewsSlice[j][n] = new ImageView(context);
                animationsContainer.addView(imageViewsSlice[j][n]);

                // Integer division can leave a remainder, so the last column takes it. For width
                // 1085, columns 0 to 4 are 180 px wide and the last is 185 px.
                int _width = containerWidth / sliceNSlice;
                int _left = (containerWidth / sliceNSlice) * j;
                if(j == sliceNSlice-1) _width = containerWidth - _left;
                setWidthHeight(imageViewsSlice[j][n], _width, containerHeight);

                imageViewsSlice[j][n].setX(_left);

                Matrix illustrationMatrix = new Matrix();
                // Scales the full bitmap to container size and shifts it left by the column's
                // offset, so each view shows only its own column of the image.
                illustrationMatrix.postScale((float) (containerWidth) / _bitmap.getWidth(), (float) (containerHeight) / _bitmap.getHeight());
                illustrationMatrix.postTranslate(0 - _left, 0);

                imageViewsSlice[j][n].setScaleType(ImageView.ScaleType.MATRIX);
                imageViewsSlice[j][n].setImageMatrix(illustrationMatrix);

                imageViewsSlice[j][n].setImageBitmap(_bitmap);
            }
        }
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithDecelerateInterpolation(position);
        float startPosition = currentFramePosition;

        // Columns alternate. Even columns bring the new slice down from above while the old one
        // drifts down by 35% of the height. Odd columns do the mirror image, moving upward.
        boolean up = true;

        for (int j = 0; j < sliceNSlice; j++) {
            float _startYb = -1;
            float _endYb = -1;

            if(up) {
                _startYb = -containerHeight;
                _endYb = 0.35f * containerHeight;
            } else {
                _startYb = containerHeight;
                _endYb = -0.35f * containerHeight;
            }
            up = !up;

            for (int n = 0; n < imageNSlice; n++) {
                if(n == 0) {
                    // Each column handles its outgoing slice first. The fade below can overwrite
                    // currentFramePosition, so the incoming slice resets it right after.
                    imageViewsSlice[j][n].setY(getValue(0, _endYb, currentFramePosition));
                    if(position > 0.5f) {
                        // After the halfway point, the outgoing slice fades from 1 to 0 over the
                        // window from 0.5 spanning 0.3, using the "accdec" curve.
                        currentFramePosition = getDifferentPosition(0.5f, 0.3f, position, "accdec");
                        imageViewsSlice[j][n].setAlpha(getValue(1, 0, currentFramePosition));
                    }
                } else {
                    // Resets the value the fade branch may have changed, so this slice and the
                    // next column's outgoing slice both use the decelerated position.
                    currentFramePosition = startPosition;
                    imageViewsSlice[j][n].setY(getValue(_startYb, 0, currentFramePosition));
                }
            }
        }

        performCorrection(0, 1, position, "accdec");
        super.perform(position);
    }

}
