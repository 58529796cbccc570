/*
 * Computes a fade alpha for a point in time and renders one frame of a FrameSequence. Rendering
 * moves each non-fixed touch point's u and v part of the way toward its target and draws the
 * non-fixed shapes onto a new bitmap. One shared instance, reached through getInstance, holds the
 * maxAlpha and fadePercent settings that computeAlpha reads.
 */
package app.encoder;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.warp.core.frames.FrameSequence;
import app.warp.mesh.ShapeDrawer;
import app.warp.mesh.TouchPoint;

public class FrameRenderer {
  public static FrameRenderer instance;
  public int maxAlpha = 255;
  public int fadePercent = 50;


  public static FrameRenderer getInstance(){
    if(instance == null)
      instance = new FrameRenderer();
    return instance;
  }

  // Fades in over the first fadePercent of the duration and out over the last fadePercent.
  public int computeAlpha(int durationMS, float time){
    // The product is divided as integers before it becomes a float, so with defaults 2000 * 50 /
    // 100 gives 1000 ms and the increment below is 255 / 1000 = 0.255 per ms.
    float fadeLength = durationMS * fadePercent / 100;

    float increment = (float)maxAlpha / fadeLength;

    // With defaults, time 1500 gives fadeOutStart 1000 and an offset of round(-500 * 0.255) =
    // -128, so the result is 127, while time 500 gives round(127.5) = 128.
    if(time >= durationMS - fadeLength ){
      float fadeOutStart = ( durationMS - fadeLength);
      int alphaOffset = Math.round( (fadeOutStart -time) * increment );
      return maxAlpha + alphaOffset;
    } else if(time < fadeLength  ){
      return Math.round(increment * time) ;
    } else {
      return maxAlpha;
    }
  }


  public Bitmap render(FrameSequence base, int durationMS, float framesPerSecond, float time,
                       Bitmap.Config config){

    // A duration of 2000 ms at 30 fps gives 60 frames, and time 1000 falls on frame 30.
    int totalFrames = (int) Math.ceil(durationMS * framesPerSecond / 1000);
    int currentFrame = (int) Math.ceil(time * framesPerSecond / 1000);

    // With a span of 1 the start is 2 * x - nextX, the point mirrored through nextX, and u runs
    // from there at frame 0 to nextX at the last frame; this overwrites the shared points on every
    // call.
    float frameTimeSpan = 1;
    for(TouchPoint p:base.points){
      if(!p.fixed) {

        // Interpolate each movable point from its mirrored start towards its target.
        float initialX = p.x - ((p.nextX - p.x) / frameTimeSpan);
        float initialY = p.y - ((p.nextY - p.y) / frameTimeSpan);

        float interpLength = (p.nextX - initialX) / (float)totalFrames * currentFrame;

        p.u = initialX + interpLength;
        p.v = initialY + (p.nextY - initialY) / totalFrames * currentFrame;
      }
    }

    Bitmap baseFrame = Bitmap.createBitmap(base.image.getWidth(), base.image.getHeight(),
        config);
    Canvas canvas = new Canvas(baseFrame);

    for(ShapeDrawer s:base.shapes){
      // Only shapes whose isFixed() is false are drawn.
      if(!s.isFixed()){
        s.draw(canvas,config);
      }
    }

    return baseFrame;
  }
}
