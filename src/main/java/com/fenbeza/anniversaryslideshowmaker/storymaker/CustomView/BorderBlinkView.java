/*
 * Paints a text view with a two-tone dashed rounded border under its text: a 2dp dashed stroke in
 * the first colour, with a 1dp stroke in the second colour on top of it, both along the view's
 * full bounds.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

public class BorderBlinkView extends AppCompatTextView {

  Integer firstColor = Color.BLACK;
  Integer secondColor = Color.WHITE;

  public BorderBlinkView(Context context) {
    super(context);
  }

  public void setColors(int first, int second) {
    firstColor = first;
    secondColor = second;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (firstColor != null && secondColor != null) {
      float borderWidth = UtilityClass.convertDpToPixel(2, getContext());
      // Corner radius is 2.5% of the width, so a 400px-wide view gets 10px corners.
      float cornerSize = getWidth() * 0.025f;
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.STROKE);
      // Dashes and gaps are both 5dp from phase 0, and both strokes share this effect so the thin
      // line runs along the thick one.
      paint.setPathEffect(new DashPathEffect(new float[]{UtilityClass.convertDpToPixel(5, getContext()), UtilityClass.convertDpToPixel(5, getContext())}, 0));
      RectF rectangle = new RectF(0, 0, this.getWidth() - 0, this.getHeight() - 0);

      paint.setColor(firstColor);
      paint.setStrokeWidth(borderWidth);
      canvas.drawRoundRect(rectangle, cornerSize, cornerSize, paint);

      paint.setColor(secondColor);
      paint.setStrokeWidth(borderWidth / 2);
      canvas.drawRoundRect(rectangle, cornerSize, cornerSize, paint);
    }
    // The text is drawn last, over the border.
    super.onDraw(canvas);
  }
}
