/*
 * Draws a date label centred between two thin horizontal rules, one on each side, painted with the
 * text's own paint and kept 40 pixels clear of the text.
 */
package com.renrivik.view.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class DateHeaderView extends TextView {

  public DateHeaderView(Context context) {
    super(context);
  }

  public DateHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void draw(Canvas canvas) {
    Paint paint = getPaint();
    float textWidth = paint.measureText(getText().toString());
    // Example: width 500 and text width 100 give textStart 200, so the left rule runs from 0 to
    // 160 and the right rule from 340 to 500, each 2 pixels tall at mid-height.
    int textStart = (int) (getWidth() - textWidth) / 2;
    Rect lhLine = new Rect(0, getHeight() / 2, textStart - 40, getHeight() / 2 + 2);
    Rect rhLine = new Rect((int) (textStart + textWidth) + 40, getHeight() / 2, getWidth(), getHeight() / 2 + 2);

    // The rules are drawn after the text, on top of whatever the TextView itself draws.
    super.draw(canvas);
    canvas.drawRect(lhLine, paint);
    canvas.drawRect(rhLine, paint);
  }

}
