package app.warp.mesh;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A vertex of the warp mesh. x,y is where the point rests in the photo, nextX,nextY is the target
 * of its motion arrow, and u,v is where the frame being rendered draws it. A fixed point (a corner
 * of the mesh or an anchor) never moves.
 */
public class TouchPoint {
    public long id = -1;
    public float x, y;
    public float nextX, nextY;
    public float u, v;
    public float prevX, prevY;
    public boolean fixed;
    public boolean selected = false;

    public TouchPoint(float x, float y, boolean fixed) {
        // A fixed point's target is its own position, so its arrow has length zero.
        this(x, y, x, y);
        this.fixed = fixed;
    }

    public TouchPoint(float x, float y, float nextX, float nextY) {
        this.x = x;
        this.y = y;
        this.nextX = nextX;
        this.nextY = nextY;
        this.u = x;
        this.v = y;
        this.prevX = x;
        this.prevY = y;
    }

    public void moveTo(float targetX, float targetY) {
        // Only the target moves; the rest position x,y stays.
        this.nextX = targetX;
        this.nextY = targetY;
    }

    public double distanceTo(TouchPoint other) {
        // The distance is measured between rest positions; targets play no part.
        return Math.hypot(other.x - x, other.y - y);
    }

    /**
     * A copy with every coordinate multiplied by factor, for example from project pixels to video
     * pixels.
     */
    public TouchPoint scaled(float factor) {
        // u,v and prevX,prevY start from the scaled rest position, and selected is not copied.
        TouchPoint point = new TouchPoint(x * factor, y * factor, nextX * factor, nextY * factor);
        point.fixed = fixed;
        point.id = id;
        return point;
    }

    /**
     * The dot: blue for an anchor, red for a motion point, yellow while selected. Its size is
     * divided by scale so that it looks the same on screen at every zoom.
     */
    public void drawPoint(Canvas canvas, int alpha, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selected ? Color.YELLOW : (fixed ? Color.BLUE : Color.RED));
        paint.setAlpha(alpha);
        // Example: at scale 2 the radius is 3 canvas units, which shows as 6 on screen.
        canvas.drawCircle(x, y, 6f / scale, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f / scale);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(x, y, 6f / scale, paint);
    }

    /**
     * The motion arrow from the point to its target, with a head at the target.
     */
    public void drawHandle(Canvas canvas, int alpha, float scale) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f / scale);
        paint.setColor(Color.GREEN);
        paint.setAlpha(alpha);
        canvas.drawLine(x, y, nextX, nextY, paint);
        // With the target on the point, atan2(0,0) is 0, so a head still draws, pointing right.
        double angle = Math.atan2(nextY - y, nextX - x);
        float head = 12f / scale;
        Path path = new Path();
        path.moveTo(nextX, nextY);
        // The head's sides run back from the target, 30 degrees either side of the arrow and
        // 12/scale long.
        path.lineTo((float) (nextX - head * Math.cos(angle - Math.PI / 6)), (float) (nextY - head * Math.sin(angle - Math.PI / 6)));
        path.lineTo((float) (nextX - head * Math.cos(angle + Math.PI / 6)), (float) (nextY - head * Math.sin(angle + Math.PI / 6)));
        path.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TouchPoint)) {
            return false;
        }
        TouchPoint other = (TouchPoint) obj;
        // Points are equal by rest position only; id, target and fixed play no part. contains and
        // removeAll rely on this.
        return other.x == x && other.y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
