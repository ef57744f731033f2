/*
 * A scroll view whose automatic jump to a focused or requested child can be switched off, while
 * still offering an explicit smooth scroll to a given child.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class FocusControllableScrollView extends ScrollView {
    /**
     * Off by default, so focus changes leave the scroll position alone until
     * setAutoScrollToFocusedChild(true) is called.
     */
    private boolean autoScrollToFocusedEnabled = false;

    public FocusControllableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FocusControllableScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FocusControllableScrollView(Context context) {
        super(context);
    }

    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect)
    {
        if (autoScrollToFocusedEnabled)
            return super.computeScrollDeltaToGetChildRectOnScreen(rect);
        else
            return 0;
    }

    public void setAutoScrollToFocusedChild(boolean enabled)
    {
        autoScrollToFocusedEnabled = enabled;
    }

    public boolean getAutoScrollToChildEnabled()
    {
        return autoScrollToFocusedEnabled;
    }

    public void bringViewInVisibleParentRectSmoothly(View child)
    {
        Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        // Calls the base computation directly, so this scroll works even while automatic scrolling
        // is off; the rect is the child's bounds in its parent.
        smoothScrollBy(0, super.computeScrollDeltaToGetChildRectOnScreen(rect));
    }
}
