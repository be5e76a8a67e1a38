/*
 * Shows the first zoomable image for an indoor item, can open a second image screen, and bookmarks
 * the item under image type INIMAGE. initViews binds views, then loadIntentData reads the TITLE,
 * IFLOW, NAME, ID and IMAGE2 extras. It loads the IFLOW image behind a progress dialog and makes
 * viewTableButton visible only when IMAGE2 is non-empty; a zoom animation follows 150 ms later.
 * Tapping that button calls openExtraView, which forwards ID, NAME, IMAGE2 and TITLE to
 * IndoorExtraViewActivity. Bookmarking reads the BOOKMARK string, checks for duplicates, asks for
 * a name and writes back as in IndoorExtraViewActivity, and home or back finish through the shared
 * goHome flag.
 */
package galvitia.com.acsontroubleshooting.Indoor;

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

public class IndoorImageViewActivity extends AppCompatActivity implements View.OnClickListener{
    private AppDelegate appDelegate = null;


    private ImageView homeButton = null;
    private ImageView backButton = null;
    private ImageView bookmarkButton = null;

    /**
     * Opens the second image screen; it is made visible only when IMAGE2 is non-empty.
     */
    private TextView viewTableButton = null;

    private TextView titleView = null;


    String title = null;

    String itemId = null;
    String name = null;
    String imageUrl = null;
    /**
     * IMAGE2 address, not loaded here; it only decides whether viewTableButton shows and is passed
     * on in openExtraView.
     */
    String image2Url = null;

    private ProgressDialog progressDialog = null;

    private TouchImageView imageView = null;


    /* Initialize views, adapter */
    public void initViews() {

        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        // Cast from R.id.img_imageV, so the layout must declare that view as a TouchImageView.
        imageView = (TouchImageView) findViewById(R.id.img_imageV);

        titleView = (TextView) findViewById(R.id.tv_title);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        viewTableButton = (TextView) findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);

        // Runs before the animation is scheduled, so the image load and dialog start first.
        loadIntentData();

        Handler myHandler = new Handler();
        // After 150 ms on the main thread, zoom_to_full starts and the image is made visible.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IndoorImageViewActivity.this != null) {
                    Animation animation = AnimationUtils.loadAnimation(IndoorImageViewActivity.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    private void loadIntentData() {
        // Shown before the extras are read; each branch below either hands it to download_Image or
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);
                // The image on this screen comes from IFLOW; IMAGE2 is kept for the other screen.
                imageUrl = intent.getStringExtra("IFLOW");
                name = intent.getStringExtra("NAME");
                itemId = intent.getStringExtra("ID");
                // A missing IFLOW extra shows the splash image like an empty one.
                if (imageUrl != null && imageUrl.length() > 0) {
                    appDelegate.function.download_Image(this, imageUrl, imageView, R.drawable.splash_screen, progressDialog);
                } else {
                    imageView.setImageResource(R.drawable.splash_screen);
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                // Read after the image load starts; only its length matters here, and the address
                // itself goes to IndoorExtraViewActivity.
                image2Url = intent.getStringExtra("IMAGE2");
                if (image2Url.length() > 0) {
                    viewTableButton.setVisibility(View.VISIBLE);
                }
            } else {
                // With no extras nothing will be loaded, so the dialog is closed here.
                progressDialog.dismiss();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * The keys must match those IndoorExtraViewActivity.loadIntentData reads: ID, NAME, IMAGE2 and
     * TITLE.
     */
    public void openExtraView() {
        try {
            Intent intent = new Intent(this, IndoorExtraViewActivity.class);
            intent.putExtra("ID", itemId);
            intent.putExtra("NAME", name);
            intent.putExtra("IMAGE2", image2Url);
            intent.putExtra("TITLE", title);
            startActivity(intent);
        } catch(Exception error) {
            error.printStackTrace();
        }
    }

    /* View click listener */
    @Override
    public void onClick(View v) {
        // Home has no break and falls into back, so both finish; the break after that stops the
        // view-table and bookmark cases from running.
        switch (v.getId()) {
            case R.id.img_home:
                appDelegate.goHome = true;
            case R.id.img_back:
                finishActivity(true);
                break;
            // Reachable only once viewTableButton was made visible in loadIntentData.
            case R.id.tv_viewTable:
                openExtraView();
                break;
            case R.id.img_bookmark:
                try {
                    JSONArray jsonArray = null;
                    JSONObject dataObject = null;

                    // One JSON array string under BOOKMARK holds every bookmark; an empty string
                    // takes the else branch with a new array.
                    String data = appDelegate.function.getData("BOOKMARK");
                    if (!data.equals("")) {
                        jsonArray = new JSONArray(data);

                        dataObject = new JSONObject();

                        boolean isExists = false;
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObject = new JSONObject(jsonArray.getJSONObject(i).toString());
                            // Matching on both ID and IMAGETYPE "INIMAGE" keeps this screen's
                            // bookmark separate from the INIMAGE2 one saved by
                            // IndoorExtraViewActivity.
                            if (innerObject.has("ID") && innerObject.has("IMAGETYPE") && innerObject.getString("ID").equals(itemId) && innerObject.getString("IMAGETYPE").equals("INIMAGE")) {
                                appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                isExists = true;
                                break;
                            }
                        }
                        // A duplicate shows the alert above and opens no dialog.
                        if (isExists) {
                            return;
                        }
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        // Prefilled with the item name; the user may change it.
                        nameInput.setText(name);

                        // Final copies so the anonymous save listener can capture them.
                        final JSONArray finalJsonArray = jsonArray;
                        final JSONObject finalDataObject = dataObject;

                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // A non-empty field is saved as NAME; an empty field saves the
                                    // original name instead.
                                    if (nameInput.getText().length() > 0) {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", nameInput.getText().toString());
                                        finalDataObject.put("IMAGETYPE", "INIMAGE");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    } else {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", name);
                                        finalDataObject.put("IMAGETYPE", "INIMAGE");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    }
                                } catch(Exception saveError) {
                                    saveError.printStackTrace();
                                }
                                // Writes the full array, existing entries plus the new one, back
                                // under BOOKMARK and confirms to the user.
                                appDelegate.function.updateData("BOOKMARK", finalJsonArray.toString());
                                appDelegate.function.alertDialog(IndoorImageViewActivity.this, "You have bookmarked this image.");
                            }
                        });
                        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel closes the dialog without writing anything.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // No stored bookmarks yet: a fresh array is used, so after saving BOOKMARK
                        // holds only this entry.
                        jsonArray = new JSONArray();
                        dataObject = new JSONObject();

                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        nameInput.setText(name);

                        final JSONArray finalJsonArray = jsonArray;
                        final JSONObject finalDataObject = dataObject;

                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (nameInput.getText().length() > 0) {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", nameInput.getText().toString());
                                        finalDataObject.put("IMAGETYPE", "INIMAGE");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    } else {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", name);
                                        finalDataObject.put("IMAGETYPE", "INIMAGE");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    }
                                } catch(Exception saveError) {
                                    saveError.printStackTrace();
                                }
                                // Stores the one-entry array as the new BOOKMARK value.
                                appDelegate.function.updateData("BOOKMARK", finalJsonArray.toString());
                                appDelegate.function.alertDialog(IndoorImageViewActivity.this, "You have bookmarked this image.");
                            }
                        });
                        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch(Exception error) {
                    error.printStackTrace();
                }
                break;
        }
    }

    /* Finish the activity */
    private void finishActivity(boolean isSlideRightAnim) {
        // Every caller passes true; the slide-right transition applies to this finish.
        if (isSlideRightAnim) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview_inout);

        // Portrait is requested only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appDelegate = (AppDelegate) getApplication();

        initViews();
        // Reports the same screen name as IndoorExtraViewActivity, so the two screens are not told
        // apart in tracking.
        appDelegate.trackScreen("IndoorLEDIndication");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key down closes with the slide-right exit and is consumed; other keys return false.
        if ((keyCode == KeyEvent.KEYCODE_BACK)  && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishActivity(true);
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the shared goHome flag is true, this screen closes as soon as it resumes, e.g.
        // after a home tap in IndoorExtraViewActivity.
        if (appDelegate.goHome) {
            finishActivity(true);
        }
    }

}
