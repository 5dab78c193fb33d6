// Stand-in for the maker's ML segmentation module, whose model can't be had here (see README).
package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;

/**
 * Receives the cut-out, its mask and the cut-out's offset in the input, or a null cut-out when
 * the picture has no subject.
 */
public interface MLOnCropTaskCompleted {
    void onTaskCompleted(Bitmap cropped, Bitmap mask, int left, int top);
}
