/*
 * Shows a single table image from the launching Intent and lets the user open LIWS_ExtraList with
 * the JSON array passed in as DATA, or bookmark the image. onCreate sets the activity_liws_extra
 * layout and appDelegate, then initViews binds the views, calls loadIntentData to parse DATA, set
 * the title and start loading ITABLE, and schedules the delayed zoom reveal. Bookmarks use the
 * same BOOKMARK store and {ID, NAME, IMAGETYPE} entry shape as the flow-image screen, but every
 * entry saved or matched here has IMAGETYPE IMAGETABLE. Home, back and a resume with the shared
 * goHome flag set all close the screen with the slide-right transition.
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

public class LIWS_ImageViewTable extends AppCompatActivity implements
        View.OnClickListener {

    private AppDelegate appDelegate;

    private ImageView backButton;
    private TouchImageView imageView;
    private TextView viewTableButton, titleView;
    private ImageView homeButton;
    private ProgressDialog progressDialog;
    private ImageView bookmarkButton;

    /**
     * Parsed from the DATA extra and handed on, re-serialised, to LIWS_ExtraList; stays null when
     * loadIntentData does not reach the parse.
     */
    private JSONArray data;
    /**
     * Filled from the extras TITLE, ITABLE, NAME and ID; id keys the bookmark entry and name
     * pre-fills the bookmark dialog.
     */
    String title, imageTable, name, id;

    /**
     * Only true does anything; every caller in this class passes true, so back and home
     * both close the screen.
     */
    private void handleBack(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        } else {
            return;
        }
    }

    /**
     * Shows a Loading progress dialog, then parses DATA before anything else, so if DATA fails to
     * parse the catch skips the title, image and field reads and title, imageTable, name and id
     * stay null.
     */
    private void loadIntentData() {
        progressDialog = new ProgressDialog(LIWS_ImageViewTable.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent i = getIntent();
            if (i != null) {
                if (i.getExtras() != null) {
                    String dataString = i.getStringExtra("DATA");
                    data = new JSONArray(dataString);

                    title = i.getStringExtra("TITLE");
                    titleView.setText(title);
                    imageTable = i.getStringExtra("ITABLE");
                    name = i.getStringExtra("NAME");
                    id = i.getStringExtra("ID");
                    // A non-empty ITABLE is loaded into imageView with the progress dialog passed
                    // along; an empty one shows the splash drawable and dismisses the dialog here,
                    // since no load starts.
                    if (imageTable.length() > 0) {
                        appDelegate.function.download_Image(LIWS_ImageViewTable.this, imageTable, imageView, R.drawable.splash_screen,progressDialog);
                    } else {
                        imageView.setImageResource(R.drawable.splash_screen);
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call order matters: the views must be bound before loadIntentData writes the title and image
     * into them.
     */
    public void initViews() {
        homeButton = findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        viewTableButton = findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);

        imageView = findViewById(R.id.img_imageV);

        titleView = findViewById(R.id.tv_title);
        bookmarkButton = findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        loadIntentData();

        // Posts to the main thread's queue; after 150 ms imageView zooms in and becomes visible,
        // independent of whether its image has loaded.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (LIWS_ImageViewTable.this != null) {
                    Animation movezoom = AnimationUtils.loadAnimation(
                            LIWS_ImageViewTable.this, R.anim.zoom_to_full);
                    imageView.startAnimation(movezoom);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);

    }

    /**
     * Does nothing when data is null; otherwise passes the array under the same DATA key, so
     * LIWS_ExtraList reads it as this screen did.
     */
    public void openExtraList() {
        try {
            if (data != null) {
                Intent i = new Intent(LIWS_ImageViewTable.this, LIWS_ExtraList.class);
                i.putExtra("DATA", data.toString());
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only home sets the shared flag goHome; back just closes this screen.
            case R.id.img_home:
                appDelegate.goHome = true;
                // falls through to close the screen
            case R.id.img_back:
                handleBack(true);
                break;
            case R.id.tv_viewTable:
                openExtraList();
                break;

            // Only IMAGETABLE entries count as duplicates here, since this screen shows only the
            // table image.
            case R.id.img_bookmark:
                try {
                    String savedBookmark = appDelegate.function.getData("BOOKMARK");
                    if (!savedBookmark.equals("")) {
                        boolean isBookmarked = false;
                        JSONArray array = new JSONArray(savedBookmark);
                        final JSONObject bookmarkObj = new JSONObject();
                        // Example: stored [{"ID":"12","IMAGETYPE":"IMAGEFLOW"}] with id "12" is
                        // not a match here, so the table image can still be bookmarked; an entry
                        // with IMAGETYPE IMAGETABLE and ID "12" would block it.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = new JSONObject((array.getJSONObject(i)).toString());
                            if (object.has("ID") && object.has("IMAGETYPE")) {
                                if ((object.getString("ID").equals(id)) && (object.getString("IMAGETYPE").equals("IMAGETABLE"))) {
                                    appDelegate.function.alertDialog(LIWS_ImageViewTable.this, "You have already bookmarked this image.");
                                    isBookmarked = true;
                                    break;
                                }
                            }
                        }
                        // No match: the dialog is pre-filled with name, and save appends {ID,
                        // NAME, IMAGETYPE IMAGETABLE} to the parsed array before writing the whole
                        // array back under BOOKMARK.
                        if (isBookmarked == false) {
                            final Dialog bookmarkDialog = new Dialog(LIWS_ImageViewTable.this);
                            bookmarkDialog.setContentView(R.layout.custom_dialog);
                            bookmarkDialog.setTitle("Save Bookmark");
                            final EditText editText = bookmarkDialog.findViewById(R.id.et_bookmark);
                            editText.setText(name);
                            Button saveButton = bookmarkDialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // An empty text box falls back to the NAME extra for the
                                        // stored name.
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
                                    // Outside the try, so the write and confirmation happen even
                                    // if building the entry threw.
                                    appDelegate.function.updateData("BOOKMARK", array.toString());
                                    appDelegate.function.alertDialog(LIWS_ImageViewTable.this, "You have bookmarked this image.");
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
                    } else {
                        // No stored bookmarks yet: a fresh array is used, so the first save stores
                        // a one-element array.
                        final JSONArray array = new JSONArray();
                        final JSONObject bookmarkObj = new JSONObject();
                        final Dialog bookmarkDialog = new Dialog(LIWS_ImageViewTable.this);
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
                                appDelegate.function.alertDialog(LIWS_ImageViewTable.this, "You have bookmarked this image.");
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liws_extra);
        // Portrait is requested only below Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must precede initViews, because loadIntentData uses appDelegate.function.
        appDelegate = (AppDelegate) this.getApplication();
        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the flow-image screen there is no intermediate step, so hardware back closes the
        // screen at once; true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack(true);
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
