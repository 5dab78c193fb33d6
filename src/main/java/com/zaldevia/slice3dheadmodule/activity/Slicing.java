/*
 * Runs the slicing of a head image off the UI thread by drawing filled colour ovals at spaced
 * rows, one per colour code in the slice item. doInBackground works out the row gap and then walks
 * the colours in order. From the second step on, each step feeds the previous slice's bottom
 * bitmap into getSliceObject. A modal progress dialog appears in onPreExecute and is dismissed in
 * onPostExecute, after the result has gone to the SliceOnTaskCompleted listener.
 */
package com.zaldevia.slice3dheadmodule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.zaldevia.slice3dheadmodule.R;
import com.zaldevia.slice3dheadmodule.utils.SliceObject;

import java.util.ArrayList;

class Slicing extends AsyncTask<String,Void,ArrayList<SliceObject>> {

    private Bitmap originalBitmap;
    private Bitmap croppedOriginal;
    private SliceOnTaskCompleted onTaskCompleted;
    private ProgressDialog pDialog;
    String[] mSliceItem;
    int mDistance;
    /**
     * Grows by one entry per colour in mSliceItem, in that order, during doInBackground.
     */
    ArrayList<SliceObject> sliceObjectArrayList = new ArrayList<>();

     Activity mContext;
    /**
     * A distance of 1 means spread evenly, and any other value is taken as the pixel gap between
     * slice rows; sliceItem holds one colour code per slice.
     */
    public Slicing(Bitmap originalBitmap, Bitmap croppedBitmap, int distance, SliceOnTaskCompleted onTaskCompleted, Activity context, String[] sliceItem) {
        this.originalBitmap =originalBitmap;
        this.croppedOriginal =croppedBitmap;
        this.onTaskCompleted = onTaskCompleted;
        this.mContext = context;
        this.mSliceItem = sliceItem;
        this.mDistance = distance;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected ArrayList<SliceObject> doInBackground(String... params) {
        // Row offset; each slice is drawn at y + 40, so the first 40 px tall oval spans rows 20 to
        // 60.
        int y=0;
        int gap =0;
        // Second colour given to the first slice; later slices get the previous slice's colour
        // instead.
        String color = "1";
        Bitmap tempOriginal = originalBitmap;
        // a distance of 1 spreads the slices evenly over the bitmap height
        if(mDistance ==1) {
            // A single colour has no second slice to space, so it takes the whole span as its gap.
            gap = (originalBitmap.getHeight() - 80) / Math.max(1, mSliceItem.length - 1);
        }else {
            // The last row lands at 40 + distance*(n-1), so this keeps it at least 40 px above the
            // bottom; e.g. height 400, three colours and distance 100 give 280, which fits, with
            // rows at 40, 140 and 240.
            if( mDistance*(mSliceItem.length-1)+80 > originalBitmap.getHeight() ){
                return null;
            }
            gap = mDistance;
        }
        // Gaps under 45 px are rejected in either mode and the listener then gets null; e.g.
        // distance 30 needs only 140 px of a 400 px bitmap but still fails here, as does even
        // spacing of three colours over a 150 px height, since (150-80)/2 is 35.
        if(gap < 45) return null;
        for (int i = 0; i < mSliceItem.length; i++) {
            // From the second slice on, the source bitmap and the second colour come from the
            // slice before it, so slices must be built in order.
            if(i>0){
                color = mSliceItem[i-1];
                tempOriginal = sliceObjectArrayList.get(i-1).bottomBitmap;
            }
            SliceObject sliceObject = getSliceObject(tempOriginal,croppedOriginal, y+40,"bbbbb2.png",mSliceItem[i],color);
            sliceObjectArrayList.add(sliceObject);
            y=y+gap;
        }
        return sliceObjectArrayList;
         }

    @Override
    protected void onPostExecute(ArrayList<SliceObject> sliceObjectArrayList) {
         // Receives null when the spacing checks fail; the dialog is hidden only after the
         // listener returns.
         onTaskCompleted.onTaskCompleted(sliceObjectArrayList);
         hideDialog();
    }

    @Override
    protected void onPreExecute() {
        showDialog();
    }

    /**
     * Shows a non-cancelable progress dialog with the slicing title and message on the activity's
     * UI thread.
     */
    private void showDialog() {
        mContext.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                pDialog = ProgressDialog.show(mContext,
                        mContext.getResources().getString(R.string.text_dialog_slice_title_1), mContext.getResources().getString(R.string.text_dialog_slice_massage_converting));
                pDialog.setCancelable(false);
            }
        }));
    }

    /**
     * Dismisses the dialog only if it was created and is still showing, so calling it otherwise
     * does nothing.
     */
    private void hideDialog() {
        mContext.runOnUiThread(new Thread(new Runnable() {
            public void run() {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        }));

    }

    /**
     * Draws one filled 40 px tall oval, centred on row y, onto a mutable ARGB_8888 copy of
     * originalBitmap, leaving originalBitmap itself unchanged.
     */
    private SliceObject getSliceObject( Bitmap originalBitmap, Bitmap cropped, int y, String imagename,String code , String code2) {

        Bitmap mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);

        int color;

        // The centre comes from the cropped bitmap's width, while the transparent margins are
        // measured on the copy of originalBitmap.
        int d = cropped.getWidth()/2;
        int topFLeftX = cropped.getWidth() / 2+1;
        int topFRightX = cropped.getWidth() / 2+1;
        int x;

        // shrink the oval by the transparent margin on each side of row y
        x = 0;
        // Only fully transparent pixels (colour 0) count, so a semi-transparent edge pixel ends
        // the margin.
        for (; x < mutableBitmap.getWidth(); x++) {
                color = mutableBitmap.getPixel(x, y);
                if (color == Color.TRANSPARENT) {
                    topFLeftX--;
                } else {
                    break;
                }
            }
        // The right scan stops where the left one did, so a fully transparent row is not counted
        // from both sides.
        int leftStop = x;
         x = mutableBitmap.getWidth()-1;
        for (; x > leftStop; x--) {
                color = mutableBitmap.getPixel(x, y);
                if (color == Color.TRANSPARENT) {
                    topFRightX--;
                } else {
                    break;
                }
            }

        // With a 200 px cropped width, d is 100 and both counters start at 101; 30 transparent
        // pixels on the left and 20 on the right leave 71 and 81, giving an oval from x 29 to 181
        // spanning rows y-20 to y+20.
        RectF rectFTopF = new RectF(d - topFLeftX, y - 20,
                cropped.getWidth()/2 + topFRightX, y + 20);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        // code must be a form Color.parseColor accepts, such as "#f05f40", otherwise it throws
        // IllegalArgumentException.
        paint.setColor(Color.parseColor(code));

        canvas.drawOval(rectFTopF, paint);

        return null;
        }
}
