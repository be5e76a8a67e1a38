/*
 * Lists the items of a DATA JSON array passed in the intent, under a header image and title, with
 * a search box that narrows the list by each item's Name. Each keystroke builds a new adapter over
 * the matching items, and an empty box reloads everything from the intent. Tapping a row's title
 * reads the item's linksData. A non-empty array under a fixed key opens LIWS_ImageViewWithExtra
 * with that array as DATA. An empty array together with a non-empty ImageFlow opens LIWS_ImageView
 * instead. The list is disabled when a child screen is opened and re-enabled in onResume.
 */
package galvitia.com.acsontroubleshooting.Handset.ListingImageWithSearch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvitia.acson.R;

import galvitia.com.acsontroubleshooting.AppDelegate;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListingImageWithSearchActivity extends AppCompatActivity implements View.OnClickListener {

  private ListView listView;
  private ImageView homeButton, backButton, imageView;
  private TextView titleView;
  private AppDelegate app;
  private ListingImageAdapter adapter;
  private EditText searchBox;
  String imageUrl;

  /**
   * The full, unfiltered list from the intent. Searching only reads it and builds new arrays, so
   * clearing the box can restore every item.
   */
  private JSONArray data;

  private void closeScreen(boolean close) {
    if (close) {
      finish();
      overridePendingTransition(R.anim.slideright_in, R.anim.slideright_out);
    }
  }

  /**
   * Rebuilds all content from the intent: list data, title, header image and a fresh adapter. It
   * runs at setup and again each time the search box becomes empty.
   */
  private void loadIntentData() {
    try {
      Intent intent = getIntent();
      if (intent != null) {
        if (intent.getExtras() != null) {
          data = new JSONArray(intent.getStringExtra("DATA"));
          titleView.setText(intent.getStringExtra("TITLE"));
          imageUrl = intent.getStringExtra("IMAGE");
          // A non-empty IMAGE is downloaded into the header through app.function; an empty one
          // shows splash_screen instead.
          if (imageUrl.length() > 0) {
            app.function.download_Image(this, imageUrl, imageView, 0);
          }
          else {
            imageView.setImageResource(R.drawable.splash_screen);
          }

          adapter = new ListingImageAdapter(data);
          listView.setAdapter(adapter); } } }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void initViews() {
    listView = (ListView) findViewById(R.id.lv_list);

    homeButton = (ImageView) findViewById(R.id.img_home);
    homeButton.setOnClickListener(this);

    backButton = (ImageView) findViewById(R.id.img_back);
    backButton.setOnClickListener(this);

    imageView = (ImageView) findViewById(R.id.img_image);

    titleView = (TextView) findViewById(R.id.tv_title);

    searchBox = (EditText) findViewById(R.id.et_search);
    searchBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // The match is a case-insensitive substring test on Name. Typing "e1" keeps "E12" and "e1"
        // but drops "E2". Items without Name never match. Every change builds a new adapter, so
        // the results always come from the full data, not from the previous filter.
        if (s.length() > 0) {
          try {
            if (data != null) {
              if (data.length() > 0) {
                JSONArray recentArray = new JSONArray();
                for (int i = 0; i < data.length(); i++) {
                  JSONObject object = new JSONObject(data.getJSONObject(i).toString());
                  if (object.has("Name")) {
                    if (object.get("Name").toString().toLowerCase().contains(s.toString().toLowerCase()) || object.get("Name").toString().toLowerCase().equals(s.toString().toLowerCase()))
                      recentArray.put(object);
                  } }
                if (recentArray != null) {
                  adapter = new ListingImageAdapter(recentArray);
                  listView.setAdapter(adapter); } } } }
          catch (Exception e) {
            e.printStackTrace();

          } }
        else {
          // An empty box drops focus, hides the keyboard and reloads from the intent, which brings
          // back the unfiltered list.
          searchBox.clearFocus();
          app.function.hideKeyboard(ListingImageWithSearchActivity.this);
          loadIntentData(); } } });

    loadIntentData(); }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // There is no break, so Home sets goHome and falls through to the Back case, which closes
      // the screen.
      case R.id.img_home:
        app.goHome = true;
    case R.id.img_back:
      closeScreen(true);
      break; }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_imagewithsearch);
    // Lock to portrait below Android 8.0
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    app = (AppDelegate) getApplication();
    initViews();
    app.trackScreen("HandsetErrorCode");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      closeScreen(true);
      return true; }
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (app.goHome) {
      closeScreen(true); }
    // Opening a screen disables the whole list until this screen comes back to the front, which
    // blocks a second tap from opening a second screen.
    listView.setEnabled(true);
  }

  /**
   * Rows read their JSON directly from items by position in getView. getItem and getItemId
   * therefore return fixed placeholders.
   */
  public class ListingImageAdapter extends BaseAdapter {

    private JSONArray items;

    public ListingImageAdapter(JSONArray items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      if (items != null)
        return items.length();
      return 0;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call and convertView is ignored, so each ViewHolder only
      // wraps the row just created.
      convertView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.lv_listing_layout, parent, false);
      ViewHolder viewHolder = new ViewHolder(convertView);
      try {
        // A copy of the row's object is taken, and the click listener keeps it. The click
        // therefore uses the array that was current when the row was drawn.
        final JSONObject item = new JSONObject(items.getJSONObject(position).toString());
        if (item.has("Name")) {
          viewHolder.titleView.setText(item.get("Name").toString());
        }
        viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

            try {
              // A disabled list still passes clicks to this title, so the listener checks it.
              if (!listView.isEnabled()) return;
              // Items without linksData, or without the fixed key inside it, do nothing when
              // tapped.
              if (item.has("linksData")) {
                JSONObject jsonObject = new JSONObject(item.get("linksData").toString());
                if (jsonObject.has("Acson_Troubleshoot_Handset_Error_Code_Information 2")) {
                  JSONArray linkDataArray = new JSONArray(jsonObject.get("Acson_Troubleshoot_Handset_Error_Code_Information 2").toString());
                  if (linkDataArray.length() > 0) {
                    Intent intent = new Intent(ListingImageWithSearchActivity.this, LIWS_ImageViewWithExtra.class);
                    intent.putExtra("DATA", linkDataArray.toString());

                    if (item.has("Title")) {
                      // Present but empty values are passed on as empty strings. Missing keys
                      // leave the extra unset, so the next screen reads null for it.
                      intent.putExtra("TITLE", item.getString("Title").length() > 0 ? item.get("Title").toString() : "");
                    }

                    if (item.has("ImageFlow"))
                    { intent.putExtra("IFLOW", item.getString("ImageFlow").length() > 0 ? item.get("ImageFlow").toString() : ""); }

                    if (item.has("ImageTable")) {
                      intent.putExtra("ITABLE", item.getString("ImageTable").length() > 0 ? item.get("ImageTable").toString() : ""); }

                    if (item.has("Name")) {
                      intent.putExtra("NAME", item.getString("Name").length() > 0 ? item.getString("Name") : ""); }

                    if (item.has("id")) {
                      intent.putExtra("ID", item.getString("id").length() > 0 ? item.getString("id") : ""); }

                    // The list is disabled before the screen starts, and onResume enables it
                    // again.
                    listView.setEnabled(false);
                    startActivity(intent); }
                  else {
                    // With no linked entries, the item opens the plain image screen, but only when
                    // ImageFlow is non-empty; otherwise the tap does nothing.
                    if (item.has("ImageFlow")) {
                      if (item.get("ImageFlow").toString().length() > 0) {
                        Intent intent = new Intent(ListingImageWithSearchActivity.this, LIWS_ImageView.class);
                        if (item.has("Title")) {
                          intent.putExtra("TITLE", item.getString("Title").length() > 0 ? item.get("Title").toString() : "");
                        }

                        if (item.has("ImageFlow")) {
                          intent.putExtra("IFLOW", item.getString("ImageFlow").length() > 0 ? item.get("ImageFlow").toString() : "");
                        }
                        if (item.has("ImageTable")) {
                          intent.putExtra("ITABLE", item.getString("ImageTable").length() > 0 ? item.get("ImageTable").toString() : "");
                        }

                        if (item.has("Name")) {
                          intent.putExtra("NAME", item.getString("Name").length() > 0 ? item.getString("Name") : "");
                        }

                        if (item.has("id")) {
                          intent.putExtra("ID", item.getString("id").length() > 0 ? item.getString("id") : "");
                        }

                        listView.setEnabled(false);
                        startActivity(intent); } } } } } }
            catch (Exception e) {
              e.printStackTrace();
            } }
        });
      }
      catch (Exception e) {
        e.printStackTrace(); }

      return convertView;
    }

    private class ViewHolder {
      TextView titleView;

      public ViewHolder(View view) {
        this.titleView = (TextView) view
                .findViewById(R.id.tv_title);
      } }
  }
}
