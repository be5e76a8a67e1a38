/*
 * Shows a list of handset error entries, built from JSON stored under the key "HANDSET" or, when
 * nothing is stored, fetched over the network and then stored. A fetch runs on a background thread
 * that adds a token to pendingTokens and posts the request. Meanwhile pollRunnable runs every
 * second on the main thread through handler, asks for each token's response and passes a usable
 * one to handleResponse, which stores it and calls showHandsetData again to fill the list. Tapping
 * a row picks the next screen from the row's "Type" and passes its fields as extras. The
 * skipNextPoll flag is shared by the poll loop, the response handler and the lifecycle methods,
 * and stops the next scheduled poll.
 */
package galvitia.com.acsontroubleshooting.Handset;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import galvitia.com.acsontroubleshooting.Handset.ImageWithNext.ImageWithNextViewImageActivity;
import galvitia.com.acsontroubleshooting.Handset.ListingImage.ListingImageActivity;
import galvitia.com.acsontroubleshooting.Handset.ListingImageWithSearch.ListingImageWithSearchActivity;
import galvitia.com.acsontroubleshooting.Handset.ListingWithCategory.ListingWithCategoryActivity;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandsetError extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private AppDelegate appDelegate;
    private ImageView homeButton;
    private ImageView backButton;
    private ListView listView;
    private ErrorListAdapter adapter;

    /**
     * When true, the next run of pollRunnable clears it and returns without posting itself again,
     * which ends the polling loop; showHandsetData and onResume clear it when they restart
     * polling.
     */
    boolean skipNextPoll = false;
    private Handler handler;
    /**
     * Tokens of requests posted by requestHandsetData whose responses have not been handled yet. A
     * background thread adds to it, and pollRunnable reads and prunes it on the main thread;
     * onResume restarts polling only while it is non-empty.
     */
    private Vector pendingTokens;
    private ProgressDialog progressDialog;

    /**
     * The "Data" array of the stored HANDSET JSON, one element per list row, read by position both
     * in the adapter and in onItemClick. It stays null until showHandsetData parses stored data.
     */
    private JSONArray dataArray;

    /**
     * Checks each pending token once per run. Element 0 of a response is either a body or a
     * marker: "NODATA" keeps the token for the next run, and "ERROR" drops it and stops polling
     * after this run. Any other value is treated as a body and handled.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (skipNextPoll) {
                skipNextPoll = false;
                // polling stops here until it is posted again
                return;
            } else {
                for (int i = 0; i < pendingTokens.size(); i++) {
                    // The response Vector is read at index 0 for the body or marker, and at index
                    // 1 for the text that is logged or matched against the HANDSET entry.
                    Vector response = appDelegate.function.networkPost.getResponse(pendingTokens.elementAt(i).toString());
                    if (!response.elementAt(0).toString().equals("NODATA") && !response.elementAt(0).toString().equals("ERROR")) {
                        // 1. stop anymore request having the same token
                        // 2. perform actions
                        handleResponse(response);
                        pendingTokens.removeElementAt(i);
                    } else if (response.elementAt(0).toString().equals("ERROR")) {
                        Log.v("NETWORKREQUEST", "FAIL:" + response.elementAt(1).toString());
                        pendingTokens.removeElementAt(i);

                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                        }

                        // An error ends polling: the next run returns without reposting. Any other
                        // token still pending stays in the vector until onResume posts the
                        // runnable again.
                        skipNextPoll = true;
                    }
                }
            }

            // Reposts itself one second later. Only the early return above skips this line, which
            // is what makes skipNextPoll act as a stop switch.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Parses element 0 as a JSON object and checks its keys in order. "noprocess" ends handling
     * silently, "error" shows its text in an alert, and "Data" is stored only when element 1
     * equals the HANDSET entry of htAppInfo. A parse failure is logged and the list is left as it
     * was.
     */
    private void handleResponse(Vector response) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }

        Log.v("NETWORKREQUEST: ", response.elementAt(1).toString() + ":::" + response.elementAt(0).toString() + ":::");

        try {
            JSONObject obj = new JSONObject(response.elementAt(0).toString());
            if (obj.has("noprocess")) return;
            if (obj.has("error")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage(obj.get("error").toString());

                builder
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();

            } else if (obj.has("Data") && response.elementAt(1).toString().equals(appDelegate.function.htAppInfo.get("HANDSET").toString())) {
                // Stops polling after this run, since the data has arrived. showHandsetData then
                // reads the stored copy; if that copy were still empty it would post pollRunnable
                // again and clear this flag.
                skipNextPoll = true;
                try {
                    // Stores the raw response body under "HANDSET". showHandsetData reads it
                    // straight away, and later visits find it stored and skip the network fetch.
                    appDelegate.function.updateData("HANDSET", response.elementAt(0).toString());
                    showHandsetData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the true case does anything: it finishes the activity and plays the slide-right
     * transition. A call with false leaves the screen open.
     */
    private void closeActivity(boolean rightTranslate) {
        if (rightTranslate) {
            this.finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Posts the request on a new thread so the network call stays off the main thread. The token
     * goes into pendingTokens before the post so that pollRunnable, already posted by
     * showHandsetData, can look up the response. The result is not returned here; polling collects
     * it.
     */
    private void requestHandsetData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = appDelegate.function.networkPost.createNetworkToken();
                    pendingTokens.add(token);

                    // Parameters sent with the post. Only "version" is read at run time; the other
                    // values are fixed strings.
                    JSONObject timeParam = new JSONObject();
                    timeParam.put("settingIndex", "0000-00-00 00:00:00");
                    timeParam.put("__pull", "1496051688");
                    timeParam.put("__pull_1", "1496133645");
                    timeParam.put("version", appDelegate.function.getAppVersion(HandsetError.this));

                    // Posts to the "url" entry of htAppInfo with the HANDSET entry, the parameters
                    // and the token, which later identifies this request's response.
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(), appDelegate.function.htAppInfo.get("HANDSET").toString(), timeParam, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " + appDelegate.function.htAppInfo.get("url").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * With nothing stored under "HANDSET", it starts polling and a fetch if a connection is
     * available, or shows an alert if there is none. With stored data it parses the "Data" array
     * into dataArray and sets a new adapter. Stored JSON without "Data" leaves the list unchanged.
     */
    private void showHandsetData() {
        String data = appDelegate.function.getData("HANDSET");
        if (data.equals("")) {
            if (appDelegate.function.isConnect(this)) {
                // The runnable is posted before the request so it can pick up the token the
                // background thread adds. Clearing skipNextPoll after the post still takes effect,
                // because the posted run happens later on this same main thread.
                handler.post(pollRunnable);
                skipNextPoll = false;
                requestHandsetData();
            } else {
                appDelegate.function.alertDialog(this, "No internet connection.");
            }

        } else {
            try {
                JSONObject json = new JSONObject(data);
                if (json.has("Data")) {
                    dataArray = new JSONArray(json.get("Data").toString());
                    adapter = new ErrorListAdapter();
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the views and their listeners, then shows the data. It must run after onCreate sets
     * appDelegate, handler and pendingTokens, since showHandsetData may post to the handler and
     * start a request at once.
     */
    public void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        showHandsetData();
    }

    @Override
    public void onClick(View view) {
        // img_home deliberately falls through to img_back. It sets goHome before closing so
        // that each screen down the stack closes itself in onResume.
        switch (view.getId()) {
            case R.id.img_home:
                appDelegate.goHome = true;
            case R.id.img_back:
                closeActivity(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handset_error);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        appDelegate = (AppDelegate) getApplication();

        handler = new Handler();
        pendingTokens = new Vector();

        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    /**
     * Reads the tapped row from dataArray and opens a screen chosen by its "Type". Each of the
     * four named types has its own activity, and each gets the same extras: DATA from the
     * linksData information entry, plus IMAGE, TITLE, NAME and ID. Each extra is set only when its
     * key exists, and is "" when the value is empty. Any other type opens OtherType. JSON errors
     * are logged and no screen opens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            if (dataArray != null) {
                // getJSONObject throws for a position outside the array, and the catch below logs
                // it, so the tap then does nothing.
                JSONObject obj = new JSONObject(dataArray.getJSONObject(i).toString());
                if (obj.has("Type")) {
                    Intent targetActivity;
                    if(obj.get("Type").toString().equals("Listing Image"))
                    {
                        targetActivity = new Intent(HandsetError.this, ListingImageActivity.class);

                        if(obj.has("linksData"))
                        {
                            JSONObject objLinks = new JSONObject(obj.get("linksData").toString());

                            if(objLinks.has("Acson_Troubleshoot_Handset_Error_Code_Information"))
                            {
                                // An empty entry still sets DATA, to "", so the next screen gets
                                // the key whenever linksData has the entry.
                                if(objLinks.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0)
                                { targetActivity.putExtra("DATA", objLinks.get("Acson_Troubleshoot_Handset_Error_Code_Information").toString()); }
                                else
                                { targetActivity.putExtra("DATA", ""); }
                            }
                        }

                        if(obj.has("Image"))
                        { targetActivity.putExtra("IMAGE", obj.getString("Image").length() > 0 ? obj.get("Image").toString() : ""); }

                        if(obj.has("Title"))
                        { targetActivity.putExtra("TITLE", obj.getString("Title").length() > 0 ? obj.get("Title").toString() : ""); }

                        if(obj.has("Name"))
                        { targetActivity.putExtra("NAME", obj.getString("Name").length() > 0 ? obj.get("Name").toString() : ""); }

                        if(obj.has("id"))
                        {
                            if(obj.getString("id").length() > 0)
                            {targetActivity.putExtra("ID", obj.get("id").toString());}
                            else
                            {targetActivity.putExtra("ID", "");}
                        }
                    }
                    else if (obj.get("Type").toString().equals("Image With Next"))
                    {
                        targetActivity = new Intent(HandsetError.this, ImageWithNextViewImageActivity.class);

                        if(obj.has("linksData"))
                        {
                            JSONObject objLinks = new JSONObject(obj.get("linksData").toString());

                            if(objLinks.has("Acson_Troubleshoot_Handset_Error_Code_Information"))
                            {
                                if(objLinks.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0)
                                { targetActivity.putExtra("DATA", objLinks.get("Acson_Troubleshoot_Handset_Error_Code_Information").toString()); }
                                else
                                { targetActivity.putExtra("DATA", ""); }
                            }
                        }

                        if(obj.has("Image"))
                        { targetActivity.putExtra("IMAGE", obj.getString("Image").length() > 0 ? obj.get("Image").toString() : ""); }

                        if(obj.has("Title"))
                        { targetActivity.putExtra("TITLE", obj.getString("Title").length() > 0 ? obj.get("Title").toString() : ""); }

                        if(obj.has("Name"))
                        { targetActivity.putExtra("NAME", obj.getString("Name").length() > 0 ? obj.get("Name").toString() : ""); }

                        if(obj.has("id"))
                        {
                            if(obj.getString("id").length() > 0)
                            {targetActivity.putExtra("ID", obj.get("id").toString());}
                            else
                            {targetActivity.putExtra("ID", "");}
                        }
                    }
                    else if (obj.get("Type").toString().equals("Listing Image With Search"))
                    {
                        targetActivity = new Intent(HandsetError.this, ListingImageWithSearchActivity.class);

                        if(obj.has("linksData"))
                        {
                            JSONObject objLinks = new JSONObject(obj.get("linksData").toString());

                            if(objLinks.has("Acson_Troubleshoot_Handset_Error_Code_Information"))
                            {
                                if(objLinks.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0)
                                { targetActivity.putExtra("DATA", objLinks.get("Acson_Troubleshoot_Handset_Error_Code_Information").toString()); }
                                else
                                { targetActivity.putExtra("DATA", ""); }
                            }
                        }

                        if(obj.has("Image"))
                        { targetActivity.putExtra("IMAGE", obj.getString("Image").length() > 0 ? obj.get("Image").toString() : ""); }

                        if(obj.has("Title"))
                        { targetActivity.putExtra("TITLE", obj.getString("Title").length() > 0 ? obj.get("Title").toString() : ""); }

                        if(obj.has("Name"))
                        { targetActivity.putExtra("NAME", obj.getString("Name").length() > 0 ? obj.get("Name").toString() : ""); }

                        if(obj.has("id"))
                        {
                            if(obj.getString("id").length() > 0)
                            {targetActivity.putExtra("ID", obj.get("id").toString());}
                            else
                            {targetActivity.putExtra("ID", "");}
                        }
                    }
                    else if(obj.get("Type").toString().equals("Listing With Category"))
                    {
                        targetActivity = new Intent(HandsetError.this, ListingWithCategoryActivity.class);
                        appDelegate.function.displayLongtext("DEBUG_ML", "here1");
                        if(obj.has("linksData"))
                        {
                            JSONObject objLinks = new JSONObject(obj.get("linksData").toString());

                            if(objLinks.has("Acson_Troubleshoot_Handset_Error_Code_Information"))
                            {
                                if(objLinks.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0)
                                { targetActivity.putExtra("DATA", objLinks.get("Acson_Troubleshoot_Handset_Error_Code_Information").toString()); }
                                else
                                { targetActivity.putExtra("DATA", ""); }
                            }
                        }

                        if(obj.has("Image"))
                        { targetActivity.putExtra("IMAGE", obj.getString("Image").length() > 0 ? obj.get("Image").toString() : ""); }

                        if(obj.has("Title"))
                        { targetActivity.putExtra("TITLE", obj.getString("Title").length() > 0 ? obj.get("Title").toString() : ""); }

                        if(obj.has("Name"))
                        { targetActivity.putExtra("NAME", obj.getString("Name").length() > 0 ? obj.get("Name").toString() : ""); }

                        if(obj.has("id"))
                        {
                            if(obj.getString("id").length() > 0)
                            {targetActivity.putExtra("ID", obj.get("id").toString());}
                            else
                            {targetActivity.putExtra("ID", "");}
                        }
                    }
                    else
                    {
                        // OtherType gets IMAGE, TITLE, NAME and ID but no DATA. Here the
                        // information entry only decides whether the screen opens: it must exist
                        // and be non-empty.
                        targetActivity = new Intent(HandsetError.this, OtherType.class);
                        if(obj.has("linksData"))
                        {
                            JSONObject objLinks = new JSONObject(obj.get("linksData").toString());
                            if (objLinks.has("Acson_Troubleshoot_Handset_Error_Code_Information")) {
                                if (objLinks.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0) {
                                    if(obj.has("Image")) {targetActivity.putExtra("IMAGE", obj.getString("Image").length() > 0 ? obj.get("Image").toString() : ""); }

                                    if(obj.has("Title"))
                                    { targetActivity.putExtra("TITLE", obj.getString("Title").length() > 0 ? obj.get("Title").toString() : ""); }

                                    if(obj.has("Name"))
                                    { targetActivity.putExtra("NAME", obj.getString("Name").length() > 0 ? obj.get("Name").toString() : ""); }

                                    if(obj.has("id"))
                                    {
                                        if(obj.getString("id").length() > 0)
                                        {targetActivity.putExtra("ID", obj.get("id").toString());}
                                        else
                                        {targetActivity.putExtra("ID", "");}
                                    }
                                }
                                else
                                {
                                    // Returns before listView is disabled, so the list stays
                                    // tappable after a row that opens nothing.
                                    return;
                                }
                            }
                            else
                            { return; }
                        }
                        else
                        { return; }
                    }

                    // If "Type" is missing, nothing is started.
                    // Disabled only as a screen opens, to block repeat taps until onResume.
                    listView.setEnabled(false);
                    startActivity(targetActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A back key-down finishes the screen with the slide transition and consumes the event. Other
     * keys are reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                closeActivity(true);
                return true;
            }
        }

        return false;

    }

    /**
     * Stops polling when the screen leaves the foreground, until onResume. The flag also covers a
     * run that is already queued.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            skipNextPoll = true;
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goHome, set by a home tap on a screen above, makes this screen close too. The flag is
        // not cleared here, so closing carries on down the stack.
        if (appDelegate.goHome)
        { closeActivity(true); }

        listView.setEnabled(true);
        // onPause stopped the poll; a request still pending is polled again.
        if (!pendingTokens.isEmpty()) {
            skipNextPoll = false;
            // Removing the runnable first keeps only one copy queued, so resuming again does not
            // add a second poll loop.
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    /**
     * Adapter over dataArray that shows each row's "Name". getItem and getItemId return null and
     * 0, so row data is read from dataArray by position, as onItemClick does.
     */
    public class ErrorListAdapter extends BaseAdapter {
        public ErrorListAdapter() {}

        @Override
        public int getCount() {
            // Zero rows until showHandsetData has parsed dataArray.
            return dataArray != null ? dataArray.length() : 0;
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
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lv_listing_layout, viewGroup, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);

            try {
                JSONObject obj = new JSONObject(dataArray.getJSONObject(i).toString());
                // A row without "Name" keeps the text set by the layout; a parse error is logged
                // and the row is still returned.
                if(obj.has("Name")) {viewHolder.titleView.setText(obj.get("Name").toString());}
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        private class ItemViewHolder {

            TextView titleView;
            public ItemViewHolder(View view)
            {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }

}
