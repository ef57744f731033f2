/*
 * An edit text that, while focused, keeps a vertical drag for itself whenever its text can still
 * scroll that way, by asking its parent not to intercept the touch stream. getMaxYScroll supplies
 * the scroll limit that test needs, and every event still goes on to the normal edit text
 * handling.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {
    float touchDownX, touchDownY;

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomEditText(Context context)
    {
        super(context);
    }

    public int getMaxYScroll()
    {
        // Maximum scroll is the text layout's height minus the space inside the padding, floored
        // at 0. Example: layout 500, view 300 and padding 10 and 10 give 280 visible and 220
        // maximum.
        int visibleContentHeight = getHeight() - getPaddingTop() - getPaddingBottom(),
                yScroll = getLayout().getHeight() - visibleContentHeight;
        return yScroll < 0 ? 0 : yScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN)
        {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        }
        else if(action == MotionEvent.ACTION_UP)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if(action == MotionEvent.ACTION_MOVE)
        {
            float moveX = event.getRawX(),
                    moveY = event.getRawY();
            // A finger moving up scrolls toward the end, so the drag is kept only while scrollY is
            // below the maximum; a finger moving down keeps it only while scrollY is above 0.
            boolean moveUp = moveY < touchDownY,
                    moveDown = moveY > touchDownY;
            if(hasFocus() && ((moveUp && getScrollY() != getMaxYScroll()) || (moveDown && getScrollY() != 0)))
            {
                //Block Touchable Event Because We Will Use It For Scroll
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        else if(action == MotionEvent.ACTION_CANCEL)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if(action == MotionEvent.ACTION_POINTER_UP)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
