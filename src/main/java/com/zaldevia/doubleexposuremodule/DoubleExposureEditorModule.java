/*
 * Connects the double exposure screen to the editor: an icon click opens DoubleExposureActivity
 * for the given main photo, and the accept and close clicks do nothing here.
 */
package com.zaldevia.doubleexposuremodule;

import com.zaldevia.doubleexposuremodule.activity.DoubleExposureActivity;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class DoubleExposureEditorModule implements IEditorModule {
    @Override
    public void onIconClick(IEditorMainPhoto iEditorMainPhoto) {
        DoubleExposureActivity.startDoubleExposureActivity(iEditorMainPhoto);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto iEditorMainPhoto) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto iEditorMainPhoto) {

    }
}
