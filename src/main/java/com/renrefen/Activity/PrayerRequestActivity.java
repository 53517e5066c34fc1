/*
 * Lets a logged-in user send a prayer request to a server and see whether it was accepted.
 * onCreate reads the name and email saved in the "login" preferences, prefills the form, and loads
 * the profile picture from the local database row for that email. The submit button and the
 * toolbar save action run the same empty-text check before calling submitPrayerRequest with the
 * email field's text. That method builds a GET URL from the values and reads the status and
 * response fields of the JSON reply. The spinner, hidden in onCreate, is shown for each request
 * and hidden again on success, parse error or network failure.
 */
package com.renrefen.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renrefen.R;
import com.renrefen.Util.AppConfig;
import com.renrefen.Util.WindowStyleHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.data.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PrayerRequestActivity extends AppCompatActivity{
    public Toolbar toolbar;
    private static SharedPreferences loginPrefs;
    private EditText nameEditText,emailEditText,testimonyEditText;
    DatabaseHelper dbHelper;
    CircleImageView userImage;
    private ProgressBar progressBar;
    Button submitButton;
    String userName;
    TextView successMsg,pageTitle;

    /**
     * Sends the request as one GET and shows the spinner until a reply or failure arrives.
     * src_user, URL-encoded like the other values, is appended to AppConfig.prayerRequestUrl, so
     * that URL must end where the first parameter value goes.
     */
    public void submitPrayerRequest(String src_user, String content, String date) {
        progressBar.setVisibility(View.VISIBLE);
        // userName is the value read from preferences in onCreate, not the name field's text, so
        // edits to that field are never sent. For example, content "pray for us" is sent as
        // "pray%20for%20us". The language value is appended without encoding.
        String url = AppConfig.prayerRequestUrl + Uri.encode(src_user) + "&prequest="+Uri.encode(content)+"&names="+Uri.encode(userName)+"&lang="+AppConfig.language;
        Log.e("prayer_request",url);
        AsyncHttpClient client = new AsyncHttpClient();
        // The values are encoded already; the client's own encoding would decode them again.
        client.setURLEncodingEnabled(false);
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("Response", new String(response));
                String s = new String(response);
                try {
                    // The reply must be a JSON object with an int "status" and a string
                    // "response". A non-JSON body or a missing key throws JSONException, which the
                    // catch below handles by only hiding the spinner, with no message shown.
                    JSONObject jsonObject = new JSONObject(s);
                    int requestStatus = jsonObject.getInt("status");
                    String requestStatusMessage = jsonObject.getString("response");
                    // Status 1 means accepted, so the success text is shown and the request field
                    // is cleared. After that, a second press fails the empty check until new text
                    // is typed. Any other status shows the server's own response text.
                    if (requestStatus ==1){
                        Toast.makeText(PrayerRequestActivity.this, "Matagumpay na naisumite ang kahilingan sa panalangin", Toast.LENGTH_SHORT).show();
                        successMsg.setVisibility(View.VISIBLE);
                        testimonyEditText.setText("");
                    }else{
                        Toast.makeText(PrayerRequestActivity.this,requestStatusMessage, Toast.LENGTH_SHORT).show();
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(int statuscode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On a network or HTTP error only the spinner is hidden, and the typed request
                // stays in its field.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_testimony);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowStyleHelper.applyWindowStyle(getWindow(), this);
        dbHelper = new DatabaseHelper(this);
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
         // userName is null when the key was never saved, and that null is then shown in the name
         // field and sent with the request.
         userName = loginPrefs.getString("userName", null);
        // The stored email prefills the email field, whose text becomes src_user when sending.
        String userEmail = loginPrefs.getString("userEmail", null);
        String profileId = loginPrefs.getString("profileId", null);

        toolbar = findViewById(R.id.toolbar_edit_profile);
        toolbar.setTitle(getResources().getString(R.string.prayer_request));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressbar_edit_profile);
        nameEditText = findViewById(R.id.editText_name_edit_profile);
        emailEditText = findViewById(R.id.editText_email_edit_profile);
        testimonyEditText =  findViewById(R.id.edt_testimony);
        testimonyEditText.setHint("Ibahagi ang iyong kahilingan sa panalangin");
        successMsg =  findViewById(R.id.success_msg);
        pageTitle = findViewById(R.id.pg_title);
        userImage = findViewById(R.id.imageView_user_edit_profile);
        // If no row matches the email, the image view keeps whatever the layout gives it. A row
        // with an empty path gets the placeholder drawable instead.
        Cursor cursor = dbHelper.getUserByEmail(userEmail);
        if (cursor != null && cursor.moveToFirst()) {
            String path = cursor.getString(cursor.getColumnIndex("local_img_url"));
            if (!TextUtils.isEmpty(path)) {
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, which
                // leaves the view with no image.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                userImage.setImageBitmap(bitmap);
            } else {
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }
        }
        // The cursor is closed whether or not a row was found, so the query never holds it open
        // past onCreate.
        if (cursor != null) {
            cursor.close();
        }
        progressBar.setVisibility(View.GONE);
        nameEditText.setText(userName);
        emailEditText.setText(userEmail);
        pageTitle.setText("Kahilingan sa Panalangin");

        // Submit prayer request
        submitButton = findViewById(R.id.btn_testimony);
        submitButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               String src_user = emailEditText.getText().toString();
                                               String content = testimonyEditText.getText().toString();
                                               // The check does not trim, so text made only of
                                               // spaces passes and is sent.
                                               if (content.isEmpty()) {
                                                   testimonyEditText.requestFocus();
                                                   testimonyEditText.setError("Ang kahilingan sa panalangin ay hindi maaaring walang laman");
                                               }else {
                                                   // The date uses the device's default time zone and
                                                   // has the form year-month-day.
                                                   String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                                                   submitPrayerRequest(src_user, content, date);
                                               }
                                           }
                                       }
        );
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the action_save item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The same validation and submit as the button, so either control sends the request.
            case R.id.action_save:
                String src_user = emailEditText.getText().toString();
                String content = testimonyEditText.getText().toString();
                if (content.isEmpty()) {
                    testimonyEditText.requestFocus();
                    testimonyEditText.setError("Ang kahilingan sa panalangin ay hindi maaaring walang laman");
                }else {
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    submitPrayerRequest(src_user, content, date);
                }
                break;
        }
        // True is returned for every item, which marks each selection as handled here.
        return true;
    }
}
