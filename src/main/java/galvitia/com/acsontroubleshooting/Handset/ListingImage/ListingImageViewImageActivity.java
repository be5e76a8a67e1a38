/*
 * Shows one listing's flow image full-screen, lets the user switch to its table image, and saves
 * either image as a bookmark. onCreate wires the views. loadExtras then reads the title, image
 * URLs, name and id that ListingImageViewTable puts in the intent, and starts the flow image
 * download behind a progress dialog. Back steps from the table image to the flow image before
 * finishing, while home sets the shared goHome flag so that onResume closes this screen as well.
 * Bookmarks are kept as one JSON array string under the "BOOKMARK" key, read and written through
 * appDelegate.function.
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
 * Serves as the click listener for the home, back, bookmark and view-table controls, which all go
 * through the one onClick switch.
 */
public class ListingImageViewImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView homeButton, backButton, bookmarkButton;
    private TextView titleView,viewTableButton;
    private TouchImageView flowImageView, tableImageView;
    private AppDelegate appDelegate;
    /**
     * Filled from the intent extras in loadExtras and left null when the intent has no extras; id
     * and the visible image together identify a bookmark.
     */
    String title, imageFlowUrl, imageTableUrl, name, id;
    /**
     * Created and shown in loadExtras, then handed to download_Image for the flow image and again
     * for the table image.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // Portrait is requested only below Android 8.0 (API 26); on 8.0 and later the activity
        // keeps whatever orientation the system gives it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        appDelegate = (AppDelegate) this.getApplication();
        initViews();
        // Reports this screen under the same name that the table list screen uses.
        appDelegate.trackScreen("HandsetErrorCode");
    }

    public void initViews()    {

        homeButton = findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        viewTableButton = findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);
        flowImageView = findViewById(R.id.img_imageV);
        tableImageView = findViewById(R.id.img_imageT);
        titleView = findViewById(R.id.tv_title);
        bookmarkButton = findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);
        // Runs after the views are looked up, because it writes to titleView, flowImageView and
        // viewTableButton.
        loadExtras();
        final Handler handler = new Handler();
        // After 150 ms the flow image zooms in and is made visible. From then on, which image is
        // visible decides what bookmark and back act on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ListingImageViewImageActivity.this!=null){
                    Animation ani = AnimationUtils.loadAnimation(ListingImageViewImageActivity.this,R.anim.zoom_to_full);
                    flowImageView.startAnimation(ani);
                    flowImageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_back:
                handleBack(false);
                break;
            case R.id.img_bookmark:
                try{
                    // The stored bookmark list is a JSON array string. The empty string means
                    // nothing has been saved yet and leads to the else branch, which starts a new
                    // array.
                    final String bookmarkData = appDelegate.function.getData("BOOKMARK");
                    Dialog dialog = null;
                    boolean isBookmarkAdded = false;
                    // A non-empty value must parse as a JSON array; otherwise the outer catch ends
                    // the click and no dialog is shown.
                    if(!bookmarkData.equals("")){
                        final JSONArray bookmarks = new JSONArray(bookmarkData);
                        // Created once per click and filled only when Save is pressed, then
                        // appended to bookmarks.
                        final JSONObject bookmark = new JSONObject();
                        for(int i = 0 ; i < bookmarks.length() ; i++){
                            JSONObject obj = new JSONObject(bookmarks.getJSONObject(i).toString());
                            // Entries lacking ID or IMAGETYPE are skipped. The type compared
                            // follows the visible image, so for id "7" a stored
                            // {"ID":"7","IMAGETYPE":"IMAGEFLOW"} blocks bookmarking the flow image
                            // but not the table image of the same listing.
                            if(obj.has("ID") && obj.has("IMAGETYPE")){
                                if(flowImageView.getVisibility() == View.VISIBLE){
                                    if(obj.getString("ID").equals(id) && obj.getString("IMAGETYPE").equals("IMAGEFLOW")){
                                        appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                        isBookmarkAdded = true;
                                        break;
                                    }
                                }
                                else if(tableImageView.getVisibility() == View.VISIBLE){
                                    if(obj.getString("ID").equals(id) && obj.getString("IMAGETYPE").equals("IMAGETABLE")){
                                        appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                        isBookmarkAdded = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // With no duplicate found, a save dialog is built for whichever image is
                        // visible. It is shown only at the end of the try block.
                        if(!isBookmarkAdded){
                            if(flowImageView.getVisibility() == View.VISIBLE){
                                dialog = new Dialog(this);
                                dialog.setContentView(R.layout.custom_dialog);
                                dialog.setTitle("Save Bookmark");
                                final EditText nameInput = dialog.findViewById(R.id.et_bookmark);
                                // The name field starts with the listing's name from the intent,
                                // which the user may edit.
                                nameInput.setText(name);
                                final Dialog finalDialog = dialog;
                                Button saveButton = dialog.findViewById(R.id.btn_save);
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            // An emptied field falls back to the intent's name. A
                                            // typed name is stored as typed.
                                            if(nameInput.getText().length() > 0){
                                                bookmark.put("ID", id);
                                                bookmark.put("NAME", nameInput.getText().toString());
                                                bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                                bookmarks.put(bookmark);
                                                finalDialog.dismiss();
                                            }
                                            else{
                                                bookmark.put("ID", id);
                                                bookmark.put("NAME", name);
                                                bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                                bookmarks.put(bookmark);
                                                finalDialog.dismiss();
                                            }
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // Runs even if a put failed. It writes the whole array
                                        // back, so the stored list becomes the list loaded on this
                                        // click plus the new entry.
                                        appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                                        appDelegate.function.alertDialog(ListingImageViewImageActivity.this, "You have bookmarked this image.");
                                    }
                                });
                                // Cancel only closes the dialog, and nothing is written.
                                Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finalDialog.dismiss();
                                    }
                                });
                            }
                            else if(tableImageView.getVisibility() == View.VISIBLE){
                                dialog = new Dialog(this);
                                dialog.setContentView(R.layout.custom_dialog);
                                dialog.setTitle("Save Bookmark");
                                final EditText nameInput = dialog.findViewById(R.id.et_bookmark);
                                nameInput.setText(name);
                                final Dialog finalDialog = dialog;
                                Button saveButton = dialog.findViewById(R.id.btn_save);
                                saveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try{
                                            if(nameInput.getText().length() > 0){
                                                bookmark.put("ID", id);
                                                bookmark.put("NAME", nameInput.getText().toString());
                                                bookmark.put("IMAGETYPE", "IMAGETABLE");
                                                bookmarks.put(bookmark);
                                                finalDialog.dismiss();
                                            }
                                            else{
                                                bookmark.put("ID", id);
                                                bookmark.put("NAME", name);
                                                bookmark.put("IMAGETYPE", "IMAGETABLE");
                                                bookmarks.put(bookmark);
                                                finalDialog.dismiss();
                                            }
                                        }
                                        catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                                        appDelegate.function.alertDialog(ListingImageViewImageActivity.this, "You have bookmarked this image.");
                                    }
                                });
                                Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finalDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                    else{
                        // First bookmark ever, so there is no duplicate check. The new array holds
                        // only the entry built below, and it becomes the whole stored list.
                        final JSONArray bookmarks = new JSONArray();
                        final JSONObject bookmark = new JSONObject();
                        if(flowImageView.getVisibility() == View.VISIBLE){
                            // Same dialog as in the branch above, tagging the entry "IMAGEFLOW".
                            dialog = new Dialog(this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");
                            final EditText nameInput = dialog.findViewById(R.id.et_bookmark);
                            nameInput.setText(name);
                            final Dialog finalDialog = dialog;
                            Button saveButton = dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(nameInput.getText().length() > 0){
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", nameInput.getText().toString());
                                            bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                            bookmarks.put(bookmark);
                                            finalDialog.dismiss();
                                        }
                                        else{
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", name);
                                            bookmark.put("IMAGETYPE", "IMAGEFLOW");
                                            bookmarks.put(bookmark);
                                            finalDialog.dismiss();
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                                    appDelegate.function.alertDialog(ListingImageViewImageActivity.this, "You have bookmarked this image.");
                                }
                            });
                            Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finalDialog.dismiss();
                                }
                            });
                        }
                        else if(tableImageView.getVisibility() == View.VISIBLE){
                            // Table variant of the first-bookmark dialog, tagging the entry
                            // "IMAGETABLE".
                            dialog = new Dialog(this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");
                            final EditText nameInput = dialog.findViewById(R.id.et_bookmark);
                            nameInput.setText(name);
                            final Dialog finalDialog = dialog;
                            Button saveButton = dialog.findViewById(R.id.btn_save);
                            saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try{
                                        if(nameInput.getText().length() > 0){
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", nameInput.getText().toString());
                                            bookmark.put("IMAGETYPE", "IMAGETABLE");
                                            bookmarks.put(bookmark);
                                            finalDialog.dismiss();
                                        }
                                        else{
                                            bookmark.put("ID", id);
                                            bookmark.put("NAME", name);
                                            bookmark.put("IMAGETYPE", "IMAGETABLE");
                                            bookmarks.put(bookmark);
                                            finalDialog.dismiss();
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                                    appDelegate.function.alertDialog(ListingImageViewImageActivity.this, "You have bookmarked this image.");
                                }
                            });
                            Button cancelButton = dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finalDialog.dismiss();
                                }
                            });
                        }
                    }
                    // No dialog when the image is already bookmarked or neither image is shown
                    if(dialog != null){
                        dialog.show();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.img_home:
                // The flag is set before this screen closes. The screens in this package check it
                // in onResume and close in turn; nothing here clears it.
                appDelegate.goHome = true;
                handleBack(true);
                break;
            case R.id.tv_viewTable:
                // Switches to the table view: the flow image and the button are hidden, and the
                // table image is shown and downloaded again on each press.
                flowImageView.setVisibility(View.GONE);
                viewTableButton.setVisibility(View.GONE);
                tableImageView.setVisibility(View.VISIBLE);
                // An empty table URL shows the splash drawable as a placeholder instead of
                // downloading.
                if(imageTableUrl.length() > 0){
                    appDelegate.function.download_Image(ListingImageViewImageActivity.this, imageTableUrl, tableImageView, R.drawable.splash_screen, progressDialog);
                }
                else{
                    tableImageView.setImageResource(R.drawable.splash_screen);
                }
                break;
        }
    }

    /**
     * With isFromHome true the screen always finishes. With false, a visible table image first
     * returns to the flow image and restores the view-table button, and only a visible flow image
     * finishes. If neither is visible, nothing happens.
     */
    private void handleBack(boolean isFromHome){
        if(isFromHome){
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
        else{
            if(tableImageView.getVisibility() == View.VISIBLE){
                tableImageView.setVisibility(View.GONE);
                flowImageView.setVisibility(View.VISIBLE);
                viewTableButton.setVisibility(View.VISIBLE);
            }
            else if(flowImageView.getVisibility() == View.VISIBLE){
                finish();
                overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
            }
        }
    }

    /**
     * The back key goes through handleBack(false) and is consumed. Other keys return false without
     * reaching the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack(false);
            return true;
        }
        return false;
    }

    /**
     * Copies the extras into the fields, shows the title, and chooses between downloading the flow
     * image and showing the splash placeholder.
     */
    private void loadExtras()    {
        // The progress dialog is shown before any download and is passed along with it; when no
        // extras or no flow URL exist, it is dismissed here.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try{
            Intent intent = getIntent();
            // Without extras all fields stay null, no image is set and the dialog is dismissed.
            if(intent!=null && intent.getExtras()!=null){
                title = intent.getStringExtra("TITLE");
                // The title is shown at once, before any image arrives.
                titleView.setText(title);
                imageFlowUrl = intent.getStringExtra("IFLOW");
                name = intent.getStringExtra("NAME");
                if(imageFlowUrl.length()>0){
                    appDelegate.function.download_Image(ListingImageViewImageActivity.this, imageFlowUrl, flowImageView, R.drawable.splash_screen, progressDialog);
                }
                else{
                    flowImageView.setImageResource(R.drawable.splash_screen);
                    progressDialog.dismiss();
                }
                imageTableUrl = intent.getStringExtra("ITABLE");
                // Read after the flow download starts. It becomes the ID stored with any bookmark
                // from this screen.
                id = intent.getStringExtra("ID");
                // The view-table button is made visible only for a non-empty table URL. Otherwise
                // it keeps its layout visibility.
                if(imageTableUrl.length()>0){
                    viewTableButton.setVisibility(View.VISIBLE);
                }
            }
            else{
                progressDialog.dismiss();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to this screen with goHome set, it closes itself so that home navigation
        // continues down the stack.
        if(appDelegate.goHome){
            handleBack(true);
        }
    }
}
