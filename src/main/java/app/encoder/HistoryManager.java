/*
 * Keeps an undo stack of HistoryEntry records, each tagged with the frameCount value current when
 * it was added, so that one add call yields one group. Every add pushes, clears the redo stack,
 * trims the oldest group once the limit is reached, and then advances frameCount. An entry holds
 * only its index.
 */
package app.encoder;

import android.graphics.Bitmap;

import app.warp.mesh.TouchPoint;

import java.util.List;
import java.util.Stack;

public class HistoryManager {


    public static HistoryManager instance;
    public int frameCount = 0;
    public int maxFrames = 30;
    public Stack<HistoryEntry> frames = new Stack<>();
    public Stack<HistoryEntry> redoFrames = new Stack<>();


    public HistoryManager() {
        reset();
    }

    // Drops the oldest group of entries that share one index.
    public final void trimHistory() {
        try {
            // Once frameCount reaches maxFrames, the limit rises by one and the bottom group is
            // dropped.
            if (frameCount >= maxFrames) {
                maxFrames++;
                // Stack extends Vector, so index 0 is the oldest entry; for [0, 0, 1] both 0
                // entries are removed. If the stack empties, get(0) throws and the catch ends the
                // trim.
                while (frames.remove(0).index == frames.get(0).index) {
                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * maxFrames is restored here as well, because trimHistory raises it.
     */
    public void reset() {
       frameCount = 0;
       redoFrames.clear();
       frames.clear();
       maxFrames = 30;
    }

    public void addBitmap(Bitmap mask, Bitmap layer, boolean init) {
        frames.push(new HistoryEntry(frameCount, mask, init));
        redoFrames.clear();
        trimHistory();
        frameCount++;
    }

    public void addFrames(List<TouchPoint> points, boolean init) {

        try {

            for(TouchPoint p:points) {
                // Every point in one call shares the same index, so trimHistory drops them
                // together.
                frames.push(new HistoryEntry(frameCount, p, init));
            }
            redoFrames.clear();
            trimHistory();
            frameCount++;
        } catch (Exception e){}

    }

    public void addFrame(TouchPoint point, boolean init) {

            frames.push(new HistoryEntry(frameCount, point, init));
            redoFrames.clear();
            trimHistory();
            frameCount++;
    }


    public static class HistoryEntry {
        public int index = -1;



        public HistoryEntry(int index, TouchPoint point, boolean init) {
            this.index = index;
        }

        public HistoryEntry(int index, Bitmap mask, boolean init) {
            this.index = index;
        }
    }
}
