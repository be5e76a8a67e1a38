/*
 * Last list level of the outdoor screens. It shows the JSON array from the DATA extra, titled by
 * TITLE, one row per item's Name. Any tapped item opens OutdoorImageViewActivity with its Title,
 * Image, Name and id, always with empty DATA, so the image screen gets no further links. Back,
 * home and the back key finish this screen. Home also sets app.goHome, and onResume finishes the
 * screen while that flag is set.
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

public class OutdoorListListImage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private AppDelegate app;
    private TextView titleView;
    private ImageView backButton, homeButton;
    private ListView listView;
    /**
     * Rows parsed from the DATA extra; null when there are no extras or parsing fails.
     */
    private JSONArray listData;
    private OutdoorListListImageAdapter adapter;

    private void closeScreen(boolean close)
    {
        if (close)
        {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * A DATA value that does not parse as a JSON array throws before the adapter is set, leaving
     * listData null and the list empty.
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
                adapter = new OutdoorListListImageAdapter();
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
     * Home sets app.goHome, so each outdoor screen finishes as it resumes.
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
     * Every readable item opens the image screen; there is no link check at this level.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        try
        {
            // Disabled before the item is read; only onResume enables it again.
            listView.setEnabled(false);
            if (listData != null)
            {
                JSONObject item = new JSONObject(listData.getJSONObject(i).toString());
                Intent intent = new Intent(this, OutdoorImageViewActivity.class);
                // Each field follows one rule: a missing key puts no extra, an empty value puts an
                // empty string.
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
                // DATA is empty for every item, unlike OutdoorListImage, which can pass links on.
                intent.putExtra("DATA", "");
                startActivity(intent);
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
     * Finishes while goHome is set, and re-enables the list disabled by onItemClick.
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
     * One row per element of listData, showing its Name; zero rows while listData is null.
     */
    public class OutdoorListListImageAdapter extends BaseAdapter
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
