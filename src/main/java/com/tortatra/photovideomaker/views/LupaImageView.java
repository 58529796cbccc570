package com.tortatra.photovideomaker.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's magnifier: shows the picture around focusX, focusY enlarged zoomFactor times
 * through zoomMatrix, which the editor sets.
 */
public class LupaImageView extends ImageView {
    public float focusX;
    public float focusY;
    public float zoomFactor = 2f;
    public Matrix zoomMatrix = new Matrix();

    public LupaImageView(Context context) {
        this(context, null);
    }

    public LupaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix it is given, so zoomMatrix set by
        // the editor is not overridden by a fit.
        setScaleType(ScaleType.MATRIX);
    }
}
