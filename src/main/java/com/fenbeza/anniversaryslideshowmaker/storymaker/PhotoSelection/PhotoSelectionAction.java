/*
 * Manages the horizontal strip of selected photo thumbnails and reports changes to a Listener.
 * performPhotoSelection adds a card that scales in while the strip scrolls to its end, then passes
 * a new SelectedPhotoItem to onPhotoAdd. Tapping a card calls deleteItem, which shrinks a snapshot
 * over the activity root and animates the gap closed, then calls onPhotoRemove. Drag reordering is
 * handled by ReorderLinearLayout; this class draws the dragged card as a rounded snapshot in
 * tempImageViewForDrag, positioned from listenDragRectOnScreen, and forwards moves to
 * onPhotoMoved.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ReorderLinearLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.util.ArrayList;

public class PhotoSelectionAction implements ReorderLinearLayout.MoveListener, ReorderLinearLayout.DragStateListener {
    private String TAG = getClass().getName();
    private Context context;
    private Activity activity;
    public ReorderLinearLayout selectedPhotosHolderLinearLayout;
    public HorizontalScrollView selectedPhotosHolderScrollView;
    private LayoutInflater layoutInflater;
    /**
     * Margin on each side of every card, set once in the constructor; deleteItem treats any other
     * margin value as still animating.
     */
    public int selectedViewLeftRightMargin;
    private int selectedViewWidthHeight;
    public ViewGroup activityRoot;
    public Listener listener;
    /**
     * One overlay reused for every drag; it is added to activityRoot in onDragBegin and removed in
     * onDragItemHide.
     */
    private ImageView tempImageViewForDrag;

    PhotoSelectionAction(final Activity activity, ViewGroup activityRoot, Listener listener) {
        this.context = activity;
        this.activity = activity;
        this.activityRoot = activityRoot;
        this.listener = listener;
        layoutInflater = LayoutInflater.from(activity);
        selectedPhotosHolderScrollView = activityRoot.findViewById(R.id.selected_photos_holder_scroll_view);
        selectedPhotosHolderLinearLayout = activityRoot.findViewById(R.id.selected_photos_holder_linear_layout);
        selectedPhotosHolderLinearLayout.setMoveListener(this);
        selectedPhotosHolderLinearLayout.setDragStateListener(this);
        // The dragged card is drawn here instead, through tempImageViewForDrag.
        selectedPhotosHolderLinearLayout.setDragItemDrawingEnabled(false);
        tempImageViewForDrag = new ImageView(activity);

        //since the screen size can be different on different phone, here i am dynamically deciding the side of the photo to be added to the selected views

        //i am taking the photo size according to 5.5 views in a row, so that there is will be a half visible photos
        selectedViewWidthHeight = (int) (UtilityClass.getScreenSize(activity).x / 5.5f);
        // Example with a 1080 px wide screen: 1080 / 5.5 = 196.36 gives 196, margin = (int) 5.88 =
        // 5, card = 196 - 10 = 186. Each card plus its margins then fills 196 px, a 5.5th of the
        // width.
        selectedViewLeftRightMargin = (int) (selectedViewWidthHeight * 0.03f);
        selectedViewWidthHeight -= (selectedViewLeftRightMargin * 2);

        //selected photo view has width and height of selectedViewWidthHeight, but it will be much bigger when a photo will be scaled q
        //this is why i am calculating the height beforehand so that it does't change the height of the main layout
        ViewGroup.LayoutParams params = selectedPhotosHolderScrollView.getLayoutParams();
        // Reserves 35% extra height so a card scaled up during a drag fits without resizing the
        // layout; with a 186 px card this is (int) 251.1 = 251.
        params.height = (int) (selectedViewWidthHeight + (selectedViewWidthHeight * 0.35f));
        selectedPhotosHolderScrollView.requestLayout();
    }

    public void performPhotoSelection(final String mainPhotoPath, final Bitmap bitmap) {

        // Inflated with no parent, so its size and margins come only from the params passed to
        // addView.
        final View itemView = layoutInflater.inflate(R.layout.selected_photos_scroll_view_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectedViewWidthHeight, selectedViewWidthHeight);
        params.leftMargin = selectedViewLeftRightMargin;
        params.rightMargin = selectedViewLeftRightMargin;
        selectedPhotosHolderLinearLayout.addView(itemView, params);
        // Starts at scale 0; runItemAddingAnimation grows it to full size.
        itemView.setScaleX(0);
        itemView.setScaleY(0);

        final ImageView imageView = itemView.findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
        View deleteIcon = itemView.findViewById(R.id.delete_icon);
        deleteIcon.getLayoutParams().width = (int) (selectedViewWidthHeight * 0.3f);
        deleteIcon.getLayoutParams().height = (int) (selectedViewWidthHeight * 0.3f);
        deleteIcon.requestLayout();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is read when the tap happens, so it stays correct after reorders and
                // earlier deletions.
                int position = selectedPhotosHolderLinearLayout.indexOfChild(v);
                deleteItem(position);
                if (listener != null)
                    listener.onPhotoRemove(position);

            }
        });

        // Posted so the strip has laid out the new card before the maximum scroll is measured.
        selectedPhotosHolderScrollView.post(new Runnable() {
            @Override
            public void run() {
                runItemAddingAnimation(itemView);
            }
        });

        //hand the selected photo over to the listener
        SelectedPhotoItem item = new SelectedPhotoItem(context);
        item.mainImagePath = mainPhotoPath;
        // Each selection gets its own new cache folder from FileOperation.
        item.folder = FileOperation.getNewSelectedPhotoCacheFolder(context);
        item.selectionView = itemView;
        if (listener != null) {

            // Called after the card is added, so the new item sits at the last child index.
            listener.onPhotoAdd(item);

        }
    }

    public ReorderLinearLayout getSelectedPhotosHolderLinearLayout() {
        return selectedPhotosHolderLinearLayout;
    }

    /**
     * Kept so a new delete can cancel the previous margin animation.
     */
    ValueAnimator deleteAnimator;

    /**
     * removeIndex must be a current child index; otherwise getChildAt returns null and the next
     * line throws.
     */
    public void deleteItem(final int removeIndex) {
        // Cancelling leaves some margins mid-way; the scan below still finds them, because they
        // differ from the standard margin, and animates them back too.
        if (deleteAnimator != null)
            deleteAnimator.cancel();
        View removingView = selectedPhotosHolderLinearLayout.getChildAt(removeIndex);
        LinearLayout.LayoutParams removingViewLayoutParams = (LinearLayout.LayoutParams) removingView.getLayoutParams();

        // A snapshot of the card is placed over activityRoot at the card's spot, so the shrink can
        // play after the real card is removed.
        final ImageView tmpImageViewForRemovingView = new ImageView(context);
        activityRoot.addView(tmpImageViewForRemovingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Bitmap bitmap = UtilityClass.getBitmapOfView(removingView);
        tmpImageViewForRemovingView.setImageBitmap(bitmap);

        int[] location = new int[2];
        removingView.getLocationOnScreen(location);

        int[] rootViewLoc = new int[2];
        activityRoot.getLocationOnScreen(rootViewLoc);

        tmpImageViewForRemovingView.setX(location[0] - rootViewLoc[0]);
        tmpImageViewForRemovingView.setY(location[1] - rootViewLoc[1]);

        tmpImageViewForRemovingView.animate().scaleX(0).scaleY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                activityRoot.removeView(tmpImageViewForRemovingView);
            }
        }).start();

        // The removed slot's full width is added to a neighbour's margin so the other cards do not
        // jump. Example: a 186 px card with 5 px margins gives 196, so the next card's left margin
        // becomes 201 and then animates back to 5.
        int width = removingViewLayoutParams.leftMargin + removingView.getWidth() + removingViewLayoutParams.rightMargin;
        int nextViewIndex = removeIndex + 1;
        int previousViewIndex = removeIndex - 1;

        // The next card takes the gap; if the removed card was last, the previous card takes it on
        // its right side. With no other cards nothing is moved.
        if (nextViewIndex <= selectedPhotosHolderLinearLayout.getChildCount() - 1) {
            View view = selectedPhotosHolderLinearLayout.getChildAt(nextViewIndex);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin += width;
            view.requestLayout();
        } else if (previousViewIndex >= 0) {
            View view = selectedPhotosHolderLinearLayout.getChildAt(previousViewIndex);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin += width;
            view.requestLayout();
        }

        selectedPhotosHolderLinearLayout.removeView(removingView);

        final ArrayList<View> movingViews = new ArrayList<>();
        final ArrayList<Integer> firstLeftMargins = new ArrayList<>();
        final ArrayList<Integer> firstRightMargins = new ArrayList<>();

        //now lets animate the changes in margin for the rest of the items
        int childCount = selectedPhotosHolderLinearLayout.getChildCount();
        for (int a = 0; a < childCount; a++) {
            View childView = selectedPhotosHolderLinearLayout.getChildAt(a);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
            // Collects every card whose margins are not yet standard, with their start values, for
            // the animation below.
            if (layoutParams.leftMargin != selectedViewLeftRightMargin || layoutParams.rightMargin != selectedViewLeftRightMargin) {
                movingViews.add(childView);
                firstLeftMargins.add(layoutParams.leftMargin);
                firstRightMargins.add(layoutParams.rightMargin);
            }
        }
        deleteAnimator = ValueAnimator.ofFloat(0, 1);
        deleteAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        deleteAnimator.setDuration(200);
        deleteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                for (int a = 0; a < movingViews.size(); a++) {
                    View view = movingViews.get(a);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    int currentLeftMargin = firstLeftMargins.get(a);
                    int currentRightMargin = firstRightMargins.get(a);
                    // Helper.getCurrentValue maps the recorded start, the standard margin and the
                    // fraction to this frame's margin.
                    layoutParams.leftMargin = (int) Helper.getCurrentValue(currentLeftMargin, selectedViewLeftRightMargin, fraction);
                    layoutParams.rightMargin = (int) Helper.getCurrentValue(currentRightMargin, selectedViewLeftRightMargin, fraction);
                    view.requestLayout();
                }
            }
        });
        deleteAnimator.start();
    }

    private ValueAnimator scrollAnimator;

    /**
     * Cancels a running scroll so two scrolls never fight over the scroll position.
     */
    public void runItemAddingAnimation(final View itemView) {

        //scroll the horizontalScrollView to max so that the newly added item is always visible
        if (scrollAnimator != null && scrollAnimator.isRunning())
            scrollAnimator.cancel();


        //animate the view
        itemView.animate().scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(250).start();

        //start the scroll animation
        scrollAnimator = ValueAnimator.ofInt(selectedPhotosHolderScrollView.getScrollX(), UtilityClass.getMaxScrollOfHorizontalScrollView(selectedPhotosHolderScrollView));
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.setDuration(220);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                selectedPhotosHolderScrollView.setScrollX(value);
            }
        });
        scrollAnimator.start();
    }

    /**
     * Forwards the reorder so the listener can keep its own list in the same order as the cards.
     */
    @Override
    public void onChildMoved(int previousIndex, int currentIndex) {
        if (listener != null)
            listener.onPhotoMoved(previousIndex, currentIndex);
    }

    @Override
    public void onDragBegin(int index) {
        // Turning off motion event splitting keeps a second finger from acting on other views
        // while one card is dragged.
        activityRoot.setMotionEventSplittingEnabled(false);
        activityRoot.addView(tempImageViewForDrag);
        // Each strip child is expected to be a CardView; another type would make this cast fail.
        CardView cardView = (CardView) selectedPhotosHolderLinearLayout.getChildAt(index);

        // The snapshot gets the card's corner radius so the overlay matches the card.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(cardView.getContext().getResources(), UtilityClass.getBitmapOfView(cardView));
        drawable.setCornerRadius(cardView.getRadius());
        tempImageViewForDrag.setImageDrawable(drawable);

        // Zero size hides the overlay until the first listenDragRectOnScreen call gives it a size.
        tempImageViewForDrag.getLayoutParams().width = 0;
        tempImageViewForDrag.getLayoutParams().height = 0;
        tempImageViewForDrag.requestLayout();
    }

    @Override
    public void listenDragRectOnScreen(float left, float top, float right, float bottom) {
        int[] rootViewLoc = new int[2];
        activityRoot.getLocationOnScreen(rootViewLoc);
        float x = left - rootViewLoc[0];
        float y = top - rootViewLoc[1];

        int width = (int) (right - left);
        int height = (int) (bottom - top);
        tempImageViewForDrag.setX(x);
        tempImageViewForDrag.setY(y);

        // A layout pass is requested only when the size changes, not on every move.
        if (tempImageViewForDrag.getLayoutParams().width != width || tempImageViewForDrag.getLayoutParams().height != height) {
            tempImageViewForDrag.getLayoutParams().width = width;
            tempImageViewForDrag.getLayoutParams().height = height;
            tempImageViewForDrag.requestLayout();
        }
    }

    @Override
    public void onDragItemHide(int index) {
        activityRoot.removeView(tempImageViewForDrag);
        activityRoot.setMotionEventSplittingEnabled(true);
    }

    @Override
    public void onDragEnd() {
    }

    public interface Listener {
        void onPhotoAdd(SelectedPhotoItem item);

        void onPhotoMoved(int previousIndex, int currentIndex);

        void onPhotoRemove(int removeIndex);
    }
}
