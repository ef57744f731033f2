/*
 * Builds a horizontal row with one item per feature inside the given scroll view and keeps the
 * item under the view's center highlighted. When scrolling stops or an item is tapped, it centers
 * that item and reports it to the listener. Two positions are tracked: scrollSelection is the item
 * currently highlighted, while selectedPosition is the one last committed and reported. The
 * constructor posts work twice. The first post pads the row after layout so the end items can
 * reach the center, and the second scrolls to the initial feature before showing the view.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ResponsiveHorizontalScrollView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.PressedStateOnTouchListener;

import java.util.List;

public class FeatureScroller implements View.OnClickListener, ResponsiveHorizontalScrollView.ScrollListener {

    /**
     * Marker for "no item": returned by getMiddleItemPosition when the center falls on padding or
     * a gap, and rejected by the range checks in select and performScrollSelection.
     */
    public static final int INVALID_POSITION = -1;
    Context mContext;
    int selectionTextColor;
    int unSelectionTextColor;
    private ResponsiveHorizontalScrollView scrollView;
    /**
     * First child of the scroll view, cast to LinearLayout; it holds one item view per feature in
     * list order, so a child index is also an index into activeFeatures.
     */
    public LinearLayout scrollerChild;
    private SelectionListener selectionListener;
    private List<Feature> activeFeatures;
    /**
     * Starts invalid, so the first select reports oldPosition -1 to the listener.
     */
    private int selectedPosition = INVALID_POSITION;
    /**
     * Can differ from selectedPosition while the user drags, since scrolling only recolors.
     */
    private int scrollSelection = INVALID_POSITION;
    /**
     * Stays 0 if initialFeature is not in the list; with several matches the last one wins.
     */
    public int firstSelection = 0;

    public FeatureScroller(final Context context, final ResponsiveHorizontalScrollView scrollView,
                           List<Feature> activeFeatures, Feature initialFeature,
                           SelectionListener selectionListener) {
        mContext = context;
        this.scrollView = scrollView;
        this.selectionListener = selectionListener;
        this.scrollView.setScrollListener(this);
        scrollerChild = (LinearLayout) scrollView.getChildAt(0);

        selectionTextColor = scrollView.getContext().getResources().getColor(R.color.colorAccent1);
        unSelectionTextColor = scrollView.getContext().getResources().getColor(R.color.light_gray);

        this.activeFeatures = activeFeatures;

        for (int i = 0; i < activeFeatures.size(); i++) {
            // Compared by reference, not equals.
            if (initialFeature == activeFeatures.get(i)) {
                firstSelection = i;
            }
        }

        for (int i = 0; i < activeFeatures.size(); i++) {
            // Parent is passed for layout params but not attached here, so each view is added once
            // by the next line.
            View view = LayoutInflater.from(scrollView.getContext())
                    .inflate(R.layout.feature_scroller_item, scrollerChild, false);

            scrollerChild.addView(view);
            TextView feature_name_textview = view.findViewById(R.id.name_text);
            feature_name_textview.setText(activeFeatures.get(i).getFeatureName().toUpperCase());
            // Every item starts grey; the highlight is applied later through
            // performScrollSelection.
            feature_name_textview.setTextColor(unSelectionTextColor);

            ImageView icon = view.findViewById(R.id.iv_icon);
            icon.setImageResource(activeFeatures.get(i).getIcon());
            icon.setColorFilter(ContextCompat.getColor(mContext, R.color.light_gray), PorterDuff.Mode.MULTIPLY);
            view.setOnTouchListener(new PressedStateOnTouchListener());
            view.setOnClickListener(this);

        }
        // Kept invisible until the initial item has been centered in the nested post below.
        scrollView.setVisibility(View.INVISIBLE);
        // Posted so it runs after layout, when the scroll view and item widths are known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int firstViewLeftMargin = 0;
                int lastViewRightMargin = 0;

                for (int i = 0; i < scrollerChild.getChildCount(); i++) {
                    if (i == 0) {
                        // Left padding places the first item's center at the view's center when
                        // scrolled to 0, e.g. width 1080 and item 200 gives 540 - 100 = 440; with
                        // a single child both paddings come from it.
                        firstViewLeftMargin = Math.round((scrollView.getWidth() / 2.0f) - (scrollerChild.getChildAt(i).getWidth() / 2.0f));
                    }

                    if (i == scrollerChild.getChildCount() - 1) {
                        lastViewRightMargin = Math.round((scrollView.getWidth() / 2.0f) - (scrollerChild.getChildAt(i).getWidth() / 2.0f));
                    }
                }

                // Pad so that the first and last items can be scrolled to the center
                scrollerChild.setPadding(firstViewLeftMargin, 0, lastViewRightMargin, 0);

                // Posted again so the new padding is laid out before select reads screen
                // locations.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Highlights at once; select then scrolls smoothly and notifies the
                        // listener with old position -1.
                        performScrollSelection(firstSelection);
                        select(firstSelection);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(final View view) {
        select(scrollerChild.indexOfChild(view));
    }

    @Override
    public void onScrollStateChanged(ResponsiveHorizontalScrollView view, int scrollState) {
        // Only the idle state commits a selection. Other states leave the committed selection
        // unchanged.
        if (scrollState == ResponsiveHorizontalScrollView.SCROLL_STATE_IDLE) {
            // Snaps to the item under the center; if it is already centered dx is 0 and no scroll
            // occurs.
            select(getMiddleItemPosition());
        }
    }

    @Override
    public void onScrollChanged(ResponsiveHorizontalScrollView view, int l, int t) {
        // Only recolors while scrolling; the listener is not told until the idle state or a tap.
        performScrollSelection(getMiddleItemPosition());
    }

    /**
     * Compares screen x of the scroll view's center to each child's span. Ends are inclusive, so
     * on a shared edge the earlier index wins; e.g. view at x 0, width 1080, gives 540, matching a
     * child spanning 440 to 640.
     */
    private int getMiddleItemPosition() {
        final int[] middleLocation = new int[2];
        scrollView.getLocationOnScreen(middleLocation);

        int middleOfTheScreen = middleLocation[0] + scrollView.getWidth() / 2;

        for (int i = 0; i < scrollerChild.getChildCount(); i++) {
            View child = scrollerChild.getChildAt(i);
            final int[] childLocation = new int[2];
            child.getLocationOnScreen(childLocation);
            int start = childLocation[0];
            int end = start + child.getWidth();

            if (middleOfTheScreen >= start && middleOfTheScreen <= end) {
                return i;
            }
        }

        return INVALID_POSITION;
    }

    public void performScrollSelection(int newItemSelection) {

        // Skips repainting when the highlighted item has not changed.
        if (newItemSelection == scrollSelection){
            return;
        }

        if (scrollerChild.getChildCount() > 0) {

            // The old highlight is cleared only when it is in range, so the initial -1 is skipped.
            if (scrollSelection >= 0 && scrollSelection < scrollerChild.getChildCount()) {
                ((TextView) scrollerChild.getChildAt(scrollSelection).findViewById(R.id.name_text)).setTextColor(unSelectionTextColor);
                ((ImageView) scrollerChild.getChildAt(scrollSelection).findViewById(R.id.iv_icon)).setColorFilter(ContextCompat.getColor(mContext, R.color.light_gray), PorterDuff.Mode.MULTIPLY);
            }

            if (newItemSelection >= 0 && newItemSelection < scrollerChild.getChildCount()) {

                ((TextView) scrollerChild.getChildAt(newItemSelection).findViewById(R.id.name_text)).setTextColor(selectionTextColor);
                ((ImageView) scrollerChild.getChildAt(newItemSelection).findViewById(R.id.iv_icon)).setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent1), PorterDuff.Mode.MULTIPLY);
                // Updated only for an in-range position.
                scrollSelection = newItemSelection;
            }

        }

    }

    public void select(int position) {
        if (scrollerChild.getChildCount() > 0) {

            if (position >= 0 && position < scrollerChild.getChildCount()) {

                View view = scrollerChild.getChildAt(position);
                final int[] middleLocation = new int[2];
                final int[] itemLocation = new int[2];
                scrollView.getLocationOnScreen(middleLocation);
                view.getLocationOnScreen(itemLocation);
                // Distance from the item's center to the view's center in screen pixels; e.g. item
                // at 900 with width 200 has center 1000, view 0 to 1080 has center 540, so dx is
                // 460 and content scrolls right.
                int dx = Math.round((itemLocation[0] + (view.getWidth() / 2.0f)) - (middleLocation[0] + (scrollView.getWidth() / 2.0f)));
                scrollView.smoothScrollBy(dx, 0);

                int oldPosition = selectedPosition;

                // Tapping the already selected item only recenters it without calling the
                // listener.
                if (position != oldPosition && selectionListener != null) {
                    selectionListener.onFeatureSelected(oldPosition, position, activeFeatures.get(position));
                }

                selectedPosition = position;
            }
        }
    }

    public interface SelectionListener {
        void onFeatureSelected(int oldPosition, int newPosition, Feature feature);
    }

}
