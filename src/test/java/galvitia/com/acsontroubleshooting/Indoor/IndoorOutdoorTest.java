/*
 * Covers the indoor and outdoor indication sections, with the general guide joining the
 * unlinked-entry and held-fetch cases. Each test fetches or seeds a top list, drills through
 * nested list levels to image screens and their extra images, and checks bookmarks, back and home.
 * It also covers the loading dialog on image screens launched without their image extras.
 * tableLinkShown checks which image screens offer the link to an extra screen. The helpers,
 * shownImage and the colour constants come from AppTestBase.
 */
package galvitia.com.acsontroubleshooting.Indoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppTestBase;
import galvitia.com.acsontroubleshooting.GeneralTroubleGuide.*;
import galvitia.com.acsontroubleshooting.Outdoor.*;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class IndoorOutdoorTest extends AppTestBase {

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private static boolean tableLinkShown(Activity activity) {
        return activity.findViewById(R.id.tv_viewTable).getVisibility() == View.VISIBLE;
    }

    @Test
    public void indoorListFetchesAndLeadsToImagesAndTheExtraImage() throws Exception {
        IndoorIndication indoor = launch(IndoorIndication.class, null);
        // Nothing is stored, so runUntil allows up to 10000 ms for the fetched list; that response
        // must also be saved under INDOOR.
        runUntil(() -> list(indoor).getAdapter() != null, 10000);
        assertEquals("Power LED blinking", rowText(indoor, 0));
        assertFalse(app.function.getData("INDOOR").isEmpty());

        tapRow(indoor, 0);
        Activity image = next(indoor);
        assertTrue(image instanceof IndoorImageViewActivity);
        assertEquals(RED, shownImage(image));
        // This entry shows the table link, which opens IndoorExtraViewActivity titled with the
        // same name and showing BLUE.
        assertTrue(tableLinkShown(image));
        click(image, R.id.tv_viewTable);
        Activity extra = next(image);
        assertTrue(extra instanceof IndoorExtraViewActivity);
        assertEquals("Power LED blinking", title(extra));
        assertEquals(BLUE, shownImage(extra));

        resume(indoor);
        tapRow(indoor, 1);
        // Row 1 leads to a second level: its row 0 is an image without the table link, and its row
        // 1 opens a third level.
        Activity level2 = next(indoor);
        assertEquals("Timer LED patterns", title(level2));
        tapRow(level2, 0);
        Activity fast = next(level2);
        assertEquals(GREEN, shownImage(fast));
        assertFalse(tableLinkShown(fast));
        resume(level2);
        tapRow(level2, 1);
        Activity level3 = next(level2);
        assertEquals("Timer LED slow, unit A", rowText(level3, 0));
        tapRow(level3, 0);
        Activity slow = next(level3);
        assertEquals(ORANGE, shownImage(slow));
        click(slow, R.id.tv_viewTable);
        assertEquals(PURPLE, shownImage(next(slow)));
    }

    @Test
    public void outdoorListLeadsToImagesAndTheTableImage() throws Exception {
        OutdoorIndication outdoor = launch(OutdoorIndication.class, null);
        runUntil(() -> list(outdoor).getAdapter() != null, 10000);
        assertEquals(2, list(outdoor).getAdapter().getCount());

        tapRow(outdoor, 0);
        Activity top = next(outdoor);
        assertEquals("Outdoor LED 1 on", title(top));
        assertEquals(TEAL, shownImage(top));
        // Outdoor row 0 opens an image directly, with the table link hidden.
        assertFalse(tableLinkShown(top));

        resume(outdoor);
        tapRow(outdoor, 1);
        Activity level2 = next(outdoor);
        assertEquals(3, list(level2).getAdapter().getCount());
        tapRow(level2, 0);
        assertEquals(RED, shownImage(next(level2)));
        resume(level2);
        tapRow(level2, 1);
        Activity withTable = next(level2);
        assertEquals("Pattern B", title(withTable));
        assertEquals(GREEN, shownImage(withTable));
        // Pattern B shows the link, which opens OutdoorImageExtraView with its own title and
        // image.
        assertTrue(tableLinkShown(withTable));
        click(withTable, R.id.tv_viewTable);
        Activity extra = next(withTable);
        assertTrue(extra instanceof OutdoorImageExtraView);
        assertEquals("Pattern B detail", title(extra));
        assertEquals(BLUE, shownImage(extra));
        resume(level2);
        tapRow(level2, 2);
        Activity level3 = next(level2);
        // Level-two row 2 leads to a third level of type OutdoorListListImage.
        assertTrue(level3 instanceof OutdoorListListImage);
        tapRow(level3, 0);
        assertEquals(PURPLE, shownImage(next(level3)));
    }

    @Test
    public void offlineWithNothingStoredShowsTheAlert() {
        goOffline();
        IndoorIndication indoor = launch(IndoorIndication.class, null);
        assertEquals("No internet connection.", latestAlert());
        assertNull(list(indoor).getAdapter());
    }

    @Test
    public void bookmarksFromTheFourImageScreensAndTheirDuplicates() throws Exception {
        // Both sections are stored first, so these screens build their lists without fetching.
        storeSection("INDOOR");
        storeSection("OUTDOOR");
        IndoorIndication indoor = launch(IndoorIndication.class, null);
        tapRow(indoor, 0);
        Activity image = next(indoor);
        bookmark(image, "");
        click(image, R.id.tv_viewTable);
        Activity extra = next(image);
        bookmark(extra, "");
        click(extra, R.id.img_bookmark);
        assertEquals("You have already bookmarked this image.", latestAlert());

        OutdoorIndication outdoor = launch(OutdoorIndication.class, null);
        tapRow(outdoor, 1);
        Activity level2 = next(outdoor);
        tapRow(level2, 1);
        Activity outImage = next(level2);
        bookmark(outImage, "");
        click(outImage, R.id.img_bookmark);
        assertEquals("You have already bookmarked this image.", latestAlert());
        click(outImage, R.id.tv_viewTable);
        Activity outExtra = next(outImage);
        bookmark(outExtra, "");

        JSONArray saved = new JSONArray(app.function.getData("BOOKMARK"));
        // Entries are in saving order, and the repeated taps add none, which leaves four. The
        // indoor extra shares ID i1 with its image but is told apart by INIMAGE2. The outdoor
        // extra keeps its own ID o221 with type OUTIMAGE.
        String[][] expected = {{"i1", "INIMAGE"}, {"i1", "INIMAGE2"}, {"o22", "OUTIMAGE"}, {"o221", "OUTIMAGE"}};
        assertEquals(expected.length, saved.length());
        for (int i = 0; i < expected.length; i++) {
            JSONObject entry = saved.getJSONObject(i);
            assertEquals(expected[i][0], entry.getString("ID"));
            assertEquals(expected[i][1], entry.getString("IMAGETYPE"));
        }
        assertEquals("Pattern B detail", saved.getJSONObject(3).getString("NAME"));
    }

    @Test
    public void backClosesAndHomeUnwinds() throws Exception {
        storeSection("OUTDOOR");
        OutdoorIndication outdoor = launch(OutdoorIndication.class, null);
        tapRow(outdoor, 1);
        Activity level2 = next(outdoor);
        tapRow(level2, 0);
        Activity image = next(level2);
        // Back finishes only the image screen. Home then sets app.goHome, and resuming level2 and
        // outdoor must finish each in turn.
        click(image, R.id.img_back);
        assertTrue(image.isFinishing());
        resume(level2);
        tapRow(level2, 0);
        Activity again = next(level2);
        click(again, R.id.img_home);
        assertTrue(app.goHome);
        resume(level2);
        resume(outdoor);
        assertTrue(level2.isFinishing());
        assertTrue(outdoor.isFinishing());
    }

    @Test
    public void entriesWithoutTheLinkKeyOpenNothingAndLeaveTheListEnabled() throws Exception {
        String[] keys = {"INDOOR", "OUTDOOR", "GENERAL"};
        for (String key : keys) {
            storeSection(key);
            JSONObject stored = new JSONObject(app.function.getData(key));
            // Gives the first stored entry of each section an empty linksData, so tapping row 0 on
            // the three top screens must open nothing.
            stored.getJSONArray("Data").getJSONObject(0).put("linksData", new JSONObject());
            app.function.updateData(key, stored.toString());
        }
        // DATA for the three list-image screens, whose single row also has an empty linksData.
        Intent unlinked = new Intent().putExtra("DATA", "[{\"Name\":\"x\",\"linksData\":{}}]");
        Activity[] screens = {launch(IndoorIndication.class, null), launch(OutdoorIndication.class, null), launch(GeneralGuide.class, null),
                launch(IndoorListImage.class, unlinked), launch(OutdoorListImage.class, unlinked), launch(GeneralListImage.class, unlinked)};
        for (Activity screen : screens) {
            tapOpensNothing(screen, 0);
        }
    }

    @Test
    public void leavingWhileTheFirstFetchIsOutStillFillsTheListOnReturn() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger posts = holdPosts(gate);
        Activity[] screens = {launch(IndoorIndication.class, null), launch(OutdoorIndication.class, null), launch(GeneralGuide.class, null)};
        // Waits until all three screens' posts are held. Each screen is paused and resumed before
        // the gate opens, and every list must still fill within 3000 ms.
        awaitCount(posts, 3);
        for (Activity screen : screens) {
            pauseAndResume(screen);
        }
        gate.countDown();
        runUntil(() -> list(screens[0]).getAdapter() != null && list(screens[1]).getAdapter() != null && list(screens[2]).getAdapter() != null, 3000);
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), list(screen).getAdapter() != null);
        }
    }

    @Test
    public void imageScreensWithoutTheirImageExtrasCloseTheLoadingDialog() {
        // The first set is launched with no intent, the second with only a TITLE extra; in every
        // case the latest dialog must be closed.
        Class<?>[] noExtras = {IndoorImageViewActivity.class, OutdoorImageViewActivity.class};
        Class<?>[] titleOnly = {IndoorImageViewActivity.class, OutdoorImageViewActivity.class, GeneralImageViewActivity.class};
        for (Class<?> type : noExtras) {
            launch(type.asSubclass(Activity.class), null);
            assertFalse(type.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
        }
        for (Class<?> type : titleOnly) {
            launch(type.asSubclass(Activity.class), new Intent().putExtra("TITLE", "t"));
            assertFalse(type.getSimpleName() + " with a title only", ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
