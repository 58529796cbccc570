/*
 * Robolectric tests for the photo motion editor: opening a photo, drawing arrows, sequences and
 * anchors, painting and erasing the mask, selecting and deleting points, zooming, the playback
 * speed bar, the back dialog, the storage permission prompt and images shared in from another app.
 * Most helpers take picture pixel coordinates and map them through the zoom view's image matrix to
 * screen points, so each test is written in picture pixels whatever the zoom. Results are read
 * back from the overlay's point list, the rendered result bitmap, the history frames and the rows
 * of tb_projeto and tb_ponto. setUp clears the static singletons the editor builds on, and the
 * database is closed after each test.
 */
package com.tortatra.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import app.encoder.HistoryManager;
import app.encoder.MotionEditor;
import app.encoder.OverlayManager;
import app.warp.core.frames.FrameSequenceTest;
import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

import com.slideshow.core.data.ProjectDatabase;
import com.tortatra.photovideomaker.R;
import com.tortatra.photovideomaker.views.LupaImageView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoMotionActivityTest {
    /**
     * Every test photo is filled with this colour, so a pixel still GRAY means nothing was drawn
     * there.
     */
    private static final int GRAY = Color.rgb(128, 128, 128);
    private Application app;
    private PhotoMotionActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The editor and its managers keep singletons and the input Uri in statics, so each one is
        // cleared for a fresh editor.
        PhotoMotionActivity.inputUri = null;
        PhotoMotionActivity.previewImage = null;
        MotionEditor.instance = null;
        HistoryManager.instance = null;
        OverlayManager.instance = null;
        ProjectDatabase.instance = null;
        // AsyncTask work runs inline, so image loading and saving have finished by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With storage granted the editor loads at once. Only the rationale test revokes these
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * The database instance is static and would otherwise stay open into the next test.
     */
    @After
    public void closeDatabase() {
        if (ProjectDatabase.instance != null) {
            ProjectDatabase.instance.close();
        }
    }

    /**
     * Writes a solid GRAY PNG of the given size into the files folder and returns its file Uri.
     */
    private Uri photo(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GRAY);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the crop screen on the request the way the system does and returns it to the caller. */
    private static void crop(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(69, request.requestCode);
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    /**
     * A zero width would mean the view was never laid out, and the image matrix used by touch()
     * would not match the screen.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(PhotoMotionActivity.class, intent).setup().get();
        idle();
        assertTrue(activity.zoomView.getWidth() > 0);
    }

    /** A touch at a picture pixel, sent to the zoom view at the screen point it shows. */
    private void touch(int action, float x, float y) {
        float[] point = {x, y};
        activity.zoomView.getImageMatrix().mapPoints(point);
        // Uses the current uptime and no modifier keys. The event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        activity.zoomView.dispatchTouchEvent(event);
        event.recycle();
        // Idles after each event, so work posted by the handler is done before the next event
        // arrives.
        idle();
    }

    /** Down at the first picture pixel, moves through the next ones, up at the last. */
    private void drag(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Counts the rows of the editor's own database that match the where clause. A null clause
     * counts every row.
     */
    private long rows(String table, String where) {
        return DatabaseUtils.queryNumEntries(activity.databaseHelper.getReadableDatabase(), table, where);
    }

    /**
     * The editor reads the photo from the static inputUri, so an empty intent is enough.
     */
    private void openPhoto(int width, int height) throws Exception {
        PhotoMotionActivity.inputUri = photo("photo.png", width, height);
        open(new Intent());
        assertTrue(activity.ready);
    }

    /**
     * Rounds to the nearest pixel of the rendered result bitmap.
     */
    private int pixel(float x, float y) {
        return activity.resultBitmap.getPixel(Math.round(x), Math.round(y));
    }

    /**
     * The overlay's live list, so each call sees points added since the last one.
     */
    private List<TouchPoint> points() {
        return activity.overlayManager.frameSequence.points;
    }

    private static void assertAt(TouchPoint point, float x, float y, float nextX, float nextY) {
        assertEquals(x, point.x, 0.01f);
        assertEquals(y, point.y, 0.01f);
        assertEquals(nextX, point.nextX, 0.01f);
        assertEquals(nextY, point.nextY, 0.01f);
    }

    /** Slides a seek bar of the editor with the finger to a fraction of its track. */
    private static void slide(SeekBar bar, float fraction) {
        // Idles first, so the bar has been laid out and has a width.
        idle();
        assertTrue(bar.getWidth() > 0);
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Presses at the middle of the bar, moves to the target, then lifts there.
        float[] xs = {bar.getWidth() / 2f, x, x};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), actions[i], xs[i], bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void startPicksCropsAndOpensTheEditorOnTheCroppedPhoto() throws Exception {
        Uri picked = photo("picked.png", 40, 30);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((View) start.findViewById(R.id.start_start_text).getParent()).performClick();
        // Tapping the parent of the start label must start a pick request.
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A picked file that is gone: the crop screen answers 96 with the error, which is shown.
        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "gone.png"))));
        idle();
        crop(start);
        // The error toast names the missing file, and the start screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
        assertFalse(start.isFinishing());

        shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        crop(start);
        Intent editor = shadowOf(start).getNextStartedActivity();
        assertEquals(PhotoMotionActivity.class.getName(), editor.getComponent().getClassName());
        // The cropped photo is read from a fixed file in the cache folder, not from the picked
        // Uri.
        assertEquals(Uri.fromFile(new File(start.getCacheDir(), "Photo Video Maker")), PhotoMotionActivity.inputUri);

        open(editor);
        assertTrue(activity.ready);
        // Opening creates exactly one project row, with resolucao 40 and the 6000 ms default for
        // tempo.
        assertEquals(1, rows("tb_projeto", "resolucao=40 AND tempo=6000"));
        assertTrue(new File(activity.project.photoPath).isFile());
        // The zoom view shows the photo at its 40 by 30 size.
        assertEquals(40, activity.zoomView.getDrawable().getIntrinsicWidth());
        assertEquals(30, activity.zoomView.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void motionArrowsAndSequencesAreStoredDrawnAndKeptInHistory() throws Exception {
        openPhoto(320, 240);
        activity.editor.motionButton.performClick();
        // One stroke gives one arrow from the down point to the up point. The move in between adds
        // no point.
        drag(50, 50, 70, 60, 90, 70);
        assertEquals(1, points().size());
        assertAt(points().get(0), 50, 50, 90, 70);
        assertEquals(1, rows("tb_ponto", "x=50 AND destino_x=90 AND destino_y=70 AND fixo=0"));
        assertEquals(4, activity.overlayManager.frameSequence.shapes.size());
        // Red marks the arrow's start. (72, 61) lies on the segment from (50, 50) to (90, 70) and
        // is green, while (50, 70) is off the line and stays GRAY.
        assertEquals(Color.RED, pixel(50, 50));
        assertEquals(Color.GREEN, pixel(72, 61));
        assertEquals(GRAY, pixel(50, 70));
        // Each finished stroke adds one history frame.
        assertEquals(1, activity.historyManager.frames.size());

        // A sequence: a new arrow each sequenceSize screen pixels, each pointing at the next.
        activity.editor.sequenceButton.performClick();
        assertEquals(View.VISIBLE, activity.editor.sizeLayout.getVisibility());
        // The bar ends give 240 at 216 and 24 at 0, so the size is 24 plus the progress. At
        // progress 40 the check divides the size by the zoom scale and expects 64.
        assertEquals(216, activity.editor.sizeSeekBar.getMax());
        assertEquals(40, activity.editor.sizeSeekBar.getProgress());
        assertEquals(50, PhotoMotionActivity.previewImage.getDrawable().getIntrinsicHeight());
        slide(activity.editor.sizeSeekBar, 1f);
        assertEquals(240, activity.editor.sequenceSize);
        slide(activity.editor.sizeSeekBar, 0f);
        assertEquals(24, activity.editor.sequenceSize);
        slide(activity.editor.sizeSeekBar, 40 / 216f);
        assertEquals(64f, activity.editor.sequenceSize / activity.zoomView.getZoomScale(), 0.01f);
        // With 64 picture pixels between points, x = 60 is only 40 from 20 and adds nothing. 100
        // is 80 away and becomes a point, 170 is 70 further and becomes one, and the stroke ends
        // at 200. The result is points 20→100, 100→170 and 170→200.
        drag(20, 200, 60, 200, 100, 200, 170, 200, 200, 200);
        assertEquals(4, points().size());
        assertAt(points().get(1), 20, 200, 100, 200);
        assertAt(points().get(2), 100, 200, 170, 200);
        assertAt(points().get(3), 170, 200, 200, 200);
        assertEquals(1, rows("tb_ponto", "x=100 AND destino_x=170"));
        // Together with the first arrow there are four stored points for this project, and one
        // history frame for each point.
        assertEquals(4, rows("tb_ponto", "id_projeto=" + activity.project.id));
        assertEquals(4, activity.historyManager.frames.size());
        assertEquals(activity.historyManager.frames.get(1).index, activity.historyManager.frames.get(3).index);
        FrameSequenceTest.assertCovers(activity.overlayManager.frameSequence);

        // A stroke from an existing point records its own new points only.
        drag(20, 200, 20, 120, 20, 40);
        assertEquals(6, points().size());
        // Only the two new points are kept as the last stroke's shapes. The point the stroke
        // started from is not included.
        assertEquals(points().subList(4, 6), activity.shapeList);
        assertEquals(6, activity.historyManager.frames.size());
    }

    @Test
    public void anchorIsPlacedWithTheMagnifier() throws Exception {
        openPhoto(320, 240);
        // In this mode a touch places a fixed anchor and shows the magnifier while the finger is
        // down.
        activity.editor.stabilizeButton.performClick();
        touch(MotionEvent.ACTION_DOWN, 250, 50);
        LupaImageView lupa = activity.lupaView;
        assertEquals(View.VISIBLE, lupa.getVisibility());
        assertNotNull(activity.overlayManager.activePoint);
        touch(MotionEvent.ACTION_MOVE, 250, 60);
        // The magnifier focus follows the finger in picture pixels: y is 60 after the move.
        float[] focus = {lupa.focusX, lupa.focusY};
        assertEquals(60f, focus[1], 0.01f);
        lupa.getImageMatrix().mapPoints(focus);
        // Mapped through the magnifier's own matrix, the focus falls within one pixel of its
        // centre.
        assertEquals(lupa.getWidth() / 2, focus[0], 1f);
        assertEquals(lupa.getHeight() / 2, focus[1], 1f);
        touch(MotionEvent.ACTION_UP, 250, 60);
        assertEquals(View.INVISIBLE, lupa.getVisibility());
        assertNull(activity.overlayManager.activePoint);
        assertEquals(1, points().size());
        assertTrue(points().get(0).fixed);
        // The anchor is stored where the finger lifted, with fixo = 1, and is drawn in blue.
        assertEquals(1, rows("tb_ponto", "x=250 AND y=60 AND fixo=1"));
        assertEquals(Color.BLUE, pixel(250, 60));
        assertEquals(1, activity.historyManager.frames.size());
    }

    @Test
    public void maskAndEraserSizedByTheBarAreSavedScaledAndRestored() throws Exception {
        // A 2160 px wide photo is stored at scale 0.5, so the project bitmap is 1080 wide, while
        // the mask keeps the full 2160.
        openPhoto(2160, 40);
        assertEquals(0.5f, activity.project.scale, 0f);
        float zoom = activity.zoomView.getZoomScale();
        activity.editor.maskButton.performClick();
        // The ends give 100 at 97 and 3 at 0, so the brush size is 3 plus the progress: 17 gives
        // 20.
        assertEquals(97, activity.editor.sizeSeekBar.getMax());
        assertEquals(17, activity.editor.sizeSeekBar.getProgress());
        slide(activity.editor.sizeSeekBar, 1f);
        assertEquals(100, activity.editor.eraserSize);
        // Moving the bar shows a preview of the brush.
        assertNotNull(PhotoMotionActivity.previewImage.getDrawable());
        slide(activity.editor.sizeSeekBar, 0f);
        assertEquals(3, activity.editor.eraserSize);
        slide(activity.editor.sizeSeekBar, 17 / 97f);
        assertEquals(20, activity.editor.eraserSize);

        // The brush radius is eraserSize screen pixels: 20 / zoom picture pixels.
        float radius = 20 / zoom;
        // A tap paints one dot: its centre becomes opaque, and a point 1.5 radii away stays clear.
        drag(1000, 20, 1000, 20);
        Bitmap mask = MotionEditor.getMaskBitmap();
        assertEquals(2160, mask.getWidth());
        assertTrue(Color.alpha(mask.getPixel(1000, 20)) > 200);
        assertEquals(0, Color.alpha(mask.getPixel(Math.round(1000 + radius * 1.5f), 20)));
        assertEquals(1080, activity.project.bitmap.getWidth());
        assertEquals(1, activity.historyManager.frames.size());
        // The stored project, prepared again, restores a full-width mask with the dot at (1000,
        // 20) and nothing at x = 100.
        ProjectData stored = activity.databaseHelper.getProject(activity.project.id);
        stored.prepare(activity);
        assertEquals(2160, stored.bitmap.getWidth());
        assertTrue(Color.alpha(stored.bitmap.getPixel(1000, 20)) > 200);
        assertEquals(0, Color.alpha(stored.bitmap.getPixel(100, 20)));

        activity.editor.eraserButton.performClick();
        // Each eraser step returns the mask it clears, the second of a stroke too.
        Bitmap first = activity.editor.eraseAt(1000 - radius / 2, 20, zoom);
        Bitmap second = activity.editor.eraseAt(1000 + radius / 2, 20, zoom);
        assertTrue(Color.alpha(first.getPixel(Math.round(1000 - radius * 0.7f), 20)) > 0);
        assertTrue(Color.alpha(second.getPixel(Math.round(1000 + radius * 0.7f), 20)) > 0);
        // An eraser tap at the centre clears it and adds a second history frame. The stored mask
        // is cleared as well.
        drag(1000, 20, 1000, 20);
        assertEquals(0, Color.alpha(MotionEditor.getMaskBitmap().getPixel(1000, 20)));
        assertEquals(2, activity.historyManager.frames.size());
        stored = activity.databaseHelper.getProject(activity.project.id);
        stored.prepare(activity);
        assertEquals(0, Color.alpha(stored.bitmap.getPixel(1000, 20)));
    }

    @Test
    public void selectByTapOrRectangleThenDeleteRebuildsTheMesh() throws Exception {
        openPhoto(320, 240);
        activity.editor.motionButton.performClick();
        // Three taps place three single-point arrows, at (50, 50), (100, 60) and (250, 180).
        drag(50, 50, 50, 50);
        drag(100, 60, 100, 60);
        drag(250, 180, 250, 180);
        List<TouchPoint> all = new ArrayList<>(points());
        activity.editor.selectButton.performClick();

        // A tap three pixels from the third point selects that point alone and shows the delete
        // button.
        drag(253, 183, 253, 183);
        assertEquals(List.of(all.get(2)), activity.overlayManager.getSelected());
        assertEquals(View.VISIBLE, activity.editor.deleteButton.getVisibility());

        // A new press clears the selection. Dragging a rectangle from (40, 40) to (120, 80) then
        // selects the first two points while it is active.
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        assertTrue(activity.overlayManager.getSelected().isEmpty());
        touch(MotionEvent.ACTION_MOVE, 120, 80);
        assertTrue(activity.editor.selectionActive);
        assertEquals(all.subList(0, 2), activity.overlayManager.getSelected());
        assertEquals(View.VISIBLE, activity.editor.deleteButton.getVisibility());
        touch(MotionEvent.ACTION_UP, 120, 80);
        assertFalse(activity.editor.selectionActive);

        // Deleting keeps only the unselected point, in memory and in the database, and rebuilds
        // the mesh into four shapes, as it does after a single arrow.
        activity.editor.deleteButton.performClick();
        assertEquals(List.of(all.get(2)), points());
        assertEquals(1, rows("tb_ponto", "id_projeto=" + activity.project.id));
        assertEquals(1, rows("tb_ponto", "x=250"));
        assertEquals(4, activity.overlayManager.frameSequence.shapes.size());
        FrameSequenceTest.assertCovers(activity.overlayManager.frameSequence);
        assertEquals(5, activity.historyManager.frames.size());
        assertEquals(View.INVISIBLE, activity.editor.deleteButton.getVisibility());
    }

    private void pinch(int action, float x0, float x1) {
        // Both pointers lie on y = 175. Their x values are screen coordinates and are not mapped
        // through the image matrix.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 175;
        }
        // Plain DOWN and UP carry only the first pointer. Every other action carries both.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.zoomView.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void zoomPinchesAndPansOnlyInZoomModeAndTouchesFollowIt() throws Exception {
        openPhoto(320, 240);
        activity.editor.zoomButton.performClick();
        assertTrue(activity.zoomView.zoomAtivado);
        // The fingers start 100 px apart (110 and 210) and end 500 px apart (−90 and 410), a
        // fivefold spread, and the zoom must exceed 2.
        pinch(MotionEvent.ACTION_DOWN, 110, 0);
        // Or-ing 1 << ACTION_POINTER_INDEX_SHIFT makes the action refer to pointer index 1.
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 110, 210);
        for (int i = 1; i <= 5; i++) {
            pinch(MotionEvent.ACTION_MOVE, 110 - 40 * i, 210 + 40 * i);
        }
        pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -90, 410);
        pinch(MotionEvent.ACTION_UP, -90, 410);
        float zoom = activity.zoomView.getZoomScale();
        assertTrue("zoom " + zoom, zoom > 2f);
        float[] before = new float[9];
        activity.zoomView.getImageMatrix().getValues(before);
        // In zoom mode a drag of (10, 5) picture pixels pans the view: the translation grows by
        // that much times the zoom, so the pixel under the finger stays under it. No point is
        // drawn.
        drag(100, 100, 110, 105);
        float[] after = new float[9];
        activity.zoomView.getImageMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 10 * zoom, after[Matrix.MTRANS_X], 0.1f);
        assertEquals(before[Matrix.MTRANS_Y] + 5 * zoom, after[Matrix.MTRANS_Y], 0.1f);
        assertTrue(points().isEmpty());

        // Out of zoom mode a drag draws an arrow where the zoomed picture shows it; nothing pans.
        activity.editor.motionButton.performClick();
        assertFalse(activity.zoomView.zoomAtivado);
        // Leaving zoom mode keeps the scale.
        assertEquals(zoom, activity.zoomView.getZoomScale(), 0f);
        drag(120, 100, 125, 100);
        activity.zoomView.getImageMatrix().getValues(before);
        assertEquals(after[Matrix.MTRANS_X], before[Matrix.MTRANS_X], 0f);
        assertAt(points().get(0), 120, 100, 125, 100);
        // The dot is 6 screen pixels wide in radius: 6 / zoom picture pixels.
        assertEquals(Color.RED, pixel(120, 100));
        // Four picture pixels below the dot is more than 6 / zoom away (under 3 pixels at a zoom
        // above 2), so that pixel stays GRAY.
        assertEquals(GRAY, pixel(120, 104));
    }

    /** A finger's drag: it goes where the picture pixels show when it starts, whatever moves. */
    private void fingerDrag(float... xy) {
        // All points are mapped with the matrix as it is when the drag starts, unlike drag(),
        // which maps each event at the current matrix.
        idle();
        float[] points = xy.clone();
        activity.zoomView.getImageMatrix().mapPoints(points);
        for (int i = 0; i <= points.length; i += 2) {
            // The loop runs one step past the last pair. For 6 values: i = 0 is down at pair 0, i
            // = 2 and 4 are moves, and i = 6 is up, reusing pair 2 through Math.min.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(i, points.length - 2);
            MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, points[at], points[at + 1], 0);
            activity.zoomView.dispatchTouchEvent(event);
            event.recycle();
            idle();
        }
    }

    /** The size and speed bars show and hide over the picture, which keeps its size and zoom. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstStrokeAfterChoosingAToolFollowsTheFingerAndZoomStays() throws Exception {
        // The qualifiers fix a 360dp xhdpi screen, so the 800 by 600 photo is laid out at a known
        // size.
        openPhoto(800, 600);
        activity.editor.maskButton.performClick();
        // The first stroke after each tool is chosen must land where the finger is: the mask is
        // painted up to x = 400, then erased back to 300.
        fingerDrag(200, 300, 300, 300, 400, 300);
        assertTrue(Color.alpha(MotionEditor.getMaskBitmap().getPixel(400, 300)) > 200);
        activity.editor.eraserButton.performClick();
        fingerDrag(400, 300, 350, 300, 300, 300);
        assertEquals(0, Color.alpha(MotionEditor.getMaskBitmap().getPixel(300, 300)));
        activity.editor.sequenceButton.performClick();
        fingerDrag(100, 500, 300, 500, 500, 500, 700, 500);
        assertTrue(points().size() > 1);
        for (TouchPoint point : points()) {
            // Every sequence point stays on the finger's line at y = 500.
            assertEquals(500f, point.y, 1f);
        }

        activity.editor.zoomButton.performClick();
        // The spread goes from 400 px (160 to 560) to 600 px (60 to 660), so the zoom must end
        // above 1.
        pinch(MotionEvent.ACTION_DOWN, 160, 0);
        pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 160, 560);
        for (int i = 1; i <= 4; i++) {
            pinch(MotionEvent.ACTION_MOVE, 160 - 25 * i, 560 + 25 * i);
        }
        pinch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 60, 660);
        pinch(MotionEvent.ACTION_UP, 60, 660);
        float zoom = activity.zoomView.getZoomScale();
        assertTrue("zoom " + zoom, zoom > 1f);
        activity.editor.maskButton.performClick();
        idle();
        assertEquals(zoom, activity.zoomView.getZoomScale(), 0f);
        // Screen point (360, 400) is turned back into picture pixels, so the stroke starts where
        // the zoomed picture shows it.
        float[] spot = {360, 400};
        Matrix inverse = new Matrix();
        activity.zoomView.getImageMatrix().invert(inverse);
        inverse.mapPoints(spot);
        fingerDrag(spot[0], spot[1], spot[0] + 30, spot[1], spot[0] + 60, spot[1]);
        assertTrue(Color.alpha(MotionEditor.getMaskBitmap().getPixel(Math.round(spot[0] + 60), Math.round(spot[1]))) > 200);
    }

    @Test
    public void speedBarDuringPlaybackIsSavedToTheProject() throws Exception {
        openPhoto(320, 240);
        activity.editor.motionButton.performClick();
        // Starting playback marks the editor busy, shows the speed bar and blocks drawing.
        PhotoMotionActivity.playButton.performClick();
        assertTrue(activity.editor.busy);
        assertEquals(View.VISIBLE, activity.editor.speedLayout.getVisibility());
        // Progress 4000 matches the 6000 ms default. With 2000 at the right end and 10000 at the
        // left, the three values fit a time of 10000 minus the progress.
        assertEquals(4000, activity.editor.speedSeekBar.getProgress());
        drag(200, 200, 220, 220);
        assertTrue(points().isEmpty());

        slide(activity.editor.speedSeekBar, 1f);
        assertEquals(2000, activity.editor.speedValue);
        // The new speed reaches the overlay, and the project row is saved straight away.
        assertEquals(2000, activity.overlayManager.speed);
        assertEquals(1, rows("tb_projeto", "tempo=2000"));
        // The running 6 s cycle ends, then each new cycle takes the new 2 s.
        List<Long> restarts = new ArrayList<>();
        CountDownTimer timer = activity.overlayManager.countDownTimer;
        // Runs the looper for 11 s in 100 ms steps and records the time whenever the overlay
        // replaces its timer. A replacement is seen within one step of happening, which the 150 ms
        // tolerance allows for.
        for (int t = 0; t < 11000; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity.overlayManager.countDownTimer != timer) {
                timer = activity.overlayManager.countDownTimer;
                restarts.add(SystemClock.uptimeMillis());
            }
        }
        // Three replacements: one when the running 6 s cycle ends, then two 2 s cycles apart.
        assertEquals(3, restarts.size());
        assertEquals(2000, restarts.get(1) - restarts.get(0), 150);
        assertEquals(2000, restarts.get(2) - restarts.get(1), 150);
        slide(activity.editor.speedSeekBar, 0f);
        assertEquals(10000, activity.project.time);
        assertEquals(1, rows("tb_projeto", "tempo=10000"));

        // Stopping playback clears busy, and a drag draws again.
        PhotoMotionActivity.playButton.performClick();
        assertFalse(activity.editor.busy);
        drag(200, 200, 220, 220);
        assertEquals(1, points().size());
    }

    @Test
    public void backDialogNoStaysYesReturnsToTheStartScreen() throws Exception {
        openPhoto(40, 30);
        // No keeps the editor open. Yes closes the dialog, finishes the editor and starts the
        // start screen.
        PhotoMotionActivity.backLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.back_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        PhotoMotionActivity.backLayout.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.back_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageRationaleChoiceRequestsThePermissions() throws Exception {
        // Storage is denied and a rationale is requested, so opening shows the explanation before
        // asking.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        PhotoMotionActivity.inputUri = photo("photo.png", 40, 30);
        open(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permissao_titulo), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.permissao_texto), shadowOf(dialog).getItems()[0].toString());
        // Nothing is requested until the explanation item is chosen. Then both permissions are
        // asked for, write first, under request code 0.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(dialog).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                List.of(request.requestedPermissions));
    }

    /** A gallery that serves the files of the app's files folder, each with a turned orientation. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Files named plain*: as from a provider that has no orientation column.
            boolean plain = uri.getLastPathSegment().startsWith("plain");
            // A normal file gets one row whose single value is 90, so a one-column orientation
            // query reads 90. For plain* files the cursor has no columns and an empty row.
            MatrixCursor cursor = new MatrixCursor(plain ? new String[0] : columns);
            cursor.addRow(plain ? new Object[0] : new Object[]{90});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the named file from the files folder read-only. ParcelFileDescriptor.open
            // throws FileNotFoundException when the file is absent.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a PNG, whatever it names.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery is read-only: insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void sharedImagesAndThePhotoButtonOpenNewProjects() throws Exception {
        // Registers the gallery under the authority test.gallery, which the shared Uris below use.
        Robolectric.buildContentProvider(Gallery.class).create("test.gallery");
        photo("shared.png", 40, 30);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.gallery/shared.png"));
        open(share);
        assertTrue(activity.ready);
        assertNull(ShadowToast.getLatestToast());
        // The 40 by 30 photo is served with orientation 90, so the project photo is turned to 30
        // by 40, and no toast is shown.
        assertEquals(30, activity.project.photo.getWidth());
        assertEquals(40, activity.project.photo.getHeight());
        photo("plain.png", 40, 30);
        open(new Intent(share).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.gallery/plain.png")));
        assertTrue(activity.ready);
        // Without an orientation column the photo keeps its 40 px width.
        assertEquals(40, activity.project.photo.getWidth());
        long shared = activity.project.id;

        // The photo button starts a pick. A picked and cropped 60 by 20 photo opens a new project,
        // the third row after the shared and plain ones.
        activity.findViewById(R.id.motion_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo("other.png", 60, 20)));
        idle();
        crop(activity);
        assertTrue(activity.ready);
        assertNotEquals(shared, activity.project.id);
        assertEquals(60, activity.project.photo.getWidth());
        assertEquals(3, rows("tb_projeto", null));

        // A picked file the crop screen cannot read: its error is shown, the project stays.
        File text = new File(app.getFilesDir(), "notes.txt");
        Files.write(text.toPath(), "no picture".getBytes());
        shadowOf(activity).clickMenuItem(R.id.menu_crop); // as the photo button
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        idle();
        crop(activity);
        // The crop screen's decode error is shown, and the current 60 px project stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("decode"));
        assertEquals(60, activity.project.photo.getWidth());

        // A shared Uri that cannot be read.
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.gallery/missing.png"));
        // openFile throws for the absent file, so the editor is not ready and shows the
        // load-failure text.
        open(share);
        assertFalse(activity.ready);
        assertEquals(app.getString(R.string.load_image_fail), ShadowToast.getTextOfLatestToast());
    }
}
