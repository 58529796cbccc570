/*
 * Tests FrameSequence's triangle mesh. Inserted points must split the triangles into a covering of
 * the picture plus its border, with no gaps or overlaps. The mesh must also be Delaunay, and
 * animating two arrows and an anchor must never turn a triangle inside out. Coverage is checked by
 * summing areas and counting triangles; the Delaunay check uses the in-circle determinant across
 * every shared edge.
 */
package app.warp.core.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.encoder.FrameRenderer;
import app.warp.mesh.Edge;
import app.warp.mesh.ShapeDrawer;
import app.warp.mesh.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FrameSequenceTest {

    /** The triangles cover the padded picture once: their areas add up to it, none is flat. */
    public static void assertCovers(FrameSequence sequence) {
        // The border is 10% of the width on every side: for 200x100, pad is 20 and the expected
        // area is 240 × 140 = 33600.
        float pad = sequence.image.getWidth() * 0.1f;
        double expected = (sequence.image.getWidth() + 2 * pad) * (sequence.image.getHeight() + 2 * pad);
        double sum = 0;
        for (ShapeDrawer shape : sequence.shapes) {
            double area = Math.abs(shape.crossProduct(shape.vertexA, shape.vertexB, shape.vertexC)) / 2;
            assertTrue("flat triangle " + shape, area > 1e-3);
            sum += area;
        }
        assertEquals(expected, sum, expected * 1e-5);
        // From the 2 triangles of the bare rectangle, each point placed inside a triangle or on a
        // shared edge adds two. With the areas also matching, this rules out overlaps.
        assertEquals(2 + 2 * sequence.points.size(), sequence.shapes.size());
    }

    @Test
    public void insertedPointsSplitTheMeshIntoACoveringWithoutOverlap() {
        FrameSequence sequence = new FrameSequence(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        assertCovers(sequence);
        List<TouchPoint> added = new ArrayList<>();
        // The first lies on the diagonal of the two starting triangles, the next ones on one line.
        for (int x = 100; x >= 10; x -= 30) {
            added.add(new TouchPoint(x, 50, false));
        }
        // The fixed seed makes the random points, and which of them are anchors, the same on every
        // run.
        Random random = new Random(3);
        for (int i = 0; i < 40; i++) {
            added.add(new TouchPoint(random.nextFloat() * 200, random.nextFloat() * 100, random.nextBoolean()));
        }
        for (TouchPoint point : added) {
            assertTrue(sequence.addPoint(point));
            assertCovers(sequence);
            boolean vertex = false;
            for (ShapeDrawer shape : sequence.shapes) {
                vertex |= shape.hasVertex(point);
            }
            assertTrue(vertex);
        }
        assertEquals(added, sequence.points);

        // Outside every triangle, or already in the mesh: refused, nothing changes.
        List<ShapeDrawer> shapes = new ArrayList<>(sequence.shapes);
        // (-21, 50) lies just past the padded left edge at -20, and (100, 121) just below the
        // padded bottom edge at 120.
        assertFalse(sequence.addPoint(new TouchPoint(-21, 50, false)));
        assertFalse(sequence.addPoint(new TouchPoint(100, 121, false)));
        // The first loop already inserted (70, 50), so this is a duplicate even though its fixed
        // flag differs.
        assertFalse(sequence.addPoint(new TouchPoint(70, 50, true)));
        assertEquals(shapes, sequence.shapes);
        assertEquals(added, sequence.points);
    }

    /** Two arrows and an anchor on an 800x600 photo, the first arrow 19 px from the diagonal. */
    @Test
    public void meshIsDelaunayAndNoTriangleFoldsDuringTheLoop() {
        FrameSequence sequence = new FrameSequence(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        assertTrue(sequence.addPoint(new TouchPoint(250, 200, 330, 200)));
        assertTrue(sequence.addPoint(new TouchPoint(550, 400, 550, 330)));
        assertTrue(sequence.addPoint(new TouchPoint(150, 480, true)));
        for (ShapeDrawer shape : sequence.shapes) {
            TouchPoint[] v = {shape.vertexA, shape.vertexB, shape.vertexC};
            for (int i = 0; i < 3; i++) {
                Edge edge = new Edge(v[i], v[(i + 1) % 3]);
                for (ShapeDrawer other : sequence.shapes) {
                    if (other != shape && other.hasEdge(edge.start, edge.end)) {
                        TouchPoint d = other.vertexNotOn(edge);
                        double[] a = {v[0].x - d.x, v[0].y - d.y, v[1].x - d.x, v[1].y - d.y, v[2].x - d.x, v[2].y - d.y};
                        double det = (a[0] * a[0] + a[1] * a[1]) * (a[2] * a[5] - a[4] * a[3])
                                - (a[2] * a[2] + a[3] * a[3]) * (a[0] * a[5] - a[4] * a[1])
                                + (a[4] * a[4] + a[5] * a[5]) * (a[0] * a[3] - a[2] * a[1]);
                        // The determinant is positive when d lies inside the circumcircle of a
                        // counter-clockwise triangle. Multiplying by the orientation covers both
                        // windings, and a point exactly on the circle passes.
                        assertFalse("in circumcircle of " + shape, det * shape.crossProduct(v[0], v[1], v[2]) > 0);
                    }
                }
            }
        }
        for (int frame = 0; frame <= 60; frame++) {
            // Renders 61 frames at 30 fps, at frame × 1000 / 30 ms, so the last one lands at 2000
            // ms, one full cycle. The check below reads each point's u and v for that time.
            FrameRenderer.getInstance().render(sequence, 2000, 30, frame * 1000f / 30, Bitmap.Config.ALPHA_8);
            for (ShapeDrawer shape : sequence.shapes) {
                TouchPoint a = shape.vertexA, b = shape.vertexB, c = shape.vertexC;
                // Signed area of the moved triangle. Its sign must match the rest triangle's
                // orientation, otherwise the triangle has folded over.
                float moving = (a.u - c.u) * (b.v - c.v) - (b.u - c.u) * (a.v - c.v);
                assertTrue("fold at frame " + frame, moving * shape.crossProduct(a, b, c) > 0);
            }
        }
    }
}
