/*
 * Shows one item's image in a zoomable view with its title, a bookmark button and a View Table
 * button, all driven by extras from the screen that opened it. loadIntentData parses DATA into a
 * JSON array and reads TITLE, IFLOW, NAME, ID and ITABLE into fields. The image download is
 * started while a progress dialog is showing. The View Table button forwards DATA, plus the other
 * fields where needed, to a table screen or an extra-list screen. Bookmarks are one JSON array
 * string stored under BOOKMARK through app.function. Home and Back both finish this screen; Home
 * also sets the shared app.goHome flag, which onResume checks.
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

public class LIWS_ImageViewWithExtra extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeButton, backButton, bookmarkButton;
    private TouchImageView imageView;
    private TextView viewTableButton, titleView;
    private ProgressDialog progressDialog;

    /**
     * Filled only by loadIntentData. id and name are used for bookmark entries and are forwarded
     * by openImageTable; imageTable decides which screen View Table opens.
     */
    String title, imageFlow, imageTable, name, id;

    private AppDelegate app;

    /**
     * Parsed from the DATA extra. It stays null when there are no extras or when parsing throws,
     * and openImageTable and openExtraList check for that before building an intent.
     */
    private JSONArray dataArray;

    /**
     * Finishing is skipped when close is false. Every caller shown passes true. The slide-right
     * transition pairs with finish() so the screen leaves towards the right.
     */
    private void closeScreen(boolean close) {
        if (close) {

            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * The progress dialog is shown before anything is read. On a non-empty IFLOW it is passed to
     * download_Image along with the image view and the splash_screen drawable; otherwise it is
     * dismissed here. Any exception is printed and swallowed, so setup goes on without the rest of
     * the data.
     */
    private void loadIntentData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {

                    // DATA is parsed first, so a missing or malformed value throws before the
                    // title, image, name, id and ITABLE fields are set.
                    dataArray = new JSONArray(intent.getStringExtra("DATA"));

                    title = intent.getStringExtra("TITLE");
                    titleView.setText(title);

                    imageFlow = intent.getStringExtra("IFLOW");

                    name = intent.getStringExtra("NAME");
                    id = intent.getStringExtra("ID");

                    // An empty IFLOW string means there is nothing to download, so the
                    // splash_screen drawable is shown as the image instead.
                    if (imageFlow.length() > 0) {
                        app.function.download_Image(this, imageFlow, imageView, R.drawable.splash_screen, progressDialog);
                    } else {
                        imageView.setImageResource(R.drawable.splash_screen);
                        progressDialog.dismiss();
                    }

                    // Read after the image request is made. onClick and openImageTable later use
                    // its length.
                    imageTable = intent.getStringExtra("ITABLE");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because every lookup here uses the inflated layout. It must
     * also run after app is assigned, because loadIntentData calls app.function.
     */
    public void initViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        viewTableButton = (TextView) findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);

        imageView = (TouchImageView) findViewById(R.id.img_imageV);

        titleView = (TextView) findViewById(R.id.tv_title);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        loadIntentData();

        // Runs 150 ms after setup on a Handler built on the UI thread. It plays zoom_to_full on
        // the image view and then sets the view to VISIBLE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (LIWS_ImageViewWithExtra.this != null) {
                    Animation animation = AnimationUtils.loadAnimation(LIWS_ImageViewWithExtra.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);


    }


    /**
     * Opens LIWS_ImageViewTable with DATA re-serialised from dataArray and with TITLE, NAME and ID
     * as received. ITABLE is passed as the empty string unless imageTable has content.
     */
    public void openImageTable() {
        try {
            if (dataArray != null) {
                Intent intent = new Intent(this, LIWS_ImageViewTable.class);
                intent.putExtra("DATA", dataArray.toString());
                String imageTableStr = "";
                if (imageTable.length() > 0) {
                    imageTableStr = imageTable;
                }
                intent.putExtra("ITABLE", imageTableStr);
                intent.putExtra("TITLE", title);
                intent.putExtra("NAME", name);
                intent.putExtra("ID", id);
                startActivity(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only DATA is forwarded here. The extra-list screen gets no title, name or id.
     */
    public void openExtraList() {
        try {
            if (dataArray != null) {
                Intent intent = new Intent(this, LIWS_ExtraList.class);
                intent.putExtra("DATA", dataArray.toString());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_home:
                // No break here: Home sets the shared goHome flag and then falls through to
                // the Back case, so both buttons close this screen the same way.
                app.goHome = true;
            case R.id.img_back:
                closeScreen(true);
                break;
            // The stored BOOKMARK string is read first. When it is non-empty, it is parsed and
            // scanned for an entry whose ID equals this screen's id and whose IMAGETYPE is
            // IMAGEFLOW. For example, with stored [{"ID":"7","NAME":"E1","IMAGETYPE":"IMAGEFLOW"}]
            // and id "7", the scan matches, an alert is shown, and the break leaves the switch
            // before any dialog is built.
            case R.id.img_bookmark:
                try {
                    String bookmarks = app.function.getData("BOOKMARK");
                    Dialog dialog = null;
                    if (!bookmarks.equals("")) {
                        final JSONArray listArray = new JSONArray(bookmarks);
                        final JSONObject subObject = new JSONObject();
                        boolean isAvail = false;
                        for (int i = 0; i < listArray.length(); i++) {
                            // Each entry is copied through toString and a re-parse. Entries that
                            // lack ID or IMAGETYPE are passed over and never count as a match.
                            JSONObject object = new JSONObject(listArray.getJSONObject(i).toString());
                            if (object.has("ID") && object.has("IMAGETYPE")) {
                                if (object.getString("ID").equals(id) && object.getString("IMAGETYPE").equals("IMAGEFLOW")) {
                                    isAvail = true;
                                    break;
                                }
                            }
                        }
                        if (isAvail) {
                            app.function.alertDialog(this, "You have already bookmarked this image.");
                            break;
                        }
                        // The save dialog is prefilled with the item name, so the user can keep it
                        // or edit it.
                        dialog = new Dialog(this);
                        final Dialog finalDialog = dialog;
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText et_name = (EditText) dialog.findViewById(R.id.et_bookmark);
                        et_name.setText(name);
                        final Button saveBtn = (Button) dialog.findViewById(R.id.btn_save);
                        saveBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // If the field is cleared, the name from the intent is saved
                                    // instead. An entry therefore always carries ID, a NAME and
                                    // IMAGETYPE IMAGEFLOW.
                                    if (et_name.getText().length() > 0) {
                                        subObject.put("ID", id);
                                        subObject.put("NAME", et_name.getText().toString());
                                        subObject.put("IMAGETYPE", "IMAGEFLOW");
                                        listArray.put(subObject);
                                    } else {
                                        subObject.put("ID", id);
                                        subObject.put("NAME", name);
                                        subObject.put("IMAGETYPE", "IMAGEFLOW");
                                        listArray.put(subObject);
                                    }
                                    finalDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Appending to the parsed array and writing the whole array back
                                // replaces the stored string. The new bookmark ends up last, after
                                // all existing entries.
                                app.function.updateData("BOOKMARK", listArray.toString());
                                app.function.alertDialog(LIWS_ImageViewWithExtra.this, "You have bookmarked this image.");
                            }
                        });
                        final Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalDialog.dismiss();
                            }
                        });
                    } else {
                        // No bookmarks are stored yet, so the list starts as an empty array.
                        // Saving then writes a one-entry array under BOOKMARK.
                        final JSONArray listArray = new JSONArray();
                        final JSONObject subObject = new JSONObject();
                        dialog = new Dialog(this);
                        final Dialog finalDialog = dialog;
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText et_name = (EditText) dialog.findViewById(R.id.et_bookmark);
                        et_name.setText(name);
                        final Button saveBtn = (Button) dialog.findViewById(R.id.btn_save);
                        saveBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (et_name.getText().length() > 0) {
                                        subObject.put("ID", id);
                                        subObject.put("NAME", et_name.getText().toString());
                                        subObject.put("IMAGETYPE", "IMAGEFLOW");
                                        listArray.put(subObject);
                                    } else {
                                        subObject.put("ID", id);
                                        subObject.put("NAME", name);
                                        subObject.put("IMAGETYPE", "IMAGEFLOW");
                                        listArray.put(subObject);
                                    }
                                    finalDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                app.function.updateData("BOOKMARK", listArray.toString());
                                app.function.alertDialog(LIWS_ImageViewWithExtra.this, "You have bookmarked this image.");
                            }
                        });
                        final Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finalDialog.dismiss();
                            }
                        });
                    }
                    // Both branches assign dialog before reaching this call. The duplicate case
                    // left the switch earlier, so it never gets here.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Nothing happens when dataArray is empty. Otherwise a non-empty ITABLE opens the
            // table screen, and an empty one opens the extra list.
            case R.id.tv_viewTable:
                if (dataArray.length() > 0) {
                    if (imageTable.length() > 0) {
                        openImageTable();
                    } else {
                        openExtraList();
                    }
                } else {
                    break;
                }
                break;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liws_extra);
        // Lock to portrait below Android 8.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        app = (AppDelegate) getApplication();
        initViews();
        // The screen is tracked under the same name that ListingImageWithSearchActivity uses.
        app.trackScreen("HandsetErrorCode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is consumed; it closes with the slide-right transition. Every
        // other key returns false, reporting it as unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            closeScreen(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Home was pressed on a screen opened above this one, that screen sets goHome and
        // finishes. On returning here the flag is still set, so this screen closes too, and the
        // chain unwinds screen by screen.
        if (app.goHome) {
            closeScreen(true);
        }
    }
}
