/*
 * Drives the 3D head slice module from the app's start, as the class comment says, with AsyncTask
 * work held in a PausedExecutorService that flush() runs on demand. The photo is drawn with
 * antialiasing off, so the face, hair and body have exact colours that the helpers can find.
 * scan() gives a count and bounding box of matching pixels, and cutRows() locates the three cuts
 * of the first colour set from their colours. slide, selectTab, stroke and twoFingers feed the
 * activity the same listener calls and touch events a user would. Most tests assert geometry on
 * the 1200x1200 composition; the last two call Utils.TrimBitmap and the Slicing task directly.
 */
package com.zaldevia.slice3dheadmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorrolin.common.StoreManager;
import com.zaldevia.slice3dheadmodule.activity.Slice3DHeadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import lorrolin.com.editorcore.EditorMainPhoto;

/**
 * The 3D head slice module's jobs, each from the app's start: a photo opened in the editor, then
 * the editor's bottom menu. The photo is a plain background with a skin-coloured face on a head
 * (hair) and body shape.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Slice3DHeadActivityTest {
    /**
     * Opaque skin tone whose face oval the module detects; a grey face makes detection fail.
     */
    static final int SKIN = 0xFFE0AC69;
    /**
     * Accepts opaque pixels whose channel differences from SKIN sum to 24 or less; for example
     * 0xFFE6B069 differs by 6 + 4 = 10 and matches, which tolerates small changes from scaling.
     */
    static final IntPredicate SKIN_LIKE = c -> Math.abs(Color.red(c) - 0xE0) + Math.abs(Color.green(c) - 0xAC)
            + Math.abs(Color.blue(c) - 0x69) <= 24 && Color.alpha(c) == 255;
    /**
     * Only exact opaque white fails, so the bounding box from scan() covers everything drawn on
     * the default white canvas.
     */
    static final IntPredicate NOT_WHITE = c -> c != Color.WHITE;
    /** The colours of the first colour set, top cut to bottom cut. */
    static final int[] FIRST_SET = {0xFF34A853, 0xFFFF9F24, 0xFFEA4335};

    /**
     * A new executor per test, shut down afterwards, so queued work cannot leak into the next
     * test.
     */
    private PausedExecutorService executor;

    @Before
    public void setUp() {
        executor = new PausedExecutorService();
        // Every AsyncTask's background part is queued here and runs only when flush() calls
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /** Runs the background work of the AsyncTasks, then what they hand to the UI thread. */
    private void flush() {
        // runAll executes the queued background parts on the test thread; idling the main looper
        // then delivers the results they post to the UI.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Slice3DHeadActivity open(int faceColor) throws Exception {
        // The default hair oval, 170..430 by 200..490, is larger than the face oval 210..390 by
        // 240..480, so hair surrounds the face on every side.
        return open(faceColor, new RectF(170, 200, 430, 490));
    }

    /** Opens a photo with a face of the given colour and hair in the editor, then this module from its menu. */
    private Slice3DHeadActivity open(int faceColor, RectF hair) throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        // Pale blue-grey background, distinct from face, hair and body.
        c.drawColor(0xFFC8D8E8);
        Paint p = new Paint();
        // Without antialiasing the shapes have no blended edge pixels, so only the exact fill
        // colours appear.
        p.setAntiAlias(false);
        p.setColor(0xFF283593);
        // Body rectangle from x 150 to 450 reaching the bottom edge at row 900, below the face
        // which ends at row 480.
        c.drawRect(150, 520, 450, 900, p);
        p.setColor(0xFF4E342E);
        c.drawOval(hair, p);
        p.setColor(faceColor);
        c.drawOval(new RectF(210, 240, 390, 480), p);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EditorMainPhoto.startFromCamera(home, file.getPath());
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Lets the editor finish its start-up work before the module button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        int index = Arrays.asList(editor.getResources().getStringArray(lorrolin.com.editorcore.R.array.editor_module_classes))
                .indexOf(Slice3DHeadEditorModule.class.getName());
        ViewGroup menu = editor.findViewById(lorrolin.com.editorcore.R.id.controls_container);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(index).performClick();
        Slice3DHeadActivity a = Robolectric.buildActivity(Slice3DHeadActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        // Runs what the module queued while starting, so the returned activity shows its
        // composition or has already finished.
        flush();
        return a;
    }

    static Bitmap shown(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    /** What a view draws, background and content. */
    static Bitmap look(View v) {
        // The view must be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Count, left, top, right and bottom of the pixels that match. */
    static int[] scan(Bitmap b, IntPredicate match) {
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // With no match the result stays {0, w, h, -1, -1}: count 0 and an empty box with left
        // past right.
        int[] r = {0, w, h, -1, -1};
        for (int i = 0; i < px.length; i++) {
            if (match.test(px[i])) {
                r[0]++;
                // i % w is the column and i / w the row; with w = 600, index 1205 is column 5 of
                // row 2.
                r[1] = Math.min(r[1], i % w);
                r[2] = Math.min(r[2], i / w);
                r[3] = Math.max(r[3], i % w);
                r[4] = Math.max(r[4], i / w);
            }
        }
        return r;
    }

    /** The rows of the cuts of the first colour set: each cut face's oval ends 20 rows below it. */
    static int[] cutRows(Bitmap b) {
        int[] rows = new int[FIRST_SET.length];
        for (int i = 0; i < rows.length; i++) {
            int color = FIRST_SET[i];
            // The last row of a cut colour is 19 rows below its cut, since the oval spans 20 rows
            // counting the cut row; a bottom at 419 gives a cut at 400.
            rows[i] = scan(b, c -> c == color)[4] - 19;
        }
        return rows;
    }

    static void pickSet(Slice3DHeadActivity a, int position) {
        RecyclerView sets = a.findViewById(R.id.rvNeonFilters);
        // findViewHolderForAdapterPosition gives null for items not laid out, so only visible
        // positions can be picked.
        sets.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view_collage_icon_slice).performClick();
    }

    static void selectTab(Slice3DHeadActivity a, int position) {
        ((TabLayout) a.findViewById(R.id.sliceTabLayout)).getTabAt(position).select();
        // Idling runs the work the tab listener posts, so the tab's content is shown before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a slider to progress and lets it go. */
    static void slide(Slice3DHeadActivity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // The shadow gives back the listener the activity registered, so the start and stop calls
        // reach it as for a drag that ends with a finger lift.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    /** A touch gesture on the shown image through the given points, in the image's pixels. */
    static void stroke(Slice3DHeadActivity a, float... points) {
        ImageView image = a.findViewById(R.id.mainImage);
        // mapPoints rewrites the array in place, turning image pixels into view coordinates
        // through the current image matrix.
        image.getImageMatrix().mapPoints(points);
        int last = points.length / 2 - 1;
        for (int i = 0; i <= last + 1; i++) {
            int p = Math.min(i, last);
            // With three points, last is 2: events go DOWN at point 0, MOVE at points 1 and 2,
            // then UP repeated at point 2; the loop index doubles as the event time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            image.dispatchTouchEvent(MotionEvent.obtain(0, i, action, points[2 * p], points[2 * p + 1], 0));
        }
    }

    static MotionEvent twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Both pointers sit on y 100, the first at x 100 and the second at 100 + spread, so the
        // distance between them equals spread.
        coords[0].x = coords[0].y = coords[1].y = 100;
        coords[1].x = 100 + spread;
        // A two-pointer event with the given action; going from a spread of 40 to 80 doubles the
        // finger distance.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void opensOnAFaceAndComposesTheSlicedHeadOnTheWhiteCanvas() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        Bitmap shown = shown(a, R.id.mainImage);
        // The composition is a square 1200x1200 canvas, white at its corner, independent of the
        // 600x900 photo.
        assertEquals(1200, shown.getWidth());
        assertEquals(1200, shown.getHeight());
        assertEquals(Color.WHITE, shown.getPixel(0, 0));
        int[] face = scan(shown, SKIN_LIKE);
        // The face's height in the composition is 380 rows, allowing 4 rows either way.
        assertEquals(380, face[4] - face[2] + 1, 4);
        int[] cuts = cutRows(shown);
        // Default cuts are 120 rows apart, and the top cut is 50 rows below the top of the drawn
        // content.
        assertEquals(120, cuts[1] - cuts[0]);
        assertEquals(120, cuts[2] - cuts[1]);
        assertEquals(50, cuts[0] - scan(shown, NOT_WHITE)[2]);
        // Once loading ends the window no longer carries FLAG_NOT_TOUCHABLE, so the UI accepts
        // touches.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void photoWithoutAFaceShowsTheMessageAndFinishes() throws Exception {
        Slice3DHeadActivity a = open(0xFF9E9E9E);
        // A grey oval is not found as a face: the module shows text_no_face_founded and finishes.
        assertEquals(a.getString(R.string.text_no_face_founded), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void colourSetsSliceAgainTurnedOrWithTheTopHidden() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        int[] straight = scan(shown(a, R.id.mainImage), NOT_WHITE);
        pickSet(a, 2);
        Bitmap turned = shown(a, R.id.mainImage);
        // Set 2 draws the colour 0xFF0000DF, and its content box is more than 40 rows taller than
        // with the first set.
        assertTrue(scan(turned, c -> c == 0xFF0000DF)[0] > 0);
        int[] turnedBox = scan(turned, NOT_WHITE);
        assertTrue(turnedBox[4] - turnedBox[2] > straight[4] - straight[2] + 40);
        pickSet(a, 3);
        Bitmap hidden = shown(a, R.id.mainImage);
        // The head starts with the top cut's face, a full oval from 20 rows above the cut.
        assertEquals(30, scan(hidden, NOT_WHITE)[2] - straight[2]);
        assertEquals(30, scan(hidden, c -> c == 0xFFEA4335)[2] - straight[2]);
    }

    @Test
    public void slidersShiftSpreadAndStartTheSlicesOnRelease() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        Bitmap before = shown(a, R.id.mainImage);
        int[] cuts = cutRows(before);
        slide(a, R.id.distanceStokeWidthSeekbar, 200);
        // Releasing at 200 and then at 40 keeps the very same Bitmap instance shown, so those
        // releases draw nothing new.
        assertSame(before, shown(a, R.id.mainImage));
        slide(a, R.id.distanceStokeWidthSeekbar, 40);
        assertSame(before, shown(a, R.id.mainImage));
        slide(a, R.id.distanceStokeWidthSeekbar, 1);
        int[] even = cutRows(shown(a, R.id.mainImage));
        int[] box = scan(shown(a, R.id.mainImage), NOT_WHITE);
        assertEquals(cuts[0], even[0]);
        // At progress 1 the gaps are equal at about (content height - 100) / 2; a content height
        // of 500 gives gaps of 200, with 1 row of slack.
        assertEquals((box[4] - box[2] + 1 - 100) / 2, even[1] - even[0], 1);
        assertEquals(even[1] - even[0], even[2] - even[1]);
        slide(a, R.id.startStokeWidthSeekbar, 100);
        Bitmap started = shown(a, R.id.mainImage);
        // Start at 100 moves the top cut down 50 rows.
        assertEquals(cuts[0] + 50, cutRows(started)[0]);
        int[] narrow = scan(started, NOT_WHITE);
        slide(a, R.id.paddingStokeWidthSeekbar, 150);
        int[] wide = scan(shown(a, R.id.mainImage), NOT_WHITE);
        // Padding 150 widens the content box by exactly 90 columns.
        assertEquals(narrow[3] - narrow[1] + 90, wide[3] - wide[1]);
    }

    @Test
    public void backgroundSwatchRecoloursTheCanvasAndNoneMakesItWhite() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        // Tab 1 holds the background swatches; child 1 is red 0xF44336 and child 2 yellow
        // 0xFFEB3B.
        selectTab(a, 1);
        LinearLayout swatches = a.findViewById(R.id.sliceStyles);
        swatches.getChildAt(1).performClick();
        int corner = shown(a, R.id.mainImage).getPixel(0, 0);
        // The mask drops alpha and the lowest blue bit, and the int values are compared as doubles
        // within 1.
        assertEquals(0xF44336, corner & 0xFFFFFE, 1);
        // The background view behind the image shows the same corner colour as the composition.
        assertEquals(corner, shown(a, R.id.mainBackground).getPixel(0, 0));
        // Recolouring keeps the face: more than 1000 skin-like pixels remain.
        assertTrue(scan(shown(a, R.id.mainImage), SKIN_LIKE)[0] > 1000);
        Bitmap selected = look(swatches.getChildAt(1)), unselected = look(swatches.getChildAt(2));
        int middle = selected.getWidth() / 2;
        assertEquals(0xFFF44336, selected.getPixel(middle, middle));
        assertEquals(0xFFFFEB3B, unselected.getPixel(middle, middle));
        // Swatch centres show their own colour; the corner pixel differs between the selected and
        // an unselected swatch.
        assertNotEquals(unselected.getPixel(1, 1), selected.getPixel(1, 1));
        swatches.getChildAt(0).performClick();
        // Child 0 sets the canvas back to white.
        assertEquals(Color.WHITE, shown(a, R.id.mainImage).getPixel(0, 0));
    }

    @Test
    public void eraseRestoreZoomAndUndoEditTheHeadThatIsSlicedAgain() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        int skinBefore = scan(shown(a, R.id.mainImage), SKIN_LIKE)[0];
        selectTab(a, 2);
        int[] face = scan(shown(a, R.id.mainImage), SKIN_LIKE);
        int x = (face[1] + face[3]) / 2, y = (face[2] + face[4]) / 2;
        // The erase tool is the one selected on entering.
        stroke(a, x - 60, y, x, y, x + 60, y);
        assertEquals(0, Color.alpha(shown(a, R.id.mainImage).getPixel(x, y)));
        RecyclerView tools = a.findViewById(R.id.rvSliceEraser);
        // Tool 1 is restore: a shorter stroke through the same centre brings back the skin pixel.
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        stroke(a, x - 20, y, x, y, x + 20, y);
        assertTrue(SKIN_LIKE.test(shown(a, R.id.mainImage).getPixel(x, y)));
        shadowOf(a).clickMenuItem(R.id.undo2);
        // Undo runs as an AsyncTask, so its result is shown only after flush(); it reverts the
        // restore, leaving the centre erased again.
        flush();
        assertEquals(0, Color.alpha(shown(a, R.id.mainImage).getPixel(x, y)));

        // Tool 2 moves and zooms the image instead of editing pixels.
        tools.findViewHolderForAdapterPosition(2).itemView.performClick();
        ImageView image = a.findViewById(R.id.mainImage);
        float[] start = new float[9], moved = new float[9], zoomed = new float[9];
        image.getImageMatrix().getValues(start);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 130, 120, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_UP, 130, 120, 0));
        image.getImageMatrix().getValues(moved);
        // Matrix values 2 and 5 are the x and y translation; a one-finger drag of (30, 20) shifts
        // them by the same amounts.
        assertEquals(start[2] + 30, moved[2], 0.01);
        assertEquals(start[5] + 20, moved[5], 0.01);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The pointer index 1 is packed into the action with ACTION_POINTER_INDEX_SHIFT, marking
        // the second finger as the one going down.
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40));
        image.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80));
        image.getImageMatrix().getValues(zoomed);
        // Doubling the finger distance doubles the x scale, matrix value 0.
        assertEquals(start[0] * 2, zoomed[0], 0.001);

        selectTab(a, 0);
        // Back on tab 0 the head is sliced again with the erased part missing, so at least 2000
        // fewer skin-like pixels remain.
        assertTrue(scan(shown(a, R.id.mainImage), SKIN_LIKE)[0] < skinBefore - 2000);
    }

    @Test
    public void acceptHandsTheCompositionToTheEditor() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        Bitmap composed = shown(a, R.id.mainImage);
        shadowOf(a).clickMenuItem(R.id.action_accept_neon);
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(a).getNextStartedActivity();
        EditorMainPhoto editor = Robolectric.buildActivity(EditorMainPhoto.class, back).setup().get();
        // Accepting starts the editor with the composition itself, not the original photo.
        assertTrue(composed.sameAs(shown(editor, lorrolin.com.editorcore.R.id.imageViewCenter)));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closeAsksAndCancelStaysOrDiscardReturnsWithThePhoto() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        // Held so the test can check, after discarding, that the same instance is still the
        // current bitmap.
        Bitmap photo = StoreManager.getCurrentBitmap(a);
        Toolbar toolbar = a.findViewById(R.id.black_and_white_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The close question shows text_common_image_save as its message.
        assertEquals(a.getString(R.string.text_common_image_save), ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        // Cancel starts no activity and keeps the module open.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Discard returns to the editor activity and leaves the stored photo untouched.
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(EditorMainPhoto.class.getName(), back.getComponent().getClassName());
        assertSame(photo, StoreManager.getCurrentBitmap(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void eraseTabStartsWithEraseAndKeepsAPickedRestoreOnReturn() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        selectTab(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rSliderErase).getVisibility());
        // The erase tab shows its slider in place of the colour slider.
        assertEquals(View.GONE, a.findViewById(R.id.rSliderColor).getVisibility());
        RecyclerView tools = a.findViewById(R.id.rvSliceEraser);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        selectTab(a, 0);
        // Leaving the tab and coming back keeps restore selected, so the stroke below leaves the
        // centre skin-coloured.
        selectTab(a, 2);
        int[] face = scan(shown(a, R.id.mainImage), SKIN_LIKE);
        int x = (face[1] + face[3]) / 2, y = (face[2] + face[4]) / 2;
        stroke(a, x - 20, y, x, y, x + 20, y);
        assertTrue(SKIN_LIKE.test(shown(a, R.id.mainImage).getPixel(x, y)));
    }

    @Test
    public void restoreAndUndoFollowTheHeadTrimmedAndCentredAgain() throws Exception {
        Slice3DHeadActivity a = open(SKIN);
        selectTab(a, 2);
        // Any pixel that is not fully transparent counts as part of the head.
        IntPredicate seen = c -> Color.alpha(c) != 0;
        int[] head = scan(shown(a, R.id.mainImage), seen);
        // Erasing the top of the head makes the next tab change trim it and centre it again.
        stroke(a, head[1] - 30, head[2] + 10, head[3] + 30, head[2] + 10);
        selectTab(a, 0);
        selectTab(a, 2);
        int[] trimmed = scan(shown(a, R.id.mainImage), seen);
        RecyclerView tools = a.findViewById(R.id.rvSliceEraser);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        // below is 10 rows under the trimmed head, outside its content, so restoring there leaves
        // the pixel transparent.
        int x = (trimmed[1] + trimmed[3]) / 2, below = trimmed[4] + 10;
        stroke(a, x - 20, below, x + 20, below);
        assertEquals(0, Color.alpha(shown(a, R.id.mainImage).getPixel(x, below)));
        shadowOf(a).clickMenuItem(R.id.undo2);
        flush();
        // Undo must give back exactly the trimmed and centred box, not the box from before
        // trimming.
        assertArrayEquals(trimmed, scan(shown(a, R.id.mainImage), seen));
    }

    @Test
    public void swatchRecoloursTheCanvasWhenTheHeadIsTooShortToSlice() throws Exception {
        // The pale face is close to the background and left out of the cut-out: the head is a band of hair.
        Slice3DHeadActivity a = open(0xFFE6D6E5, new RectF(200, 200, 400, 250));
        // A head that is too short produces no slices, so the canvas stays all white.
        assertEquals(0, scan(shown(a, R.id.mainImage), NOT_WHITE)[0]);
        selectTab(a, 1);
        ((LinearLayout) a.findViewById(R.id.sliceStyles)).getChildAt(1).performClick();
        // The swatch still recolours the canvas although nothing is drawn on it.
        assertEquals(0xF44336, shown(a, R.id.mainImage).getPixel(0, 0) & 0xFFFFFE, 1);
    }

    @Test
    public void trimKeepsContentInTheFirstAndLastColumnAndRow() {
        Bitmap b = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red rectangle touches row 0 and column 0, so trimming has to keep the first row and
        // column of content.
        new Canvas(b).drawRect(0, 0, 10, 5, red);
        Bitmap trimmed = com.zaldevia.slice3dheadmodule.utils.Utils.TrimBitmap(b, null);
        // The transparent right half and bottom half are cut away, leaving 10x5.
        assertEquals(10, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
    }

    @Test
    public void evenSpreadSlicingTakesASingleColour() throws Exception {
        Class<?> slicing = Class.forName("com.zaldevia.slice3dheadmodule.activity.Slicing");
        // Takes the first declared constructor and makes it accessible; the arguments below must
        // match its parameter list in order.
        Constructor<?> make = slicing.getDeclaredConstructors()[0];
        make.setAccessible(true);
        Bitmap head = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        // The same head bitmap is passed twice, with 1, two nulls and a single colour.
        Object task = make.newInstance(head, head, 1, null, null, new String[]{"#f05f40"});
        Method run = slicing.getDeclaredMethod("doInBackground", String[].class);
        run.setAccessible(true);
        // The cast to Object passes the empty String[] as the one argument; otherwise invoke would
        // treat it as its own argument array and find none, and the call would fail.
        assertEquals(1, ((List<?>) run.invoke(task, (Object) new String[0])).size());
    }
}
