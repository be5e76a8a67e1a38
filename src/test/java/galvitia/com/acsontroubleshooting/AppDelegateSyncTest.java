/*
 * Drives AppDelegate's sync against the content server that AppTestBase starts. The sections must
 * be fetched one per stage in the order HANDSET, INDOOR, OUTDOOR, GENERAL, and the version status
 * must be set along the way. Failed or empty answers must still move the stages on, and the
 * skipPoll flag must rise and clear again. A new sync may only start five minutes after the last
 * one. Version comparison, app info, the encryption round trip and several Function helpers are
 * checked directly.
 */
package galvitia.com.acsontroubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galvitia.function.Function;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppDelegateSyncTest extends AppTestBase {

    private boolean stored(String key) {
        // A key counts as stored when getData returns anything other than an empty string.
        return !app.function.getData(key).equals("");
    }

    @Test
    public void appStartSyncStoresEachSectionInOrderAndSetsVersionStatus() throws Exception {
        server.criticalVersion = "0.5";
        server.latestVersion = "1.2";
        // Building a bare Activity is the only step before waiting, and it is enough to set the
        // sync going.
        Robolectric.buildActivity(Activity.class).setup();
        runUntil(() -> stored("HANDSET"), 20000);
        assertTrue(stored("HANDSET"));
        // Right after HANDSET lands, INDOOR is still empty, which shows the sections arrive one
        // stage at a time.
        assertFalse(stored("INDOOR"));
        // With critical at 0.5 and latest at 1.2, versionStatus reads latest once the first
        // section is in.
        assertEquals("latest", app.versionStatus);
        runUntil(() -> stored("INDOOR"), 20000);
        assertFalse(stored("OUTDOOR"));
        runUntil(() -> stored("OUTDOOR"), 20000);
        assertFalse(stored("GENERAL"));
        runUntil(() -> stored("GENERAL"), 20000);
        assertTrue(new JSONObject(app.function.getData("GENERAL")).getJSONArray("Data").length() > 0);
        // Image addresses in the stored section point at the local server.
        assertTrue(new JSONObject(app.function.getData("HANDSET")).getJSONArray("Data").getJSONObject(0).getString("Image").startsWith("http://127.0.0.1:"));
        assertTrue(stored("REFRESH_DATE"));
        // The stage counter reads 4 once all four sections are stored.
        assertEquals(4, (int) app.stage);
    }

    @Test
    public void criticalVersionWinsOverLatest() throws Exception {
        server.criticalVersion = "1.0.1";
        Robolectric.buildActivity(Activity.class).setup();
        runUntil(() -> stored("HANDSET"), 20000);
        // With critical set to 1.0.1, versionStatus must be critical instead of latest.
        assertEquals("critical", app.versionStatus);
    }

    @Test
    public void postingWithoutServerGivesErrorAndEndsThePollLoop() throws Exception {
        // With the server down, postMethod runs here on the test thread and keeps {"ERROR",
        // exception text} under the token.
        server.stop();
        String token = app.function.networkPost.createNetworkToken();
        app.function.networkPost.postMethod(app.function.htAppInfo.get("url").toString(), "handset", new JSONObject().put("version", "1.0"), token);
        Vector response = app.function.networkPost.getResponse(token);
        assertEquals("ERROR", response.elementAt(0));
        assertFalse(response.elementAt(1).toString().isEmpty());

        Robolectric.buildActivity(Activity.class).setup();
        // Steps the main looper one task at a time, with short real pauses, for at most 200
        // rounds, until the error answer makes the app set skipPoll.
        for (int i = 0; i < 200 && !app.skipPoll; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        assertTrue(app.skipPoll);
        // skipPoll must clear again within two seconds of looper time. Meanwhile nothing gets
        // stored and the stage stays at 0.
        runUntil(() -> !app.skipPoll, 2000);
        assertFalse(app.skipPoll);
        assertFalse(stored("HANDSET"));
        assertEquals(0, (int) app.stage);
    }

    @Test
    public void errorAndNoprocessAnswersStillMoveToTheNextStage() throws Exception {
        server.contentDate = "0000-00-00 00:00:00";
        Robolectric.buildActivity(Activity.class).setup();
        // Under this content date HANDSET is never stored, yet the stage still reaches 2, so an
        // answer with nothing to store still moves the sync on.
        runUntil(() -> app.stage == 2, 30000);
        assertEquals(2, (int) app.stage);
        // Points OUTDOOR at an endpoint the server lacks, so that stage gets an error answer;
        // GENERAL must still be fetched and stored after it.
        app.function.htAppInfo.put("OUTDOOR", "no-such-section");
        server.contentDate = "2026-01-01 00:00:00";
        runUntil(() -> stored("GENERAL"), 30000);
        assertFalse(stored("HANDSET"));
        assertFalse(stored("OUTDOOR"));
        assertTrue(stored("GENERAL"));
    }

    @Test
    public void syncRepeatsOnlyAfterFiveMinutes() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        runUntil(() -> stored("GENERAL"), 80000);
        app.function.updateData("HANDSET", "");
        // HANDSET is cleared after a full sync, and 270 seconds of looper time must not refill it.
        runUntil(() -> stored("HANDSET"), 270000);
        assertFalse("no new sync within five minutes", stored("HANDSET"));
        String sixMinutesAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60000));
        // Backdating REFRESH_DATE by six minutes, written as yyyy-MM-dd HH:mm:ss, puts the last
        // sync more than five minutes back, so a new sync refills HANDSET.
        app.function.updateData("REFRESH_DATE", sixMinutesAgo);
        runUntil(() -> stored("HANDSET"), 5 * 60000);
        assertTrue(stored("HANDSET"));
    }

    @Test
    public void versionRulesAppInfoParsingAndCryptRoundTrip() throws Exception {
        // Version parts compare as numbers, so 10 beats 9. Comparing 1.2 with 1.2.0 gives -1, so
        // the extra part makes the longer version greater.
        assertEquals(1, app.compareVersions("1.10", "1.9"));
        assertEquals(-1, app.compareVersions("1.2", "1.2.0"));
        assertEquals(0, app.compareVersions("2.0", "2.0"));
        Hashtable info = app.function.htAppInfo;
        assertEquals("handset", info.get("HANDSET"));
        assertEquals("token", info.get("TOKEN"));
        assertTrue(app.function.getAppVersion(app).matches("[0-9.]+"));
        String secret = app.function.encryptData("error code E1", "pass");
        assertFalse(secret.contains("error code E1"));
        // The cipher text must not show the plain text, and decrypting with the same pass must
        // give the plain text back.
        assertEquals("error code E1", app.function.decryptData(secret, "pass"));
    }

    @Test
    public void functionHelpersAnswerMissingDatesMatchesRadiosAndNonChineseText() throws Exception {
        Function function = app.function;
        // An empty or unparsable date gives 0 instead of an exception.
        assertEquals(0, function.convert_DatetoMillis("yyyy-MM-dd", ""));
        assertEquals(0, function.convert_DatetoMillis("yyyy-MM-dd", "soon"));
        // With no match for xyz, the text comes back unchanged, with no colour markup added.
        assertEquals("Hello", function.filterTextColor("Hello", "xyz", "#FF0000"));
        assertTrue(function.containsChinese("\u4e2d\u6587"));
        assertFalse(function.containsChinese("\ud55c\uad6d\uc5b4"));
        goOffline();
        // goOffline clears the network info for both mobile and wifi.
        assertEquals("nonetwork", function.checkNetworkStatus(app));
        EditText field = new EditText(app);
        function.clicktoShowPassword(field);
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // After one tap, the field's input type must be the text class plus the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }
}
