/*
 * Runs the slideshow editing screen: it previews the selected photos in an AnimationView and lets
 * the user change photo order, frame, motion, speed, filter, music and other features from a
 * scroller. Every choice is written into the shared animationModel, and the preview is then
 * rebuilt through playNewAnimation. Filters run on a FilterTask thread, which posts the filtered
 * bitmaps back to the UI thread to replace entries of animatingBitmaps. Selections are saved to
 * SharedPrefs in onStop and restored in initialize unless the fresh-start flag is set. initialize
 * must run before the views and the FeatureScroller are built, because they read the fields it
 * fills.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.ThisApplication;
import com.fenbeza.anniversaryslideshowmaker.music.MusicActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationModel;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.AnimationViewHelper;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Frame;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Place;
import com.fenbeza.anniversaryslideshowmaker.storymaker.BaseActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ResponsiveHorizontalScrollView;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Feature.Feature;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Filter.PhotoFilter;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.TwoValues;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Memory.MemoryCategory;
import com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection.PhotoSelectionActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.TemplateContent;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Template.TemplateData;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.DoubleClickListener;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.SharedPrefs;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoMakerActivity extends BaseActivity
        implements FeatureScroller.SelectionListener, RecyclableFeatureView.Listener,
        MotionFeatureView.Listener, SpeedFeatureView.Listener,
        PhotoFeatureView.Listener, Frame.FrameListener, VideoFilterControlFragment.Listener
{
    //<editor-fold desc="Fields --------------------------------------------------------------------------------------">

    /////*** Constants ***/////
    private static final String SHARED_PREFS_NAME = "VideoMakerPagePrefs";
    /**
     * Read in initialize with a default of true, set to false in doFinishingWork, and removed by
     * makeAsFreshStart, so the next open reads true again and saved selections are skipped.
     */
    private static final String FRESH_START_SP_KEY = "video_maker_page_fresh_start";

    /////*** Data Models ***/////
    private final MemoryCategory memoryCategory = SelectedMemoryCategoryInfo.getInstance()
            .getMemoryCategory();
    /**
     * Either a new model or the template's own anim object; it is assigned, not copied, so edits
     * made here change templateContent.anim as well.
     */
    public AnimationModel animationModel;

    /////*** Templates ***/////
    public TemplateContent templateContent;
    /**
     * Read once when the activity object is built; NO_TEMPLATE_ID means the user chose no
     * template.
     */
    private final int templateId = SelectedMemoryCategoryInfo.getInstance().getTemplateId();
    /**
     * Set only when a single photo was picked and the template is of the multiple-filters type;
     * FilterTask then cycles the template's filter list over duplicated copies of that photo.
     */
    public boolean multipleFiltersTemplate;

    /////*** Application references ***/////
    public Context context;
    /**
     * Store for this page, named SHARED_PREFS_NAME; all saved selections and flags live here.
     */
    private SharedPrefs sharedPrefs;
    /**
     * A single click resumes a forced pause; a double click toggles motion.
     */
    private View.OnClickListener animationViewCLickListener;

    /////*** Views ***/////
    /** Animation view related */
    public AnimationView animationView;

    /** Feature related */
    public RelativeLayout featureViewsContainer;
    /**
     * Horizontal strip that holds the feature buttons; it fades out while the filter intensity
     * fragment is shown.
     */
    public ResponsiveHorizontalScrollView featureScrollerView;
    /**
     * Built once in onCreate from getActiveFeatures, with this activity as its selection listener.
     */
    private FeatureScroller featureScroller;
    /**
     * Attached to the root view and used for the short motion and reshuffle messages.
     */
    private DownUpSlidingNotification downUpSlidingNotification;
    /**
     * Starts as PHOTO, may be replaced by the saved default in setSavedData, and is saved again in
     * saveData.
     */
    private Feature currentFeature;
    /**
     * Panel for the selected feature; it is null until the first selection and is replaced on each
     * selection.
     */
    public BaseFeatureView currentFeatureView;

    /////*** Data ***/////
    public Bitmap[] animatingBitmaps;
    /**
     * Equals numberOfImages unless a multiple-filters template is applied to one photo; then it
     * becomes multipleInstancesOfSinglePhoto while numberOfImages stays 1.
     */
    public int numberOfAnimatingImages;
    /**
     * Count of photos picked by the user; used as the last index for full filter passes.
     */
    private int numberOfImages;
    /**
     * x is the lowest and y the highest speed the user may choose, in the same units as speed.
     */
    private PointF minMaxSpeed;
    /**
     * User-facing multiplier; playNewAnimation stores its reciprocal in the model, so a speed of
     * 2.0 becomes animationModel.speed 0.5.
     */
    private float speed;
    /**
     * Strength passed to PhotoFilter; it is reset to 1.0 when a new filter is picked and changed
     * only through the intensity fragment.
     */
    public float filterIntensity;
    /**
     * When true, setSavedData restores nothing and the page opens with template or model defaults.
     */
    private boolean freshStart;
    /**
     * Passed to each RecyclableFeatureView, cleared by onReshufflePopDisabled, and persisted in
     * saveData.
     */
    private boolean reshufflePopUpEnabled = true;

    /////*** TASKS ***/////
    private FilterTask filterTask;

    /////*** Other ***/////
    private boolean animationViewForcefullyPaused;

    //</editor-fold>


    //<editor-fold desc="Initialization -------------------------------------------------------------------------------">
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_video_maker);

        //set intent animation
        overridePendingTransition(R.anim.activity_animation_enter, R.anim.activity_animation_leave);

        // Fills animatingBitmaps, animationModel, speed and the image counts; the listeners,
        // getActiveFeatures and playNewAnimation below all read these.
        initialize();

        /** Initialize views */
        featureViewsContainer = findViewById(R.id.feature_views_container);
        FrameLayout topBarBackButton = findViewById(R.id.top_bar_back_button);
        topBarBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Opens the processing screen with the current, possibly filtered, bitmaps.
        FrameLayout topBarNextButton = findViewById(R.id.top_bar_next_button);
        topBarNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //open video processing page
                VideoProcessingDialogActivity.set(animatingBitmaps, animationModel, isWatermarkEnabled());
                // The data goes through the static set call above, because this intent carries no
                // extras.
                startActivity(new Intent(context, VideoProcessingDialogActivity.class));
            }
        });

        // The notification lives in the root view so it can slide over every other panel.
        downUpSlidingNotification = new DownUpSlidingNotification((ViewGroup) findViewById(R.id.root));

        /** Initialize animation view */
        final ProgressBar progressBar = findViewById(R.id.video_animation_progress_bar);
        // Shows the length of the animation, formatted by stringForDuration from milliseconds.
        final TextView textView = findViewById(R.id.video_animation_duration_text);

        //for photo type, don't show progress bar and time
        if (memoryCategory == MemoryCategory.PHOTO)
        {
            // A photo memory has no timeline, so both progress and time are hidden.
            progressBar.setVisibility(ProgressBar.INVISIBLE);
            textView.setVisibility(TextView.INVISIBLE);
        }

        animationView = findViewById(R.id.animation_view);
        // Frame text can be edited and shows a border on this page; this activity receives frame
        // events such as a location frame being chosen.
        animationView.setFrameTextEditable(true);

        animationView.setFrameShowTextBorder(true);
        animationView.setFrameListener(this);
        animationView.setAnimationListener(new AnimationView.AnimationListener()
        {
            @Override
            public void onAnimationStarted(AnimationView animationView)
            {
                // The static thumbnail covers the view while playNewAnimation reconfigures it and
                // is removed once playback really starts.
                hideAnimationThumbnail();

                //set duration percentage
                String durationText = UtilityClass.stringForDuration((int)(animationView.getDuration() * 1000));

                //if not animatable, complete the progress bar
                if (!animationView.isAnimatable())
                {
                    // A view that cannot animate shows zero duration instead of its computed
                    // length.
                    durationText = UtilityClass.stringForDuration(0);
                }

                textView.setText(durationText);

            }

            @Override
            public void onAnimationProgress(final AnimationView animationView, float progress)
            {
                /** set animation progress */
                if (animationView.isAnimatable())
                {
                    // progress is a fraction scaled to the bar's maximum; for example 0.25 with a
                    // maximum of 100 sets 25.
                    progressBar.setProgress((int)(progress * progressBar.getMax()));
                }
                else
                {
                    // A view that cannot animate keeps the bar at the start.
                    progressBar.setProgress(0);
                }
            }

            // Keeps the photo strip in step with the preview when a new image comes up.
            @Override
            public void onNewTransitionStart(AnimationView animationView, int
                    currentlyShowingImageIndex)
            {
                // if photo feature currently selected, then let it scroll to index if it is not visible
                if (currentFeatureView instanceof PhotoFeatureView)
                {
                    ((PhotoFeatureView) currentFeatureView).scrollToItem(currentlyShowingImageIndex);
                }
            }
        });

        // DoubleClickListener tells single taps apart from double taps on the preview.
        animationViewCLickListener = new DoubleClickListener()
        {
            @Override
            public void onSingleClick(View view)
            {
                // A single tap clears any forced pause and hides the play icon.
                resumeVideoAnimationForceFully();
            }

            @Override
            public void onDoubleClick(View view)
            {
                // With the motion panel open, the panel does the toggle so its own state stays in
                // step; otherwise motion is toggled directly.
                if (currentFeatureView instanceof MotionFeatureView)
                {
                    ((MotionFeatureView) currentFeatureView).changeMotion();
                }
                else
                {
                    // Inverts the current model value; onMotionChanged ignores this for the photo
                    // category.
                    boolean motionState = ! animationModel.motion;
                    onMotionChanged(motionState);
                }
            }
        };
        // Registered after the listener is built, so the preview reacts to taps from this point
        // on.
        animationView.setOnClickListener(animationViewCLickListener);

        /** Initialize feature scroller and related views */
        featureScrollerView = findViewById(R.id.feature_scroller_view);
        // currentFeature may already hold the restored default, so the scroller can start on the
        // feature the user last used.
        featureScroller = new FeatureScroller(this, featureScrollerView, getActiveFeatures(), currentFeature, this);

        // The first play after opening shows no start indicator.
        playNewAnimation(false);

        // First filter pass over every picked photo, from index 0 to numberOfImages - 1, using the
        // saved filter and intensity; the result replaces animatingBitmaps when the thread
        // finishes.
        applyFilterWithEndAction(null, 0, numberOfImages - 1, null);
    }

    @Override
    public void onPause()
    {
        // Pauses the preview while the screen is not in front.
        animationView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The recyclable list is rebound when the user comes back to the screen.
        if (currentFeatureView != null && currentFeatureView instanceof RecyclableFeatureView)
        {
            ((RecyclableFeatureView) currentFeatureView).notifyDataSetChanged();
        }
        // A pause forced by a photo touch or by the filter fragment survives leaving and
        // returning; only an unforced pause resumes here.
        if (! animationViewForcefullyPaused)
        {
            animationView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // doFinishingWork also runs from finish, so it can run twice when the screen closes.
        doFinishingWork();
        super.onDestroy();
    }


    //</editor-fold>


    //<editor-fold desc="Feature Callback ------------------------------------------------------------------------">

    //features shown in the feature scroller
    private List<Feature> getActiveFeatures()
    {
        // Builds the list shown in the feature scroller; its order follows Feature.values apart
        // from removals.
        ArrayList<Feature> features = new ArrayList<>();

        //photo category only supports photo and frame
        if (memoryCategory == MemoryCategory.PHOTO)
        {
            // The photo category offers only photo reordering and frames.
            features.add(Feature.PHOTO);
            features.add(Feature.FRAME);
            return features;
        }

        // Starts from every feature and then removes those that the template or the image count
        // rules out.
        for (Feature feature : Feature.values())
        {
            features.add(feature);
        }

        //template decides these features itself
        if (templateId != TemplateData.NO_TEMPLATE_ID)
        {
            // A template fixes its own animation, particles, frame and filter, so those buttons
            // are removed.
            features.remove(Feature.ANIMATION);
            features.remove(Feature.PARTICLE);
            features.remove(Feature.FRAME);
            features.remove(Feature.FILTER);
            features.remove(Feature.FILTER);
        }

        //no transitions or speed for a single image
        if (numberOfAnimatingImages == 1)
        {
            // Transitions and speed mean nothing with a single image, so they are removed.
            features.remove(Feature.ANIMATION);
            features.remove(Feature.SPEED);
        }
        return features;
    }

    @Override
    public void onFeatureSelected(int oldPosition, int newPosition, Feature feature)
    {
        // The reshuffle hint belongs to one panel and is hidden whenever the feature changes.
        findViewById(R.id.reshuffle_pop_image).setVisibility(View.INVISIBLE);

        /** Save the passed feature */
        currentFeature = feature;

        //Set title
        TextView titleTextView = findViewById(R.id.top_bar_title_text);
        // The title bar shows the selection text of the new feature.
        titleTextView.setText(feature.getSelectionText());

        /**
         * Choose required view for the selected feature.
         * It could be motion view, speed view, photo view or a recyclable view
         */
        BaseFeatureView prevFeatureView = currentFeatureView;

        // Chooses the panel type: motion, speed and photo have their own views, and every other
        // feature uses the recyclable list.
        if (feature == Feature.MOTION)
        {
            currentFeatureView = new MotionFeatureView(featureViewsContainer,
                    animationModel.motion, this);
        }
        else if (feature == Feature.SPEED)
        {
            // The speed panel gets the current speed and the bounds computed in initialize.
            currentFeatureView = new SpeedFeatureView(featureViewsContainer,
                    speed, minMaxSpeed.x, minMaxSpeed.y);
            ((SpeedFeatureView) currentFeatureView).setListener(this);
        }
        else if (currentFeature == Feature.PHOTO)
        {
            try
            {
                // The photo panel gets the picked, unfiltered bitmaps and the index now on screen,
                // so it can highlight it.
                Bitmap[] images = getSelectedImageBitmaps();
                int selectedImageId = animationView.getCurrentlyShownImageIndex();
                currentFeatureView = new PhotoFeatureView(featureViewsContainer,
                        (ViewGroup) findViewById(R.id.root),
                        images, selectedImageId, this);
            } catch (RuntimeException e)
            {
                // If the panel fails to build, currentFeatureView keeps the previous panel.
                e.printStackTrace();
            }
        }
        else //recyclable
        {
            try
            {
                // The recyclable list is given the saved id and subId of this feature so it can
                // mark the current item.
                Point idSubIdForFeature = getSelectedIdSubIdForFeature(feature);
                currentFeatureView = new RecyclableFeatureView(featureViewsContainer,
                        feature, idSubIdForFeature.x, idSubIdForFeature.y, this);
                ((RecyclableFeatureView) currentFeatureView).setReshuffleContents(
                        reshufflePopUpEnabled,
                        findViewById(R.id.reshuffle_pop_image),
                        downUpSlidingNotification);
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            } catch (RuntimeException re)
            {
                re.printStackTrace();
            }
        }

        // Panels are swapped only when both exist; on the first selection there is no previous
        // panel to move.
        if (prevFeatureView != null && currentFeatureView != null)
        {
            VideoMakerPageHelper.bringCurrentFeatureViewToFront(featureScrollerView,
                    featureViewsContainer,
                    prevFeatureView.getView(),
                    currentFeatureView.getView());
        }

        // Choosing any feature clears a forced pause.
        resumeVideoAnimationForceFully();
    }

    @Override
    public void onMusicSelectionFromDeviceRequested() {
        try {
            Intent intent = new Intent(getApplicationContext(), MusicActivity.class);
            // Request code 101 is matched in onActivityResult, which reads the chosen path.
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            // Any failure to start the picker only shows a toast.
            Toast.makeText(context, "Problem occurred while selecting music", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFeatureSubItemSelected(Feature feature, int id, int subId, boolean reselected)
    {
        // The selection goes into the model first, because playNewAnimation and FilterTask read it
        // from there.
        setSelectedIdSubIdForFeature(feature, id, subId);

        //make a list of selected animation (if any) to animate
        if (feature == Feature.ANIMATION)
        {
            // The random animation id needs a fresh list; any other id empties the list.
            selectAnimationList();
        }

        //apply the selected animation
        if (feature != Feature.FILTER)
        {
            // Non-filter features only need the preview rebuilt, with the start indicator shown.
            playNewAnimation(true); //with start indicator
        }
        else
        {
            // Tapping the active filter again opens the intensity controller; a new filter starts
            // at full intensity and refilters every photo.
            if (reselected)
            {
                showFilterIntensityController();
            }
            else
            {
                filterIntensity = 1.0f;
                applyFilterWithEndAction(null, 0, numberOfImages - 1, null);
            }
        }
    }

    @Override
    public void onReshufflePopDisabled()
    {
        // Persisted in saveData, so the hint stays off on later visits.
        reshufflePopUpEnabled = false;
    }

    //</editor-fold>


    //<editor-fold desc="Motion Feature View callback">------------------------------------------------------------------------------

    @Override
    public void onMotionChanged(boolean motion)
    {
        // The photo category ignores motion toggles completely, with no message.
        if (memoryCategory != MemoryCategory.PHOTO)
        {
            // Shown to the user as a short sliding message before the preview restarts.
            animationModel.motion = motion;

            String text = "Motion is off";
            if (motion)
            {
                text = "Motion is on";
            }
            downUpSlidingNotification.perform(text);

            //apply changed
            playNewAnimation(true);
        }
    }

    //</editor-fold>


    //<editor-fold desc="Speed Feature View Callback ------------------------------------------------------------">

    @Override
    public void onSpeedChanged(float newSpeed)
    {
        // No clamping is done here; the value comes from the speed panel, which was given the
        // bounds.
        speed = newSpeed;
        playNewAnimation(true);
    }

    //</editor-fold>


    //<editor-fold desc="Photo Feature View Callback ------------------------------------------------------------">

    @Override
    public void onPhotoItemClicked(int index)
    {
    }

    /**
     * Jumps the preview to the photo picked in the strip.
     */
    @Override
    public void onPhotoSelected(int index)
    {
        //jump the animation controller to that particular image
        animationView.seekTo(index);
    }

    @Override
    public void onPhotoMoved(int fromIndex, int toIndex)
    {
        //Replace the selected items to new position
        PhotoSelectionActivity.moveSelectedPhoto(fromIndex, toIndex);

        //Replace the bitmap at both position
        ArrayList<Bitmap> bitmaps = new ArrayList<>(Arrays.asList(animatingBitmaps));
        bitmaps.remove(fromIndex);
        // The moved bitmap is read from the array, which is still unchanged at this point.
        // Example: [A,B,C,D,E] with fromIndex 1 and toIndex 3 becomes [A,C,D,E] after the remove,
        // then [A,C,D,B,E].
        bitmaps.add(toIndex, animatingBitmaps[fromIndex]);
        // The list has the same length as the array, so toArray fills the existing array in place
        // instead of allocating a new one.
        bitmaps.toArray(animatingBitmaps);
    }

    @Override
    public void onPhotoTouched()
    {
        // Touching the strip forces a pause and shows the play icon, and onResume will not undo
        // it.
        pauseVideoAnimationForceFully(true);
    }

    //</editor-fold>


    //<editor-fold desc="Filter controller fragment callback ----------------------------------------------------">

    @Override
    public void onVideoFilterFragmentFinish(VideoFilterControlFragment filterFragment, boolean
            fromDoneButton)
    {
        /**
         * If done button is clicked, apply new filter with new filter intensity
         * on the video animation
         */
        if (fromDoneButton && filterFragment.getFilterIntensity() != filterIntensity)
        {
            // Runs on the UI thread after the refiltered bitmaps are in place, then removes the
            // thumbnail and restarts the preview.
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    hideAnimationThumbnail();
                    resumeVideoAnimationForceFully();
                }
            };

            // The new value is stored before the task starts, because FilterTask reads the field
            // directly.
            filterIntensity = filterFragment.getFilterIntensity();
            applyFilterWithEndAction(r, 0, numberOfImages - 1, null);
        }
        else
        {
            // Cancel, or done with an unchanged intensity, needs no refiltering.
            hideAnimationThumbnail();
            resumeVideoAnimationForceFully();
        }

        /** Show feature view */
        featureScrollerView.setVisibility(View.VISIBLE);
        featureViewsContainer.setVisibility(View.VISIBLE);
        featureViewsContainer.animate().alpha(1f)
                .setDuration(filterFragment.getHideAnimationDuration())
                .start();
        featureScrollerView.animate().alpha(1f)
                .setDuration(filterFragment.getHideAnimationDuration())
                .start();
    }

    /**
     * Pauses the preview without the play icon, shows the thumbnail, adds the fragment, and fades
     * out the feature panels.
     */
    private void showFilterIntensityController()
    {
        //pause video animation
        pauseVideoAnimationForceFully(false);

        //show filter fragment
        showAnimationViewThumbnail();

        VideoFilterControlFragment fragment;
        // The fragment gets the thumbnail's animating ImageView and the unfiltered bitmap at the
        // current index, so its preview is built from the original photo.
        fragment = new VideoFilterControlFragment(
                filterIntensity,
                animationModel.filterId,
                animationModel.filterSubId,
                (ImageView) findViewById(R.id.animation_thumbnail_animating_image),
                getSelectedImageBitmap(animationView.getCurrentlyShownImageIndex()),
                getSupportFragmentManager(),
                this
        );
        // Added into its own holder view, on top of the preview.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.video_filter_control_fragment_holder, fragment).commit();

        //animate feature view
        featureScrollerView.animate().alpha(0f).setDuration(fragment.getShowAnimationDuration()).start();
        // Once faded, both panels are made invisible so they no longer take touches.
        featureViewsContainer.animate().alpha(0f)
                .setDuration(fragment.getShowAnimationDuration())
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        featureScrollerView.setVisibility(View.INVISIBLE);
                        featureViewsContainer.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    //</editor-fold>


    //<editor-fold desc="Frame Listener ------------------------------------------------------------------------>

    @Override
    public void onFrameWithLocationSelected(int frameId, int frameSubId)
    {
        // Permission is asked only until the user has answered once, because
        // onRequestPermissionsResult sets the flag on any answer.
        if (! sharedPrefs.getBoolean("user_already_know_about_location", false)
                && ! Place.isLocationPermissionGranted(context))
        {
            Place.requestForLocationPermission(this, 103);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 103 is the request code passed to requestForLocationPermission above.
        if (requestCode == 103 && grantResults != null)
        {
            // Location is fetched only if the permissions were really granted.
            if (UtilityClass.arePermissionsGranted(context, permissions))
            {
                // The dialog cannot be cancelled and stays until onRequestFinished dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Fetching location data ...");
                progressDialog.setCancelable(false);

                final Place place = new Place(context);
                place.setRequestTimeOut(2000);
                place.setLocationListener(new Place.LocationListener()
                {
                    @Override
                    public void onRequestFinished()
                    {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNewLocationSaved()
                    {
                        // A new location is shown by rebuilding the preview, so the frame text is
                        // redrawn.
                        playNewAnimation(true);
                    }
                });
                place.requestForNewLocation();
                // The dialog is shown after the request starts; onRequestFinished closes it.
                progressDialog.show();
            }
            // Set on every answer, granted or not.
            sharedPrefs.putBoolean("user_already_know_about_location", true);
        }
    }

    //</editor-fold>


    //<editor-fold desc="Activity Result ----------------------------------------------------------------------------">

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the music picker, request 101, carrying data is handled.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null)
        {
            try
            {
                try
                {
                    // The extra holds a file path; a missing path makes new File throw
                    // NullPointerException, which the inner catch swallows.
                    String musicPath = data.getStringExtra("setmusic");
                    animationModel.deviceMusicUri = Uri.fromFile(new File(musicPath));

                    // With the music list open, the list is told to mark the device track as
                    // selected.
                    if (currentFeatureView instanceof RecyclableFeatureView)
                    {
                        ((RecyclableFeatureView) currentFeatureView).performMusicSelection();
                        return;
                    }
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            } catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }
    //</editor-fold>


    //<editor-fold desc="Animation Controller">----------------------------------------------------------------------

    /**
     * This function calls the animation view methods to
     * run the video animation with all applied features
     */
    public void playNewAnimation(boolean showIndicator)
    {
        // Any runtime failure leaves the preview stopped with the thumbnail shown, since play is
        // never reached.
        try
        {
            // Stops first, then covers the view with the thumbnail until onAnimationStarted hides
            // it.
            animationView.stop();
            showAnimationViewThumbnail();

            //apply speed
            animationModel.speed = 1f / speed;

            /** update and configure animation view */
            animationView.setAnimatingBitmaps(animatingBitmaps);
            // The model and bitmaps must be set before configure, which builds playback from them.
            animationView.setAnimationModel(animationModel);
            animationView.configure();
            animationView.play();

            //show start indicator
            if (showIndicator)
            {
                // The start indicator appears only for changes made by the user, not the first
                // play.
                VideoMakerPageHelper.showAnimationStartIndicator(findViewById(R.id.animation_start_indicator));
            }
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    private void selectAnimationList()
    {
        // An animation id of -50 marks the random choice, which needs a generated list.
        if (animationModel.animationId == -50) //for random item
        {
            setRandomAnimationList();
        }
        else
        {
            // Any fixed choice clears the list, so the model has no list left from an earlier
            // random pick.
            animationModel.animationList.clear();
        }
    }

    private void setRandomAnimationList()
    {
        animationModel.animationList.clear();
        // The list is replaced, not added to, so repeated random picks do not pile up.
        animationModel.animationList.addAll(VideoMakerPageHelper.getRandomAnimationsList(this));
    }

    //</editor-fold>


    //<editor-fold desc="Media-files Selection -------------------------------------------------------------------">

    //get selected image bitmaps
    public Bitmap[] getSelectedImageBitmaps()
    {
        // Builds a new array from the shared selection list on each call; these are the unfiltered
        // photos, and the array is empty if nothing is selected.
        Bitmap[] bitmaps = new Bitmap[PhotoSelectionActivity.selectedPhotoItems.size()];

        for (int index = 0; index < PhotoSelectionActivity.selectedPhotoItems.size(); index ++)
        {
            bitmaps[index] = PhotoSelectionActivity.selectedPhotoItems.get(index).imageBitmap;
        }
        return bitmaps;
    }

    //get selected image at given position
    private Bitmap getSelectedImageBitmap(int position)
    {
        // An index outside the selection list gives null, which clears the ImageView that receives
        // it.
        if (position >= 0 && position < PhotoSelectionActivity.selectedPhotoItems.size())
        {
            return PhotoSelectionActivity.selectedPhotoItems.get(position).imageBitmap;
        }
        return null;
    }

    // Resume video animation without involving showing
    public void resumeVideoAnimationForceFully()
    {
        //hide play image
        findViewById(R.id.video_play_image).setVisibility(View.GONE);

        //resume
        animationView.resume();

        //reset
        animationViewForcefullyPaused = false;
    }

    //Pause video animation without involving showing
    private void pauseVideoAnimationForceFully(boolean showPlayImage)
    {
        //show play image
        if (showPlayImage && animationView.isAnimatable())
        {
            // The play icon appears only when asked for and when the view can animate; the filter
            // fragment pause passes false.
            findViewById(R.id.video_play_image).setVisibility(View.VISIBLE);
        }

        //pause
        animationView.pause();

        //set flag
        animationViewForcefullyPaused = true;
    }

    /**
     * Checks the selected item of every feature; motion, speed and photo map to (0, 0) in
     * getSelectedIdSubIdForFeature.
     */
    public boolean isAnyAnimationItemLocked()
    {
        //check: if some item is locked
        for (Feature feature : Feature.values())
        {
            Point idSubId = getSelectedIdSubIdForFeature(feature);
            // ThisApplication decides whether that id, subId and feature pair is locked.
            if (((ThisApplication) getApplicationContext())
                    .ifLockedItemSelected(idSubId.x, idSubId.y, feature))
            {
                return true;
            }
        }
        return false;
    }

    //</editor-fold>


    //<editor-fold desc="Filter--------------------------------------------------------------------------------">

    //Background thread for applying filter on images
    private class FilterTask extends Thread
    {
        /**
         * Runs on the UI thread after the bitmaps are swapped in, and only if the task was not
         * cancelled.
         */
        public Runnable endAction;
        private int fromPosition;
        private int toPosition;
        /**
         * When null, the preview is sought to the image now on screen.
         */
        public Integer animationSeekPosition;
        Handler handler;

        FilterTask(Runnable endAction, int fromPosition, int toPosition, Integer
                animationSeekPosition)
        {
            // Created in the constructor on the UI thread, so its posts run on the main looper.
            this.handler = new Handler();
            this.endAction = endAction;
            this.fromPosition = fromPosition;
            this.toPosition = toPosition;
            this.animationSeekPosition = animationSeekPosition;
        }

        /**
         * Must be called from the UI thread: it blocks touches and shows the loading bar, and both
         * are undone by the posted runnable.
         */
        public void execute()
        {
            //disable touch
            setTouchEnabled(false);

            //show loading bar
            findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);

            start();
        }

        /**
         * Indicates whether or not this task was canceled. Set on the UI thread, read by the loop.
         */
        private volatile boolean cancelled;

        /**
         * Marks this task as cancelled; the running filter loop stops and no result is applied.
         * The thread is never interrupted.
         */
        public void cancel(boolean mayInterruptIfRunning)
        {

            cancelled = true;
        }

        /**
         * Returns {@code true} if {@link #cancel(boolean)} has been called.
         */
        public boolean isCancelled()
        {
            return cancelled;
        }

        /**
         * Filters on this worker thread, then posts one runnable that swaps the results in on the
         * UI thread.
         */
        public void run()
        {
			int i;
            // Sized for all animating slots; slots outside the filtered range stay null and are
            // skipped when the results are applied.
            Bitmap[] finalBitmaps = new Bitmap[numberOfAnimatingImages];
			if (!isCancelled()) {
                try {
					// A single PhotoFilter serves the whole pass and is destroyed after the loop.
					PhotoFilter photoFilter = new PhotoFilter(context);
                    Bitmap[] bitmaps = getSelectedImageBitmaps();
                    int index;

                    // Every slot is filtered from the one source photo, bitmaps[0], cycling the
                    // template list; with 3 filters and 5 slots the filters used are 0, 1, 2, 0,
                    // 1.
                    if (multipleFiltersTemplate)
                    {
						i = 0;
						Bitmap bitmap = bitmaps[0];
						for (index = 0; index < numberOfAnimatingImages
								&& !isCancelled(); index++)
						{
							TwoValues filterIds = templateContent.multipleFilterList.get(i);
							finalBitmaps[index] = photoFilter.getFilteredBitmap((int) filterIds.val1,
									(int) filterIds.val2, bitmap, filterIntensity);
							i++;
							if (i >= templateContent.multipleFilterList.size()) {
								// Wraps back to the first filter when the list runs out.
								i = 0;
							}
						}
                    }
                    else
                    {

						// The single-filter path covers fromPosition to toPosition inclusive; the
						// cancel flag is checked before each photo.
						for (index = fromPosition; index <= toPosition
								&& !isCancelled(); index++)
						{
							finalBitmaps[index] = photoFilter.getFilteredBitmap(animationModel.filterId,
									animationModel.filterSubId, bitmaps[index], filterIntensity);
						}
                    }
					photoFilter.destroy();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try
            {
                // A cancelled task posts null so nothing is applied.
                final Bitmap[] finalBitmapArray = isCancelled()? null : finalBitmaps;
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again on the UI thread, because cancel may arrive after the
                        // post.
                        if (!isCancelled() && finalBitmapArray != null)
                        {
                            for (int index = 0; index < numberOfAnimatingImages; index++)
                            {
                                Bitmap bitmap = finalBitmapArray[index];
                                // A null slot keeps its previous bitmap.
                                if (bitmap != null)
                                {
                                    animatingBitmaps[index] = bitmap;
                                }
                            }

                            /** update and configure animation view */
                            try
                            {
                                animationView.setAnimatingBitmaps(animatingBitmaps);
                            } catch (NullPointerException e)
                            {
                                e.printStackTrace();
                            }

                            //seek animation to given position
                            int location = (animationSeekPosition == null) ? animationView.getCurrentlyShownImageIndex() : animationSeekPosition;
                            animationView.seekTo(location);

                            /** run optional end action */
                            if (endAction != null)
                            {
                                //run end action
                                endAction.run();
                            }
                        }

                        //hide loading bar
                        findViewById(R.id.loading_bar).setVisibility(View.GONE);

                        //enable touch
                        setTouchEnabled(true);
                    }
                });
            } catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void applyFilterWithEndAction(Runnable endAction, int fromPosition, int toPosition, Integer
            animationSeekPosition)
    {
        // The field keeps the latest task so doFinishingWork can cancel it.
        filterTask = new FilterTask(endAction, fromPosition, toPosition, animationSeekPosition);
        filterTask.execute();
    }

    //</editor-fold>


    //<editor-fold desc="Initialization & Saving Data">--------------------------------------------------------------

    private void initialize()
    {
        try
        {
            // context is set first because later steps and listeners use it.
            context = this;
            sharedPrefs = new SharedPrefs(this, SHARED_PREFS_NAME);
            // Missing key reads as true, which is the state after makeAsFreshStart.
            freshStart = sharedPrefs.getBoolean(FRESH_START_SP_KEY, true);

            animationViewForcefullyPaused = false;

            //Feature
            currentFeature = Feature.PHOTO;

            //fill bitmaps array
            animatingBitmaps = getSelectedImageBitmaps();
            // The count of picked photos sets both image counts.
            int images = animatingBitmaps.length;
			Log.d("Enter..Touch", "Enter..call or not..selectedImageBitmaps.." + images);

            numberOfImages = images;
            numberOfAnimatingImages = images;

            //check if template is need to applied
            if (templateId == TemplateData.NO_TEMPLATE_ID)
            {
                //use empty id
                animationModel = new AnimationModel();
            }
            else
            {
                //use template content
                templateContent = TemplateData.getTemplateContent(templateId);
                // The template's own model becomes the page model, and its settings are the
                // starting selections.
                animationModel = templateContent.anim;

                //if only one image has been selected, and template is of type multiple filters,
                //then use number of filters count as number of images.
                //Also save a duplicate copy of first bitmap
                if (numberOfImages == 1 && templateContent.isMultipleFiltersType())
                {
                    //apply duplicate logic
                    numberOfAnimatingImages = templateContent.multipleInstancesOfSinglePhoto;
                    // Confirms the duplicated single-photo mode that FilterTask reads.
                    multipleFiltersTemplate = true; //confirmed multiple types

                    //save first bitmap
                    Bitmap firstImage = animatingBitmaps[0];

                    // Every slot points at the same Bitmap object until FilterTask puts a filtered
                    // copy into each.
                    animatingBitmaps = new Bitmap[numberOfAnimatingImages];
                    for (int i = 0; i < numberOfAnimatingImages; i++)
                    {
                        animatingBitmaps[i] = firstImage;
                    }
                }
            }

            //if memory category is photo,
            //then remove motion feature
            if (memoryCategory == MemoryCategory.PHOTO)
            {
                //no motion
                animationModel.motion = false;
            }

            //set default speed
            speed = 1.0f;
            // A template overrides the default speed of 1.0.
            if (templateContent != null)
            {
                //use template's speed
                speed = templateContent.getSpeed();
            }

            //Estimate animation speed for minimum and maximum speed limit
            PointF minMaxSpeed = AnimationViewHelper.getAnimationSpeedBound(animationModel, numberOfAnimatingImages, memoryCategory);
            // The helper's bounds are reciprocals of user speed, so they are inverted and swapped;
            // for example bounds (0.25, 2) become (0.5, 4).
            this.minMaxSpeed = new PointF(1f / minMaxSpeed.y, 1f / minMaxSpeed.x);

            //Set default filter intensity
            filterIntensity = 1.0f;

            //Set animation
            setSavedData();

            //make default list if random animation selected
            if (animationModel.animationId == -50)
            {
                // Runs after setSavedData, so a restored random choice also gets a list.
                setRandomAnimationList();
            }

            //limit speed
            speed = Math.min(Math.max(speed, this.minMaxSpeed.x), this.minMaxSpeed.y);
            // After clamping, for example, a saved speed of 6 with bounds (0.5, 4) becomes 4; a
            // single image then resets it to 1.0.
            if (numberOfAnimatingImages == 1) //if only one image
            {
                speed = 1.0f;    //speed is fixed
            }

        } catch (RuntimeException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the template model is chosen, so saved values override template selections unless
     * this is a fresh start.
     */
    private void setSavedData()
    {
        // A fresh start keeps the template or default values.
        if (! freshStart)
        {
            //Set saved features values
            for (Feature feature : Feature.values())
            {
                //get default selected feature
                if (sharedPrefs.getInt("video_maker_page_default_feature_id",
                        currentFeature.getFeatureId()) == feature.getFeatureId())
                {
                    // The saved default feature id is compared with each feature; if nothing was
                    // saved, the default is the current id, so the feature stays as it is.
                    currentFeature = feature;
                }

                // With feature id N the keys are this prefix plus N, and N followed by id or
                // sub_id for list features.
                String key = "video_maker_page_feature_default_values" + feature.getFeatureId();
                if (feature == Feature.MOTION)
                {
                    //set default motion value
                    animationModel.motion = sharedPrefs.getBoolean(key, animationModel.motion);
                }
                else if (feature == Feature.SPEED)
                {
                    //set default speed value
                    speed = sharedPrefs.getFloat(key, speed);
                }
                else
                {
                    //get saved id and subId
                    int id = sharedPrefs.getInt(key + "id", 0);
                    // Missing values read as 0; features outside the five stored in the model are
                    // ignored by setSelectedIdSubIdForFeature.
                    int subId = sharedPrefs.getInt(key + "sub_id", 0);
                    setSelectedIdSubIdForFeature(feature, id, subId);
                }
            }

            //saved filter intensity
            filterIntensity = sharedPrefs.getFloat("video_maker_page_filter_intensity",
                    filterIntensity);

            //set device music path
            String musicPath = sharedPrefs.getString("video_maker_page_device_music_path", null);
            // Only a stored path replaces the model's device music.
            if (musicPath != null)
            {
                animationModel.deviceMusicUri = Uri.parse(musicPath);
            }

            //set reshuffle pop up set or not
            reshufflePopUpEnabled = sharedPrefs.getBoolean(
                    "video_maker_page_reshuffle_pop_up_enabled",
                    reshufflePopUpEnabled);
        }
    }

    /**
     * Called from onStop; it uses the same keys that setSavedData reads.
     */
    private void saveData()
    {
        try
        {
            //save default feature
            sharedPrefs.putInt("video_maker_page_default_feature_id",
                    currentFeature.getFeatureId());

            //Save default values for features
            for (Feature feature : Feature.values())
            {
                // Same key scheme as setSavedData, so each saved value is read back into its
                // feature.
                String key = "video_maker_page_feature_default_values" + feature.getFeatureId();
                if (feature == Feature.MOTION)
                {
                    sharedPrefs.putBoolean(key, animationModel.motion);
                }
                else if (feature == Feature.SPEED)
                {
                    sharedPrefs.putFloat(key, speed);
                }
                else
                {
                    //save selected id and subId
                    try
                    {
                        Point idSubId = getSelectedIdSubIdForFeature(feature);
                        sharedPrefs.putInt(key + "id", idSubId.x);
                        sharedPrefs.putInt(key + "sub_id", idSubId.y);
                    } catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    } catch (RuntimeException re)
                    {
                        re.printStackTrace();
                    }
                }
            }

            //save filter intensity
            sharedPrefs.putFloat("video_maker_page_filter_intensity", filterIntensity);

            //Set device music path
            if (animationModel.deviceMusicUri != null)
            {
                // Written only when device music is set; otherwise any earlier stored path stays.
                sharedPrefs.putString("video_maker_page_device_music_path",
                        animationModel.deviceMusicUri.toString());
            }

            //set reshuffle pop up set or not
            sharedPrefs.putBoolean("video_maker_page_reshuffle_pop_up_enabled", reshufflePopUpEnabled);

        } catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps a feature to its id and subId fields in the model; any other feature gives (0, 0).
     */
    private Point getSelectedIdSubIdForFeature(Feature feature)
    {
        int id = 0, subId = 0;
        if (feature == Feature.ANIMATION)
        {
            id = animationModel.animationId;
            subId = animationModel.animationSubId;
        }
        else if (feature == Feature.PARTICLE)
        {
            id = animationModel.particleId;
            subId = animationModel.particleSubId;
        }
        else if (feature == Feature.FRAME)
        {
            id = animationModel.frameId;
            subId = animationModel.frameSubId;
        }
        else if (feature == Feature.FILTER)
        {
            id = animationModel.filterId;
            subId = animationModel.filterSubId;
        }
        else if (feature == Feature.MUSIC)
        {
            id = animationModel.musicId;
            subId = animationModel.musicSubId;
        }
        return new Point(id, subId);
    }

    /**
     * Writes the pair into the model fields for that feature; any other feature is left unchanged.
     */
    private void setSelectedIdSubIdForFeature(Feature feature, int id, int subId)
    {
        if (feature == Feature.ANIMATION)
        {
            animationModel.animationId = id;
            animationModel.animationSubId = subId;
        }
        else if (feature == Feature.PARTICLE)
        {
            animationModel.particleId = id;
            animationModel.particleSubId = subId;
        }
        else if (feature == Feature.FRAME)
        {
            animationModel.frameId = id;
            animationModel.frameSubId = subId;
        }
        else if (feature == Feature.FILTER)
        {
            animationModel.filterId = id;
            animationModel.filterSubId = subId;
        }
        else if (feature == Feature.MUSIC)
        {
            animationModel.musicId = id;
            animationModel.musicSubId = subId;
        }
    }

    //</editor-fold>

    @Override
    public void onBackPressed()
    {
        // Goes through finish so the exit transition and finishing work run.
        finish();
    }

    @Override
    public void onStop()
    {
        // Saved on every stop, so the selections survive when the screen goes to the background.
        saveData();
        super.onStop();
    }

    @Override
    public void finish()
    {
        super.finish();
        // The exit transition is set right after finish.
        overridePendingTransition(R.anim.activity_animation_enter1, R.anim.activity_animation_leave1);

        doFinishingWork();
    }

    /**
     * Cancels filtering, turns off the fresh start, and leaves the preview stopped behind its
     * thumbnail.
     */
    private void doFinishingWork()
    {
        //end filter task
        if (filterTask != null)
        {
            // Sets only the cancel flag; the thread checks it between photos and before applying
            // results.
            filterTask.cancel(false);
        }

        //Turn of fresh start
        if (sharedPrefs != null)
        {
            // The next open restores saved selections unless makeAsFreshStart clears this again.
            sharedPrefs.putBoolean(FRESH_START_SP_KEY, false);
        }

        //show animation thumbnail
        if (animationView != null)
        {
            try
            {
                // Any failure in building the thumbnail is ignored, so the animation still gets
                // stopped.
                showAnimationViewThumbnail();
            } catch (Exception e)
            {
                //do nothing
            }

            //stop animation
            animationView.stop();
        }
    }

    /**
     * Shows the unfiltered photo and the current, possibly filtered, bitmap at the index on
     * screen, both fully opaque.
     */
    private void showAnimationViewThumbnail()
    {
		Log.d("Enter..Touch", "Enter..Thumbnail...1");
        ImageView mainImage = findViewById(R.id.animation_thumbnail_main_image);
        ImageView animatingImage = findViewById(R.id.animation_thumbnail_animating_image);
        mainImage.setVisibility(View.VISIBLE);
        animatingImage.setVisibility(View.VISIBLE);
        mainImage.setAlpha(1f);
        animatingImage.setAlpha(1f);
        int imageIndex = animationView.getCurrentlyShownImageIndex();
        mainImage.setImageBitmap(getSelectedImageBitmap(imageIndex));
        // The index from the view must fall inside animatingBitmaps.
        animatingImage.setImageBitmap(animatingBitmaps[imageIndex]);
    }

    /**
     * Hides both thumbnail images so the live preview shows through.
     */
    public void hideAnimationThumbnail()
    {
		Log.d("Enter..Touch", "Enter..Thumbnail...2");
        ImageView mainImage = findViewById(R.id.animation_thumbnail_main_image);
        ImageView animatingImage = findViewById(R.id.animation_thumbnail_animating_image);
        mainImage.setVisibility(View.GONE);
        animatingImage.setVisibility(View.GONE);
    }

    /**
     * Always returns false, so the processing page is told not to add a watermark.
     */
    public boolean isWatermarkEnabled() {
        MemoryCategory category = MemoryCategory.PHOTO;
        return false;
    }

    public static void makeAsFreshStart(Context context)
    {
        // Static, so another screen can reset this page before it is opened; the removed key then
        // reads as true.
        new SharedPrefs(context, SHARED_PREFS_NAME).remove(FRESH_START_SP_KEY);
    }
}
