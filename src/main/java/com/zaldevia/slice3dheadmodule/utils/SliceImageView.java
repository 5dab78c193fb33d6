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

    /**
     * onDraw reads sliceItem, so this must be called before the view is first drawn; invalidating
     * makes the next draw use the new item.
     */
    public void setView(com.zaldevia.slice3dheadmodule.utils.SliceItem sliceItem) {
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

        // Each color becomes an equal horizontal band, stacked top to bottom inside the margin.
        if (sliceItem.sliceItemColor != null) {
            int lMargin = com.lorrolin.common.Utils.dpToPx(15);
            int iW = getWidth() - lMargin;
            int iH = getHeight() - lMargin;
            int lMaxI = sliceItem.sliceItemColor.length;
            // Example: height 315 px, margin 15 px and 3 colors give iH 300 and bands 100 px tall,
            // centered at y 57, 157 and 257.
            int lDiffI = iH / sliceItem.sliceItemColor.length;

            Paint soidPaint = new Paint();
            soidPaint.setStyle(Paint.Style.FILL);
            for (int lI = 0; lI < lMaxI; lI++) {
                int x = iW / 2 + lMargin / 2;
                int y = (lI + 1) * lDiffI - (lDiffI / 2) + lMargin / 2;
                soidPaint.setColor(Color.parseColor(sliceItem.sliceItemColor[lI]));

                // When rotated, the first band is a diagonal line instead of a rectangle, and
                // isHide has no effect on it.
                if (sliceItem.isRotate && lI == 0) {
                    soidPaint.setStrokeWidth(10);
                    canvas.drawLine(x - iW / 2, y + lDiffI / 2, x + iW / 2, y - lDiffI / 2, soidPaint);
                } else {
                    RectF rectF = new RectF(x - iW / 2, y - lDiffI / 2, x + iW / 2, y + lDiffI / 2);
                    canvas.drawRect(rectF, soidPaint);
                    // When hidden, a white vertical line splits the first band down its center.
                    if (sliceItem.isHide && lI == 0) {
                        soidPaint.setStrokeWidth(4);
                        soidPaint.setColor(Color.WHITE);
                        canvas.drawLine(rectF.centerX(), rectF.bottom, rectF.centerX(), rectF.top, soidPaint);
                    }
                }
            }
        }
    }
}
