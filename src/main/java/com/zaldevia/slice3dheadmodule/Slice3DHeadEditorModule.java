/*
 * Plugs the 3D head slice editor into the shared editor module interface. Clicking the module's
 * icon opens the slice activity with the current photo, while accept and close do nothing here.
 */
package com.zaldevia.slice3dheadmodule;

import com.zaldevia.slice3dheadmodule.activity.Slice3DHeadActivity;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

public class Slice3DHeadEditorModule implements IEditorModule {

    @Override
    public void onIconClick(IEditorMainPhoto photo) {
        Slice3DHeadActivity.startSlice3DHeadActivity(photo);
    }

    @Override
    public void onAcceptClick(IEditorMainPhoto photo) {

    }

    @Override
    public void onCloseClick(IEditorMainPhoto photo) {

    }
}
