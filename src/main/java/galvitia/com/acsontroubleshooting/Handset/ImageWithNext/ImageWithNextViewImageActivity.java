/*
 * Shows one image from the "IMAGE" extra in a zoomable view with its title, lets the user bookmark
 * it, and its next link opens IWN_ListAfterNext with the "DATA" array it received. setupViews
 * binds the views first and then calls loadImageFromIntent, which fills the data, title, image,
 * name and id fields that openListScreen and the bookmark dialog read later. Bookmarks are stored
 * as one JSON array string under "BOOKMARK" through app.function, and each entry holds ID, NAME
 * and IMAGETYPE "IMAGE1". Home sets app.goHome and, like back, finishes with a slide animation,
 * and onResume also finishes while that flag is set.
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

public class ImageWithNextViewImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeButton, backButton, bookmarkButton;
    private TextView titleView, nextView;
    private JSONArray data;
    private AppDelegate app;
    private TouchImageView imageView;
    private ProgressDialog progressDialog;
    /**
     * Filled from the intent extras by loadImageFromIntent. They stay null if there are no extras.
     */
    String image, title, name, id;

    private void finishWithAnimation(boolean isAnimate) {
        if (isAnimate) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * Shows the progress dialog before parsing. With a non-empty image value, the dialog is passed
     * to download_Image along with the view and the splash_screen fallback; otherwise this method
     * sets the fallback itself and dismisses the dialog.
     */
    private void loadImageFromIntent() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading..");
        progressDialog.show();

        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                data = new JSONArray(intent.getStringExtra("DATA"));
                title = intent.getStringExtra("TITLE");
                // Needs titleView to be found already, which is why setupViews calls this method
                // after its findViewById calls.
                titleView.setText(title);
                image = intent.getStringExtra("IMAGE");
                name = intent.getStringExtra("NAME");
                id = intent.getStringExtra("ID");

                if (image.length() > 0) {
                    app.function.download_Image(ImageWithNextViewImageActivity.this, image, imageView, R.drawable.splash_screen, progressDialog);
                } else {
                    imageView.setImageResource(R.drawable.splash_screen);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setupViews() {
        homeButton = (ImageView) findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        bookmarkButton = (ImageView) findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(ImageWithNextViewImageActivity.this);

        nextView = (TextView) findViewById(R.id.tv_next);
        nextView.setOnClickListener(ImageWithNextViewImageActivity.this);

        imageView = (TouchImageView) findViewById(R.id.img_imageV);
        titleView = (TextView) findViewById(R.id.tv_title);

        loadImageFromIntent();
        // After 150 ms the image view starts the zoom_to_full animation and is set VISIBLE, so the
        // zoom plays once the load has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ImageWithNextViewImageActivity.this != null) {
                    Animation zoom = AnimationUtils.loadAnimation(ImageWithNextViewImageActivity.this, R.anim.zoom_to_full);
                    imageView.startAnimation(zoom);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    /**
     * Passes the received array on unchanged as "DATA". Each entry that has a "Title" overwrites
     * the "TITLE" extra, so the last such entry wins: for [{Title:"A"},{Title:""}] the extra ends
     * up as "".
     */
    public void openListScreen() {
        try {
            // When data is null, because there were no extras or parsing failed, the next link
            // does nothing.
            if(data!=null){
                Intent intent = new Intent(ImageWithNextViewImageActivity.this, IWN_ListAfterNext.class);
                intent.putExtra("DATA", data.toString());
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = new JSONObject(data.getJSONObject(i).toString());
                    if (item.has("Title")) {
                        if (item.getString("Title").length() > 0) {
                            intent.putExtra("TITLE", item.get("Title").toString());
                        } else {
                            intent.putExtra("TITLE", "");
                        }
                    }
                }
                startActivity(intent);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                app.goHome = true;
                // falls through: going home also closes this screen
            case R.id.img_back:
                finishWithAnimation(true);
                break;
            case R.id.tv_next:
                openListScreen();
                break;
            case R.id.img_bookmark:
                try {
                    final JSONArray bookmarks;

                    // Both branches show the same save dialog. They differ in whether they start
                    // from a new array or parse the stored string and check it for a duplicate
                    // first.
                    String savedBookmarks = app.function.getData("BOOKMARK");
                    if (savedBookmarks.equals("")) {
                        bookmarks = new JSONArray();
                        final JSONObject bookmark = new JSONObject();
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText nameField = (EditText) dialog.findViewById(R.id.et_bookmark);
                        nameField.setText(name);
                        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // An empty name field falls back to the name extra. Either way
                                    // the entry is tagged "IMAGE1", the type the duplicate check
                                    // looks for.
                                    if (nameField.getText().length() > 0) {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", nameField.getText().toString());
                                        bookmark.put("IMAGETYPE", "IMAGE1");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    } else {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", name);
                                        bookmark.put("IMAGETYPE", "IMAGE1");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This runs after the try block, so the array is saved and the
                                // confirmation shown even if building the entry threw.
                                app.function.updateData("BOOKMARK", bookmarks.toString());
                                app.function.alertDialog(ImageWithNextViewImageActivity.this, "You have bookmarked this image.");
                            }
                        });
                        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        // A stored string that does not parse throws, which is caught below, so no
                        // dialog appears.
                        bookmarks = new JSONArray(savedBookmarks);
                        JSONObject toCheck;
                        final JSONObject bookmark = new JSONObject();
                        boolean isAlreadyExists = false;
                        // Stops at the first entry with the same ID and type "IMAGE1". For
                        // example, a stored {ID:"7",IMAGETYPE:"IMAGE1"} with id "7" blocks a
                        // second save, but the same ID with another type does not.
                        for (int i = 0; i < bookmarks.length(); i++) {
                            toCheck = new JSONObject(bookmarks.getJSONObject(i).toString());
                            // Entries that lack either key are skipped by the duplicate check.
                            if (toCheck.has("ID") && toCheck.has("IMAGETYPE")) {
                                // The duplicate test compares IMAGETYPE with "IMAGE1", the type
                                // saved entries use.
                                if (toCheck.getString("ID").equals(id) && toCheck.getString("IMAGETYPE").equals("IMAGE1")) {
                                    isAlreadyExists = true;
                                    break;
                                }
                            }
                        }
                        if (!isAlreadyExists) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");
                            final EditText nameField = (EditText) dialog.findViewById(R.id.et_bookmark);
                            nameField.setText(name);
                            Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (nameField.getText().length() > 0) {
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", nameField.getText().toString());
                                            bookmark.put("IMAGETYPE", "IMAGE1");
                                            // Appends to the parsed array, and the whole array is
                                            // then written back, replacing the stored string.
                                            bookmarks.put(bookmark);
                                            dialog.dismiss();
                                        } else {
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", name);
                                            bookmark.put("IMAGETYPE", "IMAGE1");
                                            bookmarks.put(bookmark);
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    app.function.updateData("BOOKMARK", bookmarks.toString());
                                    app.function.alertDialog(ImageWithNextViewImageActivity.this, "You have bookmarked this image.");
                                }
                            });
                            Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // The new entry is discarded and nothing is written when a duplicate
                            // is found.
                            app.function.alertDialog(this, "You have already bookmarked this image.");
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
        setContentView(R.layout.activity_imagewithnextview);
        // Locks the screen to portrait only below API 26.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        app = (AppDelegate) getApplication();
        setupViews();
        app.trackScreen("HandsetErrorCode");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key on its down action and finishes with the slide-out animation.
        // Other keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithAnimation(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes as this screen comes back into view with goHome set, for example after home is
        // pressed on IWN_ListAfterNext opened from here.
        if (app.goHome) {
            finishWithAnimation(true);
        }
    }
}
