/*
 * Shows a searchable list of entries that arrive as a JSON array string in the "DATA" extra, and
 * opens an image screen for the entry the user taps. loadListData parses that extra into the data
 * field and binds a ListingAdapter to the list. The search field's watcher builds a new adapter
 * from the entries whose "Name" contains the typed text, ignoring case, and reloads the full list
 * when the text is cleared. A tap reads the entry's "linksData" and opens IWN_ImageViewWithExtra
 * when the linked array has items, or IWN_ImageViewActivity when "ImageFlow" is non-empty. The
 * list is disabled while a screen opens and enabled again in onResume, and the shared app.goHome
 * flag makes onResume close this screen.
 */
package galvitia.com.acsontroubleshooting.Handset.ImageWithNext;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that handles clicks on its own home and back buttons through onClick.
 */
public class IWN_ListAfterNext extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeButton, backButton;
    private EditText searchField;
    private ListView listView;
    /**
     * Holds the full parsed list. Filtering builds separate arrays and never replaces this field,
     * so later searches always scan every entry.
     */
    private JSONArray data;
    private AppDelegate app;
    private ListingAdapter adapter;

    /**
     * Does nothing when passed false. Every call in this class passes true, so each call finishes
     * the screen and slides it out to the right.
     */
    private void finishWithAnimation(boolean isAnimate) {
        if (isAnimate) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Needs listView to be assigned already, which setupViews does before calling this. If parsing
     * throws, the error is only printed and the list keeps its current adapter.
     */
    private void loadListData() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // Each call parses the extra again, so data becomes a new array and the list goes
                // back to every entry.
                data = new JSONArray(intent.getStringExtra("DATA"));
                adapter = new ListingAdapter(data);
                listView.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        searchField = (EditText) findViewById(R.id.et_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text filters the list. For example, "e0" keeps an entry named
                // "Error E01", because "error e01" contains "e0".
                if (editable.length() > 0) {
                    try {
                        if(data!=null && data.length() > 0){
                            JSONArray filteredData = new JSONArray();
                            for (int j = 0; j < data.length(); j++) {
                                // Each entry is copied by a round trip through its string form, so
                                // the filtered array holds separate objects.
                                JSONObject resObj = new JSONObject(data.getJSONObject(j).toString());
                                // Entries without a "Name" key never match, so they disappear from
                                // the list while a search is active.
                                if(resObj.has("Name")){
                                    if(resObj.get("Name").toString().toLowerCase().contains(editable.toString().toLowerCase()) || resObj.get("Name").toString().toLowerCase().equals(editable.toString().toLowerCase())){
                                        filteredData.put(resObj);
                                    }
                                }
                            }
                            if(filteredData != null) {
                                // A new adapter is bound on every text change. If nothing matches,
                                // the list shows no rows.
                                adapter = new ListingAdapter(filteredData);
                                listView.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Empty search: hide the keyboard and show the full list again
                    searchField.clearFocus();
                    app.function.hideKeyboard(IWN_ListAfterNext.this);
                    // Rebuilds the list from the intent extra instead of from the data field.
                    loadListData();
                }
            }
        });
        // Fills the list for the first time, after the search watcher is attached.
        loadListData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                // Sets the shared flag before finishing, so a screen below that checks goHome in
                // onResume, such as ImageWithNextViewImageActivity, closes too.
                app.goHome = true;
                // falls through: going home also closes this screen
            case R.id.img_back:
                finishWithAnimation(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwn_list);
        // Locks the screen to portrait only below API 26. On newer devices the orientation is left
        // as it is.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        app = (AppDelegate) getApplication();
        setupViews();
        app.trackScreen("HandsetErrorCode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key only on its down action, consuming it with a slide-out finish.
        // Every other key returns false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When goHome is set, this screen finishes as soon as it comes back into view. Enabling
        // the list afterwards lets taps through again after the disable done before startActivity.
        if (app.goHome) {
            finishWithAnimation(true);
        }
        listView.setEnabled(true);
    }

    /**
     * Adapter over one JSON array, either the full list or a filtered copy. A row's title shows
     * the entry's "Name" and carries the tap handling.
     */
    public class ListingAdapter extends BaseAdapter {
        private JSONArray items;

        public ListingAdapter(JSONArray items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array gives zero rows.
            if (items != null) {
                return items.length();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
            // Each call inflates a new row with its own holder. The listener below therefore binds
            // to this row's entry only.
            View view = mInflater.inflate(R.layout.lv_listing_layout, viewGroup, false);
            ListingViewHolder holder = new ListingViewHolder(view);


            try {
                // The copied entry is final, so the click listener can capture it and read its
                // fields when the tap happens.
                final JSONObject item = new JSONObject(items.getJSONObject(i).toString());
                if (item.has("Name")) {
                    holder.titleView.setText(item.get("Name").toString());
                }

                // The listener is attached to the title view, not set as the ListView's item-click
                // listener.
                holder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The list is disabled only as a screen opens, until onResume runs. A
                            // disabled list still passes clicks to this title, so the listener
                            // checks it.
                            if (!listView.isEnabled()) return;
                            // A tap does nothing unless "linksData" parses as a JSON object
                            // holding the linked-information key, and that key's value parses as a
                            // JSON array.
                            if(item.has("linksData")){
                                final JSONObject linkData = new JSONObject(item.get("linksData").toString());
                                if (linkData.has("Acson_Troubleshoot_Handset_Error_Code_Information 2")){
                                    final JSONArray linkedData = new JSONArray(linkData.get("Acson_Troubleshoot_Handset_Error_Code_Information 2").toString());

                                    Intent intent;

                                    // A non-empty linked array goes to IWN_ImageViewWithExtra,
                                    // passed along as "DATA". An empty array falls through to the
                                    // image-only branch.
                                    if(linkedData.length() > 0){
                                        intent = new Intent(IWN_ListAfterNext.this, IWN_ImageViewWithExtra.class);
                                        intent.putExtra("DATA", linkedData.toString());

                                        // Each optional field becomes an extra only when its key
                                        // exists, with an empty value passed as "". A missing key
                                        // leaves that extra unset.
                                        if(item.has("Title")){
                                            if (item.getString("Title").length() > 0) {
                                                intent.putExtra("TITLE", item.get("Title").toString());

                                            } else {
                                                intent.putExtra("TITLE", "");
                                            }
                                        }

                                        if(item.has("ImageFlow")){
                                            if (item.getString("ImageFlow").length() > 0) {
                                                intent.putExtra("IFLOW", item.get("ImageFlow").toString());
                                            } else {
                                                intent.putExtra("IFLOW", "");
                                            }
                                        }

                                        if(item.has("ImageTable")){
                                            if (item.getString("ImageTable").length() > 0) {
                                                intent.putExtra("ITABLE", item.get("ImageTable").toString());
                                            } else {
                                                intent.putExtra("ITABLE", "");
                                            }
                                        }

                                        if(item.has("Name")) {
                                            if (item.getString("Name").length() > 0) {
                                                intent.putExtra("NAME", item.getString("Name"));
                                            } else {
                                                intent.putExtra("NAME", "");
                                            }
                                        }

                                        if(item.has("id")) {
                                            if (item.getString("id").length() > 0) {
                                                intent.putExtra("ID", item.getString("id"));
                                            } else {
                                                intent.putExtra("ID", "");
                                            }
                                        }

                                        // Disabled before the launch so that a second tap before
                                        // onResume is ignored by the check at the top of this
                                        // listener.
                                        listView.setEnabled(false);
                                        startActivity(intent);
                                    } else {
                                        // In this branch no "DATA" extra is sent, and a tap does
                                        // nothing unless "ImageFlow" is present and non-empty.
                                        if(item.has("ImageFlow")){
                                            if(item.get("ImageFlow").toString().length() > 0){
                                                intent = new Intent(IWN_ListAfterNext.this, IWN_ImageViewActivity.class);
                                                if(item.has("Title")){
                                                    if (item.getString("Title").length() > 0) {
                                                        intent.putExtra("TITLE", item.get("Title").toString());
                                                    } else {
                                                        intent.putExtra("TITLE", "");
                                                    }
                                                }

                                                if(item.has("ImageFlow")){
                                                    if (item.getString("ImageFlow").length() > 0) {
                                                        intent.putExtra("IFLOW", item.get("ImageFlow").toString());
                                                    } else {
                                                        intent.putExtra("IFLOW", "");
                                                    }
                                                }

                                                if(item.has("ImageTable")){
                                                    if (item.getString("ImageTable").length() > 0) {
                                                        intent.putExtra("ITABLE", item.get("ImageTable").toString());
                                                    } else {
                                                        intent.putExtra("ITABLE", "");
                                                    }
                                                }


                                                if(item.has("Name")) {
                                                    if (item.getString("Name").length() > 0) {
                                                        intent.putExtra("NAME", item.getString("Name"));
                                                    } else {
                                                        intent.putExtra("NAME", "");
                                                    }
                                                }

                                                if(item.has("id")) {
                                                    if (item.getString("id").length() > 0) {
                                                        intent.putExtra("ID", item.getString("id"));
                                                    } else {
                                                        intent.putExtra("ID", "");
                                                    }
                                                }
                                                // Same guard as the other branch, released again in
                                                // onResume.
                                                listView.setEnabled(false);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Holds the row's title view, found once each time a row is inflated.
         */
        private class ListingViewHolder {

            TextView titleView;

            public ListingViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }
}
