/*
 * Drives the double exposure module through the real app flow in Robolectric: a drawn photo is
 * saved to the cache, opened in the editor through startFromCamera, and the module is launched
 * from the editor's menu. Each started activity is built from the intent its predecessor left with
 * the shadow. The module's AsyncTask background work is captured in a list and runs only when
 * cutOut() is called, so a test can pick items before and after the cut-out is ready. Pixel checks
 * recompute the expected blend from the BG and SUBJECT channels, within a tolerance of 3 per
 * channel.
 */
package com.zaldevia.doubleexposuremodule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolin.common.StoreManager;
import com.zaldevia.doubleexposuremodule.activity.DoubleExposureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import lorrolin.com.editorcore.EditorMainPhoto;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoubleExposureTest {
    /**
     * Both colours are opaque, so the blend expectations below only need their red, green and blue
     * channels.
     */
    private static final int BG = Color.rgb(240, 240, 240), SUBJECT = Color.rgb(30, 60, 200);
    /** The cut-out's background work, held until cutOut() runs it. */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * Set by open() and kept so each test can compare what the module or the editor shows against
     * the original pixels.
     */
    private Bitmap photo;

    @Before
    public void holdBackgroundWork() {
        // Each AsyncTask's background runnable is appended to the list instead of run, so nothing
        // computed off the UI thread happens until cutOut().
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Starts the editor on a photo file (plain background, a rectangle subject) and opens this module from its menu. */
    private DoubleExposureActivity open() throws Exception {
        // 60x40 canvas with the subject at 20..40 by 10..30, so (5,5) and (50,35) fall on
        // background and (30,20) on the subject.
        photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(BG);
        Paint paint = new Paint();
        paint.setColor(SUBJECT);
        new Canvas(photo).drawRect(20, 10, 40, 30, paint);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The editor intent is only recorded on the home activity's shadow, so the next line has
        // to fetch it with getNextStartedActivity.
        EditorMainPhoto.startFromCamera(home, file.getPath());
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The first child of controls_container holds one button per entry of
        // editor_module_classes, in the same order, so the class name's index selects this
        // module's button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) editor.findViewById(lorrolin.com.editorcore.R.id.controls_container)).getChildAt(0);
        List<String> modules = Arrays.asList(editor.getResources().getStringArray(lorrolin.com.editorcore.R.array.editor_module_classes));
        menu.getChildAt(modules.indexOf(DoubleExposureEditorModule.class.getName())).performClick();
        // Opening a module finishes the editor, which is why the module activity is built from the
        // intent the editor left behind.
        assertTrue(editor.isFinishing());
        DoubleExposureActivity dx = Robolectric.buildActivity(DoubleExposureActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // Runs the work the module posted to the main thread while starting, so its views already
        // show the photo and the item list.
        shadowOf(getMainLooper()).idle();
        return dx;
    }

    private void cutOut() {
        // Runs the captured background work in submission order, then idles the main looper so the
        // results they post reach the UI.
        background.forEach(Runnable::run);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Uses the child index as the adapter position, which only holds while the list shows from its
     * first item, as it does after opening.
     */
    private static ImageView icon(RecyclerView rv, int position) {
        return rv.getChildAt(position).findViewById(R.id.image_view_collage_icon);
    }

    private static void pick(DoubleExposureActivity dx, int position) {
        icon(dx.findViewById(R.id.rvNeonFilters), position).performClick();
    }

    /**
     * Throws ClassCastException if the view's drawable is not a BitmapDrawable.
     */
    private static Bitmap bitmapOf(View imageView) {
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
    }

    private static Bitmap preview(DoubleExposureActivity dx) {
        return bitmapOf(dx.findViewById(R.id.mainImage));
    }

    /**
     * The asset's top-left pixel serves as that item's colour signature, compared with the icon
     * the list shows.
     */
    private static int assetColour(Activity a, String name) throws Exception {
        try (InputStream in = a.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /**
     * Renders a drawable into an 8x8 bitmap so that two drawables can be compared by their pixels
     * rather than by instance.
     */
    private static int[] look(Drawable d) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new Canvas(b));
        int[] px = new int[64];
        b.getPixels(px, 0, 8, 0, 0, 8, 8);
        return px;
    }

    private static EditorMainPhoto backInEditor(Activity from) {
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(EditorMainPhoto.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** expected gives each channel (by its shift 0, 8, 16) of the pixel. */
    private static void assertPixel(IntUnaryOperator expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red; alpha is not compared.
        for (int shift = 0; shift <= 16; shift += 8) {
            // For example, an expected 212 passes for any actual channel from 209 to 215.
            assertEquals(expected.applyAsInt(shift), (actual >> shift) & 0xFF, 3);
        }
    }

    @Test
    public void opensFromEditorMenuWithPhotoAndItems() throws Exception {
        DoubleExposureActivity dx = open();
        assertTrue(photo.sameAs(bitmapOf(dx.findViewById(R.id.imageViewCenter))));
        assertTrue(photo.sameAs(preview(dx)));
        RecyclerView rv = dx.findViewById(R.id.rvNeonFilters);
        // 49 items in the adapter, but only those laid out are children, so the loops below only
        // cover the visible ones.
        assertEquals(49, rv.getAdapter().getItemCount());
        assertTrue(rv.getChildCount() > 2);
        assertEquals(assetColour(dx, "none_icon.png"), bitmapOf(icon(rv, 0)).getPixel(0, 0));
        int[] selected = look(ContextCompat.getDrawable(dx, R.drawable.select_rect));
        int[] unselected = look(ContextCompat.getDrawable(dx, R.drawable.select_rect_trans));
        // Guards the background checks: if both selection drawables rendered alike, they would
        // pass whichever item was selected.
        assertFalse(Arrays.equals(selected, unselected));
        // On opening, item 0 carries the selected frame and every other item the transparent one.
        assertArrayEquals(selected, look(icon(rv, 0).getBackground()));
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            colours.add(bitmapOf(icon(rv, i)).getPixel(0, 0));
            if (i > 0) assertArrayEquals(unselected, look(icon(rv, i).getBackground()));
        }
        // No two visible icons share a top-left colour, so each icon shows a different picture.
        assertEquals(rv.getChildCount(), colours.size());
    }

    @Test
    public void pickBlendsOverlayIntoSubjectOnceCutOutIsReady() throws Exception {
        DoubleExposureActivity dx = open();
        pick(dx, 1);
        // Before the cut-out work has run, a pick leaves the preview as the plain photo.
        assertTrue(photo.sameAs(preview(dx)));
        cutOut();
        // Positions 1 and 2 are background_1 and background_2; the second pick starts from the photo again.
        for (int position = 1; position <= 2; position++) {
            pick(dx, position);
            int o = assetColour(dx, "background_" + position + ".png");
            Bitmap p = preview(dx);
            // outside the subject: the photo under a 30/255 wash of the overlay
            assertPixel(sh -> Math.round(((BG >> sh) & 0xFF) * (225 / 255f) + ((o >> sh) & 0xFF) * (30 / 255f)), p.getPixel(5, 5));
            assertPixel(sh -> Math.round(((BG >> sh) & 0xFF) * (225 / 255f) + ((o >> sh) & 0xFF) * (30 / 255f)), p.getPixel(50, 35));
            // inside: the subject in OVERLAY mode over the overlay at alpha 165, opaque
            assertPixel(sh -> {
                // s is the subject channel and d the overlay channel premultiplied by alpha a; 2*d
                // <= a chooses the multiply branch of the OVERLAY formula, otherwise the screen
                // branch, and s*(1-a) adds the subject where the overlay is not covering.
                float a = 165 / 255f, s = ((SUBJECT >> sh) & 0xFF) / 255f, d = ((o >> sh) & 0xFF) / 255f * a;
                return Math.round(255 * ((2 * d <= a ? 2 * s * d : a - 2 * (a - d) * (1 - s)) + s * (1 - a)));
            }, p.getPixel(30, 20));
            // The overlay's partial alpha must not leave the subject translucent.
            assertEquals(255, Color.alpha(p.getPixel(30, 20)));
        }
    }

    @Test
    public void noneGivesPlainPhotoAgain() throws Exception {
        DoubleExposureActivity dx = open();
        cutOut();
        pick(dx, 3);
        // Position 3 changes the preview, so returning to the photo below is caused by position 0.
        assertFalse(photo.sameAs(preview(dx)));
        pick(dx, 0);
        assertTrue(photo.sameAs(preview(dx)));
    }

    @Test
    public void acceptShowsPreviewInEditor() throws Exception {
        DoubleExposureActivity dx = open();
        cutOut();
        pick(dx, 1);
        Bitmap p = preview(dx);
        ((Toolbar) dx.findViewById(R.id.black_and_white_toolbar)).getMenu().performIdentifierAction(R.id.action_accept_neon, 0);
        EditorMainPhoto editor = backInEditor(dx);
        // The accepted result is stored as the very same Bitmap instance, as both current and
        // effected bitmap, not as a copy.
        assertSame(p, StoreManager.getCurrentBitmap(editor));
        assertSame(p, StoreManager.getCurrentEffecdedBitmap(editor));
        assertTrue(p.sameAs(bitmapOf(editor.getImageViewCenter())));
    }

    @Test
    public void acceptBeforeAnyPickKeepsPhoto() throws Exception {
        // With no cutOut and no pick, accepting returns the unchanged photo to the editor.
        DoubleExposureActivity dx = open();
        ((Toolbar) dx.findViewById(R.id.black_and_white_toolbar)).getMenu().performIdentifierAction(R.id.action_accept_neon, 0);
        assertTrue(photo.sameAs(bitmapOf(backInEditor(dx).getImageViewCenter())));
    }

    @Test
    public void closeAsksThenReturnsWithPhotoUnchanged() throws Exception {
        DoubleExposureActivity dx = open();
        cutOut();
        pick(dx, 1);
        Toolbar toolbar = dx.findViewById(R.id.black_and_white_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child; clicking it asks the save
            // question rather than closing straight away.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The negative answer only dismisses the question; the activity stays open.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(question.isShowing());
        assertFalse(dx.isFinishing());
        dx.onBackPressed();
        question = (AlertDialog) ShadowDialog.getLatestDialog();
        // After back shows the question again, the positive answer returns to the editor with the
        // photo as it was before the pick.
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(photo.sameAs(bitmapOf(backInEditor(dx).getImageViewCenter())));
    }
}
