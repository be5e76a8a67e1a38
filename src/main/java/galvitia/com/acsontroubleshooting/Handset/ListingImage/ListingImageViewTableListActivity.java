/*
 * Shows one image, downloaded from a URL passed in the launching intent, with a title and, when
 * the intent carries a non-empty "DATA" array, a button that opens that array in a table screen.
 * onCreate sets the layout and gets the AppDelegate, then initViews binds the views and calls
 * loadIntentData, which reads the extras and hands the image view and a loading dialog to
 * app.function.download_Image. After 150 ms the image is zoomed into view. The bookmark button
 * reads a JSON array string kept under "BOOKMARK", skips saving if this record is already there,
 * and otherwise asks for a name and writes the extended array back. Home, back and the hardware
 * back key finish the screen with a right slide; home also sets app.goHome, which onResume checks.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingImage;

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

/**
 * Fields are filled in a fixed order: app first, then the views in initViews, then the intent
 * values in loadIntentData, which writes into titleView and imageView.
 */
public class ListingImageViewTableListActivity extends AppCompatActivity implements View.OnClickListener {

    // INITIALIZE APP DELEGATE VARIABLE
    private AppDelegate app;

    private TouchImageView imageView;
    /**
     * Parsed from the "DATA" extra; it stays null when extras are missing or parsing throws, and
     * openTableView checks for that before starting the table screen.
     */
    private JSONArray dataArray;
    /**
     * Shown in loadIntentData and passed to download_Image; no line in this class dismisses it.
     */
    private ProgressDialog loadingDialog;
    private ImageView homeButton, backButton, bookmarkButton;
    private TextView viewTableButton, titleView;
    /**
     * Filled from the extras; name prefills the bookmark name field and recordId is stored as the
     * bookmark "ID".
     */
    String title, imageFlow, name, recordId;

    // FINISH WITH RIGHT SLIDE ANIMATION
    private void finishWithAnimation(boolean finish) {
        // Every call in this class passes true, so the false case is never taken here.
        if (finish) {
            finish();
            // Called right after finish() so the slide applies to this screen closing.
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Needs initViews to have bound titleView, imageView and viewTableButton, and app to be set,
     * since it writes to all of them.
     */
    private void loadIntentData() {
        // SHOW LOADING DIALOG
        loadingDialog = new ProgressDialog(this);
        // The dialog is shown before the try, so it appears even when the intent has no extras and
        // nothing is loaded.
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        // If any step throws, such as DATA not being a JSON array, the later extras are not read,
        // no download starts and the table button keeps its layout visibility.
        try {
            // INITIALIZE INTENT
            Intent i = getIntent();
            if (i != null) {
                if (i.getExtras() != null) {
                    // CONVERT INTENT STRING TO JSON ARRAY OBJECT
                    dataArray = new JSONArray(i.getStringExtra("DATA"));
                    // Reached only after DATA parsed, so a bad DATA value also leaves the title
                    // empty.
                    title = i.getStringExtra("TITLE");
                    titleView.setText(title);
                    // The URL passed to download_Image, together with the splash_screen drawable
                    // and the loading dialog.
                    imageFlow = i.getStringExtra("IFLOW");
                    name = i.getStringExtra("NAME");
                    recordId = i.getStringExtra("ID");
                    // DOWNLOAD IMAGE FROM IMAGEFLOW URL
                    app.function.download_Image(ListingImageViewTableListActivity.this, imageFlow, imageView, R.drawable.splash_screen, loadingDialog);
                    // CHECK DATA IS > 0
                    if (dataArray.length() > 0) {
                        // VISIBLE VIEW TABLE BUTTON
                        viewTableButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are bound and listeners set before loadIntentData runs; titleView and imageView get no
     * click listener.
     */
    public void initViews() {
        // IMAGEVIEW HOME BUTTON
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        // IMAGEVIEW BACK BUTTON
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // TEXTVIEW TITLE
        titleView = (TextView) findViewById(R.id.tv_title);

        // IMAGEVIEW BOOKMARK BUTTON
        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // TEXTVIEW VIEW TABLE BUTTON
        viewTableButton = (TextView) findViewById(R.id.tv_viewTable);
        // The listener is set here, but the button is made visible only in loadIntentData when
        // DATA has at least one element.
        viewTableButton.setOnClickListener(this);

        // TOUCHIMAGEVIEW
        imageView = (TouchImageView) findViewById(R.id.img_imageV);

        // LOAD INTENT DATA
        loadIntentData();

        // DELAY 150 MILLISECOND
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ListingImageViewTableListActivity.this != null) {
                    // SET FULL ZOOM ANIMATION
                    Animation zoomAnimation = AnimationUtils.loadAnimation(ListingImageViewTableListActivity.this, R.anim.zoom_to_full);
                    // Runs on the main thread 150 ms after initViews, whether or not
                    // download_Image has finished; the animation starts and the view is then made
                    // visible.
                    imageView.startAnimation(zoomAnimation);
                    // VISIBLE IMAGEVIEW
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * Reached from the table button; dataArray is serialised again and sent as "DATA" to
     * ListingImageViewTable, and nothing happens when dataArray is null.
     */
    public void openTableView() {
        try {
            // CHECK DATA ARRAY IS NOT NULL
            if (dataArray != null) {
                // INITIALIZE INTENT
                Intent intent = new Intent(ListingImageViewTableListActivity.this, ListingImageViewTable.class);
                // SEND ARRAY DATA TO NEXT ACTIVITY
                intent.putExtra("DATA", dataArray.toString());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Home sets app.goHome and then falls through into the back case, so both buttons finish
        // this screen. Any activity with the same onResume check also finishes on its next resume
        // while the flag is set.
        switch (view.getId()) {
            // IMAGEVIEW HOME BUTTON
            case R.id.img_home:
                // SET IS HOME SCREEN IS CALLED TRUE
                app.goHome = true;
            // IMAGEVIEW BACK BUTTON
            case R.id.img_back:
                // FINISH WITH ANIMATION
                finishWithAnimation(true);
                break;
            // IMAGEVIEW BOOKMARK BUTTON
            case R.id.img_bookmark:
                // Any exception while reading or parsing the stored bookmarks is caught below and
                // the tap then shows nothing.
                try {
                    // The saved list is a JSON array string; an empty string is treated as no list
                    // yet and handled by the else branch.
                    String bookmarkData = app.function.getData("BOOKMARK");

                    if (!bookmarkData.equals("")) {
                        // Final so the save listener can append to this same array later.
                        final JSONArray bookmarks = new JSONArray(bookmarkData);

                        // Created now but filled only when save is pressed.
                        final JSONObject bookmark = new JSONObject();
                        boolean isAlreadyBookmarked = false;
                        // Linear scan for an entry whose "ID" equals recordId and whose
                        // "IMAGETYPE" is "IMAGEFLOW"; entries lacking either key are skipped.
                        // Example: stored [{"ID":"7","IMAGETYPE":"IMAGEFLOW"}] with recordId "7"
                        // shows the alert and no dialog, while the same ID with another IMAGETYPE
                        // is not a match.
                        for (int i = 0; i < bookmarks.length(); i++) {
                            final JSONObject obj = new JSONObject(bookmarks.getJSONObject(i).toString());
                            if (obj.has("ID")) {
                                if (obj.has("IMAGETYPE")) {
                                    String id = obj.getString("ID");
                                    String imageType = obj.getString("IMAGETYPE");
                                    // If recordId is null, equals returns false, so no stored
                                    // entry can match.
                                    if (id.equals(recordId) && imageType.equals("IMAGEFLOW")) {
                                        isAlreadyBookmarked = true;
                                        app.function.alertDialog(ListingImageViewTableListActivity.this, "You have already bookmarked this image.");
                                        break;
                                    }
                                }
                            }
                        }

                        // The name dialog opens only when the scan found no match.
                        if (!isAlreadyBookmarked) {
                            // TO CREATE A DIALOG APPEARS TO TYPE NAME
                            final Dialog dialog = new Dialog(ListingImageViewTableListActivity.this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");

                            // EDITTEXT
                            final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                            // The field starts with the name extra, so saving unchanged keeps that
                            // name.
                            nameInput.setText(name);

                            // SAVE BUTTON
                            Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // An empty field falls back to the name extra; both
                                        // branches store the same three keys, differing only in
                                        // NAME.
                                        if (nameInput.getText().length() > 0) {
                                            bookmark.put("ID", recordId);
                                            bookmark.put("NAME", nameInput.getText().toString());
                                            bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                            // Appends to the in-memory array; nothing is saved
                                            // until updateData below.
                                            bookmarks.put(bookmark);
                                            dialog.dismiss();
                                        } else {
                                            bookmark.put("ID", recordId);
                                            bookmark.put("NAME", name);
                                            bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                            bookmarks.put(bookmark);
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The whole array, old entries plus the new one, is serialised
                                    // and replaces the stored "BOOKMARK" value.
                                    app.function.updateData("BOOKMARK", bookmarks.toString());
                                    app.function.alertDialog(ListingImageViewTableListActivity.this, "You have bookmarked this image.");
                                }
                            });
                            // CANCEL BUTTON
                            Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel closes the dialog without writing anything.
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // No saved list yet, so there is nothing to check for duplicates; saving
                        // produces a one-entry array such as
                        // [{"ID":"7","NAME":"Fan","IMAGETYPE":"IMAGEFLOW"}].
                        final JSONArray bookmarks = new JSONArray();

                        final JSONObject bookmark = new JSONObject();

                        // TO CREATE A DIALOG APPEARS TO TYPE NAME
                        final Dialog dialog = new Dialog(ListingImageViewTableListActivity.this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        // EDITTEXT
                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        nameInput.setText(name);

                        // SAVE BUTTON
                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (nameInput.getText().length() > 0) {
                                        bookmark.put("ID", recordId);
                                        bookmark.put("NAME", nameInput.getText().toString());
                                        bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    } else {
                                        bookmark.put("ID", recordId);
                                        bookmark.put("NAME", name);
                                        bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Replaces the empty stored value with the new one-entry array.
                                app.function.updateData("BOOKMARK", bookmarks.toString());
                                app.function.alertDialog(ListingImageViewTableListActivity.this, "You have bookmarked this image.");
                            }
                        });
                        // CANCEL BUTTON
                        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // TEXTVIEW VIEW TABLE BUTTON
            case R.id.tv_viewTable:
                openTableView();
                break;
        }
    }

    // FUNCTION CALLED FOR FIRST TIME WHEN ACTIVITY IS STARTED
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views by id; app must be assigned
        // before initViews because loadIntentData calls app.function.
        setContentView(R.layout.activity_image_view);

        // ALLOW ACTIVITY IN PORTRAIT MODE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Applied only below Android O (API 26); from API 26 on this call is skipped.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // INITIALIZE APP
        app = (AppDelegate) getApplication();

        // INITIALIZE VIEWS AND VARIABLES
        initViews();

        // SET ERROR CODE
        app.trackScreen("HandsetErrorCode");
    }

    // HARDWARE BACK BUTTON IS CALLED
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the press so the default back handling does not finish
                // the screen a second time without the slide animation. The key-up event returns
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishWithAnimation(true);
                    return true;
                } else
                    return false;
            default:
                return false;
        }
    }

    // FINISH ACTIVITY IF HOME BUTTON WAS CLICKED
    @Override
    protected void onResume() {
        super.onResume();
        // goHome is a flag on the shared AppDelegate; this screen finishes on every resume while
        // it is set and does not clear it.
        if (app.goHome) {
            finishWithAnimation(true);
        }
    }
}
