/*
 * Static bitmap helpers for layering, alpha, tint, contrast, loading assets, masking and trimming
 * empty borders. The methods share no state. The two-argument overlay draws into the bitmap it is
 * given, and adjustedContrast recycles its source.
 */
package com.zaldevia.slice3dheadmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.lorrolin.common.StoreManager;

import java.io.IOException;
import java.io.InputStream;

public class Utils {
    /**
     * Scales res to a square whose side is the longer side of bitmap and draws it at the origin,
     * so a 200×100 bitmap gets a 200×200 res whose lower half falls outside. bitmap has to be
     * mutable, since the canvas draws into it and it is the object returned.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap res) {
        Bitmap drawBitmap;
        int w, h;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            w = bitmap.getWidth();
            h = bitmap.getWidth();
        } else {
            w = bitmap.getHeight();
            h = bitmap.getHeight();
        }
        drawBitmap = Bitmap.createScaledBitmap(res, w, h, true);
        Canvas c = new Canvas(bitmap);
        c.drawBitmap(drawBitmap, 0, 0, null);
        return bitmap;
    }

    /**
     * Builds a new bitmap the size of bmp1 and stacks bmp1 with paint, then bmp2 centered with a
     * default paint, then bmp3 with paint. Example: bmp1 100×100 and bmp2 60×40 put bmp2 at left
     * 20, top 30.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2, Bitmap bmp3, Paint paint) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        if (bmp1 != null) {
            canvas.drawBitmap(bmp1, new Matrix(), paint);
        }
        if (bmp2 != null) {
            int left = (bmp1.getWidth() - bmp2.getWidth()) / 2;
            int top = (bmp1.getHeight() - bmp2.getHeight()) / 2;
            canvas.drawBitmap(bmp2, left, top, new Paint());
        }
        if (bmp3 != null) {
            canvas.drawBitmap(bmp3, new Matrix(), paint);
        }
        return bmOverlay;
    }

    /**
     * number is the paint alpha, from 0 (fully transparent) to 255 (opaque).
     */
    public static Bitmap alpha(Bitmap sourceImg, int number) {
        Bitmap result = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAlpha(number);
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return result;
    }

    /**
     * Tints a mutable copy by multiplying each RGB channel by the matching channel of color.
     */
    public static Bitmap changeBitmapColor(Bitmap sourceBitmap, int color) {
        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    /**
     * Gives null for a null name or an IOException, and otherwise whatever decodeStream returns,
     * which is null for data it cannot decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        if (strName == null) return null;
        AssetManager assetManager = context.getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    public static Bitmap adjustedContrast(Bitmap src, double value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());
        Canvas canvas = new Canvas();
        canvas.setBitmap(bmOut);
        canvas.drawBitmap(src, 0, 0, new Paint(Color.BLACK));
        // value works like a percent: the factor is ((value + 100) / 100)², so 0 gives 1, 100
        // gives 4, and -100 gives 0, which sets every channel to 127.
        double contrast = Math.pow((value + 100) / 100, 2);

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                int alpha = Color.alpha(src.getPixel(x, y));
                int channel = Color.red(src.getPixel(x, y));
                // Each channel is pushed away from mid-gray by the factor and clamped to 0 to 255;
                // with factor 4, channel 200 gives 417, clamped to 255, and channel 100 gives 17.
                int red = (int) (((((channel / 255.0) - 0.5) * contrast) + 0.5) * 255.0);

                if (red < 0) {
                    red = 0;
                } else if (red > 255) {
                    red = 255;
                }

                channel = Color.green(src.getPixel(x, y));
                int green = (int) (((((channel / 255.0) - 0.5) * contrast) + 0.5) * 255.0);

                if (green < 0) {
                    green = 0;
                } else if (green > 255) {
                    green = 255;
                }

                channel = Color.blue(src.getPixel(x, y));
                int blue = (int) (((((channel / 255.0) - 0.5) * contrast) + 0.5) * 255.0);

                if (blue < 0) {
                    blue = 0;
                } else if (blue > 255) {
                    blue = 255;
                }

                bmOut.setPixel(x, y, Color.argb(alpha, red, green, blue));
            }
        }

        // src is recycled here, so callers should keep only the returned bitmap.
        src.recycle();
        return bmOut;
    }

    public static Bitmap cropBitmapWithMask(Bitmap croppedImage, Bitmap mask, int left, int top) {
        if (croppedImage == null || mask == null) {
            return null;
        }

        int width = croppedImage.getWidth();
        int height = croppedImage.getHeight();

        if (width <= 0 || height <= 0) {
            return null;
        }

        // Create a new bitmap that survives with masked input
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // now mask the bitmap
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps what is already on the canvas only where the mask has alpha, scaling each
        // pixel's alpha by the mask's.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The image has to be drawn first so that it is the destination DST_IN keeps.
        canvas.drawBitmap(croppedImage, 0, 0, null);
        canvas.drawBitmap(mask, left, top, paint);

        // release resources
        paint.setXfermode(null);

        return bitmap;
    }

    /**
     * Crops to the smallest rectangle that holds every nonzero pixel; a null source gives the
     * stored current bitmap instead.
     */
    public static Bitmap TrimBitmap(Bitmap sourceBitmap, Activity activity) {
        if (sourceBitmap == null) {
            return StoreManager.getCurrentBitmap(activity);
        }
        // Minus one means not found yet; each scan walks in from one edge and stops once its bound
        // is found.
        int min_x = -1, min_y = -1, max_x = -1, max_y = -1;
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        // find left bound
        for (int x = 0; x < width && min_x == -1; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = sourceBitmap.getPixel(x, y);
                // Only a pixel value of exactly 0 counts as empty, so a transparent pixel with any
                // nonzero color bits still counts as content.
                if (pixel != 0) {
                    min_x = x;
                    break;
                }
            }
        }
        for (int x = width - 1; x >= 0 && max_x == -1; x--) {
            for (int y = 0; y < height; y++) {
                int pixel = sourceBitmap.getPixel(x, y);
                if (pixel != 0) {
                    max_x = x;
                    break;
                }
            }
        }
        for (int y = 0; y < height && min_y == -1; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = sourceBitmap.getPixel(x, y);
                if (pixel != 0) {
                    min_y = y;
                    break;
                }
            }
        }
        for (int y = height - 1; y >= 0 && max_y == -1; y--) {
            for (int x = 0; x < width; x++) {
                int pixel = sourceBitmap.getPixel(x, y);
                if (pixel != 0) {
                    max_y = y;
                    break;
                }
            }
        }
        // Example: content in columns 10 to 49 gives w 40.
        int w = max_x - min_x + 1;
        int h = max_y - min_y + 1;

        Bitmap resBitmap = null;
        // When no nonzero pixel exists, the start of -1 makes createBitmap throw; the stored
        // current bitmap is returned instead.
        try {
            resBitmap = Bitmap.createBitmap(sourceBitmap, min_x, min_y, w, h);
        } catch (IllegalArgumentException e) {
            resBitmap = StoreManager.getCurrentBitmap(activity);
        }
        return resBitmap;
    }

}
