/*
 * Draws a 5-pixel vertical line down the left edge of a relative layout, in a colour that can be
 * changed. Each constructor turns off will-not-draw so that onDraw runs for this ViewGroup, then
 * creates the paint.
 */
package com.renrivik.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renrivik.R;

public class LeftStrokeRelativeLayout extends RelativeLayout {

    private Paint paint;
    /**
     * Backs the getter only; init gives the paint the same resource colour, and setLineStrokeColor
     * updates both.
     */
    private int lineStrokeColor = getResources().getColor(R.color.metadata_stroke_color);

    public LeftStrokeRelativeLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        init();
    }

    public LeftStrokeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public LeftStrokeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.metadata_stroke_color));
        paint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The line sits at x 0 with a 5 px stroke centred on it, so about half the stroke lies
        // outside the view's bounds.
        canvas.drawLine(0, 0, 0, canvas.getHeight(), paint);
    }

    public void setLineStrokeColor(int lineStrokeColor) {
        this.lineStrokeColor = lineStrokeColor;
        paint.setColor(lineStrokeColor);
    }

    public int getLineStrokeColor() {
        return lineStrokeColor;
    }
}
