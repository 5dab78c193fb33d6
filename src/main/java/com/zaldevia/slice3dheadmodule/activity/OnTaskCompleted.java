/*
 * Callback receiving the working bitmap, the result bitmap and a canvas when a task finishes.
 */
package com.zaldevia.slice3dheadmodule.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;

interface OnTaskCompleted {
    void onTaskCompleted(Bitmap tempBitmap, Bitmap bitmap, Canvas canvas);
}
