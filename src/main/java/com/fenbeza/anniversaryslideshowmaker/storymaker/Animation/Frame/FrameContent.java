/*
 * Holds one layout entry of a frame, either an image or a styled text label, as read by Frame.
 * Boxed fields left null mean that styling is not applied.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.graphics.PointF;
import android.graphics.RectF;

public class FrameContent {
    /**
     * type holds IMAGE_TYPE or TEXT_TYPE; the alignment values go to the text view's
     * setTextAlignment.
     */
    public static int IMAGE_TYPE = 0, TEXT_TYPE = 1, CENTER_ALIGNMENT = 4, LEFT_ALIGNMENT = 5, RIGHT_ALIGNMENT = 6;

    public String text, fontName;

    public int type, textAlignment, maxCharacter, placeFormat, timeFormat;

    public Integer fontStyle, textBgColor, textBorderColor, textShadowColorWithAlpha, textColor, lineCount;

    /**
     * left and top give the position; right and bottom are read as width and height, in design
     * units for a frame 640 wide.
     */
    public RectF frame;

    public float fontSize;

    public Float lineSpace, rotation, textBorderThickness, textShadowRadius;

    public boolean autoPlace, editable, autoTime, uppercase;

    public String imageName, fixedPreText;

    public PointF textShadowOffset;

    public FrameContent() {
        autoPlace = false;
        autoTime = false;
        editable = true;
        fixedPreText = null;

        fontStyle = null;

        imageName = null;

        lineCount = null;
        lineSpace = null;
        placeFormat = 1;
        rotation = null;
        textBgColor = null;
        textBorderColor = null;
        textBorderThickness = null;
        textShadowColorWithAlpha = null;
        textShadowOffset = null;
        textShadowRadius = null;
        timeFormat = 1;
        uppercase = false;
    }
}
