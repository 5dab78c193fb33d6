/*
 * Static fields pass bitmaps between the editor and its module screens without going through
 * intents. A setter stores the reference, and the matching getter returns that same object until
 * the next set. Nothing is copied or recycled, and the Context parameters are not used, so every
 * reader shares one bitmap, and a getter called before any set returns null.
 */
package com.lorrolin.common;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Holds the bitmaps that the editor and its module screens hand on to one another.
 */
public class StoreManager {
    public static String picturePath2;
    public static Long pictureID2;

    private static Bitmap currentBitmap;
    private static Bitmap currentEffecdedBitmap;
    private static Bitmap currentOriginalBitmap;
    private static Bitmap currentCropedBitmap;
    private static Bitmap currentCroppedMaskBitmap;

    public static Bitmap getCurrentBitmap(Context context) {
        return currentBitmap;
    }

    public static void setCurrentBitmap(Context context, Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public static Bitmap getCurrentEffecdedBitmap(Context context) {
        return currentEffecdedBitmap;
    }

    public static void setCurrentEffecdedBitmap(Context context, Bitmap bitmap) {
        // SaveShareImageActivity reads this bitmap and writes it to disk, so it has to be set
        // before that screen starts.
        currentEffecdedBitmap = bitmap;
    }

    public static Bitmap getCurrentOriginalBitmap(Context context) {
        return currentOriginalBitmap;
    }

    public static void setCurrentOriginalBitmap(Context context, Bitmap bitmap) {
        currentOriginalBitmap = bitmap;
    }

    public static void setCurrentCropedBitmap(Context context, Bitmap bitmap) {
        currentCropedBitmap = bitmap;
    }

    public static void setCurrentCroppedMaskBitmap(Context context, Bitmap bitmap) {
        currentCroppedMaskBitmap = bitmap;
    }
}
