package lorrolin.com.editorcore;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, as the home screen of the larger program does: opens
 * the editor on the photo file named by -Dphoto (a generated one by default) and prints what the
 * editor holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStart {
    @Test
    public void openPhoto() throws Exception {
        String path = System.getProperty("photo");
        if (path == null)
            path = EditorMainPhotoTest.photoFile(EditorMainPhotoTest.photo(1600, 1000), "1").getPath();
        String photo = path;
        EditorMainPhoto editor = EditorMainPhotoTest.start(home -> EditorMainPhoto.startFromCamera(home, photo));
        Bitmap shown = EditorMainPhotoTest.shown(editor);
        assertNotNull(shown);
        System.out.println("Editor holds " + photo + " as a " + shown.getWidth() + "x" + shown.getHeight() + " picture");
    }
}
