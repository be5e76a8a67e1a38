/*
 * Lists entries parsed from the "DATA" JSON array string extra, one row per entry with its "Name",
 * and opens IWN_ImageViewActivity for a tapped entry that has "linksData". The tapped entry's
 * Title, ImageFlow, ImageTable, Name and id are copied into the TITLE, IFLOW, ITABLE, NAME and ID
 * extras that the image screen reads. onCreate sets the layout before initViews looks up views,
 * and initViews wires the list before loadData attaches the adapter. Home, back and the device
 * back key close the screen with a slide animation. Home also sets appDelegate.goHome, which
 * onResume checks so this screen closes when returning from a screen where home was tapped.
 */
package galvitia.com.acsontroubleshooting.Handset.ImageWithNext;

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

public class IWN_ExtraList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Application object cast in onCreate; it holds the goHome flag read in onResume and the
     * trackScreen call.
     */
    private AppDelegate appDelegate;
    private ImageView homeButton, backButton;
    private ListView listView;
    private ListingAdapter adapter;

    /**
     * Stays null when there are no extras or parsing fails; getCount and onItemClick treat null as
     * an empty list.
     */
    private JSONArray dataArray;

    //Close method
    private void closeScreen(boolean close){
        // Every call in this class passes true, so each call finishes the activity and plays the
        // slide-right transition.
        if(close){
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * The adapter is created only after the array parses, so on any exception the stack trace is
     * printed and the list gets no adapter and shows no rows.
     */
    private void loadData() {
        try{
            Intent intent = getIntent();
            if(intent != null && intent.getExtras() != null) {
                dataArray = new JSONArray(intent.getStringExtra("DATA"));
                adapter = new ListingAdapter();
                listView.setAdapter(adapter);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //Init Views
    public void initViews(){
        // These lookups need the layout from setContentView, which onCreate runs before calling
        // initViews.
        listView    = (ListView)findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        homeButton = (ImageView)findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView)findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // Runs last because it calls setAdapter on listView, which must already be assigned.
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                // The flag is set before finishing so that screens below this one also close in
                // their onResume.
                appDelegate.goHome = true;
                closeScreen(true);
                break;
            case R.id.img_back:
                closeScreen(true);
                break;
        }
    }

    //Adapter class
    public class ListingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the parsed array; a null array gives zero rows.
            return dataArray != null ? dataArray.length() : 0;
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
            // A fresh row is inflated on every call and the holder only caches the title lookup
            // for that row.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_listing_layout, parent, false);
            ViewHolder holder = new ViewHolder(convertView);

            try {
                // Each entry is copied through its string form; an entry without "Name" keeps the
                // title text from the layout, and a parse error is printed while the row is still
                // returned.
                JSONObject object = new JSONObject(dataArray.getJSONObject(position).toString());
                if(object.has("Name")){
                    holder.titleText.setText(object.get("Name").toString());
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return convertView;
        }

        //Listing view holder class
        private class ViewHolder {

            TextView titleText;

            public ViewHolder(View v) {
                titleText = (TextView) v.findViewById(R.id.tv_title);
            }
        }
    }

    //ListView Item Click
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // The tapped index maps directly to the array position; entries without "linksData" do
        // nothing on tap.
        try{
            if(dataArray != null){
                JSONObject object = new JSONObject(dataArray.getJSONObject(index).toString());
                if(object.has("linksData")){
                    Intent vehicleIntent    = new Intent(IWN_ExtraList.this, IWN_ImageViewActivity.class);
                    if(object.has("Title")){
                        // Each extra is added only when its key exists, and an empty value is
                        // passed as "". For example, {"Name":"E1","Title":"","linksData":[]} gives
                        // NAME "E1" and TITLE "", with no IFLOW, ITABLE or ID extras.
                        vehicleIntent.putExtra("TITLE", object.getString("Title").length() > 0 ? object.get("Title").toString() : "");
                    }
                    if(object.has("ImageFlow")){
                        vehicleIntent.putExtra("IFLOW", object.getString("ImageFlow").length() > 0 ? object.get("ImageFlow").toString() : "");
                    }
                    if(object.has("ImageTable")){
                        vehicleIntent.putExtra("ITABLE", object.getString("ImageTable").length() > 0 ? object.get("ImageTable").toString() : "");
                    }
                    if(object.has("Name")){
                        vehicleIntent.putExtra("NAME", object.getString("Name").length() > 0 ? object.getString("Name") : "");
                    }
                    if(object.has("id")){
                        if(object.getString("id").length() > 0){
                            vehicleIntent.putExtra("ID", object.getString("id"));
                        } else {
                            vehicleIntent.putExtra("ID", "");
                        }
                    }
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    startActivity(vehicleIntent);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //Device back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of the back key is consumed; every other key returns false and
        // is left to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeScreen(true);
            return true;
        }
        return false;
    }

    //On Create method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iwn_extralist);

        // Portrait is forced only below API 26; from Android O on, the orientation is left to the
        // manifest and the device.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appDelegate = (AppDelegate)getApplication();

        initViews();

        appDelegate.trackScreen("HandsetErrorCode");
    }

    //On Resume method
    @Override
    protected void onResume() {
        super.onResume();
        // goHome is set by a home tap on a screen above; each screen closes itself on resume so
        // the whole stack unwinds to home.
        if(appDelegate.goHome){
            closeScreen(true);
        }
        // Re-enables the list that onItemClick disabled before starting the image screen; this
        // runs even after closeScreen has been called.
        listView.setEnabled(true);
    }
}
