/*
 * Builds a sliced-head effect from the current photo. A face detector locates the face, the crop
 * task cuts the head out, the head is kept down to the chin and scaled so the face is 380 px tall,
 * and it is then cut into horizontal slices, one per colour of the chosen style. The slices are
 * drawn alternately shifted sideways and centred on a coloured canvas. Three tabs share
 * croppedHead, croppedOriginal, mSliceItem and the composed bitmaps: slice style with its sliders,
 * background colour, and an erase and restore brush with zoom and undo. Erase edits are folded
 * back into croppedHead when the tab changes, and accept stores composedBitmap before returning to
 * the main activity named by a string resource.
 */
package com.zaldevia.slice3dheadmodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.material.tabs.TabLayout;
import com.zaldevia.ml.crop.commonmodule.utils.MLCropAsyncTask;
import com.zaldevia.ml.crop.commonmodule.utils.MLOnCropTaskCompleted;
import com.zaldevia.slice3dheadmodule.R;
import com.zaldevia.slice3dheadmodule.adapter.Slice3DHeadItemAdapter;
import com.zaldevia.slice3dheadmodule.utils.ColorUtils;
import com.zaldevia.slice3dheadmodule.utils.Compatibility;
import com.zaldevia.slice3dheadmodule.utils.NativeSlice3DHead;
import com.zaldevia.slice3dheadmodule.utils.SliceItem;
import com.zaldevia.slice3dheadmodule.utils.SliceObjectCPlus;
import com.zaldevia.slice3dheadmodule.utils.UndoRedoHistory;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.util.ArrayList;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.ImageViewTouch;

public class Slice3DHeadActivity extends AppCompatActivity implements LZActivityOnResume {


    /**
     * SEEKBAR_WIDTH is the starting progress, in dp, of both brush sliders and the source of the
     * starting pixel widths; SEEKBAR_WIDTH_MAX is their maximum.
     */
    public static final int SEEKBAR_WIDTH = 40;
    public static final int SEEKBAR_WIDTH_MAX = 65;

    /**
     * These values are the positions in the eraser tool list that itemClicked switches on, and
     * also the stroke types touch_up records; touch_up records only MODE_COLOR and MODE_BW.
     */
    public static final int MODE_BW = 0;
    public static final int MODE_COLOR = 1;
    public static final int MODE_ZOOM = 2;



    /**
     * The face box from the face detector, in the pixels of the bitmap given to the crop task.
     */
    float faceHeight;
    float faceWidth;
    float faceX = 0;
    float faceY = 0;
    /**
     * Horizontal shift in pixels for every other slice in drawSliceArray, also added to
     * finalBitmap's width; the padding slider sets it between 0 and maxLeft.
     */
    private int moveLeft = 60;
    private RelativeLayout whiteArea;
    /**
     * Adapter for the eraser tool list (erase, restore, zoom) shown in the third tab.
     */
    mRecyclerAdapter adapter;

                         /**
                          * mainBackground shows the coloured canvas and mainImage the composed
                          * result, or the editable layer in the erase tab; both are drawn through
                          * the same matrix so they stay aligned.
                          */
                         ImageView        mainBackground, mainImage;
    private              RecyclerView     rvNeonFilters;
    private              Slice3DHeadItemAdapter   sliceItemAdapter;
    private              HorizontalScrollView colorHorizontal;
    private              LinearLayout     ll_styles;
            RelativeLayout rSliderPadding, rSliderDistance,rStartBottomSlider;
    private              boolean          isCorrected = false;
                         String           mColor      = "";
    /**
     * Restore brush; startErase gives it a shader over restoreSnapshot, so its strokes paint back
     * earlier pixels instead of a flat colour.
     */
    private Paint         mColorPaint;
    private              SeekBar mStokenWidthSeekBarErase               = null;
    private              SeekBar mStokenWidthSeekBarColor               = null;
    /**
     * Brush widths in screen pixels before the zoom scale is divided out; each slider keeps them
     * at 1 or more.
     */
    private int currentProgressC = Utils.dpToPx(SEEKBAR_WIDTH);
    private int currentProgressB = Utils.dpToPx(SEEKBAR_WIDTH);
    private RelativeLayout                   rSliderErase, rSliderColor;
    private RelativeLayout                   whiteAreaErase;
    /**
     * itemClicked sets these three flags together, so exactly one is true after any pick; the
     * starting state is erase.
     */
    private boolean isZoomMode = false;
    private boolean                 isBWMode        = true;
    private boolean                 isColorMode     = false;
    /**
     * Last position picked in the eraser list; setCurrentProgress uses it to decide which paint
     * gets a new width.
     */
    private int                     MODE_TAB        = 0;
    /**
     * Paint for the stroke being drawn; null in zoom mode, so applyChanges draws nothing.
     */
    private Paint                   mCurrentPaint;
                                    /**
                                     * Draws onto transparent, the erase layer; startErase and the
                                     * undo callback replace it together with that layer.
                                     */
                                    Canvas                  canvas;
    /**
     * finalBitmap holds the composed slices before centring; croppedOriginal is the copy of the
     * head passed to process as the front image and used to centre the erase layer.
     */
    Bitmap finalBitmap,mask, croppedOriginal, currentBitmap;
    /**
     * Offsets of the cut-out reported by the crop task.
     */
    int              mLeft, mTop;
    private int      mLeftLast, mTopLast;
    /**
     * Shows the white canvas; its image matrix is the reference used to map touches and to place
     * both display layers.
     */
    ImageViewTouch         imageViewCenter;
    /**
     * mCropped is the cut-out from the crop task; composedBitmap is the background with
     * finalBitmap centred on it, and it is what accept stores.
     */
    Bitmap            mCropped = null, composedBitmap;
    /**
     * Number of timer ticks; it drives the progress bar.
     */
    private int mCount = 0;


    private RecyclerView      rvSliceEraser;

    /**
     * Pan and zoom matrix for the erase tab; null until the first touch handled in zoom mode.
     */
    Matrix matrix = null;
    /**
     * Captured on the first layout; onPaintTouch maps touches into bitmap pixels through its
     * inverse.
     */
    Matrix matriximageViewCenter = null;
    /**
     * Builds the views and sliders, detects a face, starts the crop task and wires the tabs;
     * slicing waits for the crop callback.
     */
    @Override
    public void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.slice_head_activity);

        final Toolbar toolbar = findViewById (R.id.black_and_white_toolbar             );


        rvNeonFilters = findViewById(R.id.rvNeonFilters);
        rvSliceEraser = findViewById(R.id.rvSliceEraser);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The eraser tool list scrolls horizontally and holds one cell per title in the
        // slice_titles array.
        rvSliceEraser.setLayoutManager(mLayoutManager);
        adapter = new mRecyclerAdapter();
        rvSliceEraser.setAdapter(adapter);

        imageViewCenter      = findViewById(R.id.imageViewCenter         );
        mainImage      = findViewById(R.id.mainImage         );
        mainBackground = findViewById(R.id.mainBackground        );
        colorHorizontal = findViewById(R.id.sliceColorHorizontal);
        ll_styles = findViewById(R.id.sliceStyles);
        ProgressBar crop_progress_bar = findViewById(R.id.crop_progress_bar3);
        // Each slider setup looks its views up only once and must run before the tab listener
        // reads rSliderPadding, rSliderColor and rSliderErase.
        setStokeMoveSize();
        setStokeDistanceSize();
        setStokerStartSize();
        setStokeWidthColor();
        setStokeWidthErase();

        whiteArea = findViewById(R.id.whiteArea);
        whiteAreaErase = findViewById(R.id.whiteAreaErase);
        // One Path object is reused for every stroke and is reset at the start and end of each
        // one.
        mPath = new Path();



        // The current photo is used here only as the input to face detection.
        originalFinal= StoreManager.getCurrentOriginalBitmap(this);

        // Tracking is off because a single still image is checked.
        FaceDetector detector = new FaceDetector.Builder(getApplicationContext())
                .setTrackingEnabled(false)
                .build();

        Frame frame = new Frame.Builder().setBitmap(originalFinal).build();

        // release frees the detector right after its one use; the results stay in faces.
        SparseArray< Face > faces = detector.detect(frame);
        detector.release();
        Bitmap croppedBitmap=null;
        // finish() does not leave onCreate. The rest still runs with faceWidth and faceHeight at 0,
        // which keeps the crop callback from slicing.
        if (faces.size() > 0) {
             // Only the first face in the results is used; any others are ignored.
             Face face = faces.valueAt(0);
            faceX = face.getPosition().x;
            faceY = face.getPosition().y;
            faceWidth = face.getWidth();
            faceHeight = face.getHeight();
            // A local that shadows the field original; the field is later set to the white canvas.
            Bitmap original=  StoreManager.getCurrentOriginalBitmap(this);


            // Portrait image with enough room below the face: cut off part of the left side and bottom, then detect again
            if((original.getHeight()>original.getWidth())&&(( original.getHeight()-(faceY+faceHeight))>(faceX/2+20))) {
                // Example: 1000 × 1500 with faceX = 200 gives a 900 × 1400 crop starting at x 100.
                // A face reaching past the left edge (faceX < 0) cuts nothing.
                int cut = Math.max(0, (int) (faceX / 2));
                // Rows start at 0, so only columns on the left and the same number of rows at the
                // bottom are dropped.
                croppedBitmap = Bitmap.createBitmap(original, cut, 0, original.getWidth() - cut, original.getHeight() - cut);
                FaceDetector cropDetector = new FaceDetector.Builder(getApplicationContext())
                        .setTrackingEnabled(false)
                        .build();

                Frame cropFrame = new Frame.Builder().setBitmap(croppedBitmap).build();

                // A fresh detector is run on the crop so the face box can be expressed in the
                // crop's own pixels.
                SparseArray< Face > facesInCrop = cropDetector.detect(cropFrame);
                cropDetector.release();
                // A face found again makes faceX, faceY, faceWidth and faceHeight relative to
                // croppedBitmap, the bitmap given to the crop task. Otherwise the full-image values
                // stay.
                if (facesInCrop.size()>0) {
                    Face faceInCrop = facesInCrop.valueAt(0);
                    faceX = faceInCrop.getPosition().x;
                    faceY = faceInCrop.getPosition().y;
                    faceWidth = faceInCrop.getWidth();
                    faceHeight = faceInCrop.getHeight();
                }

            }
            else
            croppedBitmap=null;
        }
        else
        {
            // With no face the user is told and the activity is asked to close.
            Toast.makeText(Slice3DHeadActivity.this, getString(R.string.text_no_face_founded), Toast.LENGTH_LONG).show();
            Slice3DHeadActivity.this.finish();
        }

        // The field original becomes the white canvas from the assets; its size sets where the
        // head is centred and what the erase layer covers.
        original = com.zaldevia.slice3dheadmodule.utils.Utils.getBitmapFromAsset(this, "white.png");
        mainBitmapColor = original.copy(original.getConfig(), true);
        imageViewCenter.setImageBitmap(original);
        mainImage.setImageBitmap(original);
        // Picking a style re-slices from a fresh copy of croppedHead; taps are ignored until the
        // crop callback has set isReady.
        sliceItemAdapter = new Slice3DHeadItemAdapter(this);
        sliceItemAdapter.setDoubleItemClick(new Slice3DHeadItemAdapter.IDoubleItemClick() {
            @Override
            public void onclick(SliceItem sliceItem, ImageView image) {
                if (!isReady) {
                    return;
                }
                mSliceItem=sliceItem;
                // croppedOriginal is reset to the current head so the front image and the sliced
                // copy have the same size and content.
                croppedOriginal=croppedHead.copy(Bitmap.Config.ARGB_8888,true);
                startProcess();
            }
        });

        // Touches stay blocked until the crop callback has built the first slices, or has found no
        // head.
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        crop_progress_bar.setVisibility(View.VISIBLE);
        // Runs 21 s with 1 s ticks and adds 5 per tick; once a tick reads progress above 90 it
        // stops changing it, so tick 19 reading 90 sets 95 and tick 20 reading 95 skips.
        new CountDownTimer( 21000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                mCount = mCount + 1;
                if (crop_progress_bar.getProgress() <= 90) {
                    crop_progress_bar.setProgress(mCount  * 5);
                }
            }
            public void onFinish() {
            }
        }.start();

        // Runs the crop on croppedBitmap, or on the full photo when croppedBitmap is null; a null
        // result only unblocks touches, and isReady stays false so style and colour taps do
        // nothing.
        MLCropAsyncTask mlCropAsyncTask = new MLCropAsyncTask (new MLOnCropTaskCompleted() {
            @Override
            public void onTaskCompleted(Bitmap cropped, Bitmap mask, int minLeft, int minTop) {

                if (cropped == null) {
                    getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    return;
                }
                // isReady is set before the face check, so taps work even when no slicing follows.
                isReady = true;
                mCropped = cropped;
                mLeft = minLeft;
                mTop = minTop;
                Slice3DHeadActivity.this.mask = mask;

                // faceWidth and faceHeight stay 0 when no face was found, so the head is never cut
                // or sliced.
                if ((int)faceWidth > 0 && (int)faceHeight > 0){
                    // Keeps rows from the top down to the bottom of the face. This requires
                    // faceY + faceHeight ≤ mCropped's height.
                    croppedHead=Bitmap.createBitmap(mCropped,0,0,mCropped.getWidth(),(int)(faceY+faceHeight));
                    croppedHead=com.zaldevia.ml.crop.commonmodule.utils.Utils.TrimBitmap(croppedHead);
                    // Scales so the face is 380 px tall. For faceHeight = 190, the ratio is 2 and a
                    // 300 × 400 head becomes 600 × 800.
                    float ratio=380/faceHeight;
                    int newWidth= (int) (croppedHead.getWidth()*ratio);
                    int newHeight= (int) (croppedHead.getHeight()*ratio);
                    croppedHead=Bitmap.createScaledBitmap(croppedHead,newWidth,newHeight,true);
                    // A same-sized copy, since process reads both bitmaps with the same width and
                    // height.
                    croppedOriginal=croppedHead.copy(Bitmap.Config.ARGB_8888,true);
                    // The first style in the list is the starting one.
                    mSliceItem=sliceItemAdapter.getFirstSliceItem();
                    startProcess();
                    // Touches are unblocked only after the first slicing has been started.
                    getWindow().clearFlags (WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }
        },this,crop_progress_bar,croppedBitmap);
        mlCropAsyncTask.execute();

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvNeonFilters.setLayoutManager(mLayoutManager1);
        rvNeonFilters.setAdapter(sliceItemAdapter);
        // Items are added after the adapter is attached to the list.
        sliceItemAdapter.onAttachedToRecyclerView(rvNeonFilters);
        sliceItemAdapter.addItems();

        toolbar.setNavigationIcon (ContextCompat.getDrawable (this, R.drawable.ic_close_black_24dp));

        setSupportActionBar (toolbar);

        // The close button clears Utils.isChanged and then asks for confirmation before leaving.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.isChanged=false;
                onClose();

            }
        });
        // The centre view's matrix exists only after layout, so the shared matrix is captured
        // here.
        imageViewCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageViewCenter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewCenter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // The listener removes itself, and layoutDone guards against a second run.
                // Background, image and centre view share one matrix from the first layout.
                if (!layoutDone) {
                    layoutDone = true;
                    // whiteBitmap keeps this uncoloured canvas; lsn_color recolours from it and
                    // replaces only mainBitmapColor.
                    mainBitmapColor = original.copy(original.getConfig(), true);
                    whiteBitmap = mainBitmapColor;
                    mainImage.setImageBitmap(mainBitmapColor);
                    matriximageViewCenter = imageViewCenter.getImageViewMatrix();
                    mainImage.setImageMatrix(matriximageViewCenter);
                    mainBackground.setImageMatrix(matriximageViewCenter);
                    mainBackground.invalidate();
                    mainImage.invalidate();
                }

            }
        });
        final TabLayout tabs = findViewById(R.id.sliceTabLayout);

        final TabLayout.Tab tab1 = tabs.newTab();
        tab1.setText(R.string.text_slice_tab_layout_1);
        tabs.addTab(tab1);

        final TabLayout.Tab tab2 = tabs.newTab();
        tab2.setText(R.string.text_slice_tab_layout_2);
        tabs.addTab(tab2);

        final TabLayout.Tab tab3 = tabs.newTab();
        tab3.setText(R.string.text_slice_tab_layout_3);
        tabs.addTab(tab3);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                // Erase edits from the third tab are folded into croppedHead before the slices are
                // rebuilt.
                changeCroppedOriginal();
                // Handle tab select
                if(selectedTab == 0) {
                    // Tabs 0 and 1 show both layers through the centre view's matrix, leaving the
                    // erase tab's zoom view.
                    mainImage.setImageMatrix(imageViewCenter.getImageViewMatrix());
                    mainBackground.setImageMatrix(imageViewCenter.getImageViewMatrix());
                    mainBackground.invalidate();
                    mainImage.invalidate();
                    rvNeonFilters.setVisibility(View.VISIBLE);
                    rvSliceEraser.setVisibility(View.GONE);
                    colorHorizontal.setVisibility (View.GONE);
                    setSliceSliderVisibility(true);
                    rSliderColor.setVisibility(View.GONE);
                    rSliderErase.setVisibility(View.GONE);
                    whiteArea.setVisibility(View.GONE);
                    whiteAreaErase.setVisibility(View.GONE);

                    if (itemUndo != null) {
                        itemUndo.setVisible(false);
                    }
                    // Re-slicing replaces the erase layer in mainImage with the composed result.
                    startProcess();
                } else if (selectedTab == 1) {
                    mainImage.setImageMatrix(imageViewCenter.getImageViewMatrix());
                    mainBackground.setImageMatrix(imageViewCenter.getImageViewMatrix());
                    mainBackground.invalidate();
                    mainImage.invalidate();
                    rvNeonFilters.setVisibility(View.GONE);
                    rvSliceEraser.setVisibility(View.GONE);
                    // The colour tab shows the swatch row and also re-slices from the current
                    // head.
                    colorHorizontal.setVisibility (View.VISIBLE);
                    setSliceSliderVisibility(true);
                    rSliderColor.setVisibility(View.GONE);
                    rSliderErase.setVisibility(View.GONE);
                    whiteArea.setVisibility(View.GONE);
                    whiteAreaErase.setVisibility(View.GONE);
                    if (itemUndo != null) {
                        itemUndo.setVisible(false);
                    }
                    startProcess();
                } else if(selectedTab == 2) {
                    // matrix stays null until the first zoom gesture; after that the erase tab
                    // returns to the zoomed view.
                    if(matrix != null){
                        mainImage.setImageMatrix(matrix);
                        mainBackground.setImageMatrix(matrix);
                        mainBackground.invalidate();
                        mainImage.invalidate();
                    }

                    rvSliceEraser.setVisibility(View.VISIBLE);
                    rvNeonFilters.setVisibility(View.GONE);
                    colorHorizontal.setVisibility (View.GONE);
                    setSliceSliderVisibility(false);
                    rSliderErase.setVisibility(View.VISIBLE);
                    whiteAreaErase.setVisibility(View.VISIBLE);
                    if (itemUndo != null) {
                        itemUndo.setVisible(true);
                    }

                    // selectBrush shows the slider for the current tool, and startErase builds a
                    // new editable layer from croppedOriginal on every entry.
                    selectBrush();
                    startErase();

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        showColorPicker();

        // Touches act only in the erase tab; an IllegalArgumentException from either handler drops
        // that event, and every event is consumed.
        mainImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (selectedTab == 2) {
                    try {
                        if (!isZoomMode) {
                            Slice3DHeadActivity.this.onPaintTouch(v, event);
                        } else {
                            Slice3DHeadActivity.this.onTouch(v, event);
                        }
                    } catch (IllegalArgumentException e){
                    }

                }
                return true;
            }
        });
    }

    /**
     * croppedHead is the head scaled to a 380 px face. It is the source for every slicing and is
     * replaced by the cut-back erase layer.
     */
    Bitmap croppedHead=null;
    /**
     * Maximum of the padding slider, and so the largest moveLeft.
     */
    int maxLeft = 200;
    /**
     * Set by the first run of the layout listener, which shares the centre view's matrix.
     */
    private boolean layoutDone = false;
    /**
     * Builds the swatch row: a "none" swatch tagged -2, then one tinted circle per colour tagged
     * with its index, all sharing lsn_color and the static LAYOUT_PARAMS.
     */
    private void showColorPicker () {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = Utils.dpToPx(5);
        params.setMargins(margin, margin, margin, margin);
        Drawable circle = Compatibility.getDrawable(Slice3DHeadActivity.this, R.drawable.circle);
        COLORS = ColorUtils.obtainColorArray (getResources (), R.array.slice_head_colors);
        // -2 is the tag of the "none" swatch; i then counts the colours.
        int i = -2;
        ImageView none = new ImageView (this);
        none.setLayoutParams (LAYOUT_PARAMS);
        none.setImageResource (R.drawable.color_default);
        none.setTag (""+i);
        ll_styles.addView (none);
        none.setOnClickListener (lsn_color);

        for (i = 0; i < COLORS.length; i++) {
            // Each swatch gets a new drawable from the circle's constant state; SRC_ATOP paints
            // the colour only where the circle has alpha, so the round shape is kept.
            Drawable newDrawable = circle.mutate().getConstantState().newDrawable();
            newDrawable.setColorFilter(COLORS [i], PorterDuff.Mode.SRC_ATOP);
            ImageView color = new ImageView (this);
            color.setLayoutParams (LAYOUT_PARAMS);
            color.setImageDrawable (newDrawable);
            // Colour tags are Integer while the "none" tag is a String; lsn_color parses toString,
            // so both work.
            color.setTag (i);
            ll_styles.addView (color);
            color.setOnClickListener (lsn_color);
        }
    }

    /**
     * Slicing runs on the UI thread on a mutable copy of croppedHead. An empty or null result
     * leaves the previous slices in place.
     */
    private void startProcess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The sliced copy is mutable and the original head is passed as the front image;
                // the colours of the current style set the number of slices.
                ArrayList<SliceObjectCPlus> list = process(croppedHead.copy(Bitmap.Config.ARGB_8888, true), croppedOriginal, sliceDistance, Slice3DHeadActivity.this, mSliceItem.sliceItemColor);
                if (list != null && list.size() > 0) {
                    sliceObjectArrayList = list;
                    // The head's size is passed because the slice pixel arrays have that width and
                    // height.
                    drawSliceArray(croppedHead.getWidth(), croppedHead.getHeight());
                }
            }
        });
    }

    /**
     * Editable erase layer, loaded from the transparent asset, with the head drawn centred on it.
     */
    Bitmap transparent;
    /**
     * DRAG, ZOOM and NONE are the gesture states held in mode by onTouch.
     */
    static final int DRAG = 1;

    static final int ZOOM = 2;

    int mode = NONE;


   /**
    * The calling activity, recorded by startSlice3DHeadActivity.
    */
   private static Activity mainPhotoActivity = null;
    /**
     * Base bitmap for undo replays; startErase sets it to restoreSnapshot.
     */
    Bitmap undoStartBitmap;
    /**
     * Builds a new erase layer and paints; strokes from earlier visits are not on it unless
     * changeCroppedOriginal folded them into croppedOriginal.
     */
    private void startErase() {
        transparent = com.zaldevia.slice3dheadmodule.utils.Utils.getBitmapFromAsset(this, "transparent.png");

        // The asset bitmap is copied to a mutable one so a Canvas can draw on it.
        transparent = transparent.copy(transparent.getConfig(), true);
        Canvas c = new Canvas(transparent);
        // Centres the head by the canvas size; for a 1200 × 1200 canvas and a 600 × 800 head the
        // head is drawn at (300, 200).
        int halfSelected = (mainBitmapColor.getWidth() / 2 - croppedOriginal.getWidth() / 2);
        int half = (mainBitmapColor.getHeight() / 2 - croppedOriginal.getHeight() / 2);
        c.drawBitmap(croppedOriginal, halfSelected, half, null);




        // restoreSnapshot is captured only on the first entry to the erase tab. Restoring always
        // brings back the head as it looked then, not as it looks after later re-slicing;
        // changeCroppedOriginal moves it along when the head is trimmed and centred again.
        if(restoreSnapshot == null){
            restoreSnapshot = transparent.copy(transparent.getConfig(), true);
        }
        // Strokes from now on draw onto this new layer.
        canvas = new Canvas(transparent);

        mainImage.setImageBitmap(transparent);

        // The paints are rebuilt first, keeping their widths, so the shaders below attach to the
        // new objects.
        initColorErase();
        undoStartBitmap = restoreSnapshot;
        // Restore strokes copy pixels from restoreSnapshot at the same coordinates. This works
        // because restoreSnapshot was copied from a layer of the same size.
        mColorPaint.setShader(new BitmapShader(restoreSnapshot, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Both gradient colours are 0, so the erase paint's source is fully transparent.
        LinearGradient lg = new LinearGradient(0, 0, mainBitmapColor.getWidth(), mainBitmapColor.getHeight(), 0, 0, Shader.TileMode.CLAMP);
        mErasePaint.setShader(lg);
    }

    /**
     * Wires the padding slider; the shift is applied only on release, and it re-composes the
     * existing slices without recutting them.
     */
    public void setStokeMoveSize()
    {
        if(paddingStokeWidthSeekbar==null) {
            rSliderPadding=findViewById(R.id.rSliderPadding);
            paddingStokeWidthSeekbar = findViewById(R.id.paddingStokeWidthSeekbar);
            paddingseekBarCount = findViewById(R.id.paddingseekBarCount);
            paddingStokeWidthSeekbar.setMax(maxLeft);
            paddingseekBarCount.setText(moveLeft+"");
            paddingStokeWidthSeekbar.setProgress(moveLeft);
            paddingStokeWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    moveLeft=seekBar.getProgress();
                    paddingseekBarCount.setText(moveLeft+"");
                    drawSliceArray(croppedHead.getWidth(),croppedHead.getHeight());
                }
            });
        }

    }

    /**
     * Gap in rows between cuts, 0 to 200; a value of 1 spreads the cuts evenly and anything under
     * 45 is rejected by process.
     */
    private int sliceDistance=120;
    public void setStokeDistanceSize()
    {
        if(distanceStokeWidthSeekbar==null) {
            rSliderDistance=findViewById(R.id.rDistanceSlider);
            distanceStokeWidthSeekbar = findViewById(R.id.distanceStokeWidthSeekbar);
            distanceSeekBarCount = findViewById(R.id.distanceSeekBarCount);
            distanceStokeWidthSeekbar.setMax(200);
            distanceSeekBarCount.setText(sliceDistance+"");
            distanceStokeWidthSeekbar.setProgress(sliceDistance);
            distanceStokeWidthSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the drag, but slicing runs only on release.
                    sliceDistance=progress;
                    distanceSeekBarCount.setText(sliceDistance+ "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                     startProcess();
                }
            });
        }

    }


    /**
     * Starts at 50 and ranges from 0 to 200.
     */
    int cutMargin=50;
    public void setStokerStartSize()
    {
        if(startStokeWidthSeekBar==null) {
            rStartBottomSlider=findViewById(R.id.rStartBottomSlider2);
            startStokeWidthSeekBar = findViewById(R.id.startStokeWidthSeekbar);
            startSeekBarCount = findViewById(R.id.startSeekBarCount);
            startStokeWidthSeekBar.setMax(200);
            startSeekBarCount.setText(cutMargin+"");
            startStokeWidthSeekBar.setProgress(cutMargin);
            startStokeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // cutMargin is the row of the first cut and the margin kept at both the top
                    // and the bottom.
                    cutMargin=progress;
                    startSeekBarCount.setText(cutMargin+ "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    startProcess();


                }
            });
        }

    }

    /**
     * Result of the last successful slicing; drawSliceArray reads it.
     */
    ArrayList<SliceObjectCPlus> sliceObjectArrayList = null;
    /**
     * Composes the slices into finalBitmap, which is widened by moveLeft and, for rotating styles,
     * heightened by d; a 600 × 800 head with moveLeft 60 gives 660 × 800.
     */
    private void drawSliceArray(int width,int height)
    {
        if(sliceObjectArrayList == null ) return;
        int rotateHeight=0;
        if (mSliceItem.isRotate)
            rotateHeight=mSliceItem.d;

             finalBitmap = Bitmap.createBitmap(croppedHead.getWidth() + moveLeft, croppedHead.getHeight() + rotateHeight, croppedHead.getConfig());
        Canvas canvas = new Canvas(finalBitmap);

        int n = sliceObjectArrayList.size();
        // With one slice or fewer nothing is composed, and composedBitmap and the screen keep their
        // previous content.
        if ( n > 1) {
             int leftXStart = 0;
            // The bottom piece is shifted when n is odd, which keeps it opposite the last upper
            // part: with n = 5 the bottom sits at 60 and slice 4 at 0, and with n = 4 the bottom
            // sits at 0 and slice 3 at 60.
            if ( (n + 1) % 2 == 0) {
                leftXStart = moveLeft;
            }
            int offset = 1;
            int rotateDis=0;
            // Rotating styles flip the shift parity and move everything down by d × sin 30°, half
            // of d; d = 300 gives 150.
            if (mSliceItem.isRotate) {
                offset =0;
                leftXStart=0;
                rotateDis=(int) ((double) mSliceItem.d * Math.sin(Math.toRadians(30.0)));
            }

            // The last slice's bottom part is drawn first, so the upper parts land on top of it.
            Bitmap b = Bitmap.createBitmap(sliceObjectArrayList.get(n-1).mBottomPixels, width, height, Bitmap.Config.ARGB_8888);
            canvas.drawBitmap(b, leftXStart, rotateDis, null);

            // draw the upper parts from the last slice to the first, alternately shifted by moveLeft
            for(int i =n-1;i>=0;i--)
            {
                // With offset 1 and moveLeft 60, slices 3 and 1 go to x 60 and slices 4, 2 and 0
                // stay at 0.
                int xx = (i+offset) % 2 == 0 ? moveLeft : 0;

                // In rotating styles the second slice stays unshifted.
                if (i == 1 && mSliceItem.isRotate) {
                    xx = 0;
                }

                b = Bitmap.createBitmap(sliceObjectArrayList.get(i).mUpperPixels, width, height, Bitmap.Config.ARGB_8888);
                // The first slice is turned −30° around the left end of its cut, recorded by
                // getSliceObject, and then moved down with the rest.
                if (i == 0 && mSliceItem.isRotate ) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-30.0f, mSliceItem.left, mSliceItem.top);
                    matrix.postTranslate(0, rotateDis);
                    canvas.drawBitmap(b, matrix, null);
                }
                else if (i != 0 || !mSliceItem.isHide){
                    canvas.drawBitmap(b, xx, rotateDis, null);
                }

            }

                // A fresh copy of the background takes finalBitmap centred on it; a 1200 × 1200
                // canvas and a 660 × 800 result give an offset of (270, 200).
                composedBitmap = mainBitmapColor.copy(mainBitmapColor.getConfig(), true);
                mainBackground.setImageBitmap(mainBitmapColor);


                Canvas c = new Canvas(composedBitmap);
                int halfSelected = (mainBitmapColor.getWidth() / 2 - finalBitmap.getWidth() / 2);
                int half = (mainBitmapColor.getHeight() / 2 - finalBitmap.getHeight() / 2);
                c.drawBitmap(finalBitmap, halfSelected, half, null);
                mainImage.setImageBitmap(composedBitmap);
        }
    }


    /**
     * Shows or hides the padding, distance and start sliders as a group.
     */
    private void setSliceSliderVisibility(boolean isVisible) {
        if (isVisible) {
            rSliderPadding.setVisibility(View.VISIBLE);
            rSliderDistance.setVisibility(View.VISIBLE);
            rStartBottomSlider.setVisibility(View.VISIBLE);
        } else {
            rSliderPadding.setVisibility(View.GONE);
            rSliderDistance.setVisibility(View.GONE);
            rStartBottomSlider.setVisibility(View.GONE);
        }
    }

    // Cuts the bitmap into one slice per color, starting at cutMargin and stepping by the slice distance
    private ArrayList<SliceObjectCPlus> process(Bitmap bitmap, Bitmap bfront , int distance, Activity activity, String[] colorArray) {
        ArrayList<SliceObjectCPlus> result=new  ArrayList<SliceObjectCPlus>();
        // yy is the row of the current cut, starting at cutMargin.
        int yy=cutMargin;
        // A distance of 1 means spread the cuts evenly. For height 800, cutMargin 50 and 5
        // colours, the step is 700 / 4 = 175.
        if (distance == 1) {
            int allSpace = bitmap.getHeight() - cutMargin*2;
            distance = allSpace / (colorArray.length - 1) ;
        }
        else {
            // Cuts must fit between both margins; for height 800, cutMargin 50, 5 colours and
            // distance 200, 800 + 100 > 800, so null is returned and startProcess keeps the
            // previous slices.
            if (distance * (colorArray.length-1) + cutMargin*2> bitmap.getHeight()) {
                return null;
            }
        }
        // This also checks the even spread: height 300 with cutMargin 50 gives 200 / 4 = 50 for 5
        // colours, but 200 / 5 = 40 for 6, which is rejected.
        if (distance < 45) {
            return null;
        }

        // The marker "1" takes the place of a previous colour for the first slice.
        String prefix = "1";
            int bw = bitmap.getWidth();
            int bh = bitmap.getHeight();


            // pixels holds the image being cut and pixels2 the unchanged front image, which is
            // used for every slice.
            int [] pixels = new int[bw * bh];
            int [] pixels2 = new int[bw * bh];

            bitmap.getPixels(pixels, 0, bw, 0, 0, bw, bh);
            bfront.getPixels(pixels2, 0, bw, 0, 0, bw, bh);
            int [] pixelsTemp= new int[bw * bh];
            // pixelsTemp is refilled from the same bitmapTemp before each slice, so each slice
            // gets its own array.
            Bitmap bitmapTemp = Bitmap.createBitmap(bfront.getWidth(), bfront.getHeight(), bitmap.getConfig());
            for( int i = 0 ; i< colorArray.length; i ++)
            {
                // each slice starts from the bottom pixels of the previous one
                String previousColor = prefix;
                if ( i > 0) {
                    previousColor = colorArray[i - 1];
                    // Each later slice cuts the bottom part left by the slice before, together
                    // with that slice's colour.
                    pixels = result.get(i - 1).mBottomPixels;
                }
                pixelsTemp= new int[bw * bh];
                bitmapTemp.getPixels(pixelsTemp, 0, bw, 0, 0, bw, bh);
                SliceObjectCPlus sliceObjectCPlus=getSliceObject(pixels,pixels2,pixelsTemp,bw,bh, yy,  "bbbbb2.png" ,colorArray[i],previousColor);

                result.add(sliceObjectCPlus);

                // The next cut is distance rows lower.
                yy=yy+distance;


            }
        return  result;
    }

    /**
     * Finds the opaque span of row x by scanning inward from both edges, draws a 40-px-tall oval
     * across it in color1, and passes the result, the front image and the blank array to the
     * native slicer with both colours and the row.
     */
    private SliceObjectCPlus getSliceObject(int[] pixels, int[] pixels2,int[] pixels3, int bw, int bh, int x, String label,String color1,String color2) {
        Bitmap bitmapResult= Bitmap.createBitmap(pixels,bw,bh,Bitmap.Config.ARGB_8888);
        bitmapResult=bitmapResult.copy(Bitmap.Config.ARGB_8888,true);
        Canvas c=new Canvas(bitmapResult);
        int xH= croppedOriginal.getWidth()/2;
        int a=croppedOriginal.getWidth()/2+1;
        // a and b are the reach left and right of the centre xH, and each transparent pixel found
        // from an edge shrinks one by 1; for width 600 with 100 clear on the left and 120 on the
        // right, a = 201, b = 181 and the oval runs from 99 to 481.
        int b=croppedOriginal.getWidth()/2+1;
        // shrink the cut from both sides past the transparent pixels of row x
        if (x < bitmapResult.getHeight() && x >= 0) {
            for (int y =0; y < bitmapResult.getWidth(); y++) {
                if(bitmapResult.getPixel(y,x) == 0){
                    a--;
                }
                else
                    break;
            }
        }
        if (x < bitmapResult.getHeight() && x >= 0) {
            // Stops where the left scan did, so a fully transparent row is not counted twice.
            for (int y = bitmapResult.getWidth() -1;y>xH+1-a; y--) {
                if (bitmapResult.getPixel(y, x) == 0){
                    b--;
                }
                else
                    break;
            }
        }
        // Only the first slice records its span: d = a + b, plus the left end and the row, which
        // drawSliceArray uses for height and rotation; d = 382 gives 191 px of extra drop.
        if(color2.equals("1"))
        {
            mSliceItem.d=a+b;
            mSliceItem.left=xH-a;
            mSliceItem.top=x;
        }
        // The oval is centred on the cut row and reaches 20 rows above and below it.
        RectF rectF = new RectF(xH-a, x-20,xH+b,x+20);
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(color1));
        c.drawOval (rectF , paint);
        // The pixels are read back with the oval drawn in, so the native call sees the coloured
        // cut line.
        int [] pixels4 = new int[bw * bh];
        bitmapResult.getPixels(pixels4,0,bw,0,0,bw,bh);
        // The first slice passes the marker 1 instead of a previous cut colour.
        return NativeSlice3DHead.getSliceObject(pixels4, pixels2, pixels3, bw, bh, Color.parseColor(color1),
                "1".equals(color2) ? 1 : Color.parseColor(color2), 0, x);
    }

    public  static int              IMAGE_SIZE                   = 1200;
    /**
     * Static index of the highlighted eraser tool; highlightSelectedOption reads it.
     */
    static              int                   currentSelection;
    /**
     * Icon and title arrays loaded by the adapter constructor; the title count sets the number of
     * items in the list.
     */
    TypedArray      iconlist;
    TypedArray      titlelist;
    String savedItemClicked;
    int            defaulticon;
    /**
     * Swatch colours, indexed by each swatch's tag.
     */
    int[]        COLORS;
    /**
     * The swatch whose background lsn_color resets on the next pick.
     */
    View lastSelectedColor = null;

    /**
     * Labels showing the current value of each slice slider.
     */
    TextView paddingseekBarCount;
    TextView distanceSeekBarCount;
    TextView startSeekBarCount;
    private SeekBar paddingStokeWidthSeekbar;
    private SeekBar distanceStokeWidthSeekbar;
    private SeekBar startStokeWidthSeekBar;

    /**
     * Wires the restore brush slider: progress in dp from 0 to 65 is converted to pixels with a
     * floor of 1, and it is applied on release through setCurrentProgress.
     */
    public void setStokeWidthColor() {
        if (mStokenWidthSeekBarColor == null) {
            mStokenWidthSeekBarColor = findViewById(R.id.sliderColor);
            rSliderColor = findViewById(R.id.rSliderColor);
            seekBarNameColor = findViewById(R.id.progressColor);
            mStokenWidthSeekBarColor.setMax(SEEKBAR_WIDTH_MAX);
            mStokenWidthSeekBarColor.setProgress(SEEKBAR_WIDTH);
            seekBarNameColor.setText("" + SEEKBAR_WIDTH);
            mStokenWidthSeekBarColor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentProgressC = Utils.dpToPx(progress);
                    if (currentProgressC <= 0) {
                        currentProgressC = 1;
                    }
                    seekBarNameColor.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setCurrentProgress();
                }
            });
        }
    }

    private float mX, mY;
    private Path mPath;

    /**
     * Maps the touch through the inverse view matrix into layer pixels; a matrix that scales by
     * 0.5 and shifts by 100 maps x 300 to 400. The stroke is redrawn on every event, and other
     * actions, such as a second finger, fall through the switch.
     */
    public boolean onPaintTouch(View v, MotionEvent event) {
        //translate touch position to image position
        Matrix inverse = new Matrix();
        matriximageViewCenter.invert(inverse);
        float[] touchPoint = new float[]{event.getX(), event.getY()};
        inverse.mapPoints(touchPoint);
        int xCoord = (int)touchPoint[0];
        int yCoord = (int)touchPoint[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP :{
                // The path is reset inside touch_up, so the applyChanges that follows draws
                // nothing new and only refreshes the view.
                touch_up(xCoord, yCoord);
                applyChanges();
                break;
            }

            case MotionEvent.ACTION_DOWN :{
                touch_start(xCoord, yCoord);
                applyChanges();
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                touch_move(xCoord, yCoord);
                applyChanges();
                break;
            }
        }
        return true;
    }









    /**
     * Starts a new stroke at the touch point and remembers it as the last point.
     */
    public boolean touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        return true;
    }

    /**
     * Curves to the midpoint using the previous point as the control; moving from (0, 0) to (10,
     * 20) ends the segment at (5, 10), which smooths the line.
     */
    public boolean touch_move(float x, float y) {
        mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        mX = x;
        mY = y;

        return true;

    }



    /**
     * Finishes the stroke at the last point, draws it once more, and records a copy of the path
     * with its paint type and width; invalidateOptionsMenu refreshes the undo item.
     */
    public boolean touch_up(float x, float y) {
        mPath.lineTo(mX, mY);
        canvas.drawPath(mPath, mCurrentPaint);

        final UndoRedoHistory undoObject = new UndoRedoHistory();
        undoObject.path = new Path(mPath);
        // The type records which paint the stroke used so undo can replay it.
        if (mCurrentPaint == mColorPaint) {
            undoObject.type = MODE_COLOR;
        } else if (mCurrentPaint == mErasePaint) {
            undoObject.type = MODE_BW;
        }

        undoObject.paintStrokeWidth = mCurrentPaint.getStrokeWidth();
        mHistoryContainer.add(undoObject);
        invalidateOptionsMenu();
        mPath.reset();
        return true;
    }

    /**
     * The undo item shows only in the erase tab; it is enabled at full alpha when there is history
     * and dimmed to 80 otherwise.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu paramMenu) {
        if (itemUndo != null) {
            if (selectedTab == 2) {
                itemUndo.setVisible(true);
            } else {
                itemUndo.setVisible(false);
            }
            if (mHistoryContainer.size() > 0) {
                itemUndo.setEnabled(true);
                itemUndo.getIcon().setAlpha(255);
            } else {
                itemUndo.setEnabled(false);
                itemUndo.getIcon().setAlpha(80);
            }
        }
        return true;
    }

    /**
     * Asks whether to leave; the negative button only dismisses, and the positive one returns to
     * the main activity without storing anything, passing the collage and edit flags received.
     */
    private void onClose() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Slice3DHeadActivity.this);
        alertDialogBuilder.setMessage(getResources().getString (R.string.text_common_image_save)).setCancelable(true).setNegativeButton(getResources().getString (R.string.text_common_image_save_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                }).setPositiveButton(getResources().getString (R.string.text_common_image_save_remove),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startFromSlice3DHeadActivity(Slice3DHeadActivity.this,false,true,getIntent().getBooleanExtra("from_collage",false), getIntent().getBooleanExtra("from_edit_image_activity", false));
                    }
                });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onBackPressed () {
        onClose();
    }

    /**
     * The caller must be an Activity because of the cast; its collage and edit flags are passed
     * on, and it is finished after starting this screen.
     */
    public static void startSlice3DHeadActivity(IEditorMainPhoto activityMainPhoto) {
        mainPhotoActivity = (Activity) activityMainPhoto;
        Intent startSlider3DHeadActivityIntent = new Intent (mainPhotoActivity, Slice3DHeadActivity.class);
        startSlider3DHeadActivityIntent.putExtra("from_collage", mainPhotoActivity.getIntent().getBooleanExtra("from_collage",false));
        startSlider3DHeadActivityIntent.putExtra("from_edit_image_activity",mainPhotoActivity.getIntent().getBooleanExtra("from_edit_image_activity",false));
        mainPhotoActivity.startActivity(startSlider3DHeadActivityIntent);
        mainPhotoActivity.finish();
    }

    /**
     * Resolves the target class from a string resource; on ClassNotFoundException the trace is
     * printed and the current activity is not finished.
     */
    public static void startFromSlice3DHeadActivity (Activity mLZActivity, boolean isStartCamera, boolean isStartPopUpSticker, boolean isStartCollageActivity, boolean from_edit_image_activity) {
        try {
            Intent cInfo = new Intent(mLZActivity, Class.forName(mLZActivity.getString(R.string.main_core_activity)));
            cInfo.putExtra("from_edit_image_activity",from_edit_image_activity);
            cInfo.putExtra("from_collage",isStartCollageActivity);
            cInfo.putExtra("arg_is_camera", isStartCamera);
            cInfo.putExtra("contain_sticker", isStartPopUpSticker);
            mLZActivity.startActivity(cInfo);
            mLZActivity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
     * itemUndo stays null until the menu is created, which is why other code checks it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(R.menu.accept_double_module_menu_main2, paramMenu);
        itemUndo = paramMenu.findItem(R.id.undo2);
        return true;
    }

    /**
     * Accept stores the composition, or the white canvas, and leaves; undo runs an async task over
     * the history and the current layer, and returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        int wid = menuItem.getItemId();
        if (wid == R.id.action_accept_neon) {
            // composedBitmap exists only after a composition; otherwise the white canvas is stored.
            if (composedBitmap != null) {
                StoreManager.setCurrentBitmap(this,composedBitmap);
                StoreManager.setCurrentEffecdedBitmap(this,composedBitmap);
            }
            else if (original != null) {
                StoreManager.setCurrentBitmap(this,original);
                StoreManager.setCurrentEffecdedBitmap(this,original);
            }
            startFromSlice3DHeadActivity(this,false,true,getIntent().getBooleanExtra("from_collage",false), getIntent().getBooleanExtra("from_edit_image_activity",false));
            return true;


        } else  if (wid == R.id.undo2) {
            new UndoAsyncTask(new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(Bitmap output, Bitmap transparent, Canvas canvas) {
                    // Marking the head as changed makes the next tab switch fold the undone layer
                    // into croppedHead.
                    isChangedCropped = true;
                    tempBitmap = output;
                    Slice3DHeadActivity.this.transparent = transparent;
                    Slice3DHeadActivity.this.canvas = canvas;
                }
            }, tempBitmap, mHistoryContainer, lastUndoIndex, transparent, adapter, canvas, mainImage, Slice3DHeadActivity.this, false).execute();
            return true;

        }

        return true;
    }
    /**
     * Undo menu item, shown or hidden with the tabs.
     */
    private MenuItem itemUndo;
    int selectedTab;
    static final int NONE = 0;

    /**
     * original is the white canvas, whiteBitmap its uncoloured base, tempBitmap the bitmap handed
     * to and returned by undo, mainBitmapColor the current background, and originalFinal the
     * detection input.
     */
    Bitmap original,
            whiteBitmap,
            tempBitmap,
            mainBitmapColor,
            originalFinal;
    /**
     * Lists the eraser tools; an item's position is also its MODE value.
     */
    class mRecyclerAdapter extends RecyclerView.Adapter<mRecyclerAdapter.mViewHolder> {

        class mViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView icon;
            LinearLayout wrapper;

            TextView title;


            mViewHolder (final View itemView) {
                super (itemView);
                view = itemView;
                icon = view.findViewById (R.id.filters_img);
                title = view.findViewById (R.id.filters_txt);
                wrapper = view.findViewById (R.id.ll_effect_wrapper);

            }
        }


        /**
         * Sets the activity's icon and title arrays, which must be loaded before getItemCount is
         * called.
         */
        mRecyclerAdapter () {
            Slice3DHeadActivity.currentSelection = 0;
            Slice3DHeadActivity.this.defaulticon = R.drawable.ic_photo_filter;
            Slice3DHeadActivity.this.iconlist = Slice3DHeadActivity.this.getResources ().obtainTypedArray (R.array.slice_filter_icons);
            Slice3DHeadActivity.this.titlelist = Slice3DHeadActivity.this.getResources ().obtainTypedArray (R.array.slice_titles);
        }

        @Override
        public mViewHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {
            return new mViewHolder (LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_slice_bg_filter, parent, false));
        }

        /**
         * Rows are recycled, so the background is cleared and then set again only for the selected
         * position.
         */
        @Override
        public void onBindViewHolder (final mViewHolder holder, final int pos) {
            holder.icon.setImageResource (iconlist.getResourceId (pos, defaulticon));
            final int size = (int) getResources ().getDimension (R.dimen.icon_item_image_size_recycler_slice);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams (size, size);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            holder.icon.setLayoutParams (layoutParams);
            holder.title.setText (titlelist.getString (pos));
            holder.wrapper.setBackgroundColor (0);

            if (currentSelection == pos) {
                holder.wrapper.setBackgroundColor (ContextCompat.getColor (getApplicationContext (), R.color.slice_md_grey_200));
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    highlightSelectedOption(pos, view);
                    itemClicked(pos, view);
                }
            });

        }

        /**
         * Clears the old highlight if that row is on screen, then highlights the new one; position
         * 5 leaves both the highlight and the selection unchanged.
         */
        public void highlightSelectedOption(int pos, View view) {
            final int controlColor = ContextCompat.getColor(getApplicationContext(), R.color.slice_md_grey_200);
            if (Slice3DHeadActivity.currentSelection != -1 && rvSliceEraser.findViewHolderForAdapterPosition(Slice3DHeadActivity.currentSelection) != null) {
                ((mViewHolder) rvSliceEraser.findViewHolderForAdapterPosition(Slice3DHeadActivity.currentSelection)).wrapper.setBackgroundColor(0);
            }
            if (pos != 5) {
                final mViewHolder v = (mViewHolder) rvSliceEraser.findViewHolderForAdapterPosition(pos);
                v.wrapper.setBackgroundColor(controlColor);
                currentSelection = pos;
            }
        }


        @Override
        public int getItemCount() {
            return Slice3DHeadActivity.this.titlelist.length();
        }



        /**
         * Switches the tool and its slider; a new width reaches the chosen paint only after its
         * slider is released or a pinch happens.
         */
        void itemClicked(final int position, final View view) {
            MODE_TAB = position;
            switch (position) {
                case MODE_BW: // erase
                    mCurrentPaint = mErasePaint;
                    whiteArea.setVisibility(View.GONE);
                    rSliderErase.setVisibility(View.VISIBLE);
                    rSliderColor.setVisibility(View.GONE);
                    isZoomMode = false;
                    isBWMode = true;
                    isColorMode = false;

                    break;

                case MODE_COLOR: // restore color
                    mCurrentPaint = mColorPaint;
                    whiteArea.setVisibility(View.GONE);
                    rSliderErase.setVisibility(View.GONE);
                    rSliderColor.setVisibility(View.VISIBLE);
                    isZoomMode = false;
                    isBWMode = false;
                    isColorMode = true;

                    break;

                case MODE_ZOOM: // zoom
                    // A null paint makes applyChanges draw nothing while zooming.
                    mCurrentPaint = null;
                    whiteArea.setVisibility(View.VISIBLE);
                    rSliderErase.setVisibility(View.GONE);
                    rSliderColor.setVisibility(View.GONE);
                    isZoomMode = true;
                    isBWMode = false;
                    isColorMode = false;

                    break;

                default:
                    break;
            }

        }


    }


    boolean isCall = false;
    /**
     * Recorded strokes in order; changeCroppedOriginal shifts their paths when the head moves.
     */
    private ArrayList<UndoRedoHistory> mHistoryContainer = new ArrayList();
    /**
     * Draws the whole current path onto the layer on each touch event and marks the head as
     * changed.
     */
    private void applyChanges() {
            if (mCurrentPaint != null) {
                isChangedCropped = true;

                canvas.drawPath(mPath, mCurrentPaint);

                mainImage.setImageBitmap(transparent);
                mainImage.invalidate();
            }
    }
    /**
     * Set by strokes and undo; cleared once the layer has been folded back into the head.
     */
    private boolean isChangedCropped = false;
    /**
     * Cuts the head's centred region out of the erase layer, clamped to the layer, and makes it
     * the new croppedHead; a 1200 canvas with a 600 × 800 head gives a cut starting at (300, 200).
     */
    private void changeCroppedOriginal() {
        if (isChangedCropped) {
            int halfSelected = (mainBitmapColor.getWidth() / 2 - croppedOriginal.getWidth() / 2);
            int half = (mainBitmapColor.getHeight() / 2 - croppedOriginal.getHeight() / 2);

            int x = 0, y = 0, width = 0, height = 0;
            x = halfSelected < 0 ? 0 : halfSelected;
            y = half < 0 ? 0 : half;
            width = croppedOriginal.getWidth();
            width = croppedOriginal.getWidth() > transparent.getWidth() ? transparent.getWidth() : width;
            height = croppedOriginal.getHeight();
            height = croppedOriginal.getHeight() > transparent.getHeight() ? transparent.getHeight() : height;

            Bitmap cut = Bitmap.createBitmap(transparent, x, y, width, height);
            croppedHead = com.zaldevia.ml.crop.commonmodule.utils.Utils.TrimBitmap(cut);
            croppedOriginal = croppedHead.copy(Bitmap.Config.ARGB_8888, true);
            // Trimming and centring again move the head by dx, dy on the canvas. The restore
            // snapshot and the strokes undo replays move with it, so they stay aligned.
            int[] px = new int[width * height];
            cut.getPixels(px, 0, width, 0, 0, width, height);
            // tx and ty end as the first column and row holding any opaque pixel, with the
            // trimmed-off size as a starting bound.
            int tx = width - croppedHead.getWidth(), ty = height - croppedHead.getHeight();
            for (int i = 0; i < px.length; i++) {
                if (px[i] >>> 24 != 0) {
                    tx = Math.min(tx, i % width);
                    ty = Math.min(ty, i / width);
                }
            }
            // If trimming dropped 40 columns on the left only, the new head is 560 wide and is
            // centred at 320 instead of 340, so dx = 600 − 280 − 300 − 40 = −20.
            int dx = mainBitmapColor.getWidth() / 2 - croppedHead.getWidth() / 2 - x - tx;
            int dy = mainBitmapColor.getHeight() / 2 - croppedHead.getHeight() / 2 - y - ty;
            Bitmap moved = Bitmap.createBitmap(restoreSnapshot.getWidth(), restoreSnapshot.getHeight(), restoreSnapshot.getConfig());
            new Canvas(moved).drawBitmap(restoreSnapshot, dx, dy, null);
            restoreSnapshot = moved;
            for (UndoRedoHistory entry : mHistoryContainer) {
                entry.path.offset(dx, dy);
            }
            // The undo bitmap is cleared because it was aligned with the old position.
            tempBitmap = null;
            isChangedCropped = false;
        }
    }

    /**
     * Replays history entries in [startIndex, endIndex) onto inputBitmap in place. Type MODE_COLOR
     * uses the restore paint, type MODE_BW the erase paint, and any other type is skipped.
     */
    public Bitmap processBitmapForUndo(Bitmap inputBitmap, int startIndex, int endIndex) {

        Canvas resultCanvas = new Canvas(inputBitmap);
        for (int i = startIndex; i < endIndex ; i++ ) {
            Paint currentPaint = null;
            if (mHistoryContainer.get(i).type == MODE_COLOR) {
                // Replaying sets the live paints to each entry's width, so after a replay they
                // hold the last replayed width.
                mColorPaint.setStrokeWidth(mHistoryContainer.get(i).paintStrokeWidth);
                currentPaint  = mColorPaint;
            } else if (mHistoryContainer.get(i).type == MODE_BW) {
                mErasePaint.setStrokeWidth(mHistoryContainer.get(i).paintStrokeWidth);
                currentPaint = mErasePaint;
            }
            if  (currentPaint != null) {
                resultCanvas.drawPath(mHistoryContainer.get(i).path, currentPaint);
            }
        }
        return inputBitmap;
    }
    /**
     * History entries before this index are baked into the undo base.
     */
    int lastUndoIndex = 0;
    private Bitmap overLayBitmap = null;
    /**
     * Replays all but the newest 10 strokes onto a copy of undoStartBitmap; with 14 strokes the
     * first 4 are replayed. Returns null when there is no history.
     */
    public Bitmap getInternalBitmapForUndo() {
        Bitmap resultBitmap = null;
        if (mHistoryContainer.size() > 0 ) {
            if (mHistoryContainer.size() > 10) {
                lastUndoIndex =  mHistoryContainer.size() - 10;
            } else {
                lastUndoIndex = 0;
            }
            if (lastUndoIndex > 0) {
                resultBitmap = processBitmapForUndo(undoStartBitmap.copy(undoStartBitmap.getConfig(), true), 0, lastUndoIndex);
            } else {
                resultBitmap = undoStartBitmap.copy(undoStartBitmap.getConfig(), true);
            }
        }
        return resultBitmap;
    }

    /**
     * Pans and pinch-zooms both layers in zoom mode; each move restarts from the matrix saved at
     * the gesture start, so changes do not compound.
     */
    public boolean onTouch(final View v, final MotionEvent motionEvent) {

        if (matrix == null) {
            // This makes matrix the same object as matriximageViewCenter, not a copy. Every drag
            // or zoom below also changes the matrix onPaintTouch inverts.
            matrix = matriximageViewCenter;
        }

        if (savedMatrix == null) {
            savedMatrix = new Matrix();
        }
        if (!isZoomMode) {
            return true;
        }
        isCall = false;

        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_DOWN:



                // A drag is measured from this first touch and this matrix.
                savedMatrix.set(matrix);
                start.set(motionEvent.getX(), motionEvent.getY());

                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture, so a pinch does not turn back into a drag.
                mode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinches begin only when the fingers are more than 10 px apart.
                oldDist = spacing(motionEvent);
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, motionEvent);
                    mode = ZOOM;
                }

                break;

            case MotionEvent.ACTION_MOVE:


                if (mode == DRAG) {


                    matrix.set(savedMatrix);
                    matrix.postTranslate(motionEvent.getX() - start.x, motionEvent.getY() - start.y);

                } else if (mode == ZOOM) {
                    float newDist = spacing(motionEvent);
                    if (newDist > 10f) {
                        {
                            matrix.set(savedMatrix);
                            // The scale is the ratio of finger distances; going from 100 to 150 px
                            // zooms by 1.5 around the midpoint.
                            scale = (newDist / oldDist);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                            // Each pinch step recomputes the brush width for the new scale.
                            setCurrentProgress();
                        }

                    }
                }
                break;

        }
        // Both layers get the same matrix so the head stays over its background.
        mainImage.setImageMatrix(matrix);
        mainBackground.setImageMatrix(matrix);


        return  true;
    }

    // Keeps the brush width constant on screen by dividing by the current zoom scale
    private void setCurrentProgress() {
        if (null != matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // values[0] is the matrix's x scale; at scale 2 an erase width of 120 becomes 60
            // bitmap pixels. Only the tool in MODE_TAB is changed, and the zoom tool changes
            // neither paint.
            float mscaleX = values[0] ;
            if (MODE_TAB == MODE_COLOR) {
                float finalStroke = currentProgressC / mscaleX;
                mColorPaint.setStrokeWidth(finalStroke);
            } else if (MODE_TAB == MODE_BW) {
                float finalStroke = currentProgressB / mscaleX;
                mErasePaint.setStrokeWidth(finalStroke);
            }
        }
    }

    PointF start = new PointF();
    PointF mid = new PointF();
    Matrix savedMatrix = null;
    float oldDist = 1f;
    float scale;

    /**
     * Distance between the first two pointers; it is 0 when a second pointer is missing, which
     * stays under the 10 px zoom threshold.
     */
    private float spacing(final MotionEvent event) {
        float d;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            d = (float) Math.sqrt(x * x + y * y);

        } catch (final IllegalArgumentException e) {
            d = 0.0f;


        }
        return d;
    }

    /**
     * Finds the center point between the two fingers.
     */
    private void midPoint(final PointF point, final MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    private              TextView               seekBarNameColor;
    private              TextView                      seekBarNameErase;


    /**
     * Wires the erase brush slider in the same way as the restore slider, updating
     * currentProgressB instead.
     */
    public void setStokeWidthErase() {
        if (mStokenWidthSeekBarErase == null) {
            mStokenWidthSeekBarErase = findViewById(R.id.sliderErase);
            rSliderErase = findViewById(R.id.rSliderErase);
            seekBarNameErase = findViewById(R.id.progressErase);
            mStokenWidthSeekBarErase.setMax(SEEKBAR_WIDTH_MAX);
            seekBarNameErase.setText("" + SEEKBAR_WIDTH);
            mStokenWidthSeekBarErase.setProgress(SEEKBAR_WIDTH);
            mStokenWidthSeekBarErase.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentProgressB = Utils.dpToPx(progress);
                    if (currentProgressB <= 0) {
                        currentProgressB = 1;
                    }
                    seekBarNameErase.setText(progress + "");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    setCurrentProgress();
                }
            });
        }
    }
    /**
     * Sets the background colour from the swatch's tag, with -2 meaning white, then moves the
     * selection ring to this swatch.
     */
    private final View.OnClickListener lsn_color = new View.OnClickListener () {
        @Override
        public void onClick (final View view) {
            if (!isReady) {
                return;
            }
            // Both tag forms parse as integers here.
            int tag = Integer.parseInt(view.getTag().toString());
            if (tag == -2) {
                currentColor = Color.WHITE;
            } else {
                currentColor = COLORS [tag];
            }
            if (lastSelectedColor != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    lastSelectedColor.setBackgroundDrawable(ContextCompat.getDrawable(Slice3DHeadActivity.this, R.drawable.select_circle_trans)
                    );
                } else {
                    lastSelectedColor.setBackground(ContextCompat.getDrawable(Slice3DHeadActivity.this, R.drawable.select_circle_trans));
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(ContextCompat.getDrawable(Slice3DHeadActivity.this, R.drawable.select_circle)
                );
            } else {
                view.setBackground(ContextCompat.getDrawable(Slice3DHeadActivity.this, R.drawable.select_circle));
            }
            // Recolouring changes only the background and reuses finalBitmap, which exists once
            // drawSliceArray has run. The slices are not recut.
            mainBitmapColor = com.zaldevia.slice3dheadmodule.utils.Utils.changeBitmapColor(whiteBitmap, currentColor);
            mainBackground.setImageBitmap(mainBitmapColor);





            composedBitmap = mainBitmapColor.copy(mainBitmapColor.getConfig(), true);


            Canvas c = new Canvas(composedBitmap);
            // Before a first slicing has succeeded there is no head to draw on it.
            if (finalBitmap != null) {
                int halfSelected = (mainBitmapColor.getWidth() / 2 - finalBitmap.getWidth() / 2);
                int half = (mainBitmapColor.getHeight() / 2 - finalBitmap.getHeight() / 2);
                c.drawBitmap(finalBitmap, halfSelected, half, null);
            }
            // lastSelectedColor is updated last, so the next pick resets this swatch's ring.
            mainImage.setImageBitmap(composedBitmap);
            lastSelectedColor = view;

        }
    };
    /**
     * One static params object is shared by every swatch; its margins are set in the static block.
     */
    static final LinearLayout.LayoutParams LAYOUT_PARAMS = new LinearLayout.LayoutParams (Utils.dpToPx(30), Utils.dpToPx(30));
    static {

        int margin = Utils.dpToPx(5);
        LAYOUT_PARAMS.setMargins(margin, margin, margin, margin);
        // Static state is reset when the class loads.
        currentSelection = 0;
        mainPhotoActivity = null;

    }
    /**
     * Background colour last picked; white at start.
     */
    int currentColor = Color.WHITE;
    /**
     * Set once the crop task has returned a head; style and colour taps wait for it.
     */
    private boolean isReady = false;
    /**
     * Current slice style; getSliceObject also writes d, left and top into it.
     */
    SliceItem mSliceItem;

    /**
     * Rebuilds both paints with round strokes, keeping earlier widths and using 50 before any
     * exist.
     */
    private void initColorErase() {
        float f = 50.0F;
        float f2 = 50.0F;
        if (this.mColorPaint != null) {
            f = this.mColorPaint.getStrokeWidth();
        }
        if (this.mErasePaint != null) {
            f2 = this.mErasePaint.getStrokeWidth();
        }
        this.mColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.mColorPaint.setAntiAlias(true);
        this.mColorPaint.setStyle(Paint.Style.STROKE);
        this.mColorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mColorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mColorPaint.setStrokeWidth(f);
        this.mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_OUT keeps the source only where the destination is empty; with a transparent source,
        // every pixel the stroke covers becomes clear.
        this.mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        this.mErasePaint.setAntiAlias(true);
        this.mErasePaint.setStyle(Paint.Style.STROKE);
        this.mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        this.mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        this.mErasePaint.setStrokeWidth(f2);
        // Each rebuild keeps the tool picked in the eraser list active; erase until one is picked.
        this.mCurrentPaint = isColorMode ? this.mColorPaint : this.mErasePaint;
    }

    private Paint mErasePaint;

 /**
  * Shows the slider that matches the tool flags, or the zoom area instead of either slider.
  */
 private void selectBrush() {
        if (!isZoomMode) {
            whiteArea.setVisibility(View.GONE);

            if (isBWMode) {
                rSliderErase.setVisibility(View.VISIBLE);
                rSliderColor.setVisibility(View.GONE);
            }
            if (isColorMode) {
                rSliderErase.setVisibility(View.GONE);
                rSliderColor.setVisibility(View.VISIBLE);
            }

        } else {
            whiteArea.setVisibility(View.VISIBLE);
            rSliderErase.setVisibility(View.GONE);
            rSliderColor.setVisibility(View.GONE);
        }


    }
    /**
     * This keeps the first erase-tab snapshot for the life of the activity, moved along with the
     * head.
     */
    Bitmap restoreSnapshot = null;

    PointF startMove = new PointF();
}
