/*
 * Adds nothing to ImageViewTouchBase except the two-argument constructor that layout inflation
 * calls.
 */
package lorrolin.com.editormodulecommon;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The editor's central image view.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
