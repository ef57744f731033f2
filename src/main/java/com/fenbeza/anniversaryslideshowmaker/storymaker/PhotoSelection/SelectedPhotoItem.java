/*
 * Holds one chosen photo and the work that turns it into a 640 by 640 bitmap. The constructor
 * builds a single Runnable that callers get from getPhotoLoadingRunnable() and run themselves. It
 * decodes mainImagePath, scales and centers it to cover the square, makes a mutable copy,
 * publishes it in imageBitmap and then sets photoLoaded. disablePhotoLoading() may be called from
 * another thread; the Runnable checks the flag at several points, and the last check shares the
 * item's lock with it, so after disable returns nothing new is published. mainImagePath must be
 * set before the Runnable runs, or it does nothing.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.BitmapOperation;

import java.io.File;

public class SelectedPhotoItem {
    public static final int IMAGE_WIDTH = 640;
    public static final int IMAGE_HEIGHT = 640;

    public String mainImagePath;
    public Bitmap imageBitmap;

    /**
     * Volatile because the thread running the Runnable sets it while other threads poll it through
     * isPhotoLoaded().
     */
    public volatile boolean photoLoaded = false;

    public File folder;
    public View selectionView;
    /**
     * Nothing in this class ever clears it, so a disabled item will not load even if its Runnable
     * is run again.
     */
    public volatile boolean photoLoadingDisabled = false;

    /**
     * Synchronized on the item so it cannot interleave with the publish block at the end of the
     * Runnable.
     */
    public synchronized void disablePhotoLoading() {
        photoLoadingDisabled = true;
    }

    public boolean isPhotoLoaded() {
        return photoLoaded;
    }

    public SelectedPhotoItem(final Context context) {
        photoLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    // Returns before any decoding when there is no path or loading was already
                    // disabled.
                    if (mainImagePath == null || photoLoadingDisabled) {
                        return;
                    }

                    BitmapOperation bp = new BitmapOperation(context);
                    bp.getBitmapFromPath(mainImagePath, IMAGE_WIDTH, IMAGE_HEIGHT);


                    // Second check after the first decode, so a disable that arrives during it
                    // skips the rest of the work.
                    if (photoLoadingDisabled) {
                        return;
                    }
                    Bitmap bitmap = ImageUtils.loadBitmapFromPath(mainImagePath);


                    // If the decode returns null, both sizes stay 0 and the later
                    // bitmap.getConfig() call throws; the outer catch absorbs that, so nothing is
                    // published.
                    int width = 0;
                    int height = 0;
                    try {

                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                    Bitmap resizedBitmap = null;
                    // Scales by the larger ratio so the image covers the square, then centers it
                    // and crops the overflow. For 1280x960 the ratios are 0.5 and 0.667, so it is
                    // drawn at about 853x640 with left -106.7 and top 0, cutting about 107 pixels
                    // from each side. An image already 640x640 is used as is.
                    if (!(width == IMAGE_WIDTH && height == IMAGE_HEIGHT)) {

                        float widthRatio = (float) IMAGE_WIDTH / (float) width;
                        float heightRatio = (float) IMAGE_HEIGHT / (float) height;

                        float scaleToUse = Math.max(widthRatio, heightRatio);
                        float bitmapWidth = (float) width * scaleToUse;
                        float bitmapHeight = (float) height * scaleToUse;

                        float left = (IMAGE_WIDTH - bitmapWidth) / 2.0f;
                        float top = (IMAGE_HEIGHT - bitmapHeight) / 2.0f;

                        // Initialize a new RectF instance
                        RectF rectF = new RectF(
                                left,
                                top,
                                bitmapWidth + left,
                                bitmapHeight + top
                        );
                        // Initialize a new Bitmap to create a scaled Bitmap object
                        resizedBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, bitmap.getConfig());
                        Canvas canvas = new Canvas(resizedBitmap);
                        canvas.drawBitmap(bitmap, null, rectF, null);
                    } else resizedBitmap = bitmap;

                    Bitmap realimage;
                    try {
                        // A mutable copy is what gets published; if copying in the source's config
                        // fails, RGB_565 is tried instead.
                        realimage = resizedBitmap.copy(resizedBitmap.getConfig(), true);
                    } catch (Exception e) {
                        System.out.println("exception");
                        realimage = resizedBitmap.copy(Bitmap.Config.RGB_565, true);
                        e.printStackTrace();
                    }

                    Canvas canvas = null;
                    Bitmap blurImage = null;
                    try {

                        blurImage = ImageBlur.blurBitmap(realimage, 25, true);

                        // get canvas
                        canvas = new Canvas(blurImage);
                    } catch (OutOfMemoryError E) {
                        E.printStackTrace();
                    } catch (Exception E) {
                        E.printStackTrace();
                    }

                    Paint paint = new Paint();

                    Rect rect = new Rect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
                    if (null != canvas) {
                        try {
                            canvas.drawBitmap(ImageUtils.resizeBitmap(bitmap, IMAGE_WIDTH, IMAGE_HEIGHT, 1, 0), 0, 0, paint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    paint.setColor(0x88ffffff);
                    paint.setStrokeWidth(120.0f);
                    paint.setTextSize(120.0f);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

                    // This is the last check before publishing, so a disable that arrives mid-work
                    // still wins; the lock keeps a disable from falling between check and publish.
                    synchronized (SelectedPhotoItem.this) {
                        if (photoLoadingDisabled) {
                            return;
                        }

                        SelectedPhotoItem.this.imageBitmap = realimage;
                        photoLoaded = true;
                    }

                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Created once in the constructor, so every call returns the same instance bound to this item.
     */
    private Runnable photoLoadingRunnable;

    public Runnable getPhotoLoadingRunnable() {
        return photoLoadingRunnable;
    }
}
