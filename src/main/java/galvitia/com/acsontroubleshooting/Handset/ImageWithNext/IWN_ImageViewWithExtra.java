/*
 * Shows one item's flow image in a zoomable view, lets the user bookmark it, and opens
 * IWN_ImageViewTable for the same item's table image. onCreate sets the layout and calls
 * initViews. initViews binds the buttons, calls loadImage to read the TITLE, IFLOW, ITABLE, NAME,
 * ID and DATA extras and start the download under a progress dialog, then posts a delayed zoom-in
 * animation. openTableView forwards the extra data, the table URL, the title, the name and the id
 * to the table screen. Bookmarks are kept as a JSON array string under "BOOKMARK", and here they
 * are tagged IMAGEFLOW. The shared appDelegate.goHome flag closes this screen when it resumes.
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

public class IWN_ImageViewWithExtra extends AppCompatActivity implements View.OnClickListener {

    /**
     * Item id from the ID extra; it is used in bookmark matching and passed on to the table
     * screen.
     */
    String itemId;
    String title;
    /**
     * Flow image URL from the IFLOW extra; an empty value shows the splash drawable instead of
     * downloading.
     */
    String flowUrl;
    /**
     * Table image URL from the ITABLE extra; it is not shown here and is only forwarded by
     * openTableView.
     */
    String imageTableUrl;
    String itemName;
    private TextView titleView;

    private TextView viewTableButton;

    private TouchImageView flowImageView;

    private ProgressDialog progressDialog;

    /**
     * Parsed DATA extra; it stays null when DATA is empty or fails to parse, and then
     * openTableView opens nothing.
     */
    private JSONArray extraData;

    private ImageView bookmarkButton;

    private ImageView homeButton;
    private ImageView backButton;

    private AppDelegate appDelegate;

    /**
     * Finishes the activity and applies the right-slide exit animation; passing false does
     * nothing.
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
        // Shares activity_iwn_extra with IWN_ImageViewTable, so the same view IDs are bound in
        // both screens.
        setContentView(R.layout.activity_iwn_extra);

        // Portrait is locked only below Android O (API 26); on newer versions this code requests
        // no orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The cast requires the app's Application class to be AppDelegate, which holds the shared
        // helper functions and the goHome flag.
        appDelegate = (AppDelegate) getApplication();

        initViews();

        appDelegate.trackScreen("HandsetErrorCode");
    }

    /**
     * Reads the extras in a fixed order and starts the flow image download, with a progress dialog
     * shown first. Any exception skips the remaining reads and is only printed.
     */
    private void loadImage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                // getStringExtra returns null for a missing key, so an absent DATA throws at
                // length() and skips every later read. An empty DATA leaves extraData null.
                String content = intent.getStringExtra("DATA");
                if (content.length() > 0)
                    extraData = new JSONArray(content);
                // Title comes from the TITLE extra, is shown in the header, and is forwarded as
                // TITLE to the table screen.
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);

                flowUrl = intent.getStringExtra("IFLOW");
                itemName = intent.getStringExtra("NAME");
                itemId = intent.getStringExtra("ID");
                // An empty IFLOW URL falls back to the splash drawable, and the progress dialog is
                // then dismissed here.
                if (flowUrl.length() > 0)
                    appDelegate.function.download_Image(this, flowUrl, flowImageView, R.drawable.splash_screen, progressDialog);
                else {
                    flowImageView.setImageResource(R.drawable.splash_screen);
                    progressDialog.dismiss();
                }

                // ITABLE is read last, so an earlier failure leaves imageTableUrl null.
                imageTableUrl = intent.getStringExtra("ITABLE");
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

        flowImageView = (TouchImageView) findViewById(R.id.img_imageV);

        titleView = (TextView) findViewById(R.id.tv_title);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // Called only after every view is bound, because loadImage writes to titleView and
        // flowImageView.
        loadImage();

        // Posted on the UI thread's looper, so the zoom animation and visibility change happen
        // about 150 ms after loading starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (null != IWN_ImageViewWithExtra.this) {
                    Animation animation = AnimationUtils.loadAnimation(IWN_ImageViewWithExtra.this, R.anim.zoom_to_full);
                    flowImageView.startAnimation(animation);
                    flowImageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * The table screen parses DATA as a JSON array, so an empty array is sent as "" here and that
     * screen then shows nothing. A null imageTableUrl throws and is caught, so no screen opens.
     */
    public void openTableView() {
        try {
            if (extraData != null) {
                Intent intent = new Intent(this, IWN_ImageViewTable.class);
                // For example, a DATA of "[{...}]" with one element is forwarded as that same JSON
                // text.
                intent.putExtra("DATA", extraData.length() > 0 ? extraData.toString() : "");

                intent.putExtra("ITABLE", imageTableUrl.length() > 0 ? imageTableUrl : "");
                intent.putExtra("TITLE", title);
                intent.putExtra("NAME", itemName);
                intent.putExtra("ID", itemId);
                // The table screen is opened without finishing this one, so back or home there
                // returns here or closes both through goHome.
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
                // goHome is shared through AppDelegate, so it stays set after this screen finishes
                // and is seen by other screens that check it on resume.
                appDelegate.goHome = true;
                // falls through: going home also closes this screen

            case R.id.img_back:
                finishWithTransition(true);
                break;

            case R.id.tv_viewTable:
                openTableView();
                break;

            case R.id.img_bookmark:
                try {
                    // An empty stored value means there are no bookmarks yet and leads to the else
                    // branch with a fresh array.
                    String jsonString = appDelegate.function.getData("BOOKMARK");
                    if (!jsonString.equals("")) {
                        boolean isPresent = false;
                        final JSONArray jsonArray = new JSONArray(jsonString);
                        final JSONObject object = new JSONObject();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Entries lacking ID or IMAGETYPE are skipped. A duplicate needs the
                            // same id and the type IMAGEFLOW, so a table bookmark {ID:"7",
                            // IMAGETYPE:"IMAGETABLE"} does not block a flow bookmark for item "7".
                            JSONObject savedBookmark = new JSONObject(jsonArray.getJSONObject(i).toString());
                            if (savedBookmark.has("ID") && savedBookmark.has("IMAGETYPE")) {
                                String savedId = savedBookmark.getString("ID");
                                String savedType = savedBookmark.getString("IMAGETYPE");
                                if (savedId.equals(itemId) && savedType.equals("IMAGEFLOW")) {
                                    isPresent = true;
                                    appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                    break;
                                }
                            }
                        }
                        // Only when no matching flow bookmark exists does the naming dialog open,
                        // pre-filled with itemName.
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
                                        // A non-empty field supplies NAME; an empty field falls
                                        // back to itemName. Either way the entry gets ID itemId
                                        // and IMAGETYPE IMAGEFLOW.
                                        if (nameEdit.getText().length() > 0) {
                                            object.put("ID", itemId);
                                            object.put("NAME", nameEdit.getText().toString());
                                            object.put("IMAGETYPE", "IMAGEFLOW");
                                            jsonArray.put(object);
                                            dialog.dismiss();
                                        } else {
                                            object.put("ID", itemId);
                                            object.put("NAME", itemName);
                                            object.put("IMAGETYPE", "IMAGEFLOW");
                                            jsonArray.put(object);
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Writes the full array, with the earlier entries and the new
                                    // one, back under "BOOKMARK" as a single string, then confirms
                                    // with an alert.
                                    appDelegate.function.updateData("BOOKMARK", jsonArray.toString());
                                    appDelegate.function.alertDialog(IWN_ImageViewWithExtra.this, "You have bookmarked this image.");
                                }
                            });
                            Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel only closes the dialog, so nothing is added or
                                    // stored.
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    } else {
                        // No saved data exists, so Save here creates a one-element array and
                        // stores it as the first bookmark.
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
                                        object.put("IMAGETYPE", "IMAGEFLOW");
                                        jsonArray.put(object);
                                        dialog.dismiss();
                                    } else {
                                        object.put("ID", itemId);
                                        object.put("NAME", itemName);
                                        object.put("IMAGETYPE", "IMAGEFLOW");
                                        jsonArray.put(object);
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                appDelegate.function.updateData("BOOKMARK", jsonArray.toString());
                                appDelegate.function.alertDialog(IWN_ImageViewWithExtra.this, "You have bookmarked this image.");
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
        // A back-key down event closes the screen with the slide transition and is consumed by
        // returning true. All other keys return false without reaching super.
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
        // The flag is not cleared here, so this screen keeps closing on every resume while goHome
        // stays true.
        if (appDelegate.goHome)
            finishWithTransition(true);
    }
}
