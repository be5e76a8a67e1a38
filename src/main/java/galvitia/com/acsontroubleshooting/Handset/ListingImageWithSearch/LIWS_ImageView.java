/*
 * Shows a full-screen image with an optional second table image, using the title, image sources,
 * name and id read from the launching Intent. onCreate sets the layout and appDelegate, then
 * initViews binds the views and calls loadIntentData, which starts loading the flow image, and
 * schedules a delayed zoom that reveals imageView. Which of the two TouchImageViews is visible is
 * the screen's working state: back, the table button and the bookmark check all branch on it.
 * Bookmarks are stored as one JSON array string under the key BOOKMARK, each entry holding ID,
 * NAME and IMAGETYPE, while the shared goHome flag on appDelegate closes this screen on home or on
 * resume.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingImageWithSearch;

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

public class LIWS_ImageView extends AppCompatActivity implements
		View.OnClickListener {

	private AppDelegate appDelegate;

	private ImageView backButton;
	/**
	 * The two views take turns: the table button hides imageView and shows tableImageView, and
	 * back reverses that swap.
	 */
	private TouchImageView tableImageView, imageView;
	private TextView viewTableButton, titleView;
	private ImageView homeButton;
	private ProgressDialog progressDialog;

	private ImageView bookmarkButton;

	/**
	 * Filled from the extras TITLE, IFLOW, ITABLE, NAME and ID; imageFlow and imageTable are
	 * handed to download_Image, and id together with the visible view identifies a bookmark.
	 */
	String title, imageFlow, imageTable, name,id;

	/**
	 * With fromHome set, it always closes with the slide-right transition. Otherwise it steps back
	 * one level: from the table image to the flow image, re-showing the table button, and only
	 * closes when the flow image is already visible. If neither image is visible, back does
	 * nothing.
	 */
	private void handleBack(boolean fromHome) {
		if (fromHome) {
			finish();
			overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
		} else {
			if (tableImageView.getVisibility() == View.VISIBLE) {
				tableImageView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				viewTableButton.setVisibility(View.VISIBLE);
			} else {
				if (imageView.getVisibility() == View.VISIBLE) {
					finish();
					overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Shows a Loading progress dialog before reading extras. The whole read sits in one try, so a
	 * null extra makes length() throw and the catch stops the reading at that point.
	 */
	private void loadIntentData() {
		progressDialog = new ProgressDialog(LIWS_ImageView.this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		try {
			Intent i = getIntent();
			if (i != null) {
				if (i.getExtras() != null) {
					title = i.getStringExtra("TITLE");
					titleView.setText(title);
					imageFlow = i.getStringExtra("IFLOW");
					// A non-empty IFLOW is loaded into imageView with the splash drawable and the
					// progress dialog passed along; an empty one shows the splash drawable and
					// dismisses the dialog here, since no load starts.
					if (imageFlow.length() > 0) {
						appDelegate.function.download_Image(LIWS_ImageView.this,imageFlow, imageView, R.drawable.splash_screen, progressDialog);
					} else {
						imageView.setImageResource(R.drawable.splash_screen);
						progressDialog.dismiss();
					}

					imageTable = i.getStringExtra("ITABLE");
					name = i.getStringExtra("NAME");
					id = i.getStringExtra("ID");
					// The table button only appears when there is a table image to show.
					if (imageTable.length() > 0) {
						viewTableButton.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs setContentView and appDelegate to be set first, because loadIntentData writes to these
	 * views and calls appDelegate.function.
	 */
	public void initViews() {

		homeButton = findViewById(R.id.img_home);
		homeButton.setOnClickListener(this);

		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		viewTableButton = findViewById(R.id.tv_viewTable);
		viewTableButton.setOnClickListener(this);

		imageView = findViewById(R.id.img_imageV);
		tableImageView = findViewById(R.id.img_imageT);
		titleView = findViewById(R.id.tv_title);
		bookmarkButton=findViewById(R.id.img_bookmark);
		bookmarkButton.setOnClickListener(this);

		loadIntentData();

		// The Handler posts to the current thread's queue, here the main thread; after 150 ms
		// imageView gets the zoom_to_full animation and is made visible, whether or not its image
		// has finished loading.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (LIWS_ImageView.this != null) {
					Animation movezoom = AnimationUtils.loadAnimation(
							LIWS_ImageView.this, R.anim.zoom_to_full);
					imageView.startAnimation(movezoom);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}, 150);
		
	}

	/**
	 * Home sets the shared flag goHome before closing, so that onResume of other screens that check the
	 * flag can close too.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_home:
			appDelegate.goHome = true;
			handleBack(true);
			break;
		case R.id.img_back:
			handleBack(false);
			break;
		// Swaps to the table image and starts loading ITABLE into tableImageView on every tap, or
		// shows the splash drawable when ITABLE is empty.
		case R.id.tv_viewTable:
			imageView.setVisibility(View.GONE);
			viewTableButton.setVisibility(View.GONE);
			tableImageView.setVisibility(View.VISIBLE);

			if (imageTable.length() > 0) {
				appDelegate.function.download_Image(LIWS_ImageView.this,imageTable,tableImageView,R.drawable.splash_screen,progressDialog);
			} else {
				tableImageView.setImageResource(R.drawable.splash_screen);
			}
			break;

			// An empty stored string means no bookmarks exist yet and takes the else branch, which
			// starts a fresh array; otherwise the stored array is parsed and checked for a
			// duplicate.
			case R.id.img_bookmark:
				try {
					String savedBookmark = appDelegate.function.getData("BOOKMARK");
					if (!savedBookmark.equals("")) {
					boolean isBookmarked = false;
					JSONArray array = new JSONArray(savedBookmark);
					final JSONObject bookmarkObj=new JSONObject();
					// A duplicate is an entry with the same ID whose IMAGETYPE matches the visible
					// view: IMAGEFLOW for imageView, IMAGETABLE for tableImageView. Entries
					// lacking either key are skipped. Example: stored
					// [{"ID":"7","IMAGETYPE":"IMAGEFLOW"}] with id "7" blocks saving the flow
					// image but still allows saving the table image.
					for (int i=0;i<array.length();i++){
						JSONObject object=new JSONObject((array.getJSONObject(i)).toString());
						if (object.has("ID")&&object.has("IMAGETYPE")){
							if (imageView.getVisibility()==View.VISIBLE){
								if ((object.getString("ID").equals(id))&&(object.getString("IMAGETYPE").equals("IMAGEFLOW"))){
									appDelegate.function.alertDialog(LIWS_ImageView.this, "You have already bookmarked this image.");
									isBookmarked = true;
									break;
								}
							}else if (tableImageView.getVisibility()==View.VISIBLE){
								if ((object.getString("ID").equals(id))&&(object.getString("IMAGETYPE").equals("IMAGETABLE"))){
									appDelegate.function.alertDialog(LIWS_ImageView.this, "You have already bookmarked this image.");
									isBookmarked = true;
									break;
								}
							}
						}
					}
					// No duplicate found: opens custom_dialog pre-filled with name; save appends a
					// new entry to the parsed array and writes the whole array back.
					if (isBookmarked==false) {
						if (imageView.getVisibility()==View.VISIBLE) {
							final Dialog bookmarkDialog = new Dialog(LIWS_ImageView.this);
							bookmarkDialog.setContentView(R.layout.custom_dialog);
							bookmarkDialog.setTitle("Save Bookmark");
							final EditText editText = bookmarkDialog.findViewById(R.id.et_bookmark);
							editText.setText(name);
							Button saveButton = bookmarkDialog.findViewById(R.id.btn_save);
							saveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// An empty text box falls back to the NAME extra, so a
										// saved entry always carries a name from one source or the
										// other.
										if (editText.getText().length() > 0) {
											bookmarkObj.put("ID", id);
											bookmarkObj.put("NAME", editText.getText().toString());
											bookmarkObj.put("IMAGETYPE", "IMAGEFLOW");
											array.put(bookmarkObj);
										} else {
											bookmarkObj.put("ID", id);
											bookmarkObj.put("NAME", name);
											bookmarkObj.put("IMAGETYPE", "IMAGEFLOW");
											array.put(bookmarkObj);
										}
										bookmarkDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Runs after the try, so the array is written and the
									// confirmation shown even when building the entry threw.
									appDelegate.function.updateData("BOOKMARK", array.toString());
									appDelegate.function.alertDialog(LIWS_ImageView.this, "You have bookmarked this image.");
								}
							});

							Button cancelButton = bookmarkDialog.findViewById(R.id.btn_cancel);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									bookmarkDialog.dismiss();
								}
							});
							bookmarkDialog.show();
						}
						else if (tableImageView.getVisibility()==View.VISIBLE) {
							final Dialog bookmarkDialog = new Dialog(LIWS_ImageView.this);
							bookmarkDialog.setContentView(R.layout.custom_dialog);
							bookmarkDialog.setTitle("Save Bookmark");
							final EditText editText = bookmarkDialog.findViewById(R.id.et_bookmark);
							editText.setText(name);
							Button saveButton = bookmarkDialog.findViewById(R.id.btn_save);
							saveButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										if (editText.getText().length() > 0) {
											bookmarkObj.put("ID", id);
											bookmarkObj.put("NAME", editText.getText().toString());
											bookmarkObj.put("IMAGETYPE", "IMAGETABLE");
											array.put(bookmarkObj);
										} else {
											bookmarkObj.put("ID", id);
											bookmarkObj.put("NAME", name);
											bookmarkObj.put("IMAGETYPE", "IMAGETABLE");
											array.put(bookmarkObj);
										}
										bookmarkDialog.dismiss();
									} catch (Exception e) {
										e.printStackTrace();
									}
									appDelegate.function.updateData("BOOKMARK", array.toString());
									appDelegate.function.alertDialog(LIWS_ImageView.this, "You have bookmarked this image.");
								}
							});

							Button cancelButton = bookmarkDialog.findViewById(R.id.btn_cancel);
							cancelButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									bookmarkDialog.dismiss();
								}
							});
							bookmarkDialog.show();
						}
					}
					}
					else {
                    // No stored bookmarks yet, so the first save writes a one-element array under
                    // BOOKMARK.
                    final JSONArray array = new JSONArray();
                    final JSONObject bookmarkObj=new JSONObject();
                    if (imageView.getVisibility()==View.VISIBLE) {
                        final Dialog bookmarkDialog = new Dialog(LIWS_ImageView.this);
                        bookmarkDialog.setContentView(R.layout.custom_dialog);
                        bookmarkDialog.setTitle("Save Bookmark");
                        final EditText editText = bookmarkDialog.findViewById(R.id.et_bookmark);
                        editText.setText(name);
                        Button saveButton = bookmarkDialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (editText.getText().length() > 0) {
                                        bookmarkObj.put("ID", id);
                                        bookmarkObj.put("NAME", editText.getText().toString());
                                        bookmarkObj.put("IMAGETYPE", "IMAGEFLOW");
                                        array.put(bookmarkObj);
                                    } else {
                                        bookmarkObj.put("ID", id);
                                        bookmarkObj.put("NAME", name);
                                        bookmarkObj.put("IMAGETYPE", "IMAGEFLOW");
                                        array.put(bookmarkObj);
                                    }
                                    bookmarkDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                appDelegate.function.updateData("BOOKMARK", array.toString());
                                appDelegate.function.alertDialog(LIWS_ImageView.this, "You have bookmarked this image.");
                            }
                        });

                        Button cancelButton = bookmarkDialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bookmarkDialog.dismiss();
                            }
                        });
                        bookmarkDialog.show();
                    }
                    else if (tableImageView.getVisibility()==View.VISIBLE) {
                        final Dialog bookmarkDialog = new Dialog(LIWS_ImageView.this);
                        bookmarkDialog.setContentView(R.layout.custom_dialog);
                        bookmarkDialog.setTitle("Save Bookmark");
                        final EditText editText = bookmarkDialog.findViewById(R.id.et_bookmark);
                        editText.setText(name);
                        Button saveButton = bookmarkDialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (editText.getText().length() > 0) {
                                        bookmarkObj.put("ID", id);
                                        bookmarkObj.put("NAME", editText.getText().toString());
                                        bookmarkObj.put("IMAGETYPE", "IMAGETABLE");
                                        array.put(bookmarkObj);
                                    } else {
                                        bookmarkObj.put("ID", id);
                                        bookmarkObj.put("NAME", name);
                                        bookmarkObj.put("IMAGETYPE", "IMAGETABLE");
                                        array.put(bookmarkObj);
                                    }
                                    bookmarkDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                appDelegate.function.updateData("BOOKMARK", array.toString());
                                appDelegate.function.alertDialog(LIWS_ImageView.this, "You have bookmarked this image.");
                            }
                        });

                        Button cancelButton = bookmarkDialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bookmarkDialog.dismiss();
                            }
                        });
                        bookmarkDialog.show();
                    }
                }
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		// Portrait is requested only below Android O (API 26); on O and later no orientation is
		// requested here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Must come before initViews, since loadIntentData calls appDelegate.function.
		appDelegate = (AppDelegate) this.getApplication();
		initViews();
		appDelegate.trackScreen("HandsetErrorCode");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back goes through handleBack(false), so it leaves the table image first;
		// returning true consumes the key so the default finish does not run, while other keys
		// return false and keep their default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			handleBack(false);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the shared flag goHome is set, this screen closes as soon as it comes back to the front.
		if (appDelegate.goHome) {
			this.handleBack(true);
		}

	}

}
