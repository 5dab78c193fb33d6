package com.zaldevia.slice3dheadmodule.utils;

import android.graphics.Bitmap;

/**
 * Callback interface for Bitmap download.
 */
public interface OnTaskBitmapDownloadComplete {
    /**
     * Called with the downloaded bitmap when a download task ends.
     */
    void onTaskCompleted(Bitmap bmp);
}
