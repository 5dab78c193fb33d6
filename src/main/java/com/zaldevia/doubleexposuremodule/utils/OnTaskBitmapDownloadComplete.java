/*
 * Callback that receives a loaded bitmap, or null when loading fails.
 */
package com.zaldevia.doubleexposuremodule.utils;

import android.graphics.Bitmap;

public interface OnTaskBitmapDownloadComplete {
    public void onTaskCompleted(Bitmap bitmap);
}
