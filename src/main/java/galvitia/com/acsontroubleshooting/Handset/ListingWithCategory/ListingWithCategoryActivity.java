/*
 * Shows a fixed list of three unit categories. When one is tapped, it filters the JSON records
 * passed in the launching intent down to that category and hands them to LWC_List. onCreate loads
 * the layout and calls initViews, which binds the views and then calls loadIntentData. That method
 * sets the title and header image from the TITLE and IMAGE extras, parses the DATA extra and
 * builds the adapter. A list tap disables the list until onResume, and the shared
 * appDelegate.goHome flag makes this screen close itself on resume after a home tap.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingWithCategory;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListingWithCategoryActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Application object shared by all screens; it holds the goHome flag, the image loader in
     * function and screen tracking. It is set in onCreate before initViews because loadIntentData
     * already uses it.
     */
    private AppDelegate appDelegate = null;
    private ListingAdapter adapter = null;

    private ImageView homeButton = null;
    private ImageView backButton = null;
    private ImageView imageView = null;


    private TextView titleView = null;

    private ListView listView = null;

    /**
     * Header image address from the IMAGE extra; an empty string shows the splash_screen drawable
     * instead.
     */
    String imageUrl = null;


    /**
     * Three fixed category rows built in loadIntentData; their order is the position order
     * onItemClick tests (0 On/Off, 1 Fan Coil Unit, 2 Inverter X).
     */
    private JSONArray categories = null;
    /**
     * Full record list parsed from the DATA extra; it stays null when the intent has no extras,
     * and then onItemClick opens LWC_List without a DATA extra.
     */
    private JSONArray data = null;

    /* Initialize views, adapter */
    public void initViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.img_image);

        titleView = (TextView) findViewById(R.id.tv_title);

        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        // Runs last because it writes into titleView, imageView and listView, which must already
        // be bound.
        loadIntentData();
    }

    private void loadIntentData() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                titleView.setText(intent.getStringExtra("TITLE"));
                imageUrl = intent.getStringExtra("IMAGE");
                if (imageUrl.length() > 0) {
                    appDelegate.function.download_Image(this, imageUrl, imageView, 0);
                }
                else {
                    imageView.setImageResource(R.drawable.splash_screen);
                }
                // If DATA is missing or not a JSON array this throws, and the catch leaves the
                // adapter unset, so the list stays empty while the title and image already show.
                data = new JSONArray(intent.getStringExtra("DATA"));

                // Category names are fixed here, not read from the data; onItemClick matches each
                // record's Type against them lowercased with spaces removed, e.g. "Fan Coil Unit"
                // becomes "fancoilunit".
                categories = new JSONArray();
                JSONObject onOffCategory = new JSONObject();
                JSONObject fanCoilCategory = new JSONObject();
                JSONObject inverterCategory = new JSONObject();
                onOffCategory.put("CATEGORY", "On/Off");
                categories.put(onOffCategory);
                fanCoilCategory.put("CATEGORY", "Fan Coil Unit");
                categories.put(fanCoilCategory);
                inverterCategory.put("CATEGORY", "Inverter X");
                categories.put(inverterCategory);

                adapter = new ListingAdapter(categories);
                listView.setAdapter(adapter);

            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /* View click listener */
    @Override
    public void onClick(View v) {
        // The home case has no break: it sets goHome and falls into the back case, so both buttons
        // close this screen, and the flag then closes each screen below that checks it in
        // onResume.
        switch (v.getId()) {
            case R.id.img_home:
            appDelegate.goHome = true;
            case R.id.img_back:
            finishActivity(true);
        }
    }

    /* Finish the activity */
    private void finishActivity(boolean isSlideRightAnim) {
        // Every caller passes true; overridePendingTransition right after finish makes this exit
        // use the slide-right animation.
        if (isSlideRightAnim) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listingwithcategory);

        // Portrait is requested only below Android O; on newer versions no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must precede initViews, since loadIntentData calls appDelegate.function.
        appDelegate = (AppDelegate) getApplication();

        initViews();
        // Reports this screen under the name "HandsetErrorCode".
        appDelegate.trackScreen("HandsetErrorCode");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Blocks further taps so a second tap cannot start another LWC_List; onResume enables
            // the list again.
            listView.setEnabled(false);
            Intent intent = new Intent(this, LWC_List.class);
            // Each position block works the same way: copy every record through its JSON string,
            // keep those whose normalised Type equals the category, and send them as DATA. Records
            // without Type are skipped; an element that is not an object throws, and no screen
            // opens.
            if (position == 0) {
                JSONArray jsonArray = new JSONArray();
                if (data != null) {
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject innerObject = new JSONObject(data.getJSONObject(i).toString());
                        // Lowercasing and removing spaces lets "On / Off" and "ON/OFF" both match
                        // "on/off".
                        if (innerObject.has("Type") && innerObject.get("Type").toString().toLowerCase().replaceAll(" ", "").equals("on/off")) {
                            jsonArray.put(innerObject);
                        }
                    }

                    // If no record matches, the empty array "[]" is sent, so LWC_List still gets a
                    // DATA extra.
                    intent.putExtra("DATA", jsonArray.toString());
                }
                startActivity(intent);
            }
            if (position == 1) {
                JSONArray jsonArray = new JSONArray();
                if (data != null) {
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject innerObject = new JSONObject(data.getJSONObject(i).toString());
                        // "Fan Coil Unit" or "fan coil unit" both reduce to "fancoilunit".
                        if (innerObject.has("Type") && innerObject.get("Type").toString().toLowerCase().replaceAll(" ", "").equals("fancoilunit")) {
                            jsonArray.put(innerObject);
                        }
                    }

                    intent.putExtra("DATA", jsonArray.toString());
                }
                startActivity(intent);
            }
            if (position == 2) {
                JSONArray jsonArray = new JSONArray();
                if (data != null) {
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject innerObject = new JSONObject(data.getJSONObject(i).toString());
                        // "Inverter X" reduces to "inverterx".
                        if (innerObject.has("Type") && innerObject.get("Type").toString().toLowerCase().replaceAll(" ", "").equals("inverterx")) {
                            jsonArray.put(innerObject);
                        }
                    }

                    intent.putExtra("DATA", jsonArray.toString());
                }
                startActivity(intent);
            }

        } catch(Exception error) {
            error.printStackTrace();
        }
    }

    /* Adapter class for listing views */
    public class ListingAdapter extends BaseAdapter {
        /**
         * Rows come only from this array; getCount returns 0 when it is null.
         */
        JSONArray categories;

        public ListingAdapter(final JSONArray categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            if (categories != null) {
                return categories.length();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; onItemClick works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, final View convertView, final ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each call
            // builds a fresh holder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_listing_layout, parent, false);

            CategoryViewHolder holder = new CategoryViewHolder(view);

            try {
                // Each row shows its CATEGORY value; a missing key throws and is caught, leaving
                // the layout's own text in tv_title.
                JSONObject jsonObject = new JSONObject(this.categories.getJSONObject(position).toString());

                holder.titleView.setText(jsonObject.get("CATEGORY").toString());
            } catch (Exception error) {
                error.printStackTrace();
            }

            return view;
        }

        /* Class for storing category views in the list view */
        private class CategoryViewHolder {
            /**
             * Title label of one row, looked up in lv_listing_layout; the holder is not kept on
             * the view between calls.
             */
            TextView titleView = null;

            public CategoryViewHolder(View view) {
                this.titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is handled: it closes with the same slide-right exit as
        // the back button and is consumed. Other keys return false without reaching the superclass
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishActivity(true);
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // goHome lives on the shared application object, so a home tap in a later screen closes
        // this one when it returns to the front; the flag is not cleared here.
        if (appDelegate.goHome) {
            finishActivity(true);
        }
        // Re-enables the list disabled in onItemClick once the user comes back from LWC_List.
        listView.setEnabled(true);
    }
}
