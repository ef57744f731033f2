// Stand-in for ImageCropView (not served here): an ImageView that shows an image file behind a
// centred crop frame of the set aspect ratio and crops the part of the image inside the frame.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCropView extends ImageView {
    private final Paint shade = new Paint();
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        shade.setColor(0x99000000);
    }

    /** Shows the image in that file (nothing when it can't be read). */
    public void setImageFilePath(String path) {
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = null;
        }
        setImageBitmap(bitmap);
        fit();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        fit();
    }

    /** The matrix from image pixels to view pixels. */
    public Matrix getImageViewMatrix() {
        return new Matrix(displayMatrix);
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        displayMatrix.set(matrix);
        super.setImageMatrix(matrix);
    }

    /**
     * The part of the image under the crop frame, at the image's own resolution. Before the view
     * has a size, the largest centred part of the image with the aspect ratio.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        RectF area;
        if (getWidth() == 0 || getHeight() == 0) {
            area = centred(bitmap.getWidth(), bitmap.getHeight());
        } else {
            area = frame();
            Matrix inverse = new Matrix();
            displayMatrix.invert(inverse);
            inverse.mapRect(area);
            if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                return null;
            }
        }
        int x = (int) area.left, y = (int) area.top;
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(area.width()))),
                Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(area.height()))));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    /** Dims the view outside the crop frame. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame(), Path.Direction.CW);
        canvas.drawPath(outside, shade);
    }

    /** Scales the image to cover the crop frame and centres it there. */
    private void fit() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF frame = frame();
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    private RectF frame() {
        return centred(getWidth(), getHeight());
    }

    /** The largest rectangle with the aspect ratio centred in a width x height area. */
    private RectF centred(float width, float height) {
        float w = Math.min(width, height * aspectX / aspectY);
        float h = w * aspectY / aspectX;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }
}
