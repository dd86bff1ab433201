/*
 * Shows a web page whose address comes in the intent extra "introdution_url", with JavaScript
 * enabled, and replaces the fixed title with each page's own title once it is received. Links open
 * inside this WebView, and the back key walks its history before leaving the screen.
 */
package com.welbefen.client.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;

public class SystemFunctionIntrodutionActivity extends RootActivity {

    private WebView webView;
    private ImageButton backButton;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_function_introdution);
        String introdutionUrl = getIntent().getStringExtra("introdution_url");
        // A null or empty URL finishes the screen at once, and none of the views are set up.
        if (introdutionUrl == null || introdutionUrl.equals("")) {
            finish();
        } else {
            webView = (WebView) findViewById(R.id.web_function_introdution);
            titleView = (TextView) findViewById(R.id.title_name);
            titleView.setText(R.string.web_title_instrodution);
            backButton = (ImageButton) findViewById(R.id.title_left_button);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in the same view and returning true keeps navigation in
                    // this WebView instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Each received page title overwrites the fixed title set above.
                    titleView.setText(title);
                    super.onReceivedTitle(view, title);
                }
            });
            webView.loadUrl(introdutionUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while there is one; only at the first page does the
        // default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
