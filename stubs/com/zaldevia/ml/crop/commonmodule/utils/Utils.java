// Stand-in for the maker's ML segmentation module, whose model can't be had here (see README).
package com.zaldevia.ml.crop.commonmodule.utils;

import android.graphics.Bitmap;

public class Utils {

    /**
     * Crops away the fully transparent border. A bitmap with no visible pixel is returned as it
     * is.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((px[y * w + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bmp;
        }
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom - top + 1);
    }
}
