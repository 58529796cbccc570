/*
 * Robolectric tests of the save screen, which exports a stored motion project to an MP4 and hands
 * the file path to the share screen. setUp resets the static singletons and output size shared
 * with the editor and encoder, so each test starts from the same state. open() stores a project
 * and builds the screen from the editor's intent. A click on save starts a VideoExportTask in the
 * background; the tests wait with awaitFinish and then read the share intent, the files in the
 * DCIM folder and the decoded frames. Further tests cover the size bar, an export that fails, a
 * screen recreated mid-export, an image shared into the app and an offline start.
 */
package com.tortatra.photovideomaker.activity;

import static app.encoder.VideoExportTaskTest.awaitFinish;
import static app.encoder.VideoExportTaskTest.frames;
import static app.encoder.VideoExportTaskTest.storedProject;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import app.data.AlbumResources;
import app.encoder.ImageUtils;
import app.encoder.MotionEditor;
import app.encoder.OverlayManager;
import app.encoder.VideoExportTask;
import app.warp.mesh.ProjectData;

import com.slideshow.core.data.ProjectDatabase;
import com.tortatra.photovideomaker.R;

import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    private Application app;
    /**
     * The DCIM subfolder that exports are expected to land in; each test creates it, leaves it
     * absent, or puts a plain file in its place.
     */
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Dropping the cached singletons makes each test open its own database and editors rather
        // than reuse objects left by an earlier test.
        ProjectDatabase.instance = null;
        OverlayManager.instance = null;
        MotionEditor.instance = null;
        // With these settings a 2000 ms project decodes to 60 frames and a 200 ms one to 6, as the
        // tests assert.
        MotionEditor.speedText = "2";
        AlbumResources.outputWidth = 1080;
        AlbumResources.outputHeight = 1080;
        // The public DCIM directory is only usable with the shadow storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Screens read the network state from this sticky broadcast, so it must be sent before any
        // screen is built; the offline test sends its own after switching the network off.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Clears scanned paths kept from earlier tests, so the scanner check only sees this test's
        // video.
        ShadowMediaScannerConnection.reset();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker");
    }

    /** The save screen as the editor opens it, for the stored project with a motion arrow. */
    private ActivityController<SaveActivity> open(int time, int size) {
        // Time is in milliseconds, since 2000 shows as "2 Seconds", and size is the output width.
        ProjectData project = storedProject(app, null);
        project.setTime(time);
        project.setSize(size);
        // The project is stored before the screen opens, so a later read from the database shows
        // whether the screen has saved a change yet.
        project.save(ProjectDatabase.getInstance(app));
        Intent intent = new Intent(app, SaveActivity.class).putExtra(SaveActivity.EXTRA_PROJECT, project);
        // setup() runs the screen through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(SaveActivity.class, intent).setup();
    }

    @Test
    public void saveExportsVideoAndOpensShareScreen() throws Exception {
        folder.mkdirs();
        SaveActivity activity = open(2000, 600).get();
        activity.findViewById(R.id.save_save).performClick();
        VideoExportTask task = activity.exportTask;
        // The progress dialog is already showing when the click returns, before any frame is
        // encoded.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        awaitFinish(task); // about 6 s

        assertFalse(dialog.isShowing());
        // The screen drops its task reference once the export ends.
        assertNull(activity.exportTask);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File video = new File(share.getStringExtra("path"));
        assertEquals(folder, video.getParentFile());
        // The file name is "Motion_" followed by groups of eight and six digits.
        assertTrue(video.getName().matches("Motion_\\d{8}_\\d{6}\\.mp4"));
        List<Picture> frames = frames(video);
        // Sixty frames for 2000 ms; at size 600 the stored photo's 3:2 shape gives a height of 600
        // * 2 / 3 = 400.
        assertEquals(60, frames.size());
        assertEquals(600, frames.get(0).getWidth());
        assertEquals(400, frames.get(0).getHeight());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }

    @Test
    public void sizeBarGivesEvenSizesAndSavesOnRelease() {
        SaveActivity activity = open(2000, 1080).get();
        SeekBar bar = activity.findViewById(R.id.save_seekbar);
        TextView ratio = activity.findViewById(R.id.save_ratio_text);
        // The bar's progress is the size minus 600: at size 1080, 1080 - 600 = 480, and the height
        // is 1080 * 2 / 3 = 720.
        assertEquals(480, bar.getProgress());
        assertEquals("1080 x 720", ratio.getText().toString());
        assertEquals("2 Seconds", ((TextView) activity.findViewById(R.id.save_secound_text)).getText().toString());
        bar.setProgress(1); // 601 is raised to 602
        // The odd width is rounded up to an even one, and the height becomes 602 * 2 / 3 = 401.33,
        // cut down to 401.
        assertEquals(602, activity.project.size);
        assertEquals("602 x 401", ratio.getText().toString());
        assertEquals(602, AlbumResources.outputWidth);
        assertEquals(401, AlbumResources.outputHeight);
        bar.setProgress(0);
        assertEquals("600 x 400", ratio.getText().toString());
        // Moving the bar only changes the screen's copy; the database still holds 1080 until the
        // touch ends.
        assertEquals(1080, ProjectDatabase.getInstance(app).getProject(activity.project.id).size);
        // setProgress does not end a touch, so the listener's release callback is called directly
        // to trigger the save.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(600, ProjectDatabase.getInstance(app).getProject(activity.project.id).size);
    }

    @Test
    public void portraitRatioTextReadsWidthFirstAndBackClosesTheScreen() {
        // A 40 x 60 portrait photo: size 900 is taken as the height, and the width is 900 * 40 /
        // 60 = 600, shown without the spaces that the landscape text has.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        ProjectData project = new ProjectData("q", photo, ImageUtils.saveBitmap(app, photo, "q"));
        project.setSize(900);
        project.save(ProjectDatabase.getInstance(app));
        Intent intent = new Intent(app, SaveActivity.class).putExtra(SaveActivity.EXTRA_PROJECT, project);
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        assertEquals("600x900", ((TextView) activity.findViewById(R.id.save_ratio_text)).getText().toString());
        activity.findViewById(R.id.save_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Two exports of one project a few seconds apart: two videos, the first left as it was. */
    @Test
    public void exportsSecondsApartKeepAVideoEach() throws Exception {
        folder.mkdirs();
        SaveActivity activity = open(200, 600).get();
        activity.findViewById(R.id.save_save).performClick();
        awaitFinish(activity.exportTask);
        File first = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        byte[] bytes = Files.readAllBytes(first.toPath());
        Thread.sleep(1100);
        activity.findViewById(R.id.save_save).performClick();
        awaitFinish(activity.exportTask);
        File second = new File(shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
        assertNotEquals(first, second);
        assertEquals(2, folder.list().length);
        assertArrayEquals(bytes, Files.readAllBytes(first.toPath()));
    }

    @Test
    public void failedExportToastsClosesItsDialogAndStaysOnSaveScreen() throws Exception {
        // A file stands where the DCIM/Photo Video Maker folder goes: the encoder cannot create
        // the video.
        folder.getParentFile().mkdirs();
        // An empty file at the folder's path leaves no place to create the folder.
        new FileOutputStream(folder).close();
        ActivityController<SaveActivity> controller = open(2000, 600);
        SaveActivity activity = controller.get();
        activity.findViewById(R.id.save_save).performClick();
        awaitFinish(activity.exportTask);
        // Two toasts are counted in all; the latest one reports the cancelled export.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Cancelado", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Turning the phone shows no progress dialog for the ended export.
        controller.recreate();
        // The dialog restored after recreation is not showing, because the export has already
        // ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void runningExportSurvivesConfigurationChange() throws Exception {
        folder.mkdirs();
        List<Runnable> pending = new ArrayList<>();
        // Queued background work is held in this list instead of running, so the export is still
        // pending when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        ActivityController<SaveActivity> controller = open(200, 600);
        SaveActivity first = controller.get();
        first.findViewById(R.id.save_save).performClick();
        VideoExportTask task = first.exportTask;
        ProgressDialog before = (ProgressDialog) ShadowDialog.getLatestDialog();

        // The old screen is destroyed and a new instance built; the running task must be handed
        // over to it.
        controller.recreate();
        SaveActivity second = controller.get();
        assertNotSame(first, second);
        assertSame(task, second.exportTask);
        // The task now reports to the new screen, so its progress and its result reach a live
        // window.
        assertSame(second, task.context);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotSame(before, dialog); // the old one went with the destroyed window

        // The held export job is run only after the handover, so it finishes against the second
        // screen.
        pending.get(0).run();
        awaitFinish(task);
        assertFalse(dialog.isShowing());
        Intent share = shadowOf(second).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    /** An image shared into the app on a fresh install: no DCIM/Photo Video Maker folder yet. */
    @Test
    public void sharedImageExportsIntoANewFolderAndOpensShareScreen() throws Exception {
        // The PNG goes into app storage so the SEND intent can point at it with a file Uri.
        File shared = new File(app.getFilesDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Background tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        PhotoMotionActivity editor = Robolectric.buildActivity(PhotoMotionActivity.class, send).setup().get();
        // Idling delivers the results that the editor posted to the main looper while loading the
        // shared image.
        shadowOf(Looper.getMainLooper()).idle();
        // Shortened to 200 ms, giving the 6 frames checked at the end; it is saved through the
        // editor's own database.
        editor.project.setTime(200);
        editor.project.save(editor.databaseHelper);
        editor.findViewById(R.id.motion_save).performClick();
        // The save screen is built from the exact intent the editor started.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.save_save).performClick();
        awaitFinish(activity.exportTask);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The folder was never created in this test, so the export itself must have made it.
        assertEquals(folder, new File(share.getStringExtra("path")).getParentFile());
        assertEquals(6, frames(new File(share.getStringExtra("path"))).size());
    }

    @Test
    public void offlineSaveOpensShareScreenWithoutAnInterstitial() throws Exception {
        // The network is switched off and the sticky broadcast sent again, so the screen sees the
        // offline state when it opens.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SaveActivity activity = open(200, 600).get();
        // Offline, the screen has no interstitial ad at all.
        assertNull(activity.interstitialAd);
        activity.findViewById(R.id.save_save).performClick();
        awaitFinish(activity.exportTask);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("path")).isFile());
        // Even without an ad, saving opens the share screen and leaves the save screen open.
        assertFalse(activity.isFinishing());
    }
}
