/*
 * Lists entries from a JSON array in the DATA extra under the TITLE extra, and opens the image
 * screen for a tapped entry that has a linksData key. onCreate gets the application object, then
 * initViews binds views and populateFromIntent parses the extras and attaches the inner adapter,
 * which shows each entry's Name. A tap disables the list until onResume turns it back on; the home
 * button sets the application's goHome flag, and onResume finishes this screen while that flag is
 * set.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingImage;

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

public class ListingImageListActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private AppDelegate appDelegate;
    private ImageView backButton;
    private ImageView homeButton;
    private ListView listView;
    private ListingImageListAdapter adapter;
    /**
     * Null until DATA parses; while null, the adapter counts zero rows and taps are ignored.
     */
    private JSONArray dataArray;
    private TextView titleView;

    private void finishWithAnimation(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * One try block: a DATA extra that is not a JSON array is printed and skips the adapter,
     * leaving the list empty; with no extras, nothing runs.
     */
    private void populateFromIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                dataArray = new JSONArray(intent.getStringExtra("DATA"));
                titleView.setText(intent.getStringExtra("TITLE"));
                adapter=new ListingImageListAdapter();
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        populateFromIntent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                appDelegate.goHome = true;
                // falls through: home also closes this screen
            case R.id.img_back:
                finishWithAnimation(true);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Portrait is requested only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appDelegate=(AppDelegate)getApplication();
        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    /**
     * Only the presence of linksData is checked; its contents are never read and no DATA extra is
     * passed on. Unlike ListingImageActivity, IFLOW here is added only when the entry has an
     * ImageFlow key, so the image screen may receive no IFLOW at all. Each extra follows the same
     * rule: absent key, no extra; empty text, an empty string.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            if (dataArray != null) {
                JSONObject jsonObject = new JSONObject(dataArray.getJSONObject(i).toString());
                if (jsonObject.has("linksData")) {
                    Intent intent = new Intent(ListingImageListActivity.this, ListingImageViewImageActivity.class);

                    if (jsonObject.has("Title"))
                        intent.putExtra("TITLE", ((jsonObject.getString("Title").length() > 0) ? jsonObject.get("Title").toString() : ""));
                    if (jsonObject.has("ImageFlow"))
                        intent.putExtra("IFLOW", ((jsonObject.getString("ImageFlow").length() > 0) ? jsonObject.get("ImageFlow").toString() : ""));
                    if (jsonObject.has("ImageTable"))
                        intent.putExtra("ITABLE", ((jsonObject.getString("ImageTable").length() > 0) ? jsonObject.get("ImageTable").toString() : ""));
                    if (jsonObject.has("Name"))
                        intent.putExtra("NAME", ((jsonObject.getString("Name").length() > 0) ? jsonObject.getString("Name") : ""));
                    if (jsonObject.has("id")) {
                        if (jsonObject.getString("id").length() > 0) {
                            intent.putExtra("ID", jsonObject.getString("id"));
                        } else {
                            intent.putExtra("ID", "");
                        }
                    }
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    startActivity(intent);

                }
            }
        } catch (Exception ex) {
            // An index past the array or an entry that is not an object is printed and the tap is
            // dropped.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes with the slide animation and consumes the event; other keys
        // return false without calling the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithAnimation(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A goHome flag set here or on a later screen sharing the application object finishes this
        // screen as soon as it resumes.
        if(appDelegate.goHome)
            finishWithAnimation(true);
        listView.setEnabled(true);
    }

    /**
     * Draws rows straight from dataArray; getItem returns null and getItemId 0 because taps index
     * dataArray by position.
     */
    public class ListingImageListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (dataArray != null)
                return dataArray.length();
            return 0;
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
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on each call and the recycled view is ignored, so each holder
            // serves one row.
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lv_listing_layout, viewGroup, false);
            ViewHolder holder = new ViewHolder(rowView);

            try {
                JSONObject jsonObject = new JSONObject(dataArray.getJSONObject(i).toString());
                // An entry without Name keeps the layout's default text.
                if (jsonObject.has("Name")) {
                    holder.titleView.setText(jsonObject.get("Name").toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return rowView;
        }

        private class ViewHolder {
            TextView titleView;

            public ViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }
}
