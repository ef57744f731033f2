package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

/**
 * Splits the upper bitmap into a 4x4 grid of tiles over the lower image and sets each tile's alpha
 * on its own timing.
 */
public class Wink extends BaseAnimation
{
    ImageView[][] upperImageViews;
    ImageView lowerImageView;

    int numberOfUpperViewsRow = 4, numberOfUpperViewsColumn = 4;

    public Wink(AnimationLayerFrameLayout animationsContainer, int category, int subCategory)
    {
        super(animationsContainer, category, subCategory);
    }

    @Override
    public void setReset(Bitmap lowerLayerBitmap, Bitmap upperLayerBitmap, int currentBitmapIndex)
    {
        super.setReset(lowerLayerBitmap, upperLayerBitmap, currentBitmapIndex);

        lowerImageView = new ImageView(context);
        animationsContainer.addView(lowerImageView);
        lowerImageView.setImageBitmap(lowerLayerBitmap);


        upperImageViews = new ImageView[numberOfUpperViewsRow][numberOfUpperViewsColumn];


        // Tiles are a quarter of the width by a quarter of the height, so four rows cover the
        // whole height. Example: an 800 x 1200 container gives 200 x 300 tiles.
        int tileWidth = containerWidth / 4;
        int tileHeight = containerHeight / 4;

        for (int i = 0; i < numberOfUpperViewsRow; i++)
        {
            for (int j = 0; j < numberOfUpperViewsColumn; j++)
            {
                upperImageViews[i][j] = new ImageView(context);
                animationsContainer.addView(upperImageViews[i][j]);

                setWidthHeight(upperImageViews[i][j], tileWidth, tileHeight);

                upperImageViews[i][j].setX(j * tileWidth);
                upperImageViews[i][j].setY(i * tileHeight);

                Matrix matrix = new Matrix();
                // The scale stretches the whole bitmap to the container, then the translate moves
                // this tile's slice to the tile's origin, so the tiles together rebuild the full
                // picture. Example: with 200 x 300 tiles, tile (1, 2) sits at x 400, y 300 and
                // shifts the scaled bitmap by -400, -300.
                matrix.postScale((float) containerWidth / upperLayerBitmap.getWidth(),
                        (float) containerHeight / upperLayerBitmap.getHeight());

                matrix.postTranslate(-j * tileWidth, -i * tileHeight);

                // The ImageView only applies the image matrix with the MATRIX scale type.
                upperImageViews[i][j].setScaleType(ImageView.ScaleType.MATRIX);

                upperImageViews[i][j].setImageMatrix(matrix);

                upperImageViews[i][j].setImageBitmap(upperLayerBitmap);

            }
        }
    }


    @Override
    public void perform(float framePosition)
    {
        super.currentFramePosition = framePosition;

        float i_start, localLength;
        float s;


        for (int i = 0; i < numberOfUpperViewsRow; i++)
        {
            for (int j = 0; j < numberOfUpperViewsColumn; j++)
            {
                s = 0.166f;

                if (i == 0)
                {
                    if (j == 0)
                    {
                        s = 0.6f;
                    }

                    else if (j == 1)
                    {
                        s = 0.166f;
                    }

                    else if (j == 2)
                    {
                        s = 0.433f;
                    }

                    else
                    {
                        s = 0;
                    }
                }

                else if (i == 1)
                {
                    if (j == 0)
                    {
                        s = 0.366f;
                    }
                    else
                    {
                        s = 0f;
                    }
                }

                else if (i == 2)
                {
                    if (j != 0)
                    {
                        if (j != 1 && j != 2)
                        {
                            s = 0;
                        }
                    }
                    else
                    {
                        s = 0.333f;
                    }
                }

                else
                {
                    if (j == 0)
                    {
                        s = 0.266f;
                    }

                    else if (j == 3)
                    {
                        s = 0.633f;
                    }
                }

                // Every tile derives its phases from its own s: it fades in, fades out and fades
                // in again for good. For s = 0.6 the first cut ends at 0.4187, the middle cut ends
                // at 0.5234 and the last phase starts at 0.6979. For s = 0 all three move to 0,
                // 0.1047 and 0.2791. The latest start, 0.633, ends its last phase at 1.
                float initialCutLength = s * 0.6978367f;
                float middleCutLength_1 = initialCutLength + 0.10467551f;
                float final_frameview_alpha_startTime = middleCutLength_1 + 0.17445917f;
                float modified_final_alpha;

                i_start = initialCutLength;
                localLength = 0.17445917f;

                // Before the tile's own start, both start and length are 0.
                if (currentFramePosition <= initialCutLength)
                {
                    i_start = 0;
                    localLength = 0;
                    modified_final_alpha = 0f;

                }
                else if (currentFramePosition > initialCutLength && currentFramePosition <= middleCutLength_1)
                {
                    localLength = 0.10467551f;
                    modified_final_alpha = 1f;
                }

                else if (currentFramePosition <= middleCutLength_1 || currentFramePosition > final_frameview_alpha_startTime)
                {
                    i_start = final_frameview_alpha_startTime;
                    localLength = 0.2791347f;
                    modified_final_alpha = 1f;
                }

                else
                {
                    // The fade-out is this tile's alpha for the frame.
                    upperImageViews[i][j].setAlpha(getValue(1f, 0f, getDifferentPosition(middleCutLength_1, 0.17445917f, currentFramePosition, "accdec")));
                    continue;
                }


                upperImageViews[i][j].setAlpha(getValue(0f, modified_final_alpha, getDifferentPosition(i_start, localLength, currentFramePosition, "accdec")));
            }
        }

        super.perform(framePosition);
    }
}
