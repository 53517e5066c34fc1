/*
 * Shows the privacy policy stored in AppConfig.privacyPolicy as rendered HTML, under a toolbar
 * whose up arrow acts like back.
 */
package com.renrefen.Activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrefen.R;
import com.renrefen.Util.AppConfig;
import com.renrefen.Util.WindowStyleHelper;

import app.data.model.PrivacyPolicy;

public class PrivacyPolicyActivity extends AppCompatActivity  {
    public Toolbar toolbar;
   private TextView textView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowStyleHelper.applyWindowStyle(getWindow(), this);
        toolbar = findViewById(R.id.toolbar_privacy_policy);
        toolbar.setTitle(getResources().getString(R.string.privacy_policy));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textView = findViewById(R.id.textview_privacy_policy);
        PrivacyPolicy privacyModel = AppConfig.privacyPolicy;
        // Nothing is loaded here. When the policy was not set before this screen opened, the text
        // view keeps its layout text.
        if(privacyModel!=null){
            // Html.fromHtml turns the HTML tags into styled text, so the policy shows formatted
            // rather than as raw markup.
            textView.setText(Html.fromHtml(privacyModel.getHtmlText()));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
