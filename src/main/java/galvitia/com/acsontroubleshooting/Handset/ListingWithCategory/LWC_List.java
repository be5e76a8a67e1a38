/*
 * Lists items from a JSON array passed in the DATA intent extra, filters them by name as the user
 * types, and opens LWC_ImageView for a tapped item. loadListData parses the extra into listData
 * and installs a new ListingAdapter. The search watcher replaces that adapter with one over the
 * matching items, and clearing the search parses the extra again. Tapping a title disables the
 * list until onResume re-enables it, and a goHome flag set on AppDelegate makes the screen close
 * on its next resume.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingWithCategory;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class LWC_List extends AppCompatActivity implements View.OnClickListener {

	private ListView listView;
	private ImageView imageBack, imageHome;
	private AppDelegate appDelegate;
	private ListingAdapter adapter;
	private EditText searchInput;
	/**
	 * The search filters from this full parsed list, not from the items of the current adapter.
	 */
	private JSONArray listData;
	/**
	 * Parses DATA again on each call. If parsing fails, the exception is printed and the adapter
	 * already in place is kept.
	 */
	private void loadListData() {
		try {
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {
				listData = new JSONArray(intent.getStringExtra("DATA"));
				adapter = new ListingAdapter(listData);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initViews() {
		imageHome = (ImageView) findViewById(R.id.img_home);
		imageHome.setOnClickListener(this);

		imageBack = (ImageView) findViewById(R.id.img_back);
		imageBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_list);
		searchInput = (EditText) findViewById(R.id.et_search);

		searchInput
				.addTextChangedListener(new TextWatcher() {
					// Keeps the items whose Name, lowercased, contains the lowercased query; for
					// example, "err" matches "Error E1". Items with no Name never match, and each
					// change builds a new adapter from listData.
					public void afterTextChanged(Editable s) {
						if (s.length() > 0) {
							try {
								if (listData != null
										&& listData.length() > 0) {
									JSONArray array = new JSONArray();
									JSONObject json;
									for (int i = 0; i < listData
											.length(); i++) {
										json = new JSONObject(listData
												.getJSONObject(i)
												.toString());
										if (json.has("Name")
												&& ((json.get("Name")
														.toString()
														.toLowerCase()
														.contains(s
																.toString()
																.toLowerCase())) || json
														.get("Name").toString().toLowerCase()
														.equals(s.toString().toLowerCase()))) {
											array.put(json);
										}
									}
									if (array != null) {
										adapter = new ListingAdapter(array);
										listView.setAdapter(adapter);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else{
							// An empty query clears focus, hides the keyboard and restores the
							// full list from the intent.
							searchInput.clearFocus();
							appDelegate.function.hideKeyboard(LWC_List.this);
							loadListData();
						}
					}

					public void beforeTextChanged(CharSequence s,
												  int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s,
											  int start, int before, int count) {
					}
				});

		loadListData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				exitScreen(true);
				break;

			case R.id.img_home:
				// Sets the shared goHome flag before closing, so screens that check it in onResume
				// close as well.
				appDelegate.goHome = true;
				exitScreen(true);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lwc_list);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		appDelegate = (AppDelegate) getApplication();
		initViews();
		appDelegate.trackScreen("HandsetErrorCode");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
			exitScreen(true);
			return true;
		}
		return false;
	}

	/**
	 * Closes only when isForceClose is true; every caller in this screen passes true.
	 */
	private void exitScreen(boolean isForceClose) {
		if (isForceClose) {
			finish();
			overridePendingTransition(R.anim.slideright_in,
					R.anim.slideright_out);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		if (appDelegate.goHome) {
			exitScreen(true);
		}
		// Re-enables the list that an item tap disabled, so taps work again after returning from
		// the image screen.
		listView.setEnabled(true);
	}
	/**
	 * Wraps one JSONArray; filtering creates a new instance rather than changing items.
	 */
	public class ListingAdapter extends BaseAdapter {

		JSONArray items;

		public ListingAdapter(JSONArray array) {
			items = array;
		}

		private class ViewHolder {
			TextView titleView;

			public ViewHolder(View view) {
				titleView = (TextView) view.findViewById(R.id.tv_title);

			}
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.length();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row on each call and binds its title and click listener from the item at
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.lv_listing_layout, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			try {
				final JSONObject item = new JSONObject(items.getJSONObject(
						position).toString());
				if (item.has("Name")) {
					holder.titleView.setText(item.get("Name").toString());
				}
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Block further taps until the screen is resumed; the title's own
							// listener checks it, since a disabled list still passes child clicks.
							if (!listView.isEnabled()) return;
							listView.setEnabled(false);
							// Maps the item's keys to extras: Title to TITLE, ImageFlow to IFLOW,
							// ImageTable to ITABLE, Name to NAME and id to ID, each only when the
							// key exists. For example, {"Name":"E1","id":"7"} yields NAME "E1" and
							// ID "7", with no IFLOW or ITABLE.
							Intent intent = new Intent(LWC_List.this, LWC_ImageView.class);
							if(item.has("Title")) {
								intent.putExtra("TITLE", item.getString("Title").length() > 0 ? item.get("Title").toString() : "");
							}
							if(item.has("ImageFlow")) {
								intent.putExtra("IFLOW", item.getString("ImageFlow").length() > 0 ? item.get("ImageFlow").toString() : "");
							}
							if(item.has("ImageTable")) {
								intent.putExtra("ITABLE", item.getString("ImageTable").length()>0?item.get("ImageTable").toString():"");
							}
							if(item.has("Name")) {
								intent.putExtra("NAME", item.getString("Name").length() > 0 ? item.get("Name").toString() : "");
							}
							if(item.has("id")) {
								intent.putExtra("ID", item.getString("id").length() > 0 ? item.get("id").toString() : "");
							}
							startActivity(intent);
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
