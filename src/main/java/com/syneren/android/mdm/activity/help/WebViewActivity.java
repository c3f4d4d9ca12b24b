package com.syneren.android.mdm.activity.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.BaseActivity;

/**
 * Shows a web page inside the app, such as the privacy policy. Extras: help_web_view_title (the
 * screen title) and help_web_view_url (the page).
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getIntent().getStringExtra("help_web_view_title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = findViewById(R.id.help_web_view);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("help_web_view_url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
