/*
 * Holds static view-animation helpers and the random animation picker used by the video maker
 * screen. bringCurrentFeatureViewToFront blocks touches, slides the feature view down while fading
 * it out, fades in the reshuffle layout, and then removes the feature view. The running set is
 * kept in the shared static animSet, so each call first ends any earlier transition. The other
 * view helpers play a pulse-and-fade indicator and scale a pop view in near the reshuffle button.
 * getRandomAnimationsList builds a shuffled list of (itemId, styleId) pairs from the ANIMATION
 * feature data, using randomIntFromInterval for its inclusive random picks.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.FeatureSubItem;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoMakerPageHelper {

    /**
     * Holds the transition while it runs and is reset to null by its end listener, so it is null
     * when no transition is running.
     */
    public static AnimatorSet animSet;

    public static void bringCurrentFeatureViewToFront(final View blockerView, final ViewGroup parent, final View featureView,
                                                      final View reshuffleLayout)
    {
        if (animSet != null)
        {
            // Ending the earlier set runs its end listener, which removes its view and clears the
            // blocker listener, before this call installs a new one.
            animSet.end();
        }

        // Takes every touch so the views underneath can't respond during the transition.
        blockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        reshuffleLayout.setAlpha(0);

        // Posted so featureView has a measured height; moving it down by that height takes it
        // fully below where it sits.
        reshuffleLayout.post(new Runnable() {
            @Override
            public void run() {
                PropertyValuesHolder translate = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, featureView.getHeight());
                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0);

                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(featureView, translate, alpha);
                anim.setDuration(300);

                ObjectAnimator reshuffleLayoutAnim = ObjectAnimator.ofFloat(reshuffleLayout, View.ALPHA, 1);
                // The fade-in starts 200 ms after the slide begins and runs for 250 ms, so the
                // whole set lasts 450 ms.
                reshuffleLayoutAnim.setStartDelay(200);
                reshuffleLayoutAnim.setDuration(250);

                animSet = new AnimatorSet();
                animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animSet.playTogether(anim, reshuffleLayoutAnim);

                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The feature view is removed only after it has finished sliding out.
                        parent.removeView(featureView);
                        animSet = null;
                        blockerView.setOnTouchListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                animSet.start();
            }
        });
    }

    public static void showAnimationStartIndicator(final View view)
    {
        view.setVisibility(View.VISIBLE);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);

        // Grows to 110% while fading out over 500 ms, then is hidden with GONE so it takes no
        // layout space.
        view.animate()
                .scaleX(1.1f)
                .scaleY(1.1f)
                .alpha(0f)
                .setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    public static void showReshufflePop(final View reshufflePopView, final View reshuffleView)
    {
        // The point at 77.5% of the pop's width is placed over the centre of reshuffleView; for
        // example, width 200 gives 155, and a button at screen x 400 and 80 wide puts the pop at
        // 400 + 40 − 155 = 285.
        float x = reshufflePopView.getWidth() * 0.775f;

        final int[] otherLoc = new int[2];
        reshuffleView.getLocationOnScreen(otherLoc);

        int y = otherLoc[1];

        reshufflePopView.setX(otherLoc[0] + (reshuffleView.getWidth() / 2) - x);

        // The pivot is the same anchor point, so the pop grows out from the spot placed over the
        // button.
        reshufflePopView.setPivotX(x);
        reshufflePopView.setPivotY(reshufflePopView.getHeight() * 0.797f);

        reshufflePopView.setScaleX(0);
        reshufflePopView.setScaleY(0);


        reshufflePopView.setVisibility(View.VISIBLE);
        reshufflePopView.animate().scaleX(1).scaleY(1).setDuration(300).start();
    }

    /**
     * Returns one (itemId, styleId) pair per eligible animation item, in random order. Items whose
     * only sub-item is locked, or whose styles are all locked, are left out.
     */
    public static List<TwoValues> getRandomAnimationsList(Context context)
    {
        ThisApplication app = (ThisApplication) context.getApplicationContext();

        FeatureData featureData = app.getFeatureData(Feature.ANIMATION);
        List<TwoValues> imageAnimationRandomList = new ArrayList<>();
        // The last two feature items are skipped.
        for (int i = 0; i < featureData.featureItems.size() - 2; i++)
        {

            FeatureItem featureItem = featureData.featureItems.get(i);
            int numSubItems = featureItem.subItems.size();
            int numStyles = featureItem.getNumberOfStyles();
            // A single sub-item is used directly as long as it is unlocked.
            if (numSubItems == 1)
            {
                FeatureSubItem sub = featureItem.subItems.get(0);
                if (!app.isFeatureSubItemLocked(sub, Feature.ANIMATION))
                {
                    int itemId = sub.itemId;
                    int styleId = sub.subItemId;
                    if (styleId == -150) // chose any one style randomly
                    {
                        // Inclusive range, so with 4 styles any of 1, 2, 3 or 4 can be chosen.
                        styleId = randomIntFromInterval(1, numStyles);
                    }
                    imageAnimationRandomList.add(new TwoValues(itemId, styleId));
                }
            }
            else
            {
                // The values collected are positions 1 to numStyles in subItems; they are turned
                // back into sub-items when the pair is built.
                List<Integer> styleIdList = new ArrayList<>();
                for (int j = 1; j <= numStyles; j++) {
                    FeatureSubItem sub = featureItem.subItems.get(j);
                    if (!app.isFeatureSubItemLocked(sub, Feature.ANIMATION)) {
                        styleIdList.add(j);
                    }
                }
                // Picks uniformly among the unlocked styles; an item with none unlocked is left out.
                if (!styleIdList.isEmpty())
                {
                    int index = randomIntFromInterval(0, styleIdList.size() - 1);
                    int subItemIdx = styleIdList.get(index);
                    // The pair is made from the chosen sub-item's own ids, not from its position
                    // in the list.
                    imageAnimationRandomList.add(new TwoValues(featureItem.subItems.get(subItemIdx).itemId, featureItem.subItems.get(subItemIdx).subItemId));
                }
            }
        }
        // Shuffle the collected animations
        Collections.shuffle(imageAnimationRandomList);

        return imageAnimationRandomList;
    }

    public static int randomIntFromInterval(int min, int max)
    {
        // Both ends are included; for example min 0 and max 2 give a number in [0, 3), which
        // floors to 0, 1 or 2 with equal chance.
        double rand = Math.random() * (max - min + 1) + min;
        return (int) Math.floor(rand) ;
    }
}
