/*
 * Robolectric tests that drive EditorMainPhoto through its static start methods. Each start builds
 * a throwaway home activity, lets a start method send its intent from it, then builds the editor
 * from that intent and idles the main looper. The photos are generated red/blue bitmaps. They are
 * either written as JPEG files with an EXIF orientation or served through the shadow content
 * resolver, so the position of the red half shows how the editor turned a picture. The checks read
 * the centre image view, StoreManager's fields, started intents, toasts and the latest dialog.
 * Helpers idle the looper after each action so that queued work has run before any check.
 */
package lorrolin.com.editorcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import lorrolin.com.editormodulecommon.IEditorMainPhoto;
import lorrolin.com.editormodulecommon.IEditorModule;

/**
 * Native graphics mode makes Canvas drawing and JPEG/PNG encoding and decoding work on real
 * pixels, which every colour check here relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMainPhotoTest {

    /** A wide photo: red left half, blue right half. */
    static Bitmap photo(int w, int h) {
        // ARGB_8888 keeps full colour channels, so after compression the red and blue halves stay
        // far apart in value.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        // The blue rectangle covers x from w/2 to w; for w = 400, columns 200 to 399 are blue and
        // 0 to 199 stay red.
        c.drawRect(w / 2f, 0, w, h, p);
        return b;
    }

    static File photoFile(Bitmap b, String orientation) throws Exception {
        // A temp file per call keeps tests from sharing a photo path.
        File f = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation is stamped on the finished JPEG, so the stored pixels stay unturned and
        // only the EXIF tag tells the editor to turn them; "1" is the EXIF normal orientation.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return f;
    }

    /** The home screen of the larger program opens the editor; returns the editor. */
    static EditorMainPhoto start(java.util.function.Consumer<Activity> opener) {
        // setup() takes the home activity to the resumed state, so it can start activities the way
        // a real caller would.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(home);
        // Robolectric records a started activity instead of launching it; this pops the intent
        // that the start method just sent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building the editor from that exact intent makes its extras reach the editor unchanged.
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class, intent).setup().get();
        // Idling runs any work posted during setup, such as decoding, before the caller looks at
        // the editor.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    static Bitmap shown(EditorMainPhoto editor) {
        // This assumes the view holds a BitmapDrawable; with no drawable the getBitmap call fails,
        // so the empty-editor test checks getDrawable directly.
        return ((BitmapDrawable) editor.getImageViewCenter().getDrawable()).getBitmap();
    }

    static boolean isRed(int c) {
        // The loose bounds allow for JPEG drift; pure red (255, 0, 0) passes and pure blue (0, 0,
        // 255) fails.
        return Color.red(c) > 200 && Color.blue(c) < 60;
    }

    static void menu(EditorMainPhoto editor, int id) {
        Toolbar toolbar = editor.findViewById(R.id.postToolbar);
        // The item is passed straight to onOptionsItemSelected, so no real click or menu inflation
        // step is needed.
        editor.onOptionsItemSelected(toolbar.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest dialog, using the DialogInterface.BUTTON_* constants, then
     * idles so the click handler's work has run.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startFromCameraDecodesTurnsUprightScalesAndStores() throws Exception {
        // A 1600x1000 photo tagged ROTATE_90 is 1000x1600 upright; the expected 750x1200 is that
        // size times 0.75.
        File f = photoFile(photo(1600, 1000), String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        Bitmap b = shown(editor);
        assertEquals(750, b.getWidth());
        assertEquals(1200, b.getHeight());
        // turned 90° clockwise: the red left half is now on top
        assertTrue(isRed(b.getPixel(375, 100)));
        // assertSame requires the shown bitmap, and each of the three StoreManager slots, to be
        // the very same instance.
        assertSame(b, StoreManager.getCurrentBitmap(editor));
        assertSame(b, StoreManager.getCurrentEffecdedBitmap(editor));
        assertSame(b, StoreManager.getCurrentOriginalBitmap(editor));
        // A camera start records the file path in StoreManager.
        assertEquals(f.getPath(), StoreManager.picturePath2);
    }

    @Test
    public void startFromHomeReadsTheMediaStoreId() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo(300, 200).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The id is appended to the external images URI; the registered supplier answers when the
        // editor opens that URI.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromHome(home, 42L));
        assertEquals(300, shown(editor).getWidth());
        assertEquals(Long.valueOf(42), StoreManager.pictureID2);
        // A start from the media id leaves no file path behind.
        assertNull(StoreManager.picturePath2);
    }

    @Test
    public void comingBackShowsTheStoredBitmap() {
        Bitmap current = photo(40, 30), effected = photo(50, 20);
        // The bitmaps are stored before any start, so the starts below show stored state instead
        // of decoding a file; each start in its own call gets a fresh editor.
        StoreManager.setCurrentBitmap(null, current);
        StoreManager.setCurrentEffecdedBitmap(null, effected);
        // The collage start shows the current bitmap, while the image-activity and home2 starts
        // show the effected one.
        assertSame(current, shown(start(home -> EditorMainPhoto.startFromCollage(home, false, true))));
        assertSame(effected, shown(start(home -> EditorMainPhoto.startFromImageActivity(home, false, true))));
        assertSame(effected, shown(start(home -> EditorMainPhoto.startFromHome2(home, null, false))));
    }

    @Test
    public void rotateTurnsShownAndOriginalByMinus90() throws Exception {
        // Orientation "1" needs no turn, so the 400x200 photo is shown as 400x200 before rotating.
        File f = photoFile(photo(400, 200), "1");
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        menu(editor, R.id.action_rotate);
        Bitmap b = shown(editor);
        // Rotating 400x200 by a quarter turn gives 200x400.
        assertEquals(200, b.getWidth());
        assertEquals(400, b.getHeight());
        // turned 90° anticlockwise: the red left half is now at the bottom
        assertTrue(isRed(b.getPixel(100, 350)));
        // The original is turned as well, so its width also becomes 200.
        assertEquals(200, StoreManager.getCurrentOriginalBitmap(editor).getWidth());
        assertSame(b, StoreManager.getCurrentEffecdedBitmap(editor));
    }

    @Test
    public void unreadablePhotoIsReportedAndRotateThenDoesNothing() {
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> {
                    // Opening the stream throws, the same way a missing read permission would
                    // surface.
                    throw new SecurityException("no permission to read media 7");
                });
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromHome(home, 7L));
        assertEquals(editor.getString(R.string.core_image_open_failed), ShadowToast.getTextOfLatestToast());
        // A failed open reports the failure in a toast and closes the editor.
        assertTrue(editor.isFinishing());

        // a stream that is no picture decodes to nothing: the editor stays empty, and rotate too
        Uri text = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8");
        // These bytes open fine but are no image, so decoding yields nothing and the editor stays
        // open.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(text, () -> new ByteArrayInputStream("no picture".getBytes()));
        editor = start(home -> EditorMainPhoto.startFromHome(home, 8L));
        menu(editor, R.id.action_rotate);
        // shown() is not used here because it would fail on the missing drawable.
        assertNull(editor.getImageViewCenter().getDrawable());
    }

    @Test
    public void saveWritesTheShownPicture() throws Exception {
        File f = photoFile(photo(400, 200), "1");
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        menu(editor, R.id.action_post);
        assertSaved(editor);
    }

    static void assertSaved(EditorMainPhoto editor) {
        // Saving starts SaveShareImageActivity and finishes the editor.
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveShareImageActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        // Building the save screen from the intent is what writes the file; its savedPath view
        // gives the file's location.
        SaveShareImageActivity screen = Robolectric.buildActivity(SaveShareImageActivity.class, save).setup().get();
        String path = ((TextView) screen.findViewById(R.id.savedPath)).getText().toString();
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved picture is the unturned 400x200 photo: x = 50 is in the red half and x = 350
        // in the blue half.
        assertEquals(400, saved.getWidth());
        assertTrue(isRed(saved.getPixel(50, 100)));
        assertTrue(Color.blue(saved.getPixel(350, 100)) > 200);
    }

    @Test
    public void backAsksToSave() throws Exception {
        File f = photoFile(photo(400, 200), "1");
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        editor.onBackPressed();
        // The negative answer keeps the editor open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        // The neutral answer finishes the editor without starting anything.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // A new editor is needed because the first one has finished.
        editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertSaved(editor);
    }

    @Test
    public void bottomMenuOpensTheChosenModule() throws Exception {
        File f = photoFile(photo(400, 200), "1");
        // These class names must follow the order of the bottom menu's children, since index i is
        // matched with modules[i].
        String[] modules = {"com.zaldevia.doubleexposuremodule.activity.DoubleExposureActivity",
                "com.zaldevia.slice3dheadmodule.activity.Slice3DHeadActivity"};
        for (int i = 0; i < modules.length; i++) {
            // Each click finishes the editor, so every loop pass starts a new one.
            EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
            // The first child of controls_container is taken to be the bottom menu, whose children
            // are the module icons.
            ViewGroup menu = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.controls_container)).getChildAt(0);
            menu.getChildAt(i).performClick();
            assertEquals(modules[i], shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertTrue(editor.isFinishing());
        }
    }

    /** A module that works inside the editor; the app's two modules open their own screens. */
    static class InEditorModule implements IEditorModule {
        /**
         * Appends one word per callback, so the order of calls can be checked as a single string.
         */
        String calls = "";

        public void onIconClick(IEditorMainPhoto e) {
            calls += "icon ";
            // Puts the editor's toolbar into accept mode, as a module does when it opens inside
            // the editor.
            e.changeMenuToAccept();
        }

        public void onAcceptClick(IEditorMainPhoto e) {
            calls += "accept ";
        }

        public void onCloseClick(IEditorMainPhoto e) {
            calls += "close ";
        }
    }

    @Test
    public void moduleInsideTheEditorIsAcceptedOrClosed() throws Exception {
        File f = photoFile(photo(400, 200), "1");
        EditorMainPhoto editor = start(home -> EditorMainPhoto.startFromCamera(home, f.getPath()));
        InEditorModule module = new InEditorModule();
        // Setting the field directly makes the editor send accept and close to this module.
        editor.mainMenuFragment.currentModule = module;
        module.onIconClick(editor);
        assertTrue(editor.isAcceptExist());
        // The toolbar tag is "close" while accept mode shows and "back" after the module closes.
        assertEquals("close", ((Toolbar) editor.findViewById(R.id.postToolbar)).getTag());
        // In accept mode the post action calls onAcceptClick instead of saving, then leaves accept
        // mode.
        menu(editor, R.id.action_post);
        assertEquals("icon accept ", module.calls);
        assertTrue(!editor.isAcceptExist());

        module.onIconClick(editor);
        editor.onBackPressed();
        // Back during accept mode asks first; the neutral answer closes the module through
        // onCloseClick.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("icon accept icon close ", module.calls);
        assertEquals("back", ((Toolbar) editor.findViewById(R.id.postToolbar)).getTag());

        // a menu click while the module is open asks first, then the clicked module is current
        module.onIconClick(editor);
        ViewGroup menu = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.controls_container)).getChildAt(0);
        menu.getChildAt(0).performClick();
        // The positive answer accepts the open module, as the trailing "accept" in the calls
        // string shows.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("icon accept icon close icon accept ", module.calls);
        assertNotNull(editor.mainMenuFragment.getCurrentModule());
        assertTrue(editor.mainMenuFragment.getCurrentModule() != module);
    }
}
