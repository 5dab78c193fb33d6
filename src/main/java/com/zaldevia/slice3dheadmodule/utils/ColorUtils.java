/*
 * Copies an array resource into int colours in order; an entry with no defined value reads as 0,
 * and the TypedArray is recycled once the copy is done.
 */
package com.zaldevia.slice3dheadmodule.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;

public class ColorUtils {
    /**
     * The int colours of an array resource, in its order.
     */
    public static int[] obtainColorArray(Resources resources, int arrayId) {
        TypedArray array = resources.obtainTypedArray(arrayId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0);
        }
        array.recycle();
        return colors;
    }
}
