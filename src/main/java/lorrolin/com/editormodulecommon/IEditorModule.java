package lorrolin.com.editormodulecommon;

/**
 * An effect module listed in the editor's bottom menu.
 */
public interface IEditorModule {
    void onIconClick(IEditorMainPhoto iEditorMainPhoto);

    void onAcceptClick(IEditorMainPhoto iEditorMainPhoto);

    void onCloseClick(IEditorMainPhoto iEditorMainPhoto);
}
