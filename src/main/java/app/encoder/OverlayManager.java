/*
 * Plays the editor's preview loop for one motion project. setProject copies the photo and feeds
 * the project's points into a FrameSequence mesh. Each call to start builds the still layer and
 * runs a CountDownTimer whose ticks each compose one frame and hand it to the editor's zoom view.
 * When the timer finishes it calls start again, so the loop runs until countDownTimer is
 * cancelled.
 */
package app.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;

import app.warp.core.frames.FrameSequence;
import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

import com.tortatra.photovideomaker.activity.PhotoMotionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the mesh of the project open in the editor and plays its motion loop. The listener is
 * always the editor's PhotoMotionActivity.OverlayChangeListener.
 */
public class OverlayManager {
    public static OverlayManager instance;
    public Bitmap baseBitmap;
    public FrameSequence frameSequence;
    public Canvas canvas;
    public TouchPoint activePoint;
    public int speed;
    public CountDownTimer countDownTimer;
    public OverlayListener listener;

    public OverlayManager(ProjectData project) {
        setProject(project);
    }

    public void setProject(ProjectData project) {
        // A mutable ARGB_8888 copy, so the mesh and every frame work on their own bitmap rather
        // than the project's photo.
        baseBitmap = project.photo.copy(Bitmap.Config.ARGB_8888, true);
        frameSequence = new FrameSequence(baseBitmap);
        // addPoint skips points outside the mesh or already placed, so the mesh can hold fewer
        // points than the project.
        for (TouchPoint point : project.touchPoints) {
            frameSequence.addPoint(point);
        }
        speed = project.time;
        activePoint = null;
    }

    public boolean contains(TouchPoint point) {
        // TouchPoint.equals compares only x and y, so any point at the same rest position counts
        // as present.
        return frameSequence.points.contains(point);
    }

    public List<TouchPoint> getSelected() {
        List<TouchPoint> selected = new ArrayList<>();
        for (TouchPoint point : frameSequence.points) {
            if (point.selected) {
                selected.add(point);
            }
        }
        return selected;
    }

    /**
     * Loops the motion, one cycle every speed milliseconds at 30 frames a second, with the two
     * cross-faded renders and the opaque still layer of the export, until the timer is cancelled.
     */
    public void start() {
        // Cancelling first keeps a single timer drawing, including when onFinish restarts the
        // loop.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        final int duration = speed;
        final Bitmap mask = MotionEditor.getMaskBitmap();
        frameSequence.setOverlay(ImageUtils.buildBase(baseBitmap, mask, Bitmap.Config.ARGB_8888));
        // Built once per cycle: the fixed triangles cut from the unmasked base, with the masked
        // area drawn on top, so frozen pixels never move.
        final Bitmap still = frameSequence.toBitmap(Bitmap.Config.ARGB_8888);
        new Canvas(still).drawBitmap(ImageUtils.buildOverlay(baseBitmap, mask, Bitmap.Config.ARGB_8888), 0f, 0f, null);
        final Bitmap frame = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        final Canvas frameCanvas = new Canvas(frame);
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        countDownTimer = new CountDownTimer(duration, 1000 / 30) {
            @Override
            public void onTick(long millisUntilFinished) {
                FrameRenderer renderer = FrameRenderer.getInstance();
                float time = duration - millisUntilFinished;
                // The second render runs half a cycle behind the first. With a 6000 ms duration,
                // time 1000 gives offset 4000, and time 4000 gives offset 1000.
                float offset = (time + duration / 2f) % duration;
                // Each frame starts from the bare photo, so no earlier frame shows through its
                // layers.
                frame.eraseColor(Color.TRANSPARENT);
                frameCanvas.drawBitmap(baseBitmap, 0f, 0f, null);
                paint.setAlpha(renderer.computeAlpha(duration, time));
                frameCanvas.drawBitmap(renderer.render(frameSequence, duration, 30, time, Bitmap.Config.ARGB_8888), 0f, 0f, paint);
                paint.setAlpha(renderer.computeAlpha(duration, offset));
                frameCanvas.drawBitmap(renderer.render(frameSequence, duration, 30, offset, Bitmap.Config.ARGB_8888), 0f, 0f, paint);
                // Drawn last, so the fixed triangles and the masked area cover both moving
                // renders.
                frameCanvas.drawBitmap(still, 0f, 0f, null);
                // The same frame bitmap is redrawn and set again on every tick.
                if (listener != null) {
                    ((PhotoMotionActivity.OverlayChangeListener) listener).activity.zoomView.setImageBitmap(frame);
                }
            }

            @Override
            public void onFinish() {
                OverlayManager.this.start();
            }
        }.start();
    }

    /**
     * Carries no methods; the editor's PhotoMotionActivity.OverlayChangeListener implements it.
     */
    public interface OverlayListener {
    }
}
