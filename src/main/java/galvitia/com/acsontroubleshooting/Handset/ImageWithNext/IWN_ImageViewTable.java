/*
 * Shows one item's table image in a zoomable view, lets the user bookmark it, and can open a list
 * built from the item's extra data. onCreate sets the layout and calls initViews. initViews binds
 * the buttons, calls loadImage to read the TITLE, ITABLE, NAME, ID and DATA extras and start the
 * download under a progress dialog, then posts a delayed zoom-in animation. The view-table button
 * passes the parsed DATA array on to IWN_ExtraList. Bookmarks live in a single JSON array string
 * stored under the key "BOOKMARK" through appDelegate.function, and the shared appDelegate.goHome
 * flag makes this screen close whenever it resumes while the flag is set.
 */
package galvitia.com.acsontroubleshooting.Handset.ImageWithNext;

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

public class IWN_ImageViewTable extends AppCompatActivity implements View.OnClickListener {

    /**
     * Item id from the ID extra; it is written into a new bookmark and compared with each saved
     * entry's ID to detect duplicates.
     */
    String itemId;
    String title;
    /**
     * Table image URL from the ITABLE extra; an empty value makes loadImage show the splash
     * drawable instead of downloading.
     */
    String itableUrl;
    /**
     * Default bookmark name from the NAME extra; it pre-fills the dialog and is used whenever the
     * user leaves the name field empty.
     */
    String itemName;
    private TextView titleView;

    private TextView viewTableButton;

    private TouchImageView tableImageView;

    private ProgressDialog progressDialog;

    /**
     * Parsed DATA extra; it stays null if DATA is missing or fails to parse, and then the
     * view-table button opens nothing.
     */
    private JSONArray dataArray;

    private ImageView bookmarkButton;

    private ImageView homeButton;
    private ImageView backButton;

    private AppDelegate appDelegate;

    /**
     * Finishes the activity and plays the right-slide exit animation; passing false does nothing.
     * overridePendingTransition is called right after finish so that this exit uses these
     * animations.
     */
    private void finishWithTransition(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as IWN_ImageViewWithExtra, so both screens bind the same view IDs
        // in initViews.
        setContentView(R.layout.activity_iwn_extra);

        // Portrait is forced only below Android O (API 26); from O on this code requests no
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The cast holds only if the app's Application class is AppDelegate; any other class would
        // throw ClassCastException here.
        appDelegate = (AppDelegate) getApplication();

        // Must come after setContentView, because initViews looks up views in that layout and then
        // starts loading.
        initViews();

        appDelegate.trackScreen("HandsetErrorCode");
    }

    /**
     * Reads the launch extras and starts the image load. The progress dialog is shown before
     * anything is read, and any exception from the extras or the download call is caught and
     * printed.
     */
    private void loadImage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // DATA is parsed first, so a missing or non-array DATA jumps to the catch before
                // the title, URL, name and id are read, leaving all of them unset.
                dataArray = new JSONArray(intent.getStringExtra("DATA"));
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);

                itableUrl = intent.getStringExtra("ITABLE");
                itemName = intent.getStringExtra("NAME");
                itemId = intent.getStringExtra("ID");

                // An empty ITABLE URL falls back to the splash drawable and dismisses the progress
                // dialog here; otherwise download_Image is handed it.
                if (itableUrl.length() > 0)
                    appDelegate.function.download_Image(this, itableUrl, tableImageView, R.drawable.splash_screen, progressDialog);
                else {
                    tableImageView.setImageResource(R.drawable.splash_screen);
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void initViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        viewTableButton = (TextView) findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);

        tableImageView = (TouchImageView) findViewById(R.id.img_imageV);

        titleView = (TextView) findViewById(R.id.tv_title);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // loadImage runs only after titleView and tableImageView are bound, since it writes to
        // both.
        loadImage();

        // A Handler created on the UI thread posts to the main looper, so the zoom animation
        // starts about 150 ms after loading begins, and the image is made visible as the animation
        // starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (null != IWN_ImageViewTable.this) {
                    Animation animation = AnimationUtils.loadAnimation(IWN_ImageViewTable.this, R.anim.zoom_to_full);
                    tableImageView.startAnimation(animation);
                    tableImageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * Sends the parsed array to the list screen in string form, because the extra is read back as
     * a string. When dataArray is null, no screen opens.
     */
    public void openExtraList() {
        try {
            if (dataArray != null) {
                Intent intent = new Intent(this, IWN_ExtraList.class);
                intent.putExtra("DATA", dataArray.toString());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                // The flag lives on the shared AppDelegate, so it is still set when other screens
                // that check it in onResume come back to the front, and they close as well.
                appDelegate.goHome = true;
                // falls through: going home also closes this screen

            case R.id.img_back:
                finishWithTransition(true);
                break;

            case R.id.tv_viewTable:
                openExtraList();
                break;

            case R.id.img_bookmark:
                try {
                    // An empty string counts as no saved bookmarks and leads to the else branch,
                    // which starts a new array.
                    String jsonString = appDelegate.function.getData("BOOKMARK");
                    if (!jsonString.equals("")) {
                        boolean isPresent = false;
                        final JSONArray jsonArray = new JSONArray(jsonString);
                        final JSONObject object = new JSONObject();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each entry is re-parsed into its own object, and only entries that
                            // have both ID and IMAGETYPE are compared. A match needs the same id
                            // and the type IMAGETABLE. For example, a saved {ID:"7",
                            // IMAGETYPE:"IMAGEFLOW"} does not block bookmarking item "7" here.
                            JSONObject savedBookmark = new JSONObject(jsonArray.getJSONObject(i).toString());
                            if (savedBookmark.has("ID") && savedBookmark.has("IMAGETYPE")) {
                                String savedId = savedBookmark.getString("ID");
                                String savedType = savedBookmark.getString("IMAGETYPE");
                                if (savedId.equals(itemId) && savedType.equals("IMAGETABLE")) {
                                    isPresent = true;
                                    appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                    break;
                                }
                            }
                        }
                        // No match was found, so a naming dialog opens with the item name
                        // pre-filled; the bookmark is stored only when Save is pressed.
                        if (!isPresent) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");

                            final EditText nameEdit = dialog.findViewById(R.id.et_bookmark);
                            nameEdit.setText(itemName);
                            Button saveButton = dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // A cleared name field falls back to itemName. For
                                        // example, if the user deletes all the text and presses
                                        // Save, NAME is stored as itemName.
                                        if (nameEdit.getText().length() > 0) {
                                            object.put("ID", itemId);
                                            object.put("NAME", nameEdit.getText().toString());
                                            object.put("IMAGETYPE", "IMAGETABLE");
                                            jsonArray.put(object);
                                            dialog.dismiss();
                                        } else {
                                            object.put("ID", itemId);
                                            object.put("NAME", itemName);
                                            object.put("IMAGETYPE", "IMAGETABLE");
                                            jsonArray.put(object);
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The whole array, holding the old entries plus the new one,
                                    // is written back as one string and replaces the previous
                                    // "BOOKMARK" value.
                                    appDelegate.function.updateData("BOOKMARK", jsonArray.toString());
                                    appDelegate.function.alertDialog(IWN_ImageViewTable.this, "You have bookmarked this image.");
                                }
                            });
                            Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // With nothing saved, a fresh empty array is used, so the first Save
                        // stores a one-element array.
                        final JSONArray jsonArray = new JSONArray();
                        final JSONObject object = new JSONObject();

                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        final EditText nameEdit = dialog.findViewById(R.id.et_bookmark);
                        nameEdit.setText(itemName);
                        Button saveButton = dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (nameEdit.getText().length() > 0) {
                                        object.put("ID", itemId);
                                        object.put("NAME", nameEdit.getText().toString());
                                        object.put("IMAGETYPE", "IMAGETABLE");
                                        jsonArray.put(object);
                                        dialog.dismiss();
                                    } else {
                                        object.put("ID", itemId);
                                        object.put("NAME", itemName);
                                        object.put("IMAGETYPE", "IMAGETABLE");
                                        jsonArray.put(object);
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                appDelegate.function.updateData("BOOKMARK", jsonArray.toString());
                                appDelegate.function.alertDialog(IWN_ImageViewTable.this, "You have bookmarked this image.");
                            }
                        });
                        Button cancelButton = dialog.findViewById(R.id.btn_cancel);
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
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key press is handled: it closes the screen with the same slide transition
        // and returns true to consume the event. Every other key returns false without calling
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithTransition(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This screen never clears goHome, so while the flag is set it closes on each resume.
        if (appDelegate.goHome)
            finishWithTransition(true);
    }
}
