/*
 * Lets the user long-press a child of a linear layout and drag it to a new index, animating
 * siblings out of the way and optionally auto-scrolling an enclosing ScrollView or
 * HorizontalScrollView. A touch-down schedules a delayed runnable that snapshots every child into
 * a ChildItem list, hides the pressed child and replaces it with a scaled bitmap held by DragItem;
 * from then on the layout intercepts touches. Each move shifts the DragItem, picks a target index,
 * animates the affected siblings and reorders the list, while ScrollItem scrolls the container
 * when the bitmap nears its edge. On release the bitmap animates back onto the child's slot and,
 * when done, the views are re-added in the new order and the drag state is reset.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/*
* A ViewGroup which allows the user to reorder the views by dragging them.
* LinearLayout is used as the base.
* A ScrollView or HorizontalScrollView can be used alongside this.
* In such a case the scrollable layout must be the parent of this view or be set via setParentScrollableView.
* */

public class ReorderLinearLayout extends LinearLayout {

    private String TAG = getClass().getName();

    //constants
    private final int INVALID_ID = -1;
    /**
     * Duration in milliseconds of each sibling shift animation started by moveSelectedChild.
     */
    private final long reorderDuration = 200;
    /**
     * Factor applied to the picked-up child's size for the floating bitmap; with 1.3 a 100 by 50
     * child is drawn as 130 by 65 while dragged.
     */
    public float selectedViewScale = 1.3f;

    //utils
    public List<ChildItem> childItems;
    /**
     * Non-null only from the long press until the hide animation ends; the touch handlers
     * dereference it while isInDragMood is true.
     */
    public DragItem dragItem;
    private ViewGroup parentScrollableView;
    /**
     * Last touch position in this layout's coordinates, written by both touch handlers and read by
     * the long-press runnable to find which child was pressed, so it holds the latest position
     * when the runnable fires.
     */
    public PointF lastFingerPoint;
    /**
     * Created at drag start only when the scroll parent's type matches the orientation, so it
     * stays null for a vertical layout inside a HorizontalScrollView and vice versa.
     */
    public ScrollItem scrollItem;
    public Interpolator animationInterpolator;
    public DragStateListener dragStateListener;
    public AutoScrollListener autoScrollListener;
    private MoveListener moveListener;

    //config
    private boolean autoScrollingEnabled = true;

    //state
    public int currentSelectedPosition = INVALID_ID;
    /**
     * When false, the floating bitmap is neither drawn nor given new bounds and no invalidations
     * are issued for it.
     */
    public boolean dragItemDrawingEnabled = true;
    /**
     * True while the drop animation plays; both touch handlers then consume every event so a new
     * drag cannot start before the state is reset.
     */
    public boolean dragItemHiding = false;

    /**
     * Holds the index the dragged child had before it was pushed to the end because its center
     * left the layout's cross-axis bounds; INVALID_ID when no such move is pending.
     */
    public int forceFullyMovedPosition = INVALID_ID;
    /**
     * Set by the long-press runnable; onInterceptTouchEvent returns it, so once true the following
     * events go to this layout's onTouchEvent rather than to the children.
     */
    public boolean isInDragMood = false;

    //scrolling directions
    public final static int SCROLL_TOWARDS_MIN_DIRECTION = 0;
    /**
     * Direction codes passed to ScrollItem.startScrolling and reported to AutoScrollListener; the
     * min direction scrolls toward offset zero.
     */
    public final static int SCROLL_TOWARDS_MAX_DIRECTION = 1;



    /**
     * Every constructor ends in setup, which must run before any touch arrives because the
     * handlers use the list, point and runnable it creates.
     */
    public ReorderLinearLayout(Context context) {
        super(context);
        setup();
    }

    public ReorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ReorderLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setup();
    }


    //setup
    private void setup(){
        childItems = new ArrayList<>();
        lastFingerPoint = new PointF();
        animationInterpolator = new AccelerateDecelerateInterpolator();
        // Body of the long press: it runs 500 ms after ACTION_DOWN unless an up or cancel removes
        // it first.
        longPressRunnableForDrag = new Runnable() {
            @Override
            public void run() {
                // The list is rebuilt from the live children so each ChildItem's rect reflects the
                // current layout; its order then tracks the reordering during the drag.
                childItems.clear();

                //populate items with its positions
                for (int i=0; i<getChildCount(); i++){
                    View view = getChildAt(i);
                    ChildItem childItem = new ChildItem(view);

                    childItems.add(childItem);

                    //check if this is the view touched
                    if (childItem.rect.contains(lastFingerPoint.x, lastFingerPoint.y)){
                        currentSelectedPosition = i;
                    }
                }

                //if anything selected ...
                if (currentSelectedPosition != INVALID_ID){
                    // Both the configured scroll view and the direct parent are told not to
                    // intercept, otherwise the parent could claim the move gesture as a scroll and
                    // cancel the drag.
                    if (getParentScrollableView() != null)
                        getParentScrollableView().requestDisallowInterceptTouchEvent(true);

                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);

                    ChildItem selectedChild = childItems.get(currentSelectedPosition);
                    // The child stays in the layout at alpha 0 so it keeps its slot and takes part
                    // in the position math, while the bitmap stands in for it.
                    selectedChild.makeInvisible();

                    // The child is rendered once into an ARGB bitmap of its own size; createBitmap
                    // throws if the child has zero width or height at this point.
                    Bitmap viewBitmap = Bitmap.createBitmap(selectedChild.view.getWidth(), selectedChild.view.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(viewBitmap);
                    selectedChild.view.draw(canvas);

                    dragItem =  new DragItem(selectedChild.rect, lastFingerPoint.x, lastFingerPoint.y, new BitmapDrawable(getResources(), viewBitmap));
                    // The picture copies the child's own alpha, scaled from the view's 0..1 range
                    // to the drawable's 0..255 range, e.g. 0.5 becomes 127.
                    if (dragItem.bitmapDrawable != null)
                        dragItem.bitmapDrawable.setAlpha((int) (selectedChild.viewAlpha * 255));

                    // show fires onDragBegin with the selected index and starts the grow
                    // animation.
                    dragItem.show();

                    if (isHorizontalScrollingEnabled()){
                        scrollItem = new ScrollItem(getParentScrollableView(), true);
                    } else if (isVerticalScrollingEnabled()){
                        scrollItem = new ScrollItem(getParentScrollableView(), false);
                    }

                    isInDragMood = true;
                }
            }
        };
    }

    /**
     * Picks the index the dragged child should occupy from where its bitmap's center lies, then
     * hands it to moveSelectedChild. Comparisons use each ChildItem's rect, which setLocation
     * keeps at the slot a sibling is animating to, not where it is drawn mid-animation.
     */
    public void performOperationForDrag(){
        int actualPosition = currentSelectedPosition;

        // If this is out of bounds move it to the last position
        if (!dragItem.isInBounds()){
            //position to last
            actualPosition = childItems.size()-1;

            if (forceFullyMovedPosition == INVALID_ID)
                forceFullyMovedPosition = currentSelectedPosition;
        } else {
            // Returning in bounds after a parked move rescans from the start: the target is one
            // past the last child whose far edge lies before the drag center. Example, rects
            // 0-100, 100-200 and center 150: child 0 ends at 100, so 1; child 1 ends at 200, stop,
            // index 1. The loop skips the last item, which is the parked child.
            if (forceFullyMovedPosition != INVALID_ID){
                actualPosition = 0;

                for (int i=0; i<childItems.size()-1; i++){
                    //check if in between
                    float dragCenter = isHorizontallyOriented() ? dragItem.rect.centerX() : dragItem.rect.centerY();
                    float childEnd = isHorizontallyOriented() ? childItems.get(i).rect.right : childItems.get(i).rect.bottom;

                    if (dragCenter > childEnd){
                        actualPosition = i+1;
                    } else {
                        break;
                    }
                }

                forceFullyMovedPosition = INVALID_ID;
            } else if (dragItem.movingTowardsMaxDirection){
                for (int i=currentSelectedPosition+1; i<childItems.size(); i++){
                    //check if in between
                    float dragCenter = isHorizontallyOriented() ? dragItem.rect.centerX() : dragItem.rect.centerY();
                    float childStart = isHorizontallyOriented() ? childItems.get(i).rect.left : childItems.get(i).rect.top;

                    if (dragCenter > childStart){
                        actualPosition = i;
                    } else {
                        break;
                    }
                }

                forceFullyMovedPosition = INVALID_ID;
            } else if (dragItem.movingTowardsMinDirection){
                for (int i=currentSelectedPosition-1; i>=0; i--){
                    //check if in between
                    float dragCenter = isHorizontallyOriented() ? dragItem.rect.centerX() : dragItem.rect.centerY();
                    float childEnd = isHorizontallyOriented() ? childItems.get(i).rect.right : childItems.get(i).rect.bottom;

                    if (dragCenter < childEnd){
                        actualPosition = i;
                    } else {
                        break;
                    }
                }

                forceFullyMovedPosition = INVALID_ID;
            }
        }

        moveSelectedChild(actualPosition);
    }


    /**
     * Built in setup; posted on ACTION_DOWN and removed on up or cancel.
     */
    private Runnable longPressRunnableForDrag;
    /**
     * Moves the selected child from currentSelectedPosition to position: the siblings between
     * shift one slot toward the old index, the child takes the space they vacated, and the list is
     * reordered to match. Only translation animations are used here; layout slots change when the
     * views are re-added after the drop.
     */
    private void moveSelectedChild(int position){

        int oldPosition = currentSelectedPosition;
        currentSelectedPosition = position;

        if (oldPosition != position){
            //move others back
            ChildItem currentChild = childItems.get(oldPosition);
            // Along the cross axis the child keeps its own coordinate; only the main-axis
            // component of nextAddPosition is recomputed below.
            float nextAddPositionX = currentChild.rect.left;
            float nextAddPositionY = currentChild.rect.top;


            // Forward move: siblings are packed from the child's outer, margin-inclusive start
            // edge. Example, horizontal, no margins, A 0-100, B 100-200, C 200-300, moving A from
            // 0 to 2: B goes to 0, C to 100 and A ends at 200.
            if (oldPosition < position){
                float startPositionX = currentChild.rectWithMargins.left;
                float startPositionY = currentChild.rectWithMargins.top;

                for (int i=oldPosition+1; i<=position; i++) {
                    ChildItem childItem = childItems.get(i);

                    float newX = childItem.rect.left;
                    float newY = childItem.rect.top;

                    if (isHorizontallyOriented()) {
                        newX = childItem.leftMargin + startPositionX;
                        startPositionX += childItem.rectWithMargins.width();
                        nextAddPositionX = currentChild.leftMargin + startPositionX;
                    } else {
                        newY = childItem.topMargin + startPositionY;
                        startPositionY += childItem.rectWithMargins.height();
                        nextAddPositionY = currentChild.topMargin + startPositionY;
                    }

                    childItem.setLocation(newX, newY);
                    childItem.view.animate().x(newX).y(newY).setInterpolator(animationInterpolator).setDuration(reorderDuration).start();
                }
            } else {
                // Backward move: siblings are packed back from the child's outer end edge.
                // Example, C at 200-300 moving from 2 to 0: B goes to 300-100 = 200, A to 100, and
                // C ends at 0.
                float startPositionX = currentChild.rectWithMargins.right;
                float startPositionY = currentChild.rectWithMargins.bottom;

                for (int i=oldPosition-1; i>=position; i--) {
                    ChildItem childItem = childItems.get(i);

                    float newX = childItem.rect.left;
                    float newY = childItem.rect.top;

                    if (isHorizontallyOriented()){
                        newX = startPositionX - childItem.rectWithMargins.width() + childItem.leftMargin;

                        startPositionX -= childItem.rectWithMargins.width();
                        nextAddPositionX = startPositionX - currentChild.rectWithMargins.width() + currentChild.leftMargin;
                    } else {
                        newY = startPositionY - childItem.rectWithMargins.height() + childItem.topMargin;

                        startPositionY -= childItem.rectWithMargins.height();
                        nextAddPositionY = startPositionY - currentChild.rectWithMargins.height() + currentChild.topMargin;
                    }

                    childItem.setLocation(newX, newY);
                    childItem.view.animate().x(newX).y(newY).setInterpolator(animationInterpolator).setDuration(reorderDuration).start();
                }
            }

            // setLocation updates the rects at once so the next performOperationForDrag sees the
            // target slots while the animation is still running.
            currentChild.setLocation(nextAddPositionX, nextAddPositionY);
            currentChild.view.animate().x(nextAddPositionX).y(nextAddPositionY).setInterpolator(animationInterpolator).setDuration(reorderDuration).start();

            //reorder in the arraylist
            childItems.remove(oldPosition);
            childItems.add(position, currentChild);

            // Reports each index change during the drag, so one drag can produce several calls,
            // including the move back from a parked position on release.
            if (moveListener != null)
                moveListener.onChildMoved(oldPosition, position);
        }
    }


    /**
     * Converts pixels to density-independent pixels using 160 dpi as the baseline; at 480 dpi 300
     * px gives 100 dp.
     */
    public float convertPixelToDp(int pixel){
        float densityDpi = getContext().getResources().getDisplayMetrics().densityDpi;
        return pixel / (densityDpi / 160f);
    }

    /**
     * The floating bitmap is drawn after the children so it appears above them.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (dragItem != null){
            if (dragItem.bitmapDrawable != null){
                if (dragItemDrawingEnabled){
                    dragItem.bitmapDrawable.draw(canvas);
                }
            }
        }
    }


    /**
     * Starts the long-press timer on touch down and cancels it on up or cancel; events are taken
     * from the children only once the drag has begun.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (dragItemHiding){
            //consume touches while the drag item is hiding
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN){
            postDelayed(longPressRunnableForDrag, 500);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            performTouchUpActions();
        }

        lastFingerPoint.x = event.getX();
        lastFingerPoint.y = event.getY();

        //you can intercept if in drag mood
        return isInDragMood;
    }

    /**
     * Always returns true, so this layout keeps receiving the gesture after a touch down that no
     * child consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragItemHiding)
            return true;

        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                {
                performTouchUpActions();
                lastFingerPoint.x = event.getX();
                lastFingerPoint.y = event.getY();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                {
                // Order per move: reposition the bitmap and update its direction flags, then
                // reorder, then decide on auto-scroll from the new bitmap rect.
                if (isInDragMood){
                    dragItem.drag(event.getX(), event.getY());
                    performOperationForDrag();
                    ScrollItem scrollItem = this.scrollItem;

                    if (scrollItem != null){
                        //get bounds based on padding
                        int[] scrollLocationOnScreen = new int[2];
                        scrollItem.scrollView.getLocationOnScreen(scrollLocationOnScreen);
                        float scrollStartX = scrollLocationOnScreen[0] + scrollItem.scrollView.getPaddingLeft();
                        float scrollStartY = scrollLocationOnScreen[1] + scrollItem.scrollView.getPaddingTop();
                        float scrollEndX = scrollStartX + scrollItem.scrollableWidth;
                        float scrollEndY = scrollStartY + scrollItem.scrollableHeight;

                        RectF dragRectOnScreen = dragItem.getRectOnScreen();
                        //check if the drag rect goes beyond the scrollable bounds
                        boolean shouldScrollTowardsMinDirection = scrollItem.horizontal ? dragRectOnScreen.left < scrollStartX : dragRectOnScreen.top < scrollStartY;
                        boolean shouldScrollTowardsMaxDirection = scrollItem.horizontal ? dragRectOnScreen.right > scrollEndX : dragRectOnScreen.bottom > scrollEndY;

                        // Past an edge, scrolling that way starts only when the finger also moves
                        // toward it and that scroll is not already running; a pause or reversal
                        // while still past the edge leaves a running scroll alone. Back inside,
                        // out of bounds, or with auto-scroll disabled, scrolling stops.
                        if (autoScrollingEnabled && dragItem.isInBounds() && shouldScrollTowardsMinDirection){
                            if (dragItem.movingTowardsMinDirection && !scrollItem.scrollingTowardsMinDirection){
                                scrollItem.startScrolling(SCROLL_TOWARDS_MIN_DIRECTION);
                            }
                        } else if (autoScrollingEnabled && dragItem.isInBounds() && shouldScrollTowardsMaxDirection){
                            if (dragItem.movingTowardsMaxDirection && !scrollItem.scrollingTowardsMaxDirection){
                                scrollItem.startScrolling(SCROLL_TOWARDS_MAX_DIRECTION);
                            }
                        } else {
                            scrollItem.stopScrolling();
                        }

                        scrollItem.captureScrollAtDrag();
                    }
                }
                lastFingerPoint.x = event.getX();
                lastFingerPoint.y = event.getY();
                return true;
            }
        }

        lastFingerPoint.x = event.getX();
        lastFingerPoint.y = event.getY();
        return true;
    }

    /**
     * Shared by both handlers on up or cancel. A parked child is first moved back to its
     * remembered index, then the bitmap starts its drop animation and any auto-scroll stops.
     */
    private void performTouchUpActions(){
        removeCallbacks(longPressRunnableForDrag);

        if (isInDragMood){
            if (forceFullyMovedPosition != INVALID_ID){
                moveSelectedChild(forceFullyMovedPosition);
                forceFullyMovedPosition = INVALID_ID;
            }

            dragItem.hide();

            if (scrollItem != null){
                scrollItem.stopScrolling();
            }
        }
    }


    /**
     * Floating picture of the dragged child. rect always has the scaled size and follows the
     * finger; the drawable is drawn at currentWidth by currentHeight centered inside rect, which
     * is what the show and hide animations change.
     */
    private class DragItem{
        float width, height;
        float scaledWidth, scaledHeight;
        /**
         * Offset of the finger from rect's top-left corner, kept fixed during the drag so the
         * picture moves with the finger.
         */
        float touchDistanceX, touchDistanceY;
        float dragX, dragY;
        RectF rect;
        float currentWidth, currentHeight;
        BitmapDrawable bitmapDrawable;

        //direction of drag
        boolean movingTowardsMaxDirection = false;
        boolean movingTowardsMinDirection = false;

        boolean visible = false;

        ValueAnimator animator;


        /**
         * Example: child rect 0-100 by 0-50, scale 1.3, touch at (40, 20): scaled size 130 by 65,
         * left -15, top -7.5, so the touch distance is (55, 27.5). rect is centered on the child
         * while currentWidth and currentHeight start unscaled for the grow animation.
         */
        DragItem(RectF initialRect, float touchX, float touchY, BitmapDrawable bitmapDrawable){
            this.width = initialRect.width();
            this.height = initialRect.height();
            this.scaledWidth = width * selectedViewScale;
            this.scaledHeight = height * selectedViewScale;
            currentWidth = width;
            currentHeight = height;


            //we need to ensure that the rect is at the position of where touched.
            float left = initialRect.centerX() - scaledWidth/2;
            float top = initialRect.centerY() - scaledHeight/2;
            touchDistanceX = touchX - left;
            touchDistanceY = touchY - top;
            setRectPosition(left, top);

            dragX = touchX;
            dragY = touchY;

            this.bitmapDrawable = bitmapDrawable;
        }


        /**
         * Only the main-axis coordinate sets the direction flags; an unchanged coordinate leaves
         * both false, which makes performOperationForDrag keep the index.
         */
        public void drag(float dragX, float dragY){
            movingTowardsMinDirection = ((isHorizontallyOriented() && dragX < this.dragX) || (!isHorizontallyOriented() && (dragY < this.dragY)));
            movingTowardsMaxDirection = (isHorizontallyOriented() && !(dragX <= this.dragX)) || (!isHorizontallyOriented() && !(dragY <= this.dragY));

            setRectPosition(dragX - touchDistanceX, dragY - touchDistanceY);
            this.dragX = dragX;
            this.dragY = dragY;

            measureCurrentBounds();

            if (dragItemDrawingEnabled)
                invalidate();
        }


        public void setRectPosition(float x, float y){
            if (rect == null)
                rect = new RectF();

            rect.set(x, y, x + scaledWidth, y + scaledHeight);
        }

        /**
         * Listener coordinates add this layout's screen position to the drawn bounds, so they
         * describe what the user sees rather than rect.
         */
        public void measureCurrentBounds(){
            //we need to calculate where the actual bounds of the bitmapdrawable
            float drawableActualLeft = rect.centerX() - currentWidth/2;
            float drawableActualTop = rect.centerY() - currentHeight/2;
            float drawableActualRight = drawableActualLeft + currentWidth;
            float drawableActualBottom = drawableActualTop + currentHeight;


            if (bitmapDrawable != null){
                if (dragItemDrawingEnabled)
                    bitmapDrawable.setBounds((int)drawableActualLeft, (int)drawableActualTop, (int)drawableActualRight, (int)drawableActualBottom);
            }

            if (dragStateListener != null){
                int[] screenLocation = new int[2];
                getLocationOnScreen(screenLocation);
                dragStateListener.listenDragRectOnScreen(screenLocation[0] + drawableActualLeft, screenLocation[1] + drawableActualTop,
                        screenLocation[0] + drawableActualLeft + (drawableActualRight - drawableActualLeft), screenLocation[1] + drawableActualTop + (drawableActualBottom - drawableActualTop));
            }
        }

        /**
         * Uses the full scaled rect rather than the drawn bounds, which are smaller mid-animation.
         */
        public RectF getRectOnScreen(){
            int[] screenLocation = new int[2];
            getLocationOnScreen(screenLocation);
            float dragScreenLeft = screenLocation[0] + rect.left;
            float dragScreenTop = screenLocation[1] + rect.top;

            return new RectF(dragScreenLeft, dragScreenTop, dragScreenLeft + rect.width(), dragScreenTop + rect.height());
        }

        /**
         * Only the cross axis is checked: a horizontal layout tests the center's y against 0 and
         * its height, a vertical one the center's x against 0 and its width. Dragging past the
         * ends along the main axis stays in bounds.
         */
        public boolean isInBounds(){
            return (isHorizontallyOriented() && (dragItem.rect.centerY() >= 0 && dragItem.rect.centerY() <= getHeight()) || (!isHorizontallyOriented() && (dragItem.rect.centerX() >= 0 && dragItem.rect.centerX() <= getWidth())));
        }


        /**
         * No-op if already visible; onDragBegin fires before the grow animation starts.
         */
        public void show(){
            if (!visible){
                try{
                    if (dragStateListener != null)
                        dragStateListener.onDragBegin(currentSelectedPosition);

                    runShowHideAnimation();
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * dragItemHiding is set before the animation so touches are swallowed at once; onDragEnd
         * fires at the start of the drop, onDragItemHide at its end.
         */
        public void hide(){
            if (visible){
                dragItemHiding = true;

                runShowHideAnimation();

                if (dragStateListener != null)
                    dragStateListener.onDragEnd();
            }
        }


        /**
         * Grows the picture when showing and shrinks it back to the child's size when hiding; only
         * when hiding does it also glide rect onto the selected child's slot. visible is flipped
         * before start, so the end listener's !visible test means a hide finished. A running
         * animation is cancelled before the flip, so its end callback still sees the old value.
         */
        private void runShowHideAnimation(){
            if (animator != null && animator.isRunning()){
                animator.cancel();
            }

            float endWidth = visible ? width : scaledWidth;
            float endHeight = visible ? height : scaledHeight;
            final float startWidth = currentWidth;
            final float startHeight = currentHeight;

            final PointF startPoint = new PointF(rect.left, rect.top);
            final PointF endPoint = getDestinationPoint();
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setInterpolator(animationInterpolator);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percentage = (float)animation.getAnimatedValue();

                    currentWidth = getCurrentValue(startWidth, endWidth, percentage);
                    currentHeight = getCurrentValue(startHeight, endHeight, percentage);

                    if (dragItemHiding){
                        setRectPosition(getCurrentValue(startPoint.x, endPoint.x, percentage), getCurrentValue(startPoint.y, endPoint.y, percentage));
                    }

                    measureCurrentBounds();

                    if (dragItemDrawingEnabled)
                        invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Cleanup after a drop: views are detached and re-added in list order so the
                    // next layout places them in their new slots, and each view's x and y go back
                    // to the values captured at pickup, undoing the translation left by the shift
                    // animations.
                    if (!visible){
                        int oldPosition = currentSelectedPosition;

                        //restore the views at their initial positions
                        ChildItem selectedChild = childItems.get(currentSelectedPosition);
                        selectedChild.makeVisible();

                        removeAllViews();
                        for (int i=0; i<childItems.size(); i++){
                            ChildItem childItem = childItems.get(i);
                            View view = childItems.get(i).view;
                            view.setX(childItem.initialX);
                            view.setY(childItem.initialY);
                            addView(view);
                        }

                        childItems.clear();

                        dragItem = null;
                        scrollItem = null;
                        currentSelectedPosition = INVALID_ID;
                        forceFullyMovedPosition = INVALID_ID;
                        isInDragMood = false;

                        invalidate();

                        // Cleared only after the reset so no touch is handled in a half-reset
                        // state.
                        dragItemHiding = false;

                        if (dragStateListener != null)
                            dragStateListener.onDragItemHide(oldPosition);
                    }
                }
            });

            visible = !visible;
            animator.start();
        }


        /**
         * Returns the top-left that centers a scaled rect on the selected child's target slot; the
         * picture, shrinking to the child's size about that center, lands on the slot. With no
         * selection it keeps the current corner.
         */
        private PointF getDestinationPoint(){
            PointF point = new PointF(rect.left, rect.top);

            if (currentSelectedPosition != INVALID_ID){
                RectF selectedRect = childItems.get(currentSelectedPosition).rect;
                point.set(selectedRect.centerX() - scaledWidth/2, selectedRect.centerY() - scaledHeight/2);
            }

            return point;
        }

        /**
         * Linear interpolation; start 100, end 130, progress 0.5 gives 115.
         */
        public float getCurrentValue(float start, float end, float progress){
            return start + (progress * (end - start));
        }
    }

    /**
     * Drives auto-scroll of the enclosing scroll view along the layout's main axis, with the
     * scroll range computed once at drag start.
     */
    private class ScrollItem{
        ViewGroup scrollView;
        boolean horizontal = false;
        int scrollableWidth, scrollableHeight;
        int maxScrollX;
        int minScrollX;
        int maxScrollY;
        int minScrollY;
        int scrollXAtLastDrag, scrollYAtLastDrag;
        ValueAnimator scrollAnimator;

        boolean scrollingTowardsMaxDirection = false;
        boolean scrollingTowardsMinDirection = false;

        ScrollItem(ViewGroup scrollView, boolean horizontal){
            this.scrollView = scrollView;
            this.horizontal = horizontal;

            // Example: a 400 px wide scroll view with 20 px padding each side has 360 px visible;
            // a 1000 px content child gives maxScrollX 640. Content smaller than the viewport
            // clamps the limit to 0.
            this.scrollableWidth = scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
            this.scrollableHeight = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
            // Requires the scroll view to have a child at index 0 when the drag starts.
            View contentView = scrollView.getChildAt(0);

            minScrollX = 0;
            maxScrollX = contentView.getWidth() - this.scrollableWidth;
            if (maxScrollX < 0)
                maxScrollX = 0;

            minScrollY = 0;
            maxScrollY = contentView.getHeight() - this.scrollableHeight;
            if (maxScrollY < 0)
                maxScrollY = 0;

            captureScrollAtDrag();
        }


        public void captureScrollAtDrag(){
            this.scrollXAtLastDrag = scrollView.getScrollX();
            this.scrollYAtLastDrag = scrollView.getScrollY();
        }


        /**
         * stopScrolling runs first because cancelling fires the old animation's end callback,
         * which clears both flags; setting the flags afterward keeps the new ones.
         */
        public void startScrolling(final int direction){
            stopScrolling();

            if (direction == SCROLL_TOWARDS_MIN_DIRECTION){
                scrollingTowardsMinDirection = true;
                scrollingTowardsMaxDirection = false;
            } else {
                scrollingTowardsMinDirection = false;
                scrollingTowardsMaxDirection = true;
            }


            final int startPosition = horizontal ? scrollView.getScrollX() : scrollView.getScrollY();
            int finalScrollPosition = 0;

            if (horizontal){
                finalScrollPosition = scrollingTowardsMinDirection ? minScrollX : maxScrollX;
            } else {
                finalScrollPosition = scrollingTowardsMinDirection ? minScrollY : maxScrollY;
            }


            scrollAnimator = ValueAnimator.ofInt(startPosition, finalScrollPosition);
            // A null interpolator makes the animator linear, so the scroll speed is constant.
            scrollAnimator.setInterpolator(null);
            // About 1.8 ms per dp of remaining distance; 300 px at 480 dpi is 100 dp, so 180 ms.
            scrollAnimator.setDuration((long)(1.8f * convertPixelToDp(Math.abs(finalScrollPosition - startPosition))));
            scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int position = (int)animation.getAnimatedValue();

                    if (horizontal){
                        scrollView.setScrollX(position);
                    } else {
                        scrollView.setScrollY(position);
                    }

                    if (autoScrollListener != null)
                        autoScrollListener.onScrolling(scrollView.getScrollX(), scrollView.getScrollY());
                }
            });
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    scrollingTowardsMinDirection = false;
                    scrollingTowardsMaxDirection = false;

                    if (autoScrollListener != null)
                        autoScrollListener.onScrollEnd(direction);
                }
            });

            scrollAnimator.start();

            if (autoScrollListener != null)
                autoScrollListener.onScrollStart(direction);
        }

        public void stopScrolling(){
            if (scrollAnimator != null && scrollAnimator.isRunning()){
                scrollAnimator.cancel();
            }
        }
    }


    /**
     * Snapshot of one child for the drag: its alpha to restore, its margins, the x and y to
     * restore on drop, and rects that track the slot the child is animating to.
     */
    private class ChildItem{
        View view;
        RectF rect, rectWithMargins;
        float leftMargin;
        float topMargin;
        float rightMargin;
        float bottomMargin;
        float viewAlpha;
        float initialX;
        float initialY;

        ChildItem(View view){
            this.view = view;
            this.viewAlpha = view.getAlpha();

            // The cast requires each child to carry LinearLayout.LayoutParams.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
            this.leftMargin = layoutParams.leftMargin;
            this.topMargin = layoutParams.topMargin;
            this.rightMargin = layoutParams.rightMargin;
            this.bottomMargin = layoutParams.bottomMargin;

            this.initialX = view.getX();
            this.initialY = view.getY();

            setLocation(initialX, initialY);
        }


        public void makeInvisible(){
            view.setAlpha(0);
        }

        public void makeVisible(){
            view.setAlpha(viewAlpha);
        }


        /**
         * rect is in this layout's coordinates using the view's current size; rectWithMargins
         * grows it by the margins and is what the sibling shift math packs.
         */
        public void setLocation(float x, float y){
            rect = new RectF(x, y, x + view.getWidth(), y + view.getHeight());
            rectWithMargins = new RectF(rect.left - leftMargin, rect.top - topMargin, rect.right + rightMargin, rect.bottom + bottomMargin);
        }
    }


    public boolean isHorizontallyOriented(){
        return  getOrientation() == HORIZONTAL;
    }

    /**
     * Auto-scroll needs the scroll parent's direction to match the orientation; a vertical layout
     * in a HorizontalScrollView gets no ScrollItem.
     */
    public boolean isHorizontalScrollingEnabled(){
        return isHorizontallyOriented() && getParentScrollableView() != null && getParentScrollableView() instanceof HorizontalScrollView;
    }

    public boolean isVerticalScrollingEnabled(){
        return !isHorizontallyOriented() && getParentScrollableView() != null && getParentScrollableView() instanceof ScrollView;
    }

    /**
     * An explicitly set view takes priority; otherwise only a direct ScrollView or
     * HorizontalScrollView parent counts, not further ancestors.
     */
    public ViewGroup getParentScrollableView(){
        if (this.parentScrollableView != null)
            return this.parentScrollableView;

        if (getParent() != null && (getParent() instanceof ScrollView || getParent() instanceof HorizontalScrollView))
            return (ViewGroup)getParent();

        return null;
    }

    public void setParentScrollableView(ViewGroup parentScrollableView) {
        this.parentScrollableView = parentScrollableView;
    }


    /**
     * Invalidates so hiding or showing the picture takes effect on the next frame even without
     * finger movement.
     */
    public void setDragItemDrawingEnabled(boolean dragItemDrawingEnabled) {
        this.dragItemDrawingEnabled = dragItemDrawingEnabled;
        invalidate();
    }

    public void setAutoScrollingEnabled(boolean autoScrollingEnabled) {
        this.autoScrollingEnabled = autoScrollingEnabled;
    }

    public void setMoveListener(MoveListener moveListener){
        this.moveListener = moveListener;
    }

    /**
     * Called once per index change with the list positions at that moment.
     */
    public interface MoveListener{
        void onChildMoved(int oldPosition, int newPosition);
    }

    public void setDragStateListener(DragStateListener dragStateListener){
        this.dragStateListener = dragStateListener;
    }

    /**
     * During one drag the order is onDragBegin, then listenDragRectOnScreen on each bounds update,
     * onDragEnd when the drop starts, and onDragItemHide with the final index once it ends.
     */
    public interface DragStateListener{
        void onDragBegin(int position);
        void listenDragRectOnScreen(float left, float top, float right, float bottom);
        void onDragItemHide(int oldPosition);
        void onDragEnd();
    }

    public void setAutoScrollListener(AutoScrollListener autoScrollListener){
        this.autoScrollListener = autoScrollListener;
    }

    /**
     * direction is SCROLL_TOWARDS_MIN_DIRECTION or SCROLL_TOWARDS_MAX_DIRECTION; onScrolling
     * reports both offsets after each animation step.
     */
    public interface AutoScrollListener{
        void onScrollStart(int direction);
        void onScrolling(int currentScrollX, int currentScrollY);
        void onScrollEnd(int direction);
    }
}
