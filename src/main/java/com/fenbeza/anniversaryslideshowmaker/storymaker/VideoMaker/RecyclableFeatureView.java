/*
 * Shows a horizontal list of choices for one Feature and keeps track of which item and sub-item
 * are selected. The constructor finds the selection that matches the given ids, and the adapter
 * reports clicks and selections back through onRecyclerItemClicked and onRecyclerItemSelected. For
 * the ANIMATION feature, the animation item with id -50 can show a reshuffle pop-up anchored to
 * the selected item; it hides while the list is dragged and reappears when scrolling stops.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureSubItem;

public class RecyclableFeatureView extends BaseFeatureView implements FeatureRecyclerAdapter.RecyclerItemActionListener
{
    private RecyclerView recyclerView;
    private FeatureRecyclerAdapter adapter;
    private Feature feature;
    private Listener listener;
    /**
     * Whether the reshuffle pop-up may be shown. It is set by setReshuffleContents and cleared
     * when the -50 animation item is selected again.
     */
    private boolean reshufflePopEnabled;
    /**
     * Tracks whether the pop-up should be visible, so the scroll listener knows whether to show it
     * again when scrolling becomes idle.
     */
    public boolean reshufflePopShown = false;
    private View reshufflePopView;
    private DownUpSlidingNotification downUpSlidingNotification;

    private int selectedPosition = 0, selectedSubPosition = 0, selectedId = 0, selectedSubId = 0;

    public interface Listener
    {
        void onReshufflePopDisabled();
        void onMusicSelectionFromDeviceRequested();
        void onFeatureSubItemSelected(Feature feature, int id, int subId, boolean reselected);
    }

    /**
     * reshufflePopView and downUpSlidingNotification must be supplied here before any scroll or
     * selection, because hideReshufflePopView and the reselect path use them without null checks.
     */
    public void setReshuffleContents(boolean enable, View reshufflePopView, DownUpSlidingNotification downUpSlidingNotification)
    {
        reshufflePopEnabled = enable;
        this.reshufflePopView = reshufflePopView;
        this.downUpSlidingNotification = downUpSlidingNotification;

        if (feature == Feature.ANIMATION && selectedId == -50 && enable)
        {
            // Posted so that showReshufflePopView runs after the list has laid out its items;
            // before that, the selected item has no view holder to anchor to.
            recyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showReshufflePopView();
                    reshufflePopShown = true;
                }
            });
        }
    }

    public boolean isReshufflePopEnabled()
    {
        return reshufflePopEnabled;
    }

    /**
     * Adds a horizontal RecyclerView to parent and selects the sub-item whose itemId and subItemId
     * match the given ids.
     */
    public RecyclableFeatureView(RelativeLayout parent, Feature feature, int selectedId, int selectedSubId, Listener listener)
    {
        this.listener = listener;

        recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        parent.addView(recyclerView);

        this.feature = feature;
        this.selectedId = selectedId;
        this.selectedSubId = selectedSubId;

        ThisApplication app = (ThisApplication) parent.getContext().getApplicationContext();
        FeatureData data = app.getFeatureData(feature);

        // Stops at the first match across all items and sub-items. If nothing matches, both
        // positions stay 0, so the first sub-item of the first item is selected.
        loadSelectedPosition: {
            for (int i = 0; i < data.featureItems.size(); i++)
            {
                FeatureItem item = data.featureItems.get(i);
                for (int j = 0; j < item.subItems.size(); j++)
                {
                    FeatureSubItem subItem = item.subItems.get(j);
                    if (selectedId == subItem.itemId && selectedSubId == subItem.subItemId)
                    {
                        selectedPosition = i;
                        selectedSubPosition = j;
                        break loadSelectedPosition;
                    }
                }
            }
        }

        adapter = new FeatureRecyclerAdapter(recyclerView, feature, data);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
        adapter.makeSelection(selectedPosition, selectedSubPosition);

        if (feature == Feature.FILTER)
        {
            adapter.setSelectedIconIdForFilter(R.drawable.filter_adjust_icon);
        }

        // Hides the pop-up as soon as the user starts dragging the list, and shows it again at
        // idle only if it was showing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                {
                    hideReshufflePopView();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && reshufflePopShown)
                {
                    showReshufflePopView();
                }
            }
        });
    }

    @Override
    public View getView()
    {
        return recyclerView;
    }

    public void notifyDataSetChanged()
    {
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects item 1, sub-item 0, directly on the adapter. This skips the MUSIC check in
     * onRecyclerItemClicked, which would otherwise hand the request to the listener.
     */
    public void performMusicSelection()
    {
        adapter.performSelection(1, 0);
    }

    @Override
    public void onRecyclerItemClicked(FeatureRecyclerAdapter adapter, Feature feature, FeatureData featureData, int selectedPos, int selectedSubPos)
    {
        selectedPosition = selectedPos;

        if (feature == Feature.MUSIC)
        {
            if (selectedPos == 1)
            {
                if (listener != null)
                    listener.onMusicSelectionFromDeviceRequested();
                return;
            }
        }

        adapter.performSelection(selectedPos, selectedSubPos);
    }

    @Override
    public void onRecyclerItemSelected(Feature feature, int itemId, int subItemId, boolean reselected)
    {
        boolean showReshufflePopView = false;
        if (feature == Feature.ANIMATION && itemId == -50)
        {
            // Selecting it again turns the pop-up off for the rest of this view's life and tells
            // the listener.
            if (reselected)
            {
                reshufflePopEnabled = false;
                downUpSlidingNotification.perform("Slides reshuffled");
                if (listener != null)
                    listener.onReshufflePopDisabled();
            }
            if (reshufflePopEnabled)
                showReshufflePopView = true;
        }

        if (showReshufflePopView)
        {
            showReshufflePopView();
            reshufflePopShown = true;
        }
        else
        {
            hideReshufflePopView();
            reshufflePopShown = false;
        }

        if (listener != null)
            listener.onFeatureSubItemSelected(feature, itemId, subItemId, reselected);
    }

    public void showReshufflePopView()
    {
        // The holder is null when the selected item is scrolled off-screen or not yet laid out; in
        // that case nothing is shown.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null)
        {
            reshufflePopView.setVisibility(View.VISIBLE);
            VideoMakerPageHelper.showReshufflePop(reshufflePopView, holder.itemView);
        }
    }

    public void hideReshufflePopView()
    {
        reshufflePopView.setVisibility(View.INVISIBLE);
    }
}
