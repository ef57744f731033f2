/*
 * Abstract base whose subclasses each supply the View they display.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.view.View;

public abstract class BaseFeatureView
{
    public abstract View getView();
}
