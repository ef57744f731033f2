package com.fenbeza.anniversaryslideshowmaker.storymaker.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/**
 * Screen, colour, permission and time helpers shared by the slideshow screens.
 */
public class UtilityClass {

    /**
     * Example: 14 dp at density 3 gives 42 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The display's width (x) and height (y) in pixels.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Draws the view as it is now into a new bitmap of its size. The view must be laid out.
     */
    public static Bitmap getBitmapOfView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * How far the scroll view can scroll to show the end of its child, 0 when all of it shows.
     */
    public static int getMaxScrollOfHorizontalScrollView(HorizontalScrollView scrollView) {
        if (scrollView.getChildCount() == 0) return 0;
        int visibleWidth = scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
        return Math.max(0, scrollView.getChildAt(0).getWidth() - visibleWidth);
    }

    /**
     * Alpha and channels from 0 to 1.
     */
    public static int getColor(float alpha, float red, float green, float blue) {
        return Color.argb(Math.round(alpha * 255), Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255));
    }

    public static boolean arePermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Example: 75000 ms gives "01:15", and 3723000 ms gives "1:02:03".
     */
    public static String stringForDuration(int millis) {
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
