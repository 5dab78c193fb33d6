/*
 * Holds the upper and bottom pixel arrays of one cut, which getSliceObject hands empty to the
 * native call to be filled. getInstance returns the static field, which is null until something
 * assigns it.
 */
package com.zaldevia.slice3dheadmodule.utils;

public class SliceObjectCPlus {
    public int[] mUpperPixels;
    public int[] mBottomPixels;

    public SliceObjectCPlus(){}

    public SliceObjectCPlus(int[] upperPixels, int[] bottomPixels){
        mUpperPixels = upperPixels;
        mBottomPixels = bottomPixels;
    }

    public void setArray(int[] upperPixels, int[] bottomPixels){
        mUpperPixels = upperPixels;
        mBottomPixels = bottomPixels;
    }

    // Getter

    public static SliceObjectCPlus objectCPlus;
    public static SliceObjectCPlus getInstance(){
        return objectCPlus;
    }
}
