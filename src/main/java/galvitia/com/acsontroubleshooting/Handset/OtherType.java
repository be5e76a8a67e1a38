/*
 * Shows one image, downloaded from the IMAGE extra with the TITLE extra as its heading, and lets
 * the user bookmark it. loadImage reads the extras and shows a progress dialog that it hands to
 * the download call, and initViews then starts a zoom-in after a short delay. A bookmark tap reads
 * the JSON array stored under "BOOKMARK" and refuses if an entry with the same ID and IMAGETYPE
 * "IMAGE1" already exists. Otherwise it asks for a name in a dialog and stores the array with the
 * new entry appended. Home and back close the screen, and home also sets the shared goHome flag.
 */
package galvitia.com.acsontroubleshooting.Handset;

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

public class OtherType extends AppCompatActivity implements View.OnClickListener {
    private AppDelegate appDelegate;

    private ImageView homeButton;
    private ImageView backButton;
    private ImageView bookmarkButton;
    private TextView titleView;

    private TouchImageView imageView;
    private ProgressDialog progressDialog;
    /**
     * Filled from the extras in loadImage; itemName and itemId are used later when a bookmark is
     * saved.
     */
    String title, imageUrl, itemName, itemId;

    private void closeActivity(boolean rightTranslate) {
        if (rightTranslate) {
            this.finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Shows the progress dialog first and passes it to download_Image, along with the splash
     * drawable as the fallback image. When IMAGE is empty it dismisses the dialog itself, shows an
     * alert and sets the splash image.
     */
    private void loadImage() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try
        {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {
                    title = intent.getStringExtra("TITLE");
                    titleView.setText(title);

                    imageUrl = intent.getStringExtra("IMAGE");
                    itemName = intent.getStringExtra("NAME");
                    itemId = intent.getStringExtra("ID");

                    if (imageUrl.length() > 0)
                    {appDelegate.function.download_Image(this, imageUrl, imageView, R.drawable.splash_screen, progressDialog);}
                    else
                    {
                        if(progressDialog != null) { if (progressDialog.isShowing()) progressDialog.dismiss(); }
                        appDelegate.function.alertDialog(this, "No data.");
                        imageView.setImageResource(R.drawable.splash_screen);
                    }
                }
            }
        }catch(Exception e){e.printStackTrace();}
    }

    public void initViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        imageView = (TouchImageView) findViewById(R.id.img_imageV);
        titleView = (TextView) findViewById(R.id.tv_title);
        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        loadImage();
        // Starts the zoom-in 150 ms after setup and makes the image visible as the animation
        // begins.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OtherType.this != null) {
                    Animation zoomIn = AnimationUtils.loadAnimation(OtherType.this, R.anim.zoom_to_full);
                    imageView.startAnimation(zoomIn);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Falls through to img_back on purpose so that goHome unwinds the screens beneath.
            case R.id.img_home:
                appDelegate.goHome = true;
            case R.id.img_back:
                closeActivity(true);
                break;
            // Bookmarks are kept as one JSON array string under "BOOKMARK". An empty stored string
            // means there are no bookmarks yet, so a new array is started.
            case R.id.img_bookmark:
                try
                {
                    JSONArray saveArray;
                    JSONObject obj;
                    String bookmarks = appDelegate.function.getData("BOOKMARK");

                    if (bookmarks.equals("")) {
                        saveArray = new JSONArray();
                        obj = new JSONObject();

                        // The entry is appended and stored only when Save is pressed; Cancel just
                        // closes the dialog and leaves storage unchanged.
                        final Dialog dialog = new Dialog(OtherType.this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");

                        final EditText input = (EditText) dialog.findViewById(R.id.et_bookmark);
                        input.setText(itemName);

                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // An empty name field falls back to itemName from the NAME
                                    // extra, so the entry still gets the item's name.
                                    if (input.getText().length() > 0) {
                                        obj.put("ID", itemId);
                                        obj.put("NAME", input.getText().toString());
                                        obj.put("IMAGETYPE", "IMAGE1");
                                        saveArray.put(obj);
                                        dialog.dismiss();
                                    }
                                    else
                                    {
                                        obj.put("ID", itemId);
                                        obj.put("NAME", itemName);
                                        obj.put("IMAGETYPE", "IMAGE1");
                                        saveArray.put(obj);
                                        dialog.dismiss();}

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Writes the whole array back, replacing the stored string; when
                                // nothing was stored, the result is a one-entry array.
                                appDelegate.function.updateData("BOOKMARK", saveArray.toString());
                                appDelegate.function.alertDialog(OtherType.this, "You have bookmarked this image.");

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
                    } else {
                        // When bookmarks exist, the array is scanned for this item first, and the
                        // save dialog is offered only if no match is found.
                        saveArray = new JSONArray(bookmarks);
                        boolean isSave = false;
                        for (int i = 0; i < saveArray.length(); i++) {
                            JSONObject bookmark = new JSONObject(saveArray.getJSONObject(i).toString());
                            // Entries that lack ID or IMAGETYPE are skipped in the duplicate
                            // check.
                            if (bookmark.has("ID") && bookmark.has("IMAGETYPE")) {
                                // The duplicate check compares IMAGETYPE with "IMAGE1", the type
                                // this screen saves.
                                if (bookmark.getString("ID").equals(itemId) && bookmark.getString("IMAGETYPE").equals("IMAGE1")) {
                                    appDelegate.function.alertDialog(OtherType.this, "You have already bookmarked this image.");
                                    // Marks the duplicate, which suppresses the save dialog below.
                                    isSave = true;
                                    break;
                                }
                            }
                        }

                        if (!isSave) {
                            obj = new JSONObject();

                            final Dialog dialog = new Dialog(OtherType.this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");

                            final EditText input = (EditText) dialog.findViewById(R.id.et_bookmark);
                            input.setText(itemName);

                            Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (input.getText().length() > 0) {
                                            obj.put("ID", itemId);
                                            obj.put("NAME", input.getText().toString());
                                            obj.put("IMAGETYPE", "IMAGE1");
                                            // Appends to the array parsed from storage, so
                                            // existing bookmarks are kept when it is written back.
                                            saveArray.put(obj);
                                            dialog.dismiss();
                                        }else
                                        {
                                            obj.put("ID", itemId);
                                            obj.put("NAME", itemName);
                                            obj.put("IMAGETYPE", "IMAGE1");
                                            saveArray.put(obj);
                                            dialog.dismiss();}

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    appDelegate.function.updateData("BOOKMARK", saveArray.toString());
                                    appDelegate.function.alertDialog(OtherType.this, "You have bookmarked this image.");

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
                    }
                }catch(Exception e){e.printStackTrace();}

            break;
        }
    }

    /**
     * appDelegate is set before initViews because loadImage uses it for the download. The screen
     * is tracked under the same name as the handset error list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_imageview);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
        appDelegate = (AppDelegate) getApplication();
        initViews();
        appDelegate.trackScreen("HandsetErrorCode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                closeActivity(true);
                return true;
            }
        }

        return false;

    }

    /**
     * If a screen above set goHome, this screen closes as soon as it comes back, without clearing
     * the flag, so the screens below close in turn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (appDelegate.goHome)
        { closeActivity(true); }
    }
}
