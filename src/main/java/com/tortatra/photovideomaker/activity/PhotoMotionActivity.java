package com.tortatra.photovideomaker.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.data.AlbumResources;
import app.encoder.AppState;
import app.encoder.HistoryManager;
import app.encoder.ImageUtils;
import app.encoder.MotionEditor;
import app.encoder.OverlayManager;
import app.ui.listeners.AdListener;
import app.ui.listeners.AdLoadListener;
import app.ui.listeners.CanvasClickListener;
import app.warp.mesh.ProjectData;
import app.warp.mesh.ShapeDrawer;
import app.warp.mesh.TouchPoint;

import com.slideshow.core.data.ProjectDatabase;

import integration.ads.mediation.AdManager;
import integration.ads.mediation.AdType;
import integration.ads.mediation.events.EventsManager;
import integration.ads.mediation.logger.BaseLogger.AdPlacement;
import integration.ads.mediation.utils.AdRequestFactory;
import integration.ads.tracking.AdEvent;
import integration.helper.AdHelper;

import com.facebook.ads.InterstitialAd;
import com.tortatra.photovideomaker.R;
import com.tortatra.photovideomaker.views.LupaImageView;
import com.tortatra.photovideomaker.views.ZoomImageView;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Editing state lives in public fields, so the nested handlers can read and change it through the
 * activity reference they are given.
 */
public class PhotoMotionActivity extends AppCompatActivity {
    /**
     * Only keeps a reference to the activity. onCreate stores one in activityCallback after the
     * image load has started.
     */
    public class ActivityHolder implements ActivityCallback {
        public final PhotoMotionActivity activity;

        public ActivityHolder(PhotoMotionActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Installed as editor.callback in onCreate. The play button casts editor.callback back to this
     * type to reach the activity, so the callback must stay a CircleDrawCallback for that cast to
     * succeed.
     */
    public class CircleDrawCallback implements MotionEditor.DrawCallback {
        public final PhotoMotionActivity activity;

        public CircleDrawCallback(PhotoMotionActivity activity) {
            this.activity = activity;
        }

        /**
         * Draws the given brush bitmap centred on a transparent bitmap the size of the last
         * rendered result, shows it in the static previewImage, and hides it one second later.
         */
        public void showCirclePreview(int previewRadius, Bitmap canvas) {
            // Sizes come from resultBitmap, so renderCanvas must have run at least once with a
            // loaded project before this is called.
            Bitmap bitmap = Bitmap.createBitmap(this.activity.resultBitmap.getWidth(), this.activity.resultBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas previewCanvas = new Canvas(bitmap);
            // Centring example: result 1080x810 and brush 200x200 give left = 540 - 100 = 440 and
            // top = 405 - 100 = 305.
            float left = ((float) bitmap.getWidth()) / 2.0f - ((float) canvas.getWidth()) / 2.0f;
            float top = ((float) bitmap.getHeight()) / 2.0f - ((float) canvas.getHeight()) / 2.0f;
            Paint paint = new Paint(1);
            paint.setFilterBitmap(true);
            paint.setAlpha(MotionEditor.getBrushAlpha());
            previewCanvas.drawBitmap(canvas, left, top, paint);
            PhotoMotionActivity.previewImage.setImageBitmap(bitmap);
            // Shown again, since an earlier preview may have hidden it.
            PhotoMotionActivity.previewImage.setVisibility(View.VISIBLE);
            // Every call posts its own hide runnable on a new Handler, one second after that call.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void run() {
                    PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                }
            }, 1000L);
            Log.w("------imagemCirculo", "" + bitmap);
        }

        /**
         * Shows a 50-pixel-tall band across the full result width with the strip bitmap on it. A
         * null strip instead turns pinch zoom off and re-renders the canvas.
         */
        @SuppressLint({"WrongConstant"})
        public void showStripPreview(int previewThickness, Bitmap stripBitmap) {
            if (stripBitmap != null) {
                // The band height is fixed at 50 pixels, whatever the strip's own height.
                Bitmap bitmap = Bitmap.createBitmap(this.activity.resultBitmap.getWidth(), 50, Bitmap.Config.ARGB_8888);
                Canvas previewCanvas = new Canvas(bitmap);
                // The whole band is first filled with black at the brush alpha, so the preview
                // shows the same transparency the brush uses.
                previewCanvas.drawColor(Color.argb(MotionEditor.getBrushAlpha(), 0, 0, 0));
                // The x offset uses integer halves. With a 1080-wide band and a 300-wide strip it
                // is 540 - 150 = 390, and y is 25, so the strip's top edge sits on the band's
                // middle line.
                previewCanvas.drawBitmap(stripBitmap, (float) ((bitmap.getWidth() / 2) - (stripBitmap.getWidth() / 2)), (float) (bitmap.getHeight() / 2), null);
                PhotoMotionActivity.previewImage.setImageBitmap(bitmap);
                PhotoMotionActivity.previewImage.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhotoMotionActivity.previewImage.setVisibility(View.GONE);
                    }
                }, 1000L);
                Log.w("--------imagemCirculo", "" + bitmap);
                return;
            }
            this.activity.zoomView.setZoomAtivado(false);
            this.activity.renderCanvas();
        }
    }

    public class LoadImageTask extends AsyncTask<Uri, Integer, Uri> {
        /**
         * Runs nothing heavy in the background. It only records the URI in the static sourceUri
         * and passes it through to onPostExecute.
         */
        @Override
        @SuppressLint({"WrongThread"})
        public Uri doInBackground(Uri... uris) {
            Uri source = uris[0];
            PhotoMotionActivity.sourceUri = source;
            return source;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * loadImage runs here, on the main thread, because it creates the project and updates
         * views.
         */
        @Override
        public void onPostExecute(Uri uri) {
            PhotoMotionActivity.this.loadImage(uri);
        }
    }

    /**
     * Handles the connectivity broadcast registered in onCreate. On the first connected network it
     * starts loading interstitial ads once, and adShown stops it from reloading until a broadcast
     * finds no connected network.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        public final PhotoMotionActivity outer = PhotoMotionActivity.this;

        /**
         * Walks all networks from getAllNetworkInfo and acts only on the first one whose state is
         * CONNECTED.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
                if (netInfoArr != null) {
                    for (int i = 0; i < netInfoArr.length; i++) {
                        if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                            // adShown is set after the loads start, so later broadcasts during the
                            // same connected period skip this block.
                            if (!PhotoMotionActivity.this.adShown) {
                                // Any earlier ad object is destroyed first, so only one
                                // interstitial instance is held at a time.
                                if (PhotoMotionActivity.this.interstitialAd != null) {
                                    PhotoMotionActivity.this.interstitialAd.destroy();
                                    PhotoMotionActivity.this.interstitialAd = null;
                                }
                                // The dialog is not cancelable. It stays up until code outside
                                // this method dismisses it.
                                PhotoMotionActivity.this.progressDialog = new ProgressDialog(PhotoMotionActivity.this);
                                PhotoMotionActivity.this.progressDialog.setMessage("Ads Loading...");
                                PhotoMotionActivity.this.progressDialog.setCancelable(false);
                                PhotoMotionActivity.this.progressDialog.show();
                                PhotoMotionActivity.this.interstitialAd = new InterstitialAd(PhotoMotionActivity.this, "YOUR_PLACEMENT_ID");
                                PhotoMotionActivity.this.interstitialAd.setAdListener(new AdListener(this));
                                PhotoMotionActivity.this.interstitialAd.loadAd();
                                // The second ad path is set up with its own SDK init, listener and
                                // load call, next to the first ad object.
                                AdHelper.initSdk(PhotoMotionActivity.this, "YOUR_APP_KEY", AdType.INTERSTITIAL);
                                AdHelper.setInterstitialListener(new AdLoadListener(this));
                                AdHelper.loadInterstitialAd();
                                PhotoMotionActivity.this.adShown = true;
                            }
                            // Returning here skips the reset below, so adShown stays true while
                            // any network is connected.
                            return;
                        }
                    }
                }
            }
            // Reached when the manager is null, the array is null, or no network is connected.
            // Clearing the flag lets the next connected broadcast load ads again.
            PhotoMotionActivity.this.adShown = false;
        }
    }

    /**
     * loadProject assigns one of these to overlayManager.listener each time a project is loaded.
     */
    public class OverlayChangeListener implements OverlayManager.OverlayListener {
        public final PhotoMotionActivity activity;

        public OverlayChangeListener(PhotoMotionActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Saves the project's current bitmap off the main thread. applyScaledBitmap sets
     * project.bitmap just before starting it.
     */
    public class SaveProjectTask extends AsyncTask<Object, Integer, String> {
        public final PhotoMotionActivity activity;

        public SaveProjectTask(PhotoMotionActivity activity) {
            this.activity = activity;
        }

        /**
         * The argument array is ignored. The save goes through the activity's shared
         * ProjectDatabase helper.
         */
        @Override
        public String doInBackground(Object... notused) {
            this.activity.project.saveBitmap(this.activity.databaseHelper);
            return null;
        }
    }

    /**
     * Re-renders on every scale step, because renderCanvas divides dash lengths, stroke widths and
     * the brush radius by the current zoom.
     */
    public class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        public final PhotoMotionActivity activity;

        public ScaleHandler(PhotoMotionActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            this.activity.renderCanvas();
            return super.onScale(detector);
        }
    }

    /**
     * Turns touches on the zoom view into edits. It returns false, letting the event pass on,
     * while no project is ready, while the editor is busy playing, and for actions other than
     * down, move and up.
     */
    public class TouchHandler implements View.OnTouchListener {
        public final PhotoMotionActivity activity;

        public TouchHandler(PhotoMotionActivity activity) {
            this.activity = activity;
        }

        /**
         * Handles only ACTION_DOWN (0), ACTION_MOVE (2) and ACTION_UP (1). Each handled action
         * ends with a render and returns true.
         */
        @Override
        @SuppressLint({"WrongConstant", "NewApi"})
        public boolean onTouch(View v, MotionEvent event) {
            if (this.activity.ready) {
                Rect imageBounds = this.activity.zoomView.getDrawable().getBounds();
                int widthDiff = (this.activity.zoomView.getWidth() - imageBounds.right) / 2;
                int heightDiff = (this.activity.zoomView.getHeight() - imageBounds.bottom) / 2;
                // editor.busy is set by the play button, so touches do nothing during playback.
                if (!this.activity.editor.busy) {
                    int actionIndex = event.getActionIndex();
                    // Uses the pointer that caused the event, so with several fingers the
                    // coordinates belong to the finger that went down or up.
                    float[] point = new float[]{event.getX(actionIndex), event.getY(actionIndex)};
                    // Map the touch from view coordinates to image coordinates.
                    Matrix inverse = new Matrix();
                    // Inverting the image matrix turns view pixels into bitmap pixels, and the
                    // scroll offset is then added. For example, a pure scale of 2 maps a touch at
                    // (400, 300) to (200, 150).
                    this.activity.zoomView.getImageMatrix().invert(inverse);
                    inverse.postTranslate((float) this.activity.zoomView.getScrollX(), (float) this.activity.zoomView.getScrollY());
                    inverse.mapPoints(point);
                    float zx = point[0];
                    float zy = point[1];
                    // The touch in image coordinates. It is drawn as the active point in mode 2
                    // and is the far corner of the selection in mode 4.
                    TouchPoint zoomPoint = new TouchPoint(zx, zy, true);
                    // The size and speed panels are hidden on every handled touch, so they never
                    // cover the image while editing.
                    this.activity.editor.sizeLayout.setVisibility(View.INVISIBLE);
                    this.activity.editor.speedLayout.setVisibility(View.INVISIBLE);
                    Paint drawPaint = new Paint(1);
                    drawPaint.setStyle(Paint.Style.FILL);
                    drawPaint.setFilterBitmap(true);
                    drawPaint.setColor(Color.RED);
                    float zoom = this.activity.zoomView.getZoomScale();
                    MotionEditor.BrushLayer brushLayer = this.activity.editor.brush;
                    drawPaint.setMaskFilter(brushLayer != null ? brushLayer.createBlurFilter(zoom) : null);
                    // ACTION_DOWN records the start point and sets touching. currentShape is reset
                    // here, and some modes replace it below.
                    if (event.getAction() == 0) {
                        this.activity.touching = true;
                        this.activity.touchDownX = zx;
                        this.activity.touchDownY = zy;
                        this.activity.currentShape = new TouchPoint(zx, zy, true);
                        MotionEditor motionEditor = this.activity.editor;
                        switch (motionEditor.mode) {
                            // Mode 1 adds a new point at the touch unless overlayManager.contains
                            // reports one there. The same currentShape is then moved on drag and
                            // stored on release.
                            case 1:
                                this.activity.currentShape = new TouchPoint(this.activity.touchDownX, this.activity.touchDownY, false);
                                // A new point is written to the database before it joins the frame
                                // sequence, so the project row exists for the updatePoint call on
                                // release.
                                if (!this.activity.overlayManager.contains(this.activity.currentShape)) {
                                    this.activity.project.insertPoint(this.activity.databaseHelper, this.activity.currentShape);
                                    this.activity.overlayManager.frameSequence.addPoint(this.activity.currentShape);
                                }
                                break;
                            // Mode 2 shows the magnifier and makes the touch the active point,
                            // which renderCanvas draws. The point is only stored on release.
                            case 2:
                                this.activity.updateLupaPosition(this.activity.touchDownX, this.activity.touchDownY);
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                this.activity.lupaView.setVisibility(View.VISIBLE);
                                // activePoint is drawn by renderCanvas but is not part of the
                                // frame sequence until ACTION_UP adds it.
                                this.activity.overlayManager.activePoint = zoomPoint;
                                break;
                            // Mode 3 paints into the mask. pendingDraw makes renderCanvas draw the
                            // brush circle, and a copy of the mask taken before the first dab lets
                            // the history store a before-and-after pair.
                            case 3:
                                this.activity.updateLupaPosition(zx, zy);
                                this.activity.editor.pendingDraw = true;
                                this.activity.savedBitmap = MotionEditor.getMaskBitmap();
                                if (this.activity.savedBitmap != null) {
                                    // A mutable copy is needed because drawMaskAt changes the mask
                                    // bitmap in place. Without it, the before and after images in
                                    // the history would be the same object.
                                    this.activity.savedBitmap = this.activity.savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                // The zoom scale is passed along so the dab size can follow the
                                // zoom level.
                                this.activity.editor.drawMaskAt(this.activity.touchDownX, this.activity.touchDownY, this.activity.zoomView.getZoomScale());
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                this.activity.lupaView.setVisibility(View.VISIBLE);
                                break;
                            // Mode 4 starts a new rectangular selection by clearing the old one.
                            // currentShape, set above, is the fixed corner for the drag.
                            case 4:
                                motionEditor.clearSelection();
                                break;
                            // Mode 5 lays down a trail of points while dragging. The first one
                            // goes here, and ACTION_MOVE adds more once the finger has moved far
                            // enough.
                            case 5:
                                this.activity.currentShape = new TouchPoint(this.activity.touchDownX, this.activity.touchDownY, false);
                                // Each new stroke starts a fresh list, also on an existing point.
                                // On ACTION_UP the whole list goes into the history as one entry.
                                this.activity.shapeList = new CopyOnWriteArrayList<>();
                                // If a point already exists at the touch, the list stays empty,
                                // but currentShape is still moved and stored on release.
                                if (!this.activity.overlayManager.contains(this.activity.currentShape)) {
                                    this.activity.project.insertPoint(this.activity.databaseHelper, this.activity.currentShape);
                                    this.activity.overlayManager.frameSequence.addPoint(this.activity.currentShape);
                                    this.activity.shapeList.add(this.activity.currentShape);
                                }
                                break;
                            // Mode 6 erases from the mask, in the same way mode 3 paints: it saves
                            // a copy first, erases at the touch, and renders the brush circle.
                            case 6:
                                this.activity.updateLupaPosition(zx, zy);
                                this.activity.editor.pendingDraw = true;
                                this.activity.savedBitmap = MotionEditor.getMaskBitmap();
                                if (this.activity.savedBitmap != null) {
                                    this.activity.savedBitmap = this.activity.savedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                }
                                this.activity.editor.eraseAt(this.activity.touchDownX, this.activity.touchDownY, this.activity.zoomView.getZoomScale());
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                this.activity.lupaView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else if (event.getAction() == 2) {
                        // ACTION_MOVE before any ACTION_DOWN was seen, for example after a move
                        // with no down, is consumed without changes or a render.
                        if (!this.activity.touching) {
                            return true;
                        }
                        MotionEditor motionEditor = this.activity.editor;
                        switch (motionEditor.mode) {
                            case 1:
                                // Only the coordinates change here. The new position reaches the
                                // database on release.
                                this.activity.currentShape.moveTo(zx, zy);
                                break;
                            case 2:
                                // The magnifier position uses raw view coordinates here, while its
                                // focus uses the image coordinates.
                                this.activity.updateLupaPosition(event.getX(), event.getY());
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                this.activity.overlayManager.activePoint = zoomPoint;
                                break;
                            case 3:
                                this.activity.updateLupaPosition(event.getX(), event.getY());
                                // Each move adds a dab at the new image point, so a fast drag
                                // leaves separate dabs rather than a joined line.
                                this.activity.editor.drawMaskAt(zx, zy, this.activity.zoomView.getZoomScale());
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                break;
                            case 4:
                                // Selects between the down point and the current point, with a
                                // tolerance of 1/zoom. At zoom 4 that is 0.25 image pixels.
                                motionEditor.selectInRange(this.activity.currentShape, zoomPoint, 1.0f / this.activity.zoomView.getZoomScale());
                                boolean found = false;
                                // The delete button is shown only if at least one point in the
                                // frame sequence ended up selected.
                                for (TouchPoint projectPoint : this.activity.overlayManager.frameSequence.points) {
                                    if (projectPoint.selected) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    this.activity.editor.setDeleteButtonVisible(true);
                                    break;
                                }
                                this.activity.editor.setDeleteButtonVisible(false);
                                break;
                            case 5:
                                this.activity.currentShape.moveTo(zx, zy);
                                // A new point starts once the drag reaches sequenceSize/zoom image
                                // pixels from the last one. With sequenceSize 40 and zoom 2, a
                                // point is dropped every 20 pixels.
                                if (this.activity.currentShape.distanceTo(zoomPoint) >= ((double) (this.activity.editor.sequenceSize / this.activity.zoomView.getZoomScale()))) {
                                    // The finished point's final position is written before the
                                    // next point is inserted and added to the sequence and the
                                    // stroke list.
                                    this.activity.project.updatePoint(this.activity.databaseHelper, this.activity.currentShape);
                                    this.activity.currentShape = new TouchPoint(zx, zy, false);
                                    this.activity.project.insertPoint(this.activity.databaseHelper, this.activity.currentShape);
                                    this.activity.overlayManager.frameSequence.addPoint(this.activity.currentShape);
                                    this.activity.shapeList.add(this.activity.currentShape);
                                }
                                break;
                            case 6:
                                this.activity.updateLupaPosition(event.getX(), event.getY());
                                this.activity.editor.eraseAt(zx, zy, this.activity.zoomView.getZoomScale());
                                this.activity.renderCanvas();
                                this.activity.lupaView.focusX = zx;
                                this.activity.lupaView.focusY = zy;
                                break;
                            default:
                                break;
                        }
                    } else if (event.getAction() == 1) {
                        // ACTION_UP ends the gesture and hides the magnifier in every mode, then
                        // commits the edit to the database and the history.
                        this.activity.touching = false;
                        this.activity.lupaView.setVisibility(View.INVISIBLE);
                        MotionEditor motionEditor = this.activity.editor;
                        switch (motionEditor.mode) {
                            case 1:
                                // The dragged point is given its release position, saved, and
                                // recorded as one history frame.
                                this.activity.currentShape.moveTo(zx, zy);
                                this.activity.project.updatePoint(this.activity.databaseHelper, this.activity.currentShape);
                                this.activity.historyManager.addFrame(this.activity.currentShape, true);
                                break;
                            case 2:
                                // The point at the release position is stored and recorded.
                                // Clearing activePoint stops renderCanvas from drawing it as a
                                // separate marker.
                                this.activity.project.insertPoint(this.activity.databaseHelper, zoomPoint);
                                this.activity.overlayManager.frameSequence.addPoint(zoomPoint);
                                this.activity.historyManager.addFrame(zoomPoint, true);
                                this.activity.overlayManager.activePoint = null;
                                break;
                            case 3: {
                                // The finished mask is scaled into project.bitmap and saved in the
                                // background. The history gets the copy taken on ACTION_DOWN and
                                // the current mask.
                                motionEditor.pendingDraw = false;
                                Bitmap currentBitmap = MotionEditor.getMaskBitmap();
                                this.activity.applyScaledBitmap(currentBitmap);
                                this.activity.historyManager.addBitmap(this.activity.savedBitmap, currentBitmap, true);
                                break;
                            }
                            case 4:
                                // The last selection pass uses the release point. Clearing
                                // selectionActive stops renderCanvas from drawing the dashed
                                // rectangle.
                                motionEditor.selectInRange(this.activity.currentShape, zoomPoint, 1.0f / this.activity.zoomView.getZoomScale());
                                this.activity.editor.selectionActive = false;
                                break;
                            case 5:
                                // The last point of the trail is saved, and the whole stroke goes
                                // into the history as one entry.
                                this.activity.currentShape.moveTo(zx, zy);
                                this.activity.project.updatePoint(this.activity.databaseHelper, this.activity.currentShape);
                                this.activity.historyManager.addFrames(this.activity.shapeList, true);
                                break;
                            case 6: {
                                // Same commit as mode 3 but with false as the last history
                                // argument. Any exception from the history call is swallowed, so
                                // the mask still counts as saved.
                                motionEditor.pendingDraw = false;
                                Bitmap currentBitmap = MotionEditor.getMaskBitmap();
                                this.activity.applyScaledBitmap(currentBitmap);
                                try {
                                    this.activity.historyManager.addBitmap(this.activity.savedBitmap, currentBitmap, false);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            }
                            default:
                                break;
                        }
                    } else {
                        // Other actions, such as ACTION_CANCEL, are not consumed. touching and the
                        // magnifier stay as they were.
                        return false;
                    }
                    // One render per handled event, so the view always shows the state after this
                    // touch.
                    this.activity.renderCanvas();
                    return true;
                }
            }
            return false;
        }
    }

    public interface ActivityCallback {
    }

    /**
     * Log tag used when reporting crop errors in onActivityResult.
     */
    public static String TAG = StartActivity.class.getSimpleName();
    /**
     * Set in onCreate, so it refers to the most recently created instance of this screen.
     */
    public static PhotoMotionActivity instance;
    public static RelativeLayout backLayout;
    public static LinearLayout photoLayout;
    public static ImageView playButton;
    /**
     * Static so that CircleDrawCallback and its delayed hide runnables can reach the preview view.
     */
    public static ImageView previewImage;
    public static ImageView saveButton;
    /**
     * Written from the crop result and read by onCreate, which loads it into a new project.
     */
    public static Uri inputUri;
    /**
     * Written by LoadImageTask with the URI it is about to load.
     */
    public static Uri sourceUri;
    public ActivityCallback activityCallback;
    /**
     * Set while interstitial loading has been started for the current connected period.
     * NetworkReceiver clears it when no network is connected.
     */
    public boolean adShown = false;
    public MotionEditor editor;
    public LupaImageView lupaView;
    public Context context = this;
    public ProjectDatabase databaseHelper;
    /**
     * When true, renderCanvas also draws the triangle shapes of the frame sequence.
     */
    public boolean drawingFlag = false;
    public InterstitialAd interstitialAd;
    public HistoryManager historyManager;
    public OverlayManager overlayManager;
    public NetworkReceiver networkReceiver;
    public ProgressDialog progressDialog;
    public RelativeLayout.LayoutParams previewLayoutParams;
    public ZoomImageView zoomView;
    public Bitmap resultBitmap;
    /**
     * Request code matched in onActivityResult to tell a picked image apart from a crop result
     * (69).
     */
    public int REQUEST_CODE_PICK = 1;
    public int STROKE_VALUE = 100;
    public ProjectData project;
    /**
     * False while a project is being set up. TouchHandler and renderCanvas do nothing until
     * loadProject sets it.
     */
    public boolean ready = false;
    /**
     * Copy of the mask taken at ACTION_DOWN in modes 3 and 6, used as the before image in the
     * history.
     */
    public Bitmap savedBitmap;
    /**
     * Points added during one mode-5 stroke. It is replaced at each ACTION_DOWN in that mode and
     * handed to the history on ACTION_UP.
     */
    public List<TouchPoint> shapeList = new CopyOnWriteArrayList<>();
    /**
     * The point being created or dragged by the current gesture. In mode 4 it is the fixed corner
     * of the selection.
     */
    public TouchPoint currentShape;
    /**
     * True between a handled ACTION_DOWN and ACTION_UP. ACTION_MOVE is ignored while it is false.
     */
    public boolean touching = false;
    public float touchDownX;
    public float touchDownY;

    /**
     * The database helper is fetched when the object is built, before onCreate, so it is already
     * set when any load or touch uses it.
     */
    public PhotoMotionActivity() {
        this.databaseHelper = ProjectDatabase.getInstance(this);
    }

    static {
        // Lets AppCompat inflate vector drawables from resources in this process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Chains the two screens: a picked image (REQUEST_CODE_PICK) is sent to the crop activity with
     * request code 69, and a crop result is loaded through LoadImageTask. Result code 96 shows the
     * crop error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. Cancelled results fall through to the error check and are otherwise
        // ignored.
        if (resultCode == -1) {
            if (requestCode == this.REQUEST_CODE_PICK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The crop output always goes to the same file in the cache directory, so each
                    // crop replaces the previous one.
                    Uri cropUri = Uri.fromFile(new File(getCacheDir(), "Photo Video Maker"));
                    Intent cropIntent = new Intent();
                    Bundle cropParams = new Bundle();
                    cropParams.putParcelable("com.yalantis.ucrop.InputUri", uri);
                    cropParams.putParcelable("com.yalantis.ucrop.OutputUri", cropUri);
                    Bundle aspectSettings = new Bundle();
                    // Free-style crop is turned off, so the crop screen keeps its fixed aspect
                    // ratios.
                    aspectSettings.putBoolean("com.yalantis.ucrop.FreeStyleCrop", false);
                    cropParams.putAll(aspectSettings);
                    cropIntent.setClass(this, UCropActivity.class);
                    cropIntent.putExtras(cropParams);
                    startActivityForResult(cropIntent, 69);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_selected_image, 0).show();
                }
            } else if (requestCode == 69) {
                // The cropped file's URI is kept in the static inputUri as well as loaded now, so
                // a later onCreate loads it again.
                inputUri = (Uri) data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                if (inputUri != null) {
                    new LoadImageTask().execute(new Uri[]{inputUri});
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_cannot_retrieve_cropped_image, 0).show();
                }
            }
        }
        // 96 is the error result of the crop activity, and its error extra carries the Throwable
        // whose message is shown.
        if (resultCode == 96) {
            Throwable cropError = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
            Toast toast;
            if (cropError != null) {
                Log.e(TAG, "handleCropError: ", cropError);
                toast = Toast.makeText(getApplicationContext(), cropError.getMessage(), 1);
            } else {
                toast = Toast.makeText(getApplicationContext(), R.string.toast_unexpected_error, 0);
            }
            toast.show();
        }
    }

    /**
     * Order matters here: the views and static fields are bound first, then the shared editor,
     * history and callbacks are set up, and only then is an image loaded, because loadImage and
     * loadProject use historyManager, editor and zoomView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
        // 1024 is the fullscreen window flag, passed as both value and mask.
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_photomotion);
        // The receiver is registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.networkReceiver = new NetworkReceiver();
        registerReceiver(this.networkReceiver, filter);
        // The static instance and views are overwritten on each creation, so they always point at
        // the newest screen.
        instance = this;
        AppState.instance = new AppState(this);
        backLayout = (RelativeLayout) findViewById(R.id.motion_back);
        this.zoomView = (ZoomImageView) findViewById(R.id.motion_zoomimageview);
        previewImage = (ImageView) findViewById(R.id.motion_imageview);
        previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoLayout = (LinearLayout) findViewById(R.id.motion_photo);
        playButton = (ImageView) findViewById(R.id.motion_play);
        saveButton = (ImageView) findViewById(R.id.motion_save);
        AdHelper.createRelativeLayoutParams(this.context, 1080, 200);
        AdHelper.createLinearLayoutParams(this.context, 1080, 200);
        photoLayout.setOnClickListener(new CanvasClickListener(this));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoMotionActivity.this.onBackPressed();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            // Toggles playback: a busy editor is stopped and the icon goes back to play; otherwise
            // playback starts with the project's stored time.
            @Override
            public void onClick(View v) {
                PhotoMotionActivity.this.editor.clearSelection();
                MotionEditor motionEditor = PhotoMotionActivity.this.editor;
                // busy is the play flag, and TouchHandler ignores touches while it is set.
                if (motionEditor.busy) {
                    motionEditor.finishEditing();
                    PhotoMotionActivity.playButton.setImageResource(R.drawable.ic_play);
                } else {
                    motionEditor.busy = true;
                    motionEditor.speedLayout.setVisibility(View.VISIBLE);
                    motionEditor.sizeLayout.setVisibility(View.INVISIBLE);
                    // Without a callback, the flag and panels change but nothing is reloaded or
                    // started.
                    MotionEditor.DrawCallback callback = motionEditor.callback;
                    if (callback != null) {
                        PhotoMotionActivity activity = ((CircleDrawCallback) callback).activity;
                        activity.zoomView.resetZoom();
                        // When editor.mode is 7, zoom is turned off again after the reset, so the
                        // picture cannot be zoomed during playback.
                        if (activity.editor.mode == 7) {
                            activity.zoomView.setZoomAtivado(false);
                        }
                        // Reload the stored resolution and time of the project before playing.
                        ProjectData project = activity.project;
                        // The read holds the project's monitor, so any code that also locks on
                        // this project does not run between setSize and setTime.
                        SQLiteOpenHelper helper = activity.databaseHelper;
                        synchronized (project) {
                            Cursor cursor = helper.getReadableDatabase()
                                    .query("tb_projeto", new String[]{"resolucao", "tempo"}, "id=?",
                                            new String[]{String.valueOf(project.id)}, null, null, "id", null);
                            // If no row has this id, the size and time already in memory are kept.
                            if (cursor != null) {
                                if (cursor.moveToFirst()) {
                                    project.setSize(cursor.getInt(0));
                                    project.setTime(cursor.getInt(1));
                                }
                                cursor.close();
                            }
                        }
                        MotionEditor playEditor = activity.editor;
                        // The seek bar is inverted: the last call sets it to 10000 minus the time.
                        // A time of 3000 gives progress 7000.
                        int time = playEditor.speedValue = activity.project.time;
                        playEditor.speedSeekBar.setProgress(1);
                        playEditor.speedSeekBar.setProgress(2);
                        playEditor.speedSeekBar.setProgress(10000 - time);
                        // The overlay plays at the reloaded project time.
                        OverlayManager overlay = activity.overlayManager;
                        overlay.speed = activity.project.time;
                        overlay.start();
                    }
                    PhotoMotionActivity.playButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            // Stops playback and editing, resets zoom, and opens SaveActivity with the project
            // under the key PROJETO. An interstitial is then shown only if the ad manager reports
            // one ready.
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                PhotoMotionActivity.playButton.setImageResource(R.drawable.ic_play);
                PhotoMotionActivity.this.editor.clearSelection();
                PhotoMotionActivity.this.editor.finishEditing();
                PhotoMotionActivity.this.zoomView.resetZoom();
                // SaveActivity is started before the ad check, so a ready ad appears over the save
                // screen.
                Intent i = new Intent(PhotoMotionActivity.this.getApplicationContext(), SaveActivity.class);
                i.putExtra("PROJETO", PhotoMotionActivity.this.project);
                PhotoMotionActivity.this.startActivity(i);
                // Show the interstitial only when it is ready.
                AdManager ironSource = AdManager.getInstance();
                AdPlacement tag = AdPlacement.API;
                boolean interstitialReady = false;
                boolean available = false;
                try {
                    // In demand-only mode this check logs a message and reports not ready, so no
                    // ad is shown.
                    if (ironSource.interstitialDemandOnly) {
                        ironSource.logger.log(tag,
                                "Interstitial was initialized in demand only mode. Use isISDemandOnlyInterstitialReady instead",
                                3);
                    } else {
                        // Readiness comes from whichever interstitial manager the instance uses. A
                        // missing manager counts as not ready.
                        if (ironSource.useInterstitialManagerV2) {
                            available = ironSource.interstitialManagerV2 != null && ironSource.interstitialManagerV2.isReady();
                        } else {
                            available = ironSource.interstitialManager != null && ironSource.interstitialManager.isReady();
                        }
                        // Each check logs an event whose code depends on the result, together with
                        // general properties built for the request.
                        JSONObject eventData = AdRequestFactory.buildGeneralProperties(false, ironSource.useInterstitialManagerV2, 1);
                        AdEvent event = new AdEvent(available ? 2101 : 2102, eventData);
                        EventsManager.getInstance().logEvent(event);
                        ironSource.logger.log(tag, "isInterstitialReady():" + available, 1);
                        interstitialReady = available;
                    }
                } catch (Throwable e) {
                    ironSource.logger.log(tag, "isInterstitialReady():" + available, 1);
                    ironSource.logger.logException(tag, "isInterstitialReady()", e);
                }
                if (interstitialReady) {
                    AdHelper.showInterstitialAd();
                }
            }
        });
        // No project is loaded yet, so touches and renders stay disabled until loadProject runs.
        this.ready = false;
        Log.w("-------2", "sdfwef");
        previewImage.setVisibility(View.INVISIBLE);
        this.lupaView = (LupaImageView) findViewById(R.id.motion_lupaimageview);
        this.lupaView.setVisibility(View.INVISIBLE);
        this.lupaView.setLayoutParams(AdHelper.createRelativeLayoutParams(this.context, 300, 300));
        // 2 is the hardware layer type, which keeps the zoom view's redraws on a GPU layer.
        this.zoomView.setLayerType(2, null);
        // The history and editor are created once per process and reused, so history from an
        // earlier screen survives until reset is called.
        if (HistoryManager.instance == null) {
            HistoryManager.instance = new HistoryManager();
        }
        this.historyManager = HistoryManager.instance;
        if (MotionEditor.instance == null) {
            MotionEditor.instance = new MotionEditor();
        }
        MotionEditor motionEditor = MotionEditor.instance;
        // The editor is given this activity before init runs, and init is called again by
        // loadProject.
        MotionEditor.activity = this;
        motionEditor.init();
        this.editor = MotionEditor.instance;
        // Both the editor callback and the touch handler must be in place before an image loads,
        // since loadProject triggers a render.
        this.editor.callback = new CircleDrawCallback(this);
        this.zoomView.setScaleListener(new ScaleHandler(this));
        this.zoomView.setOnTouchListener(new TouchHandler(this));
        // Pinch zoom is on only when editor.mode is 7, the value the play handler also checks.
        if (this.editor.mode == 7) {
            this.zoomView.setZoomAtivado(true);
        } else {
            this.zoomView.setZoomAtivado(false);
        }
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            // An image shared to the app with ACTION_SEND is loaded directly, and the history is
            // cleared. This happens only on a fresh start and skips the inputUri load and the
            // permission request.
            if ("android.intent.action.SEND".equals(action) && type != null && type.startsWith("image/")) {
                // The history is reset before loadImage, which resets it again itself.
                this.historyManager.reset();
                loadImage((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                return;
            }
        }
        // Runs on every creation that is not a fresh share, including recreation, so the last
        // cropped URI is loaded again as a new project.
        new LoadImageTask().execute(new Uri[]{inputUri});
        this.activityCallback = new ActivityHolder(this);
        // Request code 2 is the one onRequestPermissionsResult checks.
        ImageUtils.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, getResources().getText(R.string.permissao_titulo).toString(), getResources().getText(R.string.permissao_texto).toString(), 2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_crop) {
            // Crop picks a photo and crops it, as the photo button does.
            photoLayout.performClick();
            return true;
        }
        // The action-bar home button asks before leaving, like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Brings the mask down to project scale before saving. With scale 0.5, a 1080x810 mask is
     * stored as 540x405, and loadProject divides by the scale to get 1080x810 back.
     */
    public void applyScaledBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            this.project.bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(((float) bitmap.getWidth()) * this.project.scale), Math.round(((float) bitmap.getHeight()) * this.project.scale), true);
            // The save runs in the background on the newly assigned project.bitmap.
            new SaveProjectTask(this).execute();
        }
    }

    /**
     * Switches the screen to the given project. Playback and editing of the old project are
     * stopped, the editor is reset, the project id is remembered, the saved mask is restored at
     * full size, and the shared OverlayManager is pointed at the project before the first render.
     */
    @SuppressLint({"WrongConstant"})
    public final void loadProject(ProjectData project) {
        // Only a project loaded earlier has an overlay manager. Its countdown is cancelled and its
        // sequence cleared so the old project stops playing.
        if (this.overlayManager != null) {
            CountDownTimer timer = this.overlayManager.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            this.overlayManager.frameSequence.reset();
            this.editor.finishEditing();
        }
        // ready stays false while the editor is reset and controls are disabled, so touches
        // arriving meanwhile are ignored.
        this.ready = false;
        this.editor.init();
        this.editor.setControlsEnabled(false);
        this.zoomView.resetZoom();
        // Shapes are built lazily, only for projects that do not have them yet.
        if (project.shapes == null) {
            project.initShapes(this);
        }
        previewImage.setClickable(false);
        // The project id is committed at once under idUltimoProjeto in the private preferences
        // file.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preference_file_key), 0).edit();
        editor.putLong("idUltimoProjeto", project.id);
        editor.commit();
        this.project = project;
        this.ready = true;
        this.editor.setControlsEnabled(true);
        // The stored bitmap is at project scale and is divided by the scale to get back to mask
        // size. With scale 0.5, a 540x405 bitmap becomes 1080x810.
        Bitmap bitmap = project.bitmap;
        if (bitmap != null) {
            MotionEditor motionEditor = this.editor;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(1.0f / project.scale * ((float) bitmap.getWidth())), Math.round(1.0f / project.scale * ((float) project.bitmap.getHeight())), true);
            // With no scaled result, any mask left from the previous project is dropped.
            if (scaled == null) {
                if (motionEditor.brush.maskBitmap != null) {
                    motionEditor.brush.maskBitmap = null;
                }
            } else {
                // The mask has to be a mutable copy with its own canvas, since the brush draws
                // into it in place.
                motionEditor.brush.maskBitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
                motionEditor.brush.maskCanvas = new Canvas(motionEditor.brush.maskBitmap);
            }
        }
        previewImage.setVisibility(View.VISIBLE);
        // The overlay manager is a process-wide singleton: it is created for the first project and
        // re-pointed for later ones.
        if (OverlayManager.instance == null) {
            OverlayManager.instance = new OverlayManager(this.project);
        } else {
            OverlayManager.instance.setProject(this.project);
        }
        this.overlayManager = OverlayManager.instance;
        this.overlayManager.listener = new OverlayChangeListener(this);
        renderCanvas();
    }

    /**
     * Decodes the image in two passes: first the bounds, then pixels with a sample size chosen for
     * a target resolution. It then applies the orientation from the content provider, saves the
     * image file, inserts a new project row, and loads that project. Any exception shows the
     * load-failure toast and leaves ready false.
     */
    @SuppressLint({"WrongConstant"})
    public void loadImage(Uri uri) {
        // The history is cleared because the loaded image becomes a new project with a new id.
        this.ready = false;
        this.historyManager.reset();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first decode reads only width and height, so no pixels are loaded for the size
        // check.
        opts.inJustDecodeBounds = true;
        try {
            InputStream input = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(input, null, opts);
            input.close();
            // The target is the longer side, capped at 1080. A 4000x3000 image gives 1080, and an
            // 800x600 image gives 800.
            int resolution = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
            if (resolution > 1080) {
                resolution = 1080;
            }
            // ImageUtils picks the sample size for a square target of that resolution, using the
            // bounds from the first pass.
            opts.inSampleSize = ImageUtils.calculateInSampleSize(opts, resolution, resolution);
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inDither = false;
            opts.inScaled = false;
            // The stream is opened again because the bounds pass has already read and closed the
            // first one.
            input = getContentResolver().openInputStream(uri);
            Bitmap source = BitmapFactory.decodeStream(input, null, opts);
            // The project name gets a random suffix from 0 to 999999, so repeated loads produce
            // different ids.
            String projectId = getResources().getString(R.string.project_name) + "_" + ((int) (Math.random() * 1.0E6d));
            String[] columns = new String[]{"orientation"};
            Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
            int orientation;
            if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(columns[0]) >= 0) {
                orientation = cursor.getInt(cursor.getColumnIndex(columns[0]));
            } else {
                // -1 is used when the provider has no orientation column or no row, and in that
                // case no rotation is applied.
                orientation = -1;
            }
            if (cursor != null) {
                cursor.close();
            }
            input.close();
            // A positive orientation in degrees rotates the bitmap. A value of 90 turns a 1080x810
            // image into 810x1080.
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate((float) orientation);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }
            // The project keeps a mutable copy of the image in memory and the file path returned
            // by saving the image.
            ProjectData project = new ProjectData(projectId, source.copy(Bitmap.Config.ARGB_8888, true), ImageUtils.saveBitmap(this, source, projectId));
            // The stored size is the capped target resolution, not the decoded bitmap's actual
            // size.
            project.setSize(resolution);
            project.save(this.databaseHelper);
            loadProject(project);
        } catch (Exception e) {
            Toast.makeText(this, getResources().getText(R.string.load_image_fail), 1).show();
        }
    }

    /**
     * Rebuilds the displayed bitmap. It copies the overlay's base image, optionally draws shapes,
     * then point handles and points, the active point, the mask, the selection rectangle and the
     * brush circle in that order, updates the magnifier in modes 2, 3 and 6, and shows the result
     * in the zoom view.
     */
    @SuppressLint({"WrongConstant"})
    public void renderCanvas() {
        if (this.ready) {
            OverlayManager overlay = this.overlayManager;
            boolean draw = this.drawingFlag;
            float zoom = this.zoomView.getZoomScale();
            // A fresh copy each time keeps the base image free of marks, so earlier drawings do
            // not pile up.
            Bitmap bitmap = overlay.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Points that are not fixed get their current position as the previous one, so later
            // steps compare against the last render.
            for (TouchPoint point : overlay.frameSequence.points) {
                if (!point.fixed) {
                    point.prevX = point.x;
                    point.prevY = point.y;
                }
            }
            overlay.canvas = new Canvas(bitmap);
            if (draw) {
                for (ShapeDrawer shape : overlay.frameSequence.shapes) {
                    Canvas shapeCanvas = overlay.canvas;
                    // Shapes that are not fixed are drawn as dashed triangle edges. Dash length
                    // and stroke width are divided by zoom, so they look the same size on screen.
                    if (!shape.isFixed()) {
                        shape.dashPaint.setPathEffect(new DashPathEffect(new float[]{8.0f / zoom, 16.0f / zoom}, 0.0f));
                        shape.dashPaint.setStrokeWidth(0.8f / zoom);
                        shape.drawEdge(shapeCanvas, shape.vertexA, shape.vertexB, false);
                        shape.drawEdge(shapeCanvas, shape.vertexB, shape.vertexC, false);
                        shape.drawEdge(shapeCanvas, shape.vertexC, shape.vertexA, false);
                        continue;
                    }
                    // Fixed shapes that are not boundary shapes are filled as triangles at the
                    // brush alpha, with a stroke of 0.8/zoom. At zoom 2 that is 0.4 image pixels.
                    if (!shape.isBoundary) {
                        shape.fillPaint.setStrokeWidth(0.8f / zoom);
                        shape.fillPaint.setAlpha(MotionEditor.getBrushAlpha());
                        shape.path.reset();
                        shape.path.moveTo(shape.vertexA.x, shape.vertexA.y);
                        shape.path.lineTo(shape.vertexB.x, shape.vertexB.y);
                        shape.path.lineTo(shape.vertexC.x, shape.vertexC.y);
                        shape.path.close();
                        shapeCanvas.drawPath(shape.path, shape.fillPaint);
                    }
                }
            }
            // Handles are drawn before each point so the point marker sits on top. Fixed points
            // get no handle.
            for (TouchPoint point : overlay.frameSequence.points) {
                if (!point.fixed) {
                    point.drawHandle(overlay.canvas, 255, zoom);
                }
                point.drawPoint(overlay.canvas, 255, zoom);
            }
            if (overlay.activePoint != null) {
                overlay.activePoint.drawPoint(overlay.canvas, 255, zoom);
            }
            // resultBitmap refers to the same bitmap, so the mask and outlines drawn after this
            // line also appear in it.
            this.resultBitmap = bitmap;
            MotionEditor motionEditor = this.editor;
            float editorZoom = this.zoomView.getZoomScale();
            MotionEditor.BrushLayer brushLayer = motionEditor.brush;
            // The mask is drawn over the points with the brush's circle paint.
            if (brushLayer.maskBitmap != null) {
                new Canvas(bitmap).drawBitmap(brushLayer.maskBitmap, 0.0f, 0.0f, brushLayer.circlePaint);
            }
            Canvas canvas = new Canvas(bitmap);
            float baseStroke = MotionEditor.strokeWidth;
            // The stroke shrinks with zoom but never below half its base. With a base of 6, zoom 1
            // gives 6, zoom 2 gives 3, and zoom 4 still gives 3.
            float tamStroke = Math.max(baseStroke / editorZoom, baseStroke / 2.0f);
            // The dashed rectangle is drawn only while a selection drag is active. Mode 4 clears
            // selectionActive on release.
            if (motionEditor.firstPoint != null && motionEditor.lastPoint != null && motionEditor.selectionActive) {
                motionEditor.outlinePaint.setPathEffect(new DashPathEffect(new float[]{8.0f / editorZoom, 16.0f / editorZoom}, 0.0f));
                motionEditor.outlinePaint.setStrokeWidth(tamStroke);
                canvas.drawRect(motionEditor.firstPoint.x, motionEditor.firstPoint.y, motionEditor.lastPoint.x, motionEditor.lastPoint.y, motionEditor.outlinePaint);
                Log.w("-----tamStroke", "" + tamStroke);
            }
            // The brush circle appears only during a mask stroke. Its radius is eraserSize/zoom,
            // so it keeps the same size on screen.
            if (motionEditor.pendingDraw) {
                motionEditor.strokePaint.setStrokeWidth(tamStroke);
                canvas.drawCircle(motionEditor.touchX, motionEditor.touchY, MotionEditor.instance.eraserSize / editorZoom, motionEditor.strokePaint);
            }
            int mode = this.editor.mode;
            if (mode == 3 || mode == 6 || mode == 2) {
                // Magnifier shows the rendered image around the focus point.
                LupaImageView lupa = this.lupaView;
                Bitmap result = this.resultBitmap;
                float lupaZoom = this.zoomView.getZoomScale();
                // The magnifier enlarges twice the view's zoom, up to 8. Zoom 1 gives 2, and zoom
                // 5 gives 8.
                lupa.zoomFactor = Math.min(lupaZoom * 2.0f, 8.0f);
                lupa.setImageMatrix(new Matrix());
                lupa.setImageBitmap(result);
                lupa.zoomMatrix = new Matrix();
                lupa.zoomMatrix.postScale(lupa.zoomFactor, lupa.zoomFactor);
                // The translation puts the focus point at the magnifier's centre. With focus 100,
                // factor 2 and a 300-wide view, the offset is -200 + 150 = -50, and 100*2 - 50 =
                // 150 is the centre.
                lupa.zoomMatrix.postTranslate(lupa.focusX * -1.0f * lupa.zoomFactor + lupa.getWidth() / 2,
                        lupa.focusY * -1.0f * lupa.zoomFactor + lupa.getHeight() / 2);
                lupa.setImageMatrix(lupa.zoomMatrix);
            }
            // Setting the bitmap again and invalidating makes the zoom view show this render.
            this.zoomView.setImageBitmap(this.resultBitmap);
            this.zoomView.invalidate();
        }
    }

    /**
     * The back key never leaves directly. It opens a translucent confirm dialog, and only the yes
     * button goes to StartActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(true);
        dialog.getActionBar();
        dialog.setContentView(R.layout.dialog_back);
        ((TextView) dialog.findViewById(R.id.back_text)).setText("Back?");
        TextView msg = (TextView) dialog.findViewById(R.id.back_msg_text);
        msg.setHint(R.string.string_back_dialog_msg);
        msg.setTypeface(AlbumResources.typeface);
        LinearLayout yesButton = (LinearLayout) dialog.findViewById(R.id.back_yes);
        LinearLayout noButton = (LinearLayout) dialog.findViewById(R.id.back_no);
        ((TextView) dialog.findViewById(R.id.back_yes_text)).setTypeface(AlbumResources.typeface);
        ((TextView) dialog.findViewById(R.id.back_no_text)).setTypeface(AlbumResources.typeface);
        // StartActivity is opened with a fade before this activity finishes, then the dialog is
        // dismissed.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhotoMotionActivity.this, StartActivity.class);
                PhotoMotionActivity.this.startActivity(intent);
                PhotoMotionActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                PhotoMotionActivity.this.finish();
                dialog.dismiss();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates the crop-style menu and starts the loader icon's animation. onPrepareOptionsMenu
     * then hides the loader item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ucrop_menu_activity, menu);
        MenuItem menuItemLoader = menu.findItem(R.id.menu_loader);
        Drawable menuItemLoaderIcon = menuItemLoader.getIcon();
        // mutate gives the icon its own state, so the animation does not change other users of the
        // same drawable. If mutate throws, the message is logged and the original icon is still
        // animated.
        if (menuItemLoaderIcon != null) {
            try {
                menuItemLoaderIcon.mutate();
                menuItemLoader.setIcon(menuItemLoaderIcon);
            } catch (IllegalStateException e) {
                Log.i(PhotoMotionActivity.class.getName(), String.format("%s - %s", new Object[]{e.getMessage(), getString(R.string.ucrop_mutate_exception_hint)}));
            }
            ((Animatable) menuItemLoader.getIcon()).start();
        }
        return true;
    }

    /**
     * The ad object is released before super.onDestroy, and the receiver registered in onCreate is
     * unregistered after it.
     */
    @Override
    public void onDestroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        super.onDestroy();
        unregisterReceiver(this.networkReceiver);
    }

    /**
     * Asks the runtime for a garbage collection before the framework handles low memory.
     */
    @Override
    public void onLowMemory() {
        Runtime.getRuntime().gc();
        super.onLowMemory();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * A new intent only shows a toast. It is not loaded as an image here.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Toast.makeText(this, "NEW INTENT", 1).show();
    }

    /**
     * Editing is finished whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        this.editor.finishEditing();
        super.onPause();
    }

    /**
     * The crop item is always shown and the loader item always hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_crop).setVisible(true);
        menu.findItem(R.id.menu_loader).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request code 2 matches the permission request made in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            int length = grantResults.length;
            for (int i = 0; i < length && grantResults[i] == 0; i++) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Moves the magnifier to the side away from the finger. With a 300-wide magnifier, halfWidth
     * is 150, and a touch in the top band near either edge flips it to the other side.
     */
    public void updateLupaPosition(float touchDownX, float touchDownY) {
        int halfWidth = this.lupaView.getWidth() / 2;
        // Example with a 1080-wide view: x above 1080 - 300 - 150 = 630 and y above the band's
        // lower limit of zoom-view top + 450 count as the top-right corner.
        if (touchDownX > this.zoomView.getWidth() - this.lupaView.getWidth() - halfWidth && touchDownY < this.zoomView.getY() + this.lupaView.getHeight() + halfWidth) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.lupaView.getLayoutParams();
            // Rules 21 and 20 are align-parent-end and align-parent-start, so this moves the
            // magnifier to the start side.
            layoutParams.removeRule(21);
            layoutParams.addRule(20);
            this.lupaView.setLayoutParams(layoutParams);
        }
        // A touch in the top-left corner, with x below 450 in the same band, moves the magnifier
        // to the end side. The layout params are kept in previewLayoutParams.
        if (touchDownX < this.lupaView.getWidth() + halfWidth && touchDownY < this.zoomView.getY() + this.lupaView.getHeight() + halfWidth) {
            this.previewLayoutParams = (RelativeLayout.LayoutParams) this.lupaView.getLayoutParams();
            this.previewLayoutParams.removeRule(20);
            this.previewLayoutParams.addRule(21);
            this.lupaView.setLayoutParams(this.previewLayoutParams);
        }
    }
}
