/*
 * Second list level: shows the JSON array passed in the DATA extra under the TITLE extra, one row
 * per item Name. A tapped item is routed by its "Indoor LED Indication 3" link array. A non-empty
 * array opens IndoorListListImage with that array; an empty one opens IndoorImageViewActivity with
 * the item's own fields. Nothing is fetched here, because all data comes from the intent.
 */
package galvitia.com.acsontroubleshooting.Indoor;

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

public class IndoorListImage extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private ListView listView;
    private JSONArray items;
    private ImageView homeButton;
    private ImageView backButton;
    private AppDelegate appDelegate;
    private IndoorListImageAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The screen is locked to portrait only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.appDelegate = (AppDelegate) this.getApplication();
        this.initViews();
        // Reports the same screen name as the first level.
        this.appDelegate.trackScreen("IndoorLEDIndication");
    }

    public void initViews() {
        this.listView = (ListView) this.findViewById(R.id.lv_list);
        this.listView.setOnItemClickListener(this);

        this.homeButton = (ImageView) this.findViewById(R.id.img_home);
        this.homeButton.setOnClickListener(this);

        this.backButton = (ImageView) this.findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) this.findViewById(R.id.tv_title);

        this.loadIntentData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                this.finishIfRequested(true);
                break;
            case R.id.img_home:
                // goHome is shared through the application object, so the screens below see it
                // when they resume.
                this.appDelegate.goHome = true;
                this.finishIfRequested(true);
                break;
        }
    }

    /**
     * If a row has no linksData or no "Indoor LED Indication 3" key, the tap does nothing. A JSON
     * error is printed and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (this.items != null) {
                // position indexes items directly, because the adapter shows one row per array
                // element in order.
                JSONObject obj = new JSONObject(this.items.getJSONObject(position).toString());
                if (obj.has("linksData")) {
                    JSONObject linkDataObj = new JSONObject(obj.get("linksData").toString());

                    if (linkDataObj.has("Indoor LED Indication 3")) {
                        JSONArray data = new JSONArray(linkDataObj.get("Indoor LED Indication 3").toString());

                        Intent intent;
                        // A non-empty link array means there is a deeper list, which is passed on
                        // as DATA.
                        if (data.length() > 0) {
                            intent = new Intent(this, IndoorListListImage.class);
                            intent.putExtra("DATA", data.toString());
                            // Extras are added only for keys that exist, so a missing key leaves
                            // the extra unset.
                            if (obj.has("Title")) {
                                if (obj.getString("Title").length() > 0)
                                    intent.putExtra("TITLE", obj.get("Title").toString());
                                else
                                    intent.putExtra("TITLE", "");
                            }
                        } else {
                            // An empty link array marks a leaf item, so its image fields go to the
                            // image screen.
                            intent = new Intent(this, IndoorImageViewActivity.class);
                            if (obj.has("Title")) {
                                if (obj.getString("Title").length() > 0)
                                    intent.putExtra("TITLE", obj.get("Title").toString());
                                else
                                    intent.putExtra("TITLE", "");
                            }
                            if (obj.has("Image")) {
                                if (obj.getString("Image").length() > 0)
                                    intent.putExtra("IFLOW", obj.get("Image").toString());
                                else
                                    intent.putExtra("IFLOW", "");
                            }
                            if (obj.has("Name")) {
                                if (obj.getString("Name").length() > 0)
                                    intent.putExtra("NAME", obj.getString("Name"));
                                else
                                    intent.putExtra("NAME", "");
                            }
                            if (obj.has("id")) {
                                if (obj.getString("id").length() > 0)
                                    intent.putExtra("ID", obj.getString("id"));
                                else
                                    intent.putExtra("ID", "");
                            }
                            if (obj.has("Image2")) {
                                if (obj.getString("Image2").length() > 0)
                                    intent.putExtra("IMAGE2", obj.get("Image2").toString());
                                else
                                    intent.putExtra("IMAGE2", "");
                            }
                        }
                        // Disabled only as a screen opens, to block repeat taps until onResume.
                        this.listView.setEnabled(false);
                        startActivity(intent);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Back finishes with the slide animation. Other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.finishIfRequested(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes a Home request down the stack: this screen finishes on resume while goHome
        // is set.
        if (this.appDelegate.goHome) {
            this.finishIfRequested(true);
        }
        this.listView.setEnabled(true);
    }

    /**
     * Both callers pass true. finish is followed by the slide-right exit animation.
     */
    private void finishIfRequested(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Runs only when the intent has extras. If DATA fails to parse, the failure is printed and no
     * adapter is set, so the list stays empty.
     */
    private void loadIntentData() {
        try {
            Intent intent = this.getIntent();
            if (intent != null && intent.getExtras() != null) {
                this.items = new JSONArray(intent.getStringExtra("DATA"));
                // TITLE is the title of the row tapped on the previous screen.
                this.titleView.setText(intent.getStringExtra("TITLE"));
                this.listAdapter = new IndoorListImageAdapter();
                this.listView.setAdapter(listAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class ViewHolder {
        TextView titleView;

        public ViewHolder(View view) {
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    /**
     * Rows come from items. getItem and getItemId return placeholders, so taps are resolved by
     * position.
     */
    public class IndoorListImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (items != null)
                return items.length();
            else
                return 0;
        }

        @Override
        public Object getItem(int index) {
            return null;
        }

        @Override
        public long getItemId(int index) {
            return 0;
        }

        /**
         * A new row is inflated on every call without reusing convertView. It shows the item's
         * Name, or stays blank when Name is missing.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.lv_listing_layout, parent, false);
            final ViewHolder viewHolder = new ViewHolder(convertView);

            try {
                JSONObject obj = new JSONObject(items.getJSONObject(index).toString());
                if (obj.has("Name")) {
                    viewHolder.titleView.setText(obj.get("Name").toString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return convertView;
        }

    }
}
