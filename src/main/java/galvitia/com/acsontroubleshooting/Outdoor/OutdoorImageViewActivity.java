/*
 * Shows a zoomable image with a title, an optional table link and bookmarking, all driven by the
 * intent extras TITLE, IFLOW, DATA, NAME and ID. onCreate sets the layout, locks portrait on
 * versions before Android O, gets the application object and calls initViews. initViews wires the
 * buttons and the table link, then calls loadImageData. loadImageData fills the title, parses DATA
 * into dataArray and starts the image load. Tapping the table link runs openExtraView, which turns
 * dataArray into extras for OutdoorImageExtraView. Bookmarks use the same BOOKMARK array and
 * OUTIMAGE type as that screen. The home button sets app.goHome, which onResume checks.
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
 * The activity is its own click listener; onClick picks the action by view id, and this includes
 * the table link.
 */
public class OutdoorImageViewActivity extends AppCompatActivity implements View.OnClickListener{

    private AppDelegate app;
    private ImageView backButton;
    private ImageView homeButton;
    private TextView titleView;
    private TouchImageView imageView;
    private TextView viewTableView;
    private ImageView bookmarkButton;
    String title = "";
    String imageUrl = "";
    /**
     * Parsed from the DATA extra. It stays null when DATA is missing or empty, and openExtraView
     * then starts nothing.
     */
    private JSONArray dataArray;
    private ProgressDialog loadingDialog;
    /**
     * Read from extras. name seeds the bookmark dialog, and id is the key checked for duplicates
     * and stored in new entries.
     */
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


    private void loadImageData()
    {
        // The dialog is shown first. Each path below then ends with it either dismissed or handed
        // to download_Image: missing extras, an empty URL and any exception all dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        try{
            Intent intent = getIntent();
            if (intent!=null && intent.getExtras()!=null){
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);

                // IFLOW carries the image URL that is checked and loaded below.
                imageUrl = intent.getStringExtra("IFLOW");
                String data = intent.getStringExtra("DATA");
                // The table link stays hidden unless DATA is non-empty and parses. A parse error
                // lands in the catch below, which closes the loading dialog.
                if(data != null && data.length() > 0)
                {
                    dataArray = new JSONArray(data);
                    viewTableView.setVisibility(View.VISIBLE);
                }
                name = intent.getStringExtra("NAME");
                id = intent.getStringExtra("ID");
                // A non-empty URL goes to download_Image with imageView, splash_screen and the
                // dialog. An empty one puts splash_screen in the view directly and closes the
                // dialog.
                if(imageUrl.length() > 0)
                {
                    app.function.download_Image(this,imageUrl,imageView,R.drawable.splash_screen,loadingDialog); // Image Download
                }
                else
                {
                    imageView.setImageResource(R.drawable.splash_screen);
                    if(loadingDialog!=null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }

            }
            else
                loadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
            loadingDialog.dismiss();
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

        // The table link is only made visible later, by loadImageData, so it has to be looked up
        // and wired before that call.
        viewTableView = findViewById(R.id.tv_viewTable);
        viewTableView.setOnClickListener(this);

        bookmarkButton = findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        // Runs after every view lookup, because it writes the title, the table link's visibility
        // and the image.
        loadImageData();

        // 150 ms after setup, the image is made visible and the zoom_to_full animation starts on
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (OutdoorImageViewActivity.this!=null){
                    Animation animZoom = AnimationUtils.loadAnimation(OutdoorImageViewActivity.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animZoom);
                    imageView.setVisibility(View.VISIBLE);
                }

            }
        },150);

    }
    /**
     * Copies keys from every dataArray entry onto one intent: id to ID, Name to NAME, Image to
     * IFLOW and Title to TITLE. Later entries overwrite earlier ones, so the last entry that holds
     * a key wins. Example: [{"id":"1","Image":"a.png"},{"id":"2"}] sends ID "2" and IFLOW "a.png".
     * Nothing starts when the array is null or empty, and any JSON error is only printed.
     */
    public void openExtraView()
    {
        try{
            Intent intent = new Intent(this,OutdoorImageExtraView.class);
            if(dataArray!=null && dataArray.length() > 0)
            {
                for(int i=0;i<dataArray.length();i++)
                {
                    JSONObject obj = new JSONObject(dataArray.getJSONObject(i).toString());
                    if(obj.has("id"))
                    {
                        intent.putExtra("ID", obj.getString("id"));
                    }
                    if(obj.has("Name"))
                    {
                        intent.putExtra("NAME", obj.getString("Name"));
                    }
                    if(obj.has("Image"))
                    {
                        intent.putExtra("IFLOW", obj.getString("Image"));
                    }
                    // A present but empty Title is sent as an empty string. An absent Title sends
                    // no TITLE extra at all.
                    if(obj.has("Title"))
                    {
                        String value = obj.getString("Title");
                        if(value.length()>0){
                            intent.putExtra("TITLE",value);
                        }
                        else{
                            intent.putExtra("TITLE","");
                        }
                    }
                }
                startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                closeActivity(true);
                break;
            case R.id.img_home:
                // The flag is set before finishing, so the screen revealed next sees it in its own
                // onResume.
                app.goHome = true;
                closeActivity(true);
                break;
            case R.id.img_bookmark:
                try {
                    // BOOKMARK holds a JSON array string. An empty string means no bookmarks yet
                    // and leads to the else branch, which builds a new array.
                    String savedBookmarks = app.function.getData("BOOKMARK");
                    if (!savedBookmarks.equals("")) {
                        JSONArray bookmarks = new JSONArray(savedBookmarks);
                        final JSONObject bookmark = new JSONObject();
                        boolean exist = false;
                        // An entry counts as a duplicate only when both its ID equals id and its
                        // IMAGETYPE is OUTIMAGE. Example: with stored
                        // [{"ID":"3","IMAGETYPE":"OUTIMAGE"}] and id "3", the alert shows and the
                        // loop stops; an entry with ID "3" under another type would not match.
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
                        // Leaves the switch case, so no dialog opens for an image that is already
                        // saved.
                        if (exist)
                            break;
                        final Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.custom_dialog);
                        dialog.setTitle("Save Bookmark");
                        final EditText nameInput = (EditText) dialog.findViewById(R.id.et_bookmark);
                        // The dialog's name field is pre-filled with the NAME extra.
                        nameInput.setText(name);
                        Button saveButton = dialog.findViewById(R.id.btn_save);
                        saveButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg) {
                                try {
                                    // A blank name field falls back to the NAME extra. Either way
                                    // the entry gets ID, NAME and IMAGETYPE OUTIMAGE and is
                                    // appended to the loaded array.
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
                                // The full array, existing entries plus the new one, is written
                                // back under BOOKMARK as one string, and then the confirmation
                                // alert shows.
                                app.function.updateData("BOOKMARK", bookmarks.toString());
                                app.function.alertDialog(OutdoorImageViewActivity.this, "You have bookmarked this image.");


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
                        // First bookmark: the same dialog flow as above, but the entry goes into a
                        // new empty array.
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
                                app.function.alertDialog(OutdoorImageViewActivity.this, "You have bookmarked this image.");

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
            // Opens the table screen; openExtraView starts it only when DATA parsed into a
            // non-empty array.
            case R.id.tv_viewTable:
                openExtraView();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview_inout);
        // Portrait is forced only on versions before Android O (API 26).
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
