/*
 * Checks push handling by passing RemoteMessage objects straight into MyFirebaseMessagingService
 * and reading back the notification it posts. It also calls MyFirebaseInstanceIDService's token
 * refresh directly. Both deliver overloads follow one path: set up the service with Robolectric,
 * call onMessageReceived, then read notification id 0 from the shadow NotificationManager. The
 * tests assert on title, text, big picture and the PendingIntent's target and extras. They also
 * check that a refreshed token is stored under MY_PT_TOKEN, and that it reaches the test server's
 * pushTokens only while online.
 */
package galvitia.com.acsontroubleshooting.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import galvitia.com.acsontroubleshooting.AppTestBase;
import galvitia.com.acsontroubleshooting.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    /**
     * Builds a message from a fixed sender using the three-argument RemoteMessage constructor, so
     * each test varies only the data map and the notification body.
     */
    private Notification deliver(Map<String, String> data, String body) {
        return deliver(new RemoteMessage("sender", data, body));
    }

    private Notification deliver(RemoteMessage message) {
        // Each call sets up a new service instance before handing it the message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only id 0 is read, so every repeated delivery within one test is checked through that
        // same slot as it stands right after onMessageReceived.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void notificationMessageIsTitledByProtocolAndOpensMainActivity() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("protocol", "Maintenance");
        Notification notification = deliver(data, "Filters are due");
        assertEquals("Maintenance", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Filters are due", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("NOTIFICATION", opened.getStringExtra("MODULE"));
        // NOTI_DATA carries the data map in HashMap toString form, for example
        // {protocol=Maintenance}. With a single entry, the exact string does not depend on map
        // iteration order.
        assertEquals("{protocol=Maintenance}", opened.getStringExtra("NOTI_DATA"));

        // With no protocol key in the data, the title falls back to the fixed text
        // "Troubleshooter".
        Notification plain = deliver(new HashMap<String, String>(), "Hello");
        assertEquals("Troubleshooter", plain.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void dataMessageFetchesItsImageForTheBigPicture() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("message", "New guide added");
        // The image URL is built on the test server's base url from htAppInfo, so the download
        // goes to the local server. The decoded bitmap's middle pixel must be GREEN.
        data.put("image", app.function.htAppInfo.get("url") + "images/green.png");
        Notification notification = deliver(data, null);
        assertEquals("New guide added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = (Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertEquals(GREEN, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));

        // A file the server does not have leaves EXTRA_PICTURE null, while the text still comes
        // from the data's message. The empty body "" covers a blank body here.
        data.put("image", app.function.htAppInfo.get("url") + "images/missing.png");
        Notification without = deliver(data, "");
        assertEquals("New guide added", without.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(without.extras.getParcelable(Notification.EXTRA_PICTURE));

        // A notification part with a null body must still take its text from the data's message
        // field.
        Notification noBody = deliver(new RemoteMessage("sender", data, new RemoteMessage.Notification(null)));
        assertEquals("New guide added", noBody.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Two deliveries differ only in AnotherActivity. The second content intent must carry
        // "second", so stale extras from the first PendingIntent would fail this check.
        data.put("AnotherActivity", "first");
        deliver(data, null);
        data.put("AnotherActivity", "second");
        Intent opened = shadowOf(deliver(data, null).contentIntent).getSavedIntent();
        assertEquals("second", opened.getStringExtra("AnotherActivity"));
    }

    @Test
    public void refreshedTokenIsStoredAndPosted() throws Exception {
        // onTokenRefresh is invoked directly; the token read back from FirebaseInstanceId
        // afterwards is the value expected in local storage.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.function.getData("MY_PT_TOKEN"));
        // The post may arrive later, so runUntil gets up to 5000 ms for pushTokens to contain the
        // token; the assertion after it decides the result.
        runUntil(() -> server.pushTokens.contains(token), 5000);
        assertTrue(server.pushTokens.contains(token));
    }

    @Test
    public void offlineTheTokenIsStoredButNotPosted() throws Exception {
        goOffline();
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.function.getData("MY_PT_TOKEN"));
        // Here the condition is the opposite: it gives any late post 1000 ms to show up, so the
        // emptiness check cannot pass just because it ran too early.
        runUntil(() -> !server.pushTokens.isEmpty(), 1000);
        assertTrue(server.pushTokens.isEmpty());
    }
}
