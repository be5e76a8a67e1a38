/*
 * Lists the entries of a JSON array passed in the "DATA" extra and opens
 * ListingImageViewImageActivity for the tapped entry. initViews calls loadData, which parses the
 * array once and attaches the inner TableAdapter to show each entry's Name. A tap disables the
 * list and copies Title, ImageFlow, ImageTable, Name and id into extras, using "" for any missing
 * key; onResume enables the list again. Back and home both finish the screen, and home also sets
 * goHome.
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

public class ListingImageViewTable extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView homeButton,backButton;
    private ListView listView;
    private AppDelegate appDelegate;
    private JSONArray dataArray;
    private TableAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listingimagelistview);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        appDelegate = (AppDelegate) this.getApplication();
        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    public void initViews()    {
        homeButton = findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        listView = findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_home:
                appDelegate.goHome = true;
                // falls through
            case R.id.img_back:
                handleBack(true);
                break;
        }
    }

    /**
     * Acts only when close is true; every caller here passes true.
     */
    private void handleBack(boolean close){
        if(close){
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack(true);
            return true;
        }
        return false;
    }

    private void loadData(){
        try{
            Intent intent = getIntent();
            if(intent!=null && intent.getExtras()!=null){
                // A DATA value that does not parse as a JSON array throws into the catch, so no
                // adapter is set and the list stays empty.
                dataArray = new JSONArray(intent.getStringExtra("DATA"));
                adapter = new TableAdapter();
                listView.setAdapter(adapter);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(appDelegate.goHome){
            handleBack(true);
        }
        // Each tap disables the list, and this enables it again when the screen returns to the
        // front.
        listView.setEnabled(true);
    }

    public class TableAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // dataArray is null until loadData parses it, which gives zero rows.
            if(dataArray != null){
                return dataArray.length();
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
            // Each call inflates a fresh row and holder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lv_listing_layout,parent,false);
            ViewHolder holder = new ViewHolder(v);
            try{
                JSONObject object = new JSONObject(dataArray.getJSONObject(position).toString());
                // Entries without "Name" keep the row's layout text.
                if(object.has("Name")){
                    holder.titleView.setText(object.get("Name").toString());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return v;
        }

        private class ViewHolder {
            private TextView titleView;
            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.tv_title);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Disabled before building the intent, so further taps are ignored until onResume.
            listView.setEnabled(false);
            if(dataArray!=null){
                JSONObject object = new JSONObject(dataArray.getJSONObject(position).toString());
                Intent intent = new Intent(this, ListingImageViewImageActivity.class);
                intent.putExtra("TITLE",object.has("Title")?object.get("Title").toString():"");
                intent.putExtra("IFLOW",object.has("ImageFlow")?object.get("ImageFlow").toString():"");
                intent.putExtra("ITABLE",object.has("ImageTable")?object.get("ImageTable").toString():"");
                intent.putExtra("NAME", object.has("Name")?object.getString("Name"):"");
                // The key is lowercase "id". When it is missing, "" is sent, and the image screen
                // then stores "" as the bookmark ID.
                if(object.has("id")){
                    intent.putExtra("ID", object.getString("id"));
                }
                else{
                    intent.putExtra("ID", "");
                }
                startActivity(intent);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
