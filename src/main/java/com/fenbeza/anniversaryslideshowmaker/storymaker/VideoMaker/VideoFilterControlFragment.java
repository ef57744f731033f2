/*
 * Shows an overlay with a seek bar that sets how strongly a photo filter shows over an image, and
 * lets the user keep or discard that strength. When its view is created it starts a background
 * task that renders the filtered bitmap with PhotoFilter into the ImageView passed in. The
 * strength is then shown by setting that ImageView's alpha to the intensity. Seek bar progress
 * maps to an intensity from 0 to 1, which changes the alpha live once the filtered bitmap is in
 * place. Cancel and back report false to the listener and done reports true; then finish() cancels
 * the task, animates out and removes the fragment through the FragmentManager it was given.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Filter.PhotoFilter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Helper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.PressedStateOnTouchListener;

public class VideoFilterControlFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Source bitmap that the background task reads; the filtered result goes into
     * filteredImageView, not back into this field.
     */
    public Bitmap imageToBeFiltered;
    /**
     * Intensity from 0 to 1: starts at the constructor value, is rewritten by the seek bar, and is
     * used as the filtered view's alpha.
     */
    public float filterIntensity;
    public int filterId;
    public int filterSubId;

    private FilterTask filterTask;
    public ImageView filteredImageView;

    public SeekBar seekBar;
    public Listener listener;
    public FragmentManager fragmentManager;

    /**
     * Becomes true only after the filtered bitmap is set on the view, so seek bar moves before
     * that leave the view's alpha alone.
     */
    public boolean filterDone;

    public float getFilterIntensity() {
        return filterIntensity;
    }

    public interface Listener {
        void onVideoFilterFragmentFinish(VideoFilterControlFragment fragment, boolean done);
    }

    /**
     * Keeps the FragmentManager so finish() can later remove this fragment itself.
     */
    public VideoFilterControlFragment(float progress, int filterId, int filterSubId, ImageView filteredImage,
                                      Bitmap bitmap, FragmentManager fragmentManager, Listener listener) {
        this.filterIntensity = progress;
        this.filterId = filterId;
        this.filterSubId = filterSubId;
        this.filteredImageView = filteredImage;
        this.imageToBeFiltered = bitmap;
        this.fragmentManager = fragmentManager;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_control, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        seekBar = view.findViewById(R.id.filter_intensity_controller_seek_bar);
        // Maps the 0–1 intensity onto the seek bar range; for example 0.4 with a max of 100 gives
        // progress 40.
        seekBar.setProgress(Math.round(Helper.mapValueToNewRange(filterIntensity, 0, 1, 0, seekBar.getMax())));
        seekBar.setOnSeekBarChangeListener(this);
        setSeekBarProgressText();

        setClickListener(view.findViewById(R.id.cancel_button));
        setClickListener(view.findViewById(R.id.done_button));

        // Filtering runs off the main thread, and its result is applied in onPostExecute.
        filterTask = new FilterTask();
        filterTask.execute();

        final View background = view.findViewById(R.id.filter_intensity_controller_view);
        background.setAlpha(0);
        background.animate().alpha(1).setDuration(getShowAnimationDuration()).start();

        final View bottomBar = getView().findViewById(R.id.bottom_bar);
        bottomBar.setAlpha(0);
        // Posted so the bar has been laid out and has a height; it starts one height below y 0 and
        // slides up to y 0.
        bottomBar.post(new Runnable() {
            @Override
            public void run() {
                bottomBar.setAlpha(1);
                bottomBar.setY(bottomBar.getHeight());
                bottomBar.animate().y(0).setDuration(getShowAnimationDuration()).start();
            }
        });

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP gives one callback per back press, and returning true
                // stops any other handler from also acting on it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onVideoFilterFragmentFinish(VideoFilterControlFragment.this, false);
                    }
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setClickListener(View view) {
        view.setOnTouchListener(new PressedStateOnTouchListener());
        view.setOnClickListener(this);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 30 on a max of 100 gives an intensity of 0.3.
        this.filterIntensity = (float) progress / seekBar.getMax();
        setSeekBarProgressText();

        if (filterDone)
        {
            filteredImageView.setAlpha(filterIntensity);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setSeekBarProgressText()
    {
        @SuppressLint("CutPasteId") final TextView seekBarProgress = (TextView) getView().findViewById(R.id.filter_intensity_text);
        // Shows the progress as a whole percent; for example, progress 50 on a max of 200 shows
        // 25.
        seekBarProgress.setText("" + (int) Helper.mapValueToNewRange(seekBar.getProgress(), 0, seekBar.getMax(), 0, 100));

        // Posted so the seek bar and label widths are measured before the label is placed.
        seekBarProgress.post(new Runnable() {
            @Override
            public void run() {
                // The track width without padding, divided into steps, times the progress; for
                // example width 520, padding 10 on each side, max 100 and progress 25 give 5 × 25
                // = 125.
                float seekBarX = ((float) (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / seekBar.getMax()) * seekBar.getProgress();

                final int[] myLoc = new int[2];
                seekBar.getLocationOnScreen(myLoc);

                // Adds the bar's on-screen left edge and left padding to get the thumb's x, and
                // the next line centres the label on it by subtracting half the label's width.
                seekBarX += myLoc[0] + seekBar.getPaddingLeft();

                seekBarProgress.setX(seekBarX - (seekBarProgress.getWidth() / 2f));
            }
        });
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_button) {
            if (listener != null) {
                listener.onVideoFilterFragmentFinish(VideoFilterControlFragment.this, false);
            }
            finish();
        }
        else if (v.getId() == R.id.done_button)
        {
            if (listener != null) {
                listener.onVideoFilterFragmentFinish(VideoFilterControlFragment.this, true);
            }
            finish();
        }
    }

    public void finish()
    {
        if (filterTask != null) {
            // cancel(false) lets doInBackground run to its end, but AsyncTask then skips
            // onPostExecute, so the result is never applied after the fragment has closed.
            filterTask.cancel(false);
            filterTask = null;
        }

        View view = getView().findViewById(R.id.bottom_bar);
        view.animate().y(view.getHeight()).setDuration(getHideAnimationDuration()).start();

        getView().findViewById(R.id.filter_intensity_controller_view)
                .animate()
                .alpha(0)
                .setDuration(getHideAnimationDuration())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removal waits for the fade-out to end so the exit animation can be seen.
                        fragmentManager.beginTransaction().remove(VideoFilterControlFragment.this).commit();
                    }
                })
                .start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels here as well in case the fragment is destroyed without finish() being called.
        if (filterTask != null) {
            filterTask.cancel(false);
            filterTask = null;
        }
    }

    private class FilterTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        public Bitmap doInBackground(Void... voids) {

            // A new PhotoFilter is made for each run and destroyed after it returns its bitmap.
            PhotoFilter photoFilter = new PhotoFilter(getContext());

            Bitmap filteredBitmap = photoFilter.getFilteredBitmap(filterId, filterSubId, imageToBeFiltered);

            photoFilter.destroy();
            return filteredBitmap;
        }

        @Override
        public void onPostExecute(Bitmap filteredBitmap) {
            // A cancelled run or a null bitmap leaves filterDone false, so the seek bar keeps
            // leaving the view's alpha alone.
            if (isCancelled() || filteredBitmap == null) {
                return;
            }

            filteredImageView.setImageBitmap(filteredBitmap);

            filteredImageView.setAlpha(filterIntensity);
            filterDone = true;
        }
    }

    /**
     * Durations are in milliseconds: 200 to hide and 250 to show.
     */
    public long getHideAnimationDuration() {
        return 200;
    }

    public long getShowAnimationDuration() {
        return 250;
    }
}
