/*
 * Displays one guide image from the intent extras in a zoomable view and lets the user bookmark it
 * or open its related list. initViews wires the views, and loadImage reads TITLE, IFLOW, NAME, ID
 * and DATA and starts the download. A delayed runnable then animates the image into view.
 * Bookmarks are kept as a JSON array in stored BOOKMARK data, each entry holding ID, NAME and
 * IMAGETYPE GENIMAGE; an ID already saved with that type is not added again. The info link opens
 * GeneralListListImage with the DATA array.
 */
package galvitia.com.acsontroubleshooting.GeneralTroubleGuide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvitia.acson.R;
import com.galvitia.function.TouchImageView;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralImageViewActivity extends AppCompatActivity implements View.OnClickListener
{
	private AppDelegate app;
	private ImageView backButton, homeButton;
	private TouchImageView imageView;
	private TextView titleView, infoView;
	/**
	 * Array from the DATA extra. It starts empty, so openList always has an array, and the info
	 * link is shown only when the array is non-empty.
	 */
	private JSONArray listData;
	/**
	 * Read from the intent in loadImage; id and name are what a saved bookmark records.
	 */
	String title, imageUrl, name, id;
	private ImageView bookmarkButton;
	private ProgressDialog progressDialog;

	private void exitScreen(boolean toSlide)
	{
		if ( toSlide == true )
		{
			this.finish();
			overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
		}
	}

	/**
	 * Shows the progress dialog before reading extras. With an image URL, the dialog and the
	 * splash_screen fallback go to download_Image. Without one, the splash image is set and the
	 * dialog is dismissed here. An intent without extras leaves the dialog showing.
	 */
	private void loadImage()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		try
		{
			Intent intent = this.getIntent();
			if ( intent != null )
			{
				if ( intent.getExtras() != null )
				{
					title = intent.getStringExtra("TITLE");
					titleView.setText(title);

					imageUrl = intent.getStringExtra("IFLOW");
					name = intent.getStringExtra("NAME");
					id = intent.getStringExtra("ID");
					// A missing IFLOW shows the splash image like an empty one. DATA must be
					// non-null here; a missing DATA throws and skips the info link.
					if ( imageUrl != null && imageUrl.length() > 0 )
						app.function.download_Image(this, imageUrl, imageView, R.drawable.splash_screen, progressDialog);
					else
					{
						imageView.setImageResource(R.drawable.splash_screen);
						if ( progressDialog != null && progressDialog.isShowing() )
						progressDialog.dismiss();
					}

					String data = intent.getStringExtra("DATA");
					if ( data.length() > 0 )
					{
						listData = new JSONArray(data);
						if ( listData.length() > 0 )
						infoView.setVisibility(View.VISIBLE);
					}
				}				
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void initViews()
	{
		homeButton = (ImageView) findViewById(R.id.img_home);
		homeButton.setOnClickListener(this);
		backButton = (ImageView) findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		imageView = (TouchImageView) findViewById(R.id.img_imageV);
		titleView = (TextView) findViewById(R.id.tv_title);
		bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
		bookmarkButton.setOnClickListener(this);
		infoView = (TextView) findViewById(R.id.tv_info);
		infoView.setOnClickListener(this);

		// Set before loadImage, so listData holds an empty array when DATA is empty or fails to
		// parse.
		listData = new JSONArray();

		loadImage();

		// After 150 ms on the main thread, it starts the zoom_to_full animation and makes the
		// image visible.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if ( GeneralImageViewActivity.this != null )
				{
					Animation slideUp = AnimationUtils.loadAnimation(GeneralImageViewActivity.this, R.anim.zoom_to_full);
					imageView.startAnimation(slideUp);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		},150);
	}

	/**
	 * Sends the whole list as DATA. Each item with a Title overwrites TITLE, so the last titled
	 * item wins: titles A then B send B.
	 */
	public void openList()
	{
		try
		{
			if ( listData != null )
			{
				Intent intent = new Intent(GeneralImageViewActivity.this, GeneralListListImage.class);
				intent.putExtra("DATA", listData.toString());
				for ( int loop = 0; loop < listData.length(); loop++ )
				{
					JSONObject contentJSONObject = new JSONObject(listData.getJSONObject(loop).toString());
					if ( contentJSONObject.has("Title"))
					{
						if ( contentJSONObject.getString("Title").length() > 0 )
						intent.putExtra("TITLE", contentJSONObject.get("Title").toString());
						else
						intent.putExtra("TITLE", "");
					}
				}
				startActivity(intent);
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch ( v.getId() )
		{
			// There is no break: a home tap sets goHome, then falls through to the back case and
			// exits.
			case R.id.img_home:
				app.goHome = true;
			case R.id.img_back:
				exitScreen(true);
				break;
			case R.id.img_bookmark:
				try
				{
					final Dialog dialog;
					final JSONArray bookmarkData;
					// Stored bookmarks are read again on each tap. An empty string means none are
					// saved, which takes the else branch with a new array.
					String savedBookmarks = app.function.getData("BOOKMARK");
					if ( savedBookmarks.equals("") == false )
					{
						bookmarkData = new JSONArray(savedBookmarks);

						final JSONObject bookmark = new JSONObject();
						boolean isBookmarked = false;
						// An entry with the same ID and type GENIMAGE counts as a duplicate and
						// gets an alert instead of the dialog.
						for ( int loop = 0; loop < bookmarkData.length(); loop++ )
						{
							JSONObject savedBookmark = new JSONObject(bookmarkData.getJSONObject(loop).toString());
							if ( savedBookmark.has("ID") && savedBookmark.has("IMAGETYPE") )
							{
								if ( savedBookmark.getString("ID").equals(id) && savedBookmark.getString("IMAGETYPE").equals("GENIMAGE") ) {
									app.function.alertDialog(GeneralImageViewActivity.this, "You have already bookmarked this image.");
									isBookmarked = true;
									break;
								}
							}
						}
						if ( isBookmarked ){
							// This break leaves the switch, so dialog.show is skipped.
							break;
						}
						dialog = new Dialog(this);
						dialog.setContentView(R.layout.custom_dialog);
						dialog.setTitle("Save Bookmark");
						final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
						// The field is pre-filled with the item's name, so the user can keep it or
						// edit it.
						nameInput.setText(name);
						final Dialog finalDialog = dialog;

						Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
						saveButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									// If the field is emptied, the original name is saved instead.
									if ( nameInput.getText().length() > 0 )
									{
										bookmark.put("ID", id);
										bookmark.put("NAME", nameInput.getText().toString());
										bookmark.put("IMAGETYPE", "GENIMAGE");
										bookmarkData.put(bookmark);
										finalDialog.dismiss();
									}
									else
									{
										bookmark.put("ID", id);
										bookmark.put("NAME", name);
										bookmark.put("IMAGETYPE", "GENIMAGE");
										bookmarkData.put(bookmark);
										finalDialog.dismiss();
									}
								}
								catch ( Exception e )
								{
									e.printStackTrace();
								}
								// The whole array, old entries plus the new one, is written back
								// as the BOOKMARK text.
								app.function.updateData("BOOKMARK", bookmarkData.toString());
								app.function.alertDialog(GeneralImageViewActivity.this, "You have bookmarked this image.");
							}
						});
						Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
						cancelButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finalDialog.dismiss();
							}
						});
					}
					else
					{
						// With no saved bookmarks the dialog is the same, but the new entry
						// becomes the array's first element.
						bookmarkData = new JSONArray();
						final JSONObject bookmark = new JSONObject();

						dialog = new Dialog(this);
						dialog.setContentView(R.layout.custom_dialog);
						dialog.setTitle("Save Bookmark");
						final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
						nameInput.setText(name);
						final Dialog finalDialog = dialog;

						Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
						saveButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try
								{
									if ( nameInput.getText().length() > 0 )
									{
										bookmark.put("ID", id);
										bookmark.put("NAME", nameInput.getText().toString());
										bookmark.put("IMAGETYPE", "GENIMAGE");
										bookmarkData.put(bookmark);
										finalDialog.dismiss();
									}
									else
									{
										bookmark.put("ID", id);
										bookmark.put("NAME", name);
										bookmark.put("IMAGETYPE", "GENIMAGE");
										bookmarkData.put(bookmark);
										finalDialog.dismiss();
									}
								}
								catch ( Exception e )
								{
									e.printStackTrace();
								}
								app.function.updateData("BOOKMARK", bookmarkData.toString());
								app.function.alertDialog(GeneralImageViewActivity.this, "You have bookmarked this image.");
							}
						});
						Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
						cancelButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finalDialog.dismiss();
							}
						});


					}
					// Reached from both branches; a duplicate never gets here.
					dialog.show();
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
				break;
			case R.id.tv_info:
				openList();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_imageview);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		app = (AppDelegate) this.getApplication();
		initViews();

		app.trackScreen("GeneralTroubleshootingGuide");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
		{
			exitScreen(true);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// goHome set by a home tap in a later screen closes this one when it comes back into view.
		if ( app.goHome )
			exitScreen(true);
	}
}
