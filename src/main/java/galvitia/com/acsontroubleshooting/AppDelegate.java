/*
 * While an activity is in the foreground, this application object downloads four data sets in a
 * fixed order: handset, indoor, outdoor, then general. It repeats the sequence once the stored
 * refresh time is five minutes or more old. stageTask starts the request for the current stage on
 * a worker thread, which registers a token in pendingRequests. pollTask checks those tokens once a
 * second and passes finished replies to handleResponse, which stores the data, advances stage and
 * reposts stageTask. The class also handles analytics, version comparison and push-token upload.
 */
package galvitia.com.acsontroubleshooting;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.galvitia.acson.R;
import com.galvitia.function.Function;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class AppDelegate extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared helper for connectivity checks, local storage through getData/updateData, app info
     * and network posts; it is created in onCreate, so no task may run before that.
     */
    public Function function;
    private Tracker tracker;

    public boolean initialized = false;
    public boolean goHome = false;
    /**
     * handleResponse sets this to "critical", "latest" or "novalue" from the AppData version
     * fields; it stays "" until such a reply arrives.
     */
    public String versionStatus = "";

    /**
     * Runs stageTask, pollTask and handleResponse on one thread, so stage, skipPoll and
     * versionStatus change only there.
     */
    private Handler handler;
    /**
     * Tokens of requests still waiting for a reply; request threads add them and pollTask removes
     * them.
     */
    private Vector pendingRequests;

    /**
     * Current step of the download sequence: 0 handset, 1 indoor, 2 outdoor, 3 general; any higher
     * value runs only the refresh-time check.
     */
    Integer stage = 0;
    /**
     * When true, the next pollTask run clears the flag and returns without rescheduling itself,
     * which ends that polling chain; stageTask sets it back to false before it starts a new chain.
     */
    boolean skipPoll = false;

    /**
     * Runs one step of the sequence: it starts a polling chain and fires the request for the
     * current stage. These cases do not repost stageTask; handleResponse advances stage and posts
     * it again after 5 s.
     */
    private Runnable stageTask = new Runnable() {
        public void run() {
            if (function.isConnect(AppDelegate.this)) {
                // read App Information
                switch (stage) {
                    case 0: {
                        skipPoll = false;
                        handler.post(pollTask);
                        requestHandset();
                        return;
                    }
                    case 1: {
                        skipPoll = false;
                        handler.post(pollTask);
                        requestIndoor();
                        return;
                    }
                    case 2: {
                        skipPoll = false;
                        handler.post(pollTask);
                        requestOutdoor();
                        return;
                    }
                    case 3: {
                        skipPoll = false;
                        handler.post(pollTask);
                        requestGeneral();
                        return;
                    }
                    default: {
                        String sRefresh = function.getData("REFRESH_DATE");
                        Log.d("CCP_APP", "END "+sRefresh);
                        // REFRESH_DATE is written once the GENERAL data is stored; while it is
                        // empty, nothing is posted and the staged sequence stops here.
                        if(!sRefresh.equals(""))
                        {
                            try
                            {
                                // Both dates use the same pattern, so the current time is
                                // truncated to whole seconds. Example: refresh at 10:00:00 and now
                                // 10:03:30 gives 210000 ms / 1000 / 60 = 3 whole minutes.
                                long tMinute = 0;
                                Date dRefresh = parseDate(function.getData("REFRESH_DATE"));
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                //get current date time with Calendar()
                                Calendar cal = Calendar.getInstance();
                                Date dCurrent = parseDate(dateFormat.format(cal.getTime()));
                                tMinute = (dCurrent.getTime() - dRefresh.getTime()) / 1000 / 60;
                                Log.d("CCP_APP", "END "+tMinute);
                                // At 5 or more minutes the sequence restarts from stage 0 at once.
                                // Otherwise it waits out the rest, e.g. 3 elapsed gives 5 - 3 = 2,
                                // so 120000 ms, then reruns this check.
                                if (tMinute >= 5) {
                                    stage = 0;
                                    handler.post(stageTask);
                                } else {
                                    tMinute = 5-tMinute;
                                    Log.d("CCP_APP", "END "+tMinute);
                                    handler.postDelayed(this, tMinute *60000);
                                }
                            }
                            catch(Exception ex)
                            {
                                // Any exception in this block, including one caused by a null from
                                // parseDate, ends the cycle with nothing reposted.
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // retry 60 seconds
                handler.postDelayed(this, 60000);
            }
        }
    };

    /**
     * Checks every pending token on each run. In a reply, element 0 is the body or the marker
     * "NODATA" or "ERROR"; element 1 is logged on failure and matched against the request
     * identifiers on success.
     */
    public Runnable pollTask = new Runnable() {
        public void run() {
            if (skipPoll) {
                skipPoll = false;
                return;
            }
            Vector data;
            for (int i = 0; i < pendingRequests.size(); i++) {
                data = function.networkPost.getResponse(pendingRequests.elementAt(i).toString());
                // "NODATA" leaves the token pending for the next run. "ERROR" drops it and sets
                // skipPoll, so the chain stops after this run and stage does not advance.
                if (data.elementAt(0).toString().equals("NODATA") || data.elementAt(0).toString().equals("ERROR")) {
                    if (data.elementAt(0).toString().equals("ERROR")) {
                        Log.v("NETWORKREQUEST", "FAIL:" + data.elementAt(1).toString());
                        // The i-- keeps the index on the element that slides into the removed
                        // slot.
                        pendingRequests.removeElementAt(i--);
                        skipPoll = true;
                    }
                } else {
                    handleResponse(data);
                    pendingRequests.removeElementAt(i--);
                }
            }
            // Reschedules on every run, even when no tokens are pending; only the skipPoll check
            // at the top ends the chain.
            handler.postDelayed(pollTask, 1000);
        }
    };

    /**
     * Parses the body as JSON. A "noprocess" or "error" key moves to the next stage after 5 s and
     * stores nothing. Otherwise AppData must be present; without it the reply is ignored and stage
     * is left unchanged with nothing reposted.
     */
    private void handleResponse(Vector data) {
        Log.v("NETWORKREQUEST: ", data.elementAt(1).toString() + ":::" + data.elementAt(0).toString() + ":::");
        try {
            final JSONObject po = new JSONObject(data.elementAt(0).toString());
            if (po.has("noprocess")) {
                stage += 1;
                handler.postDelayed(stageTask, 5000);
            } else if (po.has("error")) {
                stage += 1;
                handler.postDelayed(stageTask, 5000);
            } else {
                if (po.has("AppData")) {
                    JSONObject appData = new JSONObject(po.getString("AppData"));
                    if (appData.has("critical_version")) {
                        String criticalVersion = appData.getString("critical_version");
                        String myVersion = function.getAppVersion(this);
                        // A version below critical_version gives "critical". Otherwise a version
                        // below latest_version gives "latest", and anything else gives "novalue";
                        // if latest_version is missing, versionStatus keeps its old value.
                        // Example: app "1.2" against critical "1.3" returns -1, so the result is
                        // "critical".
                        if (compareVersions(myVersion, criticalVersion) == -1) { // need update app
                            versionStatus = "critical";
                        } else {
                            if (appData.has("latest_version")) {
                                String latestVersion = appData.getString("latest_version");
                                if (compareVersions(myVersion, latestVersion) == -1) {
                                    versionStatus = "latest";
                                } else {
                                    versionStatus = "novalue";
                                }
                            }
                        }
                    }
                } else {
                    return;
                }
                // Element 1 is compared with the identifier each request was posted under, and the
                // whole body is stored under that name. skipPoll ends the current chain because
                // the next stageTask starts its own.
                if (po.has("Data")) {
                    if (data.elementAt(1).toString().equals(function.htAppInfo.get("HANDSET").toString())) {
                        skipPoll = true;
                        try {
                            function.updateData("HANDSET", data.elementAt(0).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stage += 1;
                        handler.postDelayed(stageTask, 5000);
                    } else if (data.elementAt(1).toString().equals(function.htAppInfo.get("INDOOR").toString())) {
                        skipPoll = true;
                        try {
                            function.updateData("INDOOR", data.elementAt(0).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stage += 1;
                        handler.postDelayed(stageTask, 5000);
                    } else if (data.elementAt(1).toString().equals(function.htAppInfo.get("OUTDOOR").toString())) {
                        skipPoll = true;
                        try {
                            function.updateData("OUTDOOR", data.elementAt(0).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stage += 1;
                        handler.postDelayed(stageTask, 5000);
                    } else if (data.elementAt(1).toString().equals(function.htAppInfo.get("GENERAL").toString())) {
                        skipPoll = true;
                        try {
                            function.updateData("GENERAL", data.elementAt(0).toString());
                            // Only the GENERAL reply records REFRESH_DATE, in the pattern
                            // parseDate reads; that is what lets stageTask's final branch schedule
                            // the next cycle.
                            function.updateData("REFRESH_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        stage += 1;
                        handler.postDelayed(stageTask, 5000);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The token is added to pendingRequests before the post, so pollTask can find the reply under
     * it. The request runs on a new thread so the handler thread is not blocked, and the fixed
     * settingIndex and __pull values are sent as they are.
     */
    private void requestHandset() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String netToken = function.networkPost.createNetworkToken();
                    pendingRequests.add(netToken);
                    JSONObject pjo = new JSONObject();
                    pjo.put("settingIndex","0000-00-00 00:00:00");
                    pjo.put("__pull","1496051688");
                    pjo.put("__pull_1","1496133645");
                    pjo.put("version",function.getAppVersion(AppDelegate.this));
                    function.networkPost.postMethod(function.htAppInfo.get("url").toString(), function.htAppInfo.get("HANDSET").toString(), pjo, netToken);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null for null, empty or unparseable input, so callers must check the result before
     * calling getTime().
     */
    private Date parseDate(String date) {
        try {
            if (date == null || date.length() <= 0) {
                return null;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as requestHandset, posted under the GENERAL identifier; it also logs the URL
     * through displayLongtext.
     */
    private void requestGeneral() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String netToken = function.networkPost.createNetworkToken();
                    pendingRequests.add(netToken);
                    JSONObject pjo = new JSONObject();
                    pjo.put("settingIndex","0000-00-00 00:00:00");
                    pjo.put("__pull","1496051546");
                    pjo.put("__pull_1","1496051551");
                    pjo.put("version",function.getAppVersion(AppDelegate.this));
                    function.networkPost.postMethod(function.htAppInfo.get("url").toString(), function.htAppInfo.get("GENERAL").toString(), pjo, netToken);
                    function.displayLongtext("NETWORKREQUEST", "URL: " + function.htAppInfo.get("url").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same steps as requestGeneral, posted under the INDOOR identifier.
     */
    private void requestIndoor() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String netToken = function.networkPost.createNetworkToken();
                    pendingRequests.add(netToken);
                    JSONObject pjo = new JSONObject();
                    pjo.put("settingIndex","0000-00-00 00:00:00");
                    pjo.put("__pull","1496051483");
                    pjo.put("__pull_1","1496051489");
                    pjo.put("version",function.getAppVersion(AppDelegate.this));
                    function.networkPost.postMethod(function.htAppInfo.get("url").toString(), function.htAppInfo.get("INDOOR").toString(), pjo, netToken);
                    function.displayLongtext("NETWORKREQUEST", "URL: " + function.htAppInfo.get("url").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same steps as requestGeneral, posted under the OUTDOOR identifier.
     */
    private void requestOutdoor() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String netToken = function.networkPost.createNetworkToken();
                    pendingRequests.add(netToken);
                    JSONObject pjo = new JSONObject();
                    pjo.put("settingIndex","0000-00-00 00:00:00");
                    pjo.put("__pull","1496051519");
                    pjo.put("__pull_1","1496051526");
                    pjo.put("version",function.getAppVersion(AppDelegate.this));
                    function.networkPost.postMethod(function.htAppInfo.get("url").toString(), function.htAppInfo.get("OUTDOOR").toString(), pjo, netToken);
                    function.displayLongtext("NETWORKREQUEST", "URL: " + function.htAppInfo.get("url").toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Compares the dot-separated parts as integers from left to right and returns -1, 0 or 1. If
     * all shared parts are equal, the string with more parts is greater: "1.2" against "1.2.1"
     * gives -1, and "1.10" against "1.9" gives 1. A part that is not a number throws
     * NumberFormatException.
     */
    public int compareVersions(String a, String b) {
        String[] pas = a.split("\\.");
        String[] pbs = b.split("\\.");
        int ai, bi, cm = Math.min(pas.length, pbs.length);
        for (int i = 0; i < cm; i++) {
            ai = Integer.valueOf(pas[i]);
            bi = Integer.valueOf(pbs[i]);
            if (ai < bi) return -1;
            if (ai > bi) return 1;
        }
        if (pas.length != pbs.length) {
            if (pas.length > pbs.length) return 1;
            return -1;
        } else return 0;
    }

    /**
     * Builds the tracker from the global_tracker config on first use; the method is synchronized
     * so that concurrent first calls create only one tracker.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    /**
     * Sends one screen-view hit under the name sScreen.
     */
    public void trackScreen(String sScreen) {
        Tracker t = getTracker();
        t.setScreenName(sScreen);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The token is stored locally first, so it is kept even when offline. The upload runs only
     * when connected, and its token is not added to pendingRequests, so pollTask never sees its
     * reply.
     */
    public void updatePushToken(String token) {
        function.updateData("MY_PT_TOKEN",token);
        if(function.isConnect(this)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String netToken = function.networkPost.createNetworkToken();
                        JSONObject pjo = new JSONObject();
                        pjo.put("push_token", token);
                        pjo.put("version", function.getAppVersion(AppDelegate.this));
                        pjo.put("settingIndex", "0000-00-00 00:00:00");
                        // The token is masked in the log.
                        Log.v("PT_TOKEN", "PT::***::");
                        function.networkPost.postMethod(function.htAppInfo.get("url").toString(), function.htAppInfo.get("TOKEN").toString(), pjo, netToken);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each created activity replaces the shared Handler; later posts and removals, including
        // those in onActivityPaused, go through the new instance.
        handler = new Handler();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every resume starts both tasks after 2 s, and every pause removes them, so the sequence
        // only runs while an activity is in front. stage is not reset, so a resumed cycle
        // continues from where it stopped.
        if(handler != null) {
            handler.postDelayed(stageTask, 2000);
            handler.postDelayed(pollTask, 2000);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(handler != null) {
            handler.removeCallbacks(pollTask);
            handler.removeCallbacks(stageTask);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object so that the lifecycle methods above start and stop the tasks.
        registerActivityLifecycleCallbacks(this);

        Fabric.with(this, new Crashlytics());

        // initialize the function object.
        function = new Function(this, getString(R.string.app_name));
        handler = new Handler();
        // handler and pendingRequests must exist before any activity resumes, because both tasks
        // use them.
        pendingRequests = new Vector();

        Picasso.Builder builder = new Picasso.Builder(this);
        // Makes Picasso's shared instance download through OkHttp with a disk-cache limit of
        // Integer.MAX_VALUE bytes. setSingletonInstance may be called only once per process, and
        // onCreate runs once.
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso.setSingletonInstance(builder.build());
    }
}
