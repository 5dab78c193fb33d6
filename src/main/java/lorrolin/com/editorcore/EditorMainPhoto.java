/*
 * Runs the photo editor screen: the static start methods reset shared state in Utils and
 * StoreManager, then launch the activity with extras that tell onCreate where the image comes
 * from. onCreate decodes and scales the image, stores it in StoreManager and shows it in the
 * zoomable center view. Editing modules are hosted by EditorMainFragment and swapped into the
 * bottom and middle containers. The toolbar tag ("back" or "close") and the title of menu item 0
 * ("done" or the save text) together record whether a module is open, and the back, accept and
 * save flows read them. Saving may first show an interstitial ad, then opens a save activity whose
 * class name comes from a string resource.
 */
package lorrolin.com.editorcore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrolin.common.ADSingleton;
import com.lorrolin.common.LZActivityOnResume;
import com.lorrolin.common.OnResumeListener;
import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;
import lorrolin.com.editormodulecommon.ImageViewTouch;
import lorrolin.com.editormodulecommon.ImageViewTouchBase;

public class EditorMainPhoto extends AppCompatActivity implements IEditorMainPhoto, LZActivityOnResume {
    /**
     * Working bitmap shown in the center view. onCreate, showTakenPicture, rotation and
     * changeMainBitmap replace it, and only changeMainBitmap recycles the previous one.
     */
    public Bitmap bitmap;

    ImageViewTouch imageViewCenter;
    /**
     * Working image size
     */
    public static int IMAGE_SIZE = 1200;
    private static String WORKING_IMAGE_NAME = "temp";
    private File photoPath;
    private File photoPathWorking;


    /**
     * Null until onCreateOptionsMenu runs. The title of its item 0 also serves as the editor's
     * mode flag, so changeMenuToAccept, changeMenuToSave, isAcceptExist and onOptionsItemSelected
     * all rely on it.
     */
    private Menu optionsMenu;
    EditorMainFragment mainMenuFragment;
    /**
     * Border line of the controls container
     */
    View controlLine;

    ProgressBar progressBar;


    Toolbar toolbar;

    /**
     * Set by closeFromModule when another module should open after the current one closes.
     * acceptFinished does nothing while it is false, and a plain "done" click clears it.
     */
    private boolean callAcceptFinished = false;


    /**
     * Clears only the two Utils images, leaving StoreManager and the new-image flags as they are,
     * then finishes the caller so this editor replaces it.
     */
    public static void startFromHome2(Activity launchingContext,
                                      String filePath,
                                      boolean isFromCamera) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;
        Intent intent = new Intent(launchingContext,
                EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", filePath);
        intent.putExtra("arg_is_camera", isFromCamera);
        launchingContext.startActivity(intent);
        launchingContext.finish();
    }

    public static void startFromCamera(Activity launchingContext,
                                       String filePath) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;

        // One-shot flag read by showTakenPicture, so the first bitmap shown after this start is
        // stored as the original.
        Utils.isNewImage = true;

        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;
        // The path and the media-store ID are kept mutually exclusive: startFromHome sets the ID
        // and nulls the path.
        StoreManager.picturePath2 = filePath;
        StoreManager.pictureID2 = null;
        // Clears the crop results from any earlier image so modules don't reuse them on the new
        // photo.
        StoreManager.setCurrentCropedBitmap(launchingContext, null);
        StoreManager.setCurrentCroppedMaskBitmap(launchingContext, null);
        Utils.isImagePNG = false;

        Intent intent = new Intent(launchingContext,
                EditorMainPhoto.class);
        intent.putExtra("arg_picture_path", filePath);
        intent.putExtra("arg_is_camera", true);

        launchingContext.startActivity(intent);
        launchingContext.finish();
    }

    public static void startFromHome(Activity launchingContext,
                                     Long imageID) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;

        Utils.isNewImage = true;
        Utils.isNewImageForAuto = true;
        Utils.isAddedBackground = false;

        StoreManager.picturePath2 = null;
        StoreManager.pictureID2 = imageID;
        StoreManager.setCurrentCropedBitmap(launchingContext, null);
        StoreManager.setCurrentCroppedMaskBitmap(launchingContext, null);
        Utils.isImagePNG = false;

        Intent intent = new Intent(launchingContext,
                EditorMainPhoto.class);
        // onCreate treats a missing ID as the default -1 and then falls back to the path extra.
        intent.putExtra("arg_picture_id", imageID);
        intent.putExtra("arg_is_camera", false);
        launchingContext.startActivity(intent);
        launchingContext.finish();

    }

    /**
     * Passes no path or ID, so onCreate shows StoreManager's current bitmap. CLEAR_TOP reuses an
     * existing editor in the task, and the caller is not finished.
     */
    public static void startFromCollage(Activity activity, boolean isFromCamera, boolean fromCollage) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;

        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_is_camera", isFromCamera);
        intent.putExtra("from_collage", fromCollage);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Passes no path or ID and no collage flag, so onCreate ends in the branch that shows the
     * stored effected bitmap.
     */
    public static void startFromImageActivity(Activity activity, boolean isFromCamera, boolean fromEditImageActivity) {
        Utils.unBlurImage = null;
        Utils.unSplashImage = null;

        Intent intent = new Intent(activity, EditorMainPhoto.class);
        intent.putExtra("arg_is_camera", isFromCamera);
        intent.putExtra("from_edit_image_activity", fromEditImageActivity);
        activity.startActivity(intent);
        activity.finish();

    }

    /**
     * Single listener slot. setOnResumeListener replaces it, and null means nothing runs on
     * resume.
     */
    OnResumeListener onResumeListener = null;

    /**
     * Image source, in order: collage's current bitmap, media-store ID, decodable file path, then
     * the stored effected bitmap. Any other failure shows a toast and closes the editor;
     * OutOfMemoryError only shows a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.editor_main_photo);
            imageViewCenter = findViewById(R.id.imageViewCenter);
            // IMAGE_SIZE is a shared static. For this package it becomes 816, so every later
            // decode and scaleDown2 call in the class uses 816 instead of 1200.
            if ("lorrolin.dispersion.pixel.effect".equals(getPackageName()))
                IMAGE_SIZE = 816;
            ADSingleton.initInterstitialAd(this);
            controlLine = findViewById(R.id.control_line);
            progressBar = findViewById(R.id.progress_bar_edit);
            toolbar = findViewById(R.id.postToolbar);


            ImageView imageBackground = findViewById(R.id.imageBackground);
            // The background image view is shown only for one package name and is hidden for every
            // other build.
            if ("com.lorrolin.auto.background.changer".equals(getPackageName()))
                imageBackground.setVisibility(View.VISIBLE);
            else
                imageBackground.setVisibility(View.GONE);

            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            // "back" is the starting mode. onbtnBackClick reads this tag to choose between the
            // save prompt and closing a module.
            toolbar.setTag("back");

            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onbtnBackClick();
                }
            });

            String imagePath = getIntent().getStringExtra("arg_picture_path");
            // getLongExtra returns the primitive default -1 when the extra is absent. The value is
            // boxed here and unboxed again in the -1 comparison below.
            Long imageId = getIntent().getLongExtra("arg_picture_id", -1);

            // Built before showForCollage and setInitialFragments, because setInitialFragments
            // commits this instance into the bottom container.
            mainMenuFragment = EditorMainFragment.newInstance(this);

            if (getIntent().getBooleanExtra("from_collage", false))
                mainMenuFragment.showForCollage(true);
            else
                mainMenuFragment.showForCollage(false);


            setInitialFragments();

            if (getIntent().getBooleanExtra("from_collage", false)) {
                // From a collage the output file comes from Utils, and the image is whatever
                // StoreManager already holds.
                photoPath = Utils.getOutputMediaFile();
                showTakenPicture(StoreManager.getCurrentBitmap(this));
            } else {

                if (imageId != -1) {

                    Uri showUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            Long.toString(imageId));
                    // Sampled decode bounded by IMAGE_SIZE on both sides. If it returns null,
                    // nothing is stored or shown and the activity stays open with an empty view.
                    bitmap = Utils.decodeSampledBitmapFromUri(this, showUri, IMAGE_SIZE, IMAGE_SIZE);

                    if (bitmap != null) {
                        Bitmap scaledBitmap = Utils.scaleDown2(bitmap, IMAGE_SIZE, true);

                        StoreManager.setCurrentBitmap(this, scaledBitmap);
                        StoreManager.setCurrentEffecdedBitmap(this, scaledBitmap);
                        showTakenPicture(scaledBitmap);
                    }
                } else {
                    // A full decode is used only as a test that the path exists and is decodable.
                    // If it fails, the final branch shows the stored effected bitmap instead. An
                    // OutOfMemoryError here gives the size toast without finishing.
                    if (imagePath != null && BitmapFactory.decodeFile(imagePath) != null) {
                        // Stored bitmaps are cleared before the new decode, so a failure partway
                        // leaves no stale image from a previous session.
                        StoreManager.setCurrentBitmap(this, null);
                        StoreManager.setCurrentEffecdedBitmap(this, null);
                        photoPath = new File(imagePath);
                        bitmap = Utils.decodeSampledBitmapFromResource(photoPath, IMAGE_SIZE, IMAGE_SIZE);


                        // Utils.correctBitmap gets the path as well as the bitmap. When it returns
                        // null, the file is decoded again at full size and scaled down without
                        // that step.
                        Bitmap rotateBitmap = Utils.correctBitmap(this, bitmap, imagePath);
                        if (rotateBitmap != null) {
                            rotateBitmap = Utils.scaleDown2(rotateBitmap, IMAGE_SIZE, true);

                            StoreManager.setCurrentBitmap(this, rotateBitmap);
                            StoreManager.setCurrentEffecdedBitmap(this, rotateBitmap);
                            showTakenPicture(rotateBitmap);
                        } else {
                            rotateBitmap = BitmapFactory.decodeFile(imagePath);
                            rotateBitmap = Utils.scaleDown2(rotateBitmap, IMAGE_SIZE, true);

                            StoreManager.setCurrentBitmap(this, rotateBitmap);
                            StoreManager.setCurrentEffecdedBitmap(this, rotateBitmap);
                            showTakenPicture(rotateBitmap);
                        }
                    } else {
                        // Reached when there is no ID and no decodable path, for example after
                        // startFromImageActivity. A null or recycled stored bitmap leaves the view
                        // empty.
                        showTakenPicture(StoreManager.getCurrentEffecdedBitmap(this));
                    }
                }
            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.core_image_open_failed), Toast.LENGTH_LONG).show();
            finish();
        } catch (OutOfMemoryError error) {
            Toast.makeText(this, getString(R.string.core_file_size_exceeds), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean isFromCamera() {
        // Defaults to false when the extra is missing. The collage and image-activity starts pass
        // the caller's value through.
        return getIntent().getBooleanExtra("arg_is_camera", false);
    }

    /**
     * Ignores null or recycled input, so callers can pass StoreManager values without checking
     * them. The result is always capped at IMAGE_SIZE by scaleDown2.
     */
    private void showTakenPicture(Bitmap originalBitmap) {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            if (getIntent().getBooleanExtra("arg_is_camera", false)) {
                bitmap = Utils.scaleDown2(originalBitmap, IMAGE_SIZE,
                        true);
            } else {
                bitmap = Utils.scaleDown2(originalBitmap,
                        IMAGE_SIZE, true);

            }
            // The original is recorded only once per start. Later calls, such as the one after
            // rotation, leave it alone because the flag is already false.
            if (Utils.isNewImage) {
                StoreManager.setCurrentOriginalBitmap(this, bitmap);
                Utils.isNewImage = false;
            }
            imageViewCenter.setImageBitmap(bitmap);

        }
    }

    @Override
    public void changeBottomFragment(Fragment f) {
        // commit() is asynchronous, so the fragment is attached after this method returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.controls_container, f).commit();
    }

    @Override
    public void changeMiddleFragment(Fragment f) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preview_container, f).commit();
    }

    @Override
    public ImageViewTouch getImageViewCenter() {
        return imageViewCenter;
    }

    @Override
    public void changeMainBitmap(Bitmap newBit) {
        // The old bitmap is recycled before the swap, so any holder of the previous reference must
        // stop drawing it.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = newBit;

        StoreManager.setCurrentBitmap(this, bitmap);
        StoreManager.setCurrentEffecdedBitmap(this, bitmap);
        imageViewCenter.setImageBitmap(bitmap);
        // Resets zoom and pan so the new bitmap is fitted whole on screen.
        imageViewCenter.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    @Override
    public void setInitialFragments() {
        // Restores the main menu in the bottom container and hides the control line. An empty
        // Fragment clears any module preview from the middle container.
        changeBottomFragment(mainMenuFragment);
        controlLine.setVisibility(View.GONE);
        changeMiddleFragment(new Fragment());

    }

    @Override
    public void setControlLineVisible() {
        controlLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void acceptFinished() {
        // Acts only after closeFromModule was called with a target module. It calls onIconClick on
        // the module now current, which is the target assigned in the dialog handlers.
        if (callAcceptFinished) {
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if (module != null) {
                module.onIconClick(this);

            }
        }

    }

    @Override
    public void closeFromModule(IEditorModule m) {
        // A non-null m means "close the current module, then open m". A null m comes from the
        // toolbar close button.
        if (m != null)
            callAcceptFinished = true;
        else
            callAcceptFinished = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.text_save_image_question_from_module)).setCancelable(
                true).setPositiveButton(
                getResources().getString(R.string.answer_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The module is read before currentModule is switched to m. Accept
                        // therefore runs on the module being closed, while m becomes current.
                        IEditorModule module = mainMenuFragment
                                .getCurrentModule();
                        if (module != null) {
                            if (m != null)
                                mainMenuFragment.currentModule = m;
                            module.onAcceptClick(EditorMainPhoto.this);
                            changeMenuToSave();
                            setInitialFragments();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            // Cancel only dismisses the dialog, leaving the current module, the
                            // menu and the toolbar mode unchanged.
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setNeutralButton(
                getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the Yes branch, but the closing module discards its
                        // changes with onCloseClick instead of accepting them.
                        IEditorModule module = mainMenuFragment
                                .getCurrentModule();
                        if (module != null) {
                            if (m != null)
                                mainMenuFragment.currentModule = m;
                            module.onCloseClick(EditorMainPhoto.this);
                            changeMenuToSave();
                            setInitialFragments();
                            // Opens the target module straight away; callAcceptFinished is true
                            // here because m is non-null.
                            if (m != null)
                                acceptFinished();
                        }

                    }
                });

        builder.create().show();
    }

    /**
     * The last back-button prompt is kept in this field.
     */
    AlertDialog saveImageAlert;

    /**
     * Builds alert box to prompt user to save his photo before exiting.
     */
    private void backButtonAlertBuilder() {
        // Three choices: Yes goes to acceptForward, Cancel keeps editing, and No leaves without
        // saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.text_save_image_question)).setCancelable(
                true).setPositiveButton(
                getResources().getString(R.string.answer_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptForward();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setNeutralButton(
                getResources().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls the superclass directly, because this class's onBackPressed would
                        // only open the same prompt again.
                        EditorMainPhoto.super.onBackPressed();
                    }
                });

        saveImageAlert = builder.create();
        saveImageAlert.show();
    }

    /**
     * From a collage, accepting just returns to the caller. Otherwise the save screen opens
     * directly when the rewarded-ad unit string is anything other than "-1" or "0", and only then
     * is an interstitial tried first.
     */
    private void acceptForward() {
        if (getIntent().getBooleanExtra("from_collage", false)) {
            back();
        } else if (!"-1".equals(getString(R.string.admobe_rewarded_ad_unit))
                && !"0".equals(getString(R.string.admobe_rewarded_ad_unit)))
            startSave();
        else {
            InterstitialAd mInterstitialAd = ADSingleton.getInstance().getmInterstitialAd();
            // Shown only when loaded and not already marked shown in ADSingleton. In every other
            // case the save starts at once.
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !ADSingleton.getInstance().isShown()) {
                mInterstitialAd.show();
                ADSingleton.getInstance().setIsShown(true);
                // The listener is attached after show(). Closing the ad or a load failure both
                // continue to startSave, so the save flow still goes on.
                mInterstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        startSave();
                    }

                    @Override
                    public void onAdClosed() {
                        startSave();
                    }
                });
            } else
                startSave();
        }
    }

    /**
     * The save activity is found by reflection from a class name in a string resource. If the
     * class is missing, the error is only logged and the editor stays open.
     */
    private void startSave() {
        try {
            Intent saveIntent = new Intent(this,
                    Class.forName(getResources().getString(
                            R.string.save_share_image_activity_path)));
            startActivity(saveIntent);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onbtnBackClick() {
        // The tag decides the action: "back" prompts to save, or returns directly from a collage,
        // and "close" asks what to do with the open module.
        if ("back".equals(toolbar.getTag())) {
            if (getIntent().getBooleanExtra("from_collage", false)) {
                back();
            } else {
                backButtonAlertBuilder();
            }
        } else if ("close".equals(toolbar.getTag())) {
            closeFromModule(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same tag logic as the toolbar arrow.
        onbtnBackClick();
    }

    /**
     * Lets callers skip the prompt that this class's onBackPressed override would show.
     */
    private void back() {
        super.onBackPressed();
    }

    @Override
    public void setOnResumeListener(OnResumeListener listener) {
        onResumeListener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static is set again on every resume for that package, so it is back at 816 whenever
        // this screen is in front.
        if ("lorrolin.dispersion.pixel.effect".equals(getPackageName()))
            IMAGE_SIZE = 816;

        // Notifies the single registered listener, if any, after the activity has resumed.
        if (onResumeListener != null)
            onResumeListener.onResume();
    }

    /**
     * optionsMenu is null before onCreateOptionsMenu. In that case nothing changes, the toolbar tag
     * included.
     */
    @Override
    public void changeMenuToAccept() {
        if (optionsMenu != null) {
            optionsMenu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_done_black_24dp));
            // The literal "done" must match the checks in onOptionsItemSelected and isAcceptExist,
            // which detect accept mode by title.
            optionsMenu.getItem(0).setTitle("done");
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_close_black_24dp));
            toolbar.setTag("close");
        }
    }

    @Override
    public void changeMenuToSave() {
        // Mirrors changeMenuToAccept and likewise does nothing before the menu exists. Removing
        // the icon makes the save text show in its place.
        if (optionsMenu != null) {
            optionsMenu.getItem(0).setIcon(null);
            optionsMenu.getItem(0).setTitle(R.string.text_action_save);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrow_back_black_24));
            toolbar.setTag("back");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeping the menu reference is what lets the mode methods change item 0 later.
        getMenuInflater().inflate(R.menu.menu_post, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The post item's meaning depends on its current title: save flow in normal mode,
        // accepting the open module in "done" mode.
        if (!"done".equals(item.getTitle()) && item.getItemId() == R.id.action_post) {
            acceptForward();
        } else if (
                "done".equals(item.getTitle()) && item.getItemId() == R.id.action_post
        ) {
            IEditorModule module = mainMenuFragment.getCurrentModule();
            if (module != null) {
                // Cleared so that a plain accept never chains into opening another module through
                // acceptFinished.
                callAcceptFinished = false;
                module.onAcceptClick(this);
                changeMenuToSave();
                setInitialFragments();
            }
        } else if (item.getItemId() == R.id.action_rotate && bitmap != null) {
            // Rotates the working bitmap and the original by -90 degrees so they stay aligned.
            // Width and height swap, e.g. 1200x800 becomes 800x1200. With no working bitmap
            // (nothing decoded or stored) there is nothing to rotate.
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Bitmap origRotated = StoreManager.getCurrentOriginalBitmap(this);
            origRotated = Bitmap.createBitmap(origRotated, 0, 0,
                    origRotated.getWidth(), origRotated.getHeight(), matrix, true);
            StoreManager.setCurrentOriginalBitmap(this, origRotated);
            StoreManager.setCurrentBitmap(this, bitmap);
            StoreManager.setCurrentEffecdedBitmap(this, bitmap);
            StoreManager.setCurrentCropedBitmap(this, null);
            StoreManager.setCurrentCroppedMaskBitmap(this, null);

            // Stores the rotated result as the working bitmap. The original is not overwritten
            // here because isNewImage is already false.
            showTakenPicture(bitmap);
        }

        return true;
    }

    @Override
    public Dialog getLoadingDialog(Context context, int strResId, boolean cancelable) {
        // Resolves the string resource with the given context and delegates to the String
        // overload.
        return getLoadingDialog(context, context.getString(strResId), cancelable);
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isAcceptExist() {
        // True only once the menu exists and item 0 carries the "done" title set by
        // changeMenuToAccept.
        return optionsMenu != null && "done".equals(optionsMenu.getItem(0).getTitle());
    }

    /**
     * Returns a progress dialog with the given message.
     */
    public Dialog getLoadingDialog(Context context, String msg, boolean cancelable) {
        // The dialog is created but not shown; the caller decides when to show and dismiss it.
        ProgressDialog loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setMessage(msg);

        return loadingDialog;
    }
}
