package galvitia.com.acsontroubleshooting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the content server stand-in on a free port and points the application at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;
    protected AppDelegate app;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(new File("stubs/contentserver"));
        int port = server.start(0);
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        app.function.htAppInfo.put("url", "http://127.0.0.1:" + port + "/");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Moves the main looper's clock in 100 ms steps, with short real pauses for worker threads. */
    protected static void runUntil(Callable<Boolean> done, long maxMillis) throws Exception {
        for (long waited = 0; waited < maxMillis && !done.call(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }
}
