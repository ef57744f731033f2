package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.RotationGestureDetector;
import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FocusView extends View {
    /*
    * types of focus view
    *FOCUS_TYPE_NONE - indicate that no type of focus view is selected
    * FOCUS_TYPE_RADIAL - indicate that a radial focus view is selected
    * FOCUS_TYPE_LINEAR - indicates that a linear focus view is selected
    * */
    public final static int FOCUS_TYPE_NONE = 0, FOCUS_TYPE_RADIAL = 1, FOCUS_TYPE_LINEAR = 2;

    private String TAG = getClass().getName();

    /*holds the rect(in terms of ratio to view's dimension) used to set focus area initially*/
    private RectF defaultNormalizedFocusRect;
    /*holds the rotation used to set focus area initially*/
    private float defaultRotation = 0;

    /*holds two differently sized but same property FocusItems one for radial type of focus and other for linear
     * (Note: the scale used here is relative to the baseWidth and baseHeight thats why there are given what sizes they are currently, not actual size)*/
    private FocusItem radialFocusItem, linearFocusItem ;


    /*holds the set gesture listeners*/
    private ScaleGestureDetector scaleGestureDetector;
    private RotationGestureDetector rotationGestureDetector;
    private GestureDetector gestureDetector;

    /*holds all the lines of the rect of the view*/
    private List<Line> viewRectLines;
    /*holds the size the focus items were last set up for*/
    private int setUpWidth = -1, setUpHeight = -1;

    /*holds the object of the focus item in use which can be either radial or linear*/
    private FocusItem focusItem;

    /*holds the paint used to draw focus*/
    private Paint paint;

    /*holds the runnable and handler used for hiding focus view after a certain period of time*/
    private Runnable focusIndicatorHidingRunnable;
    private Handler focusIndicatorHandler;

    private FocusListener focusListener;

    /*indicates if the focusView is ready to be used*/
    public boolean viewReady = false;

    /*indicates if the focusView border lines are visible*/
    public boolean focusIndicatorVisible = true;

    /*indicates what type of focusView is used*/
    public int focusType = FOCUS_TYPE_NONE;

    /*holds the local variable where any changes are stored
     * NOTE:these are reset to the default value after each touch event*/
    public float transRotation = 0;
    public float transScale = 0;
    public float transX = 0;
    public float transY = 0;


    public FocusView(Context context) {
        super(context);
        setup();
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public FocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /*do all the required initialization of objects*/
    private void setup() {
        radialFocusItem = new FocusItem();
        linearFocusItem = new FocusItem();
        viewRectLines = new ArrayList<>();
        defaultNormalizedFocusRect = new RectF();
        gestureDetector = new GestureDetector(getContext(), new ScrollListener());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        rotationGestureDetector = new RotationGestureDetector(new RotationListener());

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UtilityClass.convertDpToPixel(2f, getContext()));
        paint.setAntiAlias(true);

        focusIndicatorHandler = new Handler();

        focusIndicatorHidingRunnable = new Runnable() {
            @Override
            public void run() {
                focusIndicatorVisible = false;
                invalidate();
            }
        };

        //make sure view is ready
        post(new Runnable() {
            @Override
            public void run() {
                viewReady = true;
                setFocusType(focusType);
            }
        });
    }

    /*set selected focus type*/
    public void setFocusType(int type) {
        focusType = type;

        //assign focusItem based on selected type
        if (type == FOCUS_TYPE_NONE) {
            focusItem = null;
        } else if (type == FOCUS_TYPE_RADIAL) {
            focusItem = radialFocusItem;
        } else if (type == FOCUS_TYPE_LINEAR) {
            focusItem = linearFocusItem;
        }

        if (viewReady) {
            setFocus();
        }
    }

    /*define a rect which will be used to set the initial FocusItem (normalized as ratio of view width and height)*/
    public void setDefaultNormalizedFocusRect(RectF normalizedFocusRect) {
        defaultNormalizedFocusRect = normalizedFocusRect;
    }

    /*define a rotation which will be used to set the initial FocusItem*/
    public void setDefaultRotation(float rotation) {
        defaultRotation = rotation;
    }

    /*define an interface to listen actual focus change events*/
    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    /*do the transVal reset required after each touch event*/
    private void resetTransValues() {
        transX = 0;
        transY = 0;
        transScale = 0;
        transRotation = 0;
    }

    /*set and validate focus*/
    private void setFocus() {
        //we will hide the focus view after 1.5sec of act
        focusIndicatorHandler.removeCallbacks(focusIndicatorHidingRunnable);
        focusIndicatorHandler.postDelayed(focusIndicatorHidingRunnable, 1500);
        focusIndicatorVisible = true;

        //add recent global changes to local changes as we do further validation for max scale and min scale
        //also validate positon parameter if it is in allowed area bound

        if (focusItem != null) {
            focusItem.center.x = focusItem.center.x + transX;
            focusItem.center.y = focusItem.center.y + transY;

            float maxX = getWidth();
            float maxY = getHeight();
            float minX = 0;
            float minY = 0;

            if (focusType == FOCUS_TYPE_RADIAL) {
                float focusSizeH = focusItem.baseWidth*focusItem.scale;
                float xtraArea = focusSizeH/2;

                //make sure you cant pull circle fully outside the specified view area bounds
                float xtraMarginRatio = 0.30f;
                // The centre may pass an edge by 0.2 of the diameter, e.g. a 100 px circle gets
                // bounds -20 to width + 20, keeping at least 30 px inside.
                xtraArea -= focusSizeH *xtraMarginRatio;

                minX = -xtraArea;
                maxX = getWidth()+xtraArea;
                minY = -xtraArea;
                maxY = getHeight()+xtraArea;
            }

            //relative position restriction logic
            if (focusItem.center.x < minX) {
                focusItem.center.x = minX;
            }
            if (focusItem.center.x > maxX) {
                focusItem.center.x = maxX;
            }
            if (focusItem.center.y < minY) {
                focusItem.center.y = minY;
            }
            if (focusItem.center.y > maxY) {
                focusItem.center.y = maxY;
            }

            //after we position the focusItem within valid region, we modify this item so that it
            //fits properly within the selected borders of linear view
            if (focusType == FOCUS_TYPE_LINEAR) {
                Line lineInViewBondsForPoint = getLineInViewBondsForPoint(focusItem.center);
                focusItem.center = lineInViewBondsForPoint.getMidPoint();
            }


            // Scale is clamped to the range set in onMeasure.
            focusItem.scale = focusItem.scale + transScale;
            if (focusItem.scale < focusItem.minScale) {
                focusItem.scale = focusItem.minScale;
            }

            if (focusItem.scale > focusItem.maxScale) {
                focusItem.scale = focusItem.maxScale;
            }



            // Java's % keeps the sign, so rotation stays strictly between -360 and 360.
            focusItem.rotation = (focusItem.rotation - transRotation) % 360;

        }

        invalidate();

        RectF newRect = new RectF();
        float rotation = 0f;

        if (focusItem != null) {
            newRect = focusItem.getRect();
            rotation = focusItem.rotation;
        }

        // With no focus item the listener gets an all-zero rect and rotation 0.
        if (focusListener != null)
            //focus event will get called with normalized values (ratio to view width and height)
            focusListener.onFocus(focusType, (newRect.left)/getWidth(),(newRect.top)/getHeight(), (newRect.right)/getWidth(), (newRect.bottom)/getHeight(), rotation, this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Detectors only store this event's deltas in the trans fields; setFocus applies them and
        // the reset stops the next event from applying them again.
        scaleGestureDetector.onTouchEvent(ev);
        rotationGestureDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);

        setFocus();
        resetTransValues();

        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusItem != null && focusIndicatorVisible) {
            RectF rect = focusItem.getRect();

            canvas.save();
            // Rotated about the item centre; the circle's diameter is the rect width, and a linear
            // band is twice the diagonal wide, so it spans the view at any rotation.
            canvas.rotate(focusItem.rotation, focusItem.center.x, focusItem.center.y);
            if (focusType == FOCUS_TYPE_RADIAL) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width()/2, paint);
            } else if (focusType == FOCUS_TYPE_LINEAR) {
                canvas.drawRect(rect, paint);
            }
            canvas.restore();
        }
    }


    /*return a line starting and ending at the point of intersection of a line passing through centre of rect(view) and the sides of rect(view)
    * which is always parallel to the current line*/
    private Line getLineInViewBondsForPoint(PointF point) {
        // Only the direction matters; intersections are with whole lines, so the length is
        // irrelevant.
        float yLen = 30;
        Line line = new Line(point.x-yLen, point.y, point.x+yLen, point.y);

        Line rotatedLine = lineAfterRotation(line, focusItem.rotation);

        List<PointF> intersectionPoints = new ArrayList<>();
        for (int i=0; i < viewRectLines.size(); i++) {
            Line rLine = viewRectLines.get(i);

            intersectionPoints.add(FocusView.lineLineIntersection(rotatedLine.getPoint1(),
                    rotatedLine.getPoint2(),
                    rLine.getPoint1(),
                    rLine.getPoint2()));
        }


        //sort the intersectionPoints so that the two point which will be in our Line will be at the beginning of the arrayList in ascending order of their distance from the centreofView.
        PointF centerViewPoint = new PointF(getWidth()/2.0F, getHeight()/2.0F);
        // Bubble sort by distance from the view centre; parallel edges give the Float.MAX_VALUE
        // point and sort last. At rotation 0 the top and bottom edges are parallel, leaving (0, y)
        // and (width, y), whose midpoint is (width/2, y).
        for (int lastIndexToSort = 0; lastIndexToSort < intersectionPoints.size(); lastIndexToSort++) {
            for (int i=1; i < intersectionPoints.size()-lastIndexToSort; i++) {
                PointF point1 = intersectionPoints.get(i-1);
                PointF point2 = intersectionPoints.get(i);

                float distPoint1FromCentre = (float) Math.sqrt(Math.pow(centerViewPoint.x-point1.x, 2) + Math.pow(centerViewPoint.y-point1.y,2));
                float distPoint2FromCentre = (float) Math.sqrt(Math.pow(centerViewPoint.x-point2.x, 2) + Math.pow(centerViewPoint.y-point2.y,2));

                if (distPoint1FromCentre > distPoint2FromCentre) {
                    Collections.swap(intersectionPoints, i-1, i);
                }
            }

        }

        Line solution = new Line(intersectionPoints.get(0).x, intersectionPoints.get(0).y, intersectionPoints.get(1).x, intersectionPoints.get(1).y);
        return solution;
    }

    /*intersection of two lines, each given by two points on it*/
    private static PointF lineLineIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        float a1 = p2.y - p1.y;
        float b1 = p1.x - p2.x;
        float c1 = p1.x * a1 + p1.y * b1;

        float a2 = p4.y - p3.y;
        float b2 = p3.x - p4.x;
        float c2 = p3.x * a2 + p3.y * b2;

        float denomenator = (a1 * b2 - a2 * b1);
        if (denomenator == 0) {
            return new PointF(Float.MAX_VALUE, Float.MAX_VALUE);
        }

        float intersectionX = (c1 * b2 - b1 *c2)/denomenator;
        float intersectionY = (a1 * c2 - a2 *c1)/denomenator;

        return new PointF(intersectionX, intersectionY);
    }

    /*rotate a point by a given rotation about another point*/
    private static PointF pointAfterRotation(PointF point, float rotation, PointF rotationCenter) {
        Matrix rotMatrix = new Matrix();
        // Matrix rotation is in degrees and turns clockwise on screen because y grows downward.
        rotMatrix.setRotate(rotation, rotationCenter.x, rotationCenter.y);

        float[] transformedPointVal = {point.x, point.y};
        rotMatrix.mapPoints(transformedPointVal);

        return new PointF(transformedPointVal[0], transformedPointVal[1]);
    }

    /*rotate the line at the given rotationCenter by the given rotation*/
    private static Line lineAfterRotation(Line line, float rotation, PointF rotationCenter) {
        PointF point1 = pointAfterRotation(new PointF(line.startX, line.startY), rotation, rotationCenter);
        PointF point2 = pointAfterRotation(new PointF(line.endX, line.endY), rotation, rotationCenter);
        return new Line(point1.x, point1.y, point2.x, point2.y);
    }

    /*rotate the line about its midpoint by the given rotation*/
    private Line lineAfterRotation(Line line, float rotation) {
        return FocusView.lineAfterRotation(line, rotation, line.getMidPoint());
    }

    /*sets up the radial and linear focus items and the view's border lines from the measured size*/
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        //a re-measure at the same size keeps the user's focus
        if (viewWidth == setUpWidth && viewHeight == setUpHeight) return;
        setUpWidth = viewWidth;
        setUpHeight = viewHeight;
        int supportSide = (viewWidth > viewHeight) ? viewHeight : viewWidth;

        //pythagoras theorem hypotenuse to get diagonal length
        int diagonalLength = (int) (Math.ceil(Math.sqrt(Math.pow(viewWidth, 2) + Math.pow(viewHeight, 2))));

        radialFocusItem.baseWidth = Math.round((supportSide*0.35f));
        radialFocusItem.baseHeight = radialFocusItem.baseWidth;
        // Lets the diameter reach 95% of the diagonal; for 1080x1920, base 378 and diagonal 2203
        // give a max scale of about 5.54.
        radialFocusItem.maxScale = (diagonalLength - diagonalLength*0.05f)/radialFocusItem.baseHeight;
        radialFocusItem.minScale = 0.3f;
        radialFocusItem.scale = 1f;
        radialFocusItem.center = new PointF(viewWidth/2.0F, viewHeight/2.0F);
        radialFocusItem.rotation = 0;

        if (focusType == FOCUS_TYPE_RADIAL) {
            // Scale is chosen so the item's height matches the default rect's height; radial width
            // follows from it.
            radialFocusItem.scale = defaultNormalizedFocusRect.height()*viewHeight/radialFocusItem.baseHeight;
            radialFocusItem.center = new PointF((defaultNormalizedFocusRect.centerX()*viewWidth), (defaultNormalizedFocusRect.centerY()*viewHeight));
            radialFocusItem.rotation = defaultRotation;
        }


        // Twice the diagonal so the band always crosses the whole view; only its height is scaled.
        linearFocusItem.baseWidth = Math.round(diagonalLength*2);
        linearFocusItem.baseHeight = Math.round((linearFocusItem.baseWidth*0.20f));
        linearFocusItem.maxScale = (diagonalLength - diagonalLength*0.05f)/linearFocusItem.baseHeight;
        linearFocusItem.minScale = 0.3f;
        linearFocusItem.scale = 1f;
        linearFocusItem.center = new PointF(viewWidth/2.0F, viewHeight/2.0F);
        linearFocusItem.rotation = 0;

        if (focusType == FOCUS_TYPE_LINEAR) {
            linearFocusItem.scale = defaultNormalizedFocusRect.height()*viewHeight/linearFocusItem.baseHeight;
            linearFocusItem.center = new PointF((defaultNormalizedFocusRect.centerX()*viewWidth), (defaultNormalizedFocusRect.centerY()*viewHeight));
            linearFocusItem.rotation = defaultRotation;
        }


        // The four edges in order, each starting where the previous one ends.
        viewRectLines.clear();
        viewRectLines.add(new Line(0,0,viewWidth,0));
        viewRectLines.add(new Line(viewWidth,0,viewWidth,viewHeight));
        viewRectLines.add(new Line(viewWidth,viewHeight,0,viewHeight));
        viewRectLines.add(new Line(0,viewHeight,0,0));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it does not run after detach.
        focusIndicatorHandler.removeCallbacks(focusIndicatorHidingRunnable);
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are previous minus current position, so negating gives the finger's
            // movement.
            transX = -distanceX;
            transY  = -distanceY;

            return true;

        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Amplified threefold, e.g. a factor of 1.1 adds 0.3 to the scale.
            transScale = 3*(detector.getScaleFactor() - 1);

            return true;
        }
    }

    private class RotationListener implements RotationGestureDetector.OnRotationGestureListener {
        @Override
        public void OnRotation(RotationGestureDetector rotationDetector, float angle) {
            // setFocus subtracts this angle from the item's rotation.
            transRotation = angle;
        }
    }

    private static class Line {
        float startX, startY, endX, endY;
        Line() {

        }
        Line(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public PointF getPoint1() {
            return new PointF(startX, startY);
        }

        public PointF getPoint2() {
            return new PointF(endX, endY);
        }

        public PointF getMidPoint() {
            return new PointF((startX+endX)/2, (startY+endY)/2);
        }
    }

    private class FocusItem {
        int baseWidth;
        int baseHeight;
        float maxScale;
        float minScale;
        float scale;
        float rotation;
        PointF center = new PointF();

        public RectF getRect() {
            float w = 0, h = 0;
            // Radial scales both sides; linear keeps its full base width and scales only the
            // height; other types give an empty rect.
            if (focusType == FOCUS_TYPE_RADIAL) {
                w = baseWidth*this.scale;
                h = baseHeight*this.scale;
            }
            if (focusType == FOCUS_TYPE_LINEAR) {
                w = baseWidth;
                h = baseHeight*this.scale;
            }

            float left = center.x - w/2;
            float right = left+w;
            float top = center.y - h/2;
            float bottom = top+h;
            return new RectF(left, top, right, bottom);
        }
    }


    public interface FocusListener {
        public void onFocus(int focusType, float topLeftXPercent, float topLeftYPercent, float bottomRightXPercent, float bottomRightYPercent, float rotation, FocusView focusView);
    }
}
