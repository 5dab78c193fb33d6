/*
 * One history entry: a path, its type, color and stroke width.
 */
package com.zaldevia.slice3dheadmodule.utils;

import android.graphics.Path;

public class UndoRedoHistory {

	public Path path = null;
	public int type = -1;
	public int color = -1;
	public float paintStrokeWidth;
}
