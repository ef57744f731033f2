/*
 * Draws a grid of evenly spaced lines over the whole view, with a settable line width and colour.
 */
package com.fenbeza.anniversaryslideshowmaker.storymaker.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.fenbeza.anniversaryslideshowmaker.storymaker.Utils.UtilityClass;

public class ViewWithGrids extends View{
    private Paint paint = new Paint();
    private int numHorizontalSlices;
    private int numVerticalSlices;

    /**
     * The only constructor; horizontal slices split the height into rows and vertical slices split
     * the width into columns.
     */
    public ViewWithGrids(Context context,int numHorizontalSlices,
                         int numVerticalSlices) {
        super(context);
        this.numHorizontalSlices = numHorizontalSlices;
        this.numVerticalSlices = numVerticalSlices;
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(UtilityClass.convertDpToPixel(1,context));
    }

    public void setGridLineWidth(float width){
        paint.setStrokeWidth(width);
    }

    public void setGridLineColor(int color){
        paint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Cells keep their fractions: 100 px with 3 slices gives 33.3 px cells, and the last line
        // lands on the edge at 100. Slice counts must be positive.
        float cellWidth = (float) getWidth()/this.numVerticalSlices;
        float cellHeight = ((float) getHeight()/this.numHorizontalSlices);
        // Uses slices + 1 lines so both borders are drawn; example: 3 slices on 90 px give lines
        // at 0, 30, 60 and 90. Border lines are centred on the edge, so half their stroke falls
        // outside the view.
        for (int i=0;i <= this.numHorizontalSlices; i++) {
            float y = cellHeight * i;
            canvas.drawLine(0,y,getWidth(),y,paint);
        }
        for (int i=0; i <= this.numVerticalSlices; i++) {
            float x = cellWidth * i;
            canvas.drawLine(x,0,x,getHeight(),paint);
        }
        super.onDraw(canvas);
    }
}
