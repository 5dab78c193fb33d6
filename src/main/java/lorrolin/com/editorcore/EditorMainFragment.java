/*
 * Builds the editor's bottom menu in code. For each class name in editor_module_classes it creates
 * the module by reflection and adds a button titled with the entry at the same index in
 * editor_module_titles. A name that fails to load or construct is skipped after printing its stack
 * trace, and its title is skipped with it, so the two arrays have to stay in the same order. A
 * click hands the module to editor.closeFromModule while an accept step is pending; otherwise it
 * records the module as currentModule and calls its onIconClick.
 */
package lorrolin.com.editorcore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * The editor's bottom menu: one button per effect module of the editor_module_classes array,
 * created by class name.
 */
public class EditorMainFragment extends Fragment {
    IEditorModule currentModule;
    private IEditorMainPhoto editor;
    private boolean forCollage;

    /**
     * Create the fragment through this method, because editor is assigned only here and every
     * button click calls it.
     */
    public static EditorMainFragment newInstance(IEditorMainPhoto editor) {
        EditorMainFragment fragment = new EditorMainFragment();
        fragment.editor = editor;
        return fragment;
    }

    public void showForCollage(boolean forCollage) {
        this.forCollage = forCollage;
    }

    public IEditorModule getCurrentModule() {
        return currentModule;
    }

    /**
     * While a module is open in the editor, a click asks first whether to keep its changes and
     * then opens the clicked module.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout menu = new LinearLayout(getContext());
        String[] classes = getResources().getStringArray(R.array.editor_module_classes);
        String[] titles = getResources().getStringArray(R.array.editor_module_titles);
        for (int i = 0; i < classes.length; i++) {
            final IEditorModule module;
            try {
                // Each name has to be a class with a public no-argument constructor that
                // implements IEditorModule.
                module = (IEditorModule) Class.forName(classes[i]).newInstance();
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
                continue;
            }
            Button button = new Button(getContext());
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editor.isAcceptExist()) {
                        editor.closeFromModule(module);
                    } else {
                        currentModule = module;
                        module.onIconClick(editor);
                    }
                }
            });
            menu.addView(button);
        }
        return menu;
    }
}
