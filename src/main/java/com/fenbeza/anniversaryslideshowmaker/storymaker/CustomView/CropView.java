package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Darkens the whole view except a centered square whose side is 80% of the width.
 */
public class CropView extends View {
    private Paint paint = new Paint();

    public CropView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Create a path that will be the overlay
        Path overlayPath = new Path();
        overlayPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        // Calculate the rectangle coordinates for the square region
        int size = (int) (getWidth() * 0.8f); // Square side is 80% of the view width
        // The square is sized from the width only. In a 1000x1500 view it is 800 px with left 100
        // and top 350. A view shorter than the square leaves no dark band above or below.
        float left = (getWidth() / 2f) - (size / 2f);
        float top = (getHeight() / 2f) - (size / 2f);
        float right = left + size;
        float bottom = top + size;

        // Create a square region and add it to the path
        Path squarePath = new Path();
        squarePath.addRect(left, top, right, bottom, Path.Direction.CW);

        // Subtract the square region from the overlay path
        overlayPath.op(squarePath, Path.Op.DIFFERENCE);

        // Paint the overlay
        paint.setColor(Color.argb(150, 0, 0, 0)); // Semi-transparent black with 150 alpha
        // After the subtraction only the frame around the square is painted.
        canvas.drawPath(overlayPath, paint);

        super.onDraw(canvas);
    }
}
