/*
 * Shows a list of entries parsed from the JSON array string in the "DATA" intent extra, with a
 * heading from "TITLE", and opens GeneralImageViewActivity for a tapped entry. onCreate calls
 * initViews, which finds the views and then calls loadData; loadData parses the array and attaches
 * the adapter, and the adapter and click handler both index that same data field by row position.
 * A tap only leads on when the entry's "linksData" object holds the key "General Troubleshooting
 * Guide 3". The goHome flag on the shared AppDelegate ties screens together: the home button sets
 * it and closes this screen, and onResume closes any screen that comes back while it is set.
 */
package galvitia.com.acsontroubleshooting.GeneralTroubleGuide;

import android.app.ProgressDialog;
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

public class GeneralListImage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private ListView listView;
    private ImageView homeButton, backButton;
    private ImageListAdapter adapter;
    private JSONArray data;
    private ProgressDialog progressDialog;
    private AppDelegate appDelegate;

    /**
     * Runs each time this screen comes back to the front. If home was pressed on a screen opened
     * from here, goHome is still set, so this screen finishes too. The list is re-enabled because
     * onItemClick disables it before starting the next screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(appDelegate.goHome) {
           closeActivity(true);
        }
        listView.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The portrait lock is requested only below Android 8.0 (API 26).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // onResume reads appDelegate, and onCreate always runs before onResume, so it is set by
        // then.
        appDelegate = (AppDelegate) getApplication();
        // initViews ends in loadData, so the title and rows are filled before the screen is
        // tracked.
        initViews();
        appDelegate.trackScreen("GeneralTroubleshootingGuide");
    }

    /**
     * Does nothing when close is false. Each caller here passes true. The slide-right animation is
     * set right after finish so that it applies to this screen's exit.
     */
    private void closeActivity(boolean close) {
        if(close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Called once from initViews. The loading dialog is shown first and dismissed once the adapter
     * is set.
     */
    private void loadData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent i = getIntent();
            if(i != null && i.getExtras() != null) {
                // If "DATA" is missing or is not a JSON array string, the constructor throws into
                // the catch, and data stays null. The adapter then reports 0 rows, and taps do
                // nothing.
                data = new JSONArray(i.getStringExtra("DATA"));
                titleView.setText(i.getStringExtra("TITLE"));
                // The adapter reads the outer data field directly, so data must be assigned before
                // setAdapter.
                adapter = new ImageListAdapter();
                listView.setAdapter(adapter);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout. loadData
     * comes last because it writes to titleView and listView.
     */
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Home sets goHome and then falls into the back case. Both buttons close only this screen
        // at once; the other screens close in their own onResume.
        switch (v.getId()) {
            case R.id.img_home:
               appDelegate.goHome = true;
               // falls through: home also closes this screen
            case R.id.img_back:
                closeActivity(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if(data != null ) {
                JSONObject selectedObject = new JSONObject(data.getJSONObject(position).toString());
                if(selectedObject.has("linksData")) {
                    JSONObject linkData = new JSONObject(selectedObject.get("linksData").toString());
                    if(linkData.has("General Troubleshooting Guide 3")) {
                        JSONArray guideList = new JSONArray(linkData.get("General Troubleshooting Guide 3").toString());
                        Intent listingIntent;
                        // The two branches differ only in DATA: the array string when it has
                        // items, or "" when it is [].
                        if (guideList.length() > 0) {
                            listingIntent = new Intent(this, GeneralImageViewActivity.class);
                            listingIntent.putExtra("DATA", guideList.toString());
                            // Each extra is added only when its key exists, so the next screen
                            // gets null for a missing key and "" for an empty one. "Image" is sent
                            // under the extra name "IFLOW".
                            if (selectedObject.has("Title")) {
                                listingIntent.putExtra("TITLE", (selectedObject.getString("Title").length() > 0) ? selectedObject.get("Title").toString() : "");
                            }
                            if (selectedObject.has("Image")) {
                                listingIntent.putExtra("IFLOW", (selectedObject.getString("Image").length() > 0) ? selectedObject.get("Image").toString() : "");
                            }
                            if (selectedObject.has("Name")) {
                                listingIntent.putExtra("NAME", (selectedObject.getString("Name").length() > 0) ? selectedObject.getString("Name") : "");
                            }
                            if (selectedObject.has("id")) {
                                if (selectedObject.getString("id").length() > 0) {
                                    listingIntent.putExtra("ID", selectedObject.getString("id"));
                                } else {
                                    listingIntent.putExtra("ID", "");
                                }
                            }
                        } else {
                            // Here the guide array is empty, so DATA is set to "" instead of "[]".
                            listingIntent = new Intent(this, GeneralImageViewActivity.class);
                            listingIntent.putExtra("DATA", "");
                            if (selectedObject.has("Title")) {
                                listingIntent.putExtra("TITLE", (selectedObject.getString("Title").length() > 0) ? selectedObject.get("Title").toString() : "");
                            }
                            if (selectedObject.has("Image")) {
                                listingIntent.putExtra("IFLOW", (selectedObject.getString("Image").length() > 0) ? selectedObject.get("Image").toString() : "");
                            }
                            if (selectedObject.has("Name")) {
                                listingIntent.putExtra("NAME", (selectedObject.getString("Name").length() > 0) ? selectedObject.getString("Name") : "");
                            }
                            if (selectedObject.has("id")) {
                                if (selectedObject.getString("id").length() > 0) {
                                    listingIntent.putExtra("ID", selectedObject.getString("id"));
                                } else {
                                    listingIntent.putExtra("ID", "");
                                }
                            }
                        }
                        // Disabled only as a screen opens, to block repeat taps until onResume.
                        listView.setEnabled(false);
                        startActivity(listingIntent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the back button. Returning true consumes the event, so the
        // default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()== KeyEvent.ACTION_DOWN)) {
            closeActivity(true);
            return true;
        }
        return false;
    }

    /**
     * Rows come only from the outer data field by position. getItem returns null and getItemId
     * returns 0, so callers must use the position, as onItemClick does.
     */
    public class ImageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(data != null) {
                return data.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. The holder is not
            // stored on the view, so it only serves to find tv_title once.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_listing_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            try {
                // A row whose entry has no "Name", or whose entry fails to parse, keeps the
                // layout's default text.
                JSONObject object = new JSONObject(data.getJSONObject(position).toString());
                if(object.has("Name")) {
                    holder.titleView.setText(object.get("Name").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        private class ViewHolder {
            TextView titleView;
            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }

    }
}
