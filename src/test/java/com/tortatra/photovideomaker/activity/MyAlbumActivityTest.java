/*
 * Tests for the album grid, which lists the videos in the DCIM "Photo Video Maker" folder, and for
 * the viewer it opens. Each test writes made-up files into that folder, starts the album or the
 * viewer with Robolectric and checks the activities they start, the dialogs they show and the
 * files they delete. Playback is driven by hand through the shadow video view. The tap, sent,
 * drag, storage and package helpers come from ShareActivityTest. setUp clears the shared statics
 * and sends a sticky connectivity broadcast, so every screen starts online unless a test switches
 * the network off.
 */
package com.tortatra.photovideomaker.activity;

import static com.tortatra.photovideomaker.activity.ShareActivityTest.STORE;
import static com.tortatra.photovideomaker.activity.ShareActivityTest.assertSendsVideo;
import static com.tortatra.photovideomaker.activity.ShareActivityTest.packageInfo;
import static com.tortatra.photovideomaker.activity.ShareActivityTest.sent;
import static com.tortatra.photovideomaker.activity.ShareActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import app.data.AlbumResources;
import app.data.SlideImages;

import com.tortatra.photovideomaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/** My Album over a folder of made-up videos, and the album viewer. */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {
    /**
     * Both fields are set again by setUp before each test.
     */
    Application app;
    File folder;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The album and viewer exchange state through these statics: the listed paths, the chosen
        // path and the progress dialog. Each one starts empty.
        AlbumResources.path = null;
        AlbumResources.selectedItem = null;
        SlideImages.items = new String[0];
        ViewMyAlbumActivity.sIsVisible = false;
        MyAlbumActivity.progressDialog = null;
        // AsyncTask work runs inline, so the folder listing has finished before the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder is created up front, so the empty-folder test lists an existing but empty
        // directory.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker");
        folder.mkdirs();
        // Glide decodes the thumbnails on its own threads. The first native decode from a file
        // descriptor sets up parts of Robolectric's native runtime, which can abort or hang off
        // the main thread, so it is made here first.
        try (FileInputStream in = new FileInputStream(video("warm.mp4"))) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        }
        // The warm-up file is removed so it never appears in a listing.
        new File(folder, "warm.mp4").delete();
        // A sticky broadcast is delivered again to receivers that register later, so each activity
        // sees the online state when it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Only the file's existence and path matter here. Its bytes are not a real video.
     */
    File video(String name) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("made-up video".getBytes());
        }
        return file;
    }

    /** Starts the album as the start screen does and lets the grid bind and the dialog close. */
    ActivityController<MyAlbumActivity> album() {
        // idleFor moves the looper clock forward two seconds, which also runs posts delayed by up
        // to that long, not only the ones already due.
        ActivityController<MyAlbumActivity> controller = Robolectric.buildActivity(MyAlbumActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller;
    }

    /**
     * Plain idle() is enough here: the viewer is only checked for what it does right after
     * starting.
     */
    ViewMyAlbumActivity viewer(Intent intent) {
        ViewMyAlbumActivity viewer = Robolectric.buildActivity(ViewMyAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /**
     * Sorts a clone, so SlideImages.items keeps the order the album listed. Comparisons then do
     * not depend on listing order.
     */
    static String[] sorted(String[] paths) {
        String[] copy = paths.clone();
        Arrays.sort(copy);
        return copy;
    }

    @Test
    public void gridListsTheFolderAndOpensTheViewer() throws IOException {
        // The three paths are written in name order, so they already equal their sorted form.
        String[] files = {video("a.mp4").getPath(), video("b.mp4").getPath(), video("c.mp4").getPath()};
        MyAlbumActivity album = album().get();
        assertArrayEquals(files, sorted(SlideImages.items));
        assertEquals(View.VISIBLE, album.recyclerView.getVisibility());
        assertEquals(3, album.recyclerView.getChildCount());
        assertFalse(MyAlbumActivity.progressDialog.isShowing());

        // Clicks the second cell, and selectedItem must match index 1 of the list as listed, not
        // as sorted.
        album.recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ViewMyAlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SlideImages.items[1], AlbumResources.selectedItem);

        // More opens an ACTION_VIEW intent. Back starts the start screen and finishes the album.
        tap(album, R.string.text_more);
        assertEquals(Intent.ACTION_VIEW, shadowOf(album).getNextStartedActivity().getAction());
        tap(album, R.string.text_back);
        assertEquals(StartActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void emptyFolderHidesTheGrid() {
        // With no files the grid is hidden, and the progress dialog still ends up closed.
        MyAlbumActivity album = album().get();
        assertEquals(View.GONE, album.recyclerView.getVisibility());
        assertFalse(MyAlbumActivity.progressDialog.isShowing());
    }

    @Test
    public void offlineTapOpensTheViewerWithoutAnInterstitial() throws IOException {
        // Marks the default network inactive, so no interstitial is loaded and the tap must go
        // straight to the viewer.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        File a = video("a.mp4");
        MyAlbumActivity album = album().get();
        assertNull(album.interstitialAd);
        album.recyclerView.getChildAt(0).performClick();
        assertEquals(a.getPath(), AlbumResources.selectedItem);
        assertEquals(ViewMyAlbumActivity.class.getName(),
                shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerPlaysTheSelectedVideo() throws IOException {
        AlbumResources.selectedItem = video("a.mp4").getPath();
        // Started without an intent extra: the viewer takes the path from
        // AlbumResources.selectedItem.
        ActivityController<ViewMyAlbumActivity> controller = Robolectric.buildActivity(ViewMyAlbumActivity.class).setup();
        ViewMyAlbumActivity viewer = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.progressDialog.isShowing());
        ShadowVideoView video = shadowOf(viewer.videoView);
        assertEquals(AlbumResources.selectedItem, video.getVideoPath());
        // The shadow video view never prepares by itself, so the test sets a 1500 ms duration and
        // calls the prepared listener by hand.
        video.setDuration(1500);
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(viewer.videoView.isPlaying());
        // The seek bar's maximum is taken from the duration at prepare time.
        assertEquals(1500, viewer.seekBar.getMax());
        viewer.videoView.seekTo(400);
        // 100 ms of looper time lets the progress updater run once and copy position 400 into the
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(400, viewer.seekBar.getProgress());
        // Dragging from x = 10 to the middle of the bar must set a position past 400 and seek the
        // video to exactly the bar's value.
        ShareActivityTest.drag(viewer.seekBar, 10, viewer.seekBar.getWidth() / 2);
        assertTrue(viewer.seekBar.getProgress() > 400);
        assertEquals(viewer.seekBar.getProgress(), viewer.videoView.getCurrentPosition());

        // The play button toggles between pause and play.
        viewer.playButton.performClick();
        assertFalse(viewer.videoView.isPlaying());
        viewer.playButton.performClick();
        assertTrue(viewer.videoView.isPlaying());

        tap(viewer, R.string.text_back);
        assertEquals(MyAlbumActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
        controller.destroy();
        // After destroy the updater must no longer be queued on the handler, or it would keep
        // running.
        assertFalse(viewer.handler.hasCallbacks(viewer.progressUpdater)); // the progress loop ends
    }

    /** Delete asks first, removes exactly the chosen file, and the album below shows what is left. */
    @Test
    public void deleteRemovesTheChosenFileAndTheAlbumReloads() throws Exception {
        File a = video("a.mp4");
        File b = video("b.mp4");
        ActivityController<MyAlbumActivity> album = album();
        // The listing order is not assumed, so b's cell is found by its index in the list.
        int chosen = Arrays.asList(SlideImages.items).indexOf(b.getPath());
        album.get().recyclerView.getChildAt(chosen).performClick();
        ViewMyAlbumActivity viewer = viewer(shadowOf(album.get()).getNextStartedActivity());
        // The album is paused and stopped, as it is while the viewer covers it.
        album.pause().stop();

        tap(viewer, R.string.text_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel only closes the dialog. b must survive.
        dialog.findViewById(R.id.delete_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(b.exists());

        tap(viewer, R.string.text_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_done).performClick();
        assertFalse(b.exists());
        assertTrue(a.exists());
        // The last broadcast sent must carry b's Uri as its data, so the removed file can be
        // rescanned.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Uri.fromFile(b), scan.getData());
        assertTrue(viewer.isFinishing());

        // The viewer returns to the album below it, which shows the folder as it now is.
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(MyAlbumActivity.class.getName(), back.getComponent().getClassName());
        // The album is declared single-task, so going back delivers the intent to the existing
        // instance. The test mirrors this with newIntent followed by restart and resume.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        album.newIntent(back).restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only a is left, both in the static list and in the adapter.
        assertArrayEquals(new String[] {a.getPath()}, SlideImages.items);
        assertEquals(1, album.get().recyclerView.getAdapter().getItemCount());
        // No progress dialog may be left open after the reload.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    /** The phone turned in the viewer: the album is relaunched on Back and loads once. */
    @Test
    public void albumRelaunchedAfterTheViewerTurnedLeavesNoDialog() throws IOException {
        video("a.mp4");
        ActivityController<MyAlbumActivity> album = album();
        album.get().recyclerView.getChildAt(0).performClick();
        ActivityController<ViewMyAlbumActivity> viewer = Robolectric.buildActivity(ViewMyAlbumActivity.class,
                shadowOf(album.get()).getNextStartedActivity()).setup();
        // The album is destroyed and the viewer is recreated, as on a rotation. Back must then
        // build a fresh album.
        album.pause().stop().destroy();
        viewer.recreate();
        // album() builds that fresh instance and idles two seconds, like the relaunch.
        MyAlbumActivity relaunched = album().get();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        // The relaunched grid must still respond to taps.
        relaunched.recyclerView.getChildAt(0).performClick();
        assertEquals(ViewMyAlbumActivity.class.getName(),
                shadowOf(relaunched).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewerShareButtonsAndRate() throws Exception {
        // Only WhatsApp is installed, so Facebook and Twitter must report that they are missing.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        ShareActivityTest.phoneStorage();
        AlbumResources.selectedItem = video("a.mp4").getPath();
        ViewMyAlbumActivity viewer = viewer(new Intent(app, ViewMyAlbumActivity.class));
        tap(viewer, R.string.text_whatsapp);
        Intent send = sent(viewer);
        assertEquals("com.whatsapp", send.getPackage());
        // The WhatsApp send targets its package. Share sets no package, and both must carry the
        // selected video.
        assertSendsVideo(viewer, send, AlbumResources.selectedItem);
        tap(viewer, R.string.text_share);
        send = sent(viewer);
        assertNull(send.getPackage());
        assertSendsVideo(viewer, send, AlbumResources.selectedItem);
        tap(viewer, R.string.text_rate);
        assertEquals(Uri.parse(STORE), shadowOf(viewer).getNextStartedActivity().getData());
        tap(viewer, R.string.text_facebook);
        // These two toasts are the only ones shown so far, which is why the offline loop below
        // expects counts starting at 3.
        assertEquals("FaceBook have not been installed", ShadowToast.getTextOfLatestToast());
        tap(viewer, R.string.text_twitter);
        assertEquals("Twitter have not been installed", ShadowToast.getTextOfLatestToast());

        // Offline, each link toasts instead.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        int[] buttons = {R.string.text_whatsapp, R.string.text_share, R.string.text_rate};
        // Offline, each tap adds exactly one toast: three, four, then five in total, each with the
        // connection-failure text.
        for (int i = 0; i < buttons.length; i++) {
            tap(viewer, buttons[i]);
            assertEquals(3 + i, ShadowToast.shownToastCount());
            assertEquals(viewer.getString(R.string.string_net_connection_fail), ShadowToast.getTextOfLatestToast());
        }
        // Null means no activity start is left queued after the offline taps.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }
}
