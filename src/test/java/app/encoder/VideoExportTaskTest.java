package app.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

import com.slideshow.core.data.ProjectDatabase;
import com.tortatra.photovideomaker.R;
import com.tortatra.photovideomaker.activity.PhotoMotionActivity;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoExportTaskTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // These singletons are static, so without this they would carry state over from the
        // previous test.
        ProjectDatabase.instance = null;
        OverlayManager.instance = null;
        MotionEditor.instance = null;
        HistoryManager.instance = null;
        FrameRenderer.instance = null;
        PhotoMotionActivity.inputUri = null;
        // So the scanned paths hold only this test's files.
        ShadowMediaScannerConnection.reset();
    }

    /**
     * A 60x40 photo of 4 px vertical stripes with a motion arrow (40,20) -> (50,20), stored as the
     * editor stores it, with the mask (may be null).
     */
    public static ProjectData storedProject(Context ctx, Bitmap mask) {
        ProjectDatabase db = ProjectDatabase.getInstance(ctx);
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                // 4 px stripes: white for x 0..3, 8..11 and so on, and between them blue of y * 6
                // (0 to 234), so stripes differ by row too.
                photo.setPixel(x, y, x / 4 % 2 == 0 ? Color.WHITE : Color.rgb(0, 0, y * 6));
            }
        }
        ProjectData project = new ProjectData("p", photo, ImageUtils.saveBitmap(ctx, photo, "p"));
        project.save(db);
        TouchPoint point = new TouchPoint(40, 20, false);
        project.insertPoint(db, point);
        // The end point reaches the database only through updatePoint.
        point.moveTo(50, 20);
        project.updatePoint(db, point);
        project.bitmap = mask;
        project.saveBitmap(db);
        return project;
    }

    /** Idles the main looper until the task has run its last callback. */
    public static void awaitFinish(AsyncTask<?, ?, ?> task) throws InterruptedException {
        // At most 60000 rounds of 5 ms sleep, about 300 s; idling runs the task's main-thread
        // callbacks.
        for (int i = 0; i < 60_000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    public static List<Picture> frames(File file) throws Exception {
        // Only a finished export is scanned; the reader would wait forever on an unfinished file.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
        List<Picture> list = new ArrayList<>();
        for (Picture p = grab.getNativeFrame(); p != null; p = grab.getNativeFrame()) {
            list.add(p.cloneCropped()); // the grabber reuses its picture
        }
        return list;
    }

    /** The largest luma difference between two frames in the rectangle [x0,x1) x [y0,y1). */
    public static int lumaDiff(Picture a, Picture b, int x0, int y0, int x1, int y1) {
        int max = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Plane 0 is luma; both frames are taken to be the same size, so a's row width
                // indexes b too.
                int i = y * a.getPlaneWidth(0) + x;
                max = Math.max(max, Math.abs(a.getPlaneData(0)[i] - b.getPlaneData(0)[i]));
            }
        }
        return max;
    }

    /**
     * Exports the stored project as the editor saved it, 64 px wide, for 300 ms and with no
     * watermark, and reads the frames back.
     */
    private List<Picture> exportFrames(long id, File file) throws Exception {
        ProjectData project = ProjectDatabase.getInstance(ctx).getProject(id);
        // Loads the photo and mask from their stored files, as an export after reopening would.
        project.prepare(ctx);
        VideoExportTask task = new VideoExportTask(ctx, project);
        task.maxDimension = 64;
        task.durationMs = 300;
        task.showWatermark = false;
        task.execute(file.getPath());
        awaitFinish(task);
        return frames(file);
    }

    @Test
    public void exportWritesMovingMp4WithMaskedAreaStill() throws Exception {
        // The mask covers x 28..37, y 10..29, beside the arrow, where the mesh moves.
        Bitmap mask = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 28; x < 38; x++) {
            for (int y = 10; y < 30; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        long id = storedProject(ctx, mask).id;
        File file = new File(ctx.getFilesDir(), "out.mp4");
        List<Picture> frames = exportFrames(id, file);
        assertEquals(9, frames.size()); // 300 ms at 30 fps
        // 64 wide, 40/60 * 64 = 42.7 rounds to 43, raised to the even 44.
        assertEquals(64, frames.get(0).getWidth());
        assertEquals(44, frames.get(0).getHeight());
        // Around the arrow the stripes move; inside the mask (x 30..40, y 11..32 in the video)
        // they stay.
        assertTrue(lumaDiff(frames.get(0), frames.get(4), 42, 10, 64, 34) > 60);
        // 16 allows for the encoder's noise beside the moving stripes; a faded still layer gives 24
        // to 92.
        for (Picture frame : frames) {
            assertTrue(lumaDiff(frames.get(0), frame, 32, 13, 38, 30) <= 16);
        }
        // The file is announced to the media scanner as an mp4.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertTrue(ShadowMediaScannerConnection.getSavedMimeTypes().contains("video/mp4"));
    }

    /** Luma of one pixel, 0 to 255. */
    private static int luma(Picture frame, int x, int y) {
        // jcodec keeps 8-bit samples as signed bytes shifted down by 128.
        return frame.getPlaneData(0)[y * frame.getPlaneWidth(0) + x] + 128;
    }

    /** A block on a transparent photo: each frame shows it where it is now, with no trail. */
    @Test
    public void framesStartFromTheBarePhoto() throws Exception {
        long id = storedProject(ctx, null).id;
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.TRANSPARENT);
        for (int x = 36; x < 44; x++) {
            for (int y = 10; y < 30; y++) {
                photo.setPixel(x, y, Color.WHITE);
            }
        }
        // Overwrites the stored photo file under the same name, so the export loads this block
        // instead of the stripes.
        ImageUtils.saveBitmap(ctx, photo, "p");
        List<Picture> frames = exportFrames(id, new File(ctx.getFilesDir(), "block.mp4"));
        // The arrow pulls the block from x 31 (video) at the start to past x 37 at the end.
        for (int x = 31; x < 36; x++) {
            // Frame 1 already shows the block moving into these columns.
            assertTrue(luma(frames.get(1), x, 21) > 128);
            // By the last frame the block has moved on; the columns it left must be dark again,
            // with no trail.
            assertTrue(luma(frames.get(8), x, 21) < 128);
        }
    }

    /** The watermark and its white band are drawn opaque in every frame. */
    @Test
    public void watermarkStaysOpaqueOnAWhiteBand() throws Exception {
        ProjectData project = storedProject(ctx, null);
        project.prepare(ctx);
        VideoExportTask task = new VideoExportTask(ctx, project);
        // 60x40 scaled to 240x160, four times, so the 20x10 watermark becomes 80x40.
        task.maxDimension = 240;
        task.durationMs = 300;
        Bitmap watermark = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        watermark.eraseColor(Color.RED);
        File file = new File(ctx.getFilesDir(), "mark.mp4");
        // The watermark comes in as the second argument; showWatermark keeps its default.
        task.execute(file.getPath(), watermark);
        awaitFinish(task);
        List<Picture> frames = frames(file);
        // 80x40 at (8, 8), on a band from y 3 that fades out from white at x 0.
        for (Picture frame : frames) {
            // Red has luma about 16 + 219 * 0.299 ≈ 82 in limited-range BT.601; 8 allows for the
            // encoder.
            assertEquals(82, luma(frame, 40, 28), 8); // red
            assertTrue(luma(frame, 2, 28) > 220);
            // 4 px inside the watermark box (8..87, 8..47), away from its blurred edges.
            assertTrue(lumaDiff(frames.get(0), frame, 12, 12, 84, 44) <= 8);
        }
    }

    @Test
    public void crossFadeAlphaRisesAndFallsOverTheCycle() {
        FrameRenderer renderer = FrameRenderer.getInstance();
        // Over a 2000 ms cycle alpha rises linearly to 255 at 1000 ms and falls back; e.g. 1990 ms
        // gives 10/1000 * 255 = 2.55, rounded to 3.
        assertEquals(0, renderer.computeAlpha(2000, 0));
        assertEquals(128, renderer.computeAlpha(2000, 500));
        assertEquals(255, renderer.computeAlpha(2000, 1000));
        assertEquals(128, renderer.computeAlpha(2000, 1500));
        assertEquals(3, renderer.computeAlpha(2000, 1990));
        // The two renders half a cycle apart always add up to a full alpha.
        for (int t = 0; t < 2000; t += 100) {
            int sum = renderer.computeAlpha(2000, t) + renderer.computeAlpha(2000, (t + 1000) % 2000);
            assertTrue(Math.abs(sum - 255) <= 1);
        }
    }

    @Test
    public void playButtonLoopsMotionUntilPaused() throws Exception {
        ProjectData stored = storedProject(ctx, null);
        // Must be set before the activity is built; the editor opens this photo.
        PhotoMotionActivity.inputUri = Uri.fromFile(new File(stored.photoPath));
        // AsyncTasks run at once on the calling thread, so loading finishes within setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PhotoMotionActivity activity = Robolectric.buildActivity(PhotoMotionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ProjectData project = activity.project;
        TouchPoint point = new TouchPoint(40, 20, false);
        point.moveTo(50, 20);
        project.insertPoint(activity.databaseHelper, point);
        // The preview animates the overlay's frame sequence, not the stored points, so the point
        // goes in both.
        activity.overlayManager.frameSequence.addPoint(point);
        // The project's time becomes the preview's cycle length, as checked after play.
        project.setTime(2000);
        project.save(activity.databaseHelper);

        View play = activity.findViewById(R.id.motion_play);
        play.performClick();
        assertEquals(2000, activity.overlayManager.speed);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 8; i++) { // 8 x 300 ms: past the end of the first cycle
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Bitmap frame = ((BitmapDrawable) activity.zoomView.getDrawable()).getBitmap();
            // While playing, the view shows rendered frames, never the editor's still bitmap.
            assertNotSame(activity.resultBitmap, frame);
            // (38, 20) lies just left of the arrow's start, where the mesh moves.
            shown.add(frame.getPixel(38, 20));
        }
        // More than 4 distinct values out of 8 samples.
        assertTrue(shown.stream().distinct().count() > 4);
        assertNotEquals(shown.get(6), shown.get(7)); // still moving in the second cycle
        play.performClick(); // pause
        assertStill(activity, point);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // u is where the point is drawn now; 40 is its rest position x.
        assertNotEquals(40f, point.u, 0f);
        activity.findViewById(R.id.motion_stabilize).performClick(); // any tool
        assertStill(activity, point);
    }

    /** The timer is stopped: the editor shows its still picture and the point is at rest. */
    private static void assertStill(PhotoMotionActivity activity, TouchPoint point) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertSame(activity.resultBitmap, ((BitmapDrawable) activity.zoomView.getDrawable()).getBitmap());
        assertEquals(40f, point.u, 0f);
    }
}
