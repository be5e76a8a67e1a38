/*
 * Walks the General guide and the bookmark screens with AppTestBase's launch, next and resume
 * helpers. Each shown image is identified by the centre colour of the placeholder the server
 * returns. One test follows the guide through three list levels, the image screens, the info link
 * and bookmarking. Others open a bookmark of every image type, edit and remove entries in the
 * listing, show an empty listing, and confirm a removal from the viewer.
 */
package galvitia.com.acsontroubleshooting.Bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppTestBase;
import galvitia.com.acsontroubleshooting.GeneralTroubleGuide.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GeneralAndBookmarkTest extends AppTestBase {

    @Test
    public void generalGuideLeadsToImagesInfoListAndBookmarks() throws Exception {
        GeneralGuide guide = launch(GeneralGuide.class, null);
        // Waits for the list to get an adapter; GENERAL must then be stored, so opening the screen
        // alone fetched the section.
        runUntil(() -> list(guide).getAdapter() != null, 10000);
        assertEquals("Unit does not start", rowText(guide, 0));
        assertFalse(app.function.getData("GENERAL").isEmpty());

        tapRow(guide, 0);
        Activity image = next(guide);
        assertEquals(ORANGE, shownImage(image));
        assertTrue(image.findViewById(R.id.tv_info).getVisibility() != View.VISIBLE);
        // Saves with an empty name; the stored NAME then falls back to the row title, as checked
        // below.
        bookmark(image, "");
        // A second bookmark attempt on the same image brings up an alert instead of saving a
        // duplicate.
        click(image, R.id.img_bookmark);
        assertEquals("You have already bookmarked this image.", latestAlert());
        // BOOKMARK holds a JSON array, with the first save at index 0.
        JSONObject saved = new JSONArray(app.function.getData("BOOKMARK")).getJSONObject(0);
        assertEquals("g1", saved.getString("ID"));
        assertEquals("GENIMAGE", saved.getString("IMAGETYPE"));
        assertEquals("Unit does not start", saved.getString("NAME"));

        // next paused the guide, so it is resumed before another row is tapped.
        resume(guide);
        tapRow(guide, 1);
        Activity level2 = next(guide);
        assertEquals("Poor cooling", title(level2));
        tapRow(level2, 0);
        Activity filter = next(level2);
        assertEquals(GREEN, shownImage(filter));
        assertTrue(filter.findViewById(R.id.tv_info).getVisibility() != View.VISIBLE);
        resume(level2);
        tapRow(level2, 1);
        Activity refrigerant = next(level2);
        assertEquals(BLUE, shownImage(refrigerant));
        // Only this image shows the info link, and following it opens a third list level.
        assertEquals(View.VISIBLE, refrigerant.findViewById(R.id.tv_info).getVisibility());
        click(refrigerant, R.id.tv_info);
        Activity level3 = next(refrigerant);
        assertEquals("Leak test", rowText(level3, 0));
        tapRow(level3, 0);
        assertEquals(RED, shownImage(next(level3)));
    }

    /**
     * Each pair is an ID and an IMAGETYPE, and every type the listing resolves appears at least
     * once. i1 appears twice, under INIMAGE and INIMAGE2, so the same ID must lead to different
     * images depending on its type.
     */
    private static final String[][] EVERY_TYPE = {
            {"h5", "IMAGE1"}, {"h11", "IMAGEFLOW"}, {"h111", "IMAGETABLE"}, {"h21", "IMAGETABLE"},
            {"g221", "GENIMAGE"}, {"i1", "INIMAGE"}, {"i1", "INIMAGE2"}, {"i21", "INIMAGE"},
            {"i221", "INIMAGE2"}, {"o1", "OUTIMAGE"}, {"o221", "OUTIMAGE"}};
    /**
     * Parallel to EVERY_TYPE, giving the expected centre colour for each entry; for example, i1
     * INIMAGE is RED while i1 INIMAGE2 is BLUE.
     */
    private static final int[] EVERY_COLOUR = {TEAL, GREEN, PURPLE, BLUE, RED, RED, BLUE, GREEN, PURPLE, TEAL, BLUE};

    /**
     * Stores all four sections the way a sync would, then writes one bookmark per pair, named "ID
     * IMAGETYPE".
     */
    private void storeEverything() throws Exception {
        for (String key : new String[] {"HANDSET", "INDOOR", "OUTDOOR", "GENERAL"}) {
            storeSection(key);
        }
        JSONArray bookmarks = new JSONArray();
        for (String[] entry : EVERY_TYPE) {
            bookmarks.put(new JSONObject().put("ID", entry[0]).put("IMAGETYPE", entry[1]).put("NAME", entry[0] + " " + entry[1]));
        }
        app.function.updateData("BOOKMARK", bookmarks.toString());
    }

    private static ListView bookmarkList(Activity activity) {
        // The bookmark screen uses slv_list, not the lv_list that AppTestBase's list helper reads.
        return (ListView) activity.findViewById(R.id.slv_list);
    }

    private static View row(Activity activity, int position) {
        ListView list = bookmarkList(activity);
        // Builds a new row view from the adapter on each call, so it reflects the current edit
        // state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void openingABookmarkFindsItsImageForEveryType() throws Exception {
        storeEverything();
        BookmarkListing listing = launch(BookmarkListing.class, null);
        for (int i = 0; i < EVERY_TYPE.length; i++) {
            // The previous round's next call paused the listing, so each round resumes it first.
            resume(listing);
            ListView list = bookmarkList(listing);
            list.performItemClick(row(listing, i), i, i);
            // peek leaves the intent in place so next can still read it; a failure message names
            // the type being tested.
            Intent intent = shadowOf(listing).peekNextStartedActivity();
            assertTrue(EVERY_TYPE[i][1], intent.getStringExtra("IMAGE").startsWith("http://"));
            Activity viewer = next(listing);
            assertEquals(EVERY_TYPE[i][0] + " " + EVERY_TYPE[i][1], title(viewer));
            assertEquals(EVERY_TYPE[i][0] + " " + EVERY_TYPE[i][1], EVERY_COLOUR[i], shownImage(viewer));
        }
    }

    @Test
    public void bookmarksListEditsAndRemoves() throws Exception {
        storeEverything();
        BookmarkListing listing = launch(BookmarkListing.class, null);
        ListAdapter adapter = bookmarkList(listing).getAdapter();
        assertEquals(EVERY_TYPE.length, adapter.getCount());
        assertEquals("h5 IMAGE1", ((TextView) row(listing, 0).findViewById(R.id.tv_title)).getText());
        // The delete icon stays hidden outside edit mode.
        assertEquals(View.GONE, row(listing, 0).findViewById(R.id.img_delete).getVisibility());

        click(listing, R.id.tv_edit);
        assertEquals(View.VISIBLE, listing.findViewById(R.id.tv_done).getVisibility());
        assertEquals(View.VISIBLE, row(listing, 0).findViewById(R.id.img_delete).getVisibility());
        row(listing, 0).findViewById(R.id.img_delete).performClick();
        // A delete click changes the stored BOOKMARK at once, and the list redraws with h11
        // IMAGEFLOW at the top.
        assertEquals(EVERY_TYPE.length - 1, new JSONArray(app.function.getData("BOOKMARK")).length());
        assertEquals("h11 IMAGEFLOW", ((TextView) row(listing, 0).findViewById(R.id.tv_title)).getText());
        assertEquals(View.VISIBLE, row(listing, 0).findViewById(R.id.img_delete).getVisibility());

        click(listing, R.id.tv_done);
        assertEquals(View.GONE, row(listing, 0).findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.VISIBLE, listing.findViewById(R.id.tv_edit).getVisibility());
        // Outside edit mode, the Remove button on row 1 (h111 IMAGETABLE) removes it, which leaves
        // h21 at index 1 of what is left.
        row(listing, 1).findViewById(R.id.btn_Remove).performClick();
        JSONArray left = new JSONArray(app.function.getData("BOOKMARK"));
        assertEquals(EVERY_TYPE.length - 2, left.length());
        assertEquals("h21", left.getJSONObject(1).getString("ID"));
        assertEquals(EVERY_TYPE.length - 2, bookmarkList(listing).getAdapter().getCount());
    }

    @Test
    public void noBookmarksShowsAnEmptyList() {
        BookmarkListing listing = launch(BookmarkListing.class, null);
        ListAdapter adapter = bookmarkList(listing).getAdapter();
        // Either no adapter at all or an empty one counts as an empty list.
        assertTrue(adapter == null || adapter.getCount() == 0);
    }

    @Test
    public void removingFromTheViewerAsksFirst() throws Exception {
        storeEverything();
        BookmarkListing listing = launch(BookmarkListing.class, null);
        // Row 2 is h111 IMAGETABLE.
        bookmarkList(listing).performItemClick(row(listing, 2), 2, 2);
        Activity viewer = next(listing);
        click(viewer, R.id.tv_remove);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: the viewer stays open and all bookmarks
        // remain.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(viewer.isFinishing());
        assertEquals(EVERY_TYPE.length, new JSONArray(app.function.getData("BOOKMARK")).length());
        click(viewer, R.id.tv_remove);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button removes h111 and finishes the viewer, so h21 moves up to index 2.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
        JSONArray left = new JSONArray(app.function.getData("BOOKMARK"));
        assertEquals(EVERY_TYPE.length - 1, left.length());
        assertEquals("h21", left.getJSONObject(2).getString("ID"));
        // After being resumed, the listing shows the removal, so it reloads its bookmarks when it
        // returns to the front.
        resume(listing);
        assertEquals(EVERY_TYPE.length - 1, bookmarkList(listing).getAdapter().getCount());
    }
}
