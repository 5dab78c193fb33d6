/*
 * Rebuilds the edited image for an undo step in the background, then shows it. doInBackground
 * refreshes the working bitmap from the activity when needed, asks the activity to replay edits
 * onto a mutable copy and drops the last history entry. onPostExecute puts the new bitmap on the
 * main ImageView with a fresh canvas and reports the bitmaps and canvas back through
 * OnTaskCompleted.
 */
package com.zaldevia.slice3dheadmodule.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zaldevia.slice3dheadmodule.utils.UndoRedoHistory;

import java.util.ArrayList;

class UndoAsyncTask extends AsyncTask<Void, Void, Void> {
    int lastUndoIndex;
    Bitmap tempBitmap, mBitmap;
    ArrayList<UndoRedoHistory> mHistoryContainer;
    OnTaskCompleted onTaskCompleted;
    Canvas canvas;
    Slice3DHeadActivity.mRecyclerAdapter adapter;
    boolean isAccept = false;
    String data = "";
    ImageView mainImage;
    Slice3DHeadActivity activity;


    /**
     * mHistoryContainer is the activity's own list, so an entry removed here is gone for the
     * caller too.
     */
    public UndoAsyncTask(OnTaskCompleted onTaskCompleted, Bitmap tempBitmap, ArrayList<UndoRedoHistory> mHistoryContainer, int lastUndoIndex, Bitmap mBitmap, Slice3DHeadActivity.mRecyclerAdapter adapter, Canvas canvas, ImageView mainImage, Slice3DHeadActivity activity, boolean isAcceptClicked) {
        this.onTaskCompleted = onTaskCompleted;
        this.tempBitmap = tempBitmap;
        this.mHistoryContainer = mHistoryContainer;
        this.lastUndoIndex = lastUndoIndex;
        this.mBitmap = mBitmap;
        this.adapter = adapter;
        this.canvas = canvas;
        this.mainImage = mainImage;
        this.activity = activity;
        this.isAccept = isAcceptClicked;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The working bitmap is fetched again when none was given or when lastUndoIndex points at
        // the newest history entry.
        if (tempBitmap == null || mHistoryContainer.size() - 1 == lastUndoIndex) {
            tempBitmap = activity.getInternalBitmapForUndo();
        }
        // If the activity yields no bitmap, mBitmap stays the one passed in and onPostExecute
        // redisplays it.
        if (tempBitmap != null) {
            int lastIndex = mHistoryContainer.size() - 1;
            // After accept the index is one past the end, so processBitmapForUndo gets size as its
            // bound and the removal below throws and leaves the history untouched.
            if (isAccept) {
                lastIndex = mHistoryContainer.size();
            }
            // Passing a mutable copy keeps tempBitmap itself unchanged.
            mBitmap = activity.processBitmapForUndo(tempBitmap.copy(tempBitmap.getConfig(), true), lastUndoIndex, lastIndex);
            // The removal also throws on an empty history (index -1), and the catch ignores either
            // failure.
            try {
                mHistoryContainer.remove(lastIndex);
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(Void o) {
        adapter.highlightSelectedOption(5, activity.getCurrentFocus());
        // The new canvas only reaches the caller through the callback, since assigning this field
        // does not change the caller's canvas.
        canvas = new Canvas(mBitmap);
        mainImage.setImageBitmap(mBitmap);
        mainImage.invalidate();
        onTaskCompleted.onTaskCompleted(tempBitmap, mBitmap, canvas);
        activity.invalidateOptionsMenu();
    }
}
