/*
 * Second list level of the outdoor screens. It shows the JSON array passed in the DATA extra,
 * titled by TITLE, one row per item's Name. A tap reads the item's "Outdoor Indication 3" links
 * and picks the next screen. Links with a non-empty Image open OutdoorImageViewActivity carrying
 * those links. Links with an empty Image open OutdoorListListImage as a further list. No links
 * open the image screen with empty DATA. Home sets app.goHome, and onResume finishes the screen
 * while that flag is set.
 */
package galvitia.com.acsontroubleshooting.Outdoor;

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
 * Listens to its own back and home images and to taps on its list.
 */
public class OutdoorListImage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private AppDelegate app;
    private TextView titleView;
    private ImageView backButton, homeButton;
    private ListView listView;
    /**
     * Rows parsed from the DATA extra. It stays null when there are no extras or parsing fails,
     * which leaves the list empty and makes taps do nothing.
     */
    private JSONArray listData;

    private OutdoorListImageAdapter adapter;

    private void closeScreen(boolean close)
    {
        if (close)
        {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Parses DATA, sets the title and attaches the adapter in that order. A DATA value that is not
     * a JSON array throws before the adapter is set, so the list stays empty.
     */
    private void loadIntentData()
    {
        try
        {
            Intent data = getIntent();
            if (data != null && data.getExtras() != null)
            {
                listData = new JSONArray(data.getStringExtra("DATA"));
                titleView.setText(data.getStringExtra("TITLE"));
                adapter = new OutdoorListImageAdapter();
                listView.setAdapter(adapter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * titleView has to be found before loadIntentData sets its text.
     */
    public void initViews()
    {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        loadIntentData();
    }

    /**
     * Home sets app.goHome, so the outdoor screens beneath finish in turn as each one resumes.
     */
    @Override
    public void onClick(View view)
    {
        boolean goBack = false;
        switch (view.getId())
        {
            case R.id.img_back:
                goBack = true;
                break;
            case R.id.img_home:
                goBack = true;
                app.goHome = true;
                break;
        }
        if (goBack)
        {
            closeScreen(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        app = (AppDelegate) getApplication();
        initViews();
        app.trackScreen("OutdoorLEDIndication");
    }

    /**
     * Picks the next screen from the tapped item's links and Image. A parse failure at any step is
     * printed, and nothing opens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        try
        {
            if (listData != null)
            {
                JSONObject item = new JSONObject(listData.getJSONObject(i).toString());
                if (item.has("linksData"))
                {
                    JSONObject data = new JSONObject(item.get("linksData").toString());
                    // Items without an "Outdoor Indication 3" link do nothing on tap.
                    if (data.has("Outdoor Indication 3"))
                    {
                        // This local array shadows the listData field, so from here on listData
                        // means the item's links, not this screen's rows.
                        JSONArray listData = new JSONArray(data.get("Outdoor Indication 3").toString());
                        if (listData.length() > 0)
                        {
                            // Links without an Image key end the tap here, and the list stays
                            // enabled.
                            if (!item.has("Image"))
                            {
                                return;
                            }
                            // A non-empty Image sends the links on to the image screen; an empty
                            // one treats them as another list.
                            if (item.getString("Image").length() > 0)
                            {
                                Intent intent = new Intent(this, OutdoorImageViewActivity.class);
                                intent.putExtra("DATA", listData.toString());
                                intent.putExtra("IFLOW", item.getString("Image"));
                                // Unlike the other branches, TITLE is always put here, as an empty
                                // string when the item has no Title.
                                intent.putExtra("TITLE", item.has("Title") ? item.get("Title").toString() : "");
                                // Name and id: a missing key puts no extra, an empty value puts an
                                // empty string.
                                if(item.has("Name")){
                                    if(item.getString("Name").length() > 0){
                                        intent.putExtra("NAME", item.getString("Name"));
                                    }else{
                                        intent.putExtra("NAME", "");
                                    }
                                }
                                if(item.has("id")){
                                    if(item.getString("id").length() > 0){
                                        intent.putExtra("ID", item.getString("id"));
                                    }else{
                                        intent.putExtra("ID", "");
                                    }
                                }
                                // Disabled only as a screen opens, to block repeat taps until onResume.
                                listView.setEnabled(false);
                                startActivity(intent);
                            }
                            else
                            {
                                // Empty Image: the links become the rows of the next list screen.
                                Intent intent = new Intent(this, OutdoorListListImage.class);
                                intent.putExtra("DATA", listData.toString());
                                if (item.has("Title"))
                                {
                                    if (item.getString("Title").length() > 0)
                                    {
                                        intent.putExtra("TITLE", item.get("Title").toString());
                                    }
                                    else
                                    {
                                        intent.putExtra("TITLE", "");
                                    }
                                }
                                // Disabled only as a screen opens, to block repeat taps until onResume.
                                listView.setEnabled(false);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            // No links: the image screen gets empty DATA plus the item's own
                            // Title, Image, Name and id.
                            Intent intent = new Intent(this, OutdoorImageViewActivity.class);
                            intent.putExtra("DATA", "");
                            if (item.has("Title"))
                            {
                                if (item.getString("Title").length() > 0)
                                {
                                    intent.putExtra("TITLE", item.get("Title").toString());
                                }
                                else
                                {
                                    intent.putExtra("TITLE", "");
                                }
                            }
                            if (item.has("Image"))
                            {
                                if (item.getString("Image").length() > 0)
                                {
                                    intent.putExtra("IFLOW", item.get("Image").toString());
                                }
                                else
                                {
                                    intent.putExtra("IFLOW", "");
                                }
                            }
                            if(item.has("Name")){
                                if(item.getString("Name").length() > 0){
                                    intent.putExtra("NAME", item.getString("Name"));
                                }else{
                                    intent.putExtra("NAME", "");
                                }
                            }
                            if(item.has("id")){
                                if(item.getString("id").length() > 0){
                                    intent.putExtra("ID", item.getString("id"));
                                }else{
                                    intent.putExtra("ID", "");
                                }
                            }
                            // Disabled only as a screen opens, to block repeat taps until onResume.
                            listView.setEnabled(false);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Back on key down closes with the slide animation; any other key returns false here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    closeScreen(true);
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Finishes while goHome is set, and re-enables the list that onItemClick disabled before
     * opening a screen.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (app.goHome)
        {
            closeScreen(true);
        }
        listView.setEnabled(true);
    }

    /**
     * One row per element of the listData field, showing its Name; getItem and getItemId give
     * placeholders that onItemClick does not use.
     */
    public class OutdoorListImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            if (listData != null)
            {
                return listData.length();
            }
            return 0;
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            LayoutInflater vi = LayoutInflater.from(viewGroup.getContext());
            // Not attached to the parent; the ListView adds the row itself.
            final View result = vi.inflate(R.layout.lv_listing_layout, viewGroup, false);

            final ViewHolder holder = new ViewHolder(result);

            try
            {
                // If an item lacks Name, its title keeps the layout's text. A bad element is
                // printed, and the row is still returned.
                JSONObject item = new JSONObject(listData.getJSONObject(i).toString());
                if (item.has("Name"))
                {
                    holder.titleText.setText(item.get("Name").toString());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Holds the row's title view; each getView call makes a new one.
         */
        private class ViewHolder
        {
            TextView titleText;

            public ViewHolder(View view)
            {
                titleText = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }
}
