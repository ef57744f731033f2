/*
 * Reveals the next image as a 4×4 grid of square tiles that grow in one after another, with a
 * full-width strip of the same image opened from the top beneath them. setReset builds the layers:
 * the current image at the bottom, a clipping frame holding the full-size next image, then one
 * frame per tile. Each tile's ImageView uses a matrix so that the tile shows only its own part of
 * the next image. perform sizes and fades each tile on a staggered, ease-out schedule and grows
 * the strip's height in a late window.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.AnimationHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Harmony extends BaseAnimation {

    /**
     * Indexed [row][column]; each frame holds one ImageView that draws its part of the incoming
     * image.
     */
    FrameLayout[][] upperViews;
    ImageView lowerImageView, lowerCorrectingImageView;
    FrameLayout lowerCorrectingView;
    /**
     * Tiles are square, with a side of containerWidth / 4, so the grid is exactly as wide as the
     * container and four tiles high.
     */
    int numberOfUpperViewsRow = 4, numberOfUpperViewsColumn = 4, viewSize;

    public Harmony(AnimationLayerFrameLayout animationsContainer, int category, int subCategory) {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap currImage, Bitmap corrImage, int currentBitmapIndex) {
        super.setReset(currImage, corrImage, currentBitmapIndex);

        // adding base imageView
        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        lowerImageView.setImageBitmap(currImage);

        // adding the lower correcting views
        // correcting frame
        lowerCorrectingView = new FrameLayout(context);
        animationsContainer.addView(lowerCorrectingView);
        // correcting image
        lowerCorrectingImageView = new ImageView(context);
        lowerCorrectingView.addView(lowerCorrectingImageView);
        // The image stays full container size while its parent frame's height changes later, so
        // the frame's growth shows more of the image instead of squashing it.
        setWidthHeight(lowerCorrectingImageView, containerWidth, containerHeight);
        lowerCorrectingImageView.setImageBitmap(corrImage);

        // initializing matrix
        upperViews = new FrameLayout[numberOfUpperViewsRow][numberOfUpperViewsColumn];

        // View size
        viewSize = containerWidth / numberOfUpperViewsColumn;

        // Example with containerWidth 1080: viewSize is 270, so the tile at row 1, column 2 sits
        // at x 540 and y 270.
        for (int i = 0; i < numberOfUpperViewsRow; i++) {
            for (int j = 0; j < numberOfUpperViewsColumn; j++) {
                upperViews[i][j] = new FrameLayout(context);
                animationsContainer.addView(upperViews[i][j]);
                setWidthHeight(upperViews[i][j], viewSize, viewSize);
                upperViews[i][j].setX(j * viewSize);
                upperViews[i][j].setY(i * viewSize);
                ImageView imageView = new ImageView(context);
                upperViews[i][j].addView(imageView);
                setWidthHeight(imageView, viewSize, viewSize);
                Matrix matrix = new Matrix();
                // The scale maps the bitmap onto the full container; for a 540-pixel-wide bitmap
                // in a 1080-pixel container, x is scaled by 2.
                matrix.postScale(containerWidth / (float) corrImage.getWidth(), containerHeight / (float) corrImage.getHeight());
                // The shift runs after the scale, so it is in container pixels; it moves the
                // tile's own part of the image to its top-left corner, for example by -540, -270
                // for row 1, column 2.
                matrix.postTranslate(-j * viewSize, -i * viewSize);
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                imageView.setImageMatrix(matrix);
                imageView.setImageBitmap(corrImage);
            }
        }
    }

    @Override
    public void perform(float framePosition) {
        this.currentFramePosition = framePosition;


        for (int i = 0; i < numberOfUpperViewsRow; i++) {
            for (int j = 0; j < numberOfUpperViewsColumn; j++) {
                // i * 4 + j is the tile's row-major index while the grid has four columns. Each
                // step adds about 0.0333 to the first argument, so tile 0 gets 0 and tile 15 gets
                // 0.5, the same value the strip below starts from.
                float differentialPos = getDifferentPosition((i * 4 + j) * 0.03f * 1.1111112f, 0.5f, this.currentFramePosition, null);
                float framePosition1 = AnimationHelper.getPositionWithEaseOutInterpolation(differentialPos);
                // The frame grows from 0 to full tile size and fades in from its fixed top-left
                // corner; its ImageView keeps full size, so the frame shows a growing corner of
                // the tile.
                float value = getValue(0, viewSize, framePosition1);
                setWidthHeight(upperViews[i][j], value, value);
                upperViews[i][j].setAlpha(getValue(0, 1, framePosition1));
            }
        }

        // The strip's height goes from 0 to containerHeight, driven by the window that starts at
        // 0.5 and is not eased.
        float differentialPos = getDifferentPosition(0.5f, 0.55f, this.currentFramePosition, null);
        setWidthHeight(lowerCorrectingView, containerWidth, getValue(0, containerHeight, differentialPos));

        super.perform(framePosition);
    }
}
