package app.warp.core.frames;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.warp.mesh.Edge;
import app.warp.mesh.ShapeDrawer;
import app.warp.mesh.TouchPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The warp mesh of one image: the points the user placed and the triangles between them, which
 * always cover the padded image without overlapping.
 */
public class FrameSequence {
    public Bitmap image;
    public Bitmap overlay;
    /**
     * Copy-on-write lists let a loop run over a snapshot while another thread adds points or swaps
     * triangles.
     */
    public List<TouchPoint> points = new CopyOnWriteArrayList<>();
    public List<ShapeDrawer> shapes;

    public FrameSequence(Bitmap image) {
        this.image = image;
        this.shapes = new CopyOnWriteArrayList<>(ShapeDrawer.createTriangles(image));
    }

    /**
     * Splits the triangle holding the point in three, then flips each edge facing the point whose
     * far vertex lies inside the circumcircle of the point's triangle (the two angles opposite the
     * edge sum to more than pi), which gives the Delaunay triangulation. Returns false, and changes
     * nothing, for a point outside every triangle or already in the mesh.
     */
    public boolean addPoint(TouchPoint point) {
        ShapeDrawer holder = null;
        for (ShapeDrawer shape : shapes) {
            // A point that is already a vertex leaves the mesh untouched, since the return comes
            // before any change.
            if (shape.hasVertex(point)) {
                return false;
            }
            // The first holder found wins, so a point on an edge shared by two triangles splits
            // only one of them. The flat triangle this leaves is removed by a flip below.
            if (holder == null && contains(shape, point)) {
                holder = shape;
            }
        }
        if (holder == null) {
            return false;
        }
        // A new point starts at rest, drawn where it sits.
        point.u = point.x;
        point.v = point.y;
        points.add(point);
        shapes.remove(holder);
        ArrayList<Edge> pending = new ArrayList<>();
        TouchPoint[] corners = {holder.vertexA, holder.vertexB, holder.vertexC};
        // The holder is fanned into three triangles around the point, and each of its old edges is
        // queued for the Delaunay test.
        for (int i = 0; i < 3; i++) {
            TouchPoint start = corners[i];
            TouchPoint end = corners[(i + 1) % 3];
            shapes.add(triangle(start, end, point));
            pending.add(new Edge(start, end));
        }
        while (!pending.isEmpty()) {
            // Edges are taken from the end, so edges opened by a flip are tested before older
            // ones.
            Edge edge = pending.remove(pending.size() - 1);
            ShapeDrawer inner = null;
            ShapeDrawer outer = null;
            for (ShapeDrawer shape : shapes) {
                if (shape.hasEdge(edge.start, edge.end)) {
                    if (shape.hasVertex(point)) {
                        inner = shape;
                    } else {
                        outer = shape;
                    }
                }
            }
            // An edge on the outer border has no triangle across it and is never flipped.
            if (inner == null || outer == null) {
                continue;
            }
            TouchPoint far = outer.vertexNotOn(edge);
            // The flip needs a convex quadrilateral: the edge's ends must lie on opposite sides of
            // the new diagonal.
            if (inner.crossProduct(edge.start, far, point) * inner.crossProduct(edge.end, far, point) >= 0) {
                continue;
            }
            // Only a sum strictly above pi flips. Four points on one circle give exactly pi and
            // stay as they are, so no edge flips back and forth.
            ShapeDrawer first = triangle(point, edge.start, far);
            ShapeDrawer second = triangle(point, far, edge.end);
            // A point on the edge leaves a flat triangle, which the flip always removes.
            if (angle(point, edge) + angle(far, edge) > Math.PI || inner.crossProduct(inner.vertexA, inner.vertexB, inner.vertexC) == 0) {
                shapes.remove(inner);
                shapes.remove(outer);
                shapes.add(first);
                shapes.add(second);
                // After the flip, the far triangle's other two edges face the point and need the
                // same test.
                pending.add(new Edge(edge.start, far));
                pending.add(new Edge(far, edge.end));
            }
        }
        return true;
    }

    /**
     * Every point back at rest, where the still picture draws it.
     */
    public void reset() {
        // Only the drawn position changes; rest positions and targets stay.
        for (TouchPoint point : points) {
            point.u = point.x;
            point.v = point.y;
        }
    }

    public void setOverlay(Bitmap bitmap) {
        this.overlay = bitmap;
    }

    /**
     * The still layer: the triangles whose three vertices are fixed, cut from the overlay (the
     * image when none is set), on a transparent bitmap of the image's size.
     */
    public Bitmap toBitmap(Bitmap.Config config) {
        // start sets the overlay to the photo with the masked area cut out.
        Bitmap source = overlay != null ? overlay : image;
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        for (ShapeDrawer shape : shapes) {
            if (shape.isFixed()) {
                // The path uses the rest positions x,y, not u,v, so the still layer ignores
                // motion.
                Path path = new Path();
                path.moveTo(shape.vertexA.x, shape.vertexA.y);
                path.lineTo(shape.vertexB.x, shape.vertexB.y);
                path.lineTo(shape.vertexC.x, shape.vertexC.y);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
        return result;
    }

    /**
     * The angle at the vertex between the lines to the edge's two ends, 0 to pi.
     */
    public static double angle(TouchPoint vertex, Edge edge) {
        double ax = edge.start.x - vertex.x, ay = edge.start.y - vertex.y;
        double bx = edge.end.x - vertex.x, by = edge.end.y - vertex.y;
        // atan2 of the cross and dot products gives the signed angle, and abs folds it into 0 to
        // pi. For example, from (0,0) to ends (1,0) and (0,1) the angle is pi/2.
        return Math.abs(Math.atan2(ax * by - ay * bx, ax * bx + ay * by));
    }

    public ShapeDrawer triangle(TouchPoint a, TouchPoint b, TouchPoint c) {
        ShapeDrawer shape = new ShapeDrawer(image, a, b, c);
        // A triangle touching one of the padded corners is marked as boundary.
        shape.isBoundary = isCorner(a) || isCorner(b) || isCorner(c);
        return shape;
    }

    /**
     * The four corners of the padded rectangle are the only points outside the image.
     */
    public boolean isCorner(TouchPoint point) {
        // The comparisons are strict, so a point exactly on the image border is not a corner.
        return point.x < 0 || point.y < 0 || point.x > image.getWidth() || point.y > image.getHeight();
    }

    public static boolean contains(ShapeDrawer shape, TouchPoint point) {
        float ab = shape.crossProduct(shape.vertexA, shape.vertexB, point);
        float bc = shape.crossProduct(shape.vertexB, shape.vertexC, point);
        float ca = shape.crossProduct(shape.vertexC, shape.vertexA, point);
        // A flat triangle holds no point.
        if (ab + bc + ca == 0) {
            return false;
        }
        // Either winding counts, and a zero cross product puts a point lying on an edge inside.
        return (ab >= 0 && bc >= 0 && ca >= 0) || (ab <= 0 && bc <= 0 && ca <= 0);
    }
}
