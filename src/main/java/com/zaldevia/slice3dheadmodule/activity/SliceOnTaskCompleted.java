/*
 * Callback receiving the slice objects a slicing task produced, or null when slicing was rejected.
 */
package com.zaldevia.slice3dheadmodule.activity;

import com.zaldevia.slice3dheadmodule.utils.SliceObject;

import java.util.ArrayList;

interface SliceOnTaskCompleted {
    void onTaskCompleted(ArrayList<SliceObject> list);
}
