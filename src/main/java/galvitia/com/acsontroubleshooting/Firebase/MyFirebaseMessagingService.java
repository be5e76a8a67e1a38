/*
 * Turns incoming Firebase messages into system notifications that open MainActivity.
 * onMessageReceived picks one of two paths. A message with a non-empty notification body becomes a
 * plain notification that carries the flattened data payload. Any other message downloads the
 * image named in its data payload and shows a big-picture notification. Both paths post under
 * notification id 0, so each new notification replaces the one shown before.
 */
package galvitia.com.acsontroubleshooting.Firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvitia.acson.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import galvitia.com.acsontroubleshooting.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * The image fetched by getBitmapFromUrl for the image path; it is only written there, and is
	 * null when the fetch failed.
	 */
	private Bitmap bitmap;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d("PT_TOKEN", "From: " + remoteMessage.getFrom());
		String notiDatas = "";
		if (remoteMessage.getData().size() > 0)
		{
			// Spaces are stripped from the map's text, so {a=1, b=2} becomes {a=1,b=2}, and values
			// lose their spaces too. showNotification sends this string as NOTI_DATA and reads a
			// protocol title from it.
			notiDatas = remoteMessage.getData().toString().replaceAll(" ", "");
			Log.d("PT_TOKEN", "Message data payload: " + remoteMessage.getData());
		}

		String notification = "";
		if (remoteMessage.getNotification() != null)
		{
			notification = remoteMessage.getNotification().getBody();
			Log.d("PT_TOKEN", "Message Notification Body: " + remoteMessage.getNotification().getBody());
		}

		// An empty or missing body counts the same as no notification block, so such messages take
		// the image path.
		if (notification != null && notification.length() > 0)
		showNotification(notiDatas, notification);
		else {
			// A missing key gives null. A null image makes new URL throw inside getBitmapFromUrl,
			// so the notification is built with a null bitmap.
			String message = remoteMessage.getData().get("message");
			String image = remoteMessage.getData().get("image");
			String target = remoteMessage.getData().get("AnotherActivity");
			bitmap = getBitmapFromUrl(image);
			showImageNotification(message, bitmap, target);
		}
	}

	/**
	 * Downloads and decodes synchronously on the calling thread. Any exception, including a null
	 * or malformed URL or a network error, is printed and gives null. decodeStream also returns
	 * null for bytes it cannot decode.
	 */
	public Bitmap getBitmapFromUrl(String imageUrl)
	{
		try
		{
			Log.d("PT_TOKEN", "getBitmapfromUrl " +imageUrl);
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			Log.d("PT_TOKEN", "return bitmap ");
			return myBitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
	}

	private void showImageNotification(String notiMessage, Bitmap photo, String targetActivity) {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears the
		// activities above it. The AnotherActivity value from the payload travels as an extra.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("AnotherActivity", targetActivity);
		// Request code 0 is shared with the plain notification's PendingIntent. FLAG_ONE_SHOT lets
		// this one fire only once, and FLAG_UPDATE_CURRENT gives it this message's target.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// The title is the app's label, and the photo serves as both the large icon and the
		// expanded picture.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setLargeIcon(photo)
				.setSmallIcon(R.mipmap.icon)
				.setContentTitle(this.getApplicationInfo().loadLabel(this.getPackageManager()).toString())
				.setContentText(notiMessage)
				.setStyle(new NotificationCompat.BigPictureStyle()
				.bigPicture(photo))
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setContentIntent(contentIntent);

		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is also used by showNotification, so either kind replaces the other.
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * Builds the plain notification. Its intent marks the message with MODULE=NOTIFICATION and
	 * carries the flattened payload as NOTI_DATA for MainActivity to read.
	 */
	private void showNotification(String notiData, String notiMessage)
	{
		try
		{
			Log.d("PT_TOKEN", "try Normal");

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("NOTI_DATA", notiData);
			intent.putExtra("MODULE", "NOTIFICATION");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Unlike the image path, there is no FLAG_ONE_SHOT here. FLAG_UPDATE_CURRENT puts this
			// message's extras into a matching PendingIntent that already exists.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The title defaults to the app label. A protocol key in the payload overrides it, and
			// if parsing fails the default stays.
			String title = this.getApplicationInfo().loadLabel(this.getPackageManager()).toString();
			try
			{
				JSONObject notifJSON = new JSONObject(notiData);
				if ( notifJSON.has("protocol") ) { title = notifJSON.get("protocol").toString(); }
			}
			catch ( Exception e1 ) { e1.printStackTrace(); }

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.mipmap.icon)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon))
					.setContentTitle(title)
					.setContentText(notiMessage)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(0, notificationBuilder.build());
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
}
