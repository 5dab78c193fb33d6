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
     * piecePixels is the piece still to cut, with the cut's oval painted in cutColor; headPixels is
     * the whole head before any cut; blankPixels is the blank buffer both new pieces start from;
     * all three are width × height. cutRow is the row of the cut. previousCutColor (1 for the
     * first cut) and sliceWidth are not read.
     */
    public static native SliceObjectCPlus slice3DHead(int[] piecePixels, int width, int height, int[] headPixels, int[] blankPixels, int cutColor, int previousCutColor, int sliceWidth, int cutRow, SliceObjectCPlus objectCPlus);

    /**
     * Each call allocates a fresh holder, so results from separate calls never share one object.
     */
    public static SliceObjectCPlus getSliceObject(int[] piecePixels, int[] headPixels, int[] blankPixels, int width, int height, int cutColor, int previousCutColor,
                                                  int sliceWidth, int cutRow) {
        SliceObjectCPlus objectCPlus = new SliceObjectCPlus();
        // the native call fills objectCPlus; its return value is not used
        slice3DHead(piecePixels, width, height, headPixels, blankPixels, cutColor, previousCutColor, sliceWidth, cutRow,
                objectCPlus);
        return objectCPlus;
    }

    static {
        // Runs once on first use of the class, so the library is loaded before any native call.
        System.loadLibrary("native-slicelib");
    }
}
