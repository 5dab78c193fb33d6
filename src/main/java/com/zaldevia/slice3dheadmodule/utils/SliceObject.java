/*
 * Pairs an upper and a bottom bitmap, both null until assigned.
 */
package com.zaldevia.slice3dheadmodule.utils;

import android.graphics.Bitmap;

public class SliceObject {
    public Bitmap uperBitmap = null;
    public Bitmap bottomBitmap = null;
}
