/*
 * Draws a SliceItem as a column of colored bands on top of what the image view itself draws.
 * setView stores the item and asks for a redraw. onDraw splits the view, less a margin, into one
 * equal band per color string. The first band becomes a diagonal line when the item is rotated, or
 * gets a white vertical stroke when it is hidden.
 */
package com.zaldevia.slice3dheadmodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SliceImageView extends AppCompatImageView {
    SliceItem sliceItem;

    public void setView(SliceItem sliceItem) {
        this.sliceItem = sliceItem;
        invalidate();
    }

    public SliceImageView(Context context) {
        super(context);
    }

    public SliceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // setView has to run before the first draw, since sliceItem is read here; an item whose
        // color array is null adds nothing to the drawing.
        if (sliceItem.sliceItemColor != null) {
            // The margin comes off both width and height once, and half of it offsets the bands,
            // which leaves an equal gap on each side.
            int margin = com.lorrolin.common.Utils.dpToPx(15);
            int width = getWidth() - margin;
            int height = getHeight() - margin;
            int colorCount = sliceItem.sliceItemColor.length;
            // Example: a view 315 px tall, margin 15 px and 3 colors give height 300 and bands 100
            // px tall, centered at y 57, 157 and 257.
            int bandHeight = height / sliceItem.sliceItemColor.length;

            Paint solidPaint = new Paint();
            solidPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < colorCount; i++) {
                // x is the horizontal center, so width / 2 on either side spans the whole drawable
                // width.
                int x = width / 2 + margin / 2;
                int y = (i + 1) * bandHeight - (bandHeight / 2) + margin / 2;
                // Each entry has to be a string Color.parseColor accepts, such as a hex code, or
                // the call throws.
                solidPaint.setColor(Color.parseColor(sliceItem.sliceItemColor[i]));

                // A rotated first band is drawn as a 10 px line from its bottom-left corner to its
                // top-right corner instead of a filled rectangle.
                if (sliceItem.isRotate && i == 0) {
                    solidPaint.setStrokeWidth(10);
                    canvas.drawLine(x - width / 2, y + bandHeight / 2, x + width / 2, y - bandHeight / 2, solidPaint);
                } else {
                    RectF rectF = new RectF(x - width / 2, y - bandHeight / 2, x + width / 2, y + bandHeight / 2);
                    canvas.drawRect(rectF, solidPaint);
                    // A hidden first band gets a white 4 px line down its middle; the paint color
                    // is set again at the start of the next pass.
                    if (sliceItem.isHide && i == 0) {
                        solidPaint.setStrokeWidth(4);
                        solidPaint.setColor(Color.WHITE);
                        canvas.drawLine(rectF.centerX(), rectF.bottom, rectF.centerX(), rectF.top, solidPaint);
                    }
                }
            }
        }
    }
}
