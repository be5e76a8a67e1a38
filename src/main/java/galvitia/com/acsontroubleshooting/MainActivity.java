/*
 * Home screen activity that opens four troubleshooting sections and a bookmark list, and downloads
 * the images that the sections' content refers to. Section data is fetched on background threads,
 * and each request is tracked by a token in pendingRequests. pollTask checks those tokens once a
 * second on the main thread and passes finished replies to handleResponse, which stores the
 * section and moves on. loadStage walks the stored HANDSET, INDOOR, OUTDOOR and GENERAL data in
 * that order, fetches any section not yet stored, and queues every image URL into imageUrls.
 * downloadNextImage then loads that queue one image at a time behind a progress dialog, while
 * checkForUpdate waits for the app delegate's version status.
 */
package galvitia.com.acsontroubleshooting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galvitia.acson.R;
import com.google.firebase.iid.FirebaseInstanceId;

import galvitia.com.acsontroubleshooting.Bookmark.BookmarkListing;
import galvitia.com.acsontroubleshooting.GeneralTroubleGuide.GeneralGuide;
import galvitia.com.acsontroubleshooting.Handset.HandsetError;
import galvitia.com.acsontroubleshooting.Indoor.IndoorIndication;
import galvitia.com.acsontroubleshooting.Outdoor.OutdoorIndication;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves the bookmark icon, the four
 * section tiles and the download button, all registered in setupViews.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView bookmarkButton;
    /**
     * Tiles for the four sections. They open their screens from onClick, and setupViews reveals
     * them one after another with slide animations.
     */
    private RelativeLayout indoorLayout, outdoorLayout, generalLayout, handsetLayout;
    /**
     * Its label switches between two texts according to the stored CHECKING value. It is set in
     * setupViews and read again in every onResume.
     */
    private Button downloadButton;

    /**
     * Created in setupViews on the main thread, so every Runnable posted to it, including
     * pollTask, downloadTask and checkUpdateTask, runs on the UI thread and may touch views and
     * dialogs.
     */
    private Handler handler;
    /**
     * The application object, cast in onCreate. It must be set before setupViews runs, because
     * setupViews reads appDelegate.function straight away.
     */
    private AppDelegate appDelegate;
    /**
     * One field reused for the checking dialog, the download progress dialog and whatever is
     * showing when a reply arrives. Every dismiss first checks that it is non-null and showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Parsed Data arrays of the four sections. Each is replaced whenever loadStage walks its
     * section, and all start as empty arrays so they are never null.
     */
    private JSONArray handsetData, indoorData, outdoorData, generalData;
    /**
     * Queue of image URLs. loadStage appends in section order, and downloadNextImage always takes
     * index 0, removing it only after a success or a second failure. A URL found twice in the data
     * is queued and counted twice.
     */
    private Vector<String> imageUrls;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Tokens of requests still waiting for a reply. Fetch threads add them. pollTask removes a
     * token once it yields a reply or ERROR, and leaves it in place on NODATA.
     */
    private Vector pendingRequests;
    /**
     * Target view that Picasso loads each queued URL into. Only the load callbacks matter to the
     * download loop, which moves on from them.
     */
    private ImageView tempImage;

    /**
     * Stop signal for the poll loop. A tick that sees it true clears it and returns without
     * posting itself again, so the loop ends after one skipped tick.
     */
    boolean pollPaused = false;
    /**
     * downloadedImages counts URLs loaded or given up and is the progress value. totalImages is
     * the progress maximum and is reset to the queue length before each download. errorCount
     * counts failures of the current head URL only.
     */
    private int totalImages = 0, downloadedImages = 0, errorCount = 0;
    /**
     * downloading gates every step of downloadNextImage. checkingContent makes loadStage show a
     * checking dialog and start the download at stage 4. refreshing makes handleResponse chain
     * straight to the next fetch instead of walking the stored data.
     */
    private boolean downloading = false, checkingContent = false, refreshing = false;

    /**
     * Posted again by each Picasso callback, so images load strictly one after another and each
     * step starts from a fresh pass of the main message queue.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            downloadNextImage();
        }
    };

    /**
     * checkForUpdate posts this again without delay until a version status is present. Once a
     * status exists it shows a dialog or stops, and no longer posts itself.
     */
    private Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            checkForUpdate();
        }
    };

    String fcmSenderId = "YOUR_FCM_SENDER_ID";
    // Checks the pending network requests for responses once per second
    public Runnable pollTask = new Runnable(){
        @Override
        public void run() {
            // Clearing the flag here means only this one tick is skipped, so a later handler.post
            // of pollTask runs a normal loop without resetting the flag first.
            if(pollPaused)
            {
                pollPaused = false;
                return;
            }

            // Walks the Vector by index. size() is read on every pass, so a token that a fetch
            // thread appends during the walk is picked up in the same tick.
            for(int i=0; i<pendingRequests.size(); i++)
            {
                // Element 0 is NODATA, ERROR or the reply body. On ERROR, element 1 is logged as
                // the failure text. On a reply, handleResponse matches element 1 against the
                // section values.
                Vector response = appDelegate.function.networkPost.getResponse(pendingRequests.elementAt(i).toString());
                // NODATA falls through with the token kept, so the same request is asked again one
                // second later.
                if(response.elementAt(0).toString().equals("NODATA") || response.elementAt(0).toString().equals("ERROR"))
                {
                    if(response.elementAt(0).toString().equals("ERROR"))
                    {
                        Log.v("NETWORKREQUEST", "FAIL:" + response.elementAt(1).toString());
                        // Removing by index shifts later tokens down by one, so the index steps
                        // back to check the token that moved into this slot.
                        pendingRequests.removeElementAt(i--);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if(refreshLayout  != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // A failure also ends a refresh, so later responses go back to the walk.
                        refreshing = false;
                        // Setting the pause flag here still lets this tick finish its walk and
                        // post itself, so the loop actually ends on the tick after.
                        pollPaused = true;
                    }
                }
                else
                {
                    // The reply is handled before its token is removed. handleResponse may start
                    // the next fetch, whose new token is appended and checked later in this walk
                    // or on the next tick.
                    handleResponse(response);
                    pendingRequests.removeElementAt(i--);
                }
            }
            // Posted after every tick, including one that set pollPaused, so a pause always takes
            // effect exactly one tick later.
            handler.postDelayed(pollTask, 1000);
        }
    };

    /**
     * Runs on the main thread from pollTask for each finished reply. It first closes any progress
     * dialog and refresh spinner, then parses element 0 as JSON and acts on the first of
     * noprocess, error or Data that is present. A body that fails to parse is printed and dropped,
     * and the load chain stays where it stopped.
     */
    private void handleResponse(final Vector response)
    {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(refreshLayout  != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        Log.v("NETWORKREQUEST: ", response.elementAt(1).toString() + ":::" + response.elementAt(0).toString() + ":::");

        try
        {
            JSONObject jsonObj = new JSONObject(response.elementAt(0).toString());
            // noprocess ends handling here, with nothing stored and no next fetch or stage
            // started.
            if(jsonObj.has("noprocess"))
            {
                return;
            }
            // A server error is shown to the user with the server's message text. The section is
            // not stored, and no further fetch or stage starts from this reply.
            if(jsonObj.has("error"))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle("Alert");
                alertDialog.setMessage(jsonObj.get("error").toString());
                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which ) {
                                dialog.dismiss();
                            }
                        }).show();
                return;
            }
            // Each section branch stores the raw body under its key with updateData, so getData in
            // loadStage later returns exactly this text. Outside a refresh the branch calls
            // loadStage with the section's own stage, which now finds data, walks it and continues
            // to the next stage.
            if(jsonObj.has("Data"))
            {
                // Worked example: a HANDSET reply is stored under HANDSET and, outside a refresh,
                // calls loadStage(1). Stage 1 then reads that body, queues its image URLs and
                // moves to stage 2, which fetches INDOOR if nothing is stored for it yet.
                if(response.elementAt(1).toString().equals(appDelegate.function.htAppInfo.get("HANDSET").toString()))
                {
                    // Polling is paused before the next fetch starts. The following tick ends the
                    // current poll loop, and the next fetch relies on loadStage to post pollTask
                    // again; a refresh lifts the pause so that the same loop collects its next
                    // section.
                    pollPaused = true;
                    try {
                        // The body is stored before the next step, because loadStage reads each
                        // section back through getData rather than from this reply.
                        appDelegate.function.updateData("HANDSET", response.elementAt(0).toString());
                        if(refreshing)
                        {
                            pollPaused = false;
                            // During a refresh the sections are fetched strictly in the order
                            // HANDSET, INDOOR, OUTDOOR, GENERAL, one request at a time, and none
                            // is walked until the last one arrives.
                            fetchIndoorData();
                        }else
                        {
                            loadStage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(response.elementAt(1).toString().equals(appDelegate.function.htAppInfo.get("INDOOR").toString()))
                {
                    // Same pattern for INDOOR: store the body, then fetch OUTDOOR during a
                    // refresh, or otherwise walk on from stage 2.
                    pollPaused = true;
                    try {
                        appDelegate.function.updateData("INDOOR", response.elementAt(0).toString());
                        if(refreshing)
                        {
                            pollPaused = false;
                            fetchOutdoorData();
                        }else
                        {
                            loadStage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(response.elementAt(1).toString().equals(appDelegate.function.htAppInfo.get("OUTDOOR").toString()))
                {
                    // Same pattern for OUTDOOR, leading to a GENERAL fetch during a refresh, or
                    // otherwise to stage 3.
                    pollPaused = true;
                    try {
                        appDelegate.function.updateData("OUTDOOR", response.elementAt(0).toString());
                        if(refreshing)
                        {
                            pollPaused = false;
                            fetchGeneralData();
                        }else {
                            loadStage(3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(response.elementAt(1).toString().equals(appDelegate.function.htAppInfo.get("GENERAL").toString()))
                {
                    // GENERAL ends both chains. A refresh finishes here, and a normal load walks
                    // only this last section.
                    pollPaused = true;
                    try {
                        appDelegate.function.updateData("GENERAL", response.elementAt(0).toString());
                        if(refreshing)
                        {
                            // Worked refresh trace: the swipe fetches HANDSET, whose reply fetches
                            // INDOOR, then OUTDOOR, then GENERAL. Here refreshing drops and
                            // loadStage(1) walks all four freshly stored sections into the
                            // imageUrls that the swipe cleared. Every section is now stored, so no
                            // stage fetches, pollPaused stays true and the poll loop ends on its
                            // next tick.
                            refreshing = false;
                            loadStage(1);
                        }else {
                            // Outside a refresh, stage 4 walks GENERAL and, when checkingContent
                            // is set, starts the download.
                            loadStage(4);
                        }
                } catch (Exception e) {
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
     * index 1 to 4 maps to HANDSET, INDOOR, OUTDOOR and GENERAL, and any other value does nothing.
     * A stage whose section is not stored restarts polling and fetches it when online, and
     * handleResponse later re-enters the same stage. When offline it alerts and the chain stops. A
     * stored section is parsed, its non-empty image fields are queued from three levels, and
     * stages 1 to 3 then call the next stage.
     */
    private void loadStage(final int index)
    {
        switch(index)
        {
            case 1: //HANDSET
            {
                String jsonContent = appDelegate.function.getData("HANDSET");
                // An empty string means this section has never been stored, so nothing from it is
                // queued yet.
                if (jsonContent.equals("")) {
                    if (appDelegate.function.isConnect(MainActivity.this)) {
                        // Posting pollTask and clearing the pause flag restarts polling that an
                        // earlier reply paused, so the reply to the fetch below is collected.
                        handler.post(pollTask);
                        pollPaused = false;
                        fetchHandsetData();
                    } else {
                        // Offline with nothing stored: the user is alerted and no later stage
                        // runs, so the sections after this one are neither walked nor fetched.
                        appDelegate.function.alertDialog(MainActivity.this, "No internet connection.");
                        return;
                    }
                }else{
                    // Shown only when the download button started a content check and HANDSET is
                    // already stored. Stage 4 or the next handled reply dismisses it.
                    if(checkingContent) {
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Checking new content..");
                        progressDialog.show();
                    }
                    // A parse failure in any of the first three stages is printed and stops the
                    // chain before the next stage is called.
                    try {
                        JSONObject respJson = new JSONObject(jsonContent);
                        JSONObject level2;
                        JSONArray level2Type, level3Type;
                        // A stored body without a Data key is skipped, handsetData keeps its
                        // previous array, and the chain still moves on to stage 2.
                        if (respJson.has("Data")) {
                            handsetData = new JSONArray(respJson.getString("Data"));
                            for(int i=0; i<handsetData.length(); i++)
                            {
                                // Level one: each entry may carry an Image. Its linksData, when
                                // present, holds the level-two entries under a section-specific
                                // key.
                                level2 = new JSONObject(handsetData.getJSONObject(i).toString());
                                if(level2.has("Image"))
                                {
                                    // Empty image strings are not queued, so only non-empty values
                                    // reach Picasso and the progress count.
                                    if(level2.getString("Image").length() > 0)
                                    {
                                        imageUrls.add(level2.getString("Image"));
                                        totalImages++;
                                    }
                                }
                                if(level2.has("linksData"))
                                {
                                    JSONObject level2Links = new JSONObject(level2.getString("linksData"));
                                    // Level two is read only when its key exists and its string is
                                    // non-empty. getString returns the nested array as text, which
                                    // is then parsed again as a JSONArray.
                                    if(level2Links.has("Acson_Troubleshoot_Handset_Error_Code_Information")
                                            && level2Links.getString("Acson_Troubleshoot_Handset_Error_Code_Information").length() > 0)
                                    {
                                        level2Type = new JSONArray(level2Links.getString("Acson_Troubleshoot_Handset_Error_Code_Information"));
                                        for(int j=0; j<level2Type.length(); j++)
                                        {
                                            JSONObject level3Obj = new JSONObject(level2Type.getJSONObject(j).toString());
                                            // Below level one, HANDSET entries carry ImageFlow and
                                            // ImageTable instead of Image, and both are queued,
                                            // ImageFlow first.
                                            if(level3Obj.has("ImageFlow"))
                                            {
                                                if(level3Obj.getString("ImageFlow").length() > 0)
                                                {
                                                    // Worked example: one HANDSET entry with an Image
                                                    // and a single level-two entry holding both
                                                    // ImageFlow and ImageTable queues three URLs, in
                                                    // that order, and raises totalImages by 3.
                                                    imageUrls.add(level3Obj.getString("ImageFlow"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("ImageTable"))
                                            {
                                                if(level3Obj.getString("ImageTable").length() > 0)
                                                {
                                                    imageUrls.add(level3Obj.getString("ImageTable"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("linksData"))
                                            {
                                                JSONObject level3Links = new JSONObject(level3Obj.getString("linksData"));
                                                // Level three uses the level-two key with a suffix.
                                                // Its entries are the deepest ones walked, and any
                                                // linksData inside them is not read.
                                                if(level3Links.has("Acson_Troubleshoot_Handset_Error_Code_Information 2")
                                                        && level3Links.getString("Acson_Troubleshoot_Handset_Error_Code_Information 2").length() > 0)
                                                {
                                                    level3Type = new JSONArray(level3Links.getString("Acson_Troubleshoot_Handset_Error_Code_Information 2"));
                                                    for(int k=0; k<level3Type.length(); k++)
                                                    {
                                                        JSONObject level4Obj = new JSONObject(level3Type.getJSONObject(k).toString());
                                                        if(level4Obj.has("ImageFlow"))
                                                        {
                                                            if(level4Obj.getString("ImageFlow").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("ImageFlow"));
                                                                totalImages++;
                                                            }
                                                        }
                                                        if(level4Obj.has("ImageTable"))
                                                        {
                                                            if(level4Obj.getString("ImageTable").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("ImageTable"));
                                                                totalImages++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Called inside the try and after the walk, so stage 2 runs only if the
                        // whole HANDSET body parsed.
                        loadStage(2);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 2: //INDOOR
            {
                // INDOOR follows the same fetch-or-walk rule as stage 1, with its own link keys at
                // levels two and three.
                String jsonContent = appDelegate.function.getData("INDOOR");
                if (jsonContent.equals("")) {
                    if (appDelegate.function.isConnect(MainActivity.this)) {
                        handler.post(pollTask);
                        pollPaused = false;
                        fetchIndoorData();
                    } else {
                        appDelegate.function.alertDialog(MainActivity.this, "No internet connection.");
                        return;
                    }
                }else{
                    try {
                        JSONObject respJson = new JSONObject(jsonContent);
                        JSONObject level2Obj;
                        JSONArray level2Type, level3Type;
                        if (respJson.has("Data")) {
                            indoorData = new JSONArray(respJson.getString("Data"));
                            for(int i=0; i<indoorData.length(); i++)
                            {
                                level2Obj =new JSONObject(indoorData.getJSONObject(i).toString());
                                if(level2Obj.has("Image"))
                                {
                                    if(level2Obj.getString("Image").length() > 0)
                                    {
                                        imageUrls.add(level2Obj.getString("Image"));
                                        totalImages++;
                                    }
                                }
                                // INDOOR entries can hold a second image under Image2 at every
                                // level. Example: an entry with Image and Image2 plus one
                                // level-two entry with only Image queues three URLs, in the order
                                // Image, Image2, nested Image.
                                if(level2Obj.has("Image2"))
                                {
                                    if(level2Obj.getString("Image2").length() > 0)
                                    {
                                        imageUrls.add(level2Obj.getString("Image2"));
                                        totalImages++;
                                    }
                                }
                                if(level2Obj.has("linksData"))
                                {
                                    JSONObject level2Links = new JSONObject(level2Obj.getString("linksData"));
                                    if(level2Links.has("Indoor LED Indication 2")
                                            && level2Links.getString("Indoor LED Indication 2").length() > 0)
                                    {
                                        level2Type = new JSONArray(level2Links.getString("Indoor LED Indication 2"));
                                        for(int j=0; j<level2Type.length(); j++)
                                        {
                                            JSONObject level3Obj = new JSONObject(level2Type.getJSONObject(j).toString());
                                            if(level3Obj.has("Image"))
                                            {
                                                if(level3Obj.getString("Image").length() > 0)
                                                {
                                                    imageUrls.add(level3Obj.getString("Image"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("Image2"))
                                            {
                                                if(level3Obj.getString("Image2").length() > 0)
                                                {
                                                    imageUrls.add(level3Obj.getString("Image2"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("linksData"))
                                            {
                                                JSONObject level3Links = new JSONObject(level3Obj.getString("linksData"));
                                                if(level3Links.has("Indoor LED Indication 3")
                                                        && level3Links.getString("Indoor LED Indication 3").length() > 0)
                                                {
                                                    level3Type = new JSONArray(level3Links.getString("Indoor LED Indication 3"));
                                                    for(int k=0; k<level3Type.length(); k++)
                                                    {
                                                        JSONObject level4Obj = new JSONObject(level3Type.getJSONObject(k).toString());
                                                        if(level4Obj.has("Image"))
                                                        {
                                                            if(level4Obj.getString("Image").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("Image"));
                                                                totalImages++;
                                                            }
                                                        }
                                                        if(level4Obj.has("Image2"))
                                                        {
                                                            if(level4Obj.getString("Image2").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("Image2"));
                                                                totalImages++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                        // Reached only after INDOOR parsed completely, and moves on to OUTDOOR.
                        loadStage(3);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 3: //OUTDOOR
            {
                // OUTDOOR and GENERAL queue only the Image field, at each of their three levels.
                String jsonContent = appDelegate.function.getData("OUTDOOR");
                if (jsonContent.equals("")) {
                    if (appDelegate.function.isConnect(MainActivity.this)) {
                        handler.post(pollTask);
                        pollPaused = false;
                        fetchOutdoorData();
                    } else {
                        appDelegate.function.alertDialog(MainActivity.this, "No internet connection.");
                        return;
                    }
                }else{
                    try {
                        JSONObject respJson = new JSONObject(jsonContent);
                        JSONObject level2;
                        JSONArray level2Type, level3Type;
                        if (respJson.has("Data")) {
                            outdoorData = new JSONArray(respJson.getString("Data"));
                            for(int i=0; i<outdoorData.length(); i++)
                            {
                                level2 = new JSONObject(outdoorData.getJSONObject(i).toString());
                                if(level2.has("Image"))
                                {
                                    if(level2.getString("Image").length() > 0)
                                    {
                                        imageUrls.add(level2.getString("Image"));
                                        totalImages++;
                                    }
                                }
                                if(level2.has("linksData"))
                                {
                                    JSONObject level2Links = new JSONObject(level2.getString("linksData"));
                                    if(level2Links.has("Outdoor Indication 2")
                                            && level2Links.getString("Outdoor Indication 2").length() > 0)
                                    {
                                        level2Type = new JSONArray(level2Links.getString("Outdoor Indication 2"));
                                        for(int j=0; j<level2Type.length(); j++)
                                        {
                                            JSONObject level3Obj = new JSONObject(level2Type.getJSONObject(j).toString());
                                            if(level3Obj.has("Image"))
                                            {
                                                if(level3Obj.getString("Image").length() > 0)
                                                {
                                                    imageUrls.add(level3Obj.getString("Image"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("linksData"))
                                            {
                                                JSONObject level3Links = new JSONObject(level3Obj.getString("linksData"));
                                                if(level3Links.has("Outdoor Indication 3")
                                                        && level3Links.getString("Outdoor Indication 3").length() > 0)
                                                {
                                                    level3Type = new JSONArray(level3Links.getString("Outdoor Indication 3"));
                                                    for(int k=0; k<level3Type.length(); k++)
                                                    {
                                                        JSONObject level4Obj = new JSONObject(level3Type.getJSONObject(k).toString());
                                                        if(level4Obj.has("Image"))
                                                        {
                                                            if(level4Obj.getString("Image").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("Image"));
                                                                totalImages++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Moves on to GENERAL, the last stage, which may start the download.
                        loadStage(4);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 4: //GENERAL
            {
                // GENERAL has no next stage. Instead, this stage closes the checking dialog and,
                // during a content check, starts the download from the queue built by all four
                // walks.
                String jsonContent = appDelegate.function.getData("GENERAL");
                if (jsonContent.equals("")) {
                    if (appDelegate.function.isConnect(MainActivity.this)) {
                        handler.post(pollTask);
                        pollPaused = false;
                        fetchGeneralData();
                    } else {
                        appDelegate.function.alertDialog(MainActivity.this, "No internet connection.");
                        return;
                    }
                }else{
                    try {
                        JSONObject respJson = new JSONObject(jsonContent);
                        JSONObject level2;
                        JSONArray level2Type, level3Type;
                        if (respJson.has("Data")) {
                            generalData = new JSONArray(respJson.getString("Data"));
                            for(int i=0; i<generalData.length(); i++)
                            {
                                level2 = new JSONObject(generalData.getJSONObject(i).toString());
                                if(level2.has("Image"))
                                {
                                    if(level2.getString("Image").length() > 0)
                                    {
                                        imageUrls.add(level2.getString("Image"));
                                        totalImages++;
                                    }
                                }
                                if(level2.has("linksData"))
                                {
                                    JSONObject level2Links = new JSONObject(level2.getString("linksData"));
                                    if(level2Links.has("General Troubleshooting Guide 2")
                                            && level2Links.getString("General Troubleshooting Guide 2").length() > 0)
                                    {
                                        level2Type = new JSONArray(level2Links.getString("General Troubleshooting Guide 2"));
                                        for(int j=0; j<level2Type.length(); j++)
                                        {
                                            JSONObject level3Obj = new JSONObject(level2Type.getJSONObject(j).toString());
                                            if(level3Obj.has("Image"))
                                            {
                                                if(level3Obj.getString("Image").length() > 0)
                                                {
                                                    imageUrls.add(level3Obj.getString("Image"));
                                                    totalImages++;
                                                }
                                            }
                                            if(level3Obj.has("linksData"))
                                            {
                                                JSONObject level3Links = new JSONObject(level3Obj.getString("linksData"));
                                                if(level3Links.has("General Troubleshooting Guide 3")
                                                        && level3Links.getString("General Troubleshooting Guide 3").length() > 0)
                                                {
                                                    level3Type = new JSONArray(level3Links.getString("General Troubleshooting Guide 3"));
                                                    for(int k=0; k<level3Type.length(); k++)
                                                    {
                                                        JSONObject level4Obj = new JSONObject(level3Type.getJSONObject(k).toString());
                                                        if(level4Obj.has("Image"))
                                                        {
                                                            if(level4Obj.getString("Image").length() > 0)
                                                            {
                                                                imageUrls.add(level4Obj.getString("Image"));
                                                                totalImages++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Closes the checking dialog opened in stage 1 once all four sections have
                        // been walked.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // This sits outside the try, so a content check still starts the download when
                    // GENERAL fails to parse, using whatever URLs the earlier stages queued.
                    if(checkingContent) {
                        checkingContent = false;
                        // The bar maximum is taken from the queue length and replaces whatever
                        // totalImages counted during the walks. With 40 queued URLs, the bar runs
                        // from 0 to 40.
                        totalImages = imageUrls.size();
                        downloadedImages = 0;
                        progressDialog = new ProgressDialog(MainActivity.this);
                        progressDialog.setMessage("Downloading files..");
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // A null number format hides the count text under the bar.
                        progressDialog.setProgressNumberFormat(null);
                        progressDialog.setMax(totalImages);
                        // Back and outside touches cannot cancel it, so the Cancel button is the
                        // only way to stop the download from the dialog.
                        progressDialog.setCancelable(false);
                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel removes a queued step and clears downloading, so a
                                // Picasso callback still in flight posts a step that returns at
                                // once. CHECKING is set back to 1, so the button offers DOWNLOAD
                                // ALL the next time its label is set.
                                handler.removeCallbacks(downloadTask);
                                downloading = false;
                                dialog.dismiss();
                                appDelegate.function.updateData("CHECKING", "1");
                            }
                        });
                        progressDialog.show();
                        // The flag is set before the first post, because downloadNextImage returns
                        // immediately while it is false.
                        downloading = true;
                        handler.post(downloadTask);
                    }
                }
                break;
            }
        }
    }

    /**
     * One step of the download loop, run from downloadTask on the main thread. While online it
     * loads the head of imageUrls through Picasso and lets the callback post the next step. An
     * empty queue ends the loop with a completion alert and zeroed counters. Losing the connection
     * at any step stops the loop and leaves the remaining URLs queued.
     */
    private void downloadNextImage()
    {
        if(!downloading)
        {
            return;
        }
        appDelegate.function.keepScreenOn(MainActivity.this);
        // Connectivity is checked before every image, so losing it mid-download stops the loop at
        // the next step.
        if(appDelegate.function.isConnect(this))
        {
            if(imageUrls.size() != 0)
            {
                // Only the head URL is loaded, and it stays queued until a callback removes it,
                // which lets onError retry the same URL.
                Picasso.with(this).load(imageUrls.elementAt(0)).into(tempImage, new Callback() {
                    @Override
                    public void onError() {
                        // errorCount is shared across URLs and reset when a URL loads or is given up.
                        // On the first failure the same head URL is retried. On the second it is
                        // skipped but still counted toward progress, so the bar can reach the
                        // maximum.
                        errorCount++;
                        appDelegate.function.displayLongtext("DEBUG_ML", "error times:"+errorCount);
                        // Example: head URL A fails, errorCount goes to 1 and A is tried again. A
                        // fails again, errorCount reaches 2, progress moves from 5 to 6, A is
                        // dropped and the count returns to 0 for the next URL.
                        if (errorCount == 2) {
                            downloadedImages++;
                            progressDialog.setProgress(downloadedImages);
                            imageUrls.removeElementAt(0);
                            errorCount = 0;
                        }
                        handler.post(downloadTask);
                    }

                    @Override
                    public void onSuccess() {
                        // Success drops the head and resets the failure count, so the next URL
                        // starts with its own retry.
                        imageUrls.removeElementAt(0);
                        errorCount = 0;
                        downloadedImages++;
                        progressDialog.setProgress(downloadedImages);
                        handler.post(downloadTask);
                    }
                });
            }
            else
            {
                // The queue is empty, so every URL was either loaded or given up after two
                // failures.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                appDelegate.function.alertDialog(this, "Download completed.");
                // Both counters return to zero, so a later download starts its bar fresh.
                totalImages = 0;
                downloadedImages = 0;
            }
        }else
        {
            // Clearing the flag makes a callback still in flight post a step that returns at once.
            // The unfinished URLs stay in imageUrls, so the next Yes on the download button
            // resumes from them.
            downloading = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            appDelegate.function.alertDialog(this, "You have no internet connection.");
        }
    }

    /**
     * Reads versionStatus from the app delegate. An empty value means no status yet, and the
     * method posts itself again with no delay, so it runs again on each pass of the main queue
     * until a status is set. critical shows a dialog whose only button opens the store page and
     * closes this activity. latest offers the same choice plus a No that just closes the dialog.
     * Any other status stops the checks without a prompt.
     */
    private void checkForUpdate(){
        if(appDelegate.versionStatus.length() > 0)
        {
            if(appDelegate.versionStatus.equals("critical"))
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle("Alert");
                // Not cancelable, so the user can leave this dialog only through its store button.
                alertDialog.setCancelable(false);
                alertDialog.setMessage("There is a new version available. Please update your app to use it.");
                alertDialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which ) {
                                handler.removeCallbacks(checkUpdateTask);
                                dialog.dismiss();
                                // ACTION_VIEW on a market details URI opens the store listing for
                                // the package named in it, and this activity then finishes with
                                // the slide transition.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.troubleshooter"));
                                startActivity(intent);
                                finishWithTransition();
                            }
                        })
                        .show();
            }else if(appDelegate.versionStatus.equals("latest")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle("Alert");
                alertDialog.setCancelable(false);
                alertDialog.setMessage("There is a new version available. Would you like to update your app?");
                alertDialog.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.removeCallbacks(checkUpdateTask);
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.example.troubleshooter"));
                                startActivity(intent);
                                finishWithTransition();
                            }
                        })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        handler.removeCallbacks(checkUpdateTask);
                                    }
                                })
                        .show();
            }else
            {
                // An unrecognised status ends the checks silently, with no dialog.
                handler.removeCallbacks(checkUpdateTask);
            }
        }else {
            handler.post(checkUpdateTask);
        }
    }


    /**
     * Sends the HANDSET request off the main thread. The token is added to pendingRequests before
     * postMethod, so pollTask can match the reply to it. The body holds a fixed settingIndex, two
     * fixed pull values that differ per section, and the app version. The reply returns only
     * through pollTask and handleResponse.
     */
    private void fetchHandsetData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String token = appDelegate.function.networkPost.createNetworkToken();
                    pendingRequests.add(token);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("settingIndex", "0000-00-00 00:00:00");
                    jsonObj.put("__pull", "1496051688");
                    jsonObj.put("__pull_1", "1496133645");
                    jsonObj.put("version", appDelegate.function.getAppVersion(MainActivity.this));
                    // The second argument is the section's value from htAppInfo. handleResponse
                    // compares element 1 of the reply with this same value to tell the sections
                    // apart.
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(), appDelegate.function.htAppInfo.get("HANDSET").toString() , jsonObj, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " + appDelegate.function.htAppInfo.get("url").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same request shape as fetchHandsetData, sent for GENERAL with its own pull values. It is
     * requested last in a refresh and by stage 4.
     */
    private void fetchGeneralData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String token = appDelegate.function.networkPost.createNetworkToken();
                    pendingRequests.add(token);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("settingIndex", "0000-00-00 00:00:00");
                    jsonObj.put("__pull", "1496051546");
                    jsonObj.put("__pull_1", "1496051551");
                    jsonObj.put("version", appDelegate.function.getAppVersion(MainActivity.this));
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(), appDelegate.function.htAppInfo.get("GENERAL").toString() , jsonObj, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " + appDelegate.function.htAppInfo.get("url").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * INDOOR request. Its reply leads to loadStage(2) or, during a refresh, to fetchOutdoorData.
     */
    private void fetchIndoorData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String token = appDelegate.function.networkPost.createNetworkToken();
                    pendingRequests.add(token);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("settingIndex", "0000-00-00 00:00:00");
                    jsonObj.put("__pull", "1496051483");
                    jsonObj.put("__pull_1", "1496051489");
                    jsonObj.put("version", appDelegate.function.getAppVersion(MainActivity.this));
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(), appDelegate.function.htAppInfo.get("INDOOR").toString() , jsonObj, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " + appDelegate.function.htAppInfo.get("url").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * OUTDOOR request. Its reply leads to loadStage(3) or, during a refresh, to fetchGeneralData.
     */
    private void fetchOutdoorData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String token = appDelegate.function.networkPost.createNetworkToken();
                    pendingRequests.add(token);

                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("settingIndex", "0000-00-00 00:00:00");
                    jsonObj.put("__pull", "1496051519");
                    jsonObj.put("__pull_1", "1496051526");
                    jsonObj.put("version", appDelegate.function.getAppVersion(MainActivity.this));
                    appDelegate.function.networkPost.postMethod(appDelegate.function.htAppInfo.get("url").toString(), appDelegate.function.htAppInfo.get("OUTDOOR").toString() , jsonObj, token);
                    appDelegate.function.displayLongtext("NETWORKREQUEST", "URL: " + appDelegate.function.htAppInfo.get("url").toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * overridePendingTransition is called right after finish, so the slide-right animations apply
     * to this activity's exit.
     */
    private void finishWithTransition(){
        finish();
        overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
    }

    /**
     * Called once from onCreate after appDelegate is set. It creates handler and pendingRequests
     * before anything that posts or polls, wires the click listeners, sets the button label from
     * CHECKING, passes on the push token, starts the tile reveal, sets up pull-to-refresh and
     * starts the update check.
     */
    public void setupViews()
    {
        // Bound to the main looper, because setupViews runs on the main thread.
        handler = new Handler();
        pendingRequests = new Vector();

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        handsetLayout = (RelativeLayout) findViewById(R.id.rl_img1);
        handsetLayout.setOnClickListener(this);

        indoorLayout = (RelativeLayout) findViewById(R.id.rl_img2);
        indoorLayout.setOnClickListener(this);

        outdoorLayout = (RelativeLayout) findViewById(R.id.rl_img3);
        outdoorLayout.setOnClickListener(this);

        generalLayout = (RelativeLayout) findViewById(R.id.rl_img4);
        generalLayout.setOnClickListener(this);

        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        // CHECKING holds 0 after a download is confirmed and 1 after one is cancelled. Anything
        // other than 0, including a null value, shows DOWNLOAD ALL.
        String checkingData = appDelegate.function.getData("CHECKING");
        if(checkingData != null && checkingData.equals("0"))
        {
            downloadButton.setText("CHECK FOR NEW CONTENT");
        }else{
            downloadButton.setText("DOWNLOAD ALL");
        }


        // The current push token is handed to the app delegate on every creation of this activity.
        String token = FirebaseInstanceId.getInstance().getToken();
        appDelegate.updatePushToken(token);

        handsetData = new JSONArray();
        indoorData = new JSONArray();
        outdoorData = new JSONArray();
        generalData = new JSONArray();
        // The queue starts empty, so the first Yes on the download button runs the content check
        // through loadStage.
        imageUrls = new Vector();
        tempImage = (ImageView) findViewById(R.id.img_temp);

        // Nested 200 ms delays reveal the items in turn, alternating between the two slide
        // animations: handset at 200 ms, indoor at 400, outdoor at 600, general at 800 and the
        // download button at 1000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(MainActivity.this != null) {
                    Animation slideLeftIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_right_in);
                    handsetLayout.startAnimation(slideLeftIn);
                    handsetLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(MainActivity.this != null) {
                                Animation slideRightIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_left_in);
                                indoorLayout.startAnimation(slideRightIn);
                                indoorLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(MainActivity.this != null) {
                                            Animation slideLeftIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_right_in);
                                            outdoorLayout.startAnimation(slideLeftIn);
                                            outdoorLayout.setVisibility(View.VISIBLE);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(MainActivity.this != null) {
                                                        Animation slideRightIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_left_in);
                                                        generalLayout.startAnimation(slideRightIn);
                                                        generalLayout.setVisibility(View.VISIBLE);
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if(MainActivity.this != null) {
                                                                    Animation downloadAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_in_from_bottom);
                                                                    downloadButton.startAnimation(downloadAnim);
                                                                    downloadButton.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        },200);
                                                    }
                                                }
                                            },200);
                                        }
                                    }
                                },200);
                            }
                        }
                    },200);
                }
            }
        },200);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeView);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh fetches all four sections again in order and rebuilds the image queue.
        // When offline, it only stops the spinner and shows a toast.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(appDelegate.function.isConnect(MainActivity.this))
                {
                    // Polling is started before the fetch so its reply is picked up. refreshing is
                    // set so that handleResponse chains the next fetch instead of walking the
                    // stored data.
                    pollPaused = false;
                    handler.post(pollTask);
                    // Clearing the queue means a download started after the refresh works only
                    // from the freshly walked sections. If the refresh stops early, the empty
                    // queue sends the next download through the content check instead.
                    imageUrls.clear();
                    refreshing = true;
                    fetchHandsetData();
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(refreshLayout  != null && refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(getApplicationContext(), R.string.CONNECTION_ERROR1, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // The first update check runs on the next pass of the main queue, after onCreate finishes.
        handler.post(checkUpdateTask);
    }

    /**
     * Download asks for confirmation and returns before startActivity. Each of the other four ids
     * picks a screen to open, and any other id returns without building an intent.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_download:
                    if (appDelegate.function.isConnect(MainActivity.this)) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                        alertDialog.setTitle("Alert");
                        alertDialog.setMessage("The amount of data to be downloaded is above 50MB. Would you still like to continue?");
                        alertDialog.setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Records that a download was confirmed. The Cancel
                                                // button in the progress dialog sets it back to 1.
                                                appDelegate.function.updateData("CHECKING", "0");
                                                // A non-empty queue, left from an earlier walk or an
                                                // interrupted download, is downloaded at once. An
                                                // empty one first runs the content check through
                                                // loadStage(1), which starts the download at stage
                                                // 4.
                                                if (imageUrls.size() != 0 && !imageUrls.isEmpty()) {
                                                    // Example: 12 URLs left from an interrupted download
                                                    // give a bar from 0 to 12, counting only what
                                                    // remains.
                                                    totalImages = imageUrls.size();
                                                    downloadedImages = 0;
                                                    progressDialog = new ProgressDialog(MainActivity.this);
                                                    progressDialog.setMessage("Downloading files...");
                                                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                                    progressDialog.setProgressNumberFormat(null);
                                                    progressDialog.setMax(totalImages);
                                                    progressDialog.setCancelable(false);
                                                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            handler.removeCallbacks(downloadTask);
                                                            downloading = false;
                                                            dialog.dismiss();
                                                            appDelegate.function.updateData("CHECKING", "1");
                                                        }
                                                    });
                                                    progressDialog.show();
                                                    downloading = true;
                                                    handler.post(downloadTask);
                                                } else {
                                                    // checkingContent tells loadStage to show the
                                                    // checking dialog and to begin the download once
                                                    // GENERAL has been walked.
                                                    imageUrls.clear();
                                                    checkingContent = true;
                                                    loadStage(1);
                                                }
                                            }
                                        })
                                .show();
                        // Both download branches return here, so this case never reaches
                        // startActivity with an unset intent.
                        return;
                    } else {
                        appDelegate.function.alertDialog(MainActivity.this, "You have no internet connection.");
                        return;
                    }
            case R.id.img_bookmark:
                intent = new Intent(this, BookmarkListing.class);
                break;
            case R.id.rl_img1:
                intent = new Intent(this, HandsetError.class);
                break;
            case R.id.rl_img2:
                intent = new Intent(this, IndoorIndication.class);
                break;
            case R.id.rl_img3:
                intent = new Intent(this, OutdoorIndication.class);
                break;
            case R.id.rl_img4:
                intent = new Intent(this, GeneralGuide.class);
                break;
            default:
                // Unknown ids return here for the same reason.
                return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Portrait is requested only below API level 26. From that level on, no orientation is
        // requested here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The application object is cast before setupViews, which depends on it.
        appDelegate = (AppDelegate) getApplication();
        setupViews();

        // Reports the Home screen to the app delegate's tracking once per creation.
        appDelegate.trackScreen("Home");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation and returns true, so the system does not close the activity
        // itself. Yes finishes with the slide transition. Every other key returns false, marking
        // it as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
                == KeyEvent.ACTION_DOWN) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("Do you want to quit the application?");
            alertDialog.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
            .setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishWithTransition();
                        }
                    })
            .show();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen removes any queued poll, so responses are not handled while the
        // activity is paused; onResume starts it again. The pause flag makes a tick that is
        // already running stop after it finishes.
        if (handler != null) {
            pollPaused = true;
            handler.removeCallbacks(pollTask);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // goHome is cleared each time this screen comes to the front.
        appDelegate.goHome = false;
        // onPause stopped the poll; a request still pending is polled again.
        if (!pendingRequests.isEmpty()) {
            pollPaused = false;
            handler.removeCallbacks(pollTask);
            handler.post(pollTask);
        }
        // The label is read again on every resume, because CHECKING may have changed since
        // setupViews ran.
        String checkingData = appDelegate.function.getData("CHECKING");
        if(checkingData != null && checkingData.equals("0"))
        {
            downloadButton.setText("CHECK FOR NEW CONTENT");
        }else{
            downloadButton.setText("DOWNLOAD ALL");
        }
    }
}
