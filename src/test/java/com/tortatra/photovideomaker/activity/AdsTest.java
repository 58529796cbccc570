/*
 * Robolectric tests that run five screens and drive their connectivity receivers through one
 * shared check. Each test starts a screen with setup() and drains the main looper, then hands
 * check() a flag getter and getters for the fields that should fill once connected. check() sends
 * the connectivity broadcast three times: online, online again and offline. setUp resets the
 * static state the screens read at start, so a value one test leaves behind does not reach the
 * next.
 */
package com.tortatra.photovideomaker.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import app.data.AlbumResources;
import app.data.SlideImages;
import app.encoder.ImageUtils;
import app.warp.mesh.ProjectData;

import com.slideshow.core.data.ProjectDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Each screen's connectivity receiver: a connected broadcast starts its ad loads once and leaves
 * no dialog showing, another one while connected loads nothing new, going offline clears the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Sends every broadcast and provides the connectivity service whose active network check()
     * switches to offline.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so background loads started during
        // setup() have finished before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Reports external storage as mounted, so screens that read it take their normal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Static fields can carry over from one test to the next, so each one a screen reads at
        // start is reset here.
        ProjectDatabase.instance = null;
        PhotoMotionActivity.inputUri = null;
        SlideImages.items = new String[0];
        ViewMyAlbumActivity.sIsVisible = false;
        // 40 by 30 is also the size of the bitmap save() builds.
        AlbumResources.outputWidth = 40;
        AlbumResources.outputHeight = 30;
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Idling then runs the
     * work each step posted to the main looper.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idling after the send lets the registered receivers run before the caller checks anything.
     */
    private void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The getters read the fields only when called, so each call sees the value left by the last
     * broadcast and not the value at capture time.
     */
    private void check(BooleanSupplier flag, Supplier<?>... loads) {
        // No broadcast has been sent yet, so the flag must still be false.
        assertFalse(flag.getAsBoolean());
        broadcast();
        assertTrue(flag.getAsBoolean());
        // The instances made by the first connected broadcast are kept so the second broadcast can
        // be compared by identity.
        Object[] first = new Object[loads.length];
        for (int i = 0; i < loads.length; i++) {
            first[i] = loads[i].get();
            assertNotNull(first[i]);
        }
        // getShownDialogs() also lists dialogs that were shown and later closed, so each one must
        // have been dismissed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // A second connected broadcast must keep every instance: assertSame fails if a receiver
        // built a new ad object.
        broadcast();
        for (int i = 0; i < loads.length; i++) {
            assertSame(first[i], loads[i].get());
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected mobile network becomes the active one, and the next broadcast must clear
        // the flag.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        broadcast();
        assertFalse(flag.getAsBoolean());
    }

    @Test
    public void photoMotion() {
        PhotoMotionActivity a = start(PhotoMotionActivity.class, new Intent());
        check(() -> a.adShown, () -> a.interstitialAd, () -> a.progressDialog);
    }

    @Test
    public void save() {
        // The project needs a stored row and a saved photo file before SaveActivity can read it
        // from the extra.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ProjectData project = new ProjectData("t", photo, ImageUtils.saveBitmap(app, photo, "t"));
        project.save(ProjectDatabase.getInstance(app));
        SaveActivity a = start(SaveActivity.class, new Intent().putExtra(SaveActivity.EXTRA_PROJECT, project));
        check(() -> a.hasConnection, () -> a.interstitialAd, () -> a.nativeAd, () -> a.adManager);
    }

    @Test
    public void share() {
        String path = new File(app.getCacheDir(), "v.mp4").getPath();
        ShareActivity a = start(ShareActivity.class, new Intent().putExtra("path", path));
        // The timer is cancelled in finally, so it stops even when an assertion in check() fails.
        try {
            check(() -> a.isNetworkConnected, () -> a.nativeAd, () -> a.interstitialAd);
        } finally {
            a.timer.cancel();
        }
    }

    @Test
    public void myAlbum() {
        MyAlbumActivity a = start(MyAlbumActivity.class, new Intent());
        check(() -> a.hasConnection, () -> a.interstitialAd, () -> a.adManager);
    }

    @Test
    public void viewMyAlbum() {
        // The viewer reads the selected item at start. No file is written at this path.
        AlbumResources.selectedItem = new File(app.getCacheDir(), "v.mp4").getPath();
        ViewMyAlbumActivity a = start(ViewMyAlbumActivity.class, new Intent());
        check(() -> a.isConnected, () -> a.interstitialAd, () -> a.adManager);
    }
}
