/*
 * Draws its own track and progress bar in draw, beneath the stock seek bar, which is kept but
 * given transparent tints. The tint setters are intercepted: each records the list's default
 * colour for the custom drawing and passes a transparent tint to the superclass. In both-sided
 * mode the bar grows from the track's centre toward the thumb on either side and a dot marks the
 * centre; otherwise it runs from the left padding to the thumb.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatSeekBar;

public class BothSidedSeekBar extends AppCompatSeekBar {

  private Paint paint;
  private int progressHeight;
  private boolean useBothSideType = true;
  private int progressBgColor;
  private int progressColor;

  public BothSidedSeekBar(Context context) {
    super(context);
    setup();
  }

  public BothSidedSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setup();
  }

  public BothSidedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setup();
  }

  private void setup() {
    paint = new Paint();
    paint.setAntiAlias(true);
    // Both calls go through the overrides below, so yellow and gray become the initial custom
    // colours while the stock bars turn transparent.
    setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
    setProgressBackgroundTintList(ColorStateList.valueOf(Color.GRAY));
    progressHeight = convertDpToPixel(2, getContext());
  }

  public void setUseBothSideType(boolean useBothSideType) {
    this.useBothSideType = useBothSideType;
  }

  public void setProgressBackgroundColor(int progressBgColor) {
    this.progressBgColor = progressBgColor;
  }

  public void setProgressColor(int progressDrawColor) {
    this.progressColor = progressDrawColor;
  }

  @Override
  public void setProgressTintList(ColorStateList list) {
    setProgressColor(list.getDefaultColor());
    super.setProgressTintList(ColorStateList.valueOf(Color.TRANSPARENT));
  }

  @Override
  public void setProgressBackgroundTintList(ColorStateList list) {
    setProgressBackgroundColor(list.getDefaultColor());
    super.setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
  }
  @Override
  public void draw(Canvas canvas) {
    float x1 = getPaddingLeft();
    Rect rect=getThumb().getBounds();
    // The track is progressHeight tall and centred vertically on the thumb's bounds.
    float y1 = rect.centerY() - (progressHeight/2f);
    float x2 = getWidth() - getPaddingRight();
    float y2 = rect.centerY()+(progressHeight/2f);
    float halfX1 = x1 + (x2 - x1) / 2f;
    float halfY1 = y1 + (y2 - y1) / 2f;
    paint.setColor(progressBgColor);
    canvas.drawRect(x1, y1, x2, y2, paint);
    //paint background

    x2 =  rect.centerX()+getThumbOffset();
    // The bar's moving end is the thumb bounds' centre plus the thumb offset.
    int prog = getProgress();
    int max = getMax();
    if (useBothSideType){
      // Above half the maximum the bar spans centre to thumb, otherwise thumb to centre; with max
      // 100, progress 70 gives centre-to-thumb and 30 gives thumb-to-centre.
      if (prog > max / 2f) {
        x1 = halfX1 ;
      }else{
        x1 = rect.centerX()+getThumbOffset();
        x2 = halfX1 ;
      }
    }

    paint.setColor(progressColor);
    canvas.drawRect(x1, y1, x2, y2, paint);
    if (useBothSideType){
      // Centre marker radius is 1.4 times the track height.
      canvas.drawCircle(halfX1,halfY1,(progressHeight*1.4f),paint);
    }

    // The superclass draws last, so the thumb sits over the custom bars.
    super.draw(canvas);
  }

  private static int convertDpToPixel(float dp, Context context){
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // densityDpi/160 is the dp scale: at 480 dpi, 2dp becomes 6px.
    float px = dp * (metrics.densityDpi / 160f);
    return Math.round(px);
  }
}
