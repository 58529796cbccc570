/*
 * Fills the history past its limit: one batch of two points plus 29 single points gives 31
 * entries. Each further change, whether a point or a bitmap, must then leave 30 entries, with the
 * first entry's index moving up by one each time.
 */
package app.encoder;

import static org.junit.Assert.assertEquals;

import app.warp.mesh.TouchPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    @Test
    public void pastTheLimitOnlyTheOldestChangeIsDropped() {
        HistoryManager history = new HistoryManager();
        history.addFrames(List.of(new TouchPoint(1, 1, false), new TouchPoint(2, 2, false)), true);
        for (int i = 1; i < 30; i++) {
            history.addFrame(new TouchPoint(i, 0, false), true);
        }
        assertEquals(31, history.frames.size());
        history.addFrame(new TouchPoint(0, 5, true), true);
        assertEquals(30, history.frames.size());
        assertEquals(1, history.frames.get(0).index);
        history.addBitmap(null, null, true);
        assertEquals(30, history.frames.size());
        assertEquals(2, history.frames.get(0).index);
    }
}
