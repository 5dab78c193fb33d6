package lorrolin.com.editormodulecommon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.lorrolin.common.OnResumeListener;

/**
 * The editor screen as its effect modules see it. The implementing class is an Activity, which
 * the modules cast to when they start their own screens.
 */
public interface IEditorMainPhoto {
    boolean isFromCamera();

    void changeBottomFragment(Fragment f);

    void changeMiddleFragment(Fragment f);

    ImageViewTouch getImageViewCenter();

    void changeMainBitmap(Bitmap newBit);

    void setInitialFragments();

    void setControlLineVisible();

    void acceptFinished();

    void closeFromModule(IEditorModule m);

    void setOnResumeListener(OnResumeListener listener);

    void changeMenuToAccept();

    void changeMenuToSave();

    Dialog getLoadingDialog(Context context, int strResId, boolean cancelable);

    void showProgressBar();

    void hideProgressBar();

    boolean isAcceptExist();
}
