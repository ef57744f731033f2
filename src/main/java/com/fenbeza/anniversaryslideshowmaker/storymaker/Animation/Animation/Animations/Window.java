/*
 * Reveals the upper picture over the lower one through three centred strips that widen from
 * nothing to the full container width. setReset builds the views each time a transition begins:
 * the lower image first, then three strip layouts. Each strip holds a full-size copy of the upper
 * bitmap and is added in order, so the opaque third strip draws on top. perform then resizes and
 * recentres every strip for the given frame position. It offsets each inner image so the picture
 * stays fixed while only the visible window grows.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Animation.Animations;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationLayerFrameLayout;

public class Window extends BaseAnimation
{
    FrameLayout[] upperViews;
    ImageView lowerImageView, upperImageViews[];
    /**
     * Three strips; the alpha choices in setReset and the start times in perform cover indices 0
     * to 2.
     */
    int numberOfUpperViews = 3;


    public Window(AnimationLayerFrameLayout animationsContainer, int category, int subCategory)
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


        upperViews = new FrameLayout[numberOfUpperViews];

        upperImageViews = new ImageView[numberOfUpperViews];


        for (int i = 0; i < numberOfUpperViews; i++)
        {
            upperViews[i] = new FrameLayout(context);
            animationsContainer.addView(upperViews[i]);

            upperImageViews[i] = new ImageView(context);
            upperViews[i].addView(upperImageViews[i]);

            // The inner image keeps the container's full size, so narrowing the strip crops the
            // picture instead of squeezing it.
            setWidthHeight(upperImageViews[i], containerWidth, containerHeight);

            upperImageViews[i].setImageBitmap(upperLayerBitmap);


            if (i == 0)
            {
                // Opacity rises 0.4, 0.7 and 1 with the index, so the strips added later, and
                // drawn on top, are the stronger ones.
                upperImageViews[i].setAlpha(0.4f);
            }
            else if (i==1)
            {
                upperImageViews[i].setAlpha(0.7f);
            }
            else if (i== 2)
            {
                upperImageViews[i].setAlpha(1f);
            }


        }

    }


    @Override
    public void perform(float framePosition)
    {
        super.currentFramePosition = framePosition;

        float startTime, localLength;

        localLength = 0.8f;

        float width, left, translationX;

        for (int i = 0; i < numberOfUpperViews; i++)
        {
            if (i != 0)
            {
                startTime = 0;

                if (i == 1)
                {
                    startTime = 0.1f;
                }


                else if (i == 2)
                {
                    startTime = 0.2f;
                }
                // width runs from 0 to containerWidth, eased, between startTime and startTime
                // plus 0.8 of the frame position, so strips one and two open later.
                width = getValue(0, containerWidth, getDifferentPosition(startTime, localLength, currentFramePosition, "accdec"));
                // left centres the strip and translationX cancels it, so the image's screen x is
                // left plus translationX, always 0. Example: container 800 and width 200 give left
                // 300 and translationX -300.
                left = (containerWidth / 2f) - (width / 2f);
                translationX = width / 2f - (containerWidth / 2f);
                setWidthHeight(upperViews[i], width, containerHeight);
                upperViews[i].setX(left);
                upperImageViews[i].setX(translationX);
            }
            else
            {
                startTime = 0;
                width = getValue(0, containerWidth, getDifferentPosition(startTime, localLength, currentFramePosition, "accdec"));
                left = (containerWidth / 2f) - (width / 2f);
                translationX = width / 2f - (containerWidth / 2f);
                setWidthHeight(upperViews[i], width, containerHeight);
                upperViews[i].setX(left);
                upperImageViews[i].setX(translationX);
            }
        }

        super.perform(framePosition);
    }


}
