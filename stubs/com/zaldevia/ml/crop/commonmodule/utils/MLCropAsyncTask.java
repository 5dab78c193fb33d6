// Stand-in for the maker's ML segmentation module, whose model can't be had here (see README).
// Instead of a model it takes as the subject every pixel whose colour differs clearly from the
// colour at the picture's top-left corner.
package com.zaldevia.ml.crop.commonmodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.lorrolin.common.StoreManager;

public class MLCropAsyncTask extends AsyncTask<Void, Void, Bitmap[]> {
    /** Summed channel difference (alpha, red, green, blue) above which a pixel is subject. */
    static final int THRESHOLD = 64;

    private final MLOnCropTaskCompleted callback;
    private final Activity activity;
    private final ProgressBar progressBar;
    private final Bitmap bitmap;

    /** A null bitmap means StoreManager's current original bitmap. */
    public MLCropAsyncTask(MLOnCropTaskCompleted callback, Activity activity, ProgressBar progressBar, Bitmap bitmap) {
        this.callback = callback;
        this.activity = activity;
        this.progressBar = progressBar;
        this.bitmap = bitmap;
    }

    /** Returns the cut-out and the mask, both the input's size, or null when no pixel is subject. */
    @Override
    protected Bitmap[] doInBackground(Void... voids) {
        Bitmap src = bitmap != null ? bitmap : StoreManager.getCurrentOriginalBitmap(activity);
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        int[] maskPx = new int[w * h];
        int corner = px[0];
        boolean found = false;
        for (int i = 0; i < px.length; i++) {
            int d = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                d += Math.abs(((px[i] >>> shift) & 0xFF) - ((corner >>> shift) & 0xFF));
            }
            if (d > THRESHOLD) {
                maskPx[i] = 0xFF000000;
                found = true;
            } else {
                px[i] = 0;
            }
        }
        if (!found) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cropped.setPixels(px, 0, w, 0, 0, w, h);
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.setPixels(maskPx, 0, w, 0, 0, w, h);
        return new Bitmap[]{cropped, mask};
    }

    @Override
    protected void onPostExecute(Bitmap[] result) {
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        if (result == null) {
            callback.onTaskCompleted(null, null, 0, 0);
        } else {
            callback.onTaskCompleted(result[0], result[1], 0, 0);
        }
    }
}
