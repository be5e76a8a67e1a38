/*
 * Shows one bookmarked image and lets the user delete that bookmark. It reads the NAME, IMAGE and
 * POSITION extras set by BookmarkListing. It loads the image behind a progress dialog, or falls
 * back to a placeholder, and zooms the image in shortly after creation. Remove asks for
 * confirmation, deletes the entry at POSITION from the stored BOOKMARK array and finishes, so the
 * listing's onResume reloads the shortened list.
 */
package galvitia.com.acsontroubleshooting.Bookmark;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvitia.acson.R;
import com.galvitia.function.TouchImageView;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;

public class BookmarkViewImage extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the intent in loadImage. position is the bookmark's index in the stored array
     * and is used by Remove.
     */
    String name = "", imageUrl = "";
    int position;
    private ImageView backButton;
    private TouchImageView imageView;
    private TextView titleView;
    private TextView removeButton;
    private AppDelegate appDelegate;
    private ProgressDialog loadingDialog;

    /**
     * Finishes with the slide-right transition only when perform is true. onResume passes goHome,
     * so a false value keeps the screen open.
     */
    private void closeIf(boolean perform) {
        if (perform) {
            finish();
            overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
        }
    }

    /**
     * When there is an address, the dialog is passed to download_Image. When IMAGE is missing or
     * empty, the placeholder is set and the dialog is dismissed here.
     */
    private void loadImage() {
        loadingDialog = new ProgressDialog( BookmarkViewImage.this );
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras() != null) {
                    name = intent.getStringExtra("NAME");
                    titleView.setText(name);
                    titleView.setSelected(true);
                    imageUrl = intent.getStringExtra("IMAGE");
                    if (imageUrl != null && imageUrl.length() > 0) {
                        appDelegate.function.download_Image(this, imageUrl, imageView, R.drawable.splash_screen, loadingDialog);
                    } else {
                        imageView.setImageResource(R.drawable.splash_screen);
                        if ( loadingDialog != null && loadingDialog.isShowing() ) {
                            loadingDialog.dismiss();
                        }
                    }
                    // POSITION is the decimal string sent by the listing, for example "2" for the
                    // third row.
                    position = Integer.parseInt(intent.getStringExtra("POSITION"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        imageView = (TouchImageView) findViewById(R.id.img_imageV);
        titleView = (TextView) findViewById(R.id.tv_title);
        removeButton = (TextView) findViewById(R.id.tv_remove);
        removeButton.setOnClickListener(this);
        // Called only after every findViewById lookup, because loadImage writes into titleView and
        // imageView.
        loadImage();
        Handler handler = new Handler();
        // After 150 ms on the main thread, the image is made visible with the zoom_to_full
        // animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookmarkViewImage.this != null) {
                    Animation animation = AnimationUtils.loadAnimation(BookmarkViewImage.this, R.anim.zoom_to_full);
                    imageView.startAnimation(animation);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }, 150);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: {
                closeIf(true);
                break;
            }
            case R.id.tv_remove: {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder( this );
                dialogBuilder.setTitle("Alert");
                dialogBuilder.setMessage("Do you want to delete this bookmark?");
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Yes rereads storage, removes the entry at position and saves before closing. If
                // parsing or saving throws, the screen stays open.
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            String bookmark = appDelegate.function.getData("BOOKMARK");
                            JSONArray bookmarks = new JSONArray(bookmark);
                            bookmarks.remove(position);
                            appDelegate.function.updateData("BOOKMARK", bookmarks.toString());
                            closeIf(true);
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bookmark_imageview);
        // Portrait is locked only below API 26, as on the listing screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        appDelegate = (AppDelegate) getApplication();
        bindViews();
        appDelegate.trackScreen("Bookmark");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            closeIf(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen whenever goHome is set on the application at resume time.
        closeIf(appDelegate.goHome);
    }
}
