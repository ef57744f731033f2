/*
 * Decodes images from resources, assets and file paths into bitmaps and reshapes them through
 * downsampling, EXIF rotation fixes, square crops over a blurred backdrop, flips, masks and
 * background fills. The instance decode methods share one BitmapFactory.Options object, and each
 * method that changes inSampleSize or inJustDecodeBounds sets it back afterwards, so the next call
 * starts from the constructor's defaults. The path pipeline runs getImageSize, then
 * getInSampleSize, then the decode, then getBitmapFixingExifOrientation. The cropped variants
 * continue through getCenterCroppedBitmap, scaling and getBitmapWithBackgroundColor, and recycle
 * each intermediate whose identity differs from the next stage's result. The static methods need
 * no context and work on bitmaps already in memory.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection.ImageBlur;
import com.fenbeza.anniversaryslideshowmaker.storymaker.PhotoSelection.ImageUtils;

import java.io.IOException;
import java.io.InputStream;

public class BitmapOperation {
    private Context context;
    /**
     * Shared by every instance decode, so calls on one instance depend on each other through its
     * mutable fields, and any method that alters a field must restore it.
     */
    private BitmapFactory.Options bitmapFactOptions;

    public BitmapOperation(Context context) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...0..");
        this.context = context;
        bitmapFactOptions = new BitmapFactory.Options();
        bitmapFactOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inScaled false keeps resource decodes at their stored pixel size instead of scaling them
        // for screen density.
        bitmapFactOptions.inScaled = false;
        bitmapFactOptions.inSampleSize = 1;
        bitmapFactOptions.inJustDecodeBounds = false;
        bitmapFactOptions.inDither = true;
        // ColorSpace and inPreferredColorSpace exist only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bitmapFactOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
    }

    public Bitmap getBitmapFromResource(int resId) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...1..");
        return getBitmapFromResource(resId, -1, -1);
    }

    public Bitmap getBitmapFromResource(int resId, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...2..");

        // Sampling applies only when both targets are positive, so the -1 pair from the
        // one-argument overload decodes at full size.
        if (width > 0 && height > 0) {
            bitmapFactOptions.inSampleSize = getInSampleSize(null, resId, width, height);
        }

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, bitmapFactOptions);
        // Reset so a later decode on this instance is not shrunk by this call's factor.
        bitmapFactOptions.inSampleSize = 1;
        return bitmap;
    }


    /**
     * Returns null when the asset can't be opened or decoded: open errors are swallowed, and other
     * throwables are printed after the stream is closed.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...3..");
        Bitmap bitmap = null;
        try {
            InputStream inputStream = context.getAssets().open(strName);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, bitmapFactOptions);
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                // Rethrown after closing so the outer Throwable catch prints it and the method
                // still returns null.
                throw th;
            }
        } catch (IOException ignored) {

        } catch (Throwable th) {
            th.printStackTrace();
        }

        return bitmap;
    }


    public Bitmap getBitmapFromPath(String path) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...4..");
        return getBitmapFromPath(path, -1, -1);
    }

    public Bitmap getBitmapFromPath(String path, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...5..");
        return getBitmapFromPath(path, width, height, true);
    }

    public Bitmap getBitmapFromPath(String path, int width, int height, boolean fixRotation) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...6..");
        if (width > 0 && height > 0) {
            bitmapFactOptions.inSampleSize = getInSampleSize(path, null, width, height);
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapFactOptions);
        bitmapFactOptions.inSampleSize = 1;

        // The original is recycled only when a new rotated bitmap was made, because
        // getBitmapFixingExifOrientation returns the same instance when no change is needed or
        // when rotation fails.
        if (fixRotation) {
            Bitmap fixedBitmap = getBitmapFixingExifOrientation(path, bitmap);
            if (bitmap != fixedBitmap) {
                bitmap.recycle();
            }
            return fixedBitmap;
        }

        return bitmap;
    }

    public Bitmap getCenterCroppedBitmapFromPath(String path, int sqrPixel) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...7..");

        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...3.." + path);
        // Decodes downsampled toward sqrPixel, crops to a 640×640 square, then scales that square
        // to sqrPixel on each side.
        Bitmap tempBitmap = getBitmapFromPath(path, sqrPixel, sqrPixel);
        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...1-2.Width..."+tempBitmap.getWidth()+"....Height.."+tempBitmap.getHeight());

        Bitmap tempBitmapCrop = getCenterCroppedBitmap(tempBitmap);
        if (tempBitmap != tempBitmapCrop) {
            tempBitmap.recycle();
        }

        Bitmap resized = Bitmap.createScaledBitmap(tempBitmapCrop, sqrPixel, sqrPixel, true);
        if (tempBitmapCrop != resized) {
            tempBitmapCrop.recycle();
        }

        return resized;
    }

    public Bitmap getCenterCroppedBitmapFromPathWithBackgroundColor(String path, int sqrPixel, int backColor) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...8..");
        Bitmap croppedBitmap = getCenterCroppedBitmapFromPath(path, sqrPixel);
        Bitmap bitmapWithBackground = getBitmapWithBackgroundColor(croppedBitmap, backColor);

        // getBitmapWithBackgroundColor returns its input unchanged for a transparent color, so
        // recycling only a different instance avoids freeing the returned bitmap.
        if (croppedBitmap != bitmapWithBackground) {
            croppedBitmap.recycle();
        }

        return bitmapWithBackground;
    }

    public int getInSampleSize(String filePath, Integer resID, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...9..");
        Size imageSize = getImageSize(filePath, resID);
        return getInSampleSize(imageSize.getWidth(),imageSize.getHeight(),width, height);
    }

    public Size getImageSize(String filePath) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...10..");
        return getImageSize(filePath, null);
    }

    public Size getImageSize(String filePath, Integer resId) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...11..");
        // With inJustDecodeBounds set, the decoder reads only the header and fills
        // outWidth/outHeight without allocating pixels; it is cleared afterwards because a decode
        // with it still set returns no bitmap.
        bitmapFactOptions.inJustDecodeBounds = true;

        // A non-null path takes precedence; resId is used only when filePath is null.
        if (filePath != null) {
            BitmapFactory.decodeFile(filePath, bitmapFactOptions);
        } else {
            BitmapFactory.decodeResource(context.getResources(), resId, bitmapFactOptions);
        }

        bitmapFactOptions.inJustDecodeBounds = false;

        return new Size(bitmapFactOptions.outWidth, bitmapFactOptions.outHeight);
    }

    /**
     * Finds the largest power of two that keeps both halved dimensions at or above the request
     * once divided. For 4000×3000 and 640×640 the halves are 2000×1500: factor 1 passes, so it
     * doubles to 2; at 2 they are 1000×750, still at least 640, so it doubles to 4; at 4 the width
     * half is 500, so the loop stops at 4 and the decode is 1000×750. An image already within the
     * request returns 1.
     */
    private int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...12..");
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap getBitmapFixingExifOrientation(String photoPath, Bitmap bitmap) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...13..");
        Matrix matrix;
        try {
            int orientation = getExifOrientation(photoPath);

            // 0 marks an EXIF read failure from getExifOrientation; both 0 and ORIENTATION_NORMAL
            // leave the bitmap as is.
            if (orientation != 0 && orientation != ExifInterface.ORIENTATION_NORMAL) {
                matrix = getMatrixForExifOrientation(orientation);
                try {
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                    return bitmap;
                }
            }

            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Builds the matrix that undoes each EXIF orientation: a mirror, a rotation, or for the
     * transpose cases a rotation followed by a horizontal mirror; any other value, including
     * normal, yields the identity.
     */
    public static Matrix getMatrixForExifOrientation(int orientation) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...14..");
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1f, 1f);
                return matrix;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1f, -1f);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180f);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90f);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90f);
                return matrix;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90f);
                matrix.postScale(-1f, 1f);
                return matrix;

            default:
                return matrix;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90f);
                matrix.postScale(-1f, 1f);
                return matrix;
        }
    }

    public static int getExifOrientation(String photoPath) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...15..");
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            // A missing tag reads as ORIENTATION_NORMAL, while an unreadable file returns 0
            // instead.
            return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Scales so the longer side equals size and the other side keeps the aspect ratio: 1000×750
     * with size 640 gives 640×round(640×0.75), which is 640×480.
     */
    public static Bitmap createResizedBitmap(Bitmap bitmap,int size) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...16..");
        int width;
        int height;
        if (bitmap.getWidth() == bitmap.getHeight()) {
            width = size;
            height = size;
        } else {
            if (bitmap.getHeight() > bitmap.getWidth()) {
                width = Math.round(size *
                        ((float) bitmap.getWidth() / bitmap.getHeight()));
                height = size;
            } else {
                width = size;
                height = Math.round(size *
                        ((float) bitmap.getHeight() / bitmap.getWidth()));
            }
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getCenterCroppedBitmap(Bitmap bitmap) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...17..");
        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...1.");
        return getCenterCroppedBitmap(bitmap, -1);
    }

    public static Bitmap getCenterCroppedBitmap(Bitmap bitmap, int size) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...18..");

        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        Log.d("Enter..Touch", "Enter..BitmapOperation...width.." + bitmap.getWidth());
        Log.d("Enter..Touch", "Enter..BitmapOperation...height.." + bitmap.getHeight());

        Bitmap squareBitmap=bitmap;
        if(widthOrg==640&&heightOrg==640){
            // already at the target size
        }
        else{
            float widthAvailable = 640;
            float heightAvailable = 640;

            // The larger of the two ratios is used so the scaled image covers the square. For
            // 1000×750 the ratios are 0.64 and about 0.853, so it scales to about 853×640 with
            // startX about -106.7 and startY 0; the overhanging left and right strips fall outside
            // the 640×640 canvas and are cut off.
            float widthRatio=640.0f/widthOrg;
            float heightRatio=640.0f/heightOrg;
            float total=Math.max(widthRatio,heightRatio);

            // scale so the image covers the whole square, then center it
            float newWidth=widthOrg * total;
            float newHeight=heightOrg * total;

            float startX=(widthAvailable-newWidth)/2.0f;
            float startY=(heightAvailable-newHeight)/2.0f;

            RectF dest=new RectF(startX,startY,newWidth+startX,newHeight+startY);

            Bitmap transformedBitmap = Bitmap.createBitmap(640,
                    640, bitmap.getConfig());

            Canvas canvas = new Canvas(transformedBitmap);
            canvas.drawBitmap(bitmap, null, dest,null);

            squareBitmap=transformedBitmap;
        }
        Bitmap bitmaps=squareBitmap;
        try{
            // copy with true yields a mutable bitmap that can take a Canvas; if that copy throws,
            // it retries in RGB_565.
            bitmaps=bitmaps.copy(bitmaps.getConfig(),true);
        }catch(Exception e){
            System.out.println("exception");
            bitmaps=bitmaps.copy(Bitmap.Config.RGB_565,true);
            e.printStackTrace();
        }
        Canvas canvasBm=null;
        try{
            // If blurring or creating the canvas throws, canvasBm stays null and the overlay below
            // is skipped.
            Bitmap blurImage= ImageBlur.blurBitmap(bitmaps,25,true);
            canvasBm=new Canvas(blurImage);

        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        Paint paint=new Paint();
        Rect srcRect=new Rect(0,0,640,640);
        if(canvasBm!=null){
            try{
                // The original bitmap, passed through ImageUtils.transformBitmap with 640×640, is
                // drawn at the origin over the blurred image; errors are printed and the copy is
                // returned without the overlay.
                canvasBm.drawBitmap(ImageUtils.transformBitmap(bitmap,640,640,1.0f,0.0f),0.0f,0.0f,paint);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return bitmaps;
    }

    /**
     * Starts with a 180° rotation, then mirrors about the centre. "x" adds a vertical flip, so the
     * net result is a left-right mirror; "y" adds a horizontal flip, giving a top-bottom mirror;
     * any other string leaves just the 180° rotation. direction must be non-null.
     */
    public static Bitmap getFlippedBitmap(Bitmap bitmap, String direction) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...19..");
        Matrix matrix = new Matrix();
        matrix.postRotate(180);

        if (direction.equals("x")) {
            matrix.postScale(1, -1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        } else if (direction.equals("y")) {
            matrix.postScale(-1, 1, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getMaskedBitmap(Bitmap maskingBitmap, Bitmap mainBitmap) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...20..");
        return getMaskedBitmap(maskingBitmap, mainBitmap, 0);
    }

    /**
     * The output takes the mask's size. The mask is drawn first, then the main bitmap with DST_IN,
     * which keeps the mask's pixels with their alpha multiplied by the main bitmap's alpha. The
     * main bitmap is stretched to the canvas and rotated by rotation degrees about the centre, and
     * save/restore limits that rotation to this one draw.
     */
    public static Bitmap getMaskedBitmap(Bitmap maskingBitmap, Bitmap mainBitmap, float rotation) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...21..");
        Bitmap bitmap = Bitmap.createBitmap(maskingBitmap.getWidth(), maskingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        canvas.drawBitmap(maskingBitmap, 0f, 0f, paint);

        canvas.save();
        canvas.rotate(rotation, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mainBitmap, new Rect(0, 0, mainBitmap.getWidth(), mainBitmap.getHeight()),
                new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        canvas.restore();

        return bitmap;
    }

    public static Bitmap getBitmapWithBackgroundColor(Bitmap bitmap, int color) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...22..");
        // A transparent fill would change nothing, so the input itself is returned, not a copy.
        if (color == Color.TRANSPARENT) {
            return bitmap;
        }

        Bitmap bitmapWithBackgroundColor = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(bitmapWithBackgroundColor);
        canvas.drawColor(color);
        // The color is painted first so it shows through the bitmap's transparent areas.
        canvas.drawBitmap(bitmap, 0, 0, null);

        return bitmapWithBackgroundColor;
    }
}
