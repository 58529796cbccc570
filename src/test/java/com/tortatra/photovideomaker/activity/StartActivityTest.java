/*
 * Launches StartActivity under Robolectric from the manifest's launch intent and checks what the
 * start screen shows and does. It covers the slide pager and its dot indicator, the three-column
 * grid, and timed paging. It also covers folder creation after storage permission, the exit
 * dialog, ad loading and the Rate link driven by connectivity, and pause and resume forwarded to
 * the ad layer. setUp fixes the slide set, storage state and a sticky connectivity broadcast
 * before each test. Each test then calls start(), and tearDown stops the auto-scroll timer the
 * activity owns.
 */
package com.tortatra.photovideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.SlideImages;

import com.facebook.ads.NativeAd;
import com.tortatra.photovideomaker.R;

import integration.ads.mediation.AdManager;
import integration.ads.mediation.utils.ActivityHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The start screen, started as the manifest's launcher like the start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StartActivity> controller;
    private StartActivity activity;

    @Before
    public void setUp() {
        // Three slides, so the pager adapter's count is expected to be 3.
        SlideImages.images = new int[]{R.drawable.slide_1, R.drawable.slide_2, R.drawable.slide_3};
        // The folder test needs external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A sticky broadcast is handed to a receiver as soon as it registers, so the activity sees
        // a connectivity event during start().
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        // activity stays null when a test fails before start() assigns it, and calling cancel
        // would then throw over the real failure.
        if (activity != null) {
            activity.autoScrollTimer.cancel();
        }
    }

    private void start() {
        // Resolving the launch intent and asserting its class proves that StartActivity is the
        // manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the activity visible, so views
        // are laid out before the checks.
        controller = Robolectric.buildActivity(StartActivity.class, launch).setup();
        activity = controller.get();
        // Runs the work the activity posted during startup, such as connectivity handling and ad
        // callbacks, before any test inspects it.
        idle();
        // Drops the activity starts made during startup, so each test sees only the starts it
        // triggers itself.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        // Runs every main-looper task that is due now. Later tasks stay queued until a later call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerIndicatorGridAndTimedPaging() throws Exception {
        start();
        assertEquals(SlideImages.images.length, activity.viewPager.getAdapter().getCount());
        View indicator = activity.pageIndicator;
        // A fresh ARGB_8888 bitmap is all zero pixels, so any non-zero pixel after draw proves the
        // indicator painted something.
        Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(dots));
        int[] pixels = new int[dots.getWidth() * dots.getHeight()];
        dots.getPixels(pixels, 0, dots.getWidth(), 0, 0, dots.getWidth(), dots.getHeight());
        boolean drawn = false;
        for (int p : pixels) {
            drawn |= p != 0;
        }
        assertTrue("indicator draws the pager's dots", drawn);

        RecyclerView grid = activity.recyclerView;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // At least four children are needed to see a second row in a three-span grid.
        assertTrue(grid.getChildCount() >= 4);
        // Items 0 and 2 share the first row, item 1 sits to the right of item 0, and item 3 wraps
        // to column 0 of the next row.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(3).getLeft());

        // The timer's first tick (500 ms) shows page 0, the next (3 s later) page 1.
        long deadline = System.currentTimeMillis() + 5000;
        // The timer runs on real wall-clock time, so the loop sleeps and then idles the looper to
        // apply posted page changes. The 5 s deadline covers the 500 ms start plus one 3 s period.
        while (activity.viewPager.getCurrentItem() != 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, activity.viewPager.getCurrentItem());
        // currentPage is expected to run one ahead of the page shown: it reads 2 while page 1 is
        // on screen.
        assertEquals(2, activity.currentPage);
    }

    @Test
    public void folderMadeOnceStorageGranted() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker");
        start();
        // Launching alone must not create the folder before the permission is granted.
        assertFalse(folder.exists());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission is
        // reported as granted.
        activity.onRequestPermissionsResult(activity.permissionRequestCode, asked, new int[asked.length]);
        assertTrue(folder.isDirectory());
        // Granting the permission only creates the folder and starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Exactly one connectivity receiver is registered while the activity lives.
        assertEquals(1, connectivityReceivers());
        shadowOf(activity).clickMenuItem(R.id.menu_crop); // as Start
        // The menu item is expected to open a picker with ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        controller.destroy();
        // Destroying the activity must unregister its receiver, leaving none behind.
        assertEquals(0, connectivityReceivers());
    }

    private long connectivityReceivers() {
        // Counts the application's registered receivers whose instance is the activity's
        // ConnectivityReceiver.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof StartActivity.ConnectivityReceiver).count();
    }

    @Test
    public void exitDialogCancel() {
        start();
        // Back shows a confirmation dialog instead of finishing at once.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.exit_msg_text));
        dialog.findViewById(R.id.exit_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    /** The connectivity receiver loads the ads once per connection; Rate follows its flag. */
    @Test
    public void connectivityAdsAndRate() {
        start();
        // The sticky broadcast from setUp, together with Robolectric's default connected network,
        // leaves the flag true.
        assertTrue(activity.isConnected);
        NativeAd nativeAd = activity.nativeAd;
        ProgressDialog loading = activity.progressDialog;
        assertNotNull(nativeAd);
        assertFalse("the IronSource load failure closes the dialog", loading.isShowing());
        // A second broadcast while still connected must not reload ads.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The same NativeAd and ProgressDialog instances show that no new load was started.
        assertSame(nativeAd, activity.nativeAd);
        assertSame(loading, activity.progressDialog);

        ((View) activity.rateText.getParent()).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package name as its id query parameter.
        assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // Replaces the active network with a disconnected mobile one, so the next broadcast flips
        // the flag off.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(activity.isConnected);
        ((View) activity.rateText.getParent()).performClick();
        // While offline, Rate starts nothing and shows the connection-failure toast instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.string_net_connection_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleForwardedToIronSource() {
        List<Activity> resumed = new ArrayList<>();
        List<Activity> paused = new ArrayList<>();
        // Records every activity passed to the listener, so the test can check the exact order and
        // count of calls.
        ActivityHolder.LifecycleListener listener = new ActivityHolder.LifecycleListener() {
            public void onResume(Activity a) {
                resumed.add(a);
            }

            public void onPause(Activity a) {
                paused.add(a);
            }
        };
        // The listener is registered on a shared singleton, so the finally block removes it to
        // keep it out of other tests.
        ActivityHolder.getInstance().listeners.put("test", listener);
        // Starting from FALSE proves that the TRUE seen after start() comes from resume.
        AdManager.getInstance().bannerManager.isInForeground = Boolean.FALSE;
        try {
            start();
            assertEquals(List.of(activity), resumed);
            assertTrue(paused.isEmpty());
            assertSame(activity, AdManager.getInstance().currentActivity);
            assertEquals(Boolean.TRUE, AdManager.getInstance().bannerManager.isInForeground);
            // Pausing must reach the listener once and clear the foreground flag again.
            controller.pause();
            assertEquals(List.of(activity), paused);
            assertEquals(Boolean.FALSE, AdManager.getInstance().bannerManager.isInForeground);
        } finally {
            ActivityHolder.getInstance().listeners.remove("test");
        }
    }
}
