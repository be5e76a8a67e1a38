/*
 * Shows one zoomable image with a title, taken from the intent extras TITLE, IFLOW, NAME and ID,
 * and lets the user bookmark it. onCreate sets the layout and locks portrait on versions before
 * Android O. It then gets the application object and calls initViews. initViews wires the buttons,
 * calls loadImage to fill the title and start the image load, and schedules the image to appear
 * with a zoom. Bookmarks are kept in one JSON array string under the BOOKMARK key, read and
 * written through app.function; entries saved here carry IMAGETYPE OUTIMAGE. The home button sets
 * the shared app.goHome flag, which onResume checks.
 */
package galvitia.com.acsontroubleshooting.Outdoor;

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
 * The activity is its own click listener; onClick picks the action by the clicked view's id.
 */
public class OutdoorImageExtraView extends AppCompatActivity implements View.OnClickListener{

    private AppDelegate app;
    private ImageView backButton;
    private ImageView homeButton;
    private TextView titleView;
    private TouchImageView imageView;
    private ImageView bookmarkButton;
    private ProgressDialog loadingDialog;

    /**
     * Filled from intent extras by loadImage. name seeds the bookmark dialog, and id is the key
     * used both for the duplicate check and for the saved entry.
     */
    String title = "";
    String imageUrl = "";
    String name = "";
    String id = "";

    /**
     * Finishes the activity and plays the slide-right transition. Every call in this class passes
     * true.
     */
    private void closeActivity(boolean close) {
        if (close) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }


    private void loadImage()
    {
        // The progress dialog is shown before the extras are read. With a URL it is handed to
        // download_Image along with the view, rather than being dismissed here.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        try{
            Intent intent = getIntent();
            if (intent!=null && intent.getExtras()!=null){
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);

                imageUrl = intent.getStringExtra("IFLOW");
                name = intent.getStringExtra("NAME");
                id = intent.getStringExtra("ID");
                // A non-empty IFLOW URL is passed to download_Image with imageView, splash_screen
                // and the dialog. An empty one puts splash_screen straight into the view and
                // closes the dialog.
                if(imageUrl.length() > 0)
                {
                    app.function.download_Image(this,imageUrl,imageView,R.drawable.splash_screen,loadingDialog);
                }
                else
                {
                    imageView.setImageResource(R.drawable.splash_screen);
                    if(loadingDialog!=null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void initViews()
    {
        homeButton = findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);

        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        imageView = findViewById(R.id.img_imageV);

        titleView = findViewById(R.id.tv_title);

        bookmarkButton = findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // loadImage writes to titleView and imageView, so it has to run after both are looked up
        // above.
        loadImage();

        // 150 ms after setup, the image is made visible and the zoom_to_full animation starts on
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OutdoorImageExtraView.this!=null){
                    Animation animZoom = AnimationUtils.loadAnimation(OutdoorImageExtraView.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animZoom);
                    imageView.setVisibility(View.VISIBLE);
                }

            }
        },150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                closeActivity(true);
                break;
            case R.id.img_home:
                // The flag is set before finishing, so the onResume check of the screen revealed
                // next already sees it.
                app.goHome = true;
                closeActivity(true);
                break;
            case R.id.img_bookmark:
                try {
                    // BOOKMARK holds a JSON array string. An empty string means nothing is saved
                    // yet and takes the else branch, which starts a fresh array.
                    String savedBookmarks = app.function.getData("BOOKMARK");
                    if (!savedBookmarks.equals("")) {
                        JSONArray bookmarks = new JSONArray(savedBookmarks);
                        final JSONObject bookmark = new JSONObject();
                        boolean exist = false;
                        // An entry matches only when its ID equals this id and its IMAGETYPE is
                        // OUTIMAGE, so the same ID saved under another type does not block.
                        // Example: with stored [{"ID":"7","IMAGETYPE":"OUTIMAGE"}] and id "7", the
                        // already-bookmarked alert shows and the case ends.
                        for (int i = 0; i < bookmarks.length(); i++) {
                            JSONObject savedBookmark = new JSONObject(bookmarks.getJSONObject(i).toString());
                            if (savedBookmark.has("ID") && savedBookmark.has("IMAGETYPE")) {
                                if (savedBookmark.getString("ID").equals(id) && savedBookmark.getString("IMAGETYPE").equals("OUTIMAGE")) {
                                    app.function.alertDialog(this, "You have already bookmarked this image.");
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        // This break leaves the switch case, so no save dialog opens for an image
                        // already saved.
                        if (exist)
                            break;
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        // The name field starts out filled with the NAME extra, so the user can
                        // keep it or edit it.
                        nameInput.setText(name);
                        Button saveButton = dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg) {
                                try {
                                    // A name field left blank falls back to the NAME extra. Both
                                    // branches write the same three keys and append the entry to
                                    // the array read above.
                                    if (nameInput.getText().length() > 0) {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", nameInput.getText().toString());
                                        bookmark.put("IMAGETYPE", "OUTIMAGE");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    } else {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", name);
                                        bookmark.put("IMAGETYPE", "OUTIMAGE");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // The whole array, old entries plus the new one, goes back through
                                // updateData as one string under BOOKMARK. Then the confirmation
                                // alert shows.
                                app.function.updateData("BOOKMARK", bookmarks.toString());
                                app.function.alertDialog(OutdoorImageExtraView.this, "You have bookmarked this image.");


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

                    } else {
                        // No bookmarks yet: the same dialog flow runs, but the new entry goes into
                        // a new empty array.
                        final JSONArray bookmarks = new JSONArray();
                        final JSONObject bookmark = new JSONObject();
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        nameInput.setText(name);
                        Button saveButton = dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg) {
                                try {
                                    if (nameInput.getText().length() > 0) {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", nameInput.getText().toString());
                                        bookmark.put("IMAGETYPE", "OUTIMAGE");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    } else {
                                        bookmark.put("ID", id);
                                        bookmark.put("NAME", name);
                                        bookmark.put("IMAGETYPE", "OUTIMAGE");
                                        bookmarks.put(bookmark);
                                        dialog.dismiss();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                app.function.updateData("BOOKMARK", bookmarks.toString());
                                app.function.alertDialog(OutdoorImageExtraView.this, "You have bookmarked this image.");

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only on versions before Android O (API 26); from O on, the requested
        // orientation is left alone.
        setContentView(R.layout.activity_out_extra);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        app= (AppDelegate)getApplication();
        initViews();

        app.trackScreen("OutdoorLEDIndication");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On a back-key press the activity closes with the slide-right transition and the event is
        // consumed. Other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeActivity(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Home was requested from a screen above: keep closing back to it
        if(app.goHome)
            closeActivity(true);
    }
}
