/*
 * Shows one list item's flow image, with an optional table image and a bookmark action. onCreate
 * wires the views, and loadIntentData reads the item's title, name, id and image URLs from the
 * launching intent and starts the flow image download. A short delayed zoom animation then reveals
 * the flow image. Which of the two image views is visible acts as the screen's state: back
 * handling, the table toggle and the bookmark type all branch on it. Bookmarks persist as one JSON
 * array string under the BOOKMARK key, read with getData and written back whole with updateData.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingWithCategory;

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

public class LWC_ImageView extends AppCompatActivity implements
		View.OnClickListener {

	private AppDelegate appDelegate;
	private ImageView imageBack, imageBookmark, imageHome;
	private TextView titleText, viewTableButton;
	private TouchImageView flowImageView, tableImageView;
	/**
	 * Filled from intent extras by loadIntentData; itemId and itemName become the ID and the
	 * default NAME of a saved bookmark.
	 */
	String title, imageFlowUrl, imageTableUrl, itemName,itemId;



	/**
	 * With isForceClose the screen closes at once. Otherwise back is stepwise: a step from the
	 * table image returns to the flow image, and only a step taken while the flow image is showing
	 * closes the screen.
	 */
	private void handleBack(boolean isForceClose) {
		if (isForceClose) {
			finish();
			overridePendingTransition(R.anim.slideright_in,
					R.anim.slideright_out);
		} else {
			// Leave the table image first, then close from the flow image
			if (tableImageView.getVisibility() == View.VISIBLE) {
				// The View Table button is shown again here because opening the table hid it;
				// without this the user could not reopen the table.
				tableImageView.setVisibility(View.GONE);
				flowImageView.setVisibility(View.VISIBLE);
				viewTableButton.setVisibility(View.VISIBLE);
				return;
			} else if (flowImageView.getVisibility() == View.VISIBLE) {

				finish();
				overridePendingTransition(R.anim.slideright_in,
						R.anim.slideright_out);
			}
		}

	}

	/**
	 * Created in loadIntentData and handed to download_Image for both the flow download and the
	 * later table download.
	 */
	private ProgressDialog	progressDialog;
	/**
	 * Expects the IFLOW and ITABLE extras. An exception at any step is printed, and the fields
	 * after that step stay unset.
	 */
	private void loadIntentData() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();

		try {
			Intent intent = getIntent();
			if (intent != null && intent.getExtras() != null) {

				title = intent.getStringExtra("TITLE");
				titleText.setText(title);
				imageFlowUrl = intent.getStringExtra("IFLOW");
				itemName=intent.getStringExtra("NAME");
				itemId=intent.getStringExtra("ID");
				// An empty IFLOW starts no download, so the splash drawable is shown and the
				// progress dialog is dismissed here instead.
				if(imageFlowUrl.length()>0)
				appDelegate.function.download_Image(this, imageFlowUrl, flowImageView, R.drawable.splash_screen,progressDialog);
				else {
					flowImageView.setImageResource(R.drawable.splash_screen);
					if(progressDialog!=null && progressDialog.isShowing())progressDialog.dismiss();
				}
				imageTableUrl = intent.getStringExtra("ITABLE");
				// The View Table button is made visible here only when ITABLE is non-empty.
				if(imageTableUrl.length()>0)
					viewTableButton.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds every view and attaches click handling before loadIntentData runs, because loading
	 * writes into the title and image views.
	 */
	public void initViews() {
		imageHome = (ImageView) findViewById(R.id.img_home);
		imageHome.setOnClickListener(this);


		imageBack = (ImageView) findViewById(R.id.img_back);
		imageBack.setOnClickListener(this);

		viewTableButton = (TextView) findViewById(R.id.tv_viewTable);
		viewTableButton.setOnClickListener(this);
		flowImageView = (TouchImageView) findViewById(R.id.img_imageV);
		tableImageView = (TouchImageView) findViewById(R.id.img_imageT);
		titleText = (TextView) findViewById(R.id.tv_title);
		imageBookmark=(ImageView)findViewById(R.id.img_bookmark);
		imageBookmark.setOnClickListener(this);

		loadIntentData();
		// The Handler is created on the main thread during onCreate, so the zoom animation and the
		// reveal of the flow image run there 150 ms after setup.
		new  Handler().postDelayed(new Runnable(){

			@Override
			public void run() {

				if(LWC_ImageView.this!=null)
				{
					Animation animation = AnimationUtils.loadAnimation(LWC_ImageView.this, R.anim.zoom_to_full);
					flowImageView.startAnimation(animation);
					flowImageView.setVisibility(View.VISIBLE);
				}



			}

		}, 150);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				handleBack(false);
				break;

			case R.id.img_home:
				// Sets the shared goHome flag before closing, so other screens that check it in
				// onResume also close when they come back to the front.
				appDelegate.goHome = true;
				handleBack(true);
				break;

			// Swaps to the table image and starts its download on every tap, reusing the progress
			// dialog created in loadIntentData. An empty table URL shows the splash drawable
			// instead.
			case R.id.tv_viewTable:
				flowImageView.setVisibility(View.GONE);
				viewTableButton.setVisibility(View.GONE);
				tableImageView.setVisibility(View.VISIBLE);
				if(imageTableUrl.length()>0)
					appDelegate.function.download_Image(this, imageTableUrl, tableImageView, R.drawable.splash_screen,progressDialog);
				else {
					tableImageView.setImageResource(R.drawable.splash_screen);

				}
				break;

			// Bookmarks the image currently shown, typed IMAGEFLOW for the flow view or IMAGETABLE
			// for the table view. If an entry with the same ID and type is already stored, an
			// alert is shown and the switch is left before any dialog is built. When nothing is
			// stored yet, a new array is started instead.
			case R.id.img_bookmark:
				try {
					String bookmarkArrayData = appDelegate.function.getData("BOOKMARK")
							;
					final Dialog dialog;
					if (!bookmarkArrayData.equals("")) {
						final JSONArray bookmarkArray = new JSONArray(bookmarkArrayData);
						final JSONObject bookmark = new JSONObject();

						JSONObject json;
						boolean isBookmarkExist = false;
						for (int i = 0; i < bookmarkArray.length(); i++) {
							json = new JSONObject(bookmarkArray.getJSONObject(i).toString());
							// Entries lacking ID or IMAGETYPE are ignored by the duplicate check.
							// For example, a stored {"ID":"7","IMAGETYPE":"IMAGEFLOW"} blocks a
							// flow bookmark for item 7 but not a table bookmark for the same item.
							if (json.has("ID") &&json.has("IMAGETYPE")) {
								if(flowImageView.getVisibility()==View.VISIBLE){
									if (json.getString("ID").equals(itemId)&&(json.getString("IMAGETYPE").equals("IMAGEFLOW"))) {
										isBookmarkExist = true;
										appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
										break;
									}
								}
								else if(tableImageView.getVisibility()==View.VISIBLE){
									if (json.getString("ID").equals(itemId)&&(json.getString("IMAGETYPE").equals("IMAGETABLE"))) {
										isBookmarkExist = true;
										appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
										break;
									}
								}

							}
						}
						if (!isBookmarkExist) {
							if(flowImageView.getVisibility()==View.VISIBLE){
								dialog = new Dialog(this);
								dialog.setContentView(R.layout.custom_dialog);
								dialog.setTitle("Save Bookmark");
								// The name field is prefilled with itemName and can be edited
								// before saving.
								final EditText editText = (EditText) dialog.findViewById(R.id.et_bookmark);
								editText.setText(itemName);
								Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
								saveButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {

											// If the user empties the name field, NAME falls back
											// to itemName.
											if (editText.getText().length() > 0) {
												bookmark.put("ID", itemId);
												bookmark.put("NAME", editText.getText().toString());
												bookmark.put("IMAGETYPE", "IMAGEFLOW");
												bookmarkArray.put(bookmark);
												dialog.dismiss();
											} else {
												bookmark.put("ID", itemId);
												bookmark.put("NAME", itemName);
												bookmark.put("IMAGETYPE", "IMAGEFLOW");
												bookmarkArray.put(bookmark);
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										// The whole array, including the new entry, is written
										// back as one string that replaces the stored BOOKMARK
										// value.
										appDelegate.function.updateData("BOOKMARK", bookmarkArray.toString());
										appDelegate.function.alertDialog(LWC_ImageView.this, "You have bookmarked this image.");

									}
								});
								Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
								cancelButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}

							else if(tableImageView.getVisibility()==View.VISIBLE) {
								dialog = new Dialog(this);
								dialog.setContentView(R.layout.custom_dialog);
								dialog.setTitle("Save Bookmark");
								final EditText editText = (EditText) dialog.findViewById(R.id.et_bookmark);
								editText.setText(itemName);
								Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
								saveButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {

											if (editText.getText().length() > 0) {
												bookmark.put("ID", itemId);
												bookmark.put("NAME", editText.getText().toString());
												bookmark.put("IMAGETYPE", "IMAGETABLE");
												bookmarkArray.put(bookmark);
												dialog.dismiss();
											} else {
												bookmark.put("ID", itemId);
												bookmark.put("NAME", itemName);
												bookmark.put("IMAGETYPE", "IMAGETABLE");
												bookmarkArray.put(bookmark);
												dialog.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										appDelegate.function.updateData("BOOKMARK", bookmarkArray.toString());
										appDelegate.function.alertDialog(LWC_ImageView.this, "You have bookmarked this image.");

									}
								});
								Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
								cancelButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
							else {
								// Neither image is visible, so the switch is left without building
								// a dialog.
								break;
							}


						}
						else {
							// The bookmark already exists and its alert has been shown, so no save
							// dialog is built.
							break;
						}
					} else {
						// No stored bookmarks yet, so the first save writes an array with one
						// entry.
						final JSONArray bookmarkArray = new JSONArray();

						final JSONObject bookmark = new JSONObject();
						if(flowImageView.getVisibility()==View.VISIBLE) {
							dialog = new Dialog(this);
							dialog.setContentView(R.layout.custom_dialog);
							dialog.setTitle("Save Bookmark");
							final EditText editText = (EditText) dialog.findViewById(R.id.et_bookmark);
							editText.setText(itemName);
							Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
							saveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (editText.getText().length() > 0) {
											bookmark.put("ID", itemId);
											bookmark.put("NAME", editText.getText().toString());
											bookmark.put("IMAGETYPE", "IMAGEFLOW");
											bookmarkArray.put(bookmark);
											dialog.dismiss();
										} else {
											bookmark.put("ID", itemId);
											bookmark.put("NAME", itemName);
											bookmark.put("IMAGETYPE", "IMAGEFLOW");
											bookmarkArray.put(bookmark);
											dialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									appDelegate.function.updateData("BOOKMARK", bookmarkArray.toString());
									appDelegate.function.alertDialog(LWC_ImageView.this, "You have bookmarked this image.");

								}
							});
							Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

						}
						else	if(tableImageView.getVisibility()==View.VISIBLE) {
							dialog = new Dialog(this);
							dialog.setContentView(R.layout.custom_dialog);
							dialog.setTitle("Save Bookmark");
							final EditText editText = (EditText) dialog.findViewById(R.id.et_bookmark);
							editText.setText(itemName);
							Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
							saveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (editText.getText().length() > 0) {
											bookmark.put("ID", itemId);
											bookmark.put("NAME", editText.getText().toString());
											bookmark.put("IMAGETYPE", "IMAGETABLE");
											bookmarkArray.put(bookmark);
											dialog.dismiss();
										} else {
											bookmark.put("ID", itemId);
											bookmark.put("NAME", itemName);
											bookmark.put("IMAGETYPE", "IMAGETABLE");
											bookmarkArray.put(bookmark);
											dialog.dismiss();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									appDelegate.function.updateData("BOOKMARK", bookmarkArray.toString());
									appDelegate.function.alertDialog(LWC_ImageView.this, "You have bookmarked this image.");

								}
							});
							Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

						}
						else {
							break;
						}
					}
					// Every path that reaches this line has assigned dialog; the paths that build
					// no dialog leave the switch through a break above.
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		// Portrait is locked only below Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// appDelegate must be set before initViews, because loading the intent data calls
		// appDelegate.function.
		appDelegate = (AppDelegate) getApplication();
		initViews();
		appDelegate.trackScreen("HandsetErrorCode");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// The back key is consumed and routed through the same stepwise handleBack as the
		// on-screen back image.
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN) {
			handleBack(false);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If goHome was set while this screen was covered, it closes as soon as it resumes.
		if (appDelegate.goHome) {
			handleBack(true);
		}
	}
}
