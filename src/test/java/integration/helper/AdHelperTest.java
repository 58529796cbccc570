/*
 * Calls AdHelper's static helpers directly and checks their results. Capping state is read and
 * written through the "Mediation_Shared_Preferences" file, under keys of the form
 * "<adUnit>_CappingManager.<NAME>_<placement>". It covers init failing, with load and show then
 * ending in the listener's failure callbacks. It also covers word splitting and shingle hashing,
 * rectangle and easing math, HTTP method body rules, error factories, network naming, formatter
 * choice, layout scaling, the top-K queue and content-provider lookups. Each test stands alone,
 * except that the ad manager and session singletons carry state across calls.
 */
package integration.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import http.HttpRequest;
import integration.ads.mediation.AdManager;
import integration.ads.mediation.AdType;
import integration.ads.mediation.SessionManager;
import integration.ads.mediation.events.IronBeastFormatter;
import integration.ads.mediation.events.OutcomeFormatter;
import integration.ads.mediation.listeners.ISListener;
import integration.ads.mediation.logger.IronSourceError;
import integration.ads.mediation.model.CappingConfig;
import integration.ads.mediation.model.CappingType;
import integration.ads.mediation.model.Placement;
import integration.ads.mediation.utils.CappingResult;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Opens the same preferences file the capping code writes to, in mode 0 (private), so the
        // test can read and edit its counters.
        return context.getSharedPreferences("Mediation_Shared_Preferences", 0);
    }

    @Test
    public void showCountCapsUntilTheWindowEnds() {
        // As the checks below bear out, this config caps at two shows per hour and has no pacing.
        Placement home = new Placement("Home", new CappingConfig(true, true, 2, CappingType.PER_HOUR, false, 0));
        // Settings are saved before the first check, which reads them back from preferences.
        AdHelper.saveCappingSettings(context, "Interstitial", "Home", home.availabilitySettings);
        assertEquals(CappingResult.NOT_CAPPED, AdHelper.checkInterstitialCapping(context, home));
        long before = System.currentTimeMillis();
        // Each call records one show: it bumps the count and sets the window end on the first
        // show.
        AdHelper.updateCappingCounters(context, "Interstitial", "Home");
        AdHelper.updateCappingCounters(context, "Interstitial", "Home");
        String threshold = "Interstitial_CappingManager.CAPPING_TIME_THRESHOLD_Home";
        String count = "Interstitial_CappingManager.CURRENT_NUMBER_OF_SHOWS_Home";
        long end = prefs().getLong(threshold, 0);
        // The hourly window ends at the next full UTC hour.
        assertEquals(0, end % 3600000);
        // The window ends after the first show and at most one hour later, on an hour boundary.
        assertTrue(end > before && end <= before + 3600000);
        assertEquals(2, prefs().getInt(count, 0));
        // Two recorded shows reach the cap of 2.
        assertEquals(CappingResult.CAPPED_PER_COUNT, AdHelper.checkInterstitialCapping(context, home));
        assertTrue(AdHelper.isInterstitialCapped(context, "Home"));

        // Moving the window end into the past makes the next check start a new window, which
        // resets the count to 0.
        prefs().edit().putLong(threshold, System.currentTimeMillis() - 1000).apply();
        assertEquals(CappingResult.NOT_CAPPED, AdHelper.checkCapping(context, "Interstitial", "Home"));
        assertEquals(0, prefs().getInt(count, -1));
    }

    @Test
    public void paceAndDeliveryCap() {
        // Unlike the config above, this one caps by pace, with 30 s between shows.
        AdHelper.saveCappingSettings(context, "Banner", "Main", new CappingConfig(true, false, 0, CappingType.PER_DAY, true, 30));
        assertFalse(AdHelper.isBannerCapped(context, "Main"));
        AdHelper.updateCappingCounters(context, "Banner", "Main");
        // Right after a show, the pace rule blocks the next one.
        assertEquals(CappingResult.CAPPED_PER_PACE, AdHelper.checkCapping(context, "Banner", "Main"));
        // Backdating the previous show to 31 s ago clears the 30 s pace.
        prefs().edit().putLong("Banner_CappingManager.TIME_OF_THE_PREVIOUS_SHOW_Main", System.currentTimeMillis() - 31000).apply();
        assertEquals(CappingResult.NOT_CAPPED, AdHelper.checkCapping(context, "Banner", "Main"));

        // With the first flag false, delivery is capped no matter what the counts and pace say.
        AdHelper.saveCappingSettings(context, "Banner", "Main", new CappingConfig(false, false, 0, CappingType.PER_DAY, false, 0));
        assertEquals(CappingResult.CAPPED_PER_DELIVERY, AdHelper.checkCapping(context, "Banner", "Main"));
        assertTrue(AdHelper.isBannerCapped(context, "Main"));
    }

    @Test
    public void loadAndShowEndInTheListenersFailureCallbacks() {
        AdManager.getInstance().firstInit.set(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects init to fail with this key. It also records the activity as current.
        AdHelper.initSdk(activity, "YOUR_APP_KEY", AdType.INTERSTITIAL);
        assertSame(activity, AdManager.getInstance().currentActivity);
        assertEquals(SessionManager.InitState.INIT_FAILED, SessionManager.getInstance().getInitState());

        List<String> calls = new ArrayList<>();
        List<IronSourceError> errors = new ArrayList<>();
        // Each callback appends its name, so the list shows which callbacks fired and in what
        // order.
        AdHelper.setInterstitialListener(new ISListener() {
            public void onInterstitialAdLoadFailed(IronSourceError error) { calls.add("loadFailed"); errors.add(error); }
            public void onInterstitialAdShowFailed(IronSourceError error) { calls.add("showFailed"); errors.add(error); }
            public void onInterstitialAdClosed() { calls.add("closed"); }
            public void onInterstitialAdOpened() { calls.add("opened"); }
            public void onInterstitialAdReady() { calls.add("ready"); }
            public void onInterstitialAdShowSucceeded() { calls.add("shown"); }
            public void onInterstitialAdClicked() { calls.add("clicked"); }
        });
        AdHelper.loadInterstitialAd();
        // The test drains the main looper before asserting, because the callback is delivered
        // there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loadFailed"), calls);
        // The load failure carries the same 508 init error that createInitError builds below.
        assertEquals(508, errors.get(0).getErrorCode());
        assertEquals("Interstitial - init() had failed", errors.get(0).getErrorMessage());

        AdHelper.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Showing after a failed init adds exactly one showFailed and never reaches opened or
        // shown.
        assertEquals(List.of("loadFailed", "showFailed"), calls);
        assertEquals(508, errors.get(1).getErrorCode());
    }

    @Test
    public void shinglesAndHashes() {
        // With true, the apostrophe stays inside "don't"; with false it splits the word. Each CJK
        // character becomes its own word, and "x" is split off from them.
        assertArrayEquals(new String[]{"don't", "日", "本", "x"}, AdHelper.splitWords("don't 日本x", true));
        assertArrayEquals(new String[]{"don", "t", "日", "本", "x"}, AdHelper.splitWords("don't 日本x", false));
        // Hangul also splits per character, and punctuation such as "!" is dropped.
        assertArrayEquals(new String[]{"ab", "한", "cd"}, AdHelper.splitWords("ab한cd!", false));
        // Input made only of separators gives an empty array, while null input gives null.
        assertArrayEquals(new String[0], AdHelper.splitWords(" ,.", true));
        assertNull(AdHelper.splitWords(null, true));

        String[] words = {"a", "b", "c", "d"};
        // Joins the given count of words, from the start index, with spaces: (1, 2) gives "b c".
        // Asking past the end, as with (3, 2) on four words, gives "".
        assertEquals("b c", AdHelper.buildShingle(words, 1, 2));
        assertEquals("a b c d", AdHelper.buildShingle(words, 0, 4));
        assertEquals("", AdHelper.buildShingle(words, 3, 2));

        // MurmurHash3 x86_32, seed 0, of the UTF-8 bytes (values from an independent implementation).
        assertEquals(0x248bfa47, AdHelper.murmurHash32("hello"));
        assertEquals(0x883c9b06, AdHelper.murmurHash32("abcdefg"));
        assertEquals(0x51511213, AdHelper.murmurHash32("don't 日本"));
        // With seed 0, empty input hashes to 0.
        assertEquals(0, AdHelper.murmurHash32(""));

        long m = 1073807359L;
        // Adding Integer.MAX_VALUE turns the signed 32-bit hash into a non-negative long before
        // the modulus is taken.
        long ha = ((long) AdHelper.murmurHash32("a") + Integer.MAX_VALUE) % m;
        long hb = ((long) AdHelper.murmurHash32("b") + Integer.MAX_VALUE) % m;
        assertEquals(ha, AdHelper.hashShingles(words, 1));
        // A two-word shingle hash combines the word hashes as a rolling hash, (ha * 16785407 + hb)
        // % m. A one-word shingle gives the first word's reduced hash alone.
        assertEquals((ha * 16785407L + hb) % m, AdHelper.hashShingles(words, 2));
    }

    @Test
    public void boundsEasingAndModPow() {
        RectF rect = new RectF(1.26f, 2f, 5.24f, 7.5f);
        float[] points = AdHelper.rectToPoints(rect);
        // Corners come out as top-left, top-right, bottom-right, bottom-left, as x, y pairs.
        assertArrayEquals(new float[]{1.26f, 2f, 5.24f, 2f, 5.24f, 7.5f, 1.26f, 7.5f}, points, 0f);
        // Bounds are rounded to one decimal: 1.26 becomes 1.3 and 5.24 becomes 5.2.
        assertEquals(new RectF(1.3f, 2f, 5.2f, 7.5f), AdHelper.computeBounds(points));
        // Points are read as x, y pairs, and the trailing unpaired 9 is ignored: x spans -1 to 3
        // and y spans 0 to 4.
        assertEquals(new RectF(-1f, 0f, 3f, 4f), AdHelper.computeBounds(new float[]{3f, 0f, -1f, 4f, 9f}));
        // The center is ((1.26 + 5.24) / 2, (2 + 7.5) / 2) = (3.25, 4.75).
        assertArrayEquals(new float[]{3.25f, 4.75f}, AdHelper.getCenter(rect), 1e-5f);

        // The arguments are time, start, change and duration. At t = 0 the result is the start
        // value, 10.
        assertEquals(10f, AdHelper.easeInOutCubic(0f, 10f, 20f, 4f), 1e-5f);
        // At half the duration the curve passes the midpoint, 10 + 20 / 2 = 20.
        assertEquals(20f, AdHelper.easeInOutCubic(2f, 10f, 20f, 4f), 1e-5f);
        assertEquals(30f, AdHelper.easeInOutCubic(4f, 10f, 20f, 4f), 1e-5f);
        // At t = 1, t / (d / 2) = 0.5, so the first half gives 10 + 20 / 2 * 0.5³ = 11.25.
        assertEquals(11.25f, AdHelper.easeInOutCubic(1f, 10f, 20f, 4f), 1e-5f);

        // Any base raised to exponent 0 gives 1.
        assertEquals(1, AdHelper.modPow(7, 0));
        assertEquals(243, AdHelper.modPow(3, 5));
        BigInteger mod = BigInteger.valueOf(1073807359L);
        // Checks modPow against BigInteger with the same modulus for small, power-of-two and large
        // odd exponents.
        for (int e : new int[]{2, 7, 64, 1001}) {
            assertEquals(BigInteger.valueOf(16785407L).modPow(BigInteger.valueOf(e), mod).longValue(),
                    AdHelper.modPow(16785407L, e));
        }
    }

    @Test
    public void httpBodyRulesAndRequestTarget() {
        // These methods must carry a body, so they are also permitted one.
        for (String method : new String[]{"POST", "PUT", "PATCH", "PROPPATCH", "REPORT"}) {
            assertTrue(method, AdHelper.requiresRequestBody(method));
            assertTrue(method, AdHelper.permitsRequestBody(method));
        }
        // These may carry a body but do not need one.
        for (String method : new String[]{"OPTIONS", "DELETE", "PROPFIND", "MKCOL", "LOCK"}) {
            assertFalse(method, AdHelper.requiresRequestBody(method));
            assertTrue(method, AdHelper.permitsRequestBody(method));
        }
        // Lowercase names match nothing, so method matching is case-sensitive.
        for (String method : new String[]{"GET", "HEAD", "post", "delete"}) {
            assertFalse(method, AdHelper.requiresRequestBody(method));
            assertFalse(method, AdHelper.permitsRequestBody(method));
        }

        // A null query gives the path alone. Otherwise the query is appended after "?".
        assertEquals("/a", AdHelper.getRequestTarget(request("/a", null)));
        assertEquals("/a?x=1", AdHelper.getRequestTarget(request("/a", "x=1")));
    }

    private static HttpRequest request(String path, String query) {
        // A minimal request that supplies only the path and query the target builder reads.
        return new HttpRequest() {
            public String path() { return path; }
            public String query() { return query; }
        };
    }

    @Test
    public void errorFactories() {
        // Init errors use code 508 and prefix the message with the ad unit. An empty reason falls
        // back to a default text.
        assertError(508, "Interstitial - init() had failed", AdHelper.createInitError("init() had failed", "Interstitial"));
        assertError(508, "Banner init failed due to an unknown error", AdHelper.createInitError("", "Banner"));
        // Invalid values use code 506. A non-empty reason is appended after " - ".
        assertError(506, "Init Fail - appKey value x is not valid", AdHelper.createInvalidValueError("appKey", "x", ""));
        assertError(506, "Init Fail - userId value y is not valid - too long", AdHelper.createInvalidValueError("userId", "y", "too long"));
        // Load errors and generic errors use 510. A null or empty message gives a fixed default
        // text.
        assertError(510, "Load failed - timeout", AdHelper.createLoadError("timeout"));
        assertError(510, "Load failed due to an unknown error", AdHelper.createLoadError(null));
        assertError(510, "boom", AdHelper.createGenericError("boom"));
        assertError(510, "An error occurred", AdHelper.createGenericError(""));
    }

    private static void assertError(int code, String message, IronSourceError error) {
        assertEquals(code, error.getErrorCode());
        assertEquals(message, error.getErrorMessage());
    }

    @Test
    public void networkInfoOnTheDefaultNetwork() {
        // Robolectric's default active network is a connected mobile one.
        assertEquals("3g", AdHelper.getNetworkTypeName(context));
        // The connection type matches the network type name on this network.
        assertEquals("3g", AdHelper.getNetworkConnectionType(context));
        assertFalse(AdHelper.isVpnConnected(context));
    }

    @Test
    public void eventsFormatterChoice() {
        // "ironbeast" and null both pick IronBeastFormatter, and "outcome" picks OutcomeFormatter.
        assertTrue(AdHelper.createEventsFormatter("ironbeast", 3) instanceof IronBeastFormatter);
        assertTrue(AdHelper.createEventsFormatter("outcome", 2) instanceof OutcomeFormatter);
        assertTrue(AdHelper.createEventsFormatter(null, 2) instanceof IronBeastFormatter);
        assertTrue(AdHelper.createEventsFormatter("other", 3) instanceof OutcomeFormatter);
        // Any other name falls back to OutcomeFormatter with the ad unit it was given. Ad unit 1
        // yields null.
        assertEquals(3, AdHelper.createEventsFormatter("other", 3).adUnit);
        assertNull(AdHelper.createEventsFormatter("other", 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void layoutParamsScaleFromTheDesignSize() {
        // At xhdpi the density is 2, so 360 dp is 720 px.
        assertEquals(720, context.getResources().getDisplayMetrics().widthPixels);
        LinearLayout.LayoutParams linear = AdHelper.createLinearLayoutParams(context, 540, 960);
        // Width scales by 720 / 1080, so 540 becomes 360.
        assertEquals(360, linear.width);
        // Height scales against 1920, so 960 becomes half the screen height.
        assertEquals(context.getResources().getDisplayMetrics().heightPixels / 2, linear.height);
        RelativeLayout.LayoutParams relative = AdHelper.createRelativeLayoutParams(context, 1080, 200);
        assertEquals(720, relative.width);
        assertEquals(context.getResources().getDisplayMetrics().heightPixels * 200 / 1920, relative.height);
    }

    @Test
    public void topQueueKeepsTheHighestEntries() {
        PriorityQueue<TopKEntry> pq = new PriorityQueue<>();
        // The fourth argument orders the entries, and the queue's head is the lowest one kept. The
        // first argument caps the size.
        AdHelper.addToTopQueue(2, 10, "a", 5, pq);
        AdHelper.addToTopQueue(2, 20, "b", 7, pq);
        // Adding an entry that is already present leaves the size unchanged.
        AdHelper.addToTopQueue(2, 20, "b", 7, pq);
        assertEquals(2, pq.size());
        // With the queue full, a key of 3 is below the lowest kept (5), so it is rejected.
        AdHelper.addToTopQueue(2, 50, "low", 3, pq);
        assertEquals(2, pq.size());
        assertEquals("a", pq.peek().text);
        // Key 9 beats the head (5), so "a" is evicted, leaving "b" (7) and "high" (9) in ascending
        // order.
        AdHelper.addToTopQueue(2, 30, "high", 9, pq);
        assertEquals(2, pq.size());
        assertEquals("b", pq.poll().text);
        assertEquals("high", pq.poll().text);

        PriorityQueue<TopKEntry> roomy = new PriorityQueue<>();
        AdHelper.addToTopQueue(3, 10, "a", 5, roomy);
        // Duplicates are skipped even when there is room to spare.
        AdHelper.addToTopQueue(3, 10, "a", 5, roomy);
        assertEquals(1, roomy.size());
    }

    @Test
    public void dataColumnFromAContentProvider() {
        Robolectric.setupContentProvider(FilesProvider.class, "files.test");
        // Returns the _data value of the first row.
        assertEquals("/sdcard/p.jpg", AdHelper.getDataColumn(context, Uri.parse("content://files.test/p"), null, null));
        // An empty cursor and a cursor without a _data column both give null.
        assertNull(AdHelper.getDataColumn(context, Uri.parse("content://files.test/none"), null, null));
        assertNull(AdHelper.getDataColumn(context, Uri.parse("content://files.test/nocolumn"), null, null));
    }

    /** Serves a _data row for /p, no row for /none and a row without _data for /nocolumn. */
    public static class FilesProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            // The column name depends on the path, so /nocolumn gets a cursor without _data.
            MatrixCursor cursor = new MatrixCursor(new String[]{path.equals("/nocolumn") ? "name" : "_data"});
            if (!path.equals("/none")) {
                // The row value is built from the path: /p gives "/sdcard/p.jpg".
                cursor.addRow(new Object[]{"/sdcard" + path + ".jpg"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
