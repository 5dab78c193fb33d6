/*
 * Lets the user blend a picture chosen from a horizontal list over the current photo to make a
 * double exposure, and hands the result back to the main editor. On creation it copies the stored
 * original bitmap, shows it, and starts an MLCropAsyncTask. That task's callback fills mCropped,
 * mask, mLeft and mTop and sets isReady; item clicks are ignored until then. Each item click
 * rebuilds previewBitmap from a fresh copy of original, so effects never stack. Accept writes
 * previewBitmap to StoreManager, while a confirmed close does not; both reopen the main core
 * activity with the launch flags this screen received.
 */
package com.zaldevia.doubleexposuremodule.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldevia.doubleexposuremodule.R;
import com.zaldevia.doubleexposuremodule.adapter.DoubleExposureItemAdapter;
import com.zaldevia.doubleexposuremodule.utils.DoubleExposureItem;
import com.zaldevia.doubleexposuremodule.utils.OnTaskBitmapDownloadComplete;
import com.zaldevia.doubleexposuremodule.utils.Utils;
import com.zaldevia.ml.crop.commonmodule.utils.MLCropAsyncTask;
import com.zaldevia.ml.crop.commonmodule.utils.MLOnCropTaskCompleted;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.StoreManager;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.ImageViewTouch;

public class DoubleExposureActivity extends AppCompatActivity implements LZActivityOnResume {

    public static int IMAGE_SIZE = 1200;

    private RecyclerView rvNeonFilters;
    private DoubleExposureItemAdapter doubleItemAdapter;
    private boolean isCorrected = false;

    /**
     * original is the working copy, also stored back in StoreManager; originalFinal is the same
     * object and here only sets the overlay's target size; previewBitmap is what mainImage shows
     * and what Accept saves.
     */
    Bitmap original, originalFinal, previewBitmap;

    String mColor = "";
    /**
     * Cut-out subject from the crop task; it stays null until that task reports a non-null bitmap.
     */
    Bitmap mCropped = null;
    Matrix matrix = new Matrix();
    Matrix matriximageViewCenter = null;

    ImageViewTouch imageViewCenter;
    DoubleExposureItem currentNeonItem = null;

    ImageView mainImage;

    private ProgressDialog pDialog;

    private ImageView lastDoubleItem = null;

    private int mCount = 0;

    /**
     * Static reference to the launching editor activity, set in startDoubleExposureActivity and
     * cleared in onDestroy.
     */
    private static Activity mainPhotoActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.double_exposure_activity);

        Toolbar toolbar = findViewById(R.id.black_and_white_toolbar);
        rvNeonFilters = findViewById(R.id.rvNeonFilters);

        imageViewCenter = findViewById(R.id.imageViewCenter);
        mainImage = findViewById(R.id.mainImage);


        // Precondition: StoreManager must already hold an original bitmap, otherwise the copy
        // below throws a NullPointerException.
        original = StoreManager.getCurrentOriginalBitmap(this);

        // Replaces the stored bitmap with a mutable ARGB_8888 copy, so StoreManager and this
        // screen share the same object from here on.
        original = original.copy(Bitmap.Config.ARGB_8888, true);

        StoreManager.setCurrentOriginalBitmap(this, original);
        originalFinal = original;
        // A separate copy, so pressing Accept before picking an item saves the plain photo.
        previewBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        imageViewCenter.setImageBitmap(original);
        mainImage.setImageBitmap(original);
        ProgressBar cropProgressBar = findViewById(R.id.crop_progress_bar1);
        cropProgressBar.setVisibility(View.VISIBLE);

        // Fake progress over 21 seconds, one tick per second, each setting progress to mCount * 5
        // while the bar reads 90 or less. After 18 ticks it reads 90, the next tick still passes
        // the check and sets 95, and later ticks leave it there.
        new CountDownTimer(21000, 1000) {

            public void onTick(long millisUntilFinished) {
                mCount++;
                if (cropProgressBar.getProgress() <= 90) {

                    cropProgressBar.setProgress(mCount * 5);
                }
            }

            public void onFinish() {
            }

        }.start();

        // Only a non-null bitmap is accepted; on null, isReady stays false and every item click
        // keeps being ignored.
        new MLCropAsyncTask(new MLOnCropTaskCompleted() {
            @Override
            public void onTaskCompleted(Bitmap bitmap, Bitmap mask, int left, int top) {
                if (bitmap != null) {
                    isReady = true;
                    mCropped = bitmap;
                    mLeft = left;
                    mTop = top;
                    DoubleExposureActivity.this.mask = mask;
                }

            }
        }, this, cropProgressBar, null).execute();

        doubleItemAdapter = new DoubleExposureItemAdapter(this);
        doubleItemAdapter.setDoubleItemClick(new DoubleExposureItemAdapter.IDoubleItemClick() {
            @Override
            public void onclick(DoubleExposureItem doubleExposureItem, ImageView callBack) {

                if(!isReady) {
                    return;
                }

                // The "none.png" item restores the untouched photo instead of loading a picture.
                if("none.png".equals(doubleExposureItem.bitmapFilePath)) {
                    previewBitmap = original.copy(Bitmap.Config.ARGB_8888, true);
                    mainImage.setImageBitmap(previewBitmap);
                    return;
                }

                doubleExposureItem.getBitmap(DoubleExposureActivity.this, new OnTaskBitmapDownloadComplete() {
                    @Override
                    public void onTaskCompleted(Bitmap result) {

                        // Scaled to the photo's exact size, so drawing it at 0,0 covers the photo
                        // pixel for pixel.
                        Bitmap overlayPic = Bitmap.createScaledBitmap(result, originalFinal.getWidth(), originalFinal.getHeight(), true);

                        Paint paint = new Paint();
                        // Alpha 165 of 255 draws the picture at about 65 percent opacity.
                        paint.setAlpha(165);
                        Paint paint1 = new Paint();
                        // OVERLAY mode blends the subject with the faint picture drawn before it,
                        // so the subject must be drawn second.
                        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

                        Bitmap washPic = overlayPic.copy(Bitmap.Config.ARGB_8888, true);

                        Bitmap resultImage = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
                        Bitmap blendPic = overlayPic.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(resultImage);

                        canvas.drawBitmap(blendPic, 0, 0, paint);
                        // The subject goes back to the offset the crop task reported, so it lines
                        // up with the scaled picture.
                        canvas.drawBitmap(mCropped, mLeft, mTop, paint1);

                        // The blended layer and the crop mask go through Utils.cropBitmapWithMask,
                        // and that result is later drawn at mLeft, mTop.
                        Bitmap finalBmp = Utils.cropBitmapWithMask(resultImage, mask, 0, 0);

                        Paint paint3 = new Paint();
                        // Alpha 30 of 255, about 12 percent, gives a light wash of the picture
                        // over the whole photo.
                        paint3.setAlpha(30);

                        // Starting again from a fresh copy of original keeps the previous item's
                        // effect from building up.
                        previewBitmap = original.copy(Bitmap.Config.ARGB_8888, true);

                        Canvas washCanvas = new Canvas(previewBitmap);
                        washCanvas.drawBitmap(washPic, 0, 0, paint3);

                        // Draws on the same previewBitmap after the wash, so the blended subject
                        // ends up on top of it.
                        Canvas subjectCanvas = new Canvas(previewBitmap);
                        blendPic.setHasAlpha(true);
                        subjectCanvas.drawBitmap(finalBmp,mLeft,mTop, null);
                        mainImage.setImageBitmap(previewBitmap);
                    }
                });
            }
        });

        // Items scroll horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvNeonFilters.setLayoutManager(layoutManager);
        rvNeonFilters.setAdapter(doubleItemAdapter);
        doubleItemAdapter.onAttachedToRecyclerView(rvNeonFilters);
        doubleItemAdapter.addItems();


        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared before the dialog opens, so it stays false even if the user
                // cancels.
                com.lorrolin.common.Utils.isChanged = false;
                onClose();
            }
        });

        // Runs once after the first layout, when imageViewCenter has computed how the photo fits
        // the view.
        imageViewCenter.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                // The listener is removed first so later layout passes don't reset mainImage;
                // older APIs only have the deprecated method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageViewCenter.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    imageViewCenter.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // mainImage takes imageViewCenter's display matrix, so both views place the photo
                // identically.
                matriximageViewCenter = imageViewCenter.getImageViewMatrix();
                mainImage.setImageMatrix(matriximageViewCenter);
                mainImage.setImageBitmap(original);
                mainImage.invalidate();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the finished editor activity isn't held.
        mainPhotoActivity = null;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirm dialog as the toolbar close icon.
        onClose();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accept_double_module_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Accept stores the preview (the plain photo until an item is picked) as both the current
        // and the effected bitmap, then returns to the main editor.
        if (item.getItemId() == R.id.action_accept_neon) {
            StoreManager.setCurrentBitmap(this, previewBitmap);
            StoreManager.setCurrentEffecdedBitmap(this, previewBitmap);
            startFromDoubleExposureActivity(this, false, true, getIntent().getBooleanExtra("from_collage", false),
                    getIntent().getBooleanExtra("from_edit_image_activity", false));
            return true;
        }
        // Every other menu item is also reported as handled.
        return true;
    }

    /**
     * The negative button only closes the dialog. The positive button leaves without saving
     * previewBitmap, so StoreManager keeps the photo stored in onCreate.
     */
    private void onClose() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.text_common_image_save))
                .setCancelable(true)
                .setNegativeButton(getResources().getString(R.string.text_common_image_save_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setPositiveButton(getResources().getString(R.string.text_common_image_save_remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startFromDoubleExposureActivity(DoubleExposureActivity.this, false, true,
                                getIntent().getBooleanExtra("from_collage", false),
                                getIntent().getBooleanExtra("from_edit_image_activity", false));
                    }
                });
        builder.create().show();
    }

    /**
     * Offset of the cut-out within the photo, reported by the crop task and used to place the
     * subject in both drawings.
     */
    int mLeft, mTop;
    private int mLeftLast, mTopLast;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    Matrix savedMatrix = new Matrix();
    PointF start = new PointF();
    PointF startMove = new PointF();
    /**
     * Mask from the crop task, passed with the blended layer to Utils.cropBitmapWithMask.
     */
    Bitmap mask = null;

    /**
     * Becomes true only when the crop task returns a bitmap; item clicks check it first.
     */
    private boolean isReady = false;


    /**
     * Precondition: the IEditorMainPhoto must be an Activity, otherwise the cast throws
     * ClassCastException. The caller's flags are forwarded, and the caller is finished.
     */
    public static void startDoubleExposureActivity(IEditorMainPhoto iEditorMainPhoto) {
        Activity activity = (Activity) iEditorMainPhoto;
        mainPhotoActivity = activity;
        Intent intent = new Intent(activity,
                DoubleExposureActivity.class);
        intent.putExtra("from_collage", activity.getIntent().getBooleanExtra("from_collage", false));
        intent.putExtra("from_edit_image_activity",
                activity.getIntent().getBooleanExtra("from_edit_image_activity", false));
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The target class name comes from the main_core_activity string resource. If that class can't
     * be found, the stack trace is printed and this activity stays open. isCamera and
     * containSticker are only forwarded as extras.
     */
    public static void startFromDoubleExposureActivity(Activity activity, boolean isCamera,
                                                        boolean containSticker, boolean fromCollage,
                                                        boolean fromEditImageActivity) {
        try {
            Intent intent = new Intent(activity, Class.forName(activity.getString(R.string.main_core_activity)));
            intent.putExtra("from_edit_image_activity", fromEditImageActivity);
            intent.putExtra("from_collage", fromCollage);
            intent.putExtra("arg_is_camera", isCamera);
            intent.putExtra("contain_sticker",containSticker);
            activity.startActivity(intent);
            activity.finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showDialog() {
        // runOnUiThread only calls the Thread's run() on the UI thread, so no new thread is
        // started.
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                pDialog = ProgressDialog.show(DoubleExposureActivity.this,
                        getResources().getString(R.string.text_dialog_neon_title),
                        getResources().getString(R.string.text_dialog_neon_massage_downloading));
                // The user can't dismiss the dialog; only hideDialog closes it.
                pDialog.setCancelable(false);
            }
        }));

    }

    private void hideDialog() {
        runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // The checks let hideDialog run even when no dialog was shown or it's already
                // gone.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        }));
    }
}
