package galvitia.com.acsontroubleshooting;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import org.robolectric.RuntimeEnvironment;

import com.galvitia.function.NetworkPost;
import com.squareup.picasso.Picasso;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the content server stand-in on a free port and points the application at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /** The centre colours of the stand-in's placeholder images. */
    protected static final int RED = Color.rgb(200, 30, 30), GREEN = Color.rgb(30, 150, 60), BLUE = Color.rgb(30, 80, 200),
            ORANGE = Color.rgb(240, 140, 20), PURPLE = Color.rgb(130, 50, 160), TEAL = Color.rgb(20, 140, 140);

    protected ContentServer server;
    protected AppDelegate app;
    /**
     * Static so next, resume and pauseAndResume can find a launched activity's controller; cleared
     * after each test.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // The path is relative to the working directory the tests run in.
        server = new ContentServer(new File("stubs/contentserver"));
        // Port 0 picks a free port; start returns the one chosen.
        int port = server.start(0);
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        // Ends in '/', since NetworkPost appends the endpoint straight after the url.
        app.function.htAppInfo.put("url", "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() throws Exception {
        controllers.clear();
        server.stop();
        // Picasso keeps a static singleton tied to the first context and its cache; clearing the
        // private field by reflection gives each test a fresh one, and breaks if the library
        // renames it.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Moves the main looper's clock in 100 ms steps, with short real pauses for worker threads. */
    protected static void runUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        // maxMillis counts looper time, not real time: 20000 means 200 steps and about 1 s of
        // sleep. The check runs before each step, and reaching the limit does not fail; callers
        // assert.
        for (long waited = 0; waited < maxMillis && !done.call(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both mobile and Wi-Fi leaves no active network.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    /** Fetches a section from the server with the app's own NetworkPost and stores it, as a sync would. */
    protected void storeSection(String key) throws Exception {
        String token = app.function.networkPost.createNetworkToken();
        JSONObject params = new JSONObject().put("settingIndex", "0000-00-00 00:00:00").put("version", "1.0");
        app.function.networkPost.postMethod(app.function.htAppInfo.get("url").toString(), app.function.htAppInfo.get(key).toString(), params, token);
        // Element 0 of the answer is the body.
        app.function.updateData(key, app.function.networkPost.getResponse(token).elementAt(0).toString());
    }

    /** Makes the app's posts wait for the gate, so a reply stays out; the count tells how many have begun. */
    protected AtomicInteger holdPosts(final CountDownLatch gate) {
        final AtomicInteger begun = new AtomicInteger();
        // Replaces the app's NetworkPost; once the gate opens, calls go through to the real post.
        app.function.networkPost = new NetworkPost() {
            @Override
            public void postMethod(String url, String endpoint, JSONObject params, String token) {
                begun.incrementAndGet();
                try {
                    // The 10 s limit keeps a test that never opens the gate from hanging; after it
                    // the post goes ahead.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Interrupted posts store no answer, so their token only ever gives NODATA.
                    return;
                }
                super.postMethod(url, endpoint, params, token);
            }
        };
        return begun;
    }

    /** Waits in real time, without running the main looper, until count reaches n. */
    protected static void awaitCount(AtomicInteger count, int n) throws Exception {
        // At most 400 × 25 ms = 10 s of real time; reaching the limit returns without failing.
        for (int i = 0; i < 400 && count.get() < n; i++) {
            Thread.sleep(25);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so next and resume can drive this activity's lifecycle later.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Pauses from and builds the activity that it last started, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        if (controllers.containsKey(from)) {
            // Only activities started through launch or next have a controller to pause.
            controllers.get(from).pause();
        }
        // The class comes from the intent's component, so the started activity must exist on the
        // test classpath.
        return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Brings a paused activity back to the front. */
    protected static void resume(Activity activity) {
        // Only activities from launch or next have a controller here.
        controllers.get(activity).resume();
    }

    protected static void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().resume();
    }

    protected static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_list);
    }

    protected static String rowText(Activity activity, int position) {
        ListView list = list(activity);
        // Builds a fresh row from the adapter instead of a shown child, so positions off screen
        // work too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Taps a row: through the list's item listener, or on the row's title where the row handles it. */
    protected static void tapRow(Activity activity, int position) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(position, null, list);
        // The position doubles as the row id.
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(row, position, position);
        } else {
            row.findViewById(R.id.tv_title).performClick();
        }
    }

    /** Taps a row that leads nowhere: nothing starts, and the list still takes taps. */
    protected static void tapOpensNothing(Activity screen, int position) {
        tapRow(screen, position);
        // A null next intent means the tap started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.getClass().getSimpleName(), list(screen).isEnabled());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    protected static int shownImage(Activity activity) throws Exception {
        return imageColor((ImageView) activity.findViewById(R.id.img_imageV));
    }

    protected static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Bookmarks the shown image through the screen's dialog under the given name. */
    protected static void bookmark(Activity screen, String name) throws Exception {
        // Gives the image up to 1 s of looper time to show before the bookmark tap.
        runUntil(() -> screen.findViewById(R.id.img_imageV).getVisibility() == View.VISIBLE, 1000);
        click(screen, R.id.img_bookmark);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_bookmark)).setText(name);
        dialog.findViewById(R.id.btn_save).performClick();
    }

    /** Waits for the image view to show a loaded image, and gives its centre colour. */
    protected static int imageColor(ImageView view) throws Exception {
        // Waits for Picasso's drawable rather than any drawable, so a placeholder set earlier is
        // not read; Picasso's drawable is a BitmapDrawable, which the cast below relies on.
        runUntil(() -> view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"), 10000);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The server's images are told apart by their centre colour.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
