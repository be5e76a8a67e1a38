/*
 * Bundles many Android helpers for one app: preference storage, alert dialogs, date and number
 * conversions, permission checks and requests, Picasso image loading, camera and gallery bitmap
 * handling, JSON array sorting and searching, and a zip download that is unpacked and shown in a
 * WebView. A Function is built with a Context and a preferences name. The constructor opens those
 * preferences, fills the static screen, OS, app-version and device-id fields, and reads key/value
 * lines from two asset files into htAppInfo. Most methods first check the private locked flag,
 * which only loadAppInfo sets, and return an empty value once it is true. downloadZipFile and the
 * inner downloadAndUnzip runnable both use prefsName to build the same unzip folder, and both show
 * the result through displayPDF.
 */
package com.galvitia.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvitia.acson.R;
import com.squareup.picasso.Callback;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instance state (preferences, lock flag, prefsName) sits beside static fields that every
 * constructor call overwrites, so the most recently built Function decides the values all callers
 * see in str_IMEI, str_AndroidOS, str_AppVersion, intWidth and intHeight.
 */
public class Function {
    /** ----------------------------------------
     *  Private Variables
     * */
    //Preferences
    private final static String VALUE_IMEI = "IMEI";


    /** ----------------------------------------
     *  Public Variables
     * */
    public static String str_IMEI = "", str_AndroidOS = "", str_AppVersion = "";
    /**
     * Screen size in pixels from the default display's metrics, written once per construction;
     * both stay 0 when no Function has been built with a non-null context.
     */
    public static int intWidth = 0, intHeight = 0;
    //Classes
    public NetworkPost networkPost = null;
    /**
     * Stays null when the AESCrypt constructor throws; encryptData and decryptData then return an
     * empty string instead of calling it.
     */
    public AESCrypt aesCrypt = null;
    //Hashtable
    public Hashtable htAppInfo = null;
    //Others
    ProgressDialog progressDialog;


    /** ----------------------------------------
     *  Private Variables
     * */
    private SharedPreferences prefs=null;
    private Context context;
    /**
     * Set to true only by loadAppInfo when its arguments are null or the file name is not one of
     * the two accepted asset names. No method here sets it back to false, so once set the instance
     * stays disabled for its lifetime.
     */
    private boolean locked = false;

    /**
     * Names both the SharedPreferences file and the folder under external storage where unzipped
     * content is placed; downloadZipFile and downloadAndUnzip.run must build the same path from it
     * for the existence check to find an earlier download.
     */
    String prefsName = "";
    int counter = 0, offset = 0;
    boolean enabled = true;


    /** -------------------------------------------
     *  Function Default Constructor
     * */
    public Function(Context mContext, String strPreferencesName) {
        // With a null context or name the constructor returns before anything is set up, leaving
        // prefs, networkPost and htAppInfo null; getData then returns an empty string, updateData
        // does nothing and getIMEI returns an empty string.
        if(mContext == null || strPreferencesName == null)
        {
            return;
        }

        context = mContext;
        prefsName = strPreferencesName;
        // prefs must exist before getIMEI runs below, because getIMEI reads the stored id from it
        // and writes a new one back on first use.
        prefs = context.getSharedPreferences(prefsName , Context.MODE_PRIVATE);
        networkPost = new NetworkPost();

        //Constant value
        intWidth = getPhoneWidth(mContext);
        // These static values are computed before loadAppInfo runs, so a lock set while reading
        // the asset files cannot blank them during construction.
        intHeight = getPhoneHeight(mContext);
        str_AndroidOS = getOSVersion();
        str_AppVersion = getAppVersion(mContext);
        // On the first construction on a device this generates a random id and stores it under the
        // IMEI key; later constructions read the same value back.
        str_IMEI = getIMEI();

        //Load app info from the asset files
        htAppInfo = new Hashtable();
        // setting.afc is read after feature.afc into the same table, so where both files define a
        // key, the value from setting.afc wins.
        loadAppInfo(htAppInfo, "feature.afc", mContext.getApplicationContext());
        loadAppInfo(htAppInfo, "setting.afc", mContext.getApplicationContext());

        // A failure here is only printed; the instance keeps working, but encryption and
        // decryption then return empty strings.
        try {
            aesCrypt = new AESCrypt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** ----------------------------------------
     *  Function Private Usage
     * */
    private int getExifRotation(Context mContext, Uri uri, String filePath){
        // Maps the EXIF orientation tag of the file at filePath to a clockwise angle of 0, 90, 180
        // or 270 degrees; any other tag value, an unreadable file or a null argument gives 0. The
        // uri is only used for the content-change notification, while the orientation itself is
        // read from the plain file path.
        int rotation = 0;

        if(mContext == null || uri==null || filePath==null || locked)
        {
            return rotation;
        }

        try{
            mContext.getContentResolver().notifyChange(uri, null);
            File file = new File(filePath);
            ExifInterface exif = new  ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return rotation;
    }
    /**
     * Returns a new rotated copy and recycles the input, so the caller must use only the returned
     * bitmap afterwards. For 90 or 270 degrees the width and height swap, e.g. 4000x3000 becomes
     * 3000x4000.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();

        return scaledBitmap;
    }
    /**
     * Builds one matrix that rotates first and then scales, because preRotate puts the rotation
     * ahead of the existing scale; the scale factors come from the unrotated size. Example:
     * 4032x3024 to 672x504 gives a factor of 1/6 on both axes, and with rotation 90 the result is
     * 504x672. The input bitmap is not recycled, and a target width or height of 0 returns null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int w, int h, int rotation) {

        if(bitmap==null || w==0 || h==0 || locked)
        {
            return null;
        }


        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(((float) w / width), (((float) h) / height));
        matrix.preRotate(rotation);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        return scaledBitmap;
    }
    /**
     * Reads the orientation from uri.getPath(), so it expects a URI whose path is a readable file,
     * such as the temporary camera file. For normal or unknown orientations the source bitmap
     * itself is returned; otherwise rotateBitmap recycles it and a rotated copy comes back. An
     * unreadable file throws IOException to the caller.
     */
    private Bitmap rotateBitmapByExif(Bitmap src, Uri selectedImage) throws IOException {

        Bitmap img = src;

        ExifInterface exif = new ExifInterface(selectedImage.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                img = rotateBitmap(src, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                img = rotateBitmap(src, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                img = rotateBitmap(src, 270);
                break;
        }

        return img;
    }
    /**
     * Points at profile.png in the app's external cache directory; returns null when that
     * directory is unavailable, for example when external storage is not mounted.
     */
    private Uri getTempProfileUri(Context mContext) {
        Uri uri = null;
        File mfile = mContext.getExternalCacheDir();
        if (mfile != null) {
            //location of the temp profile picture file.
            uri = Uri.fromFile(new File(mfile.getPath(), "profile.png"));
        }
        return uri;
    }
    /**
     * A null intent or one whose action is ACTION_IMAGE_CAPTURE counts as a camera result and maps
     * to the temporary profile file; any other intent, including one with no action, counts as a
     * gallery pick and its data URI is used.
     */
    private Uri getImageUri(Context mContext, Intent imageReturnedIntent) {
        boolean isCamera = (imageReturnedIntent == null)
                ? true
                : (imageReturnedIntent.getAction() == null)
                ? false
                : imageReturnedIntent.getAction().equals(
                MediaStore.ACTION_IMAGE_CAPTURE);

        return isCamera ? getTempProfileUri(mContext) : imageReturnedIntent.getData();
    }
    /**
     * Upper-cases the first letter at the start and after each whitespace, leaving every other
     * char unchanged. A non-letter keeps the capitalization pending, so "9abc" becomes "9Abc",
     * while letters after a hyphen stay as they are: "one x-ray" becomes "One X-ray". Empty or
     * null input is returned as given.
     */
    private String capitalizeWords(String str)
    {
        if (TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
            }
            else
            {
                if (Character.isWhitespace(c))
                {
                    capitalizeNext = true;
                }
                phrase += c;
            }
        }
        return phrase;
    }
    /**
     * Starts a new thread on every call; the runnable does the network and file work off the UI
     * thread and returns to it only to show the result.
     */
    private void downloadAndUnzip(Activity mActivity, String URL, String filename, WebView mWebView)
    {
        (new Thread(new downloadAndUnzip(filename, URL, mActivity, mWebView))).start();
    }
    /**
     * Queues an asynchronous Picasso load of the image at the given size into destImageView and
     * returns before the image arrives; a defaultImage of 0 means no placeholder is shown while
     * loading.
     */
    private void loadResizedImage(Context mContext, Uri ImageUri, int defaultImage, int intWidth, int intHeight, ImageView destImageView)
    {
        if(locked || mContext == null || ImageUri == null || destImageView == null)
        {
            return;
        }

        if(defaultImage == 0)
        {
            PicassoCache.getPicassoInstance(mContext)
                    .load(ImageUri)
                    .resize(intWidth, intHeight)
                    .into(destImageView);
        }
        else
        {
            PicassoCache.getPicassoInstance(mContext)
                    .load(ImageUri)
                    .resize(intWidth, intHeight)
                    .placeholder(defaultImage)
                    .into(destImageView);
        }
    }
    /**
     * Reads an asset file line by line and stores each "key:-:value" line as key to value. Lines
     * without the delimiter are skipped and anything after a second delimiter is ignored, so
     * "a:-:b:-:c" stores a to b. A later line with an existing key overwrites it, and on a read
     * error the lines read before it stay in the table.
     */
    private void loadAppInfo(Hashtable appList, String FileName, Context mContext) {
        String strRead;

        //Only feature.afc and setting.afc are accepted, anything else locks this helper
        if(appList == null || FileName == null || mContext == null || (!FileName.equals("feature.afc") && !FileName.equals("setting.afc")))
        {
            locked = true;
            return;
        }

        InputStream assetStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;

        try {
            AssetManager assetManager = mContext.getResources().getAssets();
            assetStream = assetManager.open(FileName, AssetManager.ACCESS_RANDOM);
            streamReader = new InputStreamReader(assetStream);
            reader = new BufferedReader(streamReader);

            String data = "";
            while ((strRead = reader.readLine()) != null) {
                data = strRead;
                String[] strTemp = Split(data, ":-:");
                if (strTemp.length > 1) appList.put(strTemp[0], strTemp[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                if (streamReader != null)
                    streamReader.close();
                if (assetStream != null)
                    assetStream.close();
                if (reader != null)
                    reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Tests the char by its numeric value against the inclusive range 19968 to 40869; chars
     * outside it give false, as does every char once the instance is locked.
     */
    private boolean isChineseChar(char ch)
    {
        if(locked)
        {
            return false;
        }

        return ch >= 19968 && ch <= 40869;
    }
    /**
     * Sets the width to size and derives the height from the aspect ratio, truncating toward zero:
     * 6000x4000 with size 5000 gives a ratio of 1.5 and a 5000x3333 result. The source bitmap is
     * not recycled.
     */
    private Bitmap resizeBitmap(Bitmap src, int size)
    {
        float ratio = (float) src.getWidth() / (float) src.getHeight();
        int mHeight = 0, mWidth = 0;

        if(ratio > 0)
        {
            mWidth = size;
            mHeight = (int) ((float) size / ratio);
        }
        else
        {
            mWidth = (int) ((float) size * ratio);
            mHeight = size;
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, mWidth, mHeight, true);

        return scaledBitmap;
    }


    /** ----------------------------------------
     *  Function Public Usage
     * */
    public String [] Split(String data, String delim)
    {
        // Cuts data at each occurrence of delim, scanning left to right: "a:-:b:-:c" with ":-:"
        // gives [a, b, c]. A trailing delimiter leaves an empty last element, so "a:-:" gives [a,
        // ""], and text without the delimiter gives one element holding the whole string. A
        // remainder of exactly one space is dropped, so "a:-: " gives [a]. Returns null when
        // locked or when either argument is null.
        if(locked || data ==null || delim ==null)
        {
            return null;
        }

        boolean flag = true ;
        Vector res = new Vector();

        while (flag)
        {
            if (data.indexOf(delim) > -1)
            {
                res.addElement(data.substring(0, data.indexOf(delim)));
                data = data.substring(data.indexOf(delim)+delim.length(), data.length());
            }
            else
            {
                flag = false;
            }
        }

        if(!data.equals(" "))
            res.addElement(data);

        String[] myarray = new String[res.size()];
        for(int i = 0; i < res.size(); i++)
        {
            myarray[i] = res.elementAt(i).toString();
        }

        return myarray;
    }

    /**
     * Inserts mJSONObject at index Pos by first copying each element from the end down to Pos one
     * slot to the right. With [a, b, c] and Pos 1 the loop writes c to index 3 and b to index 2,
     * then the object lands at 1, giving [a, obj, b, c]. When Pos is at or past the end the loop
     * does nothing and org.json's put fills any gap with nulls. An exception midway is printed and
     * leaves the array partly shifted.
     */
    public void addToPos(int Pos, JSONObject mJSONObject, JSONArray mJSONArray)
    {
        if(locked || mJSONObject ==null || mJSONArray ==null)
        {
            return;
        }

        try {
            for (int i=mJSONArray.length(); i>Pos; i--) {
                mJSONArray.put(i, mJSONArray.get(i-1));
            }

            mJSONArray.put(Pos, mJSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the given progress dialog first so it does not stay on screen behind the alert,
     * and does so even when mActivity is null. The alert has the title "Alert", one OK button that
     * closes it, and shows "ERROR !" when the message is null or empty.
     */
    public void alertDialog(Activity mActivity, ProgressDialog progressDialog, String message) {
        if(locked)
        {
            return;
        }

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (mActivity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle("Alert");

                if (message != null) {
                    if (message.length() > 0) {
                        if(message.equals(""))
                        {
                            alert.setMessage("ERROR !");
                        }
                        else
                        {
                            alert.setMessage(message);
                        }
                    } else {
                        alert.setMessage("ERROR !");
                    }
                } else {
                    alert.setMessage("ERROR !");
                }

                alert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as the three-argument form with a custom title and button label; a null or empty
     * title falls back to "Alert" and a null or empty button text to "OK". btnText is reset to an
     * empty string on null, so the later equals check for the label never sees null.
     */
    public void alertDialog(Activity mActivity, ProgressDialog progressDialog, String title, String message, String btnText) {
        if(locked)
        {
            return;
        }

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (mActivity != null) {
                if(btnText == null || btnText.equals(""))
                {
                    btnText = "";
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                if(title==null || title.equals("")) {
                    alert.setTitle("Alert");
                }
                else
                {
                    alert.setTitle(title);
                }

                if (message != null) {
                    if (message.length() > 0) {
                        if(message.equals(""))
                        {
                            alert.setMessage("ERROR !");
                        }
                        else
                        {
                            alert.setMessage(message);
                        }
                    } else {
                        alert.setMessage("ERROR !");
                    }
                } else {
                    alert.setMessage("ERROR !");
                }

                alert.setPositiveButton(btnText.equals("") ? "OK" : btnText, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds setCancelable: with false, neither the back key nor a tap outside closes the alert, so
     * its button is the only way out. Title, message and button fall back as in the other
     * overloads.
     */
    public void alertDialog(Activity mActivity, ProgressDialog progressDialog, String title, String message, String btnText, boolean cancelable) {
        if(locked)
        {
            return;
        }

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (mActivity != null) {
                if(btnText == null || btnText.equals(""))
                {
                    btnText = "";
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setCancelable(cancelable);

                if(title==null || title.equals("")) {
                    alert.setTitle("Alert");
                }
                else
                {
                    alert.setTitle(title);
                }

                if (message != null) {
                    if (message.length() > 0) {
                        if(message.equals(""))
                        {
                            alert.setMessage("ERROR !");
                        }
                        else
                        {
                            alert.setMessage(message);
                        }
                    } else {
                        alert.setMessage("ERROR !");
                    }
                } else {
                    alert.setMessage("ERROR !");
                }

                alert.setPositiveButton(btnText.equals("") ? "OK" : btnText, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Progress-dialog variant with a fixed "Alert" title and OK button; cancel decides whether the
     * back key or an outside tap can close the alert.
     */
    public void alertDialog(Activity mActivity, ProgressDialog progressDialog, String message, boolean cancel) {
        if(locked)
        {
            return;
        }

        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (mActivity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle("Alert");
                alert.setCancelable(cancel);

                if (message != null) {
                    if (message.length() > 0) {
                        if(message.equals(""))
                        {
                            alert.setMessage("ERROR !");
                        }
                        else
                        {
                            alert.setMessage(message);
                        }
                    } else {
                        alert.setMessage("ERROR !");
                    }
                } else {
                    alert.setMessage("ERROR !");
                }

                alert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike the progress-dialog forms, this one returns at once for a null activity. The message
     * falls back to "ERROR !" when null or empty, and the only button is OK.
     */
    public void alertDialog(Activity mActivity, String message) {
        if(locked || mActivity == null)
        {
            return;
        }

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle("Alert");

            if (message != null) {
                if (message.length() > 0) {
                    if(message.equals(""))
                    {
                        alert.setMessage("ERROR !");
                    }
                    else
                    {
                        alert.setMessage(message);
                    }
                } else {
                    alert.setMessage("ERROR !");
                }
            } else {
                alert.setMessage("ERROR !");
            }

            alert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Custom title and button label without a progress dialog; null or empty values fall back to
     * "Alert" and "OK", and the message to "ERROR !".
     */
    public void alertDialog(Activity mActivity, String title, String message, String btnText) {
        if(locked || mActivity == null)
        {
            return;
        }

        try {
            if(btnText == null || btnText.equals(""))
            {
                btnText = "";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

            if(title==null || title.equals("")) {
                alert.setTitle("Alert");
            }
            else
            {
                alert.setTitle(title);
            }

            if (message != null) {
                if (message.length() > 0) {
                    if(message.equals(""))
                    {
                        alert.setMessage("ERROR !");
                    }
                    else
                    {
                        alert.setMessage(message);
                    }
                } else {
                    alert.setMessage("ERROR !");
                }
            } else {
                alert.setMessage("ERROR !");
            }

            alert.setPositiveButton(btnText.equals("") ? "OK" : btnText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * As the form above, plus cancel, which when false keeps the alert open until its button is
     * pressed.
     */
    public void alertDialog(Activity mActivity, String title, String message, String btnText, boolean cancel) {
        if(locked || mActivity == null)
        {
            return;
        }

        try {
            if(btnText == null || btnText.equals(""))
            {
                btnText = "";
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setCancelable(cancel);

            if(title==null || title.equals("")) {
                alert.setTitle("Alert");
            }
            else
            {
                alert.setTitle(title);
            }

            if (message != null) {
                if (message.length() > 0) {
                    if(message.equals(""))
                    {
                        alert.setMessage("ERROR !");
                    }
                    else
                    {
                        alert.setMessage(message);
                    }
                } else {
                    alert.setMessage("ERROR !");
                }
            } else {
                alert.setMessage("ERROR !");
            }

            alert.setPositiveButton(btnText.equals("") ? "OK" : btnText, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fixed title and OK button with a cancelable choice; a null or empty message shows "ERROR !".
     */
    public void alertDialog(Activity mActivity, String message, boolean cancel) {
        if(locked || mActivity == null)
        {
            return;
        }

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle("Alert");
            alert.setCancelable(cancel);

            if (message != null) {
                if (message.length() > 0) {
                    if(message.equals(""))
                    {
                        alert.setMessage("ERROR !");
                    }
                    else
                    {
                        alert.setMessage(message);
                    }
                } else {
                    alert.setMessage("ERROR !");
                }
            } else {
                alert.setMessage("ERROR !");
            }

            alert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the two coordinates into Location objects and uses Location.distanceTo, which gives
     * the distance in metres as a float that is widened to double here. An exception inside the
     * try is printed and gives 0, the same value a locked instance returns.
     */
    public double calculateByDistance(LatLng StartP, LatLng EndP) {
        if(locked || StartP == null || StartP == null)
        {
            return 0;
        }

        double distance = 0;

        try
        {
            Location locationA = new Location("point A");

            locationA.setLatitude(StartP.latitude);
            locationA.setLongitude(StartP.longitude);

            Location locationB = new Location("point B");

            locationB.setLatitude(EndP.latitude);
            locationB.setLongitude(EndP.longitude);

            distance = locationA.distanceTo(locationB);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * Ignores numbers of 8 or fewer characters once spaces are removed: "1234 5678" has 8 and is
     * ignored, "012 345 678" has 9 and goes through. The tel: URI keeps the spaces. ACTION_DIAL
     * only opens the dialer with the number filled in, so the user still places the call and no
     * call permission is needed.
     */
    public void callPhone(final Activity mActivity, String mobileNo) {
        if(locked || mActivity == null || mobileNo == null || mobileNo.replaceAll(" ", "").equals("") || mobileNo.replaceAll(" ", "").length() <= 8)
        {
            return;
        }

        try {
            Uri number = Uri.parse("tel:" + mobileNo);
            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
            mActivity.startActivity(callIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the notification this app posted with that id; cancelling an id that is not showing
     * has no effect.
     */
    public void cancelNotification(Context mContext, int notificationID) {
        if(locked || mContext == null)
        {
            return;
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) mContext.getSystemService(ns);
        nMgr.cancel(notificationID);
    }

    /**
     * Returns "wifi", "mobiledata" or "nonetwork", testing Wi-Fi before mobile. isAvailable
     * reports whether connectivity of that type is possible rather than established; isConnect
     * tests the CONNECTED state instead.
     */
    public String checkNetworkStatus(Context mContext)
    {
        if(locked || mContext == null)
        {
            return "";
        }


        String istatus = "";

        final ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        // A device without one of the radios gives null for it.
        if (wifi != null && wifi.isAvailable()) {
            istatus = "wifi";
            //wifi connection
        } else if (mobile != null && mobile.isAvailable()) {
            istatus = "mobiledata";
            //mobiledata connection
        }else {
            istatus = "nonetwork";
            //no network connection
        }

        return istatus;
    }

    /**
     * Shows the password only while a finger is down: ACTION_DOWN switches to visible-password
     * input and ACTION_UP switches back to masked text. Returning true consumes every touch, so
     * the EditText's own touch handling does not run for these events.
     */
    public void clicktoShowPassword(final EditText editText) {
        if(locked || editText == null)
        {
            return;
        }

        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        break;
                    case MotionEvent.ACTION_UP:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Parses both strings with one pattern in the English locale and returns "VALUE2" when the
     * first is earlier than the second, otherwise "VALUE1", including when they are equal. With
     * "HH:mm", "09:00" against "17:30" gives "VALUE2" and "17:30" against "17:30" gives "VALUE1".
     * Missing input or a parse failure gives an empty string.
     */
    public String compareTwoDate(String strFormat, String strDate1, String strDate2)
    {
        if(locked || strFormat == null || strDate1 == null || strDate2 == null || strFormat.equals("") || strDate1.equals("") || strDate2.equals(""))
        {
            return "";
        }

        String momentOfTransaction = "";
        try {
            String inputString1 = strDate1;
            String inputString2 = strDate2;

            SimpleDateFormat dformat = new SimpleDateFormat(strFormat, Locale.ENGLISH);
            Date tranPosDate1 = dformat.parse(inputString1);
            Date curDate2 = dformat.parse(inputString2);


            if (tranPosDate1.compareTo(curDate2) < 0) {
                return "VALUE2";
            } else {
                return "VALUE1";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return momentOfTransaction;
    }

    /**
     * Whitespace-only text returns false without scanning; otherwise the scan returns true at the
     * first char that isChineseChar accepts.
     */
    public boolean containsChinese(String str)
    {
        if(locked || str == null)
        {
            return false;
        }

        if(str.trim().equals(""))
        {
            return false;
        }

        for (int i = 0; i < str.length(); i++) {

            char ch = str.charAt(i);
            if(isChineseChar(ch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats an epoch millisecond value in the default locale and time zone. A value of exactly 0
     * returns an empty string, as does an invalid pattern, which SimpleDateFormat rejects with an
     * exception caught here.
     */
    public String convertMilliSecond_toDate(long millisFrom, String outputFormat)
    {
        if(locked || millisFrom==0 || outputFormat == null)
        {
            return "";
        }

        try {
            SimpleDateFormat postFormater = new SimpleDateFormat(outputFormat);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millisFrom);

            return postFormater.format(calendar.getTime());
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the text with the pattern in the English locale and returns epoch milliseconds, read
     * in the default time zone unless the pattern carries a zone.
     */
    public long convert_DatetoMillis(String strFormat, String strDateValue) {
        // Missing input or a failed parse gives 0.
        if(locked || strFormat == null || strDateValue == null || strFormat.equals("") || strDateValue.equals("")) {
            return 0;
        }

        String inputString = strDateValue;
        try {
            SimpleDateFormat dformat = new SimpleDateFormat(strFormat, Locale.ENGLISH);
            // Strict parsing rejects out-of-range fields instead of rolling them over: with
            // "HH:mm", "25:00" fails and the method returns 0.
            dformat.setLenient(false);
            Date toDate = dformat.parse(inputString);

            return toDate.getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;

    }

    /**
     * Parses leniently, unlike convert_DatetoMillis, so out-of-range fields roll over: with
     * "HH:mm", "25:00" becomes 01:00 of the following day. Null or empty input and parse failures
     * return null.
     */
    public Date convert_String_toDate(String strForm, String strdata) {
        if(locked || strForm == null || strdata == null || strForm.equals("") || strdata.length()<=0)
        {
            return null;
        }

        Date ConvertedDate = null;
        try {
            SimpleDateFormat dateForm = new SimpleDateFormat(strForm, Locale.ENGLISH);
            ConvertedDate = dateForm.parse(strdata);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ConvertedDate;
    }

    /**
     * Builds exactly eight upper-case hex digits, filling from the right by taking the low four
     * bits and shifting right on each pass. 255 gives "000000FF"; a negative value shows its
     * two's-complement bits, so -1 gives "FFFFFFFF".
     */
    public String decimalToHex(int d) {
        if(locked)
        {
            return "";
        }

        char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };

        try {
            StringBuilder hexBuilder = new StringBuilder(8);
            hexBuilder.setLength(8);
            for (int i = 8 - 1; i >= 0; --i) {
                int j = d & 0x0F;
                hexBuilder.setCharAt(i, hexDigits[j]);
                d >>= 4;
            }
            return hexBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hands the work to aesCrypt and returns an empty string when the instance is locked, the
     * input is empty, aesCrypt could not be built or decryption throws.
     */
    public String decryptData(String data, String pass) {
        if(locked || data == null || data == pass || data.length()<=0 || pass.length() <= 0)
        {
            return "";
        }

        try {
            if(aesCrypt!=null) {
                return aesCrypt.decrypt(data, pass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Walks directories depth first so each directory is emptied before its own delete call. An
     * exception stops the walk where it happened and files already removed stay removed; a false
     * result from File.delete is not reported.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if(locked || fileOrDirectory == null)
        {
            return;
        }

        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void direct_toPlaystore(Activity mActivity, String AppPackageName) {
        if(locked || mActivity == null || mActivity == null || AppPackageName.equals(""))
        {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + AppPackageName));
        mActivity.startActivity(intent);
    }

    /**
     * Splits the message into 1000-character pieces and logs each at error level. A 2500-character
     * message logs 0–1000, 1000–2000 and 2000–2500. When the length is an exact multiple of 1000
     * the last pass logs an empty piece, so 2000 characters give three entries, the last one
     * empty.
     */
    public void displayLongtext(String tag, String message){

        if(locked || tag == null || message == null)
        {
            return;
        }

        int maxLogSize = 1000;

        for(int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.e(tag, message.substring(start, end));
        }
    }

    /**
     * Loads any local file path into the WebView with file access, JavaScript and the app cache
     * enabled; the zip flow uses it for an unpacked index.html page. When the page finishes it
     * hides the view with id blockView, so the activity's layout must contain that view.
     */
    public void displayPDF(final Activity mActivity, WebView mWebView, String strFilePath)
    {
        if(locked || mActivity == null || mWebView == null || strFilePath == null || strFilePath.length() <= 0)
        {
            return;
        }

        mWebView.getSettings().setAppCachePath( mActivity.getApplicationContext().getCacheDir().getAbsolutePath() );
        mWebView.getSettings().setAllowFileAccess( true );
        mWebView.getSettings().setAppCacheEnabled( true );
        mWebView.getSettings().setJavaScriptEnabled( true );

        mWebView.loadUrl("file://" + strFilePath);
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                mActivity.findViewById(R.id.blockView).setVisibility(View.GONE);
            }
        });
    }

    public void downloadZipFile(Activity mActivity, String strDownloadURL, WebView mWebView, ProgressDialog mProgressDialog)
    {
        if(locked || mActivity == null || strDownloadURL == null || mWebView == null || mProgressDialog == null) {
            return;
        }


        progressDialog = mProgressDialog;
        if(strDownloadURL.contains("/"))
        {
            // Split cannot return null here, because the guard above already ruled out a lock and
            // null arguments.
            String[] tempArray = Split(strDownloadURL, "/");
            if(tempArray.length > 0) {
                String strZipFileName = tempArray[tempArray.length-1];

                if((strDownloadURL.contains("https://") ||
                        strDownloadURL.contains("http://")) &&
                        (!strZipFileName.equals("") &&
                                !strZipFileName.equals("null"))) {
                    // Must match the folder built in downloadAndUnzip.run, which joins the same
                    // prefsName, name and Unzip parts; replace removes every ".zip" in the name,
                    // not only a trailing one.
                    String strIndexHTMLPath = Environment.getExternalStorageDirectory().toString() + "/" + prefsName + "/" + strZipFileName.replace(".zip", "") + "/Unzip" + "/index.html";

                    if (!new File(strIndexHTMLPath).exists()) {
                        ProgressDialog loadingDialog = new ProgressDialog(mActivity);
                        loadingDialog.setMessage("Loading...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        loadingDialog.show();

                        downloadAndUnzip(mActivity, strDownloadURL, strZipFileName, mWebView);
                    } else {
                        // A page unpacked by an earlier download is shown without contacting the
                        // network.
                        displayPDF(mActivity, mWebView, strIndexHTMLPath);
                    }
                }
            }
        }
    }

    public void download_Image(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            setImage(mActivity, destImageView, placeHolderImage);
            return;
        }

        if(placeHolderImage == 0)
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .placeholder(placeHolderImage)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }
    public void download_Image(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage, final ProgressDialog progressDialog)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }


        if(placeHolderImage == 0) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .placeholder(placeHolderImage)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
        }
    }
    public void download_Image(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage, final ProgressBar progressBar)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }


        if(placeHolderImage == 0) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .placeholder(placeHolderImage)
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Resizes into a Width x Height box and centerInside keeps the whole image visible by scaling
     * it until both sides fit; Picasso accepts centerInside only after resize. Non-http URLs are
     * ignored.
     */
    public void download_ImageResize_centerInside(Activity mActivity, String ImageUrlStr, ImageView destImageView, int Width, int Height)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }

        PicassoCache.getPicassoInstance(mActivity)
                .load(ImageUrlStr)
                .resize(Width, Height).centerInside()
                .into(destImageView);
    }

    /**
     * centerCrop scales the image to fill the Width x Height box and cuts off what overflows;
     * Picasso needs the resize call before it. Non-http URLs are ignored and the empty callbacks
     * report nothing.
     */
    public void download_Image_Resize(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage, int Width, int Height)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }


        if(placeHolderImage == 0) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).placeholder(placeHolderImage).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }
    /**
     * Cropped, resized load that dismisses the progress dialog on success or failure; a non-http
     * URL returns and leaves the dialog as it is.
     */
    public void download_Image_Resize(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage, int Width, int Height, final ProgressDialog progressDialog)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }


        if(placeHolderImage == 0) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).placeholder(placeHolderImage).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
        }
    }
    /**
     * Cropped, resized load that hides the progress bar on success or failure; a non-http URL
     * returns and leaves the bar as it is.
     */
    public void download_Image_Resize(Activity mActivity, String ImageUrlStr, ImageView destImageView, int placeHolderImage, int Width, int Height, final ProgressBar progressBar)
    {
        if(locked || mActivity == null || ImageUrlStr == null || destImageView == null)
        {
            return;
        }

        if(ImageUrlStr.contains("http://") || ImageUrlStr.contains("https://")) {
        }
        else
        {
            return;
        }


        if(placeHolderImage == 0) {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        else
        {
            PicassoCache.getPicassoInstance(mActivity)
                    .load(ImageUrlStr)
                    .resize(Width, Height).placeholder(placeHolderImage).centerCrop()
                    .into(destImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Clears the field's error when the text is still non-empty after a pure insertion or a pure
     * deletion. Typing one letter reports count 1 and before 0 and clears it; a replacement where
     * both counts are above 0, or an edit that empties the field, leaves the error in place.
     */
    public void edittext_autoHideError(final EditText mEdittext)
    {
        if(locked || mEdittext == null)
        {
            return;
        }

        mEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>0) {
                    if ((count > 0 && before <= 0) || (count <= 0 && before > 0)) {
                        mEdittext.setError(null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Returns aesCrypt.encrypt's result, or an empty string when locked, on empty input, when
     * aesCrypt could not be built or when encryption throws.
     */
    public String encryptData(String data, String pass)
    {
        if(locked || data == null || data == pass || data.length()<=0 || pass.length() <= 0)
        {
            return "";
        }

        try {
            if(aesCrypt!=null) {
                return aesCrypt.encrypt(data, pass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The colour is carried by an HTML font tag, so it only appears where the result is rendered
     * as HTML. An empty InputString matches at index 0 and puts an empty font tag in front of the
     * text.
     */
    public String filterTextColor(String fullString, String InputString, String HexColor)
    {
        String formatedString = "";
        if(locked || fullString == null || InputString == null || HexColor == null)
        {
            return "";
        }

        // Only the first case-insensitive match is wrapped. The original casing is kept inside the
        // tag, and an empty colour falls back to black. "Hello World" with "world" and "#FF0000"
        // gives "Hello <font color='#FF0000'>World</font>".
        // Without a match the string is returned unchanged.
        int index = fullString.toLowerCase().indexOf(InputString.toLowerCase());
        if (index < 0)
        {
            return fullString;
        }
        String textBeforeKey = fullString.substring(0, index);
        String textAfterKey = fullString.substring(index + InputString.length(), fullString.length());

        String keywordText = (HexColor.length()  == 0)
                ? "<font color='#000000'>" + fullString.substring(index, index + InputString.length() ) + "</font>"
                : "<font color='" + HexColor + "'>" + fullString.substring(index, index + InputString.length() ) + "</font>";

        formatedString = textBeforeKey + keywordText + textAfterKey;

        return formatedString;
    }

    /**
     * Returns a random type-4 UUID as a 36-character hyphenated string; nothing is read from the
     * device.
     */
    public String generateImei() {

        if(locked)
        {
            return "";
        }

        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Reads versionName from this package's PackageInfo; an unknown package gives an empty string.
     */
    public String getAppVersion(Context mContext)
    {
        if(mContext == null || locked)
        {
            return "";
        }

        String versionName = "";
        try {
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Returns true when either calendar permission is granted, so a caller that needs both must
     * test them separately; request_CalendarPermission asks only for WRITE_CALENDAR.
     */
    public boolean getCalendarPermission(Context mContext)
    {
        if(locked || mContext == null) {
            return false;
        }

        boolean WRITE_CALENDAR = false;
        boolean READ_CALENDAR = false;


        WRITE_CALENDAR = (ActivityCompat.checkSelfPermission(mContext, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED);
        READ_CALENDAR = (ActivityCompat.checkSelfPermission(mContext, "android.permission.READ_CALENDAR") == PackageManager.PERMISSION_GRANTED);


        if(WRITE_CALENDAR || READ_CALENDAR)
        {
            return true;
        }

        return false;
    }

    /**
     * The URI comes from getImageUri, so a null or capture intent reads the temporary profile file
     * and any other intent reads its data URI.
     */
    public Bitmap getCameraBitmap(Context mContext, Intent data) {

        if(locked)
        {
            return null;
        }

        Bitmap scaledBitmap = null;

        try {
            // The steps run in order: decode, correct the EXIF orientation, then shrink a width over
            // 5000 to 5000. Any failure along the way returns whatever bitmap was reached, or null.
            Uri uri = getImageUri(mContext, data);
            scaledBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
            scaledBitmap = rotateBitmapByExif(scaledBitmap, uri);
            if (scaledBitmap.getWidth() > 5000) scaledBitmap =  resizeBitmap(scaledBitmap, 5000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Checks only the CAMERA permission, the same one request_CameraPermission asks for.
     */
    public boolean getCameraPermission(Context mContext)
    {
        if(locked || mContext == null)
        {
            return false;
        }

        return (ActivityCompat.checkSelfPermission(mContext, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Queries the picked URI for its DATA column to get a file path for the EXIF rotation, decodes
     * the full image, then shrinks and rotates it in one scaleBitmap call while Picasso loads a
     * preview of the same reduced size into previewImageView.
     */
    public Bitmap getChooseImageBitmap(Context mContext, Uri selectedImage, ImageView previewImageView, int defaultImage) {

        if(mContext == null || selectedImage == null || previewImageView == null || locked)
        {
            return null;
        }

        Bitmap scaledBitmap = null;

        try
        {
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor c = mContext.getContentResolver().query(selectedImage, filePath, null, null, null);
            c.moveToFirst();
            String picturePath = c.getString(c.getColumnIndex(filePath[0]));
            c.close();

            scaledBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), selectedImage);
            int rotation = getExifRotation(mContext, selectedImage, picturePath);
            // Divisor by width: above 6000 uses 8, above 5000 uses 7, above 4000 uses 6, above
            // 3000 uses 5, above 2000 uses 4, above 1000 uses 3, otherwise 2. A 4032x3024 photo
            // falls in the above-4000 band and becomes 672x504, or 504x672 after a 90-degree EXIF
            // rotation. A width of 1 divides to 0, and scaleBitmap then returns null.
            if (scaledBitmap.getWidth() > 6000)
            {
                // The preview request gets the reduced size but not the rotation value; the
                // returned bitmap is the one rotated by scaleBitmap.
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/8, scaledBitmap.getHeight()/8, previewImageView);
                // The full-size decode is not recycled; it is only dropped when scaledBitmap is
                // reassigned.
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/8, scaledBitmap.getHeight()/8, rotation);
            }
            else if (scaledBitmap.getWidth() > 5000)
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/7, scaledBitmap.getHeight()/7, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/7, scaledBitmap.getHeight()/7, rotation);
            }
            else if (scaledBitmap.getWidth() > 4000)
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/6, scaledBitmap.getHeight()/6, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/6, scaledBitmap.getHeight()/6, rotation);
            }
            else if (scaledBitmap.getWidth() > 3000)
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/5, scaledBitmap.getHeight()/5, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/5, scaledBitmap.getHeight()/5, rotation);
            }
            else if (scaledBitmap.getWidth() > 2000)
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/4, scaledBitmap.getHeight()/4, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/4, scaledBitmap.getHeight()/4, rotation);
            }
            else if (scaledBitmap.getWidth() > 1000)
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/3, scaledBitmap.getHeight()/3, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/3, scaledBitmap.getHeight()/3, rotation);
            }
            else
            {
                loadResizedImage(mContext, selectedImage, defaultImage, scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2, previewImageView);
                scaledBitmap = scaleBitmap(scaledBitmap, scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null cursor or one with no row, gives null rather than a
            // partly processed bitmap.
            return null;
        }

        return scaledBitmap;
    }

    /**
     * Formats the current time, parses that text back and formats the parsed time again, so the
     * result is the current time reduced to the fields the pattern shows. A pattern whose output
     * cannot be parsed back ends in the catch and returns an empty string.
     */
    public String getCurrentDate(String strFormat) {
        if(locked || strFormat == null || strFormat.equals("")) {
            return "";
        }

        String return_date = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(strFormat, Locale.ENGLISH);
            String Current_Date = dateFormat.format(new Date());
            long timeStamp = dateFormat.parse(Current_Date).getTime();
            return_date = dateFormat.format(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return return_date;

    }

    /**
     * Three outcomes: null when there is no active network, an empty string when the active
     * network is not connected or Wi-Fi reports no SSID, and otherwise the SSID from WifiInfo,
     * which Android usually wraps in double quotes.
     */
    public String getCurrentSsid(Context mContext) {
        if(locked || mContext == null)
        {
            return "";
        }

        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        String ssid = "";

        if (networkInfo == null)
        {
            return null;
        }

        if (networkInfo.isConnected()) {
            final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            if (connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())) {
                ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }

    /**
     * Returns the stored string for Tag, or an empty string when the key is missing, Tag is null,
     * the instance is locked, or prefs is null because the constructor returned early.
     */
    public String getData(String Tag) {
        if(Tag == null || locked || prefs == null)
        {
            return "";
        }

        return prefs.getString(Tag, "");

    }

    /**
     * Like getData(Tag), but a missing key yields Default; a null Default gives an empty string
     * instead.
     */
    public String getData(String Tag, String Default) {
        if(Tag == null || Default == null || locked || prefs == null)
        {
            return "";
        }

        return prefs.getString(Tag, Default);

    }

    /**
     * The input is split as a count of seconds: 3725 gives 1 hour, 2 minutes and 5 seconds and
     * returns "1 hours 2 mins", dropping the seconds once hours are present; 125 gives "2 mins 5
     * secs" and 45 gives "45 secs". 0 returns an empty string, and a negative value keeps its sign
     * in the remainders, so -30 gives "-30 secs".
     */
    public String getDateFromMillis (int millis)
    {
        if(locked || millis==0)
        {
            return "";
        }

        int durationInSeconds = millis;

        int hours  = durationInSeconds / 3600;
        int minutes = (durationInSeconds % 3600) / 60;
        int seconds = durationInSeconds % 60;

        String Hr = ""+hours, Min = ""+minutes, sec = ""+seconds;

        if(Hr.equals("0"))
        {
            if(Min.equals("0"))
            {
                return sec + " secs";
            }
            else
            {
                return Min + " mins " + sec + " secs";
            }
        }
        else
        {
            return  Hr + " hours " + Min + " mins";
        }

    }

    /**
     * Reads Build.MANUFACTURER and Build.MODEL and passes the chosen text through capitalizeWords.
     * The prefix test is case-sensitive: maker "abc" with model "abc 5" gives "Abc 5", while maker
     * "abc" with model "X1" gives "Abc X1".
     */
    public String getDeviceModel()
    {
        if(locked)
        {
            return "";
        }

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Returns the model when it already begins with the manufacturer name, and otherwise the
        // manufacturer followed by the model.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer + " " + model);
        }
    }

    /**
     * Returns the id stored under the IMEI key, creating one with generateImei and saving it
     * through updateData on first use, so later calls return the same value. It does not test
     * locked itself, but a locked instance gets an empty string from generateImei. With prefs null
     * it returns an empty string and stores nothing.
     */
    public String getIMEI()
    {
        String value = "";

        if(prefs != null) {
            value = prefs.getString(VALUE_IMEI, "");

            if(value.equals(""))
            {
                value = generateImei();
                updateData(VALUE_IMEI, value);
            }

            return value;
        }

        return value;
    }

    /**
     * Checks only ACCESS_COARSE_LOCATION, the same permission request_LocationPermission asks for.
     */
    public boolean getLocationPermission(Context mContext)
    {
        if(locked || mContext == null)
        {
            return false;
        }

        return (ActivityCompat.checkSelfPermission(mContext, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the user-visible release string from Build.VERSION.RELEASE.
     */
    public String getOSVersion()
    {
        if(locked)
        {
            return "";
        }

        return Build.VERSION.RELEASE;
    }

    public String getPackageName(Context mContext)
    {
        if(locked)
        {
            return "";
        }

        return mContext.getPackageName();
    }

    /**
     * Reads the default display's metrics in pixels; gives 0 when locked, when mContext is null or
     * on any exception.
     */
    public int getPhoneHeight(Context mContext)
    {
        if(mContext == null || locked) {
            return 0;
        }

        int height = 0;

        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return height;
    }

    /**
     * Width counterpart of getPhoneHeight, with the same 0 results for a lock, a null context or
     * an exception.
     */
    public int getPhoneWidth(Context mContext)
    {
        if(mContext == null || locked) {
            return 0;
        }

        int width = 0;

        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return width;
    }

    /**
     * Returns a value in the inclusive range BOTTOM to TOP: for (1, 6), nextInt(6) gives 0 to 5
     * and adding 1 gives 1 to 6. TOP must be at least BOTTOM, since a bound of 0 or less makes
     * Random.nextInt throw IllegalArgumentException.
     */
    public int getRandom(int BOTTOM, int TOP)
    {
        if(locked)
        {
            return 0;
        }

        return ( new Random()).nextInt((TOP - BOTTOM) + 1) + BOTTOM;
    }

    /**
     * True when either storage permission is granted; request_StoragePermission asks only for
     * WRITE_EXTERNAL_STORAGE.
     */
    public boolean getStoragePermission(Context mContext)
    {
        if(mContext == null || locked)
        {
            return false;
        }

        boolean WRITE_EXTERNAL_STORAGE = false;
        boolean READ_EXTERNAL_STORAGE = false;

        WRITE_EXTERNAL_STORAGE = (ActivityCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
        READ_EXTERNAL_STORAGE = (ActivityCompat.checkSelfPermission(mContext, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);

        if(WRITE_EXTERNAL_STORAGE || READ_EXTERNAL_STORAGE)
        {
            return true;
        }

        return false;
    }

    /**
     * Parses the text as base 16 and returns its decimal digits: "ff" gives "255" and "-a" gives
     * "-10". Values above 7FFFFFFF, such as "FFFFFFFF", overflow int, throw NumberFormatException
     * and return an empty string.
     */
    public String hexToDecimal(String hex)
    {
        if(locked || hex == null || hex.length()<=0)
        {
            return "";
        }

        try {
            return String.valueOf(Integer.parseInt(hex, 16));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Hides the soft keyboard through the focused view's window token; when nothing has focus a
     * new View is created so the call still has a view to read a token from.
     */
    public void hideKeyboard(Activity mActivity)
    {
        if(locked || mActivity == null) {
            return;
        }

        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = mActivity.getCurrentFocus();

        if(view==null)
        {
            view = new View(mActivity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard for the window that holds the given view; the view must be attached for
     * its window token to be non-null.
     */
    public void hideKeyboard(Activity mActivity, View view) {
        if(locked || mActivity == null || view == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Parses the input as base 16 and writes its decimal value after "0x", padding an odd-length
     * result with a leading zero unless it is three digits long. "a" gives "0x10", "ff" gives 255
     * and stays "0x255", and "10000" gives 65536 and becomes "0x065536". Empty, null or
     * unparseable input gives "0x00".
     */
    public String integerToHex(String integer) {

        String hex = "00";
        if(locked || integer == null || integer.length()<=0)
        {
            return "0x" + hex;
        }

        try {
            hex = String.valueOf(Integer.parseInt(integer, 16));

            if(hex.length() % 2 == 0)
            {
            }
            else
            {
                if(hex.length() == 3)
                {
                }
                else
                {
                    hex = "0" + hex;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0x" + hex;
    }

    /**
     * Matches only ASCII letters and digits; the * quantifier lets the empty string pass as true.
     */
    public boolean isAlphaNumeric(String str)
    {
        if(locked || str == null)
        {
            return false;
        }

        return str.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * getApplicationInfo throws NameNotFoundException when no package of that name is visible, and
     * that is turned into false.
     */
    public boolean isAppInstalled(Context mContext, String AppPackageName)
    {
        if(locked || mContext == null || AppPackageName==null)
        {
            return false;
        }

        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageManager.getApplicationInfo(AppPackageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * True when the mobile or the Wi-Fi network reports the CONNECTED state, testing mobile first;
     * unlike checkNetworkStatus, a merely available network is not enough. Any exception gives
     * false.
     */
    public boolean isConnect(Context context) {
        if(locked || context == null)
        {
            return false;
        }

        try {
            ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobile != null && mMobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo mWifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Returns File.exists for the path; null or an exception while checking gives false.
     */
    public boolean isFile_Exists(String StrPath)
    {
        if(locked || StrPath == null) {
            return false;
        }

        boolean checkFileExist = false;
        try {
            File file = new File(StrPath);
            checkFileExist = file.exists();

            if(checkFileExist)
            {
                return true;
            }
            else
            {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Counts large and extra-large screen layouts as tablets by comparing the size bits of
     * screenLayout with SCREENLAYOUT_SIZE_LARGE.
     */
    public boolean isTablet(Context context) {
        if(locked || context == null) {
            return false;
        }

        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Requires only a non-empty string containing a '.' and an '@' anywhere, in any order: "a.b@c"
     * passes, "a@b" fails for lack of a dot.
     */
    public boolean isValidEmail(String email) {
        if(locked || email == null) {
            return false;
        }

        return !(email.length()<=0 || !email.contains(".") || !email.contains("@"));
    }

    /**
     * Parses both strings as doubles and accepts latitude from -90 to 90 and longitude from -180
     * to 180, both ends included. "91" as latitude, or any text that does not parse, returns
     * false.
     */
    public boolean isValidLatLng(String Latitude, String Langtitude) {
        if(locked || Latitude == null || Langtitude == null || Latitude.length()<=0 || Latitude.length()<=0) {
            return false;
        }

        try {
            double lat = Double.parseDouble(Latitude), lang = Double.parseDouble(Langtitude);
            if((lat < -90 || lat > 90) || (lang < -180 || lang > 180))
            {
                return false;
            }


        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * FLAG_KEEP_SCREEN_ON applies to this activity's window only and stays set until that flag is
     * cleared.
     */
    public void keepScreenOn(Activity mActivity)
    {
        if(locked || mActivity == null)
        {
            return;
        }

        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Installs a focus listener that hides the soft keyboard when the field loses focus; it
     * replaces any focus listener already set on the EditText.
     */
    public void keyboardNinja(final Activity mActivity, final EditText mEdittext)
    {
        if(locked || mActivity == null || mEdittext == null)
        {
            return;
        }

        mEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean queryTextFocused){
                if(!queryTextFocused){
                    try
                    {
                        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Picks the message from ValueNC: 1 is a failed connection, 2 unavailable internet, 3 an
     * unreachable server, 4 a failed download, and any other value "No connection.".
     */
    public void noConnection(Activity mActivity, int ValueNC)
    {
        if(locked || mActivity == null)
        {
            return;
        }

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle("Alert");


            String strMessage = "";
            switch (ValueNC)
            {
                case 1:
                    strMessage = "Network connection failed.\nPlease check internet connectivity.";
                    break;
                case 2:
                    strMessage = "Internet connection unavailable.\nPlease try again later.";
                    break;
                case 3:
                    strMessage = "Unable to connect to server.\nPlease ensure network connection is available and try again later.";
                    break;
                case 4:
                    strMessage = "Download failed.\nPlease try again in a while or connect to WiFi for better connection.";
                    break;
                default:
                    strMessage = "No connection.";
                    break;
            }


            alert.setMessage(strMessage);

            alert.setPositiveButton("OK", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openApp(Activity mActivity, String AppPackageName)
    {

        if(locked || mActivity == null || AppPackageName==null)
        {
            return;
        }

        Intent app_intent = mActivity.getPackageManager().getLaunchIntentForPackage(AppPackageName);

        if (app_intent != null) {
            app_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            app_intent = new Intent(Intent.ACTION_VIEW);
            app_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app_intent.setData(Uri.parse("market://details?id=" + AppPackageName));
        }

        mActivity.startActivity(app_intent);
    }

    /**
     * Opens the system app-details settings screen for this app, where the user can grant
     * permissions that were denied.
     */
    public void openSettings(Activity mActivity) {
        if(mActivity == null || locked)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }

    public void openUrl(Activity activity, String Url) {
        if(activity == null || Url == null || locked || (!Url.toLowerCase().contains("http://") && !Url.toLowerCase().contains("https://")))
        {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Url));
        activity.startActivity(intent);
    }

    /**
     * Reformats strTime from one pattern to another, both in the English locale: "14:30" with
     * "HH:mm" to "hh:mm a" gives "02:30 PM". Empty arguments return a message text instead of an
     * empty string, so a caller cannot detect that case by testing for emptiness; null arguments,
     * a lock or a parse failure give an empty string.
     */
    public String parseDate(String strTime, String strCurrentFormat, String strOutputFormat) {
        if(strTime == null || strCurrentFormat == null || strOutputFormat == null || locked)
        {
            return "";
        }

        if(strTime.equals(""))
        {
            return "Time cannot be empty";
        }


        if(strCurrentFormat.equals(""))
        {
            return "Current format cannot be empty";
        }

        if(strOutputFormat.equals(""))
        {
            return "Output format cannot be empty";
        }

        try {
            SimpleDateFormat curSDF = new SimpleDateFormat(strCurrentFormat, Locale.ENGLISH);
            SimpleDateFormat outSDF = new SimpleDateFormat(strOutputFormat, Locale.ENGLISH);
            Date hm = curSDF.parse(strTime);
            return outSDF.format(hm);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Finds each case-insensitive match by lower-casing the buffer in the default locale on every
     * pass and puts strReplace in as given. The search resumes after the inserted text, so a
     * replacement containing the target is not matched again: "Cat cAT" with "cat" and "dog" gives
     * "dog dog", and "a" with "aa" turns "ab" into "aab" instead of looping.
     */
    public String replaceAllIgnoreCase(String strText, String strTarget, String strReplace)
    {
        if(locked || strText == null || strTarget == null || strReplace == null)
        {
            return "";
        }

        // Only an exact, case-sensitive match of target and replacement returns the text
        // untouched; "cat" to "CAT" still runs the loop.
        if (strTarget.equals(strReplace)) return strText;

        StringBuffer sbResult = new StringBuffer(strText);

        String strTmp = strTarget.toLowerCase(Locale.getDefault());
        int loc = 0, idx = 0;
        while ((loc = sbResult.toString().toLowerCase(Locale.getDefault()).indexOf(strTmp, idx)) > -1)
        {
            sbResult.replace(loc, loc + strTarget.length(), strReplace);
            idx = loc + strReplace.length();
        }
        return sbResult.toString();
    }

    /**
     * Asks only for WRITE_CALENDAR; the answer arrives in the activity's
     * onRequestPermissionsResult with RequestCode.
     */
    public void request_CalendarPermission(Activity mActivity, int RequestCode) {
        if(mActivity == null || locked)
        {
            return;
        }

        ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.WRITE_CALENDAR"}
                , RequestCode);
    }

    /**
     * Asks for CAMERA; the result comes back to the activity's onRequestPermissionsResult under
     * RequestCode.
     */
    public void request_CameraPermission(Activity mActivity, int RequestCode)
    {
        if(mActivity == null || locked)
        {
            return;
        }

        ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.CAMERA"}
                , RequestCode);
    }

    /**
     * Asks for ACCESS_COARSE_LOCATION, the permission getLocationPermission tests.
     */
    public void request_LocationPermission(Activity mActivity, int RequestCode)
    {
        if(mActivity == null || locked)
        {
            return;
        }

        ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.ACCESS_COARSE_LOCATION"}
                , RequestCode);
    }

    /**
     * Asks only for WRITE_EXTERNAL_STORAGE, although getStoragePermission accepts either storage
     * permission.
     */
    public void request_StoragePermission(Activity mActivity, int RequestCode)
    {
        if(mActivity == null || locked)
        {
            return;
        }

        ActivityCompat.requestPermissions(mActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                , RequestCode);
    }

    /**
     * Returns copies, made by re-parsing each object's text, of every object whose value at Key
     * contains Search, ignoring case; an empty Search matches every object that has the key, and
     * objects without it are skipped. An empty input array returns null rather than an empty
     * array, and so does an element that is not an object, since the exception abandons the whole
     * search.
     */
    public JSONArray searchText(JSONArray jsonArray, String Key, String Search) {
        if(locked || jsonArray == null || Key == null || Search == null)
        {
            return null;
        }

        JSONArray mSearchedJSONArray = new JSONArray();

        try
        {
            JSONObject jsono = null;
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsono = new JSONObject(jsonArray.getJSONObject(i).toString());

                    if(jsono.has(Key))
                    {
                        if (jsono.get(Key).toString().toLowerCase().equals(Search.toLowerCase()) ||
                                jsono.get(Key).toString().toLowerCase().contains(Search.toLowerCase())) {
                            mSearchedJSONArray.put(jsono);
                        }
                    }
                }

                return mSearchedJSONArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends through a chooser so the user picks the mail app; the chooser title falls back to
     * "Send Email" when dialogTitle is null or empty. The message goes into EXTRA_TEXT as given,
     * with text/html only as the declared type.
     */
    public void sendEmail(Activity mActivity, String dialogTitle, String sendTo,String subject,String message)
    {
        if(locked || mActivity == null || sendTo == null || subject == null || message == null)
        {
            return;
        }

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        String to[] = {sendTo};
        email.putExtra(Intent.EXTRA_EMAIL, to);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        mActivity.startActivity(Intent.createChooser(email, (dialogTitle == null || dialogTitle.length() <= 0) ? "Send Email" : dialogTitle));
    }
    /**
     * Array form for several recipients; only the activity is checked, so sendTo, subject and
     * message go into the intent even when null.
     */
    public void sendEmail(Activity mActivity, String dialogTitle, String sendTo[], String subject, String message)
    {
        if(locked || mActivity == null)
        {
            return;
        }

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        email.putExtra(Intent.EXTRA_EMAIL, sendTo);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        mActivity.startActivity(Intent.createChooser(email, (dialogTitle == null || dialogTitle.length() <= 0) ? "Send Email" : dialogTitle));
    }

    /**
     * Looks the drawable up with the application theme on API 21 and later, and with the
     * single-argument getDrawable below that. A resource id of 0 returns without touching the
     * view.
     */
    public void setImage(Context mContext, ImageView imageView, int ImageValue) {
        if(locked || mContext == null || imageView == null || ImageValue == 0) {
            return;
        }

        try {
            Drawable myDrawable = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myDrawable = mContext.getResources().getDrawable(ImageValue, mContext.getApplicationContext().getTheme());
            } else {
                myDrawable = mContext.getResources().getDrawable(ImageValue);
            }
            imageView.setImageDrawable(myDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ImageValue is used as a colour resource id, resolved through ContextCompat.getColor and set
     * as a solid background colour.
     */
    public void setLinearBackgroud(Activity mActivity, LinearLayout mView, int ImageValue) {
        if(locked || mActivity == null || mView == null || ImageValue==0)
        {
            return;
        }

        mView.setBackgroundColor(ContextCompat.getColor(mActivity, ImageValue));
    }

    /**
     * RelativeLayout counterpart of setLinearBackgroud with the same colour-resource lookup and
     * the same 0 check.
     */
    public void setRelativeBackgroud(Activity mActivity, RelativeLayout mView, int ImageValue) {
        if(locked || mActivity == null || mView == null || ImageValue==0)
        {
            return;
        }

        mView.setBackgroundColor(ContextCompat.getColor(mActivity, ImageValue));

    }

    /**
     * Resolves ColorvalueInside as a colour resource, through ContextCompat.getColor on API 21 and
     * later and Resources.getColor below. An id that cannot be resolved ends in the catch and
     * leaves the text colour unchanged.
     */
    public void setTextColor(Context mContext, TextView textView, int ColorvalueInside)
    {
        if(locked || mContext == null || textView == null)
        {
            return;
        }

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setTextColor(ContextCompat.getColor(mContext, ColorvalueInside));
            } else {
                textView.setTextColor(mContext.getResources().getColor(ColorvalueInside));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the text straight to the package named in whatsApp, without a chooser, and only when
     * isAppInstalled finds that package; otherwise nothing happens.
     */
    public void shareText_to_Whatsapp(Activity mActivity, String mText) {
        if(locked || mActivity == null || mText == null)
        {
            return;
        }

        String whatsApp = "com.whatsapp";

        if (isAppInstalled(mActivity, whatsApp)) {
            Intent whatsAppIntent = new Intent(Intent.ACTION_SEND);
            whatsAppIntent.setType("text/plain");
            whatsAppIntent.setPackage(whatsApp);
            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, mText);
            try {
                mActivity.startActivity(whatsAppIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Sorts the objects by the string form of Key's value, so numbers compare as text and "10"
     * comes before "9". A pair where either object lacks the key compares as equal. An empty input
     * gives an empty array, and an element that is not an object makes the method return null.
     */
    public JSONArray sortJsonArray(JSONArray jsonArray, final String Key, final boolean Asc) {
        if(locked || jsonArray == null || Key == null)
        {
            return null;
        }

        try
        {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject1, JSONObject jsonObject2)
                {
                    String st1 = "";
                    String st2 = "";

                    try {
                        st1 = jsonObject1.get(Key).toString();
                        st2 = jsonObject2.get(Key).toString();

                        if (Asc)
                            return st1.compareTo(st2);
                        else
                            return st2.compareTo(st1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });


            return new JSONArray(jsonValues);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Parses both values as int before comparing, so "9" comes before "10" in ascending order.
     * Non-integer text such as "1.5", or a missing key, makes the pair compare as equal.
     */
    public JSONArray sortJsonArray_Integer(JSONArray jsonArray, final String Key, final boolean Asc) {
        if(locked || jsonArray == null || Key == null)
        {
            return null;
        }

        try
        {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject1, JSONObject jsonObject2)
                {
                    int st1i = 0;
                    int st2i = 0;

                    try {
                        st1i = Integer.parseInt(jsonObject1.get(Key).toString());
                        st2i = Integer.parseInt(jsonObject2.get(Key).toString());

                        if (Asc)
                            return Integer.valueOf(st1i).compareTo(Integer.valueOf(st2i));
                        else
                            return Integer.valueOf(st2i).compareTo(Integer.valueOf(st1i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });


            return new JSONArray(jsonValues);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Float version: values such as "1.5" parse and compare numerically, but at float precision,
     * so "1.00000001" and "1.00000002" both become 1.0 and compare as equal.
     */
    public JSONArray sortJsonArray_Float(JSONArray jsonArray, final String Key, final boolean Asc) {
        if(locked || jsonArray == null || Key == null)
        {
            return null;
        }

        try
        {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject1, JSONObject jsonObject2)
                {
                    float st1i = 0;
                    float st2i = 0;

                    try {
                        st1i = Float.parseFloat(jsonObject1.get(Key).toString());
                        st2i = Float.parseFloat(jsonObject2.get(Key).toString());

                        if (Asc)
                            return Float.valueOf(st1i).compareTo(Float.valueOf(st2i));
                        else
                            return Float.valueOf(st2i).compareTo(Float.valueOf(st1i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });


            return new JSONArray(jsonValues);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Double version of the same sort; Double.compareTo orders -0.0 before 0.0 and puts NaN after
     * every other value.
     */
    public JSONArray sortJsonArray_Double(JSONArray jsonArray, final String Key, final boolean Asc) {
        if(locked || jsonArray == null || Key == null)
        {
            return null;
        }

        try
        {
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonValues.add(jsonArray.getJSONObject(i));
                }
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject1, JSONObject jsonObject2)
                {
                    double st1i = 0;
                    double st2i = 0;

                    try {
                        st1i = Double.parseDouble(jsonObject1.get(Key).toString());
                        st2i = Double.parseDouble(jsonObject2.get(Key).toString());

                        if (Asc)
                            return Double.valueOf(st1i).compareTo(Double.valueOf(st2i));
                        else
                            return Double.valueOf(st2i).compareTo(Double.valueOf(st1i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });


            return new JSONArray(jsonValues);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Starts the target activity and, when closeCurrent is true, finishes the caller only
     * afterwards, so the new screen is already launched when the old one closes.
     */
    public void startActivity(Activity activity, Class<?> c, boolean closeCurrent) {
        if(locked || activity == null || c == null) {
            return;
        }

        Intent i = new Intent(activity, c);
        activity.startActivity(i);

        if(closeCurrent)
        {
            activity.finish();
        }
    }
    /**
     * overridePendingTransition has to follow startActivity directly to apply to that transition.
     * An EnterAnimation of 0 skips it and keeps the default animation even when ExitAnimation is
     * set.
     */
    public void startActivity(Activity activity, Class<?> c, boolean closeCurrent, int EnterAnimation, int ExitAnimation) {
        if(locked || activity == null || c == null) {
            return;
        }

        Intent i = new Intent(activity, c);
        activity.startActivity(i);

        if(!(EnterAnimation == 0)) {
            activity.overridePendingTransition(EnterAnimation, ExitAnimation);
        }

        if(closeCurrent)
        {
            activity.finish();
        }
    }

    /**
     * Needs API 21 or later: FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and
     * FLAG_TRANSLUCENT_STATUS cleared for setStatusBarColor to show. ColorValue is a colour
     * resource id.
     */
    public void statusBarColor(Activity activity, int ColorValue) {
        if(locked || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || ColorValue == 0)
        {
            return;
        }

        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(activity.getResources().getColor(ColorValue));
    }

    /**
     * Reads the string as bits, most significant first: each '1' adds one and the total shifts
     * left before each following char. "101" goes 1, 2, 4, 5 and returns 5. Any char other than
     * '1' counts as 0, so "1a1" also gives 5, and strings longer than 32 chars lose their leading
     * bits to int overflow.
     */
    public int stringToBinary(String instance)
    {
        if(locked || instance==null || instance.length()<=0)
        {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < instance.length(); i++) {
            if (instance.charAt(i) == '1')
                result++;
            if (i < instance.length() - 1)
                result = result << 1;
        }

        return result;
    }

    /**
     * Writes synchronously with commit, so the value is stored when the method returns, and the
     * commit result is ignored. Unlike most methods it does not test locked; it does nothing when
     * prefs is null.
     */
    public void updateData(String Tag, String Value)
    {
        if(Tag != null && Value != null && prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Tag, Value);
            editor.commit();
        }
    }


    /** ----------------------------------------
     *  Public Interface
     * */
    public static class RecyclerItemClickListener_Long
            implements RecyclerView.OnItemTouchListener {

        /**
         * an interface to receive the click events
         */
        public static interface OnItemClickListener {

            /**
             * brief click implementation.
             *
             * @param view
             * @param postion
             */
            void onItemClick(View view, int postion);

            /**
             * a on long click implementation
             *
             * @param view
             * @param postion
             */
            void onLongItemClick(View view, int postion);
        }

        /**
         * Receives both the tap and the long-press callbacks; while it is null the detector is not
         * fed, so neither kind is recognised.
         */
        OnItemClickListener itemClickListener;

        /**
         * Fed only from onInterceptTouchEvent and only for events over a child, so a long press
         * that starts on empty space is never seen.
         */
        private GestureDetector gestureDetector;

        /**
         * onSingleTapUp returning true is how onInterceptTouchEvent recognises a tap; onLongPress
         * looks up the child under the press point and reports its position, and finds nothing on
         * empty space between items.
         */
        public RecyclerItemClickListener_Long(Context context,
                                              final RecyclerView recyclerView,
                                              OnItemClickListener itemClickListener) {

            this.itemClickListener = itemClickListener;
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent event) {
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent event) {
                            View view = recyclerView.findChildViewUnder(
                                    event.getX(),
                                    event.getY());

                            if (view != null) {
                                Function.RecyclerItemClickListener_Long.this.itemClickListener
                                        .onLongItemClick(
                                                view,
                                                recyclerView.getChildPosition(
                                                        view));
                            }

                        }
                    });
        }

        /**
         * Feeds each event over a child to the detector and reports a tap when the detector
         * returns true, which happens on the tap-up event. Returning false keeps the RecyclerView
         * scrolling and lets children still get their touches.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null && itemClickListener != null && gestureDetector.onTouchEvent(event)) {
                itemClickListener.onItemClick(view, recyclerView.getChildPosition(view));
            }
            return false;
        }

        /**
         * Not reached through this listener, because onInterceptTouchEvent never claims the
         * gesture.
         */
        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /* Main Listener */
    public static class RecyclerItemClickListener
            implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener itemClickListener;

        /**
         * Tap-only version of the listener above: the detector's onSingleTapUp returns true, which
         * marks the tap-up event for onInterceptTouchEvent.
         */
        public RecyclerItemClickListener(Context context,
                                         final RecyclerView recyclerView,
                                         OnItemClickListener itemClickListener) {

            this.itemClickListener = itemClickListener;
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }


                    });
        }

        /**
         * Reports a tap on the child under the touch together with its position and returns false
         * so scrolling and child clicks still work.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            View view = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view != null && itemClickListener != null && gestureDetector.onTouchEvent(event)) {
                itemClickListener.onItemClick(view, recyclerView.getChildPosition(view));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        /* Interface Listener */
        public static interface OnItemClickListener {

            /**
             * brief click implementation.
             *
             * @param view
             * @param postion
             */
            void onItemClick(View view, int postion);

        }

        /* Gesture Detector */
        private GestureDetector gestureDetector;

    }

    /* Background download and unzip */
    private class downloadAndUnzip implements Runnable {
        /**
         * Set once by the constructor; filename names the zip and, without its ".zip", the folder
         * under prefsName.
         */
        String filename = "", strDownloadURL = "";
        Activity mActivity;
        WebView mWebView;

        private downloadAndUnzip(String Filename, String Download, Activity Act, WebView web) {
            filename = Filename;
            strDownloadURL = Download;
            mActivity = Act;
            mWebView = web;
        }

        /**
         * Fetches the zip, unpacks it into the folder that downloadZipFile checks, then shows its
         * index.html on the UI thread.
         */
        @Override
        public void run()
        {
            // The folder path repeats the one downloadZipFile checks, so a finished download is
            // found there next time and shown without downloading again.
            try {
                final File unzipFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + prefsName + "/" + filename.replace(".zip", "") + "/Unzip");
                HttpURLConnection connection = (HttpURLConnection) new URL(strDownloadURL).openConnection();
                // The archive is read straight from the response stream, entry by entry, without
                // the zip itself being saved.
                ZipInputStream zipInput = new ZipInputStream(connection.getInputStream());
                byte[] buffer = new byte[8192];
                ZipEntry entry;
                while ((entry = zipInput.getNextEntry()) != null) {
                    File target = new File(unzipFolder, entry.getName());
                    // Directory entries only create folders; file entries create their parent
                    // folders first, since the archive may list a file before its folder.
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    FileOutputStream output = new FileOutputStream(target);
                    int read;
                    // Copies the current entry in 8 KB chunks; read returns -1 at the end of the
                    // entry, which ends this loop before the next getNextEntry.
                    while ((read = zipInput.read(buffer)) > 0) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                }
                zipInput.close();
                connection.disconnect();
                // The WebView may only be used on the UI thread, so the page is shown through
                // runOnUiThread after all entries are written.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        displayPDF(mActivity, mWebView, new File(unzipFolder, "index.html").getPath());
                    }
                });
            } catch (Exception e) {
                // A network or file error is only printed; nothing is shown on screen and files
                // written so far are kept.
                e.printStackTrace();
            }
        }
    }
}
