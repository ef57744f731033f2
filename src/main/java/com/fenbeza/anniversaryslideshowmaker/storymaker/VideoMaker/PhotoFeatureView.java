/*
 * Shows a horizontally scrolling strip of photo thumbnails that snaps the nearest item under the
 * strip's centre and lets the user reorder items by dragging. When a scroll settles,
 * setCurrentItemIndex finds the item at the centre, then select animates it into exact centre and
 * reports it to the Listener. While a drag runs, ReorderLinearLayout drives the DragStateListener
 * callbacks, and a floating copy of the dragged item, added to activityRoot, follows the reported
 * screen rectangle. The snap math relies on every item being the same width and on the side
 * padding that centres the first item at scroll position 0.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ReorderLinearLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ResponsiveHorizontalScrollView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

public class PhotoFeatureView extends BaseFeatureView implements ReorderLinearLayout.DragStateListener, ReorderLinearLayout.MoveListener
{
    private String TAG = getClass().getName();

    private View photoFeatureView;
    public ViewGroup activityRoot;
    public ReorderLinearLayout itemHolder;
    private FrameLayout itemClipHolder;
    private ViewGroup itemHolderParent;
    public ResponsiveHorizontalScrollView itemScrollView;
    private View currentImageIndicator;
    /**
     * Width of one item plus both side margins, which is also the scroll distance between the
     * centres of adjacent items.
     */
    private int totalItemWidth;
    /**
     * Floating image that stands in for the dragged item. It is added to activityRoot only between
     * onDragBegin and onDragItemHide.
     */
    private ImageView tempImageViewForDrag;
    private Listener listener;
    /**
     * Index of the item treated as centred. setCurrentItemIndex and scrollToItem update it, and
     * scrollToCurrentItem reads it.
     */
    private int currentItemIndex;
    /**
     * Kept so a new scroll can cancel one still running; otherwise two animators would set scrollX
     * against each other.
     */
    private ValueAnimator scrollAnimator;


    public interface Listener
    {
        void onPhotoSelected(int currentItemIndex);
        void onPhotoItemClicked(int clickedItemIndex);
        void onPhotoMoved(int fromIndex, int toIndex);
        void onPhotoTouched();
    }

    /**
     * Inflates the layout into parent, builds one item per bitmap in array order, and hides the
     * strip until the first centring scroll has run after layout.
     */
    public PhotoFeatureView(RelativeLayout parent, ViewGroup activityRoot, Bitmap[] bitmaps, int currentItemIndex, Listener listener)
    {
        this.activityRoot = activityRoot;
        this.listener = listener;
        this.currentItemIndex = currentItemIndex;
        Context context = parent.getContext();

        LayoutInflater mInflater= LayoutInflater.from(context);
        photoFeatureView = mInflater.inflate(R.layout.photo_feature_view, parent, false);
        parent.addView(photoFeatureView);

        itemHolder = photoFeatureView.findViewById(R.id.item_holder);
        itemClipHolder = photoFeatureView.findViewById(R.id.item_clip_holder);
        itemHolderParent = photoFeatureView.findViewById(R.id.item_holder_parent);
        itemScrollView = photoFeatureView.findViewById(R.id.item_scroll_view);
        currentImageIndicator = photoFeatureView.findViewById(R.id.current_image_indicator);
        itemHolder.setDragStateListener(this);
        itemHolder.setMoveListener(this);
        // The layout's own drawing of the dragged item is turned off because tempImageViewForDrag
        // draws it instead.
        itemHolder.setDragItemDrawingEnabled(false);
        itemHolder.setParentScrollableView(itemScrollView);

        tempImageViewForDrag = new ImageView(context);

        int photoFeatureItemSize = (int) context.getResources().getDimension(R.dimen.photo_feature_item_size);
        int leftRightMargin = (int) context.getResources().getDimension(R.dimen.photo_feature_item_left_right_margin);
        totalItemWidth = photoFeatureItemSize + 2 * leftRightMargin;
        float screenWidth = UtilityClass.getScreenSize(context).x;
        // Each side gets half the screen minus half an item, so item i is centred exactly when
        // scrollX is i * totalItemWidth. For example, a screen 1080 wide with a 100 item and 10
        // margins gives totalItemWidth 120 and padding 540 - 60 = 480.
        int padding = (int) (screenWidth / 2 - (float) totalItemWidth / 2);
        itemHolderParent.setPadding(padding, 0, padding, 0);

        float clipWidth = context.getResources().getDimension(R.dimen.clip_width);
        float clipHeight = context.getResources().getDimension(R.dimen.clip_height);

        // Items are added before setImage runs for the same index, because setImage looks the item
        // up by its child position.
        for (int i = 0; i < bitmaps.length; i++)
        {
            final View itemView = mInflater.inflate(R.layout.photo_feature_item, itemHolder, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoFeatureItemSize, photoFeatureItemSize);
            layoutParams.leftMargin = leftRightMargin;
            layoutParams.rightMargin = leftRightMargin;
            itemHolder.addView(itemView, layoutParams);
            // The index is read from the holder when the click happens, not captured from i, so it
            // stays correct after items are reordered.
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onPhotoItemClicked(itemHolder.indexOfChild(v));
                }
            });

            View.OnTouchListener onTouchListener = new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (listener == null)
                        return false;

                    listener.onPhotoTouched();
                    // Returning false leaves the event unconsumed, so clicks, dragging and
                    // scrolling still run after the listener is told about the touch.
                    return false;
                }
            };

            itemView.setOnTouchListener(onTouchListener);
            // The same touch listener is shared by the scroll view, so a touch on the empty strip
            // also reports onPhotoTouched.
            itemScrollView.setOnTouchListener(onTouchListener);
            setImage(bitmaps[i], i);
        }

        itemScrollView.setScrollListener(new ResponsiveHorizontalScrollView.ScrollListener()
        {
            @Override
            public void onScrollChanged(ResponsiveHorizontalScrollView v, int l, int t)
            {
            }

            @Override
            public void onScrollStateChanged(ResponsiveHorizontalScrollView v, int scrollState)
            {
                // Snapping happens only once scrolling has fully stopped, so a fling is not
                // interrupted midway.
                if (scrollState == ResponsiveHorizontalScrollView.SCROLL_STATE_IDLE)
                {
                    setCurrentItemIndex();
                    select();
                }
            }
        });
        // Before layout, widths and scroll limits are not known. The strip stays invisible until
        // the posted runnable has jumped to currentItemIndex, so the user never sees it start at
        // item 0.
        itemScrollView.setVisibility(View.INVISIBLE);
        itemScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToCurrentItem(false);
                itemScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * pos must be an existing child index of itemHolder, and the child must contain an R.id.image
     * view.
     */
    public void setImage(Bitmap bitmap, int pos)
    {
        ImageView image = itemHolder.getChildAt(pos).findViewById(R.id.image);
        image.setImageBitmap(bitmap);
    }

    /**
     * Animates scrollX from its present value to the position that centres currentItemIndex. Any
     * animation still running is cancelled first.
     */
    public void scrollToCurrentItem(boolean smooth)
    {
        if (scrollAnimator != null)
            scrollAnimator.cancel();

        final int startingX = itemScrollView.getScrollX();
        final int endingX = currentItemIndex * totalItemWidth;
        scrollAnimator = ValueAnimator.ofFloat(0, 1);
        // A zero duration still runs through the animator, so smooth and instant scrolls share one
        // code path.
        scrollAnimator.setDuration(smooth ? 150 : 0);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                float fraction = (Float) valueAnimator.getAnimatedValue();
                // The animator yields a fraction from 0 to 1, and Helper.getCurrentValue turns it
                // and the two end positions into the scrollX to apply.
                float x = Helper.getCurrentValue(startingX, endingX, fraction);
                itemScrollView.setScrollX((int) x);
            }
        });
        scrollAnimator.start();
    }

    /**
     * Sets the target index directly and scrolls to it smoothly. Unlike select, it does not notify
     * the listener.
     */
    public void scrollToItem(int index)
    {
        currentItemIndex = index;
        scrollToCurrentItem(true);
    }

    /**
     * Works out which item sits at the horizontal centre of the scroll view, using on-screen
     * coordinates so that scroll offset and padding are already included. With no items the result
     * is 0.
     */
    public void setCurrentItemIndex()
    {
        int[] params = new int[2];
        itemScrollView.getLocationOnScreen(params);

        int indicatorPosX = params[0] + itemScrollView.getWidth() / 2;
        int indicatorPosY = params[1];
        int indicatorHeight = itemScrollView.getHeight() / 2;

        int index = 0;

        for (int i = 0; i < itemHolder.getChildCount(); i++)
        {
            View childView = itemHolder.getChildAt(i);

            int[] childLocation = new int[2];
            childView.getLocationOnScreen(childLocation);

            Rect anchorsRect = new Rect(childLocation[0], childLocation[1], childLocation[0] + childView.getWidth(), childLocation[1] + childView.getHeight());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // An item counts once its left edge, widened by its left margin, lies left of the
            // centre line. Children are in left-to-right order, so the last such child is chosen
            // and the loop stops at the first one fully to the right.
            boolean intersects = indicatorPosX > anchorsRect.left - layoutParams.leftMargin;
            if (intersects)
                index = i;
            else
                break;
        }

        currentItemIndex = index;
    }

    @Override
    public void onDragBegin(int position)
    {
        // Motion event splitting is disabled so a second finger cannot start another gesture in a
        // different child during the drag. onDragItemHide turns it back on.
        activityRoot.setMotionEventSplittingEnabled(false);
        activityRoot.addView(tempImageViewForDrag);
        CardView itemView = (CardView) itemHolder.getChildAt(position);

        // The floating copy is a bitmap snapshot of the card, with corners rounded to the card's
        // radius so it looks the same.
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(itemView.getContext().getResources(), UtilityClass.getBitmapOfView(itemView));
        roundDrawable.setCornerRadius(itemView.getRadius());

        tempImageViewForDrag.setImageDrawable(roundDrawable);
        // The copy starts at zero size, so nothing shows until listenDragRectOnScreen gives it a
        // real rectangle.
        tempImageViewForDrag.getLayoutParams().width = 0;
        tempImageViewForDrag.getLayoutParams().height = 0;
        tempImageViewForDrag.requestLayout();

        currentImageIndicator.animate().alpha(0).setDuration(200).start();
        itemClipHolder.animate().alpha(0).setDuration(200).start();
    }

    @Override
    public void listenDragRectOnScreen(float x, float y, float right, float bottom)
    {
        int[] params = new int[2];
        activityRoot.getLocationOnScreen(params);

        float posX = x - params[0];
        float posY = y - params[1];
        int width = (int) (right - x);
        int height = (int) (bottom - y);

        tempImageViewForDrag.setX(posX);
        tempImageViewForDrag.setY(posY);

        // Layout is requested only when the size really changes, since this runs on every drag
        // movement.
        if (tempImageViewForDrag.getLayoutParams().width != width || tempImageViewForDrag.getLayoutParams().height != height)
        {
            tempImageViewForDrag.getLayoutParams().width = width;
            tempImageViewForDrag.getLayoutParams().height = height;
            tempImageViewForDrag.requestLayout();
        }
    }

    @Override
    public void onDragEnd()
    {
        currentImageIndicator.animate().alpha(1).setDuration(200).start();
        itemClipHolder.animate().alpha(1).setDuration(200).start();
    }

    @Override
    public void onDragItemHide(int position)
    {
        activityRoot.removeView(tempImageViewForDrag);
        activityRoot.setMotionEventSplittingEnabled(true);

        if (listener != null)
        {
            itemHolder.post(new Runnable()
            {
                @Override
                public void run()
                {
                    setCurrentItemIndex();
                    select();
                    activityRoot.setMotionEventSplittingEnabled(true);
                }
            });
        }
        else
            activityRoot.setMotionEventSplittingEnabled(true);
    }

    /**
     * Centres currentItemIndex with animation and reports it. Callers must update currentItemIndex
     * first, as the scroll-idle handler and onDragItemHide do through setCurrentItemIndex.
     */
    public void select()
    {
        scrollToCurrentItem(true);
        if (listener != null)
            listener.onPhotoSelected(currentItemIndex);
    }

    @Override
    public void onChildMoved(int originalPosition, int destinationPosition)
    {
        if (listener != null)
            listener.onPhotoMoved(originalPosition, destinationPosition);
    }

    @Override
    public View getView()
    {
        return photoFeatureView;
    }
}
