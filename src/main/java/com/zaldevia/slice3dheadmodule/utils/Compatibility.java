package com.zaldevia.slice3dheadmodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class Compatibility {
    /**
     * The drawable of the given resource id, on every API level.
     */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
