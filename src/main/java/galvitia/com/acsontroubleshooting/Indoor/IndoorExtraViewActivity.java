/*
 * Displays one zoomable image for an item and lets the user bookmark it under image type INIMAGE2.
 * onCreate loads the layout and calls initViews, which binds views and calls loadIntentData. That
 * method reads the TITLE, IMAGE2, NAME and ID extras, which IndoorImageViewActivity.openExtraView
 * supplies, and starts the image load behind a progress dialog. A zoom-in animation then follows
 * 150 ms later. The bookmark button reads the BOOKMARK string from appDelegate.function, rejects
 * an entry with the same ID and image type, and otherwise asks for a name and writes the extended
 * array back. Home and back use the shared goHome flag so a home tap unwinds the screens through
 * onResume.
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

public class IndoorExtraViewActivity extends AppCompatActivity implements View.OnClickListener{
    private AppDelegate appDelegate = null;


    private ImageView homeButton = null;
    private ImageView backButton = null;
    private ImageView bookmarkButton = null;

    private TextView titleView = null;


    /**
     * Filled from the launching intent in loadIntentData; itemId and name also form the bookmark
     * record, and name is the fallback bookmark name when the dialog field is left empty.
     */
    String title = null;
    String itemId = null;
    String name = null;
    String imageUrl = null;

    /**
     * Shown at the start of loadIntentData and passed to download_Image together with the image;
     * it is dismissed directly here only when there is no image address.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Cast from R.id.img_imageV, so the layout must declare that view as a TouchImageView or the
     * cast in initViews throws.
     */
    private TouchImageView imageView = null;


    /* Initialize views, adapter */
    public void initViews() {

        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        imageView = (TouchImageView) findViewById(R.id.img_imageV);

        titleView = (TextView) findViewById(R.id.tv_title);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // Called before the animation is scheduled, so the image load starts while the view waits
        // the 150 ms.
        loadIntentData();

        Handler myHandler = new Handler();
        // The Handler is created on the main thread in onCreate, so after 150 ms the zoom_to_full
        // animation starts and the image is made visible on that thread.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IndoorExtraViewActivity.this != null) {
                    Animation animation = AnimationUtils.loadAnimation(IndoorExtraViewActivity.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    private void loadIntentData() {
        // The dialog is shown before any extra is read, so it covers the whole load.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);
                imageUrl = intent.getStringExtra("IMAGE2");
                name = intent.getStringExtra("NAME");
                itemId = intent.getStringExtra("ID");
                // A non-empty IMAGE2 address is downloaded with splash_screen also passed. An
                // empty one shows splash_screen and closes the dialog here, since no download will
                // run.
                if (imageUrl.length() > 0) {
                    appDelegate.function.download_Image(this, imageUrl, imageView, R.drawable.splash_screen, progressDialog);
                } else {
                    imageView.setImageResource(R.drawable.splash_screen);
                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /* View click listener */
    @Override
    public void onClick(View v) {
        // Home falls into the back case; the break after finishing keeps the bookmark code from
        // running.
        switch (v.getId()) {
            case R.id.img_home:
                appDelegate.goHome = true;
            case R.id.img_back:
                finishActivity(true);
                break;
            case R.id.img_bookmark:
                try {
                    JSONArray jsonArray = null;
                    JSONObject dataObject = null;

                    // All bookmarks are one JSON array stored as a string under BOOKMARK; an empty
                    // string means none are saved yet and takes the else branch with a new array.
                    String data = appDelegate.function.getData("BOOKMARK");
                    if (!data.equals("")) {
                        jsonArray = new JSONArray(data);

                        dataObject = new JSONObject();

                        boolean isExists = false;
                        // A stored entry matches only when both ID and IMAGETYPE agree, so the
                        // same item can be bookmarked once here (INIMAGE2) and once in
                        // IndoorImageViewActivity (INIMAGE).
                        for(int i = 0; i < jsonArray.length(); i++) {
                            JSONObject innerObject = new JSONObject(jsonArray.getJSONObject(i).toString());
                            if (innerObject.has("ID") && innerObject.has("IMAGETYPE") && innerObject.getString("ID").equals(itemId) && innerObject.getString("IMAGETYPE").equals("INIMAGE2")) {
                                appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                isExists = true;
                                break;
                            }
                        }
                        // On a match the alert has already been shown and no dialog opens.
                        if (isExists) {
                            return;
                        }
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        // Prefilled with the item name from the intent; the user may edit it.
                        nameInput.setText(name);

                        // Final copies let the anonymous save listener capture the parsed array
                        // and the new entry.
                        final JSONArray finalJsonArray = jsonArray;
                        final JSONObject finalDataObject = dataObject;

                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The typed name is used when non-empty; a cleared field saves
                                    // the original name, e.g. NAME = name.
                                    if (nameInput.getText().length() > 0) {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", nameInput.getText().toString());
                                        finalDataObject.put("IMAGETYPE", "INIMAGE2");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    } else {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", name);
                                        finalDataObject.put("IMAGETYPE", "INIMAGE2");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    }
                                } catch(Exception saveError) {
                                    saveError.printStackTrace();
                                }
                                // Writes the whole array back under BOOKMARK, old entries plus the
                                // new one, then confirms to the user.
                                appDelegate.function.updateData("BOOKMARK", finalJsonArray.toString());
                                appDelegate.function.alertDialog(IndoorExtraViewActivity.this, "You have bookmarked this image.");
                            }
                        });
                        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel only closes the dialog; nothing is written.
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // No stored bookmarks yet: a fresh array is used, so the saved string will
                        // hold just this entry; the dialog flow matches the branch above.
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
                                        finalDataObject.put("IMAGETYPE", "INIMAGE2");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    } else {
                                        finalDataObject.put("ID", itemId);
                                        finalDataObject.put("NAME", name);
                                        finalDataObject.put("IMAGETYPE", "INIMAGE2");
                                        finalJsonArray.put(finalDataObject);
                                        dialog.dismiss();
                                    }
                                } catch(Exception saveError) {
                                    saveError.printStackTrace();
                                }
                                // Stores the one-entry array as the new BOOKMARK value.
                                appDelegate.function.updateData("BOOKMARK", finalJsonArray.toString());
                                appDelegate.function.alertDialog(IndoorExtraViewActivity.this, "You have bookmarked this image.");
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
        setContentView(R.layout.activity_in_extra);

        // Portrait is requested only below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appDelegate = (AppDelegate) getApplication();

        initViews();
        // Reports under "IndoorLEDIndication", the same name IndoorImageViewActivity reports.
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

        // goHome is set by a home tap on any screen sharing appDelegate, so this screen closes as
        // soon as it resumes while the flag stays true.
        if (appDelegate.goHome) {
            finishActivity(true);
        }
    }

}
