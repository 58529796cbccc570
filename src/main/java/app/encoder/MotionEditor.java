/*
 * Runs the tool bar of a photo-animation editor. Each tool click hides the side panels, ends the
 * current action, sets a numeric mode and asks the host activity to redraw. The host activity is
 * reached by casting callback to PhotoMotionActivity.CircleDrawCallback. The static instance and
 * activity must be set before init(), which finds the views and builds the paints. The mask is one
 * persistent bitmap in BrushLayer, drawn through maskCanvas: drawMaskAt adds blurred circles to it
 * and eraseAt clears them. Each of those returns a full-size bitmap holding only the pixels it
 * changed. selectInRange marks points of the OverlayManager frame sequence, and the two seek-bar
 * listeners set brush size, strip length and playback speed.
 */
package app.encoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.warp.core.frames.FrameSequence;
import app.warp.mesh.ShapeDrawer;
import app.warp.mesh.TouchPoint;

import integration.helper.AdHelper;

import com.tortatra.photovideomaker.R;
import com.tortatra.photovideomaker.activity.PhotoMotionActivity;
import com.tortatra.photovideomaker.views.RelativeVisListener;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MotionEditor implements View.OnClickListener {
    /**
     * MAX_SIZE is 240 and MIN_SIZE is 24, so in mode 5 the size bar runs from 0 to 216 and
     * progress p gives a sequenceSize of p + 24.
     */
    public static final int MAX_SIZE = Math.round(24.0F * 10.0F);
    public static final int MIN_SIZE = Math.round(24.0F);
    public static final int DEFAULT_SEQUENCE_SIZE = Math.round(64.0F);

    /**
     * Must be assigned before init() runs, because createBrushPreview and
     * BrushLayer.createBlurFilter read instance.eraserSize rather than their own object's field.
     */
    public static MotionEditor instance;
    public static Activity activity;

    /**
     * Shared by both preview paints; createBrushPreview pads its bitmap by this width on each side
     * so the outline is not cut off.
     */
    public static float strokeWidth = 4.0F;
    public LinearLayout eraserButton;
    public LinearLayout stabilizeButton;
    public LinearLayout maskButton;
    public LinearLayout sequenceButton;
    public LinearLayout selectButton;
    public LinearLayout zoomButton;
    public RelativeVisListener sizeLayout;
    public RelativeVisListener speedLayout;
    public Paint fillPaint;
    public Paint strokePaint;
    public Paint outlinePaint;
    public LinearLayout motionButton;
    public ImageView deleteButton;
    public RelativeLayout seekBarLayout;
    /**
     * Holds the last speed the user picked, formatted in seconds with at most one decimal and no
     * unit suffix.
     */
    public static String speedText = "6";
    public SeekBar sizeSeekBar;
    public ImageView previewImage;
    /**
     * Brush radius in pixels for mask and eraser modes. The size bar maps progress 0..97 to
     * 3..100.
     */
    public int eraserSize = 20;
    /**
     * Length of the sequence strip, kept between MIN_SIZE and MAX_SIZE by the size bar.
     */
    public int sequenceSize = DEFAULT_SEQUENCE_SIZE;
    public BrushLayer brush;
    public TouchPoint firstPoint;
    public TouchPoint lastPoint;
    /**
     * Treated as milliseconds: it is divided by 1000 and shown with an "s". The speed bar maps it
     * from 10000 down to 2000.
     */
    public int speedValue = 10000;
    public SeekBar speedSeekBar;
    public DrawCallback callback;
    public float touchX;
    public float touchY;
    /**
     * 0 means no tool; onClick sets 1 motion, 2 stabilize, 3 mask, 4 select, 5 sequence, 6 eraser
     * and 7 zoom.
     */
    public int mode = 0;
    public boolean pendingDraw = false;
    public boolean selectionActive = false;
    public boolean busy = false;
    /**
     * Applied to circlePaint at the end of init(); getBrushAlpha returns 150 when no instance
     * exists.
     */
    public int brushAlpha = 150;
    /**
     * Remembered so that setControlsEnabled resets the panels only on a change from disabled to
     * enabled.
     */
    public boolean controlsEnabled = true;

    public MotionEditor() {
    }

    /**
     * The brush is built first because fillPaint copies circlePaint's alpha and colour. Every tool
     * button starts disabled until setControlsEnabled(true) is called.
     */
    @SuppressLint({"WrongConstant"})
    public void init() {
        this.brush = new BrushLayer(this);
        this.previewImage = (ImageView)activity.findViewById(R.id.motion_imagebutton);
        this.previewImage.setVisibility(View.INVISIBLE);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setFilterBitmap(true);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setColor(-1);
        this.outlinePaint.setStrokeWidth(strokeWidth);
        this.strokePaint = new Paint(1);
        this.strokePaint.setFilterBitmap(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-1);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.fillPaint = new Paint(1);
        this.fillPaint.setFilterBitmap(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // setColor sets all four ARGB channels, so the alpha copied on the previous line is
        // replaced by the alpha of circlePaint's colour.
        this.fillPaint.setAlpha(this.brush.circlePaint.getAlpha());
        this.fillPaint.setColor(this.brush.circlePaint.getColor());
        this.motionButton = (LinearLayout)activity.findViewById(R.id.motion_motion);
        this.motionButton.setEnabled(false);
        this.motionButton.setOnClickListener(this);
        this.sequenceButton = (LinearLayout)activity.findViewById(R.id.motion_sequance);
        this.sequenceButton.setEnabled(false);
        this.sequenceButton.setOnClickListener(this);
        this.selectButton = (LinearLayout)activity.findViewById(R.id.motion_select);
        this.selectButton.setEnabled(false);
        this.selectButton.setOnClickListener(this);
        this.zoomButton = (LinearLayout)activity.findViewById(R.id.motion_zoom);
        this.zoomButton.setEnabled(false);
        this.zoomButton.setOnClickListener(this);
        this.stabilizeButton = (LinearLayout)activity.findViewById(R.id.motion_stabilize);
        this.stabilizeButton.setEnabled(false);
        this.stabilizeButton.setOnClickListener(this);
        this.maskButton = (LinearLayout)activity.findViewById(R.id.motion_mask);
        this.maskButton.setEnabled(false);
        this.maskButton.setOnClickListener(this);
        this.eraserButton = (LinearLayout)activity.findViewById(R.id.motion_eraser);
        this.eraserButton.setEnabled(false);
        this.eraserButton.setOnClickListener(this);
        AdHelper.createLinearLayoutParams(activity.getApplicationContext(), 210, 170);
        this.deleteButton = (ImageView)activity.findViewById(R.id.motion_delete);
        this.deleteButton.setVisibility(View.INVISIBLE);
        this.deleteButton.setOnClickListener(this);
        this.sizeSeekBar = (SeekBar)activity.findViewById(R.id.motion_size_seekbar);
        this.sizeSeekBar.setOnSeekBarChangeListener(new MotionEditor.SizeSeekListener(this));
        this.speedSeekBar = (SeekBar)activity.findViewById(R.id.motion_speed_seekbar);
        // This 8000 must match the 8000 in SpeedSeekListener's formula for the bar's full range to
        // cover 10000 down to 2000.
        this.speedSeekBar.setMax(8000);
        this.speedSeekBar.setOnSeekBarChangeListener(new MotionEditor.SpeedSeekListener(this));
        this.sizeLayout = (RelativeVisListener)activity.findViewById(R.id.motion_size_layout);
        this.sizeLayout.setVisibility(View.INVISIBLE);
        this.speedLayout = (RelativeVisListener)activity.findViewById(R.id.motion_speed_layout);
        this.speedLayout.setVisibility(View.GONE);
        this.seekBarLayout = (RelativeLayout)activity.findViewById(R.id.motion_seekbar_layout);
        // The shared container is set to GONE only when this panel becomes INVISIBLE and the speed
        // panel is exactly INVISIBLE. GONE does not count, so the container stays visible while
        // the speed panel is still in its initial GONE state.
        this.sizeLayout.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.INVISIBLE && MotionEditor.this.speedLayout.getVisibility() == View.INVISIBLE) {
                    MotionEditor.this.seekBarLayout.setVisibility(View.GONE);
                } else {
                    MotionEditor.this.seekBarLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // Mirrors the size panel's listener, so whichever panel is hidden last collapses the
        // container.
        this.speedLayout.setVisibilityChangeListener(new RelativeVisListener.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.INVISIBLE && MotionEditor.this.sizeLayout.getVisibility() == View.INVISIBLE) {
                    MotionEditor.this.seekBarLayout.setVisibility(View.GONE);
                } else {
                    MotionEditor.this.seekBarLayout.setVisibility(View.VISIBLE);
                }

            }
        });
        // Drops any mask kept from before, so the next drawMaskAt allocates a new one at the
        // current base bitmap's size.
        if (this.brush.maskBitmap != null) {
            this.brush.maskBitmap = null;
        }

        // Needed because BrushLayer's constructor calls setColor after setAlpha, which leaves
        // circlePaint opaque.
        this.brush.circlePaint.setAlpha(this.brushAlpha);
        this.busy = false;
    }

    /**
     * The bitmap side is 2 * strokeWidth + 2 * eraserSize; for example, 4 and 20 give a 48 by 48
     * bitmap with a circle of radius 20 centred at (24, 24). Mode 3 gets a different fill colour
     * from the other modes.
     */
    public Bitmap createBrushPreview() {
        int width = Math.round(2.0F * strokeWidth + (float)(2 * instance.eraserSize));
        int height = Math.round(2.0F * strokeWidth + (float)(2 * instance.eraserSize));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Re-applied because strokeWidth is a mutable static shared by all instances.
        this.strokePaint.setStrokeWidth(strokeWidth);
        if (this.mode == 3) {
            this.fillPaint.setColor(-65536);
        } else {
            this.fillPaint.setColor(-16711936);
        }

        // The fill is drawn before the outline, so the outline stays on top.
        canvas.drawCircle((float)Math.round((float)bitmap.getWidth() / 2.0F), (float)Math.round((float)bitmap.getHeight() / 2.0F), (float)instance.eraserSize, this.fillPaint);
        canvas.drawCircle((float)Math.round((float)bitmap.getWidth() / 2.0F), (float)Math.round((float)bitmap.getHeight() / 2.0F), (float)instance.eraserSize, this.strokePaint);
        return bitmap;
    }

    /**
     * Returns null until drawMaskAt has created the mask. Otherwise it returns a full-size bitmap
     * holding only the part of the brush circle that overlapped the mask, then cuts that circle
     * out of the mask. The radius is eraserSize / scale; for example, 20 at scale 2.0 gives a
     * radius of 10.
     */
    public Bitmap eraseAt(float x, float y, float scale) {
        this.touchX = x;
        this.touchY = y;
        Bitmap result;
        if (this.brush.maskBitmap == null) {
            result = null;
        } else {
            result = Bitmap.createBitmap(this.brush.maskBitmap.getWidth(), this.brush.maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            this.brush.maskPaint.setMaskFilter(this.brush.createBlurFilter(scale));
            // Cleared because the previous call left CLEAR set.
            this.brush.maskPaint.setXfermode(null);
            // The brush circle is drawn alone onto the empty result bitmap.
            canvas.drawCircle(x, y, (float)instance.eraserSize * (1.0F / scale), this.brush.maskPaint);
            // DST_IN keeps the drawn circle only where the mask has alpha, leaving exactly the
            // pixels about to be erased.
            this.brush.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(this.brush.maskBitmap, 0.0F, 0.0F, this.brush.maskPaint);
            // maskPaint is left in CLEAR mode; both methods reset the xfermode before they draw.
            this.brush.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The circle is cut out of the persistent mask only after the result has been built
            // from the mask's old contents.
            this.brush.maskCanvas.drawCircle(x, y, (float)instance.eraserSize * (1.0F / scale), this.brush.maskPaint);
        }

        return result;
    }

    /**
     * Each point's selected flag is overwritten, so points outside the rectangle are deselected.
     * The rectangle is normalised from the two corners: start (50, 80) and end (10, 20) give
     * Rect(10, 20, 50, 80). Rect.contains leaves out the right and bottom edges.
     */
    public void selectInRange(TouchPoint start, TouchPoint end, float scale) {
        this.firstPoint = start;
        this.lastPoint = end;
        Rect selectionRect = new Rect(Math.round(end.x < start.x ? end.x : start.x), Math.round(end.y < start.y ? end.y : start.y), Math.round(end.x > start.x ? end.x : start.x), Math.round(end.y > start.y ? end.y : start.y));
        this.selectionActive = true;
        Iterator<TouchPoint> pointIterator = OverlayManager.instance.frameSequence.points.iterator();

        while(pointIterator.hasNext()) {
            TouchPoint point = pointIterator.next();
            point.selected = selectionRect.contains(Math.round(point.x), Math.round(point.y));
        }

        // The tap radius grows with scale (20 * scale), while the brush radius shrinks with it.
        double distance = start.distanceTo(end);
        double scaleValue = (double)scale;
        // a short drag is handled like a tap
        if (distance <= 20.0D * scaleValue) {
            // Points within the tap radius of start are added on top of the rectangle result. The
            // delete button appears only here, when at least one point matched.
            Iterator<TouchPoint> tapIterator = OverlayManager.instance.frameSequence.points.iterator();

            while(tapIterator.hasNext()) {
                TouchPoint candidate = tapIterator.next();
                double candidateScale = (double)scale;
                if (candidate.distanceTo(start) <= 20.0D * candidateScale) {
                    candidate.selected = true;
                    this.deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * On the first call the mask is allocated at OverlayManager.instance.baseBitmap's size, so
     * that bitmap must exist by then. The returned bitmap holds only the circle pixels not yet in
     * the mask, and the circle is then added to the mask.
     */
    public Bitmap drawMaskAt(float x, float y, float scale) {
        this.touchX = x;
        this.touchY = y;
        if (this.brush.maskBitmap == null) {
            this.brush.maskBitmap = Bitmap.createBitmap(OverlayManager.instance.baseBitmap.getWidth(), OverlayManager.instance.baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.brush.maskCanvas = new Canvas(this.brush.maskBitmap);
        }

        this.brush.maskPaint.setMaskFilter(this.brush.createBlurFilter(scale));
        Bitmap result = Bitmap.createBitmap(this.brush.maskBitmap.getWidth(), this.brush.maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        this.brush.maskPaint.setXfermode(null);
        canvas.drawCircle(x, y, (float)instance.eraserSize * (1.0F  / scale), this.brush.maskPaint);
        // DST_OUT removes from the new circle every pixel the mask already covers, so repeated
        // strokes over one spot return nothing new.
        this.brush.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(this.brush.maskBitmap, 0.0F, 0.0F, this.brush.maskPaint);
        // Without an xfermode the circle is drawn normally over the mask, making the addition
        // permanent.
        this.brush.maskPaint.setXfermode(null);
        this.brush.maskCanvas.drawCircle(x, y, (float)instance.eraserSize * (1.0F / scale), this.brush.maskPaint);
        return result;
    }

    /**
     * Resets every point in the frame sequence and hides the delete button, which is shown only
     * while a selection exists.
     */
    @SuppressLint({"WrongConstant"})
    public void clearSelection() {
        Iterator<TouchPoint> pointIterator = OverlayManager.instance.frameSequence.points.iterator();

        while(pointIterator.hasNext()) {
            pointIterator.next().selected = false;
        }

        this.deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * When callback is null, only busy and the speed panel are reset. The mode check reads the
     * mode that is ending, because onClick calls this before assigning the new mode. Cancelling
     * the timer and resetting the frame sequence stops any playback before the redraw.
     */
    @SuppressLint({"WrongConstant"})
    public void finishEditing() {
        this.busy = false;
        this.speedLayout.setVisibility(View.INVISIBLE);
        if (this.callback != null) {
            PhotoMotionActivity.CircleDrawCallback drawCallback = (PhotoMotionActivity.CircleDrawCallback)this.callback;
            PhotoMotionActivity motionActivity = drawCallback.activity;
            if (motionActivity.editor.mode == 7) {
                motionActivity.zoomView.setZoomAtivado(true);
            }

            OverlayManager overlayManager = drawCallback.activity.overlayManager;
            if (overlayManager != null) {
                CountDownTimer timer = overlayManager.countDownTimer;
                if (timer != null) {
                    timer.cancel();
                }

                overlayManager.frameSequence.reset();
            }

            drawCallback.activity.renderCanvas();
        }

    }

    /**
     * Both panels and the delete button are hidden first, and each known button calls
     * finishEditing before it changes mode. Every known button casts callback to
     * CircleDrawCallback, so callback must be that type and not null. An unknown view only resets
     * mode to 0.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public void onClick(View view) {
        this.sizeLayout.setVisibility(View.INVISIBLE);
        this.speedLayout.setVisibility(View.INVISIBLE);
        this.deleteButton.setVisibility(View.INVISIBLE);
        PhotoMotionActivity.playButton.setImageResource(R.drawable.ic_play);
        switch(view.getId()) {
            case R.id.motion_delete:
                this.finishEditing();
                // The selection is read before any change, because the removal below clears the
                // points.
                List<TouchPoint> selected = ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.overlayManager.getSelected();
                if (!selected.isEmpty()) {
                    ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.project.deleteFrames(((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.databaseHelper, selected);
                    OverlayManager overlayManager = ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.overlayManager;
                    List<TouchPoint> selectedPoints = overlayManager.getSelected();
                    FrameSequence sequence = overlayManager.frameSequence;
                    sequence.points.removeAll(selectedPoints);
                    // A copy is taken because the next lines empty the point list. The shapes are
                    // rebuilt from the image and the remaining points are added back one at a time
                    // through addPoint.
                    CopyOnWriteArrayList<TouchPoint> remaining = new CopyOnWriteArrayList<>(sequence.points);
                    sequence.shapes.clear();
                    sequence.points.clear();
                    sequence.shapes.addAll(ShapeDrawer.createTriangles(sequence.image));
                    Iterator<TouchPoint> remainingIterator = remaining.iterator();

                    while(remainingIterator.hasNext()) {
                        TouchPoint point = remainingIterator.next();
                        sequence.addPoint(point);
                    }

                    ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.historyManager.addFrames(selected, false);
                }

                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.editor.setDeleteButtonVisible(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                break;
            case R.id.motion_eraser:
                PhotoMotionActivity.previewImage.setVisibility(View.VISIBLE);
                this.clearSelection();
                this.finishEditing();
                this.mode = 6;
                this.sizeLayout.setVisibility(View.VISIBLE);
                // The size bar range 0..97 plus 3 keeps eraserSize within 3..100; for example,
                // eraserSize 20 puts the thumb at 17.
                this.sizeSeekBar.setMax(97);
                this.sizeSeekBar.setProgress(this.eraserSize - 3);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).showCirclePreview(instance.eraserSize, this.createBrushPreview());
                break;
            case R.id.motion_mask:
                PhotoMotionActivity.previewImage.setVisibility(View.VISIBLE);
                this.clearSelection();
                this.finishEditing();
                this.mode = 3;
                this.sizeLayout.setVisibility(View.VISIBLE);
                this.sizeSeekBar.setMax(97);
                this.sizeSeekBar.setProgress(this.eraserSize - 3);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).showCirclePreview(instance.eraserSize, this.createBrushPreview());
                break;
            case R.id.motion_motion:
                this.clearSelection();
                PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                this.finishEditing();
                this.mode = 1;
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                break;
            case R.id.motion_select:
                PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                this.clearSelection();
                this.finishEditing();
                this.mode = 4;
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                break;
            case R.id.motion_sequance:
                this.clearSelection();
                this.finishEditing();
                this.mode = 5;
                this.sizeLayout.setVisibility(View.VISIBLE);
                // The default sequenceSize of 64 puts the thumb at 40 out of 216.
                this.sizeSeekBar.setMax(MAX_SIZE - MIN_SIZE);
                this.sizeSeekBar.setProgress(this.sequenceSize - MIN_SIZE);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).showStripPreview(this.sequenceSize, this.createSequenceBitmap());
                break;
            case R.id.motion_stabilize:
                this.clearSelection();
                PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                this.finishEditing();
                this.mode = 2;
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(false);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                break;
            case R.id.motion_zoom:
                PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                this.finishEditing();
                this.mode = 7;
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.zoomView.setZoomAtivado(true);
                ((PhotoMotionActivity.CircleDrawCallback)this.callback).activity.renderCanvas();
                break;
            default:
                this.mode = 0;
        }

    }

    /**
     * Returns null when there is no instance or no mask has been drawn.
     */
    public static Bitmap getMaskBitmap() {
        return instance != null ? instance.brush.maskBitmap : null;
    }

    public static int getBrushAlpha() {
        return instance == null ? 150 : instance.brushAlpha;
    }

    /**
     * The bitmap is sequenceSize + 10 wide and 10 high (74 by 10 for the default of 64). A
     * TouchPoint built from 5, 5, 5 + sequenceSize, 5 is drawn at full alpha and scale 1, with its
     * handle.
     */
    public Bitmap createSequenceBitmap() {
        int width = this.sequenceSize + 10;
        int height = 10;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TouchPoint point = new TouchPoint(5.0F, 5.0F, 5 + this.sequenceSize, 5.0F);
        point.drawPoint(canvas, 255, 1.0F);
        point.drawHandle(canvas, 255, 1.0F);
        return bitmap;
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the layout keeps the button's space.
     */
    @SuppressLint({"WrongConstant"})
    public void setDeleteButtonVisible(boolean visible) {
        this.deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Enables or disables the same seven tool buttons. The delete button is left alone, and on a
     * change from disabled to enabled any open panel is hidden first.
     */
    @SuppressLint({"WrongConstant"})
    public void setControlsEnabled(boolean enabled) {
        if (enabled && !this.controlsEnabled) {
            this.busy = false;
            this.sizeLayout.setVisibility(View.INVISIBLE);
            this.speedLayout.setVisibility(View.INVISIBLE);
            this.deleteButton.setVisibility(View.INVISIBLE);
        }

        this.controlsEnabled = enabled;
        this.stabilizeButton.setEnabled(enabled);
        this.motionButton.setEnabled(enabled);
        this.sequenceButton.setEnabled(enabled);
        this.maskButton.setEnabled(enabled);
        this.eraserButton.setEnabled(enabled);
        this.selectButton.setEnabled(enabled);
        this.zoomButton.setEnabled(enabled);
    }

    public class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final MotionEditor owner;

        public SpeedSeekListener(MotionEditor owner) {
            this.owner = owner;
        }

        /**
         * speedValue is updated on every change, including programmatic ones. The preview and the
         * overlay speed change only when the user drags. Progress 4000 of 8000 gives 10000 - 4000
         * = 6000, shown as "6s".
         */
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            this.owner.speedValue = 10000 - Math.round((float)progress / (float)bar.getMax() * 8000.0F);
            if (fromUser) {
                NumberFormat format = NumberFormat.getInstance();
                format.setMaximumFractionDigits(1);
                // The preview bitmap takes previewImage's current size, so the view must already
                // be laid out; Bitmap.createBitmap throws when the width or height is zero.
                Bitmap bitmap = Bitmap.createBitmap(this.owner.previewImage.getWidth(), this.owner.previewImage.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint circlePaint = new Paint(1);
                circlePaint.setFilterBitmap(true);
                Resources resources = MotionEditor.activity.getResources();
                int color;
                // The two-argument getColor exists only from API 23; older devices use the form
                // without a theme.
                if (Build.VERSION.SDK_INT >= 23) {
                    color = resources.getColor(R.color.colorPrimaryDark, (Resources.Theme) null);
                } else {
                    color = resources.getColor(R.color.colorPrimaryDark);
                }

                circlePaint.setColor(color);
                circlePaint.setStyle(Paint.Style.FILL);
                float centerX = (float)(bitmap.getWidth() / 2);
                float centerY = (float)(bitmap.getHeight() / 2);
                canvas.drawCircle(centerX, centerY, (float)(canvas.getHeight() / 2 - 2), circlePaint);
                circlePaint.setColor(-1);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setStrokeWidth(4.0F);
                canvas.drawCircle(centerX, centerY, (float)(canvas.getHeight() / 2 - 2), circlePaint);
                Paint textPaint = new Paint(1);
                textPaint.setColor(-1);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(30.0F);
                textPaint.setFakeBoldText(true);
                speedText = format.format((float)this.owner.speedValue / 1000.0F);
                String label = format.format((float)this.owner.speedValue / 1000.0F) + "s";
                float textX = Math.round((float)canvas.getWidth() / 2.0F);
                float textY = (float)canvas.getHeight() / 2.0F;
                // Subtracting half of (descent + ascent) centres the text vertically on the
                // bitmap's middle line, not on its baseline.
                canvas.drawText(label, textX, Math.round(textY - (textPaint.descent() + textPaint.ascent()) / 2.0F), textPaint);
                this.owner.previewImage.setImageBitmap(bitmap);
                PhotoMotionActivity.CircleDrawCallback drawCallback = (PhotoMotionActivity.CircleDrawCallback)this.owner.callback;
                int speed = this.owner.speedValue;
                drawCallback.activity.overlayManager.speed = speed;
            }

        }

        /**
         * Saves the speed as it was before the drag starts; onStopTrackingTouch saves the final
         * value.
         */
        @Override
        @SuppressLint({"WrongConstant"})
        public void onStartTrackingTouch(SeekBar bar) {
            this.owner.previewImage.setVisibility(View.VISIBLE);
            PhotoMotionActivity.CircleDrawCallback drawCallback = (PhotoMotionActivity.CircleDrawCallback)this.owner.callback;
            int speed = this.owner.speedValue;
            drawCallback.activity.overlayManager.speed = speed;
            drawCallback.activity.project.setTime(speed);
            drawCallback.activity.project.save(drawCallback.activity.databaseHelper);
        }

        /**
         * Hides the preview and saves the final speed to the project through databaseHelper.
         */
        @Override
        @SuppressLint({"WrongConstant"})
        public void onStopTrackingTouch(SeekBar bar) {
            this.owner.previewImage.setVisibility(View.GONE);
            PhotoMotionActivity.CircleDrawCallback drawCallback = (PhotoMotionActivity.CircleDrawCallback)this.owner.callback;
            int speed = this.owner.speedValue;
            drawCallback.activity.overlayManager.speed = speed;
            drawCallback.activity.project.setTime(speed);
            drawCallback.activity.project.save(drawCallback.activity.databaseHelper);
        }
    }

    public class SizeSeekListener implements SeekBar.OnSeekBarChangeListener {
        public final MotionEditor owner;

        public SizeSeekListener(MotionEditor owner) {
            this.owner = owner;
        }

        /**
         * Only modes 3, 5 and 6 respond. Modes 3 and 6 set the brush radius to progress + 3, and
         * mode 5 sets the strip length to progress + MIN_SIZE; any other mode ignores the bar.
         */
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                switch(this.owner.mode) {
                    case 3:
                        this.owner.eraserSize = progress + 3;
                        ((PhotoMotionActivity.CircleDrawCallback)this.owner.callback).showCirclePreview(this.owner.eraserSize, this.owner.createBrushPreview());
                        break;
                    case 5:
                        this.owner.sequenceSize = progress + MotionEditor.MIN_SIZE;
                        ((PhotoMotionActivity.CircleDrawCallback)this.owner.callback).showStripPreview(this.owner.sequenceSize, this.owner.createSequenceBitmap());
                        break;
                    case 6:
                        this.owner.eraserSize = progress + 3;
                        ((PhotoMotionActivity.CircleDrawCallback)this.owner.callback).showCirclePreview(this.owner.eraserSize, this.owner.createBrushPreview());
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        /**
         * Calls showStripPreview with a null bitmap whatever the current mode is.
         */
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            ((PhotoMotionActivity.CircleDrawCallback)this.owner.callback).showStripPreview(this.owner.sequenceSize, (Bitmap)null);
        }
    }

    /**
     * The code casts every callback to PhotoMotionActivity.CircleDrawCallback, so other
     * implementations would fail those casts.
     */
    public interface DrawCallback {

    }

    public class BrushLayer {
        /**
         * The blur factor: createBlurFilter multiplies it by the brush radius divided by scale.
         */
        public float blurRadius = 0.1F;
        public BlurMaskFilter blurFilter;
        public Paint maskPaint;
        public Paint circlePaint;
        public Bitmap maskBitmap;
        public Canvas maskCanvas;

        public BrushLayer(MotionEditor editor) {
            // This fixed-radius filter is used only until eraseAt or drawMaskAt replaces
            // maskPaint's filter through createBlurFilter.
            this.blurFilter = new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL);
            this.maskPaint = new Paint(1);
            this.circlePaint = new Paint(1);
            this.circlePaint.setAntiAlias(true);
            this.circlePaint.setFilterBitmap(true);
            this.circlePaint.setStyle(Paint.Style.FILL);
            this.circlePaint.setAlpha(150);
            this.circlePaint.setColor(-65536);
            this.circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            this.circlePaint.setMaskFilter(this.blurFilter);
            this.maskPaint.setStyle(Paint.Style.FILL);
            this.maskPaint.setFilterBitmap(true);
            this.maskPaint.setColor(-65536);
            this.maskPaint.setMaskFilter(this.blurFilter);
        }

        /**
         * The blur radius is eraserSize / scale * blurRadius, read from the static instance; for
         * example, 20 at scale 2.0 gives 20 / 2 * 0.1 = 1.0.
         */
        public BlurMaskFilter createBlurFilter(float scale) {
            return new BlurMaskFilter(1.0F / scale * (float)instance.eraserSize * this.blurRadius, BlurMaskFilter.Blur.NORMAL);
        }
    }
}
