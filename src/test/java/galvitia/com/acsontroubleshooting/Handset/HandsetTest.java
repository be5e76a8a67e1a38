/*
 * Drives the handset error-code section under Robolectric, starting from the HandsetError list. It
 * covers the four typed screen families that list opens (listing image, image with next, listing
 * with search, listing with category) and OtherType. It also covers bookmarking, back and home,
 * pinch zoom, and several empty or unlinked inputs. Most tests seed the stored HANDSET section
 * through openHandset, tap rows, take the started activity with next, and compare imageColor of
 * the shown image with AppTestBase's colour constants. Network-dependent cases wait through
 * runUntil; offline and held-response cases use goOffline and holdPosts.
 */
package galvitia.com.acsontroubleshooting.Handset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvitia.acson.R;
import com.galvitia.function.TouchImageView;

import galvitia.com.acsontroubleshooting.AppTestBase;
import galvitia.com.acsontroubleshooting.Handset.ImageWithNext.*;
import galvitia.com.acsontroubleshooting.Handset.ListingImage.*;
import galvitia.com.acsontroubleshooting.Handset.ListingImageWithSearch.*;
import galvitia.com.acsontroubleshooting.Handset.ListingWithCategory.*;

import org.json.JSONArray;
import org.json.JSONObject;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HandsetTest extends AppTestBase {

    /**
     * Stores the HANDSET section before launching, so tests using this start with data already
     * saved. The fetch-when-nothing-stored path is covered by launching HandsetError without it.
     */
    private HandsetError openHandset() throws Exception {
        storeSection("HANDSET");
        return launch(HandsetError.class, null);
    }

    /**
     * Finds the view by id, casts it to ImageView and returns what imageColor reports for it.
     */
    private static int shownImage(Activity activity, int id) throws Exception {
        return imageColor((ImageView) activity.findViewById(id));
    }

    @Test
    public void handsetListFetchesWhenNothingIsStoredAndOpensTheTypedScreen() throws Exception {
        HandsetError screen = launch(HandsetError.class, null);
        // Nothing is stored at this point, so the adapter only appears once the fetch completes;
        // runUntil allows it up to 10000 ms.
        runUntil(() -> list(screen).getAdapter() != null, 10000);
        assertEquals(5, list(screen).getAdapter().getCount());
        assertEquals("E1 Indoor sensor", rowText(screen, 0));
        // The fetched response must also have been saved under HANDSET.
        assertFalse(app.function.getData("HANDSET").isEmpty());
        // Row i must open expected[i]: rows 0 to 3 reach the four typed families in order and row
        // 4 reaches OtherType.
        Class<?>[] expected = {ListingImageActivity.class, ImageWithNextViewImageActivity.class,
                ListingImageWithSearchActivity.class, ListingWithCategoryActivity.class, OtherType.class};
        for (int i = 0; i < expected.length; i++) {
            tapRow(screen, i);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(expected[i].getName(), intent.getComponent().getClassName());
            // IDs are one-based against the row index: row 0 sends h1 and row 4 sends h5. IMAGE
            // must be an absolute URL on the local server, and NAME must equal the row text.
            assertEquals("h" + (i + 1), intent.getStringExtra("ID"));
            assertTrue(intent.getStringExtra("IMAGE").startsWith("http://127.0.0.1:"));
            assertEquals(rowText(screen, i), intent.getStringExtra("NAME"));
        }
    }

    @Test
    public void handsetListOfflineShowsTheNoConnectionAlert() {
        goOffline();
        HandsetError screen = launch(HandsetError.class, null);
        // With no connection and nothing stored, the screen shows the alert and never sets an
        // adapter.
        assertEquals("No internet connection.", latestAlert());
        assertEquals(null, list(screen).getAdapter());
    }

    @Test
    public void listingImageFlowReachesFlowAndTableImages() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 0);
        Activity listing = next(handset);
        assertEquals("E1 Indoor sensor fault", title(listing));
        // The listing's header image is RED, and its list holds three rows, each taking a
        // different route below.
        assertEquals(RED, shownImage(listing, R.id.img_image));
        assertEquals(3, list(listing).getAdapter().getCount());

        // A row with a flow image and table rows: flow image, then the table list, then a row's image.
        tapRow(listing, 0);
        Activity tableList = next(listing);
        assertTrue(tableList instanceof ListingImageViewTableListActivity);
        // The first screen shows the flow image (GREEN). Its table link opens the rows, whose
        // image screen shows ORANGE and then PURPLE in img_imageT after its own table link.
        assertEquals(GREEN, shownImage(tableList, R.id.img_imageV));
        click(tableList, R.id.tv_viewTable);
        Activity tableRows = next(tableList);
        assertEquals("E1 Thermistor readings", rowText(tableRows, 0));
        tapRow(tableRows, 0);
        Activity image = next(tableRows);
        assertEquals(ORANGE, shownImage(image, R.id.img_imageV));
        click(image, R.id.tv_viewTable);
        assertEquals(PURPLE, shownImage(image, R.id.img_imageT));

        // A row without a flow image opens the sub-list.
        tapRow(listing, 2);
        Activity subList = next(listing);
        assertTrue(subList instanceof ListingImageListActivity);
        tapRow(subList, 0);
        Activity subImage = next(subList);
        assertEquals("E1 Board fuse", title(subImage));
        assertEquals(GREEN, shownImage(subImage, R.id.img_imageV));

        // A flow image without table rows opens the image screen directly.
        shadowOf(listing).clearNextStartedActivities();
        resume(listing);
        tapRow(listing, 1);
        Activity flow = next(listing);
        assertTrue(flow instanceof ListingImageViewImageActivity);
        assertEquals(TEAL, shownImage(flow, R.id.img_imageV));
        click(flow, R.id.tv_viewTable);
        assertEquals(BLUE, shownImage(flow, R.id.img_imageT));
    }

    @Test
    public void imageWithNextFlowWalksThroughTableAndExtraList() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 1);
        Activity first = next(handset);
        // The first screen shows ORANGE. tv_next leads to IWN_ListAfterNext, whose two rows lead
        // through the with-extra, table and extra-list screens in turn.
        assertEquals(ORANGE, shownImage(first, R.id.img_imageV));
        click(first, R.id.tv_next);
        Activity list = next(first);
        assertTrue(list instanceof IWN_ListAfterNext);
        assertEquals(2, list(list).getAdapter().getCount());
        tapRow(list, 0);
        Activity withExtra = next(list);
        assertTrue(withExtra instanceof IWN_ImageViewWithExtra);
        assertEquals(GREEN, shownImage(withExtra, R.id.img_imageV));
        click(withExtra, R.id.tv_viewTable);
        Activity table = next(withExtra);
        assertTrue(table instanceof IWN_ImageViewTable);
        assertEquals("E2 Cable check", title(table));
        assertEquals(BLUE, shownImage(table, R.id.img_imageV));
        click(table, R.id.tv_viewTable);
        Activity extraList = next(table);
        assertEquals("E2 Cable terminals", rowText(extraList, 0));
        tapRow(extraList, 0);
        Activity image = next(extraList);
        assertTrue(image instanceof IWN_ImageViewActivity);
        assertEquals(PURPLE, shownImage(image, R.id.img_imageV));
    }

    @Test
    public void listingImageWithSearchNarrowsByNameAndLeadsToImages() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 2);
        Activity search = next(handset);
        assertEquals(BLUE, shownImage(search, R.id.img_image));
        EditText field = (EditText) search.findViewById(R.id.et_search);
        // "FAN" matches "Fan motor lock", so the filter ignores case. Setting the text back to ""
        // restores all 3 rows.
        field.setText("FAN");
        assertEquals(1, list(search).getAdapter().getCount());
        assertEquals("Fan motor lock", rowText(search, 0));
        field.setText("");
        assertEquals(3, list(search).getAdapter().getCount());

        tapRow(search, 0);
        Activity withExtra = next(search);
        assertTrue(withExtra instanceof LIWS_ImageViewWithExtra);
        assertEquals(RED, shownImage(withExtra, R.id.img_imageV));
        click(withExtra, R.id.tv_viewTable);
        Activity table = next(withExtra);
        assertTrue(table instanceof LIWS_ImageViewTable);
        assertEquals("Compressor overload", title(table));
        assertEquals(GREEN, shownImage(table, R.id.img_imageV));
        click(table, R.id.tv_viewTable);
        Activity extraList = next(table);
        tapRow(extraList, 0);
        Activity detail = next(extraList);
        assertTrue(detail instanceof LIWS_ImageView);
        assertEquals(ORANGE, shownImage(detail, R.id.img_imageV));

        // Row 1 opens LIWS_ImageView directly, skipping the with-extra and table screens that row
        // 0 went through.
        resume(search);
        tapRow(search, 1);
        Activity plain = next(search);
        assertTrue(plain instanceof LIWS_ImageView);
        assertEquals(PURPLE, shownImage(plain, R.id.img_imageV));
    }

    @Test
    public void listingWithCategoryListsEachCategoryAndSearches() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 3);
        Activity categories = next(handset);
        assertEquals(PURPLE, shownImage(categories, R.id.img_image));
        // Each inner array lists one category's expected row names in order: category 0 has two
        // rows, categories 1 and 2 have one.
        String[][] expected = {{"On/Off display blank", "On/Off no response"}, {"Fan coil float switch"}, {"Inverter X current limit"}};
        for (int c = 0; c < 3; c++) {
            // Each pass resumes the category screen first, since the previous pass left a list
            // screen started on top of it.
            resume(categories);
            tapRow(categories, c);
            Activity list = next(categories);
            assertEquals(expected[c].length, list(list).getAdapter().getCount());
            for (int r = 0; r < expected[c].length; r++) {
                assertEquals(expected[c][r], rowText(list, r));
            }
        }
        resume(categories);
        tapRow(categories, 0);
        Activity onOff = next(categories);
        ((EditText) onOff.findViewById(R.id.et_search)).setText("response");
        assertEquals(1, list(onOff).getAdapter().getCount());
        tapRow(onOff, 0);
        Activity image = next(onOff);
        assertTrue(image instanceof LWC_ImageView);
        assertEquals(GREEN, shownImage(image, R.id.img_imageV));
    }

    @Test
    public void bookmarkingStoresNameIdAndTypeAndRefusesASecondSave() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 4);
        Activity other = next(handset);
        assertEquals(TEAL, shownImage(other, R.id.img_imageV));
        // With an empty name, the saved NAME is the entry's own name, E5 Drain pump. IMAGETYPE
        // IMAGE1 is what these image screens store; table screens store IMAGETABLE.
        bookmark(other, "");
        JSONObject saved = new JSONArray(app.function.getData("BOOKMARK")).getJSONObject(0);
        assertEquals("E5 Drain pump", saved.getString("NAME"));
        assertEquals("h5", saved.getString("ID"));
        assertEquals("IMAGE1", saved.getString("IMAGETYPE"));
        assertEquals("You have bookmarked this image.", latestAlert());
        // A second tap on the bookmark icon only raises the already-bookmarked alert.
        click(other, R.id.img_bookmark);
        assertEquals("You have already bookmarked this image.", latestAlert());

        tapRow(handset, 1);
        Activity withNext = next(handset);
        // A typed name, here "My E2", is saved as NAME in place of the entry name, as the check at
        // the end confirms.
        bookmark(withNext, "My E2");
        click(withNext, R.id.img_bookmark);
        assertEquals("You have already bookmarked this image.", latestAlert());

        tapRow(handset, 0);
        Activity listing = next(handset);
        tapRow(listing, 1);
        Activity flow = next(listing);
        // The condition never holds, so this only spends the 200 ms limit before the bookmark icon
        // is tapped.
        runUntil(() -> false, 200);
        click(flow, R.id.img_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the name dialog saves nothing, so only the E5 and My E2 entries remain.
        dialog.findViewById(R.id.btn_cancel).performClick();
        JSONArray all = new JSONArray(app.function.getData("BOOKMARK"));
        assertEquals(2, all.length());
        assertEquals("My E2", all.getJSONObject(1).getString("NAME"));
        assertEquals("IMAGE1", all.getJSONObject(1).getString("IMAGETYPE"));
    }

    @Test
    public void tableImagesAreBookmarkedWithTheirEntry() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 1);
        Activity first = next(handset);
        click(first, R.id.tv_next);
        Activity list = next(first);
        tapRow(list, 0);
        Activity withExtra = next(list);
        click(withExtra, R.id.tv_viewTable);
        Activity table = next(withExtra);
        bookmark(table, "");
        JSONObject saved = new JSONArray(app.function.getData("BOOKMARK")).getJSONObject(0);
        // The table screen saves its own entry (ID h21 with its own name), not the h2 entry the
        // flow began from.
        assertEquals("h21", saved.getString("ID"));
        assertEquals("E2 Cable check", saved.getString("NAME"));
        assertEquals("IMAGETABLE", saved.getString("IMAGETYPE"));
    }

    @Test
    public void backClosesAndHomeUnwindsEveryScreen() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 0);
        Activity listing = next(handset);
        tapRow(listing, 1);
        Activity image = next(listing);
        runUntil(() -> false, 200);
        click(image, R.id.img_back);
        // Back finishes only the image screen and leaves app.goHome false.
        assertTrue(image.isFinishing());
        assertFalse(app.goHome);

        resume(listing);
        tapRow(listing, 1);
        Activity again = next(listing);
        // Home finishes the screen and sets app.goHome. Each screen beneath it must then finish
        // once resumed, so resuming listing and then handset unwinds the whole stack.
        click(again, R.id.img_home);
        assertTrue(again.isFinishing());
        assertTrue(app.goHome);
        resume(listing);
        resume(handset);
        assertTrue(listing.isFinishing());
        assertTrue(handset.isFinishing());
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair, using the pair index as the pointer id.
     * For example, four floats give pointers 0 and 1; a trailing odd value is dropped by the
     * integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0; down time is 0.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Copies the 3x3 image matrix into nine floats, read through Matrix indexes such as MSCALE_X
     * and MTRANS_X.
     */
    private static float[] matrixValues(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void imagesZoomWithTwoFingersAndDragWhileZoomed() throws Exception {
        HandsetError handset = openHandset();
        tapRow(handset, 4);
        Activity other = next(handset);
        TouchImageView image = (TouchImageView) other.findViewById(R.id.img_imageV);
        // Called before the fitted scale is read; its returned colour is not used.
        imageColor(image);
        float fitted = matrixValues(image)[Matrix.MSCALE_X];
        float cx = image.getWidth() / 2f, cy = image.getHeight() / 2f;
        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 20, cy));
        // The second finger goes down at pointer index 1, placed into the action's pointer-index
        // bits; the two fingers start 40 px apart.
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
        for (int step = 1; step <= 5; step++) {
            // Each step moves both fingers 20 px further out. After five steps they sit at cx-120
            // and cx+120, 240 px apart, and the scale must exceed the fitted value by more than
            // 10%.
            image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 20 - 20 * step, cy, cx + 20 + 20 * step, cy));
        }
        image.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 120, cy, cx + 120, cy));
        image.onTouchEvent(touch(MotionEvent.ACTION_UP, cx - 120, cy));
        float zoomed = matrixValues(image)[Matrix.MSCALE_X];
        assertTrue(zoomed > fitted * 1.1f);

        float x = matrixValues(image)[Matrix.MTRANS_X];
        // While zoomed, a one-finger drag of 30 px along x must move MTRANS_X by 30, within 0.5.
        image.onTouchEvent(touch(MotionEvent.ACTION_DOWN, cx, cy));
        image.onTouchEvent(touch(MotionEvent.ACTION_MOVE, cx + 30, cy));
        assertEquals(x + 30, matrixValues(image)[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void rowsWithoutTheirLinkOpenNothingAndLeaveTheListEnabled() {
        // A row with Name and ImageFlow but without the link field these three screens read, so a
        // tap must open nothing.
        String unlinked = "[{\"Name\":\"x\",\"ImageFlow\":\"u\"}]";
        tapOpensNothing(launch(IWN_ExtraList.class, new Intent().putExtra("DATA", unlinked)), 0);
        tapOpensNothing(launch(ListingImageActivity.class, new Intent().putExtra("DATA", unlinked).putExtra("IMAGE", "")), 0);
        tapOpensNothing(launch(LIWS_ExtraList.class, new Intent().putExtra("DATA", unlinked)), 0);
    }

    @Test
    public void leavingWhileTheListIsFetchedStillFillsItOnReturn() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The latch passed to holdPosts is released only after awaitCount has seen one post and
        // the screen has been paused and resumed. The list must still fill after the release.
        AtomicInteger posts = holdPosts(gate);
        HandsetError handset = launch(HandsetError.class, null);
        awaitCount(posts, 1);
        pauseAndResume(handset);
        gate.countDown();
        runUntil(() -> list(handset).getAdapter() != null, 3000);
        assertEquals("E1 Indoor sensor", rowText(handset, 0));
    }

    @Test
    public void imageScreensWithAnEmptyImageCloseTheLoadingDialog() {
        Class<?>[] types = {IWN_ImageViewActivity.class, ListingImageViewImageActivity.class, LIWS_ImageViewTable.class,
                IWN_ImageViewTable.class, IWN_ImageViewWithExtra.class};
        for (Class<?> type : types) {
            // Each image screen gets empty DATA, IFLOW and ITABLE; its latest dialog must not be
            // left showing.
            launch(type.asSubclass(Activity.class), new Intent().putExtra("DATA", "[]").putExtra("IFLOW", "").putExtra("ITABLE", ""));
            assertFalse(type.getSimpleName(), ShadowDialog.getLatestDialog().isShowing());
        }
        // The same must hold when the screen is launched with no intent extras at all.
        launch(ListingImageViewImageActivity.class, null);
        assertFalse("no extras", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownTypeWithoutInformationOpensNothing() throws Exception {
        storeSection("HANDSET");
        JSONObject stored = new JSONObject(app.function.getData("HANDSET"));
        // Row 4's linksData is replaced with only an empty information field, so tapping that row
        // must start nothing.
        stored.getJSONArray("Data").getJSONObject(4).put("linksData", new JSONObject().put("Acson_Troubleshoot_Handset_Error_Code_Information", ""));
        app.function.updateData("HANDSET", stored.toString());
        tapOpensNothing(launch(HandsetError.class, null), 4);
    }
}
