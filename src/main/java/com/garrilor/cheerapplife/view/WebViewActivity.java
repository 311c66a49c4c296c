/*
 * Shows a web page inside the app. onCreate binds the layout's WebView, turns on JavaScript and
 * zoom controls, then loads the URL from the intent extra "urlKey". With no extras, nothing is
 * loaded.
 */
package com.garrilor.cheerapplife.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garrilor.cheerapplife.R;

public class WebViewActivity extends AppCompatActivity {
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        webView.setWebViewClient(new UrlOverrideClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(true);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String url = extras.getString("urlKey");
            webView.loadUrl(url);
            webView.requestFocus();
        }
    }

    /**
     * Each link the WebView asks about is loaded in this same WebView, and returning true stops
     * WebView from passing the URL to another app.
     */
    private class UrlOverrideClient extends WebViewClient {
        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
