package com.zaldevia.slice3dheadmodule.utils;

import android.graphics.Bitmap;

/**
 * Static helpers around the native slicing library loaded below.
 */
public class NativeSlice3DHead {
    public static Bitmap fillBitmapPixels(Bitmap currentChoosingBitmap, Bitmap filledBitmap, Bitmap newBitmap, int threshold) {
        return null;
    }

    /**
     * Implemented in the native library; the caller passes in the holder it wants filled.
     */
    public static native SliceObjectCPlus slice3DHead(int[] mAryImageBackGround, int mWidthImageBackGround, int mHeightImageBackGround, int[] mAryImageHat, int[] mAryImageHair, int sliceOffsetX, int sliceOffsetY, int sliceWidth, int sliceHeight, SliceObjectCPlus objectCPlus);

    /**
     * Each call allocates a fresh holder, so results from separate calls never share one object.
     */
    public static SliceObjectCPlus getSliceObject(int[] mAryImageBackGround, int[] mAryImageHat, int[] mAryImageHair, int mWidthImageBackGround, int mHeightImageBackGround, int sliceOffsetX, int sliceOffsetY,
                                                  int sliceWidth, int sliceHeight) {
        SliceObjectCPlus objectCPlus = new SliceObjectCPlus();
        // the native call fills objectCPlus; its return value is not used
        slice3DHead(mAryImageBackGround, mWidthImageBackGround, mHeightImageBackGround, mAryImageHat, mAryImageHair, sliceOffsetX, sliceOffsetY, sliceWidth, sliceHeight,
                objectCPlus);
        return objectCPlus;
    }

    static {
        // Runs once on first use of the class, so the library is loaded before any native call.
        System.loadLibrary("native-slicelib");
    }
}
