/*
 * Shows a list of entries from the JSON array string in the "DATA" extra, headed by "TITLE".
 * Tapping any entry opens GeneralImageViewActivity with that entry's fields. The flow is onCreate,
 * then initViews, then loadData. loadData parses the array and sets the adapter, and the adapter
 * and onItemClick read the shared data field by row position. Unlike a guide list that checks
 * "linksData", every parsed entry leads on here, and DATA is always sent as "". The home button
 * sets the AppDelegate goHome flag, and onResume then closes each screen as it comes back.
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

public class GeneralListListImage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private ListView listView;
    private ImageView homeButton, backButton;
    private ListListImageAdapter adapter;
    private JSONArray data;
    private ProgressDialog progressDialog;
    private AppDelegate appDelegate;

    /**
     * When home was pressed on a screen opened from here, goHome is still true, so this screen
     * finishes as well. Otherwise the list is made tappable again.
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

        // onResume reads appDelegate, so it must be set here, before the first onResume.
        appDelegate = (AppDelegate) getApplication();
        initViews();
        appDelegate.trackScreen("GeneralTroubleshootingGuide");
    }

    /**
     * Acts only when close is true, and each caller here passes true. The slide-right transition
     * is set right after finish.
     */
    private void closeActivity(boolean close) {
        if(close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    private void loadData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent i = getIntent();
            if(i != null && i.getExtras() != null) {
                // The extra "DATA" must be a JSON array string; a missing or malformed value
                // throws into the catch, which closes the loading dialog.
                data = new JSONArray(i.getStringExtra("DATA"));
                titleView.setText(i.getStringExtra("TITLE"));
                // The adapter reads the outer data field, so data is assigned just above.
                adapter = new ListListImageAdapter();
                listView.setAdapter(adapter);
                // The dialog is dismissed here after a successful load, or by the catch after a
                // failed one; with no extras it is never dismissed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // progressDialog is assigned at the top of loadData, so it is not null here.
            progressDialog.dismiss();
        }
    }

    /**
     * Views must be found after setContentView. loadData runs last because it fills titleView and
     * listView.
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
        // Home sets goHome and then falls into the back case to close this screen.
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
                    Intent listingIntent;
                    {
                        listingIntent = new Intent(this, GeneralImageViewActivity.class);
                        if (selectedObject.has("Title")) {
                            listingIntent.putExtra("TITLE", (selectedObject.getString("Title").length() > 0) ? selectedObject.get("Title").toString() : "");
                        }
                        if (selectedObject.has("Image")) {
                            listingIntent.putExtra("IFLOW", (selectedObject.getString("Image").length() > 0) ? selectedObject.get("Image").toString() : "");
                        }
                        if (selectedObject.has("Name")) {
                            listingIntent.putExtra("NAME", (selectedObject.getString("Name").length() > 0) ? selectedObject.getString("Name") : "");
                        }
                        // A present but empty id is sent as "". An absent id sends no extra, so
                        // the next screen reads null.
                        if (selectedObject.has("id")) {
                            if (selectedObject.getString("id").length() > 0) {
                                listingIntent.putExtra("ID", selectedObject.getString("id"));
                            } else {
                                listingIntent.putExtra("ID", "");
                            }
                        }
                        listingIntent.putExtra("DATA", "");
                    }
                    startActivity(listingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back is handled like the back button. Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction()== KeyEvent.ACTION_DOWN)) {
            closeActivity(true);
            return true;
        }
        return false;
    }

    /**
     * Rows are built from data by position. getItem returns null and getItemId returns 0, so click
     * handling relies on the position alone.
     */
    public class ListListImageAdapter extends BaseAdapter {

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
            // A new row is inflated on every call and convertView is not reused. The holder is
            // used only for this call.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_listing_layout, parent, false);
            ViewHolder holder = new ViewHolder(view);
            try {
                JSONObject object = new JSONObject(data.getJSONObject(position).toString());
                // Entries without "Name", or entries that fail to parse, show the layout's default
                // text.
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
