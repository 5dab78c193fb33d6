/*
 * Holds one selectable image entry: a main bitmap source, which is a URL when it starts with http
 * and an asset path otherwise, plus an icon read from assets. getBitmap hands the main bitmap to
 * an OnTaskBitmapDownloadComplete callback. It answers at once from the cached copy or a decoded
 * asset, or later once Glide finishes a download. The cache is shared by later calls, so each
 * source is loaded only until one load succeeds.
 */
package com.zaldevia.doubleexposuremodule.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;
import java.io.InputStream;

public class DoubleExposureItem {

    /*
     If bitmapFilePath starts with http, the bitmap is loaded from that URL.
     Otherwise bitmapFilePath is the path of the file relative to the assets folder.
     */
    public String bitmapFilePath = null;
    // Always path in the assets folder
    private String iconFilePath = null;

    public boolean isClicked = false;

    /**
     * Cache for the main bitmap, set by the first successful load and returned directly
     * afterwards.
     */
    private Bitmap bitmap;

    private ImageView imageView;

    public DoubleExposureItem(String bitmapFilePath, String iconFilePath) {
        this.bitmapFilePath = bitmapFilePath;
        this.iconFilePath = iconFilePath;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The callback fires only when a bitmap is cached or bitmapFilePath is set; with both null
     * this returns without calling it.
     */
    public void getBitmap(final Context context, final OnTaskBitmapDownloadComplete onTaskCompleted) {
        if (bitmap != null) {
            onTaskCompleted.onTaskCompleted(bitmap);
        } else if (bitmapFilePath != null) {
            // Glide loads asynchronously, so for URLs the callback runs after this method returns;
            // asset paths call back before it returns.
            if (bitmapFilePath.startsWith("http")) {
                Glide.with(context)
                        .load(bitmapFilePath)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Storing the result here makes the next getBitmap call take the
                                // cached branch instead of downloading again.
                                DoubleExposureItem.this.bitmap = bitmap;
                                onTaskCompleted.onTaskCompleted(DoubleExposureItem.this.bitmap);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                // A failed download passes null and leaves the cache empty, so a
                                // later call tries the URL again.
                                onTaskCompleted.onTaskCompleted(null);
                            }

                        });
            } else {
                // A failed asset read leaves bitmap null, so the callback receives null and the
                // next call retries the decode.
                if (bitmap == null) {
                    bitmap = getBitmapFromAsset(context, bitmapFilePath);
                }
                onTaskCompleted.onTaskCompleted(bitmap);
            }
        }
    }

    /**
     * The icon is not cached: each call opens and decodes the asset again, and returns null when
     * iconFilePath is null or unreadable.
     */
    public Bitmap getIconBitmap(Context context) {
        return getBitmapFromAsset(context, this.iconFilePath);
    }

    // The file path is the relative path from assets
    private Bitmap getBitmapFromAsset(Context context, String filePath) {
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
}
