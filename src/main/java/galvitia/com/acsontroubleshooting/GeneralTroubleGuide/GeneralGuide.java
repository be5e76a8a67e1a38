/*
 * Shows the general troubleshooting guide as a list, built from cached GENERAL data or fetched
 * from the server when no cache exists. A fetch posts on a background thread under a token kept in
 * pendingRequests. Meanwhile pollRunnable, on the main-thread handler, checks each pending token
 * once a second. A successful reply is stored with updateData, and loadData then rebuilds the list
 * from the cache. pollPaused is a one-shot stop flag: the next poll run clears it and does not
 * reschedule. Tapping an item opens GeneralListImage for a non-empty sub-list, otherwise
 * GeneralImageViewActivity.
 */
package galvitia.com.acsontroubleshooting.GeneralTroubleGuide;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppDelegate;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralGuide extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private AppDelegate app;
	private ListView listView;
	/**
	 * Parsed from the cache's Data key. It stays null until a cache holds Data, and while null
	 * getCount is 0 and item taps do nothing.
	 */
	private JSONArray guideData;
	private GuideAdapter adapter;
	private ImageView backButton, homeButton;

	//NETWORKING PROCEDURES RESOURCES START
	private Handler handler;
	/**
	 * Tokens of posted requests that still await a reply. The fetch thread adds them, and
	 * pollRunnable reads and removes them on the main thread.
	 */
	private Vector pendingRequests;
	private ProgressDialog progressDialog;
	boolean pollPaused = false;
	public Runnable pollRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// A set flag is used up here: the run clears it and returns without rescheduling,
			// which ends the polling loop.
			if (pollPaused)
			{
				pollPaused = false;
				return;
			}
			// In each getResponse result, element 0 is the reply body or NODATA or ERROR, and
			// element 1 is logged on failure and compared with the GENERAL endpoint in
			// handleResponse. A NODATA token stays queued for the next pass.
			for (int loop = 0; loop < pendingRequests.size(); loop++)
			{
				Vector vctReturn = app.function.networkPost.getResponse(pendingRequests.elementAt(loop).toString());
				if (vctReturn.elementAt(0).toString().equals("NODATA") == false && vctReturn.elementAt(0).toString().equals("ERROR") == false)
				{
					handleResponse(vctReturn);
					pendingRequests.removeElementAt(loop);
				}
				else if (vctReturn.elementAt(0).toString().equals("ERROR"))
				{
					Log.v("NETWORKREQUEST", "FAIL:" + vctReturn.elementAt(1).toString());
					pendingRequests.removeElementAt(loop);

					if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
					// The error stops polling: this run still reschedules itself, but the next run
					// sees the flag and returns.
					pollPaused = true;
				}
			}
			// Re-posts itself every second, even with no pending requests, until a run finds
			// pollPaused set or onPause removes it.
			handler.postDelayed(pollRunnable, 1 * 1000);
		}
	};

	/**
	 * Parses the reply as JSON and acts on the first key found, in order. noprocess is ignored.
	 * error shows its message in an alert. Data from the GENERAL endpoint is cached and shown. A
	 * reply that is not JSON is only printed.
	 */
	private void handleResponse(Vector vctReturn)
	{
		if (progressDialog != null && progressDialog.isShowing())
		progressDialog.dismiss();
		Log.v("NETWORKREQUEST: ", vctReturn.elementAt(1).toString() + ":::" + vctReturn.elementAt(0).toString() + ":::");
		try
		{
			JSONObject objAllResult = new JSONObject(vctReturn.elementAt(0).toString());
			if (objAllResult.has("noprocess") == true)
			{
				return;
			}
			if (objAllResult.has("error") == true)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Alert");
				builder.setMessage(objAllResult.get("error").toString());
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}).show();
				return;
			}
			if (objAllResult.has("Data") == true)
			{
				if (vctReturn.elementAt(1).toString().equals(app.function.htAppInfo.get("GENERAL").toString()))
				{
					// Once the cache is filled, loadData builds the list instead of fetching
					// again. The flag ends the poll at its next run.
					pollPaused = true;
					try
					{
						app.function.updateData("GENERAL", vctReturn.elementAt(0).toString());
						loadData();
					}
					catch ( Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	//NETWORKING PROCEDURES RESOURCES END

	private void exitScreen(boolean toSlide)
	{
		// Finishes with a slide-right transition; false does nothing.
		if ( toSlide == true )
		{
			this.finish();
			overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
		}
	}

	/**
	 * Shows a progress dialog, which handleResponse or an ERROR poll dismisses. It then posts from
	 * a separate thread so the network call stays off the main thread. The token is queued before
	 * posting so the poll can match the reply.
	 */
	private void fetchGuideData()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		Thread actThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String token = app.function.networkPost.createNetworkToken();
					pendingRequests.add(token);
					JSONObject params = new JSONObject();

					// All parameters are fixed values apart from the app version.
					params.put("settingIndex", "0000-00-00 00:00:00");
					params.put("__pull", "1496051546");
					params.put("__pull_1", "1496051551");
					params.put("version", app.function.getAppVersion(GeneralGuide.this));
					app.function.networkPost.postMethod(app.function.htAppInfo.get("url").toString(), app.function.htAppInfo.get("GENERAL").toString(), params, token);
					app.function.displayLongtext("NETWORKREQUEST", "URL: " + app.function.htAppInfo.get("url").toString());
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		});
		actThread.start();
	}

	/**
	 * With an empty cache, it starts the poll and fetches when online, or shows an alert when
	 * offline. Otherwise it parses the cached string and shows its Data array. Cached JSON without
	 * Data leaves the list as it was.
	 */
	private void loadData()
	{
		String cachedData = app.function.getData("GENERAL");
		if ( cachedData.equals("") )
		{
			if ( app.function.isConnect(this) ) {
				handler.post(pollRunnable);
				// Clearing the flag after posting still works, because the posted runnable only
				// runs after this main-thread call returns.
				pollPaused = false;
				fetchGuideData();
			}
			else {
				app.function.alertDialog(this, "No internet connection.");
			}
		}
		else
		{
			try
			{
				JSONObject json = new JSONObject(cachedData);
				if ( json.has("Data") )
				{
					guideData = new JSONArray(json.get("Data").toString());
					adapter = new GuideAdapter();
					listView.setAdapter(adapter);
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
	}

	public void initViews()
	{
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(this);

		homeButton = (ImageView) findViewById(R.id.img_home);
		homeButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		loadData();
	}

	@Override
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
			case R.id.img_back:
				exitScreen(true);
				break;
			case R.id.img_home:
				app.goHome = true;
				exitScreen(true);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_guide);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// handler and pendingRequests must exist before initViews, because initViews calls
		// loadData, which may post the poll and queue a request.
		app = (AppDelegate) this.getApplication();
		handler = new Handler();
		pendingRequests = new Vector();

		initViews();
		app.trackScreen("GeneralTroubleshootingGuide");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			if ( guideData != null )
			{
				// An item opens a screen only when linksData holds a "General Troubleshooting
				// Guide 2" array. A non-empty array goes to GeneralListImage, and an empty one
				// goes to GeneralImageViewActivity with the item's own Title, Image, id and Name.
				JSONObject guideJSONObject = new JSONObject(guideData.getJSONObject(position).toString());
				JSONObject jsonLinksData;
				if ( guideJSONObject.has("linksData") )
				{
					jsonLinksData = new JSONObject(guideJSONObject.get("linksData").toString());
					if ( jsonLinksData.has("General Troubleshooting Guide 2") )
					{
						JSONArray guideList = new JSONArray(jsonLinksData.get("General Troubleshooting Guide 2").toString());
						Intent intent;
						if ( guideList.length() > 0 )
						{
							intent = new Intent(GeneralGuide.this, GeneralListImage.class);
							intent.putExtra("DATA", guideList.toString());

							if ( guideJSONObject.has("Title"))
							{
								if ( guideJSONObject.getString("Title").length() > 0 )
								intent.putExtra("TITLE", guideJSONObject.get("Title").toString());
								else
								intent.putExtra("TITLE", "");
							}
							
						}
						else
						{
							intent = new Intent(GeneralGuide.this, GeneralImageViewActivity.class);
							if ( guideJSONObject.has("Title"))
							{
								if ( guideJSONObject.getString("Title").length() > 0 )
								intent.putExtra("TITLE", guideJSONObject.get("Title").toString());
								else
								intent.putExtra("TITLE", "");
							}
							if ( guideJSONObject.has("Image"))
							{
								if ( guideJSONObject.getString("Image").length() > 0 )
								intent.putExtra("IFLOW", guideJSONObject.get("Image").toString());
								else
								intent.putExtra("IFLOW", "");
							}
							if ( guideJSONObject.has("id"))
							{
								if ( guideJSONObject.getString("id").length() > 0 )
									intent.putExtra("ID", guideJSONObject.get("id").toString());
								else
									intent.putExtra("ID", "");
							}
							if ( guideJSONObject.has("Name") )
							{
								if ( guideJSONObject.getString("Name").length() > 0 ) {
									intent.putExtra("NAME", guideJSONObject.get("Name").toString());
								}
								else {
									intent.putExtra("NAME", "");
								}
							}
							// DATA is always set here, since GeneralImageViewActivity calls
							// length() on it; an empty value means there is no info list.
							intent.putExtra("DATA", "");
						}

						// Disabled only as a screen opens, to block repeat taps until onResume.
						listView.setEnabled(false);
						startActivity(intent);
					}
				}
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through exitScreen, so it uses the same slide transition as the back button.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
		{
			exitScreen(true);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ( handler != null )
		{
			// Pausing also stops any running poll, so a response that arrives later is not
			// processed until onResume restarts it.
			pollPaused = true;
			handler.removeCallbacks(pollRunnable);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// If a home tap here or in a later screen set goHome, this screen closes as soon as it is
		// visible again.
		if ( app.goHome )
			exitScreen(true);
		listView.setEnabled(true);
		// onPause stopped the poll; a request still pending is polled again.
		if ( !pendingRequests.isEmpty() )
		{
			pollPaused = false;
			handler.removeCallbacks(pollRunnable);
			handler.post(pollRunnable);
		}
	}

	/**
	 * Shows each item's Name in a row. getItem and getItemId return null and 0, because taps index
	 * guideData by position directly.
	 */
	public class GuideAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			if ( guideData != null )
				return guideData.length();
			else
				return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Inflates a new row on every call and ignores convertView. An item without Name keeps
			// the layout's default text.
			convertView = inflater.inflate(R.layout.lv_listing_layout, parent, false);
			ViewHolder viewHolder = new ViewHolder(convertView);
			try
			{
				JSONObject contentJSONObject = new JSONObject(guideData.getJSONObject(position).toString());
				if ( contentJSONObject.has("Name") )
				{
					viewHolder.title.setText(contentJSONObject.get("Name").toString());
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView title;

			public ViewHolder(View view)
			{
				title = (TextView) view.findViewById(R.id.tv_title);
			}
		}
	}
}
