/*
 * Static bitmap helpers for building double-exposure images: reading assets, fading, changing
 * contrast, masking, trimming transparent borders and stacking layers. Most return a new bitmap,
 * but adjustedContrast recycles its input and the two-argument overlay draws into and returns its
 * first argument, so callers must not reuse those inputs as if unchanged. TrimBitmap falls back to
 * StoreManager's current bitmap for the given activity when it has nothing to trim.
 */
package com.zaldevia.doubleexposuremodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lorrolin.common.StoreManager;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

    /**
     * Draws the source once onto a new ARGB_8888 bitmap with the paint's alpha, scaling every
     * pixel's opacity by alpha/255, so 128 gives roughly half opacity; the source is left
     * untouched.
     */
    public static Bitmap alpha(Bitmap bitmapSrc, int alpha) {
        int width = bitmapSrc.getWidth();
        int height = bitmapSrc.getHeight();
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvasResult.drawBitmap(bitmapSrc, 0, 0, paint);
        return bitmapResult;
    }

    // The file path is the relative path from assets
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        if (filePath == null) {
            return null;
        }
        AssetManager assetManager = context.getAssets();
        InputStream mImageStream;
        Bitmap mImageBitmap = null;
        try {
            mImageStream = assetManager.open(filePath);
            mImageBitmap = BitmapFactory.decodeStream(mImageStream);
            mImageStream.close();
        } catch (IOException e) {
            // an unreadable asset yields null
        }
        return mImageBitmap;
    }

    /* Increases or decreases the contrast of the source bitmap.
     * A value of 0 leaves the colors unchanged.
     * Positive values make the bright areas brighter and the dark areas darker.
     * Negative values (down to -100) make the bright areas darker and the dark areas lighter.
     * The source bitmap is recycled.
     */
    public static Bitmap adjustedContrast(Bitmap src, double value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        Paint paint = new Paint(Color.BLACK);
        canvas.drawBitmap(src, 0, 0, paint);
        // The factor is squared: value 0 gives 1, value 100 gives (200/100)^2 = 4, and value -100
        // gives 0, which sends every channel to 0.5 and so to 127 after the int cast.
        double contrastLevel = Math.pow((100.0 + value) / 100.0, 2.0);
        // Every pixel is read and written one at a time, so the cost grows with width times
        // height; alpha is copied unchanged.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int c = src.getPixel(x, y);
                int alpha = Color.alpha(c);
                // Each channel is moved to 0..1, centered on 0.5, scaled and shifted back; red 200
                // at factor 4 gives (0.784 - 0.5) * 4 + 0.5 = 1.637, or 417, which the next line
                // clamps to 255.
                double rValue = ((Color.red(c) / 255.0) - 0.5) * contrastLevel + 0.5;
                int red = (int) (rValue * 255);
                red = (red < 0) ? 0 : (red > 255) ? 255 : red;

                double gValue = ((Color.green(c) / 255.0) - 0.5) * contrastLevel + 0.5;
                int green = (int) (gValue * 255);
                green = (green < 0) ? 0 : (green > 255) ? 255 : green;

                double bValue = ((Color.blue(c) / 255.0) - 0.5) * contrastLevel + 0.5;
                int blue = (int) (bValue * 255);
                blue = (blue < 0) ? 0 : (blue > 255) ? 255 : blue;

                result.setPixel(x, y, Color.argb(alpha, red, green, blue));
            }
        }
        src.recycle();
        return result;
    }

    /* Keeps only the parts of the bitmap covered by the mask's alpha channel.
     * The mask is drawn at (x, y) over the bitmap.
     */
    public static Bitmap cropBitmapWithMask(Bitmap bitmap, Bitmap mask, int x, int y) {
        if (bitmap == null || mask == null) {
            return null;
        }
        // The output keeps the bitmap's size, so any part of the mask drawn past its edges is
        // clipped.
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Where the mask is drawn, DST_IN keeps the already drawn bitmap scaled by the mask's
        // alpha, so transparent mask pixels clear it; the bitmap therefore has to be drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(mask, x, y, paint);
        paint.setXfermode(null);
        return output;
    }

    // Crops away the fully transparent border; -1 marks a bound not yet found
    public static Bitmap TrimBitmap(Bitmap bmp, Activity activity) {
        if (bmp == null) {
            return StoreManager.getCurrentBitmap(activity);
        }
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();
        int smallX = -1;
        int largeX = -1;
        int smallY = -1;
        int largeY = -1;
        int i, j;
        // A pixel counts as empty only when its whole ARGB value is 0; a transparent pixel that
        // still has color bits counts as content.
        for (i = 0; i < imgWidth && smallX == -1; i++) {
            for (j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    smallX = i;
                    break;
                }
            }
        }
        for (i = imgWidth - 1; i >= 0 && largeX == -1; i--) {
            for (j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != 0) {
                    largeX = i;
                    break;
                }
            }
        }
        // Rows are scanned like the columns above, with getPixel's arguments swapped so i is the y
        // coordinate.
        for (i = 0; i < imgHeight && smallY == -1; i++) {
            for (j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    smallY = i;
                    break;
                }
            }
        }
        for (i = imgHeight - 1; i >= 0 && largeY == -1; i--) {
            for (j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != 0) {
                    largeY = i;
                    break;
                }
            }
        }
        // Bounds are inclusive: content in columns 3 through 7 gives a width of 7 - 3 + 1 = 5.
        int width = largeX - smallX + 1;
        int height = largeY - smallY + 1;
        try {
            // A fully transparent image leaves all bounds at -1, and the negative start makes
            // createBitmap throw, which leads to the fallback.
            return Bitmap.createBitmap(bmp, smallX, smallY, width, height);
        } catch (IllegalArgumentException e) {
            return StoreManager.getCurrentBitmap(activity);
        }
    }

    /**
     * Scales bmp2 to a square whose side is bmp1's longer side and draws it at the origin onto
     * bmp1 itself, which must therefore be mutable; an 800x600 bmp1 gets an 800x800 bmp2, and the
     * bottom 200 rows fall outside.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        int newW;
        int newH;
        if (bmp1.getWidth() > bmp1.getHeight()) {
            newW = bmp1.getWidth();
            newH = bmp1.getWidth();
        } else {
            newW = bmp1.getHeight();
            newH = bmp1.getHeight();
        }
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bmp2, newW, newH, true);
        Canvas canvas = new Canvas(bmp1);
        canvas.drawBitmap(resizedBitmap, 0, 0, null);
        return bmp1;
    }

    // bmpMiddle is drawn centered
    public static Bitmap overlay(Bitmap bmpBottom, Bitmap bmpMiddle, Bitmap bmpTop, Paint paint) {
        // The result takes the size and config of bmpBottom; the given paint applies to the bottom
        // and top layers, and the middle one is drawn with a default Paint.
        Bitmap bmOverlay = Bitmap.createBitmap(bmpBottom.getWidth(), bmpBottom.getHeight(), bmpBottom.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        if (bmpBottom != null) {
            canvas.drawBitmap(bmpBottom, new Matrix(), paint);
        }
        if (bmpMiddle != null) {
            // Integer centering: a 600-wide middle on a 1000-wide bottom starts at x = 200, and a
            // middle larger than the bottom gets a negative offset, cropping it equally on both
            // sides.
            canvas.drawBitmap(bmpMiddle, (bmpBottom.getWidth() - bmpMiddle.getWidth()) / 2,
                    (bmpBottom.getHeight() - bmpMiddle.getHeight()) / 2, new Paint());
        }
        if (bmpTop != null) {
            canvas.drawBitmap(bmpTop, new Matrix(), paint);
        }
        return bmOverlay;
    }
}
