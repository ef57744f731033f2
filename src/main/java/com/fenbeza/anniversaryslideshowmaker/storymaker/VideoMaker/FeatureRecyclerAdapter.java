/*
 * Shows a horizontal list of feature items, each with a primary sub-item and optionally a row of
 * extra sub-items that can be expanded inline. Binding matches each holder's inflated expandable
 * views to the opened flag stored on the item's primary FeatureSubItem, then refreshes every
 * sub-item's image, tick icon and animated cover from the adapter's selected item and sub-item
 * positions. Clicks go from the view holder to the action listener. performSelection either
 * animates an expandable container open or closed, scrolling to the opened item and closing any
 * previously open one, or records a new selection and rebinds the old and new rows. For the filter
 * feature, attaching and detaching rows starts and cancels per-position background tasks that
 * render filtered previews of a shared base bitmap.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureSubItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Filter.PhotoFilter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.List;

public class FeatureRecyclerAdapter extends RecyclerView.Adapter<FeatureRecyclerAdapter.MyViewHolder>
{
   /**
    * Marks that no item has its expandable sub-items open; openItemPosition is reset to this at
    * the start of every open/close toggle.
    */
   private final int INVALID_POSITION = -1;
   /**
    * Milliseconds shared by the container width animation and the primary sub-item's cover fade,
    * so both finish together.
    */
   private final int OPEN_CLOSE_ANIMATION_DURATION = 250;
   /**
    * A selected cover fades only to half opacity, so the image beneath stays visible.
    */
   private final float SELECTED_COVER_MAX_ALPHA = 0.5f;

   public int itemNameTextSize;
   public Context context;
   public Feature feature;
   public FeatureData featureData;
   public RecyclerView recyclerView;
   public Bitmap filterBaseImage;
   /**
    * Set true when the width animator starts and false in its end listener; performSelection ends
    * a running animator first, so a new toggle starts from a settled layout.
    */
   public boolean openCloseAnimatorRunning = false;
   public RecyclerItemActionListener actionListener;

   private LayoutInflater inflater;
   private int[] itemNameTextSizesArray;
   private LinearLayoutManager layoutManager;
   /**
    * One slot per feature item holding that position's running FilterTask or null; it exists only
    * for the filter feature, so a null list turns off preview rendering on attach and detach.
    */
   private List<FilterTask> filterTaskList;
   private int openItemPosition = -1; // which item contains the "open" expandable sub-item
   /**
    * Together with selectedSubItemPosition this identifies the one selected sub-item: sub-item 0
    * is the primary, 1 and up are expandable ones. The default is item 0's primary.
    */
   private int selectedItemPosition = 0;
   private int selectedSubItemPosition = 0;
   /**
    * Used for every filter item except position 0, which keeps the blue tick; while null, all
    * items use the blue tick.
    */
   private Integer selectedIconIdForFilter;       // This is used for special case of Filter feature, where we need to show different selected icons in some cases

   /**
    * Kept so a later toggle can end the current width animation early.
    */
   private ValueAnimator openCloseAnimator;


   // ===================================================== RecyclerView ViewHolder =====================================================

   public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
   {
      /**
       * The list index equals the sub-item's data position: the primary view from the item layout
       * at 0, then expandable views appended in order by addExpandableSubItems.
       */
      List<SubItem> subItems = new ArrayList<>();
      LinearLayout expandableSubItemsContainer;

      MyViewHolder(final View view)
      {
         super(view);

         expandableSubItemsContainer = view.findViewById(R.id.expandable_sub_items_container);

         // Only the primary sub-item exists at creation; expandable views are inflated on demand
         // when the item opens.
         subItems.add(new SubItem(view.findViewById(R.id.sub_item), 0, this));
      }

      @Override
      public void onClick(View view)
      {
         if (actionListener != null)
         {
            int position = getAdapterPosition();
            // Each sub-item view carries its sub-item index as a tag under this key, set in the
            // SubItem constructor, so one listener serves every sub-item in the row.
            int subItemPosition = (Integer)view.getTag(R.dimen.disabled_alpha_material_dark);
            int itemId = getFeatureSubItem(position, subItemPosition).itemId;
            // The "Coming soon!" sub-item produces no click callback.
            if (itemId != FeatureData.comingSoonItemId)
            {
               if (actionListener != null)
               {
                  actionListener.onRecyclerItemClicked(FeatureRecyclerAdapter.this, feature, featureData, position, subItemPosition);
               }
            }
         }
      }
   }

   public FeatureRecyclerAdapter(RecyclerView recyclerView, Feature feature, FeatureData featureData)
   {
      context = recyclerView.getContext();
      this.recyclerView = recyclerView;
      this.feature = feature;
      inflater = LayoutInflater.from(context);
      this.featureData = featureData;


      // ========== Item name text sizes ==========
      itemNameTextSize = UtilityClass.convertDpToPixel(13f, context);
      itemNameTextSizesArray = Helper.getFlexibleTextSizeArray(itemNameTextSize);


      // ========== Misc. Initializations ==========
      ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);       // This prevents the item from being flashed when items are changed
      recyclerView.setItemAnimator(null);                                                            // Disable all the recycler view animations
      layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
      // Filter items share one base bitmap that each FilterTask filters, and the list is filled
      // with nulls so set(position, ...) in onViewAttachedToWindow can index any position.
      if (feature == Feature.FILTER)
      {
         filterBaseImage = new BitmapOperation(context).getBitmapFromResource(R.drawable.filter_common_icon);
         filterTaskList = new ArrayList<>();
         for (int i = 0; i < featureData.featureItems.size(); i++)
         {
            filterTaskList.add(null);
         }
      }


      // ========== Initialize "opened" property of all the sub-items ==========
      for (int i = 0; i < featureData.featureItems.size(); i++)
      {
         FeatureItem featureItem = featureData.featureItems.get(i);
         for (int j = 0; j < featureItem.subItems.size(); j++)
         {
            FeatureSubItem featureSubItem = featureItem.subItems.get(j);
            // Every item starts closed whatever opened value the data already carries;
            // makeSelection may then reopen the selected one.
            featureSubItem.opened = false;
         }
      }
   }

   /**
    * FilterTask reads this field both when it is created and when it runs in the background, so
    * the new bitmap applies to tasks created or started after this call.
    */
   public void setFilterBaseImage(Bitmap filterBaseImage)
   {
      this.filterBaseImage = filterBaseImage;
   }

   /**
    * Takes effect on each row's next bind; no rows are notified here.
    */
   public void setSelectedIconIdForFilter(Integer selectedIconIdForFilter)
   {
      this.selectedIconIdForFilter = selectedIconIdForFilter;
   }

   /**
    * Sets the starting selection without calling the listener, then scrolls so the selected
    * sub-item sits at the list start. A sub-item position above 0 is always an expandable one, so
    * the item's primary is marked opened and recorded in openItemPosition, and the next bind
    * inflates its expandable row.
    */
   public void makeSelection(int itemPosition, int subItemPosition)
   {
      selectedItemPosition = itemPosition;
      selectedSubItemPosition = subItemPosition;
      if (selectedSubItemPosition > 0)
      {
         // Open the "expandable sub-items" container if the current sub-items is an expandable one
         FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, 0);
         featureSubItem.opened = true;

         openItemPosition = selectedItemPosition;
      }


      // ========== Calculate offset for scrolling ==========
      int offset = 0;
      float subItemWidth = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_width);
      float subItemLeftMargin = context.getResources().getDimension(R.dimen.feature_recycler_sub_item_left_margin);
      float expandableSubItemWidth = context.getResources().getDimension(R.dimen.feature_recycler_expandable_sub_item_width);
      if (selectedSubItemPosition != 0)
      {
         // Skips the primary sub-item (its width plus left margin), then one margin plus one
         // expandable width for each expandable sub-item before the selected one. Example with
         // width 60, margin 4, expandable width 50 and sub-item 3: 60 + 4 + 2 × (4 + 50) = 172 px.
         offset = (int)(subItemWidth + subItemLeftMargin + ((selectedSubItemPosition - 1) * (subItemLeftMargin + expandableSubItemWidth)));
      }
      // The negative offset places the item's start that many pixels left of the list edge, which
      // brings the selected sub-item to the start.
      layoutManager.scrollToPositionWithOffset(itemPosition, -offset);

   }

   public void setActionListener(RecyclerItemActionListener actionListener)
   {
      this.actionListener = actionListener;
   }

   @Override
   public int getItemCount()
   {
      return featureData.featureItems.size();
   }

   @Override
   public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
   {
      return new MyViewHolder(inflater.inflate(R.layout.feature_item_view, parent, false));
   }

   /**
    * Inflates one view per expandable sub-item (data positions 1 to size - 1) and appends each to
    * both the container and holder.subItems, so list index and data position line up after the
    * primary.
    */
   private void addExpandableSubItems(MyViewHolder holder)
   {
      int itemPosition = holder.getAdapterPosition();
      FeatureItem featureItem = getFeatureItem(itemPosition);
      for (int i = 1; i < featureItem.subItems.size(); i++)
      {
         View subItemView = inflater.inflate(R.layout.feature_sub_item_view, holder.expandableSubItemsContainer, false);
         holder.expandableSubItemsContainer.addView(subItemView);
         holder.subItems.add(new SubItem(subItemView, i, holder));
      }
   }

   private void setupSubItems(final MyViewHolder holder)
   {
      // Every sub-item is bound with the holder's current adapter position; an exception from one
      // sub-item is printed and the rest still bind.
      int itemPosition = holder.getAdapterPosition();
      for (int subItemPosition = 0; subItemPosition < holder.subItems.size(); subItemPosition++)
      {
         try
         {
            setSubItemView(holder.subItems.get(subItemPosition), itemPosition);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Resetting the width to WRAP_CONTENT undoes the fixed pixel width the open/close animator
    * leaves on the container, so the holder lays out from its content again.
    */
   public void removeExpandableSubItems(MyViewHolder holder)
   {
      holder.expandableSubItemsContainer.removeAllViews();
      holder.expandableSubItemsContainer.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
      holder.expandableSubItemsContainer.requestLayout();

      // Keep only the primary sub-item
      SubItem primarySubItem = holder.subItems.get(0);
      holder.subItems.clear();
      holder.subItems.add(primarySubItem);
   }

   @Override
   public void onBindViewHolder(MyViewHolder holder, int position)
   {
      // The opened flag on the primary sub-item decides the state; a recycled holder may carry the
      // opposite state, so views are added or removed to match before binding.
      FeatureSubItem primarySubItem = getFeatureSubItem(position, 0);
      if (hasExpandableSubItem(position) && primarySubItem.opened && holder.expandableSubItemsContainer.getChildCount() == 0)
      {
         // The sub-items are expandable, they are supposed to be open, but they are currently not open, so open them
         addExpandableSubItems(holder);
      }
      else if (hasExpandableSubItem(position) && !primarySubItem.opened && holder.expandableSubItemsContainer.getChildCount() > 0)
      {
         // The sub-items are expandable, they are not supposed to be open, but they are currently open, so close them
         removeExpandableSubItems(holder);
      }

      setupSubItems(holder);
   }

   @Override
   public void onViewAttachedToWindow(MyViewHolder holder)
   {
      super.onViewAttachedToWindow(holder);
      int itemPosition = holder.getAdapterPosition();
      // getAdapterPosition returns -1 while the holder has no position, and such holders are
      // skipped.
      if (itemPosition >= 0)
      {
         if (filterTaskList != null && filterTaskList.size() > itemPosition)
         {
            // Each time a filter row becomes visible, its primary image is reset to the base
            // bitmap and a new task renders that item's filter; the task is stored by position so
            // detaching can cancel it.
            SubItem subItem = holder.subItems.get(0);    // The first sub-item
            FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, 0);
            FilterTask filterTask = new FilterTask(subItem.mainImage, featureSubItem.itemId, featureSubItem.subItemId);
            filterTask.execute();
            filterTaskList.set(itemPosition, filterTask);
         }
      }
   }

   @Override
   public void onViewDetachedFromWindow(MyViewHolder holder)
   {
      super.onViewDetachedFromWindow(holder);
      int itemPosition = holder.getAdapterPosition();
      if (itemPosition >= 0)
      {
         if (filterTaskList != null && filterTaskList.size() > itemPosition && filterTaskList.get(itemPosition) != null)
         {
            // Cancelling and clearing the slot keeps a late result from landing on an image view
            // that may be reused for another position.
            filterTaskList.get(itemPosition).cancel();
            filterTaskList.set(itemPosition, null);
         }
      }
   }

   @Override
   public void onViewRecycled(MyViewHolder holder)
   {
      super.onViewRecycled(holder);
      // A recycled holder returns to only its primary sub-item, so binding it to any position
      // starts from a known state.
      removeExpandableSubItems(holder);
   }

   /**
    * Renders one filter preview off the main thread from filterBaseImage; the constructor shows
    * the unfiltered base at once as a placeholder.
    */
   private class FilterTask extends AsyncTask<Void, Void, Bitmap>
   {
      private ImageView imageView;
      private int filterId;
      private int filterSubId;

      FilterTask(ImageView imageView, int filterId, int filterSubId)
      {
         this.imageView = imageView;
         this.filterId = filterId;
         this.filterSubId = filterSubId;
         imageView.setImageBitmap(filterBaseImage);
      }

      /**
       * Dropping the image view is what stops onPostExecute from writing; cancel(false) lets a
       * render already running finish instead of interrupting it.
       */
      public void cancel()
      {
         imageView = null;
         cancel(false);
      }

      @Override
      public Bitmap doInBackground(Void... params)
      {
         // Returns null when cancelled before running or when there is no base image, and
         // onPostExecute ignores a null result.
         if (!isCancelled() && filterBaseImage != null)
         {
            PhotoFilter photoFilter = new PhotoFilter(context);
            Bitmap bitmap = photoFilter.getFilteredBitmap(filterId, filterSubId, filterBaseImage);
            // A new PhotoFilter is made for each task and destroyed as soon as its bitmap is
            // produced.
            photoFilter.destroy();
            return bitmap;
         }
         return null;
      }

      @Override
      public void onPostExecute(Bitmap result)
      {
         // A task cancelled through cancel() fails both the cancelled check and the null image
         // view check, so its result is dropped.
         if (!isCancelled() && result != null && imageView != null)
         {
            imageView.setImageBitmap(result);
         }
      }
   }

   /**
    * Holds one sub-item view's image, selection cover and tick icon, plus its position within the
    * feature item.
    */
   private class SubItem
   {
      ImageView mainImage;
      View selectedCover, selectedIcon;
      int subItemPosition;

      SubItem(View subItemView, int subItemPosition, View.OnClickListener listener)
      {
         this.subItemPosition = subItemPosition;

         subItemView.setOnClickListener(listener);
         subItemView.setTag(R.dimen.disabled_alpha_material_dark, subItemPosition);

         mainImage = subItemView.findViewById(R.id.main_image);
         selectedCover = subItemView.findViewById(R.id.selected_cover);
         selectedIcon = subItemView.findViewById(R.id.selected_icon);

         // Both start hidden; setSubItemView fades them to the current selection state on each
         // bind.
         selectedCover.setAlpha(0);
         selectedIcon.setAlpha(0);
      }
   }

   /**
    * Refreshes one sub-item's image, tick icon and cover from its data and the current selection.
    */
   private void setSubItemView(SubItem subItem, int itemPosition)
   {
      Log.d("Enter..Touch", "Enter..Touch..subItem.i.." + itemPosition + "...subItemPosition.." + subItem.subItemPosition);
      FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, subItem.subItemPosition);

      // ==================== Main image ====================
      // ----- The main image is set only when the sub-item has an image id -----
      if (featureSubItem.imageId != FeatureData.nullImageId)
      {
         subItem.mainImage.setImageResource(featureSubItem.imageId);
      }


      // ==================== Selected icon ====================
      if (featureSubItem.itemId == -50)
      {
         subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon_reload);
      }
      else if (feature == Feature.FILTER && selectedIconIdForFilter != null)
      {
         // For the filter feature with a custom icon set, item 0 keeps the blue tick and every
         // other item uses the custom icon.
         if (itemPosition == 0)
         {
            subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon_blue);
         }
         else
         {
            subItem.selectedIcon.setBackgroundResource(selectedIconIdForFilter);
         }
      }
      else
      {
         subItem.selectedIcon.setBackgroundResource(R.drawable.tik_icon_blue);
      }


      // ==================== Selected cover ====================
      int selectedCoverAnimationDuration = 0;
      int selectedAnimationDuration = 100;
      boolean coverVisibility;
      // The primary of an expandable item shows its cover only while it is closed and one of its
      // expandable sub-items is selected. For example, item 2 closed with selection (2, 3) covers
      // (2, 0); opening it hides that cover, since the selected expandable view shows its own.
      // Both fades take 250 ms, matching the width animation.
      if (subItem.subItemPosition == 0 && hasExpandableSubItem(itemPosition))
      {
         selectedCoverAnimationDuration = OPEN_CLOSE_ANIMATION_DURATION;
         selectedAnimationDuration = OPEN_CLOSE_ANIMATION_DURATION;
         coverVisibility = !featureSubItem.opened && isExpandableSubItemSelected(itemPosition);
      }
      else
      {
         // Any other sub-item is covered only when it is exactly the selection; it fades in over
         // 100 ms and hides at once (0 ms).
         coverVisibility = isThisCurrentlySelected(itemPosition, subItem.subItemPosition);
      }

      if (coverVisibility)
      {
         subItem.selectedCover.animate().alpha(SELECTED_COVER_MAX_ALPHA).setDuration(selectedAnimationDuration).start();
         subItem.selectedIcon.animate().alpha(1).setDuration(selectedAnimationDuration).start();
      }
      else
      {
         subItem.selectedCover.animate().alpha(0).setDuration(selectedCoverAnimationDuration).start();
         subItem.selectedIcon.animate().alpha(0).setDuration(selectedCoverAnimationDuration).start();
      }
   }

   private boolean isLocked(FeatureSubItem featureSubItem)
   {
      return ((ThisApplication)context.getApplicationContext()).isFeatureSubItemLocked(featureSubItem, feature);
   }

   private boolean isNew(FeatureSubItem featureSubItem)
   {
      return ((ThisApplication)context.getApplicationContext()).isFeatureSubItemNew(featureSubItem);
   }

   /**
    * Called on every plain selection in performSelection; the seen state itself is kept by the
    * application object.
    */
   private void makeSeen(FeatureSubItem featureSubItem)
   {
      ((ThisApplication)context.getApplicationContext()).makeFeatureSubItemSeenIfNew(featureSubItem);
   }

   /**
    * True when the selection lies among this item's expandable sub-items, positions 1 and up; it
    * is always false for an item with only a primary.
    */
   private boolean isExpandableSubItemSelected(int itemPosition)
   {
      if (hasExpandableSubItem(itemPosition))
      {
         FeatureItem featureItem = getFeatureItem(itemPosition);
         for (int i = 1; i < featureItem.subItems.size(); i++)
         {
            if (isThisCurrentlySelected(itemPosition, i))
            {
               return true;
            }
         }
      }
      return false;
   }

   private boolean isAnyExpandableSubItemNew(int itemPosition)
   {
      if (hasExpandableSubItem(itemPosition))
      {
         FeatureItem featureItem = getFeatureItem(itemPosition);
         for (int i = 1; i < featureItem.subItems.size(); i++)
         {
            FeatureSubItem expandableSubItem = getFeatureSubItem(itemPosition, i);
            if (isNew(expandableSubItem))
            {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * An item is expandable when it has any sub-item beyond the primary.
    */
   private boolean hasExpandableSubItem(int itemPosition)
   {
      FeatureItem featureItem = getFeatureItem(itemPosition);
      return featureItem.subItems.size() > 1;
   }

   private boolean isThisCurrentlySelected(int itemPosition, int subItemPosition)
   {
      return selectedItemPosition == itemPosition && selectedSubItemPosition == subItemPosition;
   }

   private FeatureItem getFeatureItem(int itemPosition)
   {
      return featureData.featureItems.get(itemPosition);
   }

   public FeatureSubItem getFeatureSubItem(int itemPosition, int subItemPosition)
   {
      return featureData.featureItems.get(itemPosition).subItems.get(subItemPosition);
   }

   public MyViewHolder getViewHolder(int position)
   {
      // Returns null when the position is not currently laid out.
      return (MyViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
   }

   public void smoothScroll(int itemPosition, final Runnable runnable)
   {
      // The listener is registered before the scroll starts and removes itself at the first idle
      // state before running the callback, so the callback runs once, after the scroll settles.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
      {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView, int newState)
         {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
               recyclerView.removeOnScrollListener(this);
               if (runnable != null)
               {
                  runnable.run();
               }
            }
         }
      });


      // ========== Scroll ==========
      LinearSmoothScroller smoothScroller = new LinearSmoothScroller(context)
      {
         private final float SPEED = 50f;

         @Override
         public int getHorizontalSnapPreference()
         {
            // Aligns the target item's leading edge with the start of the list.
            return SNAP_TO_START;
         }

         @Override
         public float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
         {
            // Milliseconds per pixel = 50 / densityDpi; at 480 dpi that is about 0.104 ms, so
            // scrolling 1000 px takes about 104 ms.
            return SPEED / displayMetrics.densityDpi;
         }
      };
      smoothScroller.setTargetPosition(itemPosition);
      layoutManager.startSmoothScroll(smoothScroller);
   }

   public void performSelection(final int itemPosition, final int subItemPosition)
   {
      // Tapping the primary of an expandable item toggles its expansion; any other tap changes the
      // selection. end() jumps the running animation to its final value and runs its end listener
      // at once, so the earlier toggle's removal or scroll completes before this one changes
      // state.
      if (openCloseAnimatorRunning && openCloseAnimator != null)
      {
         openCloseAnimator.end();
      }
      if (subItemPosition == 0 && hasExpandableSubItem(itemPosition))
      {
         int oldOpenItemPosition = openItemPosition;
         // The row is taken as it is currently laid out, because its container is animated
         // directly rather than through a rebind.
         final MyViewHolder viewHolder = (MyViewHolder)recyclerView.findViewHolderForAdapterPosition(itemPosition);
         final LinearLayout linearLayout = viewHolder.expandableSubItemsContainer;

         final FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, subItemPosition);
         featureSubItem.opened = !featureSubItem.opened;

         int fromWidth = 0;
         int toWidth = 0;
         // Cleared first and set back only if this item ends up open, so closing leaves no item
         // recorded as open.
         openItemPosition = INVALID_POSITION;
         if (featureSubItem.opened)
         {
            // The sub-items were not opened earlier, so we have to open them now, for doing that we will need to add them
            addExpandableSubItems(viewHolder);
            // measure(0, 0) passes unspecified specs, so the container reports the natural width
            // of its newly added children, which becomes the animation's end width.
            linearLayout.measure(0, 0);
            toWidth = linearLayout.getMeasuredWidth();
            openItemPosition = itemPosition;
         }
         else
         {
            // Closing animates from the current on-screen width down to 0; the children are
            // removed only when the animation ends, so they stay visible while the container
            // shrinks.
            fromWidth = linearLayout.getWidth();
         }
         // Rebinding here starts the primary's 250 ms cover fade in step with the width change.
         setupSubItems(viewHolder);

         final int startWidth = fromWidth;
         final int endWidth = toWidth;
         openCloseAnimator = ValueAnimator.ofFloat(0, 1);
         openCloseAnimator.setDuration(OPEN_CLOSE_ANIMATION_DURATION);
         openCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
         {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
               float zeroToOnePercent = (Float)valueAnimator.getAnimatedValue();
               int currentWidth = (int)Helper.getCurrentValue(startWidth, endWidth, zeroToOnePercent);
               // Each frame writes a fixed pixel width to the container and requests layout, so
               // the items after it move along.
               linearLayout.getLayoutParams().width = currentWidth;
               linearLayout.requestLayout();
            }
         });
         openCloseAnimator.addListener(new AnimatorListenerAdapter()
         {
            @Override
            public void onAnimationEnd(Animator animation)
            {
               super.onAnimationEnd(animation);
               if (featureSubItem.opened)
               {
                  // Scroll to the "itemPosition" item if its sub-items are open
                  Runnable postScrollRunnable = null;
                  // Keeps one item open at a time: after scrolling to the newly opened item, the
                  // previously open item is marked closed and rebound, and onBindViewHolder
                  // removes its views. For example, with item 1 open, tapping item 4's primary
                  // expands 4, scrolls to it, then closes 1.
                  if (oldOpenItemPosition != INVALID_POSITION && oldOpenItemPosition != itemPosition)
                  {
                     postScrollRunnable = new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           getFeatureSubItem(oldOpenItemPosition, 0).opened = false;
                           notifyItemChanged(oldOpenItemPosition);
                        }
                     };
                  }

                  smoothScroll(itemPosition, postScrollRunnable);
               }
               else
               {
                  // Remove the child views from the "expandableSubItemsContainer"
                  removeExpandableSubItems(viewHolder);
               }
               // Cleared in both the open and close branches, including when end() forces
               // completion from a later toggle.
               openCloseAnimatorRunning = false;
            }
         });
         openCloseAnimator.start();
         // The old selection is captured before overwriting so it can decide the reselected flag
         // and have its cover cleared.
         openCloseAnimatorRunning = true;
      }
      else
      {
         // Just make the selection
         int oldSelectedItemPosition = selectedItemPosition;
         int oldSelectedSubItemPosition = selectedSubItemPosition;
         selectedItemPosition = itemPosition;
         selectedSubItemPosition = subItemPosition;
         FeatureSubItem featureSubItem = getFeatureSubItem(itemPosition, subItemPosition);

         makeSeen(featureSubItem);
         if (actionListener != null)
         {
            // reselected is true when the tapped sub-item was already selected; tapping (3, 2)
            // twice passes true the second time.
            actionListener.onRecyclerItemSelected(feature, featureSubItem.itemId, featureSubItem.subItemId, oldSelectedItemPosition == itemPosition && oldSelectedSubItemPosition == subItemPosition);
         }

         // Change the "SELECTED_COVER" of the old item, to make it "unselected"
         if (oldSelectedItemPosition != itemPosition)
         {
            // When the old selection is in the same item, the single notify below rebinds the
            // whole row and updates both covers.
            notifyItemChanged(oldSelectedItemPosition);
         }

         // Change the "SELECTED_COVER" of the new item, to make it "selected"
         notifyItemChanged(itemPosition);
      }   // else
   }  // performSelection(.....)

   /**
    * onRecyclerItemClicked reports raw taps by position; onRecyclerItemSelected reports the chosen
    * ids from performSelection's plain-selection path.
    */
   public interface RecyclerItemActionListener
   {
      void onRecyclerItemClicked(FeatureRecyclerAdapter adapter, Feature feature, FeatureData featureData, int itemPosition, int subItemPosition);

      void onRecyclerItemSelected(Feature feature, int itemId, int subItemId, boolean reselected);

   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }
}
