/*
 * Lets the user build an ordered selection of photos from the device's albums or from a picked or
 * captured image, then opens the video maker once enough photos are chosen and every chosen photo
 * has finished loading. PhotoAlbums fills the album list and Photos fills the grid for the chosen
 * album, and both report back through their Listener callbacks. The onPhotoAdd, onPhotoMoved and
 * onPhotoRemove callbacks keep the static selectedPhotoItems list in step with the selection
 * strip, and each added item's loading work runs on one background thread. That static list is
 * shared state: onCreate replaces it, and clearAllData empties and nulls it when the page finishes
 * or is destroyed, so anything reading it later must allow for null.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbeza.anniversaryslideshowmaker.GeneralValues;
import com.fenbeza.anniversaryslideshowmaker.R;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Frame;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Animation.Frame.Place;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Camera.CameraActivity;
import com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView.ReorderLinearLayout;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Helper.Miscellaneous;
import com.fenbeza.anniversaryslideshowmaker.storymaker.SelectedMemoryCategoryInfo;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.FileOperation;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.PressedStateOnTouchListener;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;
import com.fenbeza.anniversaryslideshowmaker.storymaker.VideoMaker.VideoMakerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.aprilapps.easyphotopicker.EasyImage;
import pl.aprilapps.easyphotopicker.MediaFile;
import pl.aprilapps.easyphotopicker.MediaSource;

/**
 * Acts as the single listener for the album list, the photo grid and the selection strip, so every
 * change to the selection passes through the callbacks below.
 */
public class PhotoSelectionActivity extends AppCompatActivity implements View.OnClickListener, PhotoAlbums.Listener, Photos.Listener, PhotoSelectionAction.Listener {
    public Context context;
    /**
     * When true, leaving the page asks for confirmation even with nothing selected; closeThisPage
     * is the only reader here.
     */
    public boolean videoMakerPageOpenedAtLeastOnce = false;

    /**
     * The limits and texts are read from the singleton once, when the activity object is built, so
     * later changes to the category are not seen by this instance.
     */
    private SelectedMemoryCategoryInfo info = SelectedMemoryCategoryInfo.getInstance();
    private final int MIN_PHOTO = info.getMinPhoto();
    private final int MAX_PHOTO = info.getMaxPhoto();
    private final String SELECTION_NOTIFY_TEXT = info.getPhotoSelectionNotifyingText();
    private final String MIN_ALERT_TEXT = info.getMinAlertText();
    private final String MAX_ALERT_TEXT = info.getMaxAlertText();

    /**
     * Edge length in pixels of the square preview made for a picked image; it is static, so it is
     * shared by every instance.
     */
    public static int selectedSmallPreviewImageSize = 150;
    private int numberOfGrids = 4;

    private View albumButton;
    private TextView albumNameText, selectionNotifyTextView;
    private TextView noPhotosMessageText;

    private PhotoAlbums photoAlbums;
    private ListView photoAlbumsListView;
    private Photos photos;
    private RecyclerView photosGridRecyclerView;
    /**
     * Static so code outside this instance, such as moveSelectedPhoto, can reach it; onCreate
     * replaces it and clearAllData sets it to null.
     */
    public static List<SelectedPhotoItem> selectedPhotoItems;
    private PhotoSelectionAction photoSelectionAction;
    /**
     * One thread, so photo loads run one at a time in the order items were added.
     */
    private ExecutorService singleThreadExecutor;
    private Place location;
    private EasyImage easyImage;
    private ViewGroup activityRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selection);
        overridePendingTransition(R.anim.activity_animation_enter,R.anim.activity_animation_leave);

        FrameLayout mAdContainerView = findViewById(R.id.ad_view_container);
        mAdContainerView.post(new Runnable() {
            @Override
            public void run() {
                GeneralValues.loadBanner(PhotoSelectionActivity.this, mAdContainerView);
            }
        });

        context = this;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        location = new Place(context);

        // clearAllData here disposes of anything a previous instance left in the static list,
        // together with temp files. The flag is then reset so the later call from finish or
        // onDestroy clears this session's data as well.
        VideoMakerActivity.makeAsFreshStart(context);
        clearAllData();
        allDataCleared = false;

        activityRootView = findViewById(R.id.photo_selection_activity_root);
        selectionNotifyTextView = findViewById(R.id.selection_notifying_text_view);
        // The notice starts at 14dp converted to pixels and may auto-shrink in 1px steps down to
        // 1px, so a long count text shrinks instead of wrapping.
        int textSize = UtilityClass.convertDpToPixel(14f, context);
        selectionNotifyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(selectionNotifyTextView,
                1, textSize, 1, TypedValue.COMPLEX_UNIT_PX);
        getWindow().setNavigationBarColor(context.getResources().getColor(R.color.nav_bar_color));

        noPhotosMessageText = findViewById(R.id.no_photos_message);
        albumNameText = findViewById(R.id.album_name);
        albumButton = findViewById(R.id.album_button);
        albumButton.setOnTouchListener(new PressedStateOnTouchListener());
        albumButton.setOnClickListener(this);
        top_bar_back_button = findViewById(R.id.top_bar_back_button);
        top_bar_back_button.setOnClickListener(this);
        photoAlbumsListView = findViewById(R.id.photo_album_list);
        photosGridRecyclerView = findViewById(R.id.photos_grid_recycler_view);
        // Four columns in the photo grid.
        photosGridRecyclerView.setLayoutManager(new GridLayoutManager(this, numberOfGrids));

        // A fresh list is needed because the clearAllData call above left the field null.
        selectedPhotoItems = new ArrayList<>();
        photoSelectionAction = new PhotoSelectionAction(this, activityRootView, this);

        photoAlbums = new PhotoAlbums(context, photoAlbumsListView, this);
        photos = new Photos(context, photosGridRecyclerView, this);

        findViewById(R.id.tv_next).setOnClickListener(this);

        easyImage = new EasyImage.Builder(this)
        .setCopyImagesToPublicGalleryFolder(false)
        .setFolderName("EasyImage sample")
        .allowMultiple(true)
        .build();

        setPageTitle();
    }

    @Override
    public void onPause() {
        // Album and photo loads are cancelled while paused; onResume starts them again.
        photoAlbums.cancelLoading();
        photos.cancelLoading();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        clearAllData();
        // Loads already queued still run, and return at once as clearAllData disabled them.
        singleThreadExecutor.shutdown();
        super.onDestroy();
        // Stops any pending request held by the Place helper.
        location.cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-adds every item's view in list order, so the strip matches the list even if
        // moveSelectedPhoto reordered it while this page was in the background.
        if(selectedPhotoItems != null){
            ReorderLinearLayout selectedPhotosHolderLinearLayout =
                    photoSelectionAction.getSelectedPhotosHolderLinearLayout();
            selectedPhotosHolderLinearLayout.removeAllViews();

            for(int i=0;i<selectedPhotoItems.size();i++)
                selectedPhotosHolderLinearLayout.addView(selectedPhotoItems.get(i).selectionView);
        }

        // A reload on resume must not close the album list, so auto-hide is turned off before
        // loading the albums, then the selected album's photos.
        photoAlbums.setShouldBeHiddenIfNot(false);
        photoAlbums.load();
        photos.load(photoAlbums.getSelectedAlbumId());
        albumNameText.setText(photoAlbums.getSelectedAlbumName());
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if(vId == R.id.top_bar_back_button) closeThisPage();
        else if(vId == R.id.tv_next) goToVideoCreationPage();
        else if(vId == albumButton.getId()){
            // The album button toggles the album list between shown and hidden.
            if(photoAlbums.isHidden()) photoAlbums.show();
            else photoAlbums.hide();
        }
    }

    @Override
    public void onAlbumsLoaded(int albumCount) {
        // With no albums there is nothing to pick, so the button is hidden and the empty message
        // is shown instead.
        if(albumCount > 0){
            albumButton.setVisibility(View.VISIBLE);
            noPhotosMessageText.setVisibility(View.GONE);
        }else{
            noPhotosMessageText.setVisibility(View.VISIBLE);
            albumButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onListItemClick(View itemView, final int position, String albumId, String albumName) {
        // Marks that the album list should close once this album's photos arrive; onPhotosLoaded
        // checks the flag.
        photoAlbums.setShouldBeHiddenIfNot(true);
        albumNameText.setText(albumName);
        photos.load(albumId);
    }

    @Override
    public void onPhotosLoaded() {
        // Only hides after the user picks an album, not after the load started from onResume.
        if(photoAlbums.shouldBeHiddenIfNot())
            photoAlbums.hide();
    }

    @Override
    public void onGridItemClicked(final View view, int position, String imagePath, Bitmap bitmap) {

        // At the maximum, the check shows its alert and the tap adds nothing.
        boolean maxPhotoReached = maximumAllowedPhotosSelected();
        if(!maxPhotoReached){

            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bmOptions);

            // Press feedback: the tile shrinks to 90% over 90 ms, then grows back over another 90
            // ms.
            view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(90).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90).start();
                }
            }).start();

            photoSelectionAction.performPhotoSelection(imagePath,bitmap);
        }
    }

    @Override
    public void onPhotoAdd(SelectedPhotoItem selectedPhotoItem) {
        // The item's loader is queued behind the loads of earlier items before the item joins the
        // list; allPhotosLoaded later waits on each item's loaded state.
        singleThreadExecutor.execute(selectedPhotoItem.getPhotoLoadingRunnable());
        selectedPhotoItems.add(selectedPhotoItem);
        setPageTitle();
    }

    @Override
    public void onPhotoMoved(int firstPosition, int secondPosition) {
        // Example: a drag from position 0 to 2 applies the same move to the list that the strip
        // made.
        moveSelectedPhoto(firstPosition,secondPosition);
    }

    @Override
    public void onPhotoRemove(int position) {
        // Loading is disabled first, so a queued loader for this item returns at once instead of
        // doing work for a removed photo.
        selectedPhotoItems.get(position).disablePhotoLoading();
        selectedPhotoItems.remove(position);
        setPageTitle();
    }

    public static void moveSelectedPhoto(int firstPosition, int lastPosition){
        // The insert index applies to the list after the removal: [A,B,C,D] moved 0 to 2 becomes
        // [B,C,D] and then [B,C,A,D].
        selectedPhotoItems.add(lastPosition,selectedPhotoItems.remove(firstPosition));
    }

    private boolean maximumAllowedPhotosSelected(){
        // Only an exact match with MAX_PHOTO counts as full; when it does, the alert is shown
        // every time this is called.
        if(selectedPhotoItems.size() != MAX_PHOTO) return false;
        Miscellaneous.showSingleButtonDefaultAlert(context, "Maximum Photos", MAX_ALERT_TEXT, "OK");
        return true;
    }

    /**
     * Waits for all selected photos to load before running an action. check runs on the UI thread,
     * and the thread it starts does the polling so the UI stays responsive.
     */
    private class CheckPhotoLoadingWithEndAction extends Thread{

        Runnable endAction;
        ProgressDialog progressDialog;

        CheckPhotoLoadingWithEndAction(Runnable endAction){
            this.endAction = endAction;
        }

        public void check(){
            if(allPhotosLoaded()){
                if(endAction != null)
                    endAction.run();
            }else{
                // The spinner dialog cannot be cancelled, so the user cannot act on the page while
                // the wait runs.
                progressDialog = ProgressDialog.show(context, null,null);
                progressDialog.setContentView(new ProgressBar(context));
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Runs the polling loop in run below; a Thread can start only once, so each wait
                // needs a new instance, as goToVideoCreationPage makes.
                start();
            }
            return;
        }

        @Override
        public void run() {
            // Polls every 50 ms until all photos load or the dialog stops showing; interruptions
            // are ignored.
            while (!allPhotosLoaded() && progressDialog != null && progressDialog.isShowing()){
                try{Thread.sleep(50);}
                catch (Exception e){}
            }

            PhotoSelectionActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // endAction runs only if the dialog is still showing when this reaches the UI
                    // thread. If the dialog was dismissed some other way, or the page is gone
                    // (its selection cleared with it), the action is skipped.
                    if(progressDialog != null && progressDialog.isShowing() && !isDestroyed()){
                        progressDialog.dismiss();
                        if(endAction != null) endAction.run();
                    }
                }
            });
        }

        private boolean allPhotosLoaded(){
            // An empty list counts as all loaded. This reads the static list from a background
            // thread, so it takes the list once and holds its lock while clearAllData may empty
            // it; a list cleared to null, when the page is destroyed, ends the wait too.
            List<SelectedPhotoItem> items = selectedPhotoItems;
            if(items == null) return true;
            synchronized (items){
                for(int i=0;i<items.size();i++){
                    SelectedPhotoItem selectedPhotoItem = items.get(i);
                    if(!selectedPhotoItem.isPhotoLoaded()) return false;
                }
            }
            return true;
        }
    }

    private void goToVideoCreationPage(){

        // Below the minimum, an alert is shown and the page is not opened.
        if(selectedPhotoItems.size() < MIN_PHOTO){
            Miscellaneous.showSingleButtonDefaultAlert(this, "Minimum Photos", MIN_ALERT_TEXT, "OK");
            return;
        }

        // The video maker opens at once if every photo is loaded, otherwise after the loading
        // wait.
        new CheckPhotoLoadingWithEndAction(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(PhotoSelectionActivity.this, VideoMakerActivity.class));
            }
        }).check();
    }

    private void setPageTitle(){
        String text;
        // A single-photo limit gets a plain title; otherwise the count is shown, e.g. 2 of 5 gives
        // "Add Photos (2/5)".
        if(MAX_PHOTO <= 1) text = "Add Photo";
        else{
            if(selectedPhotoItems.size() > 0) text = "Add Photos ("+selectedPhotoItems.size()+"/"+MAX_PHOTO+")";
            else text = "Add Photos (0/"+MAX_PHOTO+")";
        }
        selectionNotifyTextView.setText(text);
    }

    private boolean ifAlreadyHasCameraPermission(){
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForCameraPermission(){
        String[] permissionsToAsk = {Manifest.permission.CAMERA};
        // Request code 101 is the one matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissionsToAsk, 101);
    }

    private void takePhotoFromCamera(){
        Intent intent = new Intent(this, CameraActivity.class);
        // Result code 201 identifies this camera request.
        startActivityForResult(intent,201);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 101){
            // Only the first result is checked, matching the one permission asked for in
            // requestForCameraPermission.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takePhotoFromCamera();
            else{
                // On API 23 and later, a denial without a rationale to show means the system will
                // not ask again, so the user is offered the app settings instead of a toast.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !shouldShowRequestPermissionRationale(permissions[0])){
                    Miscellaneous.createDoubleButtonAlert(this,
                            null, "You must allow to take pictures and record video from Settings",
                            "Settings", "Cancel", new Miscellaneous.AlertButtonClickListener() {
                                @Override
                                public void onClick(int buttonIndex) {
                                    // Button index 1 opens the app settings; any other index just
                                    // closes the alert.
                                    if(buttonIndex == 1){
                                        Miscellaneous.openAppSettings(PhotoSelectionActivity.this);
                                    }
                                }
                            });
                }else{
                    Toast.makeText(this, "You must allow to take pictures and record video", Toast.LENGTH_LONG).show();
                }
            }
        }else{
            // Other request codes go to the superclass, and any exception it throws is dropped.
            try{super.onRequestPermissionsResult(requestCode, permissions, grantResults);}
            catch (Exception e){}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage checks whether this result is its own; only the first returned file is used.
        easyImage.handleActivityResult(requestCode, resultCode, data, this, new EasyImage.Callbacks() {
            @Override
            public void onMediaFilesPicked(MediaFile[] mediaFiles, MediaSource source) {
                if(mediaFiles.length > 0){
                    Bitmap previewBitmap;
                    try{
                        BitmapOperation bitmapOperation = new BitmapOperation(context);
                        // The image is decoded at about 150 px, cropped to a centre square, then
                        // scaled to exactly 150x150. Each step may return its input bitmap, so an
                        // intermediate is recycled only when a new bitmap replaced it.
                        Bitmap originalBitmap = bitmapOperation.getBitmapFromPath(
                                mediaFiles[0].getFile().toString(),
                                selectedSmallPreviewImageSize,
                                selectedSmallPreviewImageSize);
                        Log.d("Enter..Touch","Enter..BitmapOperation...CroppedBitmap...1-1.");
                        Bitmap croppedBitmap = BitmapOperation.getCenterCroppedBitmap(originalBitmap);
                        if(originalBitmap != croppedBitmap) originalBitmap.recycle();

                        previewBitmap = Bitmap.createScaledBitmap(croppedBitmap,
                                selectedSmallPreviewImageSize, selectedSmallPreviewImageSize, true);
                        if(croppedBitmap != previewBitmap) croppedBitmap.recycle();
                    }catch (Exception e){
                        // Any failure while making the preview leaves it null, and then no photo
                        // is selected.
                        previewBitmap = null;
                    }

                    if(previewBitmap != null)
                        photoSelectionAction.performPhotoSelection(mediaFiles[0].getFile().toString(), previewBitmap);
                }else{
                    // An empty result only shows a message.
                    Toast.makeText(PhotoSelectionActivity.this, "Not Found", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onImagePickerError(Throwable error, MediaSource source) {
                error.printStackTrace();
            }

            @Override
            public void onCanceled(MediaSource source) {

            }
        });
    }

    FrameLayout top_bar_back_button;
    private void closeThisPage(){
        // Confirmation is asked only when something would be lost: a selected photo, or a visit to
        // the video maker.
        if(videoMakerPageOpenedAtLeastOnce || selectedPhotoItems.size() > 0){
            Miscellaneous.createDoubleButtonAlert(this, "Discard Changes",
                    "Are you sure you want to discard your current changes?",
                    "DISCARD", "NO",
                    new Miscellaneous.AlertButtonClickListener() {
                        @Override
                        public void onClick(int buttonIndex) {
                            if(buttonIndex == 1)
                                PhotoSelectionActivity.this.finish();
                        }
                    });
        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        closeThisPage();
    }

    @Override
    public void finish() {
        // Clearing here runs before the activity goes away; the flag makes the later call from
        // onDestroy do nothing.
        clearAllData();
        super.finish();
        // The exit animation must be set after super.finish to apply to this transition.
        overridePendingTransition(R.anim.activity_animation_enter1,R.anim.activity_animation_leave1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Guards clearAllData so its work runs once per session; onCreate resets it.
     */
    private boolean allDataCleared;
    private void clearAllData(){
        if(!allDataCleared){
            try{
                // Temp files are deleted first, then loaders are disabled and the list is emptied
                // under its lock, so the background wait never sees a half-cleared list.
                FileOperation.deleteAllTempFileAndFolders(this);
                if(selectedPhotoItems != null){
                    // Under the list's lock, as the loading wait may be reading it.
                    synchronized (selectedPhotoItems){
                        for(int i=0;i<selectedPhotoItems.size();i++)
                            selectedPhotoItems.get(i).disablePhotoLoading();

                        selectedPhotoItems.clear();
                    }
                    // A null list tells allPhotosLoaded to stop waiting and tells onResume to skip
                    // rebuilding the strip.
                    selectedPhotoItems = null;
                }
                // Frame texts saved by the user are discarded together with the selection.
                Frame.clearUserSavedFrameTexts();
                allDataCleared = true;
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
        }
    }
}
