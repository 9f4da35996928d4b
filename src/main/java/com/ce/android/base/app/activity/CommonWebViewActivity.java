/*
 * Shows one web page. The layout's own bar replaces the support action bar: it takes its title
 * from the intent, and its back button closes the screen.
 */
package com.ce.android.base.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ce.android.base.app.R;

/**
 * A web page under the app's action bar: the title and the URL come with the intent
 * ("common_web_view_action_bar_title", "common_web_view_url").
 */
public class CommonWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        // The support action bar is hidden because the layout supplies its own title and back
        // button.
        getSupportActionBar().hide();
        ((TextView) findViewById(R.id.action_bar_title)).setText(getIntent().getStringExtra("common_web_view_action_bar_title"));
        findViewById(R.id.action_bar_back_image_button).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // The URL is loaded exactly as the caller passed it.
        webView.loadUrl(getIntent().getStringExtra("common_web_view_url"));
    }
}
