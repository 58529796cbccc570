/*
 * Renders a project's warped photo into an MP4 of durationMs at 30 frames per second on a
 * background thread. onPreExecute sets totalFrames and shows a progress dialog; doInBackground
 * sizes the video, builds a FrameSequence, cross-fades two renders for each frame, adds the still
 * layer and an optional watermark, and feeds the encoder. onPostExecute closes the dialog and
 * opens the share screen. When listener is set, it is cast to ToastMessenger for messages and
 * navigation.
 */
package app.encoder;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;
import android.view.WindowManager;

import app.warp.core.frames.FrameSequence;
import app.ui.listeners.ToastMessenger;
import app.warp.mesh.ProjectData;
import app.warp.mesh.TouchPoint;

import com.tortatra.photovideomaker.activity.ShareActivity;

import java.io.File;

public class VideoExportTask extends AsyncTask<Object, Integer, Object>{

  public Context context;
  public ExportListener listener;
  public ProjectData project;
  public boolean showWatermark = true;
  public String path;
  public File outputFile;
  public boolean running = false;

  public int durationMs = 2000;
  public ProgressDialog progressDialog;

  public int totalFrames;
  public int maxDimension;

  public VideoExportTask(Context context, ProjectData project){
    this.context = context;
    this.project = project;
    // The longer side of the project keeps this length in the video, and the other side is scaled
    // to match.
    maxDimension = project.getWidth() > project.getHeight() ? project.getWidth() : project.getHeight();
  }


  public void showProgressDialog() {

    // The dialog is built once and reused, and it cannot be cancelled by the user.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(context);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setCancelable(false);
      progressDialog.setProgress(0);
      progressDialog.setMax(100);
      progressDialog.setTitle("Motion Video Save");
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    progressDialog.show();
  }
  @Override
  public void onCancelled() {
    super.onCancelled();
    // A cancel requested from doInBackground ends here rather than in onPostExecute.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    progressDialog = null;
    running = false;
    if (listener != null) {
      ((ToastMessenger) listener).showToast("Cancelado");
    }
  }
  @Override
  public Object doInBackground(Object... params) {
    // params[0] is the output path and the optional params[1] is the watermark bitmap; an existing
    // file at the path is deleted first.
    path = (String)params[0];
    outputFile = new File(path);
    Bitmap watermark = null;
    if(params.length > 1)
      watermark = (Bitmap) params[1];
    if (outputFile.exists())
      outputFile.delete();
    VideoEncoder encoder = null;
    try {

      int width;
      // For a 1000x1500 project, maxDimension is 1500, width is round(0.667 * 1500) = 1000 and
      // height is 1500.
      if (project.getWidth() > project.getHeight()) {
        width = maxDimension;
      } else {
        float factor = (float) project.getWidth() / project.getHeight();
        width = Math.round(factor * maxDimension);

      }
      // Odd sizes are rounded up to the next even number, so 999 becomes 1000.
      if (width % 2 != 0) {
        width++;
      }

      int height;
      if (project.getWidth() < project.getHeight()) {
        height = maxDimension;
      } else {
        float factor = (float) project.getHeight() / project.getWidth();
        height = Math.round(factor * maxDimension);
      }
      if (height % 2 != 0) {
        height++;
      }
      // The rate of 30 here matches the 30 used for totalFrames and frame times.
      encoder = new VideoEncoder(outputFile, width, height, 30, durationMs);

      //Add text reference in video
      // The watermark is optional: without one, none is drawn.
      float factorText = watermark == null ? 0 : (float) watermark.getHeight() / watermark.getWidth();

      // The watermark is 15% of the longer side but at least 80 px wide, so 1500 gives 225 and 400
      // gives 80; its height keeps the source aspect ratio.
      float maxWatermark = (width > height ? width : height) * .15f;
      if(!(maxWatermark >= 80 )){
        maxWatermark = 80F;
      }
      int textWidth = Math.round(maxWatermark);
      int textHeight = Math.round(factorText * maxWatermark);

      if (watermark != null) {
        watermark = Bitmap.createScaledBitmap(watermark, textWidth, textHeight, true);
      }
      Paint paintGradient = new Paint(Paint.FILTER_BITMAP_FLAG);
      paintGradient.setFilterBitmap(true);

      Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
      paint.setFilterBitmap(true);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(Color.WHITE);
      // The gradient runs from white at x = 0 to transparent at width / 2 and is clamped, so the
      // right half of the band stays clear.
      paint.setShader(new LinearGradient(0, textHeight, width /2, textHeight,
              Color.WHITE, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP));



      Bitmap bitmap = Bitmap.createScaledBitmap(project.photo, width, height, true);
      // factor maps project coordinates to video pixels and is applied to the overlay size and to
      // each touch point.
      float factor = (float)width / project.getWidth();
      Bitmap overlay = null;
      if(project.bitmap != null) {
        overlay = Bitmap.createScaledBitmap(project.bitmap,
            Math.round((float) project.bitmap.getWidth() * factor),
            Math.round((float) project.bitmap.getHeight() * factor), true);
      }
      FrameSequence frameSequence = new FrameSequence(ImageUtils.buildBase(bitmap, overlay , Bitmap.Config.ARGB_8888));
      for (TouchPoint p : project.touchPoints) {
        TouchPoint tp = p.scaled(factor);
        frameSequence.addPoint(tp);
      }

      frameSequence.setOverlay(ImageUtils.buildBase(bitmap, overlay, Bitmap.Config.ARGB_8888));

      Paint paint1 = new Paint(Paint.FILTER_BITMAP_FLAG);

      Bitmap overlayFrameSequence = frameSequence.toBitmap(Bitmap.Config.ARGB_8888);

      // The still layer, the sequence bitmap with buildOverlay drawn on top, is built once and
      // reused for every frame.
      Bitmap cacheImage = Bitmap.createBitmap(overlayFrameSequence);
      Canvas merged = new Canvas(cacheImage);
      Bitmap syncRender = ImageUtils.buildOverlay(bitmap, overlay, Bitmap.Config.ARGB_8888);
      merged.drawBitmap(syncRender, 0f ,0f, paint1);

      Paint s2Paint = new Paint(Paint.FILTER_BITMAP_FLAG);
      s2Paint.setFilterBitmap(true);
      s2Paint.setAntiAlias(true);

      Bitmap export = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

      Canvas exportCanvas = new Canvas(export);

      for (int f = 0; f < totalFrames; f++) {
        // Each frame starts from the bare photo, so no earlier frame shows through its layers.
        export.eraseColor(Color.TRANSPARENT);
        exportCanvas.drawBitmap(bitmap, 0f, 0f, paint1);
        // Frame 45 falls at 1500 ms, and its partner render comes at (1500 + 1000) % 2000 = 500
        // ms.
        float frameTime = (f * 1000f) / 30f;

        // Two renders half a cycle apart are cross-faded to make the loop seamless.
        Bitmap cacheImageSeq = FrameRenderer.getInstance().render(frameSequence, durationMs, 30, frameTime,
            Bitmap.Config.ARGB_8888);
        float frameTimeOffset = ((frameTime + (durationMs / 2f)) % durationMs);
        Bitmap cacheImageSeq2 = FrameRenderer.getInstance().render(frameSequence, durationMs, 30, frameTimeOffset,
            Bitmap.Config.ARGB_8888);



        // At 1500 ms and 500 ms the alphas are 127 and 128, so the two weights add up to about 255
        // throughout the loop.
        s2Paint.setAlpha(FrameRenderer.getInstance().computeAlpha(durationMs, frameTime));
        exportCanvas.drawBitmap(cacheImageSeq, 0f, 0f, s2Paint);

        s2Paint.setAlpha(FrameRenderer.getInstance().computeAlpha(durationMs, frameTimeOffset));
        exportCanvas.drawBitmap(cacheImageSeq2, 0f, 0f, s2Paint);

        // The still layer and the watermark are drawn opaque over both renders.
        exportCanvas.drawBitmap(cacheImage, 0f, 0f, paint1);

        if(showWatermark && watermark != null) {
          // The watermark sits inset by 10% of its width, and the band reaches 5 px beyond it at
          // top and bottom.
          float offset = maxWatermark*0.1f;
          // The band is the white gradient that fades out towards the middle.
          exportCanvas.drawRect(0, offset -5, width, offset + watermark.getHeight() + 5, paint);
          exportCanvas.drawBitmap(watermark, offset, offset, paint1);
        }

        encoder.drawFrame(export);
        // Progress carries the zero-based frame index and the total.
        publishProgress(f, totalFrames);
      }

      // The scanner call below needs the released, complete file.
      encoder.release();


      // The video is entered in MediaStore only after every frame has been encoded and the encoder
      // released.
      // MediaStore takes no file path (_data) from apps since API 29: the scanner enters the file.
      MediaScannerConnection.scanFile(context, new String[]{outputFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
    } catch (Exception e){
      e.printStackTrace();
      // The encoder lets go of its file whatever failed.
      if (encoder != null) {
        try {
          encoder.release();
        } catch (Exception releaseError) {
          releaseError.printStackTrace();
        }
      }
      // cancel(true) makes onCancelled run in place of onPostExecute; without a listener no cancel
      // happens, and onPostExecute still runs.
      if( listener != null){
        ((ToastMessenger) listener).showToast(e.getMessage());
        cancel(true);
      }
    }

    return null;
  }

  @Override
  public void onPostExecute(Object o) {
    super.onPostExecute(o);
    // After closing the dialog, this clears the activity's exportTask, starts ShareActivity with
    // the file path under "path", and shows the interstitial only if it has loaded.
    if (progressDialog != null) {
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
    progressDialog = null;
    running = false;
    if(listener != null) {
      ToastMessenger callback = (ToastMessenger) listener;
      callback.initialActivity.exportTask = null;
      Intent intent = new Intent(callback.activity.getApplicationContext(), ShareActivity.class);
      intent.putExtra("path", outputFile.getAbsolutePath());
      callback.activity.startActivity(intent);
      if (callback.activity.interstitialAd != null && callback.activity.interstitialAd.isLoaded()) {
        callback.activity.interstitialAd.show();
      } else {
        Log.d("TAG", "The interstitial wasn't loaded yet.");
      }
    }
  }

  @Override
  public void onPreExecute() {
    super.onPreExecute();
    // onPreExecute runs before doInBackground, so the loop reads this count; 2000 ms gives 60
    // frames.
    totalFrames = Math.round((durationMs * 30) / 1000f);

    showProgressDialog();
    running = true;
  }

  @Override
  public void onProgressUpdate(Integer[] values) {
    super.onProgressUpdate(values);
    if (progressDialog != null) {
      // The percent counts finished frames, so index 29 of 60 shows 50.
      progressDialog.setProgress(Math.round(((values[0] + 1) / (float) totalFrames) * 100f));
    }
    if(listener != null)
    Log.w("------INFO", "SALVANDO FRAME " + (values[0] + 1) + " DE " + values[1]);
  }

  /**
   * The interface declares nothing, yet the code casts listener to ToastMessenger, so any listener
   * that is set must be one.
   */
  public static interface ExportListener {
  }
}
