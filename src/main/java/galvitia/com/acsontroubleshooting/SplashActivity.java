/*
 * Shows the splash layout, then about one second after each resume opens MainActivity with a left
 * slide and finishes itself. The timer only runs while the activity is resumed.
 */
package galvitia.com.acsontroubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.galvitia.acson.R;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private Handler handler = null;
    /**
     * When non-null, its JSON text goes to MainActivity as "DATA", together with "MODULE" set to
     * "SPLASH"; otherwise the intent carries no extras.
     */
    private JSONObject pendingData = null;

    private void createHandler() {
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        createHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // The launch is posted on every resume with a 1 s delay. onPause cancels it, so coming
            // back restarts the delay.
            handler.postDelayed(launchTask, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(launchTask);
        }
    }

    private Runnable launchTask = new Runnable() {
        public void run() {
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            if (pendingData != null) {
                i.putExtra("MODULE", "SPLASH");
                i.putExtra("DATA", pendingData.toString());
            }
            startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            // finish() takes the splash off the back stack, so pressing Back in MainActivity does
            // not return to it.
            finish();
        }
    };
}
