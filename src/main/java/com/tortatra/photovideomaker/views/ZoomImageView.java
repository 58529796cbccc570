/*
 * Keeps one Matrix, zoomMatrix, as the image matrix. resetZoom fits the drawable into the view
 * with CENTER scaling and records that scale as fitScale. A pinch post-scales the matrix within
 * fitScale to fitScale times MAX_ZOOM, and a one-finger drag post-translates it. Touches are read
 * in dispatchTouchEvent only while zoomAtivado is true, and they still go on to the normal
 * dispatch. A view resize, or a drawable of a different intrinsic size, fits the picture again.
 */
package com.tortatra.photovideomaker.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the picture fitted to the view; while zoom is switched on, a pinch zooms it and a drag
 * pans it, both through the image matrix.
 */
public class ZoomImageView extends ImageView {
    public static final float MAX_ZOOM = 8f;
    public boolean zoomAtivado = false;
    public ScaleGestureDetector.OnScaleGestureListener scaleListener;
    public ScaleGestureDetector scaleDetector;
    public Matrix zoomMatrix = new Matrix();
    /**
     * Scale of the fitted picture and the lower bound for pinches. It stays 1 until a drawable and
     * a laid-out view both exist.
     */
    public float fitScale = 1f;
    public float lastX;
    public float lastY;
    /**
     * Intrinsic size of the last picture, starting at -1, so the first picture with a real size
     * counts as new and is fitted.
     */
    public int imageWidth = -1;
    public int imageHeight = -1;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the result by swapping in a factor that lands on the limit. For example,
                // with fitScale 0.5 the ceiling is 4. At scale 3.8 a pinch factor of 1.2 would
                // give 4.56, so the factor becomes 4 / 3.8 ≈ 1.053.
                float zoom = getZoomScale() * factor;
                if (zoom < fitScale) {
                    factor = fitScale / getZoomScale();
                } else if (zoom > fitScale * MAX_ZOOM) {
                    factor = fitScale * MAX_ZOOM / getZoomScale();
                }
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                if (scaleListener != null) {
                    scaleListener.onScale(detector);
                }
                return true;
            }
        });
    }

    public void setZoomAtivado(boolean enabled) {
        this.zoomAtivado = enabled;
    }

    public void setScaleListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        this.scaleListener = listener;
    }

    /**
     * Screen pixels per picture pixel: the scale of the image matrix.
     */
    public float getZoomScale() {
        return getZoomScaleOf(getImageMatrix());
    }

    /**
     * Back to the whole picture, fitted and centred in the view.
     */
    public void resetZoom() {
        Drawable drawable = getDrawable();
        zoomMatrix = new Matrix();
        fitScale = 1f;
        // Without a drawable, a laid-out view or an intrinsic width, the identity matrix stays and
        // fitScale stays 1.
        if (drawable != null && getWidth() > 0 && getHeight() > 0 && drawable.getIntrinsicWidth() > 0) {
            zoomMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            fitScale = getZoomScaleOf(zoomMatrix);
        }
        setImageMatrix(zoomMatrix);
    }

    public static float getZoomScaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read; every matrix built here scales x and y equally.
        return values[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A picture of another size is fitted again; redraws of the same picture keep the zoom.
        if (drawable != null && zoomMatrix != null
                && (drawable.getIntrinsicWidth() != imageWidth || drawable.getIntrinsicHeight() != imageHeight)) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            resetZoom();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Any size change, the first layout included, fits the picture again and drops the current
        // zoom.
        resetZoom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (zoomAtivado) {
            scaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
                lastY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                    && !scaleDetector.isInProgress()) {
                // Pans by the movement since the last event. It is skipped with more than one
                // finger or during a pinch, so a pinch doesn't also drag.
                zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                setImageMatrix(zoomMatrix);
                lastX = event.getX();
                lastY = event.getY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                // The finger left on the screen carries the pan on from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
            }
        }
        // The normal dispatch still runs, so the view's other touch handling gets every event in
        // zoom mode too.
        return super.dispatchTouchEvent(event);
    }
}
