/*
 * Lists indoor LED indication entries from data cached under the "INDOOR" key of the shared
 * application object, and opens the next screen for a tapped entry. When nothing is cached,
 * loadIndoorData shows a loading dialog and sends a request on a background thread. It also starts
 * a one-second poll on the main-thread Handler. The poll passes a finished response to
 * handleResponse, which caches it and calls loadIndoorData again to build the list. The poll, the
 * lifecycle methods and the request thread share the dataReceived flag and the pendingRequests
 * tokens.
 */
package galvitia.com.acsontroubleshooting.Indoor;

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

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndoorIndication extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ImageView homeButton;
    private ImageView backButton;
    private JSONArray indoorItems;
    private AppDelegate appDelegate;
    private IndoorIndicationAdapter listAdapter;
    /**
     * Tokens of requests that have been sent but not yet answered. The request thread adds tokens
     * and the poll removes them; Vector's synchronized methods let both threads use it.
     */
    private Vector pendingRequests;
    private Handler handler;
    /**
     * Created and shown by requestIndoorData, and dismissed when the poll sees the first ERROR or
     * a handled response.
     */
    private ProgressDialog progressDialog;
    /**
     * Stop signal for pollRunnable: when it is true, the next run clears it and does not post
     * itself again. It is set by an ERROR response, a handled INDOOR response and onPause.
     */
    boolean dataReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_indication);
        // The screen is locked to portrait only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.appDelegate = (AppDelegate) this.getApplication();
        // The Handler is created on the main thread, so pollRunnable and handleResponse run there
        // and can touch views and dialogs.
        this.handler = new Handler();
        // Both handler and pendingRequests must exist before initViews, because its loadIndoorData
        // may post to handler and start a request that adds a token.
        this.pendingRequests = new Vector();
        this.initViews();
        this.appDelegate.trackScreen("IndoorLEDIndication");
    }

    public void initViews() {
        this.listView = (ListView) this.findViewById(R.id.lv_list);
        this.listView.setOnItemClickListener(this);

        this.homeButton = (ImageView) this.findViewById(R.id.img_home);
        this.homeButton.setOnClickListener(this);

        this.backButton = (ImageView) this.findViewById(R.id.img_back);
        this.backButton.setOnClickListener(this);

        this.loadIndoorData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                this.finishIfRequested(true);
                break;
            case R.id.img_home:
                this.appDelegate.goHome = true;
                this.finishIfRequested(true);
                break;
        }
    }

    /**
     * The tapped row's "linksData" entry "Indoor LED Indication 2" picks the next screen. A
     * non-empty array is passed to IndoorListImage as DATA. An empty array opens
     * IndoorImageViewActivity with the row's own fields. A row without linksData or without that
     * key does nothing, and any JSON error is printed and ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            if (this.indoorItems != null) {
                // position indexes indoorItems directly, because the adapter shows one row per
                // array element in order.
                JSONObject obj = new JSONObject(this.indoorItems.getJSONObject(position).toString());
                if (obj.has("linksData")) {
                    JSONObject linkDataObj = new JSONObject(obj.get("linksData").toString());

                    if (linkDataObj.has("Indoor LED Indication 2")) {
                        JSONArray data = new JSONArray(linkDataObj.get("Indoor LED Indication 2").toString());

                        Intent intent;
                        if (data.length() > 0) {
                            intent = new Intent(this, IndoorListImage.class);
                            intent.putExtra("DATA", data.toString());

                            // Each extra is added only when its key exists, so a missing key
                            // leaves the extra unset rather than empty.
                            if (obj.has("Title")) {
                                if (obj.getString("Title").length() > 0)
                                    intent.putExtra("TITLE", obj.get("Title").toString());
                                else
                                    intent.putExtra("TITLE", "");
                            }

                        } else {
                            // An empty link array marks a leaf row, so its image fields go
                            // straight to the image screen.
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

                            if (obj.has("id")) {
                                if (obj.getString("id").length() > 0)
                                    intent.putExtra("ID", obj.get("id").toString());
                                else
                                    intent.putExtra("ID", "");
                            }
                            if (obj.has("Name")) {
                                if (obj.getString("Name").length() > 0)
                                    intent.putExtra("NAME", obj.get("Name").toString());
                                else
                                    intent.putExtra("NAME", "");
                            }

                            if (obj.has("Image2")) {
                                if (obj.getString("Image2").length() > 0) {
                                    intent.putExtra("IMAGE2", obj.get("Image2").toString());
                                } else {
                                    intent.putExtra("IMAGE2", "");
                                }
                            }
                        }
                        // Disabled only when a screen opens, to block a second tap until onResume.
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
     * Back finishes with the same slide animation as the back button. Other keys return false
     * without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.finishIfRequested(true);
            return true;
        }
        return false;
    }

    /**
     * Stops the poll while the screen is hidden: queued runs are removed and the flag is set.
     * onResume clears the flag again if tokens are still pending.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            dataReceived = true;
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Home sets goHome, so each screen in the stack finishes as it resumes until the
        // flag is cleared elsewhere.
        if (this.appDelegate.goHome) {
            this.finishIfRequested(true);
        }
        this.listView.setEnabled(true);
        // onPause stopped the poll; a request still pending is polled again.
        if (!pendingRequests.isEmpty()) {
            dataReceived = false;
            // Removing before posting keeps only one copy of the poll in the queue.
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    /**
     * Runs on the main thread. Each pending token is checked through networkPost.getResponse,
     * whose element 0 is the body or the marker NODATA or ERROR. NODATA keeps the token for the
     * next pass. ERROR drops the token, hides the dialog and sets dataReceived, so the following
     * run ends the poll. Any other body goes to handleResponse, and then its token is dropped.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (dataReceived) {
                // polling stops once the flag is set
                dataReceived = false;
                return;
            } else {
                for (int i = 0; i < pendingRequests.size(); i++) {
                    Vector response = appDelegate.function.networkPost.getResponse(pendingRequests.elementAt(i).toString());
                    if (response.elementAt(0).toString().equals("NODATA") ||
                            response.elementAt(0).toString().equals("ERROR")) {
                        if (response.elementAt(0).toString().equals("ERROR")) {
                            Log.v("NETWORKREQUEST", "FAIL:" + response.elementAt(1).toString());
                            pendingRequests.removeElementAt(i);
                            // hide progress dialog if not already hidden.
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.dismiss();
                            // This run still posts itself again; the stop takes effect on the next
                            // run.
                            dataReceived = true;
                        }
                    } else {
                        handleResponse(response);
                        pendingRequests.removeElementAt(i);
                    }
                }
            }
            // poll again in one second.
            handler.postDelayed(pollRunnable, 1000);
        }
    };

    /**
     * Acts on the top-level key of the response body. "noprocess" is ignored and "error" shows its
     * text in an alert. "Data" is cached and shown only when element 1 equals the htAppInfo
     * "INDOOR" value, the same value requestIndoorData passed to postMethod. A body that does not
     * parse as JSON is printed and dropped.
     */
    private void handleResponse(Vector response) {
        // hide progress dialog if not already hidden.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        Log.v("NETWORKREQUEST: ", response.elementAt(1).toString() + ":::" + response.elementAt(0).toString() + ":::");

        try {
            JSONObject object = new JSONObject(response.elementAt(0).toString());
            if (object.has("noprocess")) {

            } else if (object.has("error")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage(object.get("error").toString());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            } else if (object.has("Data")) {
                if (response.elementAt(1).toString().equals(this.appDelegate.function.htAppInfo.get("INDOOR").toString())) {
                    // The poll ends on its next run.
                    dataReceived = true;
                    try {
                        // Once the data is cached, loadIndoorData finds a non-empty string and
                        // builds the list instead of starting another request.
                        this.appDelegate.function.updateData("INDOOR", response.elementAt(0).toString());
                        this.loadIndoorData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every caller in this class passes true. finish is followed by the slide-right exit
     * animation.
     */
    private void finishIfRequested(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * The result is not returned here. pollRunnable finds it later by the token stored in
     * pendingRequests.
     */
    private void requestIndoorData() {
        // loading progress dialog
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String token = appDelegate.function.networkPost.createNetworkToken();
                    // The token is stored before the post, so the poll can look it up as soon as a
                    // response exists.
                    pendingRequests.add(token);
                    JSONObject object = new JSONObject();
                    // Fixed request fields, sent along with the app version.
                    object.put("settingIndex", "0000-00-00 00:00:00");
                    object.put("__pull", "1496051483");
                    object.put("__pull_1", "1496051489");
                    object.put("version", appDelegate.function.getAppVersion(IndoorIndication.this));
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(),
                            appDelegate.function.htAppInfo.get("INDOOR").toString(),
                            object, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " +
                            appDelegate.function.htAppInfo.get("url").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses the cached INDOOR data when getData returns a non-empty string. Otherwise it requests
     * the data when connected, or shows a no-connection alert, and returns without touching the
     * list.
     */
    private void loadIndoorData() {
        String data = this.appDelegate.function.getData("INDOOR");

        if (data.equals("")) {
            if (this.appDelegate.function.isConnect(this)) {
                // The runnable is only queued here and runs on the main thread after this method
                // returns. Clearing dataReceived on the next line therefore takes effect before
                // the first run.
                handler.post(pollRunnable);
                dataReceived = false;
                requestIndoorData();
            } else {
                this.appDelegate.function.alertDialog(this, "No internet connection.");
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(data);
            // A cached body without "Data" leaves the list unchanged.
            if (json.has("Data")) {
                this.indoorItems = new JSONArray(json.get("Data").toString());
                this.listAdapter = new IndoorIndicationAdapter();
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
     * Rows come straight from indoorItems. getItem and getItemId return placeholders, so
     * onItemClick resolves a tap by position only.
     */
    public class IndoorIndicationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (indoorItems != null)
                return indoorItems.length();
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
         * A new row is inflated on every call and convertView is not reused. The row shows the
         * item's Name, or stays blank when Name is missing.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.lv_listing_layout, parent, false);
            final ViewHolder viewHolder = new ViewHolder(convertView);

            try {
                JSONObject obj = new JSONObject(indoorItems.getJSONObject(index).toString());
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
