// Plain stand-in for Google Play services' vision FaceDetector: Google Play services isn't served
// here (see README). Instead of a face model it takes the bounding box of the skin-coloured pixels
// of the frame's bitmap as the one face, and finds none when too few pixels are skin-coloured.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    /** A face needs at least this share of the frame's pixels (1 / MIN_SHARE) to be skin. */
    static final int MIN_SHARE = 500;

    private FaceDetector() {
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1, count = 0;
        for (int i = 0; i < px.length; i++) {
            if (isSkin(px[i])) {
                int x = i % w, y = i / w;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                count++;
            }
        }
        if (count > 0 && count >= px.length / MIN_SHARE) {
            faces.append(0, new Face(new PointF(left, top), right - left + 1, bottom - top + 1));
        }
        return faces;
    }

    /** Frees the detector; the stand-in holds nothing to free. */
    public void release() {
    }

    /** An opaque, reddish pixel, brighter in red than in green and blue (a plain RGB skin rule). */
    static boolean isSkin(int c) {
        int a = c >>> 24, r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return a > 128 && r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
