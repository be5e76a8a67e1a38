/*
 * The server listens on the port of the app's own url in htAppInfo, so the app's requests reach
 * it. The main looper then advances in 100 ms steps, each followed by a 5 ms real sleep that lets
 * the server and background threads run. After that, MainActivity is built from the intent the
 * splash started, laid out at a fixed size, drawn to a PNG and its visible texts printed.
 */
package galvitia.com.acsontroubleshooting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (README: mvn -B test -Dtest=StartApp): the content server
 * stand-in on the port in setting.afc, then the launcher activity, past its delay into
 * MainActivity, and writes a screenshot of the main screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
        ContentServer server = new ContentServer(new File("stubs/contentserver"));
        // getPort gives -1 for a url with no explicit port, and InetSocketAddress rejects that.
        server.start(Uri.parse(app.function.htAppInfo.get("url").toString()).getPort());
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Stops once versionStatus is set, or after at most 600 steps, which is 60 s of looper
            // time.
            for (int step = 0; step < 600 && app.versionStatus.isEmpty(); step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(5);
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Two seconds of looper time covers the delay before the tiles and the download button
            // become visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View screen = main.getWindow().getDecorView();
            // Measures and lays out the decor view at exactly 480 by 800 pixels, the same size as
            // the bitmap drawn below.
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/main-screen.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
            printTexts(screen);
        } finally {
            // Runs even when a step above throws, so the port is released.
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and prints only TextViews that isShown reports visible,
     * which requires their ancestors to be visible too. Buttons are TextViews, so their labels are
     * printed as well.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("On screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
