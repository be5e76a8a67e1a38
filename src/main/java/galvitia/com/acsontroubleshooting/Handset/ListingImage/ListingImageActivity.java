/*
 * Shows a titled screen with a header image and a list of entries parsed from a JSON array in the
 * launching Intent, and sends each tapped entry to one of three further screens. onCreate fetches
 * the application object, then initViews binds the views and calls populateFromIntent, which reads
 * the DATA, TITLE and IMAGE extras and attaches the inner adapter that draws each entry's Name.
 * onItemClick picks the next screen from the entry's ImageFlow value and its linked array, and
 * disables the list until onResume turns it back on. The home button sets the goHome flag on the
 * application object, and onResume finishes this screen whenever that flag is set.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingImage;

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

public class ListingImageActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ListingImageAdapter adapter;
    private ImageView homeButton;
    private ImageView backButton;
    /**
     * Entries parsed from the DATA extra; while null, the adapter counts zero rows and taps are
     * ignored.
     */
    private JSONArray dataArray;
    private ImageView imageView;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private AppDelegate appDelegate;
    String imageUrl;
     /**
      * Set on each tap from the entry's ImageFlow value; a non-empty value selects one of the two
      * image-flow screens.
      */
     String imageFlow;

    /**
     * With false this does nothing; every call here passes true, so it always finishes and plays
     * the slide-right transition.
     */
    private void finishWithAnimation(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * All steps share one try block, so an exception at any step, such as a DATA extra that is not
     * a JSON array, is printed and skips every later step, including attaching the adapter, which
     * leaves the list empty. With no extras at all, nothing here runs.
     */
    private void populateFromIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                dataArray = new JSONArray(intent.getStringExtra("DATA"));
                titleView.setText(intent.getStringExtra("TITLE"));
                imageUrl = intent.getStringExtra("IMAGE");
                // A non-empty URL goes to the application's download helper with the splash image
                // as fallback; an empty one shows the splash image at once and dismisses the
                // progress dialog if one is showing.
                if(imageUrl.length()>0) {
                    appDelegate.function.download_Image(ListingImageActivity.this,imageUrl,imageView,R.drawable.splash_screen);
                }else{
                    imageView.setImageResource(R.drawable.splash_screen);
                    if(progressDialog!=null && progressDialog.isShowing())
                        progressDialog.dismiss();
                }
                adapter=new ListingImageAdapter();
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Every view is looked up before populateFromIntent runs, since that method writes to
     * titleView, imageView and listView.
     */
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        imageView = (ImageView) findViewById(R.id.img_image);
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
        setContentView(R.layout.activity_listing_image);
        // The portrait lock is requested only below Android O; from O on, the orientation is left
        // as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be assigned before initViews, because populateFromIntent calls
        // appDelegate.function.
        appDelegate=(AppDelegate)getApplication();
        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    /**
     * Routes entry i by two tests: whether its ImageFlow text is non-empty, and whether linksData
     * holds a non-empty array under the error-code key. Non-empty flow with a non-empty array
     * opens the table-list screen with that array as DATA; non-empty flow with an empty array
     * opens the image screen without DATA; empty flow with a non-empty array opens the list
     * screen; any other case, including a missing ImageFlow, linksData or key, opens nothing.
     * Example: ImageFlow "" and a two-element array open ListingImageListActivity with both
     * elements.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            if (dataArray != null) {
                // Parsing the entry's text again gives a separate object, so reads here never
                // touch dataArray itself.
                JSONObject jsonObject = new JSONObject(dataArray.getJSONObject(i).toString());
                if (jsonObject.has("ImageFlow")) {
                    // get(...).toString() turns any JSON value into text, so a numeric ImageFlow
                    // is judged by the length of its printed form.
                    imageFlow = jsonObject.get("ImageFlow").toString();
                    Intent intent;
                    if (imageFlow.length() > 0) {
                        if (jsonObject.has("linksData")) {
                            JSONObject linksObject = new JSONObject(jsonObject.get("linksData").toString());
                            if (linksObject.has("Acson_Troubleshoot_Handset_Error_Code_Information 2")) {
                                JSONArray jsonArray = new JSONArray(linksObject.get("Acson_Troubleshoot_Handset_Error_Code_Information 2").toString());
                                if (jsonArray.length() > 0) {
                                    intent = new Intent(ListingImageActivity.this, ListingImageViewTableListActivity.class);
                                    intent.putExtra("DATA", jsonArray.toString());
                                    // Only the two image-flow targets receive IFLOW; the list
                                    // screen opened when the flow is empty gets none.
                                    intent.putExtra("IFLOW", imageFlow);
                                    // Each optional extra is added only when its key exists; the
                                    // ternary then passes the value, or an empty string when its
                                    // text is empty, so a missing key leaves the extra absent
                                    // rather than empty.
                                    if (jsonObject.has("Title"))
                                        intent.putExtra("TITLE", ((jsonObject.getString("Title").length() > 0) ? jsonObject.get("Title").toString() : ""));
                                    if (jsonObject.has("Name"))
                                        intent.putExtra("NAME", ((jsonObject.getString("Name").length() > 0) ? jsonObject.getString("Name") : ""));
                                    if (jsonObject.has("ImageTable"))
                                        intent.putExtra("ITABLE", ((jsonObject.getString("ImageTable").length() > 0) ? jsonObject.get("ImageTable").toString() : ""));
                                    if (jsonObject.has("id")) {
                                        if (jsonObject.getString("id").length() > 0) {
                                            intent.putExtra("ID", jsonObject.getString("id"));
                                        } else {
                                            intent.putExtra("ID", "");
                                        }
                                    }
                                }else {
                                    // An empty link array falls back to the image screen, which
                                    // gets the same extras as the table screen except DATA.
                                    intent = new Intent(ListingImageActivity.this, ListingImageViewImageActivity.class);
                                    intent.putExtra("IFLOW", imageFlow);
                                    if (jsonObject.has("Title"))
                                        intent.putExtra("TITLE", ((jsonObject.getString("Title").length() > 0) ? jsonObject.get("Title").toString() : ""));
                                    if (jsonObject.has("Name"))
                                        intent.putExtra("NAME", ((jsonObject.getString("Name").length() > 0) ? jsonObject.getString("Name") : ""));
                                    if (jsonObject.has("ImageTable"))
                                        intent.putExtra("ITABLE", ((jsonObject.getString("ImageTable").length() > 0) ? jsonObject.get("ImageTable").toString() : ""));
                                    if (jsonObject.has("id")) {
                                        if (jsonObject.getString("id").length() > 0) {
                                            intent.putExtra("ID", jsonObject.getString("id"));
                                        } else {
                                            intent.putExtra("ID", "");
                                        }
                                    }
                                }
                            } else {
                                return;
                            }
                        } else
                            return;
                    } else {
                        if (jsonObject.has("linksData")) {
                            JSONObject linksObject = new JSONObject(jsonObject.get("linksData").toString());
                            if (linksObject.has("Acson_Troubleshoot_Handset_Error_Code_Information 2")) {
                                JSONArray jsonArray = new JSONArray(linksObject.get("Acson_Troubleshoot_Handset_Error_Code_Information 2").toString());
                                if (jsonArray.length() > 0) {
                                    // With no flow value, only a non-empty link array leads
                                    // anywhere; this screen gets DATA, TITLE, NAME and ID but no
                                    // IFLOW or ITABLE.
                                    intent = new Intent(ListingImageActivity.this, ListingImageListActivity.class);
                                    intent.putExtra("DATA", jsonArray.toString());
                                    if (jsonObject.has("Title"))
                                        intent.putExtra("TITLE", ((jsonObject.getString("Title").length() > 0) ? jsonObject.get("Title").toString() : ""));
                                    if (jsonObject.has("Name"))
                                        intent.putExtra("NAME", ((jsonObject.getString("Name").length() > 0) ? jsonObject.getString("Name") : ""));
                                    if (jsonObject.has("id")) {
                                        if (jsonObject.getString("id").length() > 0) {
                                            intent.putExtra("ID", jsonObject.getString("id"));
                                        } else {
                                            intent.putExtra("ID", "");
                                        }
                                    }
                                } else
                                    return;
                            } else {
                                return;
                            }
                        } else
                            return;

                    }
                    // Every path that reaches this line has assigned intent, because each branch
                    // that doesn't assign it returns first.
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    startActivity(intent);

                }
            }
        } catch (Exception ex) {
            // A JSON error, such as an index past the array or an entry that is not an object, is
            // printed and the tap is dropped; the list stays enabled because disabling happens
            // only just before startActivity.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down finishes with the same animation as the back button and consumes the
        // event; any other key returns false without calling the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithAnimation(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goHome stays set after the home button here or in ListingImageListActivity, so this
        // screen finishes as soon as it resumes.
        if(appDelegate.goHome)
            finishWithAnimation(true);
        // Turns the list back on after onItemClick disabled it to launch a screen.
        listView.setEnabled(true);
    }

    /**
     * Reads dataArray from the activity on every call rather than holding its own copy; getItem
     * returns null and getItemId 0, since onItemClick indexes dataArray by position directly.
     */
    public class ListingImageAdapter extends BaseAdapter {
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

            // A new row is inflated on each call and the recycled view argument is ignored, so
            // each holder serves exactly one row.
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
