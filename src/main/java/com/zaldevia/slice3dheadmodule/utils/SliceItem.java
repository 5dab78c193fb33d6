/*
 * Holds the color strings SliceImageView draws as bands, plus the flags for rotating and hiding
 * the first band.
 */
package com.zaldevia.slice3dheadmodule.utils;

public class SliceItem {

    public boolean isRotate = false;
    public boolean isHide = false;
    public int d = 0;
    public int left = 0;
    public int top = 0;
    public String[] sliceItemColor;

    public SliceItem(String[] sliceItemColor) {
        this.sliceItemColor = sliceItemColor;
    }
}
