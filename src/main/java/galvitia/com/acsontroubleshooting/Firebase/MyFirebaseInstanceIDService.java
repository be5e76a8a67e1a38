/*
 * Receives Firebase token refresh callbacks, reads the current registration token from
 * FirebaseInstanceId, logs it and passes it to the application object's updatePushToken, so the
 * app holds the newest push token.
 */
package galvitia.com.acsontroubleshooting.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import galvitia.com.acsontroubleshooting.AppDelegate;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	private AppDelegate app;

	@Override
	public void onTokenRefresh()
	{
		//Getting registration token
		app = (AppDelegate) getApplication();
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		//Displaying token on logcat
		Log.d("PT_TOKEN", "Refreshed token: " + refreshedToken);
		app.updatePushToken(refreshedToken);
	}
}
