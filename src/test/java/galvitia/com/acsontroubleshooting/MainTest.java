/*
 * Drives the launcher and the main screen under Robolectric and checks what each user action
 * leaves behind: started intents, dialogs, toasts, preference writes and the download button's
 * label. Most tests begin at SplashActivity through startMain, then click tiles, fire the refresh
 * listener, run the download-all walk, or answer the version and quit dialogs. The main looper
 * moves only when a test calls idle or idleFor, so timed UI steps happen only as the test advances
 * the clock. Dialog checks read ShadowDialog's latest dialog, so each check depends on which
 * dialog was shown last.
 */
package galvitia.com.acsontroubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.Bookmark.BookmarkListing;
import galvitia.com.acsontroubleshooting.GeneralTroubleGuide.GeneralGuide;
import galvitia.com.acsontroubleshooting.Handset.HandsetError;
import galvitia.com.acsontroubleshooting.Indoor.IndoorIndication;
import galvitia.com.acsontroubleshooting.Outdoor.OutdoorIndication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

    /** Starts the app at its launcher and waits for its first sync, as a device would. */
    private MainActivity startMain() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Both parts must hold: stage 4 alone is not enough, and versionStatus must also be
        // non-empty so that tests reading it see the finished version check.
        runUntil(() -> app.stage == 4 && !app.versionStatus.isEmpty(), 60000);
        return next(splash);
    }

    /**
     * Runs the main-looper tasks that are due at the current clock time without moving the clock
     * forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast to the support AlertDialog throws ClassCastException if the latest dialog is a
     * ProgressDialog. The idle call then runs whatever work the click handler posted.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * The label distinguishes "DOWNLOAD ALL", shown before a full download, from "CHECK FOR NEW
     * CONTENT", shown after one completes.
     */
    private static String buttonText(Activity main) {
        return ((Button) main.findViewById(R.id.btn_download)).getText().toString();
    }

    @Test
    public void splashOpensMainAfterOneSecondAndTilesAppearInTurn() throws Exception {
        SplashActivity splash = launch(SplashActivity.class, null);
        // At 900 ms nothing has started. After 100 ms more, at 1000 ms in all, MainActivity has
        // started and the splash is finishing, so the splash delay falls between 900 and 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        runUntil(() -> app.stage == 4 && !app.versionStatus.isEmpty(), 60000);
        MainActivity main = next(splash);
        int[] order = {R.id.rl_img1, R.id.rl_img2, R.id.rl_img3, R.id.rl_img4, R.id.btn_download};
        // At 100 ms the four tiles and the button are still hidden. By 1100 ms all of them are
        // visible. Only these two end states are checked, not the order in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int id : order) {
            assertEquals(View.INVISIBLE, main.findViewById(id).getVisibility());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        for (int id : order) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertEquals("DOWNLOAD ALL", buttonText(main));
    }

    @Test
    public void splashPausedAndResumedStillOpensMain() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // A pause and resume must not lose the delay: the usual 1000 ms still starts MainActivity
        // afterwards.
        pauseAndResume(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tilesAndBookmarkOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        int[] ids = {R.id.rl_img1, R.id.rl_img2, R.id.rl_img3, R.id.rl_img4, R.id.img_bookmark};
        Class<?>[] screens = {HandsetError.class, IndoorIndication.class, OutdoorIndication.class, GeneralGuide.class, BookmarkListing.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            // getNextStartedActivity consumes the intent it returns, so each pass of the loop sees
            // only the screen its own click started.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * Acts as a swipe would. setRefreshing(true) shows the spinner first, then the refresh
     * listener is called directly from the layout's private mListener field. If the support
     * library renames that field, getDeclaredField throws NoSuchFieldException.
     */
    private SwipeRefreshLayout pullToRefresh(Activity main) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) main.findViewById(R.id.swipeView);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void pullToRefreshFetchesTheFourSectionsInOrder() throws Exception {
        MainActivity main = startMain();
        String[] keys = {"HANDSET", "INDOOR", "OUTDOOR", "GENERAL"};
        for (String key : keys) {
            // Empties all four sections first, so that only writes made by the refresh count as
            // non-empty.
            app.function.updateData(key, "");
        }
        // The order is taken from the writes themselves, not from samples between clock steps.
        List<String> written = new ArrayList<>();
        // Mode 0 is MODE_PRIVATE. The listener watches the preferences file named by the app_name
        // string.
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        SharedPreferences.OnSharedPreferenceChangeListener record = (changed, key) -> {
            // A key is recorded only when its new value is non-empty, so the clearing writes above
            // are ignored. A key written twice would appear twice and fail the list equality
            // below.
            if (Arrays.asList(keys).contains(key) && !changed.getString(key, "").isEmpty()) written.add(key);
        };
        prefs.registerOnSharedPreferenceChangeListener(record);
        SwipeRefreshLayout layout = pullToRefresh(main);
        // GENERAL is the last of the four keys, so waiting for it covers the whole refresh.
        runUntil(() -> written.contains("GENERAL"), 10000);
        prefs.unregisterOnSharedPreferenceChangeListener(record);
        // Exact equality means each section was written once, in the order HANDSET, INDOOR,
        // OUTDOOR, GENERAL. The spinner must also have stopped.
        assertEquals(Arrays.asList(keys), written);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void leavingDuringARefreshStillCompletesItOnReturn() throws Exception {
        MainActivity main = startMain();
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger posts = holdPosts(gate);
        SwipeRefreshLayout layout = pullToRefresh(main);
        // Waits until the counter from holdPosts reaches 1 before leaving, so the refresh is
        // already under way when the activity pauses.
        awaitCount(posts, 1);
        pauseAndResume(main);
        // The gate opens only after resume, so the held work finishes while the activity is back
        // in front. The spinner must then stop within 5000 ms.
        gate.countDown();
        runUntil(() -> !layout.isRefreshing(), 5000);
        assertFalse(layout.isRefreshing());
    }

    /** Waits for the download that a content walk starts, cancels it and gives its image count. */
    private static int walkedImages() throws Exception {
        Callable<ProgressDialog> downloading = () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Matches only a ProgressDialog whose message starts with "Downloading". A
            // confirmation dialog that is latest at that moment gives null, so the wait keeps
            // going.
            return dialog instanceof ProgressDialog && shadowOf((ProgressDialog) dialog).getMessage().toString().startsWith("Downloading")
                    ? (ProgressDialog) dialog : null;
        };
        runUntil(() -> downloading.call() != null, 10000);
        ProgressDialog progress = downloading.call();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The condition is never true, so this call lasts its full 1000 ms limit before the max is
        // read.
        runUntil(() -> false, 1000);
        // The dialog's max is the number of images the walk collected; cancelling does not change
        // it.
        return progress.getMax();
    }

    @Test
    public void aFailedRefreshLetsALaterWalkParseWhatItFetches() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.btn_download);
        press(DialogInterface.BUTTON_POSITIVE);
        int walked = walkedImages();
        Object url = app.function.htAppInfo.get("url");
        // Nothing normally listens on port 1 of the loopback address, so the refresh's requests
        // cannot connect. The spinner must still stop within 5000 ms.
        app.function.htAppInfo.put("url", "http://127.0.0.1:1/");
        SwipeRefreshLayout layout = pullToRefresh(main);
        runUntil(() -> !layout.isRefreshing(), 5000);
        app.function.htAppInfo.put("url", url);
        // Once the url is restored, OUTDOOR is emptied. The second walk must then count the same
        // number of images as the first, so it has to rely on what it fetches itself, not on data
        // left by the failed refresh.
        app.function.updateData("OUTDOOR", "");
        click(main, R.id.btn_download);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(walked, walkedImages());
    }

    @Test
    public void pullToRefreshOfflineShowsTheConnectionErrorAndStops() throws Exception {
        MainActivity main = startMain();
        goOffline();
        SwipeRefreshLayout layout = pullToRefresh(main);
        // A single idle is enough for the connection-error toast to appear and the spinner to
        // stop, without advancing the clock.
        idle();
        assertEquals(main.getString(R.string.CONNECTION_ERROR1), ShadowToast.getTextOfLatestToast());
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void downloadAllLoadsEveryImageAndCanBeCancelled() throws Exception {
        MainActivity main = startMain();
        click(main, R.id.btn_download);
        // Declining the confirmation must show no progress dialog and leave CHECKING empty.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals("", app.function.getData("CHECKING"));

        click(main, R.id.btn_download);
        press(DialogInterface.BUTTON_POSITIVE);
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Checks that the walk counted more than 20 images.
        assertTrue(first.getMax() > 20);
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        runUntil(() -> false, 2000);
        assertFalse(first.isShowing());
        // A cancelled download stops short of its max. After resume, the label still reads
        // "DOWNLOAD ALL".
        assertTrue(first.getProgress() < first.getMax());
        pauseAndResume(main);
        assertEquals("DOWNLOAD ALL", buttonText(main));

        click(main, R.id.btn_download);
        press(DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing(), 60000);
        // A finished download has progress equal to max and shows the completion alert. The label
        // switches only once the activity resumes.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals("Download completed.", latestAlert());
        pauseAndResume(main);
        assertEquals("CHECK FOR NEW CONTENT", buttonText(main));
        // A newly launched MainActivity shows the same label, so the completed state is kept
        // beyond a single activity instance.
        assertEquals("CHECK FOR NEW CONTENT", buttonText(launch(MainActivity.class, null)));
    }

    @Test
    public void downloadAllOfflineSaysSo() throws Exception {
        MainActivity main = startMain();
        goOffline();
        click(main, R.id.btn_download);
        assertEquals("You have no internet connection.", latestAlert());
    }

    @Test
    public void criticalUpdateCannotBeDismissedAndOpensTheStore() throws Exception {
        // Set before startMain, so the first version check already reports "critical".
        server.criticalVersion = "2.0";
        MainActivity main = startMain();
        assertEquals("critical", app.versionStatus);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button is hidden, and the back press below leaves the dialog open. The
        // positive button is therefore the only way out, and it opens the store and finishes the
        // activity.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getData().toString().startsWith("market://details?id="));
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerLatestVersionOffersYesOrNoAndTheSameVersionShowsNothing() throws Exception {
        // A newer latest version yields a dialog with both answers. No starts nothing and keeps
        // the activity; Yes on a second launch opens the store and finishes.
        server.latestVersion = "1.1";
        MainActivity main = startMain();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());

        MainActivity second = launch(MainActivity.class, null);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(second).getNextStartedActivity().getAction());
        assertTrue(second.isFinishing());

        app.versionStatus = "novalue";
        // The reset clears earlier dialogs, so a non-null result here could only come from the
        // launch just below with versionStatus set to "novalue".
        ShadowDialog.reset();
        launch(MainActivity.class, null);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        MainActivity main = startMain();
        // Returning true means the back key was consumed and a question was asked rather than the
        // activity closing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to quit the application?", ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private List<String> collectedUrls(MainActivity main) throws Exception {
        Field urls = MainActivity.class.getDeclaredField("imageUrls");
        urls.setAccessible(true);
        return new ArrayList<String>((List<String>) urls.get(main));
    }

    /**
     * Takes alternating names and values; for example, entry("Image", "u:h1") gives
     * {"Image":"u:h1"}. An odd count throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static JSONObject entry(String... fields) throws Exception {
        JSONObject entry = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            entry.put(fields[i], fields[i + 1]);
        }
        return entry;
    }

    /**
     * Builds {key: [children]}, the shape given to each level's linksData.
     */
    private static JSONObject links(String key, JSONObject... children) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject child : children) {
            array.put(child);
        }
        return new JSONObject().put(key, array);
    }

    @Test
    public void downloadCollectsEachSectionsImageFieldsAtEveryLevelSkippingEmptyOnes() throws Exception {
        MainActivity main = startMain();
        // Level two of handset uses ImageFlow and ImageTable, so "u:ignored" under Image must not
        // be collected. Empty values such as ImageTable "" are skipped.
        String h2 = "Acson_Troubleshoot_Handset_Error_Code_Information";
        JSONObject handset = entry("Image", "u:h1").put("linksData", links(h2,
                entry("ImageFlow", "u:h2f", "ImageTable", "", "Image", "u:ignored").put("linksData", links(h2 + " 2",
                        entry("ImageFlow", "", "ImageTable", "u:h3t")))));
        JSONObject indoor = entry("Image", "", "Image2", "u:i1b").put("linksData", links("Indoor LED Indication 2",
                entry("Image", "u:i2a", "Image2", "u:i2b").put("linksData", links("Indoor LED Indication 3",
                        entry("Image", "u:i3a", "Image2", "")))));
        JSONObject outdoor = entry("Image", "u:o1").put("linksData", links("Outdoor Indication 2",
                entry("Image", "").put("linksData", links("Outdoor Indication 3", entry("Image", "u:o3")))));
        // GENERAL's linksData holds a string, not an array, so only "u:g1" from its first level is
        // expected.
        JSONObject general = entry("Image", "u:g1").put("linksData", new JSONObject().put("General Troubleshooting Guide 2", ""));
        JSONObject[] sections = {handset, indoor, outdoor, general};
        String[] keys = {"HANDSET", "INDOOR", "OUTDOOR", "GENERAL"};
        for (int i = 0; i < keys.length; i++) {
            app.function.updateData(keys[i], new JSONObject().put("Data", new JSONArray().put(sections[i])).toString());
        }
        click(main, R.id.btn_download);
        // Going offline between the click and the confirmation makes the download end with the
        // no-connection alert. imageUrls must still hold the whole walk by then.
        goOffline();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You have no internet connection.", latestAlert());
        // The expected order is the section order, then the level order; within one entry, Image
        // comes before Image2 and ImageFlow before ImageTable. For example, indoor level one gives
        // only "u:i1b", because its Image is empty.
        assertEquals(Arrays.asList("u:h1", "u:h2f", "u:h3t", "u:i1b", "u:i2a", "u:i2b", "u:i3a", "u:o1", "u:o3", "u:g1"), collectedUrls(main));
    }
}
