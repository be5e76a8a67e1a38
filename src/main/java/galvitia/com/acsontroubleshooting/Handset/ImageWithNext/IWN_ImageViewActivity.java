/*
 * Shows one zoomable image whose URL comes from the IFLOW extra, and can switch to a second image
 * from ITABLE through the view-table text. It saves bookmarks for whichever image is visible.
 * Bookmarks live as a JSON array string under the "BOOKMARK" key, read with
 * appDelegate.function.getData and written with updateData. Each bookmark has ID, NAME and
 * IMAGETYPE set to IMAGEFLOW or IMAGETABLE. A bookmark matching both the current id and the
 * visible type triggers an alert instead of a save dialog. The visibility of the two image views
 * is the screen state: the back button and key use it to step from the table image to the flow
 * image, or to close the screen. The home button sets appDelegate.goHome before finishing, and
 * onResume finishes when that flag is set.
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

public class IWN_ImageViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in loadIntentData and passed again to download_Image when the table image is
     * requested.
     */
    private ProgressDialog progressDialog;
    private AppDelegate appDelegate;

    /**
     * Filled from the intent extras in loadIntentData. imageTableUrl is read again on the
     * view-table click, and id and name are used when saving bookmarks.
     */
    String title, imageFlowUrl, imageTableUrl, name, id;
    private TouchImageView imageFlowView, imageTableView;
    private ImageView homeButton, backButton, bookmarkButton;
    private TextView titleView, viewTableButton;

    /**
     * true finishes outright. false steps back one level: if the table image is showing, it
     * returns to the flow image and restores the view-table text; otherwise, if the flow image is
     * showing, it finishes. If neither view is visible, nothing happens.
     */
    private void closeScreen(boolean isHome) {
        if (isHome) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        } else if (imageTableView.getVisibility() == View.VISIBLE) {
            imageTableView.setVisibility(View.GONE);
            imageFlowView.setVisibility(View.VISIBLE);
            viewTableButton.setVisibility(View.VISIBLE);
        } else if (imageFlowView.getVisibility() == View.VISIBLE) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    private void  loadIntentData(){
        // The dialog is passed to download_Image, which dismisses it; on the empty-URL path it is
        // dismissed here.
        progressDialog = new ProgressDialog(IWN_ImageViewActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        try{
            Intent intent = getIntent();
            if(intent != null && intent.getExtras() != null) {
                title = intent.getStringExtra("TITLE");
                titleView.setText(title);

                imageFlowUrl = intent.getStringExtra("IFLOW");
                // An empty IFLOW shows the splash drawable instead of downloading.
                if(imageFlowUrl.length() > 0){
                    appDelegate.function.download_Image(IWN_ImageViewActivity.this, imageFlowUrl, imageFlowView, R.drawable.splash_screen, progressDialog);
                } else {
                    imageFlowView.setImageResource(R.drawable.splash_screen);
                    progressDialog.dismiss();
                }

                imageTableUrl = intent.getStringExtra("ITABLE");
                name = intent.getStringExtra("NAME");
                id = intent.getStringExtra("ID");
                // The view-table text is made visible only for a non-empty table URL; otherwise it
                // keeps the visibility set in the layout.
                if(imageTableUrl.length() > 0){
                    viewTableButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    //Init Views
    public void initViews(){
        homeButton = (ImageView)findViewById(R.id.img_home);
        homeButton.setOnClickListener(this);
        backButton = (ImageView)findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        viewTableButton = (TextView)findViewById(R.id.tv_viewTable);
        viewTableButton.setOnClickListener(this);

        imageFlowView = (TouchImageView)findViewById(R.id.img_imageV);
        imageTableView = (TouchImageView)findViewById(R.id.img_imageT);

        titleView = (TextView)findViewById(R.id.tv_title);
        bookmarkButton = (ImageView)findViewById(R.id.img_bookmark);
        bookmarkButton.setOnClickListener(this);

        loadIntentData();
        // After 150 ms on the main thread, the flow image is made visible with the zoom_to_full
        // animation. That visibility is what closeScreen and the bookmark code test later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(IWN_ImageViewActivity.this != null){
                    Animation zoomInZoomOutAni  = AnimationUtils.loadAnimation(IWN_ImageViewActivity.this, R.anim.zoom_to_full);
                    imageFlowView.startAnimation(zoomInZoomOutAni);
                    imageFlowView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    //Click listener
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home:
                appDelegate.goHome = true;
                closeScreen(true);
                break;
            case R.id.img_bookmark:
                try{
                    Dialog dialog;
                    // An empty stored string means nothing has been bookmarked yet and leads to
                    // the else branch, which starts a new array.
                    String allBookmark = appDelegate.function.getData("BOOKMARK");
                    if(!allBookmark.equals("")){
                        final JSONArray bookArray = new JSONArray(allBookmark);
                        boolean isBookmark = false;
                        final JSONObject bookObject = new JSONObject();
                        // The loop looks for an entry with the current id and the type of the
                        // visible view, checking the flow view first. Entries lacking ID or
                        // IMAGETYPE are skipped, and the loop stops at the first match after
                        // showing the alert.
                        for(int loop = 0; loop < bookArray.length(); loop++){
                            JSONObject data = new JSONObject(bookArray.getJSONObject(loop).toString());
                            if(data.has("ID") && data.has("IMAGETYPE")){
                                if(imageFlowView.getVisibility() == View.VISIBLE){
                                    if(data.getString("ID").equals(id) && data.getString("IMAGETYPE").equals("IMAGEFLOW")){
                                        isBookmark = true;
                                        appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                        break;
                                    }
                                } else if(imageTableView.getVisibility() == View.VISIBLE){
                                    if(data.getString("ID").equals(id) && data.getString("IMAGETYPE").equals("IMAGETABLE")){
                                        isBookmark = true;
                                        appDelegate.function.alertDialog(this, "You have already bookmarked this image.");
                                        break;
                                    }
                                }
                            }
                        }
                        // The save dialog is built only when there is no match, and its IMAGETYPE
                        // comes from whichever view is visible. If neither view is visible, dialog
                        // stays null and nothing is shown.
                        if(!isBookmark){
                            if(imageFlowView.getVisibility() == View.VISIBLE){
                                dialog = new Dialog(IWN_ImageViewActivity.this);
                                dialog.setContentView(R.layout.custom_dialog);
                                dialog.setTitle("Save Bookmark");

                                final EditText nameInput = (EditText)dialog.findViewById(R.id.et_bookmark);
                                // The name field starts with the NAME extra so the user can accept
                                // or edit it.
                                nameInput.setText(name);
                                final Button addBookmarkButton = (Button)dialog.findViewById(R.id.btn_save);
                                final Dialog dialogRef = dialog;
                                addBookmarkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            // An empty field falls back to the NAME extra. For
                                            // example, if the user clears the text and saves, the
                                            // entry gets NAME equal to the extra name, ID equal to
                                            // the id, and IMAGETYPE IMAGEFLOW.
                                            if(nameInput.getText().length() > 0){
                                                bookObject.put("ID", id);
                                                bookObject.put("NAME", nameInput.getText().toString());
                                                bookObject.put("IMAGETYPE", "IMAGEFLOW");
                                                // The new entry is appended to the array parsed from
                                                // storage, and the whole array is written back
                                                // below, so each save rewrites the full bookmark
                                                // list.
                                                bookArray.put(bookObject);
                                                dialogRef.dismiss();
                                            } else {
                                                bookObject.put("ID", id);
                                                bookObject.put("NAME", name);
                                                bookObject.put("IMAGETYPE", "IMAGEFLOW");
                                                bookArray.put(bookObject);
                                                dialogRef.dismiss();
                                            }

                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        // updateData and the confirmation alert run even when a
                                        // put above threw and was printed.
                                        appDelegate.function.updateData("BOOKMARK", bookArray.toString());
                                        appDelegate.function.alertDialog(IWN_ImageViewActivity.this, "You have bookmarked this image.");
                                    }
                                });

                                final Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogRef.dismiss();
                                    }
                                });
                            } else if(imageTableView.getVisibility() == View.VISIBLE){
                                // Same as the flow branch, except the saved IMAGETYPE is
                                // IMAGETABLE because the table image is the visible one.
                                dialog = new Dialog(IWN_ImageViewActivity.this);
                                dialog.setContentView(R.layout.custom_dialog);
                                dialog.setTitle("Save Bookmark");

                                final EditText nameInput = (EditText)dialog.findViewById(R.id.et_bookmark);
                                nameInput.setText(name);
                                final Button addBookmarkButton = (Button)dialog.findViewById(R.id.btn_save);
                                final Dialog dialogRef = dialog;
                                addBookmarkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try{
                                            if(nameInput.getText().length() > 0){
                                                bookObject.put("ID", id);
                                                bookObject.put("NAME", nameInput.getText().toString());
                                                bookObject.put("IMAGETYPE", "IMAGETABLE");
                                                bookArray.put(bookObject);
                                                dialogRef.dismiss();
                                            } else {
                                                bookObject.put("ID", id);
                                                bookObject.put("NAME", name);
                                                bookObject.put("IMAGETYPE", "IMAGETABLE");
                                                bookArray.put(bookObject);
                                                dialogRef.dismiss();
                                            }

                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }
                                        appDelegate.function.updateData("BOOKMARK", bookArray.toString());
                                        appDelegate.function.alertDialog(IWN_ImageViewActivity.this, "You have bookmarked this image.");
                                    }
                                });

                                final Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogRef.dismiss();
                                    }
                                });
                            } else {
                                dialog = null;
                            }
                        } else {
                            dialog = null;
                        }
                    } else {
                        // With nothing stored, the save dialog starts from an empty array, so the
                        // first saved list holds just this one entry.
                        final JSONArray bookArray = new JSONArray();
                        final JSONObject bookObject = new JSONObject();
                        if(imageFlowView.getVisibility() == View.VISIBLE){
                            // Same save dialog as the stored-bookmark case, built for whichever
                            // image view is visible.
                            dialog = new Dialog(IWN_ImageViewActivity.this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");

                            final EditText nameInput = (EditText)dialog.findViewById(R.id.et_bookmark);
                            nameInput.setText(name);
                            final Button addBookmarkButton = (Button)dialog.findViewById(R.id.btn_save);
                            final Dialog dialogRef = dialog;
                            addBookmarkButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        if(nameInput.getText().length() > 0){
                                            bookObject.put("ID", id);
                                            bookObject.put("NAME", nameInput.getText().toString());
                                            bookObject.put("IMAGETYPE", "IMAGEFLOW");
                                            bookArray.put(bookObject);
                                            dialogRef.dismiss();
                                        } else {
                                            bookObject.put("ID", id);
                                            bookObject.put("NAME", name);
                                            bookObject.put("IMAGETYPE", "IMAGEFLOW");
                                            bookArray.put(bookObject);
                                            dialogRef.dismiss();
                                        }

                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    appDelegate.function.updateData("BOOKMARK", bookArray.toString());
                                    appDelegate.function.alertDialog(IWN_ImageViewActivity.this, "You have bookmarked this image.");
                                }
                            });

                            final Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogRef.dismiss();
                                }
                            });
                        } else if(imageTableView.getVisibility() == View.VISIBLE){
                            dialog = new Dialog(IWN_ImageViewActivity.this);
                            dialog.setContentView(R.layout.custom_dialog);
                            dialog.setTitle("Save Bookmark");

                            final EditText nameInput = (EditText)dialog.findViewById(R.id.et_bookmark);
                            nameInput.setText(name);
                            final Button addBookmarkButton = (Button)dialog.findViewById(R.id.btn_save);
                            final Dialog dialogRef = dialog;
                            addBookmarkButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        if(nameInput.getText().length() > 0){
                                            bookObject.put("ID", id);
                                            bookObject.put("NAME", nameInput.getText().toString());
                                            bookObject.put("IMAGETYPE", "IMAGETABLE");
                                            bookArray.put(bookObject);
                                            dialogRef.dismiss();
                                        } else {
                                            bookObject.put("ID", id);
                                            bookObject.put("NAME", name);
                                            bookObject.put("IMAGETYPE", "IMAGETABLE");
                                            bookArray.put(bookObject);
                                            dialogRef.dismiss();
                                        }

                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    appDelegate.function.updateData("BOOKMARK", bookArray.toString());
                                    appDelegate.function.alertDialog(IWN_ImageViewActivity.this, "You have bookmarked this image.");
                                }
                            });

                            final Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogRef.dismiss();
                                }
                            });
                        } else {
                            dialog = null;
                        }
                    }
                    // All branches only build the dialog; it is shown here at the end, and only
                    // when one was built.
                    if(dialog != null){
                        dialog.show();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case R.id.img_back:
                // Unlike home, back only steps one level, from the table image back to the flow
                // image, or out of the screen.
                closeScreen(false);
                break;
            case R.id.tv_viewTable:
                // The flow image and the view-table text are hidden before the table image
                // appears. The table image is downloaded again on every tap, using the same
                // progress dialog, or falls back to the splash drawable when ITABLE is empty.
                imageFlowView.setVisibility(View.GONE);
                viewTableButton.setVisibility(View.GONE);
                imageTableView.setVisibility(View.VISIBLE);
                if(imageTableUrl.length() > 0){
                    appDelegate.function.download_Image(IWN_ImageViewActivity.this, imageTableUrl, imageTableView, R.drawable.splash_screen, progressDialog);
                } else {
                    imageTableView.setImageResource(R.drawable.splash_screen);
                }
                break;
        }
    }

    //On Create method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // As on the list screen, portrait is forced only below API 26.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appDelegate = (AppDelegate)getApplication();

        initViews();

        appDelegate.trackScreen("HandsetErrorCode");
    }

    //Device back button
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The device back key behaves like the back button.
            closeScreen(false);
            return true;
        }
        return false;
    }

    //On Resume method
    @Override
    protected void onResume() {
        super.onResume();
        // A home tap on this screen or on one above it leaves goHome set, so returning here
        // finishes the screen too.
        if(appDelegate.goHome){
            closeScreen(true);
        }
    }
}
