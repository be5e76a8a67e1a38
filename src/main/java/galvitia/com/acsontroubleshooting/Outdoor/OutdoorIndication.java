/*
 * Shows a list of outdoor indication items built from the JSON cached under "OUTDOOR", and fetches
 * that JSON from the server when the cache is empty. The fetch runs on a background thread, which
 * posts the request under a token and adds the token to pendingRequests. pollRunnable runs every
 * second on the main-thread Handler and asks networkPost for each token's response until one
 * arrives or fails. A response carrying "Data" is cached with updateData and shown by calling
 * showCachedData again. Tapping a row opens OutdoorListImage or OutdoorImageViewActivity,
 * depending on the item's "Outdoor Indication 2" links.
 */
package galvitia.com.acsontroubleshooting.Outdoor;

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

/**
 * Acts as its own listener for the back and home images and for list taps, so every tap arrives in
 * onClick or onItemClick below.
 */
public class OutdoorIndication extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Application object that supplies function (network, cache, dialogs, connectivity), the
     * shared goHome flag and trackScreen.
     */
    private AppDelegate app;

    // When set, the polling loop stops on its next run
    boolean reloadPending = false;
    /**
     * Created in onCreate on the main thread, so pollRunnable and everything it calls run on the
     * UI thread.
     */
    private Handler handler;
    /**
     * Tokens of requests that have been posted but not yet answered. The background thread in
     * requestOutdoorData adds to it and the main-thread poll removes from it, and the two share it
     * through Vector's synchronized methods.
     */
    private Vector pendingRequests;
    /**
     * A new dialog is made for each request and either poll outcome may dismiss it, so it can be
     * null or already hidden; hence the checks before each dismiss.
     */
    private ProgressDialog progressDialog;

    private ListView listView;
    /**
     * Array under the cached JSON's "Data" key. It is null until showCachedData parses it, and the
     * adapter and onItemClick both read it by list position.
     */
    private JSONArray outdoorData;
    private OutdoorIndicationAdapter adapter;
    private ImageView backButton, homeButton;

    /**
     * Each run asks networkPost for every pending token's response. "NODATA" means still waiting,
     * so the token stays. "ERROR" logs element 1, drops the token, closes the dialog and sets
     * reloadPending. Any other body goes to handleResponse and its token is removed.
     */
    public Runnable pollRunnable = new Runnable()
    {

        @Override
        public void run()
        {

            // A set flag is consumed here: it is cleared so a later post starts the loop afresh,
            // and returning without re-posting ends the loop.
            if (reloadPending == true)
            {
                reloadPending = false;
                return;
            }

            for (int i = 0; i < pendingRequests.size(); ++i)
            {
                Vector response = app.function.networkPost.getResponse(pendingRequests.elementAt(i).toString());

                // Element 0 holds either the response body or one of the two marker strings.
                if (!response.elementAt(0).toString().equals("NODATA") && !response.elementAt(0).toString().equals("ERROR"))
                {
                    handleResponse(response);
                    pendingRequests.removeElementAt(i);
                }
                else if (response.elementAt(0).toString().equals("ERROR"))
                {

                    Log.v("NETWORKREQUEST", "FAIL:" + response.elementAt(1).toString());

                    pendingRequests.removeElementAt(i);

                    if (progressDialog != null)
                    {
                        if (progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }

                    // The delayed post below still happens, and that next run sees the flag and
                    // stops.
                    reloadPending = true;
                }
            }

            // Re-posts itself every time; only the reloadPending check above or removeCallbacks in
            // onPause ends the loop.
            handler.postDelayed(pollRunnable, 1000L);
        }
    };

    /**
     * Handles a finished response. Element 0 is the body and must parse as a JSON object; a parse
     * failure is only printed. Element 1 decides whether a "Data" body is cached.
     */
    private void handleResponse(Vector data)
    {

        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }

        Log.v("NETWORKREQUEST: ", data.elementAt(1).toString() + ":::" + data.elementAt(0).toString() + ":::");

        try
        {

            JSONObject responseData = new JSONObject(data.elementAt(0).toString());

            // Keys are checked in this order, so a body with both "error" and "Data" shows the
            // alert and caches nothing.
            if (responseData.has("noprocess"))
            {
                return;
            }
            else if (responseData.has("error"))
            {
                // Shows the server's "error" text in a dialog whose single OK button only
                // dismisses it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Alert");
                builder.setMessage(responseData.get("error").toString());
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {

                        dialog.dismiss();
                    }
                });
                builder.show();

                return;
            }
            else if (responseData.has("Data"))
            {
                // Only a response whose element 1 equals the OUTDOOR value passed to postMethod is
                // cached; any other response with "Data" is dropped.
                if (data.elementAt(1).toString().equals(app.function.htAppInfo.get("OUTDOOR").toString()))
                {
                    // The data has arrived, so the poll stops on its next run.
                    reloadPending = true;

                    try
                    {
                        // The raw body is cached first, so showCachedData finds a non-empty cache
                        // and builds the list instead of requesting again.
                        app.function.updateData("OUTDOOR", data.elementAt(0).toString());
                        showCachedData();
                    }
                    catch (Exception e)
                    {

                        e.printStackTrace();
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
     * Finishes with a slide-right animation; a false argument does nothing.
     */
    private void closeScreen(boolean close)
    {
        if (close)
        {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Shows the loading dialog on the main thread, then posts on a new thread so the network call
     * stays off the UI thread. pollRunnable picks up the answer later through the token.
     */
    private void requestOutdoorData()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        new Thread(new Runnable()
        {
            public void run()
            {

                try
                {

                    // The token ties this request to its response in networkPost. It is listed
                    // before the post, so the poll can look for it as soon as an answer may exist.
                    String token = app.function.networkPost.createNetworkToken();

                    // Put request in request list
                    pendingRequests.add(token);

                    // Request body: fixed fields plus the app version read through this activity's
                    // context.
                    JSONObject json = new JSONObject();
                    json.put("settingIndex", "0000-00-00 00:00:00");

                    json.put("__pull", "1496051519");
                    json.put("__pull_1", "1496051526");

                    json.put("version", app.function.getAppVersion(OutdoorIndication.this));

                    // handleResponse caches a response only when its element 1 equals the OUTDOOR
                    // value passed here.
                    app.function.networkPost.postMethod(app.function.htAppInfo.get("url").toString(), app.function.htAppInfo.get("OUTDOOR").toString(), json, token);

                    app.function.displayLongtext("NETWORKREQUEST", "URL: " + app.function.htAppInfo.get("url").toString());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the list when the "OUTDOOR" cache holds anything. An empty string means nothing is
     * cached: when online it starts the poll and a request, otherwise it shows a no-connection
     * alert.
     */
    private void showCachedData()
    {

        String cachedData = app.function.getData("OUTDOOR");

        if (cachedData.equals(""))
        {
            if (app.function.isConnect(OutdoorIndication.this))
            {
                // The post runs only after the current main-thread work, so clearing reloadPending
                // on the next line takes effect before the first poll.
                handler.post(pollRunnable);
                reloadPending = false;
                requestOutdoorData();
            }
            else
            {
                app.function.alertDialog(OutdoorIndication.this, "No internet connection.");
            }
        }
        else
        {
            try
            {
                JSONObject jsonResponse = new JSONObject(cachedData);
                // A cache without "Data" leaves the list as it was; a parse failure is printed.
                if (jsonResponse.has("Data"))
                {
                    outdoorData = new JSONArray(jsonResponse.get("Data").toString());
                    // A fresh adapter is set on each load and reads outdoorData directly.
                    adapter = new OutdoorIndicationAdapter();
                    listView.setAdapter(adapter);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after setContentView. It wires the listeners first so listView exists before
     * showCachedData sets its adapter.
     */
    public void initViews()
    {
        listView = (ListView) findViewById(R.id.lv_list);
        listView.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        showCachedData();
    }

    /**
     * Both images close the screen. Home also sets app.goHome, and while that flag is set each
     * outdoor screen here finishes in onResume.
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
        setContentView(R.layout.activity_outdoor_indication);
        // Orientation is locked to portrait only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // app, handler and pendingRequests must exist before initViews, because showCachedData may
        // post the poll and start a request at once.
        app = (AppDelegate) getApplication();
        handler = new Handler();
        pendingRequests = new Vector();
        initViews();
        app.trackScreen("OutdoorLEDIndication");
    }

    /**
     * Reads the tapped item from outdoorData by position and parses its "linksData" object. If the
     * "Outdoor Indication 2" entry is a non-empty array, it goes to OutdoorListImage as DATA. An
     * empty array opens OutdoorImageViewActivity with the item's own fields. Any parse failure is
     * printed and nothing opens.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        try
        {
            // outdoorData is null until cached data has been parsed, and a tap before then does
            // nothing.
            if (outdoorData != null)
            {
                JSONObject item = new JSONObject(outdoorData.getJSONObject(i).toString());
                if (item.has("linksData"))
                {
                    JSONObject data = new JSONObject(item.get("linksData").toString());
                    // Items without the "Outdoor Indication 2" link do nothing on tap.
                    if (data.has("Outdoor Indication 2"))
                    {
                        JSONArray listData = new JSONArray(data.get("Outdoor Indication 2").toString());
                        if (listData.length() > 0)
                        {
                            Intent intent = new Intent(this, OutdoorListImage.class);
                            intent.putExtra("DATA", listData.toString());
                            // A missing Title puts no TITLE extra, and an empty one puts an empty
                            // string.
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
                        else
                        {
                            // An empty link array leads straight to the image screen, with DATA
                            // empty.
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
                            // Image, id and Name follow the same rule as Title: a missing key puts
                            // no extra, an empty value puts an empty string.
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
                            if (item.has("id"))
                            {
                                if (item.getString("id").length() > 0)
                                {
                                    intent.putExtra("ID", item.get("id").toString());
                                }
                                else
                                {
                                    intent.putExtra("ID", "");
                                }
                            }
                            if (item.has("Name"))
                            {
                                if (item.getString("Name").length() > 0)
                                {
                                    intent.putExtra("NAME", item.get("Name").toString());
                                }
                                else
                                {
                                    intent.putExtra("NAME", "");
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
     * Back on key down closes with the same animation as the back image; any other key returns
     * false here.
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
     * Stops the poll while paused, and pending tokens stay listed for onResume.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (handler != null)
        {
            reloadPending = true;
            handler.removeCallbacks(pollRunnable);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // While goHome is set, this screen finishes as soon as it returns to the front; the flag
        // is not cleared here.
        if (app.goHome)
        {
            closeScreen(true);
        }
        // Re-enables the list that onItemClick disabled before opening a screen.
        listView.setEnabled(true);
        // onPause stopped the poll; a request still pending is polled again.
        if (!pendingRequests.isEmpty())
        {
            // Clears the flag that onPause set and drops any queued post first, so only one poll
            // loop runs.
            reloadPending = false;
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    /**
     * One row per element of outdoorData, showing its Name. onItemClick reads outdoorData itself
     * rather than getItem or getItemId.
     */
    public class OutdoorIndicationAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Zero rows until data has been parsed.
            if (outdoorData != null)
            {
                return outdoorData.length();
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
            // Inflated with the list as parent but not attached, so the row's layout params come
            // from the ListView.
            final View result = vi.inflate(R.layout.lv_listing_layout, viewGroup, false);

            final ViewHolder holder = new ViewHolder(result);

            try
            {
                // If an item lacks Name, its title keeps the layout's text. A bad element is
                // printed, and the row is still returned.
                JSONObject item = new JSONObject(outdoorData.getJSONObject(i).toString());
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
