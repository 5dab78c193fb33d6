/*
 * Static flags and bitmaps shared across screens, plus helpers that load, size, rotate and name
 * picture files. Loading decodes twice: first the bounds only, then with a power-of-two sample
 * size from calculateInSampleSize, so a large picture is never decoded at full size. isImagePNG
 * picks the extension in getOutputMediaFile, and SaveShareImageActivity reads the same flag for
 * its compress format, so the file name and its contents stay matched.
 */
package com.lorrolin.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Flags and bitmap helpers shared by the editor and its modules.
 */
public class Utils {
    public static boolean isChanged;
    public static boolean isNewImage;
    public static boolean isNewImageForAuto;
    public static boolean isAddedBackground;
    public static boolean isImagePNG;
    public static Bitmap unBlurImage;
    public static Bitmap unSplashImage;
    public static float scaleX = 1f;

    public static int dpToPx(int dp) {
        // Rounds rather than truncates, so 3 dp at density 1.5 gives 5 px (4.5 rounded), and it
        // uses the system display metrics, not a context's.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A new file in the public pictures folder for a saved picture.
     */
    public static File getOutputMediaFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored; it is false both when the folder already exists and
        // when creation fails, so a missing folder only shows up when the file is written.
        dir.mkdirs();
        // Millisecond precision gives two saves within one second distinct names, and Locale.US
        // keeps the digits ASCII whatever the device locale is.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "IMG_" + time + (isImagePNG ? ".png" : ".jpg"));
    }

    /**
     * Null when the content cannot be read.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight, which calculateInSampleSize reads next.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // The stream is opened a second time because the bounds pass has already consumed the
            // first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // An IOException from opening or closing either stream gives null; content that cannot
            // be decoded also yields null from decodeStream itself.
            return null;
        }
    }

    /**
     * Same two-pass scheme on a file path, without a catch; decodeFile returns null for a file it
     * cannot decode.
     */
    public static Bitmap decodeSampledBitmapFromResource(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The largest power of two that keeps the decoded picture no smaller than reqWidth x reqHeight.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubles only while both halved sides still reach the request. For example, 4000x3000
        // asked for 1000x1000: at 1, 2000 and 1500 both pass, so it becomes 2; at 2, 3000/4 is
        // 750, below 1000, so it stays 2 and decodes about 2000x1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The longer side becomes at most maxSize, the aspect kept; a smaller bitmap is returned as it
     * is.
     */
    public static Bitmap scaleDown2(Bitmap bitmap, float maxSize, boolean filter) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Only the longer side is compared, so 4000x3000 with maxSize 1000 gets ratio 0.25 and
        // becomes 1000x750, while 800x600 comes back as the same object, not a copy.
        if (longer <= maxSize)
            return bitmap;
        float ratio = maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), filter);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at path; null when the file's
     * EXIF data cannot be read.
     */
    public static Bitmap correctBitmap(Context context, Bitmap bitmap, String path) {
        int orientation;
        try {
            // A file with no orientation tag reads as ORIENTATION_NORMAL, which falls through to
            // returning the input bitmap.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return null;
        }
        int degrees;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            degrees = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            degrees = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            degrees = 270;
        else
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Builds a new filtered bitmap and leaves the input as it is; a 90 or 270 degree turn
        // swaps the sides, so 4000x3000 becomes 3000x4000.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
