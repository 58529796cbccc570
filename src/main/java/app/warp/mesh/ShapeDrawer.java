/*
 * Represents one textured triangle of a mesh laid over a bitmap: each vertex's x,y locate the
 * triangle in the source image and its u,v give where it is drawn. createTriangles seeds the mesh
 * with two triangles covering the bitmap plus a margin. On the first draw the triangle's texture
 * is rendered, cropped to the bounding box found in the constructor, and cached; every draw then
 * maps that crop affinely onto u,v. The vertex and edge queries compare points through
 * TouchPoint.equals, and drawEdge overlays mesh lines.
 */
package app.warp.mesh;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.Log;

import app.encoder.MotionEditor;

import java.util.ArrayList;

public class ShapeDrawer implements Cloneable {

    public TouchPoint vertexA, vertexB, vertexC;
    /**
     * fillPaint carries the bitmap shader and paints the texture during the first draw; dashPaint
     * and solidPaint stroke edges in drawEdge.
     */
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), dashPaint, solidPaint;
    public boolean isBoundary = false;
    public Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public BitmapShader shader;
    /**
     * croppedBitmap stays null until the first draw, then caches the cropped texture.
     */
    public Bitmap sourceBitmap, croppedBitmap;
    public Path path = new Path();

    public ShapeDrawer(Bitmap bitmap, TouchPoint a, TouchPoint b, TouchPoint c) {
        sourceBitmap = bitmap;
        // With no shader matrix, each canvas pixel takes the source pixel at the same coordinates,
        // so a filled path shows exactly the image under it.
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        fillPaint.setFilterBitmap(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        solidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        fillPaint.setStrokeWidth(10);
        vertexA = a;
        vertexB = b;
        vertexC = c;

        // Bounding box of the three vertices, clamped at the origin
        TouchPoint[] vArray = new TouchPoint[]{a, b, c};
        // For a 100x50 bitmap's first seed triangle (-10,-10), (110,-10), (110,60) this gives minX
        // -10, minY -10, maxX 110, maxY 60.
        for (int i = 0; i < 3; i++){
            minX = minX < vArray[i].x ? minX : vArray[i].x;
            minY = minY < vArray[i].y ? minY : vArray[i].y;

            maxX = maxX > vArray[i].x ? maxX : vArray[i].x;
            maxY = maxY > vArray[i].y ? maxY : vArray[i].y;
        }

        // The minimum becomes the crop origin in draw, and a crop cannot start at a negative
        // pixel.
        minX = minX < 0 ? 0 : minX;
        minY = minY < 0 ? 0 : minY;

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setFilterBitmap(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 16}, 0));
        dashPaint.setStrokeWidth(0.8f);
        dashPaint.setColor(Color.BLUE);

        solidPaint.setStrokeWidth(0.8f);
        dashPaint.setFilterBitmap(true);
        MotionEditor editor = MotionEditor.instance;
        // Solid edges take the brush circle colour when an editor instance exists, red otherwise.
        solidPaint.setColor(editor == null ? Color.RED : editor.brush.circlePaint.getColor());
        solidPaint.setFilterBitmap(true);
        solidPaint.setStyle(Paint.Style.FILL);
        solidPaint.setAntiAlias(true);
    }

    /**
     * Two triangles a-b-c and c-d-a share the diagonal a-c; the margin is 10% of the width on
     * every side, e.g. 10 for a 100x50 bitmap, giving corners (-10,-10) to (110,60).
     */
    public static ArrayList<ShapeDrawer> createTriangles(Bitmap bitmap) {
        ArrayList<ShapeDrawer> list = new ArrayList<>();
        float offsetX = bitmap.getWidth() * 0.1f;
        TouchPoint a = new TouchPoint(-1 * offsetX, -1 * offsetX, true);
        TouchPoint b = new TouchPoint(offsetX + bitmap.getWidth(), -1 * offsetX, true);
        TouchPoint c = new TouchPoint(offsetX + bitmap.getWidth(), offsetX + bitmap.getHeight(), true);
        TouchPoint d = new TouchPoint(-1 * offsetX, offsetX + bitmap.getHeight(), true);
        ShapeDrawer t1 = new ShapeDrawer(bitmap, a, b, c);
        ShapeDrawer t2 = new ShapeDrawer(bitmap, c, d, a);
        t1.isBoundary = true;
        t2.isBoundary = true;
        list.add(t1);
        list.add(t2);
        return list;
    }

    /**
     * Cross product of the vectors d→a and d→b: positive or negative by turn direction, zero when
     * the three points are collinear.
     */
    public final float crossProduct(TouchPoint a, TouchPoint b, TouchPoint d) {
        return (a.x - d.x) * (b.y - d.y) - (b.x - d.x) * (a.y - d.y);
    }

    /**
     * A line with both ends fixed is always drawn solid; otherwise it is drawn dashed only when
     * isVisible, else nothing.
     */
    public final void drawEdge(Canvas canvas, TouchPoint startPoint, TouchPoint endPoint, boolean isVisible) {
        if (startPoint.fixed && endPoint.fixed)
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, solidPaint);
        else {
            if (isVisible) {
                canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, dashPaint);
            }
        }
    }

    /**
     * These initialisers run before the constructor body despite their position; maxX and maxY
     * start at 0, so they never go below 0.
     */
    public float maxX = 0, minX = Float.MAX_VALUE, maxY = 0, minY = Float.MAX_VALUE;
    public float cropWidth, cropHeight;

    @Override
    public Object clone() {
        Object clone = null;
        try {
            // Object.clone makes a shallow copy, so the copy shares vertices, paints and any
            // cached crop.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    // Crops the source texture to the triangle's bounding box once, then maps it onto the target vertices
    public void draw(Canvas canvas, Bitmap.Config config) {
        Matrix mat = new Matrix();
        float[] src = new float[6];
        // Vertex positions relative to the crop origin, i.e. coordinates inside croppedBitmap.
        src[0] = vertexA.x - minX;
        src[1] = vertexA.y - minY;
        src[2] = vertexB.x - minX;
        src[3] = vertexB.y - minY;
        src[4] = vertexC.x - minX;
        src[5] = vertexC.y - minY;

        float[] dest = new float[6];
        dest[0] = vertexA.u;
        dest[1] = vertexA.v;
        dest[2] = vertexB.u;
        dest[3] = vertexB.v;
        dest[4] = vertexC.u;
        dest[5] = vertexC.v;
        if (croppedBitmap == null) {
            Bitmap customBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
            Path path1 = new Path();
            path1.moveTo(vertexA.x, vertexA.y);
            path1.lineTo(vertexB.x, vertexB.y);
            path1.lineTo(vertexC.x, vertexC.y);
            path1.close();
            Canvas c = new Canvas(customBitmap);
            // The triangle is painted at its x,y onto a blank full-size bitmap, so pixels outside
            // it keep the new bitmap's cleared value.
            c.drawPath(path1, fillPaint);
            try {
                cropWidth = maxX - minX;
                cropHeight = maxY - minY;
                // A degenerate triangle still yields at least a one-pixel crop.
                cropWidth = cropWidth < 1 ? 1 : cropWidth;
                cropHeight = cropHeight < 1 ? 1 : cropHeight;

                // Keeps the crop inside the bitmap: for the 100x50 example, width 110 from origin
                // 0 becomes 100 and height 60 becomes 50.
                if (Math.round(cropHeight) + Math.round(minY) > customBitmap.getHeight()) {
                    cropHeight = customBitmap.getHeight() - Math.round(minY);
                }
                if (Math.round(cropWidth) + Math.round(minX) > customBitmap.getWidth()) {
                    cropWidth = customBitmap.getWidth() - Math.round(minX);
                }

                // When the origin lies past the right or bottom edge the trimmed size turns
                // negative, so the crop is pinned to the last pixel column or row.
                if (cropWidth < 1) {
                    minX = customBitmap.getWidth() - 1;
                    cropWidth = 1;
                }
                if (cropHeight < 1) {
                    minY = customBitmap.getHeight() - 1;
                    cropHeight = 1;
                }
                croppedBitmap = Bitmap.createBitmap(customBitmap, (int) minX, (int) minY, (int) cropWidth, (int) cropHeight);
            } catch (Exception e) {
                Log.e("INFO", e.getMessage());
            }
        }
        Bitmap tempBitmap = croppedBitmap;
        // Three point pairs define an affine map from crop coordinates to u,v.
        mat.setPolyToPoly(src, 0, dest, 0, 3);
        // Enlarges the crop by 3 pixels in each dimension about its centre, e.g. 100 wide scales
        // by 1.03, so the drawn texture spreads about 1.5 pixels past the mapped triangle's edges.
        mat.preScale((tempBitmap.getWidth() + 3f) / tempBitmap.getWidth(), (tempBitmap.getHeight() + 3f) / tempBitmap.getHeight(), tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2);
        canvas.drawBitmap(tempBitmap, mat, bitmapPaint);
    }

    public double edgeAngle(Edge edge) {
        // Absolute slopes from the opposite vertex to each edge end are summed, e.g. opposite
        // (0,0), ends (1,1) and (2,1) give 1 + 0.5 and atan(1.5) ≈ 0.98 rad; with no opposite
        // vertex the result is 0.
        TouchPoint another = vertexNotOn(edge);
        float m1 = 0, m2 = 0;
        if (another != null) {
            m1 = Math.abs((edge.start.y - another.y) / (edge.start.x - another.x));
            m2 = Math.abs((edge.end.y - another.y) / (edge.end.x - another.x));
        }
        return Math.atan(m1 + m2);
    }

    public boolean isFixed() {
        return vertexA.fixed && vertexB.fixed && vertexC.fixed;
    }

    /**
     * Returns the first of A, B, C in that order that matches neither edge end, or null when all
     * three do.
     */
    public TouchPoint vertexNotOn(Edge edge) {
        if (!vertexA.equals(edge.start) && !vertexA.equals(edge.end)) {
            return vertexA;
        }
        if (!vertexB.equals(edge.start) && !vertexB.equals(edge.end)) {
            return vertexB;
        }
        if (!vertexC.equals(edge.start) && !vertexC.equals(edge.end)) {
            return vertexC;
        }
        return null;
    }

    public boolean hasVertex(TouchPoint t) {
        return t.equals(vertexA) || t.equals(vertexB) || t.equals(vertexC);
    }

    /**
     * Only membership is checked, so passing the same vertex twice also returns true.
     */
    public boolean hasEdge(TouchPoint t1, TouchPoint t2) {
        return hasVertex(t1) && hasVertex(t2);
    }

    @Override
    public String toString() {
        return vertexA + " " + vertexB + " " + vertexC;
    }
}
