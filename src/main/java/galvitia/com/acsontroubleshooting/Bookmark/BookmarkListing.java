/*
 * Shows the saved bookmark list and opens a viewer for a tapped bookmark. loadData parses the
 * stored BOOKMARK array into the bookmarks field, and the Data arrays of the GENERAL, INDOOR,
 * OUTDOOR and HANDSET stores into four lookup trees. The inner adapter holds no data of its own:
 * it reads the bookmarks field directly for its row count and titles. A tap copies the bookmark
 * and walks the four trees by its ID and IMAGETYPE to choose an image address, then starts
 * BookmarkViewImage with NAME, POSITION and IMAGE extras. Rows are removed by index from the
 * stored array, and then loadData rebuilds the adapter.
 */
package galvitia.com.acsontroubleshooting.Bookmark;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvitia.acson.R;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SimpleSwipeListener;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import galvitia.com.acsontroubleshooting.AppDelegate;
import galvitia.com.acsontroubleshooting.SwipeListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click and item-click listener. The Edit and Done buttons switch edit mode by
 * replacing the adapter, not by changing the existing one.
 */
public class BookmarkListing extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView backButton;
    TextView editButton, doneButton;
    private DynamicListView listView;
    private AppDelegate appDelegate;
    /**
     * Parsed copy of the stored bookmark array, null until loadData first finds non-empty stored
     * text. The adapter's getCount and bindItemView read this field, so the list refreshes by
     * reassigning it and setting a new adapter.
     */
    private JSONArray bookmarks;
    private BookmarkListingAdapter adapter;

    /**
     * Lookup trees searched by onItemClick. Each holds the Data array of its stored object, and
     * each stays null, or keeps its last value, when its text fails to parse.
     */
    private JSONArray handsetData;
    private JSONArray generalData;
    private JSONArray indoorData;
    private JSONArray outdoorData;

    /**
     * Reads storage into the fields; editMode is used only to build the new adapter. Each store
     * has its own try block. If INDOOR holds unparseable text, for example, indoorData is left
     * unchanged and the other three stores still load.
     */
    private void loadData(Boolean editMode) {
        try {
            String jsonText = appDelegate.function.getData("BOOKMARK");
            // Empty stored text leaves both bookmarks and the current adapter as they were. A null
            // return would throw on equals and be caught below, with the same result.
            if (!jsonText.equals("")) {
                bookmarks = new JSONArray(jsonText);
                // Every load builds a fresh adapter rather than notifying the old one, which also
                // puts every row into the requested mode.
                adapter = new BookmarkListingAdapter(editMode);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonText = appDelegate.function.getData("GENERAL");
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            // A missing Data key is not an error; generalData just keeps its previous value.
            // getString returns text whether Data holds a nested array or an encoded string, and
            // new JSONArray parses either form.
            if (jsonObject.has("Data")) {
                generalData = new JSONArray(jsonObject.getString("Data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonText = appDelegate.function.getData("INDOOR");
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.has("Data")) {
                indoorData = new JSONArray(jsonObject.getString("Data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonText = appDelegate.function.getData("OUTDOOR");
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.has("Data")) {
                outdoorData = new JSONArray(jsonObject.getString("Data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonText = appDelegate.function.getData("HANDSET");
        try {
            JSONObject jsonObject = new JSONObject(jsonText);
            if (jsonObject.has("Data")) {
                handsetData = new JSONArray(jsonObject.getString("Data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by both the back arrow and the hardware Back key, so both leave with the same
     * slide-right transition.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
    }

    /**
     * Must run after setContentView. The list gets no adapter here; its first adapter comes from
     * loadData in onResume.
     */
    public void bindViews() {
        listView = (DynamicListView) findViewById(R.id.slv_list);
        listView.setOnItemClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        editButton = (TextView) findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);
        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Edit and Done swap visibility so only one of them shows at a time. Both rebuild the
        // adapter from the in-memory bookmarks without rereading storage.
        switch (view.getId()) {
            case R.id.img_back: {
                closeActivity();
                break;
            }
            case R.id.tv_edit: {
                // With editMode true, bindItemView shows the delete icon on every row.
                adapter = new BookmarkListingAdapter(true);
                listView.setAdapter(adapter);
                editButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.tv_done: {
                adapter = new BookmarkListingAdapter(false);
                listView.setAdapter(adapter);
                editButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bookmark);
        // Portrait is locked only on platform versions below API 26; on 26 and above this call is
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // AppDelegate provides storage access through function and provides screen tracking. It
        // must be set before bindViews runs and before onResume calls loadData.
        appDelegate = (AppDelegate) getApplication();
        bindViews();
        appDelegate.trackScreen("Bookmark");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        try {
            if (bookmarks != null) {
                // The round trip through toString gives an independent copy of the bookmark to
                // read from.
                JSONObject jsonObject = new JSONObject(bookmarks.getJSONObject(i).toString());
                Intent intent = new Intent(this, BookmarkViewImage.class);
                String name = jsonObject.has("NAME") ? jsonObject.get("NAME").toString() : "";
                intent.putExtra("NAME", name);
                // The index is sent as a decimal string, and the viewer parses it back to remove
                // the same entry from storage. Tapping the third row, for example, sends "2".
                intent.putExtra("POSITION", Integer.valueOf(i).toString());

                // Look up the bookmarked image in the handset, general, indoor and outdoor data, up to three levels deep
                if (jsonObject.has("ID") && jsonObject.has("IMAGETYPE")) {
                    // If a store failed to load, handsetData or any of the other trees is null,
                    // and .length() throws. The outer catch then skips startActivity, so nothing
                    // opens and the list stays enabled.
                    for (int j = 0; j < handsetData.length(); j++) {
                        // Handset level 1 answers only IMAGE1 bookmarks, and takes Image. Every
                        // match calls putExtra again, so if several nodes share the ID, the last
                        // one visited wins. The order is handset, general, indoor, outdoor, and
                        // within each tree it is depth-first: a node, then its level-2 children,
                        // each followed by its own level-3 children.
                        JSONObject jsonLevel1 = new JSONObject(handsetData.getJSONObject(j).toString());
                        if (jsonLevel1.has("id") && jsonLevel1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("IMAGE1") && jsonLevel1.has("Image")) {
                            intent.putExtra("IMAGE", jsonLevel1.getString("Image"));
                        }
                        // linksData is read with getString and parsed again, so it may be stored
                        // as an object or as an encoded string. The length check skips an empty
                        // child-list string before parsing it.
                        if (jsonLevel1.has("linksData")) {
                            JSONObject jsonLevel2 = new JSONObject(jsonLevel1.getString("linksData"));
                            if (jsonLevel2.has("Acson_Troubleshoot_Handset_Error_Code_Information") && jsonLevel2.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0) {
                                // The level-2 list under this key is a JSON array string. Each
                                // child is first matched by id, then searched through its own
                                // linksData one level deeper.
                                JSONArray jsonArrayLevel2 = new JSONArray(jsonLevel2.getString("Acson_Troubleshoot_Handset_Error_Code_Information"));
                                for (int k = 0; k < jsonArrayLevel2.length(); k++) {
                                    JSONObject jsonLevel21 = new JSONObject(jsonArrayLevel2.getJSONObject(k).toString());
                                    if (jsonLevel21.has("id") && jsonLevel21.getString("id").equals(jsonObject.getString("ID"))) {
                                        // At levels 2 and 3, IMAGEFLOW takes ImageFlow and
                                        // IMAGETABLE takes ImageTable. An IMAGE1 bookmark never
                                        // matches here.
                                        if (jsonObject.getString("IMAGETYPE").equals("IMAGEFLOW") && jsonLevel21.has("ImageFlow")) {
                                            intent.putExtra("IMAGE", jsonLevel21.getString("ImageFlow"));
                                        }
                                        if (jsonObject.getString("IMAGETYPE").equals("IMAGETABLE") && jsonLevel21.has("ImageTable")) {
                                            intent.putExtra("IMAGE", jsonLevel21.getString("ImageTable"));
                                        }
                                    }
                                    if (jsonLevel21.has("linksData")) {
                                        JSONObject jsonLevel3 = new JSONObject(jsonLevel21.getString("linksData"));
                                        if (jsonLevel3.has("Acson_Troubleshoot_Handset_Error_Code_Information 2") && jsonLevel3.getString("Acson_Troubleshoot_Handset_Error_Code_Information 2").length() > 0) {
                                            JSONArray jsonArrayLevel3 = new JSONArray(jsonLevel3.getString("Acson_Troubleshoot_Handset_Error_Code_Information 2"));
                                            // Level 3 is the deepest level searched; any linksData
                                            // on these nodes is not followed.
                                            for (int l = 0; l < jsonArrayLevel3.length(); l++) {
                                                JSONObject jsonLevel3dot1 = new JSONObject(jsonArrayLevel3.getJSONObject(l).toString());
                                                if (jsonLevel3dot1.has("id") && jsonLevel3dot1.getString("id").equals(jsonObject.getString("ID"))) {
                                                    if (jsonObject.getString("IMAGETYPE").equals("IMAGEFLOW") && jsonLevel3dot1.has("ImageFlow")) {
                                                        intent.putExtra("IMAGE", jsonLevel3dot1.getString("ImageFlow"));
                                                    }
                                                    if (jsonObject.getString("IMAGETYPE").equals("IMAGETABLE") && jsonLevel3dot1.has("ImageTable")) {
                                                        // An empty ImageTable still overwrites any earlier
                                                        // match with an empty string, and the viewer then
                                                        // shows its placeholder image.
                                                        if (jsonLevel3dot1.getString("ImageTable").length() > 0) {
                                                            intent.putExtra("IMAGE", jsonLevel3dot1.getString("ImageTable"));
                                                        } else {
                                                            intent.putExtra("IMAGE", "");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The general tree answers only GENIMAGE bookmarks. It uses the Image field at
                    // all three levels, reached through the child keys General Troubleshooting
                    // Guide 2 and 3.
                    for (int j = 0; j < generalData.length(); j++) {
                        JSONObject jsonLevel1 = new JSONObject(generalData.getJSONObject(j).toString());
                        if (jsonLevel1.has("id") && jsonLevel1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("GENIMAGE") && jsonLevel1.has("Image")) {
                            intent.putExtra("IMAGE", jsonLevel1.getString("Image"));
                        }
                        if (jsonLevel1.has("linksData")) {
                            JSONObject jsonLevel2 = new JSONObject(jsonLevel1.getString("linksData"));
                            if (jsonLevel2.has("General Troubleshooting Guide 2") && jsonLevel2.getString("General Troubleshooting Guide 2").length() > 0) {
                                JSONArray jsonArrayLevel2 = new JSONArray(jsonLevel2.getString("General Troubleshooting Guide 2"));
                                for (int k = 0; k < jsonArrayLevel2.length(); k++) {
                                    JSONObject jsonLevel21 = new JSONObject(jsonArrayLevel2.getJSONObject(k).toString());
                                    if (jsonLevel21.has("id") && jsonLevel21.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("GENIMAGE") && jsonLevel21.has("Image")) {
                                        intent.putExtra("IMAGE", jsonLevel21.getString("Image"));
                                    }
                                    if (jsonLevel21.has("linksData")) {
                                        JSONObject jsonLevel3 = new JSONObject(jsonLevel21.getString("linksData"));
                                        if (jsonLevel3.has("General Troubleshooting Guide 3") && jsonLevel3.getString("General Troubleshooting Guide 3").length() > 0) {
                                            JSONArray jsonArrayLevel3 = new JSONArray(jsonLevel3.getString("General Troubleshooting Guide 3"));
                                            for (int l = 0; l < jsonArrayLevel3.length(); l++) {
                                                JSONObject jsonLevel3dot1 = new JSONObject(jsonArrayLevel3.getJSONObject(l).toString());
                                                if (jsonLevel3dot1.has("id") && jsonLevel3dot1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("GENIMAGE") && jsonLevel3dot1.has("Image")) {
                                                    // As in the handset tree, an empty Image at level 3
                                                    // replaces any earlier hit with an empty string.
                                                    if (jsonLevel3dot1.getString("Image").length() > 0) {
                                                        intent.putExtra("IMAGE", jsonLevel3dot1.getString("Image"));
                                                    } else {
                                                        intent.putExtra("IMAGE", "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The indoor tree answers INIMAGE with Image and INIMAGE2 with Image2. Both
                    // checks run, but a bookmark has a single IMAGETYPE, so at most one of them
                    // applies to each node.
                    for (int j = 0; j < indoorData.length(); j++) {
                        JSONObject jsonLevel1 = new JSONObject(indoorData.getJSONObject(j).toString());
                        if (jsonLevel1.has("id") && jsonLevel1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("INIMAGE") && jsonLevel1.has("Image")) {
                            intent.putExtra("IMAGE", jsonLevel1.getString("Image"));
                        }
                        if (jsonLevel1.has("id") && jsonLevel1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("INIMAGE2") && jsonLevel1.has("Image2")) {
                            intent.putExtra("IMAGE", jsonLevel1.getString("Image2"));
                        }
                        if (jsonLevel1.has("linksData")) {
                            JSONObject jsonLevel2 = new JSONObject(jsonLevel1.getString("linksData"));
                            if (jsonLevel2.has("Indoor LED Indication 2") && jsonLevel2.getString("Indoor LED Indication 2").length() > 0) {
                                JSONArray jsonArrayLevel2 = new JSONArray(jsonLevel2.getString("Indoor LED Indication 2"));
                                for (int k = 0; k < jsonArrayLevel2.length(); k++) {
                                    JSONObject jsonLevel21 = new JSONObject(jsonArrayLevel2.getJSONObject(k).toString());
                                    // "INIMAGE" takes Image and "INIMAGE2" takes Image2 at this
                                    // level too.
                                    if (jsonLevel21.has("id") && jsonLevel21.getString("id").equals(jsonObject.getString("ID"))) {
                                        if (jsonObject.getString("IMAGETYPE").equals("INIMAGE") && jsonLevel21.has("Image")) {
                                            intent.putExtra("IMAGE", jsonLevel21.getString("Image"));
                                        }
                                        if (jsonObject.getString("IMAGETYPE").equals("INIMAGE2") && jsonLevel21.has("Image2")) {
                                            intent.putExtra("IMAGE", jsonLevel21.getString("Image2"));
                                        }
                                    }
                                    if (jsonLevel21.has("linksData")) {
                                        JSONObject jsonLevel3 = new JSONObject(jsonLevel21.getString("linksData"));
                                        if (jsonLevel3.has("Indoor LED Indication 3") && jsonLevel3.getString("Indoor LED Indication 3").length() > 0) {
                                            JSONArray jsonArrayLevel3 = new JSONArray(jsonLevel3.getString("Indoor LED Indication 3"));
                                            for (int l = 0; l < jsonArrayLevel3.length(); l++) {
                                                JSONObject jsonLevel3dot1 = new JSONObject(jsonArrayLevel3.getJSONObject(l).toString());
                                                if (jsonLevel3dot1.has("id") && jsonLevel3dot1.getString("id").equals(jsonObject.getString("ID"))) {
                                                    if (jsonObject.getString("IMAGETYPE").equals("INIMAGE") && jsonLevel3dot1.has("Image")) {
                                                        intent.putExtra("IMAGE", jsonLevel3dot1.getString("Image"));
                                                    }
                                                    if (jsonObject.getString("IMAGETYPE").equals("INIMAGE2") && jsonLevel3dot1.has("Image2")) {
                                                        if (jsonLevel3dot1.getString("Image2").length() > 0) {
                                                            intent.putExtra("IMAGE", jsonLevel3dot1.getString("Image2"));
                                                        } else {
                                                            intent.putExtra("IMAGE", "");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The outdoor tree answers only OUTIMAGE, using Image at every level. The
                    // displayLongtext calls with DEBUG_ML only report which branch ran. The extra
                    // gets the field text either way, empty text included, so an empty outdoor
                    // field also overrides an earlier match.
                    for (int j = 0; j < outdoorData.length(); j++) {
                        JSONObject jsonLevel1 = new JSONObject(outdoorData.getJSONObject(j).toString());
                        if (jsonLevel1.has("id") && jsonLevel1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("OUTIMAGE") && jsonLevel1.has("Image")) {
                            if (jsonLevel1.has("Image")) {
                                String image = jsonLevel1.getString("Image");
                                if (image.length() > 0) {
                                    appDelegate.function.displayLongtext("DEBUG_ML", "here0");
                                } else {
                                    appDelegate.function.displayLongtext("DEBUG_ML", "here-1");
                                    image = "";
                                }
                                intent.putExtra("IMAGE", image);
                            }
                        }
                        if (jsonLevel1.has("linksData")) {
                            JSONObject jsonLevel2 = new JSONObject(jsonLevel1.getString("linksData"));
                            if (jsonLevel2.has("Outdoor Indication 2") && jsonLevel2.getString("Outdoor Indication 2").length() > 0) {
                                JSONArray jsonArrayLevel2 = new JSONArray(jsonLevel2.getString("Outdoor Indication 2"));
                                for (int k = 0; k < jsonArrayLevel2.length(); k++) {
                                    JSONObject jsonLevel21 = new JSONObject(jsonArrayLevel2.getJSONObject(k).toString());
                                    if (jsonLevel21.has("id") && jsonLevel21.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("OUTIMAGE") && jsonLevel21.has("Image")) {
                                        String image = jsonLevel21.getString("Image");
                                        if (image.length() > 0) {
                                            appDelegate.function.displayLongtext("DEBUG_ML", "here");
                                        } else {
                                            appDelegate.function.displayLongtext("DEBUG_ML", "here1");
                                            image = "";
                                        }
                                        intent.putExtra("IMAGE", image);
                                    }
                                    if (jsonLevel21.has("linksData")) {
                                        JSONObject jsonLevel3 = new JSONObject(jsonLevel21.getString("linksData"));
                                        if (jsonLevel3.has("Outdoor Indication 3") && jsonLevel3.getString("Outdoor Indication 3").length() > 0) {
                                            JSONArray jsonArrayLevel3 = new JSONArray(jsonLevel3.getString("Outdoor Indication 3"));
                                            for (int l = 0; l < jsonArrayLevel3.length(); l++) {
                                                JSONObject jsonLevel3dot1 = new JSONObject(jsonArrayLevel3.getJSONObject(l).toString());
                                                if (jsonLevel3dot1.has("id") && jsonLevel3dot1.getString("id").equals(jsonObject.getString("ID")) && jsonObject.getString("IMAGETYPE").equals("OUTIMAGE") && jsonLevel3dot1.has("Image")) {
                                                    if (jsonLevel3dot1.getString("Image").length() > 0) {
                                                        appDelegate.function.displayLongtext("DEBUG_ML", "here2");
                                                        intent.putExtra("IMAGE", jsonLevel3dot1.getString("Image"));
                                                    } else {
                                                        appDelegate.function.displayLongtext("DEBUG_ML", "here3");
                                                        intent.putExtra("IMAGE", "");
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // Called only when the bookmark has both ID and IMAGETYPE. Without them
                    // nothing opens.
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    // If no node matched, the intent carries no IMAGE extra, and the viewer falls
                    // back to its placeholder.
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            // Any other JSON failure during the search also ends here, such as a malformed
            // linksData string, and no screen opens.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key-down is consumed, and it leaves through closeActivity. Every other key
        // returns false without calling super, so the Activity's own key-down handling is skipped
        // for those keys.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the viewer returns, and may follow a removal there. It re-enables taps and
        // reloads, always in non-edit mode, and shows the Edit button to match.
        listView.setEnabled(true);
        loadData(false);
        editButton.setVisibility(View.VISIBLE);
        doneButton.setVisibility(View.GONE);
    }

    /**
     * Builds rows for the swipe-capable list, and always reflects the latest loadData because it
     * reads the outer bookmarks field. editMode is fixed for each instance, so changing mode means
     * creating a new adapter.
     */
    public class BookmarkListingAdapter extends SwipeListAdapter {
        public LayoutInflater inflater;
        boolean editMode = false;

        public BookmarkListingAdapter(boolean editMode) {
            // Gets the inflater through the enclosing activity, so the adapter must be created
            // while that activity exists.
            inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.editMode = editMode;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id inside slv_listing_layout.
            return R.id.swipe ;
        }

        @Override
        public int getCount() {
            // Returns zero rows while bookmarks is still null, which lasts until storage first
            // returns non-empty text.
            if (bookmarks != null) {
                return bookmarks.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return 0;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View createItemView(final int position, ViewGroup parent) {
            View view = inflater.inflate(R.layout.slv_listing_layout, null);
            SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout swipeLayout) {

                }
            });
            View removeButton = view.findViewById(R.id.btn_Remove);
            // Swipe-to-remove deletes by the position captured when the view was created;
            // SwipeListAdapter builds a fresh view for every getView, so it is the row shown.
            // Afterward the list reloads in the mode it was in.
            removeButton.setOnClickListener( new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    try {
                        // Rereads storage instead of using the bookmarks field, then removes by
                        // index. This relies on the stored order matching the displayed order,
                        // which holds because loadData parsed the same text. Swiping row 1 of
                        // three entries, for example, saves the other two and reloads.
                        String bookmark = appDelegate.function.getData("BOOKMARK");
                        JSONArray bookmarks = new JSONArray(bookmark);
                        // Removing by index shifts each later entry down by one, so the list is
                        // rebuilt right afterwards and not reused.
                        bookmarks.remove(position);
                        appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                        loadData(editMode);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

        /**
         * Sets the delete icon's visibility, its click handler and the row title. position is
         * captured as final, so the handler removes the row it was bound to.
         */
        @Override
        public void bindItemView(final int position, View view) {
            ImageView removeImageView = (ImageView) view.findViewById(R.id.img_delete);
            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            removeImageView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            removeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String bookmark = appDelegate.function.getData("BOOKMARK");
                        JSONArray bookmarks = new JSONArray(bookmark);
                        bookmarks.remove(position);
                        appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                        // This path always reloads in edit mode, which is consistent because the
                        // icon is visible only when editMode is true.
                        loadData(true);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            try {
                // A missing NAME leaves the title at the layout's default text. A bad index or
                // entry is caught and its stack trace printed.
                JSONObject jsonObject = new JSONObject(bookmarks.getJSONObject(position).toString());
                if (jsonObject.has("NAME")) {
                    textView.setText(jsonObject.get("NAME").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
