/*
 * Round-trips a project through ProjectDatabase. It saves the title, size and time, and inserts
 * three points: an arrow that is then moved, an anchor, and a point that is deleted again. It also
 * stores a mask smaller than the photo, then reads the project back by id and checks the stored
 * values and the mask after prepare.
 */
package com.slideshow.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.encoder.ImageUtils;
import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseTest {

    @Test
    public void projectWithItsPointsAndMaskRoundTrips() {
        // Clearing the singleton keeps getInstance from handing back a database left over from an
        // earlier test.
        ProjectDatabase.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        ProjectDatabase database = ProjectDatabase.getInstance(context);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ProjectData project = new ProjectData("Project_7", photo, ImageUtils.saveBitmap(context, photo, "Project_7"));
        project.setSize(40);
        project.save(database);
        assertTrue(project.id > 0);
        TouchPoint arrow = new TouchPoint(5, 6, false);
        project.insertPoint(database, arrow);
        arrow.moveTo(9, 8);
        project.updatePoint(database, arrow);
        TouchPoint anchor = new TouchPoint(20, 10, true);
        project.insertPoint(database, anchor);
        TouchPoint gone = new TouchPoint(30, 20, false);
        project.insertPoint(database, gone);
        project.deleteFrames(database, List.of(gone));
        Bitmap mask = Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.RED);
        mask.setPixel(19, 14, Color.TRANSPARENT);
        project.bitmap = mask;
        project.saveBitmap(database);
        // The second save after setTime must update the existing row; the single-row count below
        // checks this.
        project.setTime(2500);
        project.save(database);

        ProjectData stored = database.getProject(project.id);
        assertEquals(1, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "tb_projeto"));
        assertEquals("Project_7", stored.title);
        assertEquals(40, stored.size);
        assertEquals(2500, stored.time);
        assertEquals(2, stored.touchPoints.size());
        TouchPoint first = stored.touchPoints.get(0);
        assertEquals(arrow.id, first.id);
        // The stored arrow keeps both its start and its moved end, which shows updatePoint wrote
        // the move.
        assertEquals(List.of(5f, 6f, 9f, 8f), List.of(first.x, first.y, first.nextX, first.nextY));
        assertFalse(first.fixed);
        assertEquals(anchor, stored.touchPoints.get(1));
        assertTrue(stored.touchPoints.get(1).fixed);

        stored.prepare(context);
        assertEquals(Color.GRAY, stored.photo.getPixel(39, 29));
        // After prepare, the 20x15 mask comes back at the photo's 40x30 size. Red stays inside,
        // and the transparent corner pixel is still transparent at the scaled corner.
        assertEquals(40, stored.bitmap.getWidth());
        assertEquals(30, stored.bitmap.getHeight());
        assertEquals(Color.RED, stored.bitmap.getPixel(10, 10));
        assertEquals(0, Color.alpha(stored.bitmap.getPixel(39, 29)));
        // An id with no row gives null, not an empty project.
        assertNull(database.getProject(project.id + 1));
    }
}
