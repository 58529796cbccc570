/*
 * Robolectric tests of the share screen, which plays an exported video and offers links that send
 * it to other apps or to a store page. start() sends the connectivity broadcast, builds the screen
 * with the "path" extra and idles the main looper so background results arrive. tap() clicks a
 * view by its exact text; sent() unwraps the chooser into its SEND intent; assertSendsVideo()
 * reads the content Uri back and compares its bytes with the file. The tests cover playback and
 * seeking, the banner pager and its timer, the share buttons with and without the target app,
 * offline toasts, and the card size derived from the output width and height.
 */
package com.tortatra.photovideomaker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.data.AlbumResources;
import app.data.SlideImages;

import com.tortatra.photovideomaker.R;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimerTask;

/** The share screen as the export opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Every SEND text must end with this store address, and the rate link opens it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.tortatra.photovideomaker";
    /**
     * No file is written at this path; the tests that use it only check that it reaches the player
     * and AlbumResources.
     */
    static final String VIDEO = "/sdcard/DCIM/Photo Video Maker/Motion_20240101_120000.mp4";
    Application app;
    /**
     * Kept so a test can destroy the screen and check that its timer and loop stop.
     */
    ActivityController<ShareActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AlbumResources.path = null;
        AlbumResources.selectedItem = null;
        // The 64 x 36 output size sets the card's default dimensions inside its box.
        AlbumResources.outputWidth = 64;
        AlbumResources.outputHeight = 36;
        // An empty item list, so nothing from an earlier test shows on the screen.
        SlideImages.items = new String[0];
        // BackgroundImageTask runs at once on the calling thread; its result still goes through
        // the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the screen as VideoExportTask does, after the phone's sticky connectivity broadcast. */
    ShareActivity start(boolean online) {
        return start(online, VIDEO);
    }

    ShareActivity start(boolean online, String path) {
        if (!online) {
            shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        }
        // Sent after any network change, so the sticky intent carries the state the screen reads
        // on start.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(app, ShareActivity.class).putExtra("path", path);
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Clicks the view on screen whose whole text is the given one. */
    static void tap(Activity activity, int textId) {
        String text = activity.getString(textId);
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the string, ignoring case, so the loop
        // below keeps only an exact match.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view " + text);
    }

    /**
     * Makes DCIM's parent the external storage folder, as on a phone, and drops the roots that
     * FileProvider keeps in a static cache from an earlier test's temporary folder.
     */
    static void phoneStorage() throws ReflectiveOperationException {
        // FileProvider resolves its roots from the external storage directory; making it DCIM's
        // parent matches a phone's layout.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // The roots cache is a private static map, reachable only by reflection; without clearing
        // it, a root from an earlier test's temporary folder would be reused.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens the SEND's stream as a receiving app does: a content Uri to the video, typed video/mp4. */
    static void assertSendsVideo(Activity activity, Intent send, String video) throws IOException {
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Receiving apps get a content Uri, not a file path.
        assertEquals(ContentResolver.SCHEME_CONTENT, stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading through the content resolver proves the Uri maps to the video file itself.
            assertArrayEquals(Files.readAllBytes(new File(video).toPath()), in.readAllBytes());
        }
    }

    static Intent sent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));
        return send;
    }

    @Test
    public void playsTheExportedVideoAndGoesHome() {
        ShareActivity activity = start(true);
        // The screen's progress dialog is already dismissed once start() has idled the looper.
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(VIDEO, AlbumResources.path);
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(VIDEO, video.getVideoPath());
        // The card: 64x36 fits the 320x270 px box and is widened to its width.
        assertEquals(320, activity.mainLayout.getLayoutParams().width);
        assertEquals(180 + 10, activity.mainLayout.getLayoutParams().height);

        video.setDuration(2000);
        // Preparing starts playback and sets the bar's maximum to the video's duration.
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(activity.videoView.isPlaying());
        assertEquals(2000, activity.seekBar.getMax());
        activity.videoView.seekTo(700);
        // After 100 ms of looper time the progress loop has copied the video's position onto the
        // bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(700, activity.seekBar.getProgress());

        activity.playButton.performClick();
        assertFalse(activity.videoView.isPlaying());
        activity.playButton.performClick();
        assertTrue(activity.videoView.isPlaying());

        // A drag on the seek bar seeks the video to where the thumb is let go.
        drag(activity.seekBar, 10, activity.seekBar.getWidth() / 2);
        assertTrue(activity.seekBar.getProgress() > 700);
        assertEquals(activity.seekBar.getProgress(), activity.videoView.getCurrentPosition());

        // The banner timer's first tick comes after 500 ms.
        activity.slideIndex = 1;
        long end = System.currentTimeMillis() + 3000;
        while (activity.viewPager.getCurrentItem() != 1 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The pager has one page per banner image.
        assertEquals(SlideImages.images.length, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());

        tap(activity, R.string.text_rate);
        assertEquals(Uri.parse(STORE), shadowOf(activity).getNextStartedActivity().getData());
        tap(activity, R.string.text_home);
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The banner timer and the progress loop end with the screen.
        controller.destroy();
        // A java.util.Timer that has been cancelled throws IllegalStateException on schedule,
        // which shows that destroying the screen cancels the timer.
        assertThrows(IllegalStateException.class, () -> activity.timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        // The progress runnable is no longer queued, so the loop stops with the screen.
        assertFalse(activity.handler.hasCallbacks(activity.progressRunnable));
    }

    static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, move and up events 50 ms apart, all at half the view's height, make a full drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void shareButtonsSendTheVideoOrToast() throws Exception {
        // Only this one target package is installed; the three absent ones must toast.
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        phoneStorage();
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Photo Video Maker/Motion_20240101_120000.mp4");
        video.getParentFile().mkdirs();
        // Arbitrary bytes suffice, because the test only compares the file's bytes with those read
        // back through the Uri.
        Files.write(video.toPath(), "made-up video".getBytes());
        ShareActivity activity = start(true, video.getPath());
        tap(activity, R.string.text_whatsapp);
        Intent send = sent(activity);
        // The app-specific button targets its package, while the general share below leaves the
        // package unset for the chooser.
        assertEquals("com.whatsapp", send.getPackage());
        assertSendsVideo(activity, send, video.getPath());
        tap(activity, R.string.text_share);
        send = sent(activity);
        assertNull(send.getPackage());
        assertSendsVideo(activity, send, video.getPath());

        tap(activity, R.string.text_facebook);
        assertEquals("FaceBook have not been installed", ShadowToast.getTextOfLatestToast());
        tap(activity, R.string.text_hike);
        assertEquals("Hike have not been installed", ShadowToast.getTextOfLatestToast());
        tap(activity, R.string.text_twitter);
        assertEquals("Twitter have not been installed", ShadowToast.getTextOfLatestToast());
        // None of the missing-app buttons starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The test never destroys the screen, so the banner timer is cancelled by hand.
        activity.timer.cancel();
    }

    @Test
    public void offlineEveryLinkToasts() {
        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.whatsapp"));
        ShareActivity activity = start(false);
        int[] buttons = {R.string.text_whatsapp, R.string.text_facebook, R.string.text_hike,
                R.string.text_twitter, R.string.text_share, R.string.text_rate};
        for (int i = 0; i < buttons.length; i++) {
            tap(activity, buttons[i]);
            // Each offline tap adds exactly one toast, the connection-failure text, and starts
            // nothing.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.string_net_connection_fail), ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.timer.cancel();
    }

    static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    /** getScaledBitmap's branches, seen as the card size in the 320x270 px box. */
    @Test
    public void cardFitsTheBox() {
        // Cases are {output width, output height, card width, card height}. For example 360 x 640
        // is first widened to 320 x 568, which is taller than 270, so it is scaled to 270 high and
        // 270 * 360 / 640 = 151 wide.
        int[][] cases = {
                {640, 360, 320, 180}, // wider than the box: to its width
                {360, 640, 151, 270}, // wider and then too tall: to its height
                {300, 600, 135, 270}, // too tall only: to its height
                {100, 200, 135, 270}, // fits, tall: to the box height
        };
        for (int[] c : cases) {
            AlbumResources.outputWidth = c[0];
            AlbumResources.outputHeight = c[1];
            ShareActivity activity = start(true);
            assertEquals(c[0] + "x" + c[1], c[2], activity.mainLayout.getLayoutParams().width);
            // The layout height is the card height plus 10.
            assertEquals(c[0] + "x" + c[1], c[3] + 10, activity.mainLayout.getLayoutParams().height);
            // Each case builds a new screen, so each one's timer is cancelled before the next case
            // starts.
            activity.timer.cancel();
        }
    }
}
