/*
 * Breaks the lower image into five overlapping rectangular tiles and moves them off screen to
 * uncover the upper image, which lies full size beneath them. Each tile has a white backing view.
 * setReset must run before perform: it fills the three parallel per-tile arrays that perform
 * reads, and it stacks the views in the container. perform uses two phases. During the first 30%
 * of the raw position the backings grow into a white border around each tile. For the rest, tiles
 * and backings slide out together along per-tile paths.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.FourValues;

public class Split extends BaseAnimation {

    //Common
    private View[] viewsSplit;
    /**
     * Sizes all three arrays and bounds every loop, but the crop table and the paths in perform
     * are written for exactly five indices.
     */
    private int portionsSplit = 5;
    private ImageView[] imageViewsSplit;
    /**
     * Per tile, val1 and val2 are left and top and val3 and val4 are width and height, all as
     * fractions of the container. Tiles overlap, so tiles added later cover earlier ones: tile 0
     * spans x 0–0.65 and tile 2 spans x 0.45–1.0.
     */
    private FourValues[] cropRectsSplit;

    public Split(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerBitmap, Bitmap upperBitmap, int currentBitmapIndex) {
        super.setReset(lowerBitmap, upperBitmap, currentBitmapIndex);
        viewsSplit = new View[portionsSplit];
        imageViewsSplit = new ImageView[portionsSplit];
        cropRectsSplit = new FourValues[portionsSplit];

        // Added first, so it lies beneath every tile and shows the upper image wherever the tiles
        // have moved away.
        ImageView dummy = new ImageView(context);
        animationsContainer.addView(dummy);

        dummy.setImageBitmap(upperBitmap);

        for (int i = 0; i < portionsSplit; i++) {
            if (i == 0) {
                cropRectsSplit[i] = new FourValues(0, 0, 0.65f, 0.6f);
            } else if (i == 1) {
                cropRectsSplit[i] = new FourValues(0.6f, 0.5f, 0.4f, 0.5f);
            } else if (i == 2) {
                cropRectsSplit[i] = new FourValues(0.45f, 0, 0.55f, 0.6f);
            } else if (i == 3) {
                cropRectsSplit[i] = new FourValues(0, 0.45f, 0.65f, 0.55f);
            } else if (i == 4) {
                cropRectsSplit[i] = new FourValues(0.25f, 0.7f, 0.4f, 0.3f);
            }
        }

        for (int i = 0; i < portionsSplit; i++) {
            // The backing is added before its image view, so the image draws over it and only the
            // enlarged rim stays visible.
            viewsSplit[i] = new View(context);
            animationsContainer.addView(viewsSplit[i]);

            imageViewsSplit[i] = new ImageView(context);
            animationsContainer.addView(imageViewsSplit[i]);

            FourValues tmp = cropRectsSplit[i];
            setWidthHeight(viewsSplit[i],
                    (int) (tmp.val3 * containerWidth),
                    (int) (tmp.val4 * containerHeight));
            setWidthHeight(imageViewsSplit[i],
                    (int) (tmp.val3 * containerWidth),
                    (int) (tmp.val4 * containerHeight));
            viewsSplit[i].setX(tmp.val1 * containerWidth);
            viewsSplit[i].setY(tmp.val2 * containerHeight);
            imageViewsSplit[i].setX(tmp.val1 * containerWidth);
            imageViewsSplit[i].setY(tmp.val2 * containerHeight);

            viewsSplit[i].setBackgroundColor(Color.WHITE);

            // Fits the whole lower bitmap to the container, then shifts it by the tile's offset so
            // the tile-sized view shows only its own region. For tile 1 in a 1000x1600 container
            // the shift is (-600, -800).
            Matrix tempMatrix = new Matrix();
            tempMatrix.postScale(
                    containerWidth / (float) lowerBitmap.getWidth(),
                    containerHeight / (float) lowerBitmap.getHeight());
            tempMatrix.postTranslate(
                    -(tmp.val1 * containerWidth),
                    -(tmp.val2 * containerHeight));
            imageViewsSplit[i].setScaleType(ImageView.ScaleType.MATRIX);
            imageViewsSplit[i].setImageMatrix(tempMatrix);
            imageViewsSplit[i].setImageBitmap(lowerBitmap);
        }
    }

    @Override
    public void perform(float position) {
        currentFramePosition = AnimationHelper.getPositionWithAccelerateDecelerateInterpolation(position);

        // Gap in pixels, taken from the width only but also applied to heights, e.g. 40 for a
        // 1000-wide container.
        float separation = containerWidth * 0.04f;

        // Backings scale about their centres by one gap in each dimension. Tile 0 at 650 wide goes
        // from scaleX 1 to 690/650, about 1.06. Phase two never touches scale, so the border keeps
        // the last value set here.
        if (position <= 0.3f) {
            currentFramePosition = getDifferentPosition(0, 0.3f, position, "accdec");
            for (int i = 0; i < portionsSplit; i++) {
                float w = viewsSplit[i].getLayoutParams().width, h = viewsSplit[i].getLayoutParams().height;
                viewsSplit[i].setScaleX(getValue(1, (w + separation) / w, currentFramePosition));
                viewsSplit[i].setScaleY(getValue(1, (h + separation) / h, currentFramePosition));
            }
        } else {
            // The window starts at 0.3 of the raw position and runs 0.7 long, to the end. Each
            // tile is interpolated from its crop position to its end point.
            currentFramePosition = getDifferentPosition(0.3f, 0.7f, position, "accdec");
            // These three values live outside the loop and carry over: tile 1 reuses tile 0's endX
            // and tile 3 reuses tile 2's. Reordering iterations or branches changes those paths.
            int endYHeight = 0;
            float endX = 0, endYFraction = 0;
            // Slide each portion from its own crop position
            for (int i = 0; i < portionsSplit; i++) {
                float w = imageViewsSplit[i].getLayoutParams().width, h = imageViewsSplit[i].getLayoutParams().height;
                FourValues tmp = cropRectsSplit[i];

                if (i == 0) {
                    endX = -(w + separation);
                } else {
                    if (i == 1) {
                        // Tile 1 keeps its own top (0.5 of the height) and, with tile 0's endX,
                        // moves straight left until it is fully past the left edge.
                        endYFraction = tmp.val2;
                        endYHeight = containerHeight;
                    } else if (i == 2) {
                        // Tiles 2 and 3 end at 0.65 of the width plus the gap; their vertical
                        // target comes from the shared code after this block.
                        endX = containerWidth * 0.65f + separation;
                    } else if (i == 3) {
                        endYFraction = tmp.val2;
                        endYHeight = containerHeight;
                    } else {
                        float endY;
                        if (i == 4) {
                            // Tile 4 keeps its x and drops to one gap below the bottom edge.
                            endX = tmp.val1 * containerWidth;
                            endY = containerHeight + separation;
                        } else {
                            endX = 0;
                            endY = 0;
                        }
                        viewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                        viewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
                        imageViewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                        imageViewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
                        continue;
                    }
                    // For tiles 2 and 3 these positions are replaced later in the same call, so
                    // only tile 1 keeps them.
                    float endY = endYHeight * endYFraction;
                    viewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                    viewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
                    imageViewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                    imageViewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
                    // Tile 1 leaves sideways; tiles 2 and 3 go on to leave over the top edge.
                    if (i == 1) continue;
                }
                // Puts the tile's bottom edge one gap above the top. In a 1000x1600 container tile
                // 0, 960 high, ends at y = -1000.
                float endY = -(h + separation);
                viewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                viewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
                imageViewsSplit[i].setX(getValue(tmp.val1 * containerWidth, endX, currentFramePosition));
                imageViewsSplit[i].setY(getValue(tmp.val2 * containerHeight, endY, currentFramePosition));
            }
        }
        super.perform(position);
    }
}
