package galvitia.com.acsontroubleshooting.Handset.ListingImageWithSearch;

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

/**
 * Lists the entries of the DATA array by "Name". Tapping an entry that has "linksData" opens
 * LIWS_ImageView with that entry's fields.
 */
public class LIWS_ExtraList extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    // INITIALIZE APP DELEGATE VARIABLE
    private AppDelegate app;

    private ListView listView;
    private ImageView homeButton, backButton;
    private ExtraListAdapter adapter;
    private JSONArray dataArray;

    // FINISH WITH RIGHT SLIDE ANIMATION
    private void finishWithAnimation(boolean finish) {
        if (finish) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * If DATA is missing or unparsable, the adapter is never set and the list shows nothing.
     */
    private void initAdapter() {
        try {
            // INITIALIZE INTENT
            Intent i = getIntent();
            if (i != null) {
                if (i.getExtras() != null) {
                    // CONVERT INTENT STRING TO JSON ARRAY OBJECT
                    dataArray = new JSONArray(i.getStringExtra("DATA"));
                    // INITIALIZE ExtraListAdapter
                    adapter = new ExtraListAdapter();
                    //SET ADAPTER TO LISTVIEW
                    listView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        // LISTVIEW
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);

        // IMAGEVIEW HOME BUTTON
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        // IMAGEVIEW BACK BUTTON
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // INITIALIZE ADAPTER VARIABLE
        initAdapter();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // IMAGEVIEW HOME BUTTON
            case R.id.img_home:
                // SET IS HOME SCREEN IS CALLED TRUE
                app.goHome = true;
            // IMAGEVIEW BACK BUTTON
            case R.id.img_back:
                // FINISH WITH ANIMATION
                finishWithAnimation(true);
                break;
        }
    }

    // FUNCTION CALLED FOR FIRST TIME WHEN ACTIVITY IS STARTED
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liws_extralist);

        // ALLOW ACTIVITY IN PORTRAIT MODE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // INITIALIZE APP
        app = (AppDelegate) getApplication();

        // INITIALIZE VIEWS AND VARIABLES
        initViews();

        // SET ERROR CODE
        app.trackScreen("HandsetErrorCode");
    }


    // LISTVIEW ITEM IS CLICKED
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {

            if (dataArray != null) {
                // GET CLICKED ITEM FROM JSONARRAY
                JSONObject item = new JSONObject(dataArray.getJSONObject(position).toString());

                // Entries without "linksData" are ignored. The linksData value itself is not
                // passed on.
                if (item.has("linksData")) {
                    // INITIALIZE INTENT
                    Intent i = new Intent(LIWS_ExtraList.this, LIWS_ImageView.class);

                    // CHECK JSONOBJECT HAS "Title" OR NOT
                    if (item.has("Title")) {
                        // ADD TITLE TO INTENT
                        i.putExtra("TITLE", item.getString("Title").length() > 0 ? item.get("Title").toString() : "");
                    }
                    // CHECK JSONOBJECT HAS "ImageFlow" OR NOT
                    if (item.has("ImageFlow")) {
                        // ADD IMAGEFLOW URL TO INTENT
                        i.putExtra("IFLOW", item.getString("ImageFlow").length() > 0 ? item.get("ImageFlow").toString() : "");
                    }
                    // CHECK JSONOBJECT HAS "ImageTable" OR NOT
                    if (item.has("ImageTable")) {
                        // ADD IMAGETABLE JSONARRAY OBJECT TO INTENT
                        i.putExtra("ITABLE", item.getString("ImageTable").length() > 0 ? item.get("ImageTable").toString() : "");
                    }
                    // CHECK JSONOBJECT HAS "Name" OR NOT
                    if (item.has("Name")) {
                        // ADD NAME TO INTENT
                        i.putExtra("NAME", item.getString("Name").length() > 0 ? item.get("Name").toString() : "");
                    }
                    // CHECK JSONOBJECT HAS "id" OR NOT
                    if (item.has("id")) {
                        // The same rule applies to "id": an empty value is sent as "", and a
                        // missing key sends nothing.
                        if (item.getString("id").length() > 0) {
                            // ADD ID TO INTENT
                            i.putExtra("ID", item.get("id").toString());
                        } else {
                            i.putExtra("ID", "");
                        }
                    }
                    // The image screen reads "ITABLE", unlike the ListingImage screen, which reads
                    // "DATA".
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // HARDWARE BACK BUTTON IS CALLED
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishWithAnimation(true);
                    return true;
                } else
                    return false;
            default:
                return false;
        }
    }

    // FINISH ACTIVITY IF HOME BUTTON WAS CLICKED
    @Override
    protected void onResume() {
        super.onResume();
        // The list is enabled again even when this screen is finishing, which is harmless.
        if (app.goHome) {
            finishWithAnimation(true);
        }
        // ENABLE LISTVIEW
        listView.setEnabled(true);
    }

    // LIST ADAPTER FOR THE EXTRA LIST ITEMS
    public class ExtraListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // COUNT OF LIST ITEM
            if (dataArray != null) {
                return dataArray.length();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from dataArray by position, so getItem and getItemId are
            // never relied on here.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // VIEW FOR ADAPTER TO RETURN
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lv_listing_layout, viewGroup, false);
            // VIEWHOLDER
            ViewHolder holder = new ViewHolder(rowView);
            try {
                // GET ITEM FROM JSONARRAY
                JSONObject item = new JSONObject(dataArray.getJSONObject(i).toString());
                // CHECK FINALDATA CONTAINS "Name" OR NOT
                if (item.has("Name")) {
                    // SET NAME TO TEXTVIEW
                    holder.titleView.setText(item.get("Name").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }

        // VIEWHOLDER CLASS
        private class ViewHolder {
            // TEXTVIEW FOR TITLE
            TextView titleView;

            public ViewHolder(View itemView) {
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }
        }
    }
}
